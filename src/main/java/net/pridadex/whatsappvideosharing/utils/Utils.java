/*
 * Static helpers for media sharing. They convert Giphy results into the app's Example model, build
 * share links, download a GIF through the system DownloadManager, and expose files through the
 * FileProvider. They also check session age against a time stored in PreferencesHelper.
 * downloadGif and startWhenDownloaded connect through the download id: the first returns it, and
 * the second waits for the completion broadcast carrying it.
 */
package net.pridadex.whatsappvideosharing.utils;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.giphy.sdk.core.models.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.pridadex.whatsappvideosharing.models.Example;
import net.pridadex.whatsappvideosharing.models.Tag;

public class Utils {

    /**
     * Compares titles with TextUtils.equals, so a null title matches a null tag. Returns true on
     * the first match.
     */
    public static boolean tagArrayContains(Tag[] tags, String tag) {
        for (int i = 0; i < tags.length; i++) {
            if (TextUtils.equals(tags[i].getTitle(), tag))
                return true;
        }

        return false;
    }

    public static List<Example> giphyMediaListToExampleList(List<Media> mediaList) {

       // A null list returns null rather than an empty list.
       if (mediaList != null) {
           List<Example> listExamples = new ArrayList<>();
           for (Media media : mediaList) {
               Example example = new Example();
               example.setGiphyId(media.getId());
               example.setDescription(media.getSlug());
               example.setTitle(media.getTitle());
               // The fixed-height MP4 size in bytes divided by 1024; for example, 204800 gives
               // "200KB".
               example.setSize(media.getImages().getFixedHeight().getMp4Size() / 1024 +"KB" );
               example.setMediaFile(media.getImages().getFixedHeight().getMp4Url());
               example.setLength("");
               example.setPicture(media.getImages().getFixedHeightStill().getGifUrl());

               listExamples.add(example);
           }

           return listExamples;
       }

       return null;
    }

    /**
     * Returns the link followed by line breaks and a publisher line, for use as plain share text.
     * The native variant returns the link alone.
     */
    public static String getVideoLinkToShare(int videoId) {
        return "https://media-host.example/videos/" + videoId + " \n published by \n http://media-host.example/play";
    }

    public static String getVideoLinkToShareNative(int videoId) {
        return "https://media-host.example/videos/" + videoId;
    }

    public static long downloadGif(String realURL, String vidID, Context context) {
        Log.d("URL",  "this is the url: " + realURL);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri Download_Uri = Uri.parse(realURL);
        DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        // The file is saved as vidID.gif in this app's external Downloads folder.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS ,vidID+".gif");
        return downloadManager.enqueue(request);
    }

    /**
     * A content Uri that other apps may read, through this app's FileProvider, for a file under
     * its external files or external storage.
     */
    public static Uri getSharedFileUri(Context context, String path) {
        // The authority must match the FileProvider declared in the manifest. getUriForFile throws
        // IllegalArgumentException for a path outside that provider's configured roots.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
    }

    /**
     * Starts the share once the download with this id has completed, so that the file it streams
     * is there, and lets the receiver read that file. Without the target app, the install toast
     * is shown.
     */
    public static void startWhenDownloaded(final Context context, final long downloadId, final Intent share) {
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context app, Intent done) {
                // Every completed download sends this broadcast, so other ids are skipped. A
                // missing extra reads as -1.
                if (done.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) return;
                // Unregistering on the first match ensures the share starts only once.
                app.unregisterReceiver(this);
                try {
                    context.startActivity(share);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "Please install whatsapp to Share", Toast.LENGTH_LONG).show();
                }
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Both times are in seconds, and the difference is floored to whole minutes before the strict
     * comparison. For example, 959 s gives 15 and false, while 960 s gives 16 and true. With no
     * stored "lastSession", the default 0 makes the result true.
     */
    public static boolean lastSessionIsOlderThanFifteenMins() {
        long now = System.currentTimeMillis() / 1000;
        final long lastSession = PreferencesHelper.getPreference("lastSession", 0L);

        Log.d("now", now+"");
        Log.d("last", lastSession+"");
        long newSession = (now - lastSession) / 60;
        Log.d("newSession", ""+(newSession > 15));
        return (newSession > 15);
    }
}
