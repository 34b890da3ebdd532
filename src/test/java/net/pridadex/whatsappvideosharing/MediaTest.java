/*
 * Robolectric tests that drive the main screen, the video player, the picture pager, favourites,
 * downloads, sharing, the drawer links and the ad counter through their views. Outcomes are read
 * from Robolectric shadows: started intents, toasts, notifications, queued download requests, and
 * values stored through PreferencesHelper. Each test begins with startApp() from the base class.
 * Steps are order-dependent, since a tap queues an intent that nextStarted() hands to the next
 * step, and asynchronous work is given idle or waitFor before anything is asserted. The private
 * helpers open the player from a row, reach its toolbar, end the playing video, read an icon's
 * resource and find the pager page on screen.
 */
package net.pridadex.whatsappvideosharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.VideoView;

import com.halilibo.bettervideoplayer.BetterVideoPlayer;

import java.util.List;

import net.pridadex.whatsappvideosharing.activities.MainActivity;
import net.pridadex.whatsappvideosharing.activities.PictureActivity;
import net.pridadex.whatsappvideosharing.activities.VideosActivity;
import net.pridadex.whatsappvideosharing.fragments.BookmarkFragment;
import net.pridadex.whatsappvideosharing.fragments.LatestTabFragment;
import net.pridadex.whatsappvideosharing.fragments.SettingsFragment;
import net.pridadex.whatsappvideosharing.fragments.UploadFragment;
import net.pridadex.whatsappvideosharing.utils.PreferencesHelper;
import net.pridadex.whatsappvideosharing.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class MediaTest extends AppRun {

    /**
     * Looks up the RecyclerView inside the LatestTabFragment currently shown on the main screen,
     * through the base class's shown and list helpers.
     */
    private static RecyclerView latest(MainActivity main) {
        return list(shown(main, LatestTabFragment.class), 3);
    }

    /**
     * Taps the play button of one row and builds a VideosActivity from the intent that tap
     * started; setup() takes it through create, start and resume, so its views exist before the
     * test touches them.
     */
    private static VideosActivity play(RecyclerView list, int row) {
        clickInRow(list, row, R.id.playbtn);
        return Robolectric.buildActivity(VideosActivity.class, nextStarted()).setup().get();
    }

    private static Toolbar playerBar(VideosActivity videos) {
        // The player's own toolbar holds the title and the share, like, rotate and whatsapp menu
        // items that the tests press.
        return ((BetterVideoPlayer) videos.findViewById(R.id.player)).getToolbar();
    }

    private static void finishVideo(VideosActivity videos) {
        // The VideoView is taken as the player's first child, because its shadow holds the
        // completion listener the app registered.
        VideoView video = (VideoView) ((BetterVideoPlayer) videos.findViewById(R.id.player)).getChildAt(0);
        // Ending the video this way calls the app's listener directly, with no MediaPlayer;
        // idle(100) then lets the player's reaction run, such as moving to the next item or
        // opening the ad.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        idle(100);
    }

    private static int icon(View view) {
        // The resource id the drawable was created from is compared with R.drawable.save or
        // R.drawable.unsave to read a row's saved state.
        return shadowOf(((android.widget.ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private static CharSequence shownPicture(ViewPager pager) {
        // A page counts as on screen only when it is laid out, its left edge equals the pager's
        // scroll offset and its image has loaded; until then the lambda returns null.
        return waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                boolean loaded = ((android.widget.ImageView) page).getDrawable() != null;
                if (page.getWidth() > 0 && page.getLeft() == pager.getScrollX() && loaded) return page.getContentDescription();
            }
            return null;
        });
    }

    private static boolean adShown() {
        // An ad counts as shown once any log line under the tag "ad" reads "opened".
        return ShadowLog.getLogsForTag("ad").stream().anyMatch(log -> log.msg.equals("opened"));
    }

    @Test
    public void playOpensTheTappedItemAndMovesOnAtTheEnd() {
        // In the latest list, row 1 is "Choir rehearsal", as the title check below shows.
        RecyclerView list = latest(startApp());
        VideosActivity videos = play(list, 1);
        Toolbar bar = playerBar(videos);
        assertEquals("Choir rehearsal", bar.getTitle().toString());
        bar.getMenu().performIdentifierAction(R.id.share, 0);
        // A share from the toolbar opens the system chooser right away.
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
        // Liking here checks the like item for "Choir rehearsal" only; after the video ends the
        // player moves to "Guitar loop", and its like item starts unchecked.
        bar.getMenu().performIdentifierAction(R.id.like, 0);
        finishVideo(videos);
        assertEquals("Guitar loop", bar.getTitle().toString());
        assertFalse(bar.getMenu().findItem(R.id.like).isChecked());
        // No ad opens on the first completion; one opens on the second, and the player still moves
        // on to "Morning waves".
        assertFalse(adShown());
        finishVideo(videos);
        assertTrue(adShown());
        assertEquals("Morning waves", bar.getTitle().toString());
        // The share that no ad held back is not sent again when the completion ad closes.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Each press of rotate switches the requested orientation, from portrait to landscape and
        // back again.
        bar.getMenu().performIdentifierAction(R.id.rotate, 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, videos.getRequestedOrientation());
        bar.getMenu().performIdentifierAction(R.id.rotate, 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, videos.getRequestedOrientation());
    }

    @Test
    public void picturesPageFromTheTappedOneAndASavedOneShowsAlone() {
        MainActivity main = startApp();
        // Under the Images category, row 2 is the tapped picture, "Surprised cat".
        pickCategory(main, "Images");
        RecyclerView list = latest(main);
        clickInRow(list, 2, R.id.playbtn);
        PictureActivity pictures = Robolectric.buildActivity(PictureActivity.class, nextStarted()).setup().get();
        ViewPager pager = pictures.findViewById(R.id.pager);
        // The pager holds the whole list of six pictures and opens on the tapped one rather than
        // on the first.
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals("Surprised cat", shownPicture(pager));
        // Passing false jumps without a smooth scroll, so idle(50) is enough for page 3 ("Sleepy
        // dog") to settle at the scroll offset.
        pager.setCurrentItem(3, false);
        idle(50);
        assertEquals("Sleepy dog", shownPicture(pager));

        // Row 0 ("Red fox") is saved and then opened from the bookmarks list, and that pager holds
        // only the saved picture.
        clickInRow(list, 0, R.id.likeImageView);
        drawer(main, R.id.nav_item_newp);
        clickInRow(list(shown(main, BookmarkFragment.class), 1), 0, R.id.playbtn);
        pictures = Robolectric.buildActivity(PictureActivity.class, nextStarted()).setup().get();
        pager = pictures.findViewById(R.id.pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("Red fox", shownPicture(pager));
    }

    @Test
    public void favouritesFollowRowsAndPlayerNewestFirstAndEmptyShowsTheError() {
        MainActivity main = startApp();
        RecyclerView list = latest(main);
        // Row 0 ("Street drummer") is saved first and row 2 ("Guitar loop") second.
        clickInRow(list, 0, R.id.likeImageView);
        clickInRow(list, 2, R.id.likeImageView);
        assertEquals(R.drawable.unsave, icon(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.likeImageView)));
        // The stored "savedMedia" string lists "Guitar loop" before "Street drummer", so the newer
        // save comes first.
        assertTrue(PreferencesHelper.getPreference("savedMedia", "").indexOf("Guitar loop") < PreferencesHelper.getPreference("savedMedia", "").indexOf("Street drummer"));
        // A second tap on the same row unsaves it: the icon turns back to save, and the title
        // leaves the stored string.
        clickInRow(list, 2, R.id.likeImageView);
        assertEquals(R.drawable.save, icon(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.likeImageView)));
        assertFalse(PreferencesHelper.getPreference("savedMedia", "").contains("Guitar loop"));

        VideosActivity videos = play(list, 1);
        // Liking in the player checks its like item, and after idle(100) the row 1 icon in the
        // main list shows unsave, so the list follows saves made in the player.
        playerBar(videos).getMenu().performIdentifierAction(R.id.like, 0);
        assertTrue(playerBar(videos).getMenu().findItem(R.id.like).isChecked());
        idle(100);
        assertEquals(R.drawable.unsave, icon(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.likeImageView)));

        drawer(main, R.id.nav_item_newp);
        RecyclerView saved = list(shown(main, BookmarkFragment.class), 2);
        // "Choir rehearsal", saved last through the player, comes before "Street drummer", saved
        // first from its row.
        assertEquals(java.util.Arrays.asList("Choir rehearsal", "Street drummer"), titles(saved));
        // The first tap removes "Choir rehearsal", which moves "Street drummer" into row 0, and
        // the second tap removes it too, leaving the adapter empty.
        clickInRow(saved, 0, R.id.likeImageView);
        clickInRow(saved, 0, R.id.likeImageView);
        assertEquals(0, saved.getAdapter().getItemCount());
        // Leaving and reopening bookmarks shows the list with nothing saved, and its error view is
        // visible.
        drawer(main, R.id.nav_item_home);
        drawer(main, R.id.nav_item_newp);
        BookmarkFragment empty = shown(main, BookmarkFragment.class);
        assertEquals(View.VISIBLE, empty.getView().findViewById(R.id.error).getVisibility());
    }

    @Test
    public void downloadEnqueuesTheFileAndItsCompletionNotifies() {
        MainActivity main = startApp();
        // Row 0 of the latest list is "Street drummer".
        clickInRow(latest(main), 0, R.id.downloadImageView);
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // The test does not assume which id the download manager assigned; it searches upward from
        // 0 for the first queued request.
        long id = 0;
        while (shadowOf(downloads).getRequest(id) == null) id++;
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        // The source is the backend's files/ path, and the destination is the Download folder,
        // named after the title plus the file's extension.
        assertEquals(backend.url + "files/street-drummer.mp4", shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/Street drummer.mp4"));

        // A completion for an id the app did not queue (id + 7) posts no notification.
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 7));
        idle(50);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle(50);
        // The completion of the app's own download gives a toast and a notification titled with
        // the item.
        assertEquals("Download video completed", ShadowToast.getTextOfLatestToast());
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals("Street drummer", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        // Each completion is told once.
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle(50);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        // A saved picture downloads its picture, whatever category is chosen.
        pickCategory(main, "Images");
        // Row 0 under Images is "Red fox"; the category is switched back to Videos before the
        // bookmarks list is opened.
        clickInRow(latest(main), 0, R.id.likeImageView);
        pickCategory(main, "Videos");
        drawer(main, R.id.nav_item_newp);
        clickInRow(list(shown(main, BookmarkFragment.class), 1), 0, R.id.downloadImageView);
        assertEquals(2, shadowOf(downloads).getRequestCount());
        while (shadowOf(downloads).getRequest(++id) == null) ;
        assertEquals(backend.url + "files/red-fox.jpg", shadowOf(shadowOf(downloads).getRequest(id)).getUri().toString());
    }

    @Test
    public void shareSendsTheLinkToWhatsAppOrTheChooserAndAGiphyItemAsAFile() {
        MainActivity main = startApp();
        RecyclerView list = latest(main);
        // Row 0's WhatsApp button sends the link to the com.whatsapp package directly; the
        // expected text comes from the same Utils helpers the app calls.
        clickInRow(list, 0, R.id.shareImageView);
        Intent whatsapp = nextStarted();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals(Utils.getVideoLinkToShare(3), whatsapp.getStringExtra(Intent.EXTRA_TEXT));
        // The native share button instead wraps the link from getVideoLinkToShareNative in a
        // chooser.
        clickInRow(list, 0, R.id.nativeShareView);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Utils.getVideoLinkToShareNative(3), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // With checkActivities(true), Robolectric makes startActivity throw
        // ActivityNotFoundException when no activity resolves the intent; nothing answers
        // com.whatsapp here, so the app shows its install toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        clickInRow(list, 0, R.id.shareImageView);
        assertEquals("Please install whatsapp to Share", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        // Under GIFs, the share button queues a download of the file instead of starting an
        // activity at once.
        pickCategory(main, "GIFs");
        RecyclerView gifs = list(shown(main, LatestTabFragment.class), 25);
        clickInRow(gifs, 0, R.id.shareImageView);
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // The file is shared once its download has completed, as a Uri that WhatsApp may read.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        completeDownloads(main);
        Intent gif = nextStarted();
        // The shared Uri points through the app's FileProvider at the downloaded gif, and the
        // read-grant flag lets the receiving app open it.
        assertEquals("content://net.pridadex.whatsappvideosharing.fileprovider/downloads/g01.gif", gif.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue((gif.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        VideosActivity videos = play(gifs, 0);
        // In the player, share sends the giphy mp4 link as text in a chooser, not the file.
        playerBar(videos).getMenu().performIdentifierAction(R.id.share, 0);
        chooser = nextStarted();
        assertEquals(giphy.url + "media/g01/200.mp4", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // The player's whatsapp item again waits for its download; only after completeDownloads is
        // the gif file sent to com.whatsapp.
        playerBar(videos).getMenu().performIdentifierAction(R.id.whatsapp, 0);
        idle(50);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        completeDownloads(main);
        gif = nextStarted();
        assertEquals("com.whatsapp", gif.getPackage());
        assertEquals("content://net.pridadex.whatsappvideosharing.fileprovider/downloads/g01.gif", gif.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    /** Tells the app that each download it has queued is complete. */
    private static void completeDownloads(MainActivity main) {
        // The queued ids are not known here, so a completion is broadcast for every id from 0
        // through the request count; the download test shows that the app ignores ids it did not
        // queue, and idle(50) lets the receivers run.
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        for (long id = 0; id <= shadowOf(downloads).getRequestCount(); id++) {
            main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
        idle(50);
    }

    @Test
    public void drawerShowsSettingsAndOpensItsLinks() {
        MainActivity main = startApp();
        // shown() is called only for its lookup, to check that the settings item brings up
        // SettingsFragment.
        drawer(main, R.id.nav_item_settings);
        shown(main, SettingsFragment.class);
        drawer(main, R.id.nav_item_ads);
        assertEquals("Soon", ShadowToast.getTextOfLatestToast());
        drawer(main, R.id.nav_item_rate);
        assertEquals("market://details?id=net.pridadex.whatsappvideosharing", nextStarted().getDataString());
        // Sharing the app wraps its play link in a chooser.
        drawer(main, R.id.nav_item_share);
        assertEquals("http://clipshare.example/play", ((Intent) nextStarted().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // No store app: the web page opens instead, in the browser that answers it.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/dev?id=PridaDex"));
        // Only this web intent gets a resolving browser; with checkActivities on, the store intent
        // finds no handler, so the app falls back to the web page.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        drawer(main, R.id.nav_item_more);
        assertEquals(web.getData(), nextStarted().getData());
    }

    @Test
    public void everyFourthCountedActionShowsTheAdThenCompletesIt() {
        MainActivity main = startApp();
        // Three drawer picks raise the stored "actions" count to 3 without an ad; the fourth pick
        // opens the ad, still shows the upload screen, and resets the count to 0.
        drawer(main, R.id.nav_item_newp);
        drawer(main, R.id.nav_item_settings);
        drawer(main, R.id.nav_item_home);
        assertEquals(3, PreferencesHelper.getPreference("actions", 0));
        assertFalse(adShown());
        drawer(main, R.id.nav_item_bookmark);
        assertTrue(adShown());
        shown(main, UploadFragment.class);
        assertEquals(0, PreferencesHelper.getPreference("actions", 0));

        drawer(main, R.id.nav_item_home);
        main.onBackPressed();
        assertEquals(0, PreferencesHelper.getPreference("actions", 0));
    }

    @Test
    public void aResumeAfterFifteenMinutesResetsTheCount() {
        startApp();
        // The stored "lastSession" is in seconds, so the current time is divided down from
        // milliseconds.
        long now = System.currentTimeMillis() / 1000;
        PreferencesHelper.setPreference("actions", 2);
        // At exactly 15 minutes the resume keeps the count at 2; at 16 minutes the resume resets
        // it to 0.
        PreferencesHelper.setPreference("lastSession", now - 15 * 60);
        mainScreen.pause().resume();
        assertEquals(2, PreferencesHelper.getPreference("actions", 0));
        PreferencesHelper.setPreference("lastSession", now - 16 * 60);
        mainScreen.pause().resume();
        assertEquals(0, PreferencesHelper.getPreference("actions", 0));
    }
}
