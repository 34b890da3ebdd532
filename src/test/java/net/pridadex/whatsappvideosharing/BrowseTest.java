/*
 * Robolectric scenarios of browsing, run against the stub backend and Giphy servers that AppRun
 * starts. Each test launches the app and drives it through category picks, tabs, the drawer, and
 * the search and filter menu items. It then checks list contents, view visibility, dialogs and
 * toasts. Failure cases point the "backend.url" or "giphy.url" property at a local server with a
 * fixed status or at a closed port, and a finally block restores the stub URL.
 */
package net.pridadex.whatsappvideosharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import net.pridadex.whatsappvideosharing.activities.MainActivity;
import net.pridadex.whatsappvideosharing.fragments.HomeFragment;
import net.pridadex.whatsappvideosharing.fragments.LatestTabFragment;
import net.pridadex.whatsappvideosharing.fragments.PopularVideosTabFragment;
import net.pridadex.whatsappvideosharing.fragments.RandomVideosTabFragment;
import net.pridadex.whatsappvideosharing.fragments.SearchFragment;
import net.pridadex.whatsappvideosharing.fragments.TagFragment;
import net.pridadex.whatsappvideosharing.utils.PreferencesHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BrowseTest extends AppRun {

    /**
     * Expected Latest titles for the starting category in display order; the random test only
     * checks that it holds the same ten.
     */
    private static final List<String> VIDEOS_LATEST = Arrays.asList("Street drummer", "Choir rehearsal", "Guitar loop",
            "Morning waves", "Mountain sunrise", "Forest rain", "Desert wind", "Cat on a piano", "Dog chases its tail", "Parrot says hello");

    /**
     * The app's action bar is a Toolbar, so its menu shows which actions the current category
     * offers.
     */
    private static Menu menu(MainActivity main) {
        return ((Toolbar) main.findViewById(R.id.my_action_bar)).getMenu();
    }

    private static void showTab(MainActivity main, int tab) {
        // Only HomeFragment owns the tab pager, so this first waits for it to be resumed;
        // smoothScroll false switches at once, and the idle lets the new tab start.
        ViewPager pager = shown(main, HomeFragment.class).getView().findViewById(R.id.viewpager);
        pager.setCurrentItem(tab, false);
        idle(100);
    }

    @Test
    public void categorySwitchChangesTheScreenAndTheMenu() {
        MainActivity main = startApp();
        pickCategory(main, "GIFs");
        // Picking a category stores its id under MediaTypeID; the stub GIFs category has id 4.
        assertEquals(4, PreferencesHelper.getPreference("MediaTypeID", 0));
        // Waits for at least 25 rows, then requires exactly 25: the first load alone, with no
        // further page fetched before any scroll.
        assertEquals(25, list(shown(main, LatestTabFragment.class), 25).getAdapter().getItemCount());
        // For GIFs the Giphy mention shows and search replaces the tag filter in the menu.
        assertEquals(View.VISIBLE, main.findViewById(R.id.giphy_mention).getVisibility());
        assertNotNull(menu(main).findItem(R.id.action_search));
        assertNull(menu(main).findItem(R.id.action_filter));

        pickCategory(main, "Images");
        // Images reverse that: the mention hides, and the filter action returns in place of
        // search.
        RecyclerView images = list(shown(main, LatestTabFragment.class), 3);
        assertEquals(View.GONE, main.findViewById(R.id.giphy_mention).getVisibility());
        assertNotNull(menu(main).findItem(R.id.action_filter));
        assertNull(menu(main).findItem(R.id.action_search));
        View row = waitFor(() -> images.findViewHolderForAdapterPosition(0)).itemView;
        // Image rows put the view_pic drawable on the play button, checked by the resource the
        // background was created from.
        assertEquals(R.drawable.view_pic, shadowOf(row.findViewById(R.id.playbtn).getBackground()).getCreatedFromResId());
        assertEquals("Red fox", titles(images).get(0));
    }

    @Test
    public void latestPagesThroughTheBackendAndGiphyTrending() {
        MainActivity main = startApp();
        // Scrolling until the list stops growing fetches every backend page, so all ten titles are
        // read in order.
        assertEquals(VIDEOS_LATEST, scrollToEnd(list(shown(main, LatestTabFragment.class), 3)));
        // Its view made again, the tab pages from the start again.
        showTab(main, 2);
        // From tab 2, tab 0 lies beyond the pager's default offscreen limit of one page, so coming
        // back rebuilds it; an equal list shows no rows or page count carried over.
        showTab(main, 0);
        assertEquals(VIDEOS_LATEST, scrollToEnd(list(shown(main, LatestTabFragment.class), 3)));
        pickCategory(main, "Stickers");
        // Stickers page past the first 25 to 27 items, checked by the first and last titles.
        List<String> stickers = scrollToEnd(list(shown(main, LatestTabFragment.class), 25));
        assertEquals(27, stickers.size());
        assertEquals("Heart", stickers.get(0));
        assertEquals("Trophy", stickers.get(26));
    }

    @Test
    public void latestAsksNothingOffline() {
        MainActivity main = startApp();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes InternetConnection report offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        pickCategory(main, "Audio");
        LatestTabFragment latest = shown(main, LatestTabFragment.class);
        idle(500);
        // The list still has no adapter after the wait, so the offline tab set no rows.
        assertNull(((RecyclerView) latest.getView().findViewById(R.id.listView)).getAdapter());
    }

    @Test
    public void latestShowsTheErrorOnAnErrorStatusAndKeepsItsRowsOnAnEmptyAnswer() throws IOException {
        MainActivity main = startApp();
        RecyclerView list = list(shown(main, LatestTabFragment.class), 3);
        // Loads every page first, so any further end-scroll asks for a page beyond the data.
        scrollToEnd(list);
        HttpServer empty = answering(204);
        HttpServer failing = answering(500);
        try {
            // From here the next page request reaches the 204 server and gets an empty answer.
            System.setProperty("backend.url", "http://127.0.0.1:" + empty.getAddress().getPort() + "/");
            // Scrolling away and back gives a fresh end-of-list scroll, which asks for another
            // page.
            list.scrollToPosition(0);
            idle(100);
            list.scrollToPosition(VIDEOS_LATEST.size() - 1);
            idle(300);
            // The empty answer must leave the ten rows in place.
            assertEquals(VIDEOS_LATEST.size(), list.getAdapter().getItemCount());

            System.setProperty("backend.url", "http://127.0.0.1:" + failing.getAddress().getPort() + "/");
            // Switching category makes the Latest tab load again, now from the 500 server.
            pickCategory(main, "Audio");
            LatestTabFragment audio = shown(main, LatestTabFragment.class);
            waitFor(() -> audio.getView().findViewById(R.id.error).getVisibility() == View.VISIBLE);
            // The loading dialog must be closed once the error arrives.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.setProperty("backend.url", backend.url);
            empty.stop(0);
            failing.stop(0);
        }
    }

    /** A server that answers every request with this status and no body. */
    private static HttpServer answering(int status) throws IOException {
        // Port 0 lets the system choose a free port, which getAddress then reports.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A length of -1 sends the headers with no body at all.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void randomReplacesThenAppendsPages() {
        MainActivity main = startApp();
        showTab(main, 1);
        // Ten rows holding every latest title means no item is lost or repeated across pages,
        // whatever the order.
        List<String> random = scrollToEnd(list(shown(main, RandomVideosTabFragment.class), 3));
        assertEquals(10, random.size());
        assertTrue(random.containsAll(VIDEOS_LATEST));
    }

    @Test
    public void randomShowsTheErrorWhenTheServerIsUnreachable() throws IOException {
        MainActivity main = startApp();
        // Binding and then closing a socket leaves a local port where nothing listens, so requests
        // there are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("backend.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        try {
            pickCategory(main, "Audio");
            RandomVideosTabFragment random = shown(main, RandomVideosTabFragment.class);
            waitFor(() -> random.getView().findViewById(R.id.error).getVisibility() == View.VISIBLE);
            // The unreachable server gives a failure rather than an error status, and the tab
            // reports it with a toast as well as the error view.
            assertTrue(ShadowToast.showedToast("check your connexion"));
        } finally {
            System.setProperty("backend.url", backend.url);
        }
    }

    @Test
    public void popularListsTheTypeByItsViews() throws IOException {
        MainActivity main = startApp();
        pickCategory(main, "Audio");
        showTab(main, 2);
        // Expected order of the audio items by their views, highest first.
        assertEquals(Arrays.asList("Violin solo", "Piano etude", "Funny ringtone", "Laughing baby", "Thunder storm", "Birdsong at dawn"),
                scrollToEnd(list(shown(main, PopularVideosTabFragment.class), 6)));

        // A failure that arrives after the tab has left its screen is dropped.
        try (ServerSocket silent = new ServerSocket(0)) {
            // The socket is bound but never accepts, so requests made here get no answer; closing
            // it when the try ends fails them while their tabs are already off screen.
            System.setProperty("backend.url", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            showTab(main, 0);
            showTab(main, 1);
            // Opening settings replaces the home screen, so the tab fragments are gone before the
            // failures arrive.
            drawer(main, R.id.nav_item_settings);
        } finally {
            System.setProperty("backend.url", backend.url);
        }
        // No assertion follows: the test passes if idling through the late failures raises
        // nothing.
        idle(500);
    }

    @Test
    public void searchShowsGiphyResultsPagesThemAndCollapsesToLatest() throws IOException {
        MainActivity main = startApp();
        pickCategory(main, "GIFs");
        MenuItem search = menu(main).findItem(R.id.action_search);
        // Expanding the action view and submitting the query opens SearchFragment with Giphy
        // results.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("reaction", true);
        RecyclerView results = list(shown(main, SearchFragment.class), 25);
        // A page that failed is asked for again on the next scroll.
        try (ServerSocket closed = new ServerSocket(0)) {
            // With Giphy unreachable, the scroll to row 24 asks for the second page and that
            // request fails.
            System.setProperty("giphy.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        try {
            results.scrollToPosition(24);
            idle(300);
        } finally {
            System.setProperty("giphy.url", giphy.url);
        }
        // Scrolling to the top first makes the next end-scroll a new scroll event rather than a
        // repeat at the same spot.
        results.scrollToPosition(0);
        idle(100);
        List<String> found = scrollToEnd(results);
        // 26 results: the first page of 25 plus one more from the retried page.
        assertEquals(26, found.size());
        assertEquals("Cat dance", found.get(0));
        // Collapsing the search must bring back the Latest tab.
        search.collapseActionView();
        shown(main, LatestTabFragment.class);
    }

    @Test
    public void keywordSearchOfTheBackendShowsResultsOrTheError() throws IOException {
        MainActivity main = startApp();
        // The backend keyword search matches only Forest rain for "rain".
        assertEquals(Arrays.asList("Forest rain"), titles(list(showSearch(main, "rain"), 1)));
        SearchFragment none = showSearch(main, "nothing like this");
        // No match shows the error view rather than an empty list.
        waitFor(() -> none.getView().findViewById(R.id.error).getVisibility() == View.VISIBLE);

        HttpServer failing = answering(500);
        System.setProperty("backend.url", "http://127.0.0.1:" + failing.getAddress().getPort() + "/");
        try {
            SearchFragment refused = showSearch(main, "rain");
            waitFor(() -> refused.getView().findViewById(R.id.error).getVisibility() == View.VISIBLE);
            // As with the tab errors, a 500 answer must close the loading dialog.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.setProperty("backend.url", backend.url);
            failing.stop(0);
        }
    }

    /**
     * Puts a new SearchFragment with the query argument straight into the main container and waits
     * until it is resumed.
     */
    private static SearchFragment showSearch(MainActivity main, String query) {
        SearchFragment search = new SearchFragment();
        Bundle arguments = new Bundle();
        arguments.putString("query", query);
        search.setArguments(arguments);
        // replace swaps out whatever screen is in containerView; commit runs on a later
        // main-looper turn, which shown idles through.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.containerView, search).commit();
        return shown(main, SearchFragment.class);
    }

    @Test
    public void filterFetchesTagsThenShowsTheTaggedItemsOfTheType() {
        MainActivity main = startApp();
        // With no tags stored yet, the first tap only shows an error toast; the test then waits
        // until tags appear in preferences under Tags.
        menu(main).performIdentifierAction(R.id.action_filter, 0);
        assertTrue(ShadowToast.showedToast("Error : Couldn't load the tags"));
        waitFor(() -> PreferencesHelper.getPreference("Tags", null));

        menu(main).performIdentifierAction(R.id.action_filter, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Choose a Tag", shadowOf(dialog).getTitle().toString());
        // Position 0 is All; picking it later returns to HomeFragment, as the end of the test
        // shows.
        assertEquals("All", dialog.getListView().getItemAtPosition(0));
        assertEquals("nature", dialog.getListView().getItemAtPosition(2));
        shadowOf(dialog).clickOnItem(2);
        // Choosing nature and confirming opens TagFragment, listing only the tagged items of the
        // current type.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Arrays.asList("Morning waves", "Mountain sunrise", "Forest rain", "Desert wind"),
                scrollToEnd(list(shown(main, TagFragment.class), 3)));

        menu(main).performIdentifierAction(R.id.action_filter, 0);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Choosing All and confirming leaves the tag list and brings back the home tabs.
        shadowOf(dialog).clickOnItem(0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shown(main, HomeFragment.class);
    }
}
