/*
 * Checks the first screen after launch: the spinner lists the backend's five categories with
 * "Videos" selected, the stored MediaTypeID is 1, and the latest list begins with three known
 * titles in order.
 */
package net.pridadex.whatsappvideosharing;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import java.util.Arrays;

import net.pridadex.whatsappvideosharing.activities.MainActivity;
import net.pridadex.whatsappvideosharing.fragments.LatestTabFragment;
import net.pridadex.whatsappvideosharing.models.Category;
import net.pridadex.whatsappvideosharing.utils.PreferencesHelper;

import org.junit.Test;

public class StartTest extends AppRun {

    @Test
    public void startShowsTheBackendCategoriesAndTheLatestVideos() {
        MainActivity main = startApp();
        Spinner spinner = main.findViewById(R.id.spinner_nav);
        assertEquals(5, spinner.getCount());
        assertEquals("Videos", ((Category) spinner.getSelectedItem()).getName());
        assertEquals(1, PreferencesHelper.getPreference("MediaTypeID", 0));
        // Only the first three titles are compared after scrolling to the end, so the test does
        // not depend on how many rows follow them.
        assertEquals(Arrays.asList("Street drummer", "Choir rehearsal", "Guitar loop"),
                scrollToEnd(list(shown(main, LatestTabFragment.class), 3)).subList(0, 3));
    }
}
