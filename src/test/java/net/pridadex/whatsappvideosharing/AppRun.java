package net.pridadex.whatsappvideosharing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.pridadex.whatsappvideosharing.activities.MainActivity;
import net.pridadex.whatsappvideosharing.activities.SplashActivity;
import net.pridadex.whatsappvideosharing.fragments.PresenterUpload;
import net.pridadex.whatsappvideosharing.models.Category;
import net.pridadex.whatsappvideosharing.utils.PreferencesHelper;
import net.pridadex.whatsappvideosharing.utils.RealDataApp;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.BackendServer;
import stubs.GiphyServer;

/**
 * Runs the app as Android starts it (Application, launcher, MainActivity) against the servers in
 * stubs/, which the settings point it at. Each test is a fresh process: the app's singletons are
 * cleared after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    static BackendServer backend;
    static GiphyServer giphy;
    static ActivityController<MainActivity> mainScreen;

    @BeforeClass
    public static void startGiphy() throws IOException {
        if (giphy == null) giphy = new GiphyServer();
        System.setProperty("giphy.url", giphy.url);
    }

    /** A backend with only its data file's items. */
    @Before
    public void startBackend() throws IOException {
        backend = new BackendServer();
        System.setProperty("backend.url", backend.url);
    }

    @After
    public void endProcess() throws Exception {
        backend.stop();
        clear(PreferencesHelper.class, "sInstance");
        clear(RealDataApp.class, "sSoleInstance");
        clear(PresenterUpload.class, "presenterUpload");
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Idles the main looper until the supplier gives something other than null or false. */
    static <T> T waitFor(Supplier<T> condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
        return null;
    }

    static Intent nextStarted() {
        return waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The launcher, then the MainActivity it opens. */
    static MainActivity startApp() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        mainScreen = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();
        return mainScreen.get();
    }

    /** Idles the main looper for about the given time, letting answers arrive. */
    static void idle(int millis) {
        long end = System.nanoTime() + millis * 1_000_000L;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The fragment of that type on the main screen, directly or as a tab of HomeFragment, once resumed. */
    static <F extends Fragment> F shown(FragmentActivity main, Class<F> type) {
        return waitFor(() -> {
            Fragment top = main.getSupportFragmentManager().findFragmentById(R.id.containerView);
            if (top == null) return null;
            List<Fragment> candidates = new ArrayList<>(top.getChildFragmentManager().getFragments());
            candidates.add(top);
            for (Fragment f : candidates) {
                if (f.getClass() == type && f.isResumed()) return type.cast(f);
            }
            return null;
        });
    }

    /** The fragment's list, once it has at least the given number of items. */
    static RecyclerView list(Fragment fragment, int atLeast) {
        RecyclerView list = fragment.getView().findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= atLeast);
        return list;
    }

    /** Scrolls to the end until the list stops growing; gives the titles of all its items. */
    static List<String> scrollToEnd(RecyclerView list) {
        int count;
        do {
            count = list.getAdapter().getItemCount();
            list.scrollToPosition(count - 1);
            for (int waited = 0; waited < 1500 && list.getAdapter().getItemCount() == count; waited += 50) idle(50);
        } while (list.getAdapter().getItemCount() > count);
        List<String> titles = new ArrayList<>();
        for (int k = 0; k < count; k++) {
            list.scrollToPosition(k);
            int position = k;
            titles.add(((TextView) waitFor(() -> list.findViewHolderForAdapterPosition(position)).itemView.findViewById(R.id.textViewName)).getText().toString());
        }
        return titles;
    }

    /** Taps a drawer item. */
    static void drawer(MainActivity main, int itemId) {
        ((NavigationView) main.findViewById(R.id.nav_drawer)).getMenu().performIdentifierAction(itemId, 0);
        idle(100);
    }

    /** Picks a category in the toolbar spinner by its name. */
    static void pickCategory(MainActivity main, String name) {
        Spinner spinner = main.findViewById(R.id.spinner_nav);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((Category) spinner.getItemAtPosition(i)).getName().equals(name)) spinner.setSelection(i);
        }
        idle(100);
    }

    /** The titles of the rows laid out in the list. */
    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.textViewName)).getText().toString());
        }
        return titles;
    }

    /** Clicks a view of row k, scrolling it into place first. */
    static void clickInRow(RecyclerView list, int k, int viewId) {
        list.scrollToPosition(k);
        waitFor(() -> list.findViewHolderForAdapterPosition(k)).itemView.findViewById(viewId).performClick();
        idle(50);
    }
}
