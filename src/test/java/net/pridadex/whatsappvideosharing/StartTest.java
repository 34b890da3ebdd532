package net.pridadex.whatsappvideosharing;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import net.pridadex.whatsappvideosharing.activities.MainActivity;
import net.pridadex.whatsappvideosharing.models.Category;

import org.junit.Test;

public class StartTest extends AppRun {

    @Test
    public void startShowsTheBackendCategoriesAndTheLatestVideos() {
        MainActivity main = startApp();
        Spinner spinner = main.findViewById(R.id.spinner_nav);
        assertEquals(5, spinner.getCount());
        assertEquals("Videos", ((Category) spinner.getSelectedItem()).getName());
        RecyclerView list = shownList(main.findViewById(R.id.containerView), 4);
        System.out.println(titles(list));
    }
}
