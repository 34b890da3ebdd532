/*
 * Runs the app's main screen: a navigation drawer, a toolbar spinner of media categories, a banner
 * ad, an interstitial ad, and one container whose fragment is swapped as the user navigates,
 * filters or searches. The stored "MediaTypeID" preference picks the content. A missing category,
 * or one whose slug is gif or sticker, gets LatestTabFragment, and any other category gets
 * HomeFragment. Drawer destinations, filters, searches and spinner changes add to an "actions"
 * preference counter. Once the counter reaches 3 and an interstitial is loaded, the ad is shown
 * instead, the counter resets to 0, and clickedId records the destination so the ad's close
 * callback can finish the navigation. Tags and categories are JSON strings in preferences, parsed
 * with Gson, and two receivers registered in onCreate post notifications when uploads and
 * downloads finish.
 */
package net.pridadex.whatsappvideosharing.activities;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.pridadex.whatsappvideosharing.R;
import net.pridadex.whatsappvideosharing.adapters.CustomSpinnerAdapter;
import net.pridadex.whatsappvideosharing.fragments.BookmarkFragment;
import net.pridadex.whatsappvideosharing.fragments.HomeFragment;
import net.pridadex.whatsappvideosharing.fragments.LatestTabFragment;
import net.pridadex.whatsappvideosharing.fragments.SearchFragment;
import net.pridadex.whatsappvideosharing.fragments.SettingsFragment;
import net.pridadex.whatsappvideosharing.fragments.TagFragment;
import net.pridadex.whatsappvideosharing.fragments.UploadFragment;
import net.pridadex.whatsappvideosharing.models.Category;
import net.pridadex.whatsappvideosharing.models.Tag;
import net.pridadex.whatsappvideosharing.remote.RetrofitClient;
import net.pridadex.whatsappvideosharing.remote.TagsApiService;
import net.pridadex.whatsappvideosharing.utils.PreferencesHelper;
import net.pridadex.whatsappvideosharing.utils.RealDataApp;
import net.pridadex.whatsappvideosharing.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MainActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private AdView mAdView;
    private Spinner spinner_nav;
    /**
     * Saved by onCreateOptionsMenu and null until then; search() and filter() return early on
     * null, so the spinner listener can swap toolbar actions only after the menu exists.
     */
    Menu menu;
    DrawerLayout myDrawerLayout;
    NavigationView myNavigationView;
    /**
     * Assigned in both branches of onCreate before any listener is installed; the drawer, dialog
     * and search handlers call beginTransaction on it directly and rely on that assignment.
     */
    FragmentManager myFragmentManager ;
    FragmentTransaction myFragmentTransaction ;
    /**
     * Replaced by a new instance each time loadNewAdWithListeners runs, including right after
     * every shown ad, so each isLoaded check reads whichever instance is current.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Parsed from the "Tags" preference; it stays null when nothing is stored, because Gson
     * returns null for a null JSON string.
     */
    List<Tag> tags ;
    String currentTag;
    /**
     * Index into the label array built by listTagsToArray, where 0 is "All" and any i > 0 means
     * tags.get(i - 1); it persists between dialogs, so the last choice is preselected next time.
     */
    int chosen;

    /**
     * Filled from the "Categories" preference on the first addItemsToSpinner call that finds JSON,
     * then reused while non-empty.
     */
    private List<Category> categories = new ArrayList<>();
    static String TAG = "MainActivity";
    /**
     * Destination remembered when an ad replaces a navigation; the ad's onAdClosed switches on it.
     * The value 0 matches no case, so closing an ad leads nowhere when clickedId is 0.
     */
    int clickedId = 0;
    boolean inSearchFragement = false;

    /**
     * Registered in onCreate for the custom "compleupload" action. Every upload notification uses
     * the same tag and id, so a newer one replaces the one before it.
     */
    BroadcastReceiver onCompleteUpload = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Toast.makeText(MainActivity.this, "Upload video completed", Toast.LENGTH_SHORT).show();
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(getApplicationContext(), "my_channel_01")
                            .setContentTitle("Upload Video completed")

                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                            .setSmallIcon(R.drawable.ic_stat_ic_launcher)
                            .setColor(ContextCompat.getColor(getApplicationContext(), R.color.notificationColor))
                            .setLargeIcon(((BitmapDrawable) ContextCompat.getDrawable(getApplicationContext(), R.mipmap.ic_launcher)).getBitmap())
                            .setChannelId("my_channel_01"); // Channel ID
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Notification channels exist only from Android O on; creating the channel before
            // every notify makes sure it exists, and re-creating an existing id does not add a
            // second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("my_channel_01",
                        "All Notifications",
                        NotificationManager.IMPORTANCE_HIGH);
                mNotificationManager.createNotificationChannel(channel);
            }
            // The notification tag and numeric id together decide which notification is replaced;
            // here both are fixed, with the IMPORTANCE_DEFAULT constant serving as the id.
            mNotificationManager.notify(String.valueOf(6) /* notification tag */, NotificationManager.IMPORTANCE_DEFAULT, mBuilder.build());

        }
    };

    /**
     * Receives DownloadManager completion broadcasts; only ids for which RealDataApp's
     * getdownloadInfo returns a non-null path produce a toast and a notification, and all others
     * are ignored.
     */
    BroadcastReceiver onCompleteDownload = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 is the fallback when the extra is absent; it goes to the lookup like any other
            // id.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            String fullPath = RealDataApp.getInstance().getdownloadInfo(downloadId);
            if(fullPath != null){

                Toast.makeText(MainActivity.this, "Download video completed", Toast.LENGTH_SHORT).show();
                Log.e("INSIDE",""+downloadId);
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(getApplicationContext(), "my_channel_01")
                                .setContentTitle(fullPath)
                                .setContentText("Download PridaDex completed")
                                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                                .setSmallIcon(R.drawable.ic_stat_ic_launcher)
                                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.notificationColor))
                                .setLargeIcon(((BitmapDrawable) ContextCompat.getDrawable(getApplicationContext(), R.mipmap.ic_launcher)).getBitmap())
                                .setChannelId("my_channel_01"); // Channel ID

                NotificationManager mNotificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    NotificationChannel channel;
                    channel = new NotificationChannel("my_channel_01",
                            "All Notifications",
                            NotificationManager.IMPORTANCE_HIGH);
                    mNotificationManager.createNotificationChannel(channel);
                }


                // Using the download id as the tag gives each finished download its own
                // notification. Two different downloads never replace each other, even though the
                // numeric id is the same constant.
                mNotificationManager.notify(String.valueOf(downloadId) /* notification tag */, NotificationManager.IMPORTANCE_DEFAULT, mBuilder.build());

            }
        }
    };

    /**
     * Order matters here. loadNewAdWithListeners must run before the isLoaded check because
     * mInterstitialAd starts null. The toolbar must be the support action bar before
     * getSupportActionBar is called. myFragmentManager is set in both branches before the drawer
     * listener that reuses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);
        registerReceiver(onCompleteDownload, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        registerReceiver(onCompleteUpload, new IntentFilter("compleupload"));
        // The Crashlytics user is the stored "userId", or "noid" when none is stored.
        Crashlytics.setUserIdentifier(PreferencesHelper.getPreference("userId", "noid"));

        loadNewAdWithListeners();

        // Same gate as the drawer items, but clickedId is set to 0, so closing this ad navigates
        // nowhere and the fragment chosen below stays.
        if (mInterstitialAd.isLoaded()&&PreferencesHelper.getPreference("actions",0) >=3) {
            mInterstitialAd.show();
            clickedId = 0;
            PreferencesHelper.setPreference("actions",0);
            loadNewAdWithListeners();

        }


        toolbar = findViewById(R.id.my_action_bar);
        spinner_nav = findViewById(R.id.spinner_nav);

        // mAdView's context is later used to build dialogs, toasts and download destinations, so
        // it has to be found here before any handler runs.
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        addItemsToSpinner();


        myDrawerLayout = findViewById(R.id.drawerLayout);
        myNavigationView = findViewById(R.id.nav_drawer);
        myNavigationView.setItemIconTintList(null);

        // A missing "Tags" preference yields a null list, which filter() handles by reloading and
        // then fetching from the server.
        String json = PreferencesHelper.getPreference("Tags",null);
        Type listType = new TypeToken<List<Tag>>() {}.getType();
        tags = new Gson().fromJson(json,listType);

        int mediatypeId = PreferencesHelper.getPreference("MediaTypeID",0);
        Category category = RealDataApp.getInstance().getCategoryByID(mediatypeId);
        // A category not found by id is treated like gif and sticker here and gets
        // LatestTabFragment.
        if(category == null || category.getSlug().equalsIgnoreCase("gif")|| category.getSlug().equalsIgnoreCase("sticker")){
            myFragmentManager = getSupportFragmentManager();
            myFragmentTransaction = myFragmentManager.beginTransaction();
            myFragmentTransaction.replace(R.id.containerView, new LatestTabFragment()).commit();
        }else {
            myFragmentManager = getSupportFragmentManager();
            myFragmentTransaction = myFragmentManager.beginTransaction();
            myFragmentTransaction.replace(R.id.containerView, new HomeFragment()).commit();
        }
        // The second call reuses the cached categories and sets a fresh adapter and listener; if
        // the "Categories" preference is missing, both calls return early and the spinner stays
        // empty.
        addItemsToSpinner();
        myNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                // The drawer closes for every item, including those that open other apps.
                myDrawerLayout.closeDrawers();

                // Each gated item has the same shape. If an ad is loaded and at least 3 actions
                // are counted, show it, reset the counter, store the target in clickedId and load
                // the next ad; otherwise navigate now and add 1. Example: with actions at 3 and an
                // ad ready, tapping Home shows the ad and sets actions to 0, and the next three
                // taps navigate and bring it back to 3.
                if (item.getItemId() == R.id.nav_item_home) {

                    if (mInterstitialAd.isLoaded()&&PreferencesHelper.getPreference("actions",0) >=3) {
                        mInterstitialAd.show();
                        PreferencesHelper.setPreference("actions",0);
                        clickedId = R.id.nav_item_home;
                        loadNewAdWithListeners();

                    }else{
                        int mediatypeId = PreferencesHelper.getPreference("MediaTypeID",0);
                        Category mcategory = RealDataApp.getInstance().getCategoryByID(mediatypeId);
                        if (mcategory == null || mcategory.getSlug().equalsIgnoreCase("gif") || mcategory.getSlug().equalsIgnoreCase("sticker")){
                            myFragmentManager = getSupportFragmentManager();
                            myFragmentTransaction = myFragmentManager.beginTransaction();
                            myFragmentTransaction.replace(R.id.containerView, new LatestTabFragment()).commit();

                        }else {
                            myFragmentManager = getSupportFragmentManager();
                            myFragmentTransaction = myFragmentManager.beginTransaction();
                            myFragmentTransaction.replace(R.id.containerView, new HomeFragment()).commit();

                        }
                        PreferencesHelper.setPreference("actions", (PreferencesHelper.getPreference("actions", 0) + 1));

                    }
                }
                // This item opens UploadFragment, and onAdClosed maps the same id to the same
                // fragment.
                if (item.getItemId() == R.id.nav_item_bookmark) {
                    if (mInterstitialAd.isLoaded()&&PreferencesHelper.getPreference("actions",0) >=3) {
                        mInterstitialAd.show();
                        clickedId = R.id.nav_item_bookmark;
                        PreferencesHelper.setPreference("actions",0);
                        loadNewAdWithListeners();
                    }
                    else {
                        myFragmentManager.beginTransaction().replace(R.id.containerView, new UploadFragment()).commit();
                        PreferencesHelper.setPreference("actions", (PreferencesHelper.getPreference("actions", 0) + 1));
                    }
                }

                // nav_item_newp opens BookmarkFragment, both here and after the ad closes.
                if (item.getItemId() == R.id.nav_item_newp) {
                    if (mInterstitialAd.isLoaded()&&PreferencesHelper.getPreference("actions",0) >=3) {
                        mInterstitialAd.show();
                        clickedId = R.id.nav_item_newp;
                        PreferencesHelper.setPreference("actions",0);
                        loadNewAdWithListeners();
                    } else {
                        myFragmentManager.beginTransaction().replace(R.id.containerView, new BookmarkFragment()).commit();
                        PreferencesHelper.setPreference("actions", (PreferencesHelper.getPreference("actions", 0) + 1));
                    }
                }

                // Logs an analytics event carrying the device id and shows a toast; it neither
                // counts an action nor triggers an ad.
                if (item.getItemId() == R.id.nav_item_ads) {
                            Answers.getInstance().logCustom(new CustomEvent("Remove Ads").putCustomAttribute("phoneID",PreferencesHelper.getInstance().getDeviceId()));
                            Toast.makeText(mAdView.getContext(), "Soon", Toast.LENGTH_SHORT).show();

                }

                if (item.getItemId() == R.id.nav_item_settings) {
                    if (mInterstitialAd.isLoaded()&&PreferencesHelper.getPreference("actions",0) >=3) {
                        mInterstitialAd.show();
                        clickedId = R.id.nav_item_settings;
                        PreferencesHelper.setPreference("actions",0);
                        loadNewAdWithListeners();
                    }
                    else {
                        myFragmentManager.beginTransaction().replace(R.id.containerView, new SettingsFragment()).commit();
                        PreferencesHelper.setPreference("actions", (PreferencesHelper.getPreference("actions", 0) + 1));
                    }
                }
                if (item.getItemId() == R.id.nav_item_more) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://dev?id=" + getString(R.string.playstore_devid))));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/dev?id=" + getString(R.string.playstore_devid))));
                    }

                }
                if (item.getItemId() == R.id.nav_item_rate) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getString(R.string.palystore_appid))));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getString(R.string.palystore_appid))));
                    }
                }
                // Sends a fixed link as plain text through a chooser, so the user picks the target
                // app each time.
                if (item.getItemId() == R.id.nav_item_share) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT,"http://clipshare.example/play");
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)));
                }


                // Returning false leaves the tapped item unchecked in the drawer.
                return false;
            }
        });

        // Links the toolbar's drawer icon to the drawer; syncState makes the icon match the
        // drawer's current open or closed state.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, myDrawerLayout, toolbar, R.string.app_name, R.string.app_name);
        myDrawerLayout.setDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();




    }

    /**
     * Unregisters the two receivers registered in onCreate, so neither outlives the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(onCompleteDownload);
        unregisterReceiver(onCompleteUpload);
    }


    /**
     * Binds the categories to the toolbar spinner, selects the stored media type, and then
     * installs the listener that switches content when the user picks a different type.
     */
    public void addItemsToSpinner() {

        if (categories.isEmpty()) {
            String json = PreferencesHelper.getPreference("Categories", null);
            // With no stored categories, the method returns before creating an adapter or a
            // listener.
            if(json == null)
                return;
            Type listType = new TypeToken<List<Category>>() {}.getType();
            categories = new Gson().fromJson(json, listType);
        }
        CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(getApplicationContext(), categories);
        spinner_nav.setAdapter(customSpinnerAdapter);
        int mediatypeId = PreferencesHelper.getPreference("MediaTypeID",0);
        Category mcategory = RealDataApp.getInstance().getCategoryByID(mediatypeId);
        // Selection falls back to index 0 when RealDataApp has no category for the stored id or
        // the list has no matching id. Example: ids [4, 7, 9] with MediaTypeID 7 select index 1.
        if ( mcategory!=null) {
            boolean isFound = false;
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).getId() == mediatypeId) {
                    spinner_nav.setSelection(i);
                    isFound = true;
                    break;
                }
            }
            if(!isFound){
                spinner_nav.setSelection(0);
            }
        }else{
            spinner_nav.setSelection(0);
        }

        spinner_nav.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The stored id is read before it is overwritten, so a callback for the type
                // already stored only shows the toast and logs the event.
                int mediatypeId = PreferencesHelper.getPreference("MediaTypeID",0);
                Category category = (Category) parent.getItemAtPosition(position);
                Toast.makeText(getApplicationContext(), "Selected  : " + category.getName(), Toast.LENGTH_SHORT).show();
                Answers.getInstance().logCustom(new CustomEvent("Selected Media Type").putCustomAttribute("Media Type",category.getName()));

                // A real change counts as an action, stores the new id, and rebuilds both the
                // toolbar actions and the container.
                if (mediatypeId != category.getId()) {
                    PreferencesHelper.setPreference("actions", (PreferencesHelper.getPreference("actions", 0)+1));
                    PreferencesHelper.setPreference("MediaTypeID", category.getId());

                    if (category.getSlug().equalsIgnoreCase("gif") || category.getSlug().equalsIgnoreCase("sticker")){

                        // Clearing and re-inflating swaps the filter action for the search action.
                        // While menu is still null, onCreateOptionsMenu later picks the right set
                        // from the stored id.
                        if(menu != null){
                            menu.clear();
                            search();
                        }
                        findViewById(R.id.giphy_mention).setVisibility(View.VISIBLE);
                        myFragmentManager = getSupportFragmentManager();
                        myFragmentTransaction = myFragmentManager.beginTransaction();
                        myFragmentTransaction.replace(R.id.containerView, new LatestTabFragment()).commit();

                    }
                    else{

                        if(menu != null) {
                            menu.clear();
                            filter();
                        }
                        findViewById(R.id.giphy_mention).setVisibility(View.GONE);
                        myFragmentManager = getSupportFragmentManager();
                        myFragmentTransaction = myFragmentManager.beginTransaction();
                        // Unlike the gif branch, this commit is allowed after the state has been
                        // saved, where a plain commit would throw.
                        myFragmentTransaction.replace(R.id.containerView, new HomeFragment()).commitAllowingStateLoss() ;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
    }

    /**
     * Only a category that is found and whose slug is gif or sticker gets the search menu; a
     * missing category gets the filter menu. Returning true shows the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menuFilter) {
        menu = menuFilter;
        int mediatypeId = PreferencesHelper.getPreference("MediaTypeID",0);
        Category mcategory = RealDataApp.getInstance().getCategoryByID(mediatypeId);
        if (mcategory != null && (mcategory.getSlug().equalsIgnoreCase("gif") || mcategory.getSlug().equalsIgnoreCase("sticker"))){
            search();
        }else{
            filter();
        }
        return true;
    }

    /**
     * Creates a fresh interstitial, requests an ad and attaches the listener. Loading is
     * asynchronous, so isLoaded on the new instance stays false until the request completes.
     */
    public void loadNewAdWithListeners(){

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.home_admobe_interstitial));
        AdRequest adRequestins = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequestins);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("ad","loaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("ad","failed to loaded");
            }

            @Override
            public void onAdOpened() {
                Log.d("ad","opened");
            }

            @Override
            public void onAdLeftApplication() {
                Log.d("ad","left app");
            }

            @Override
            public void onAdClosed()
            {
                // clickedId is read when the ad closes, not when it was shown. It is not reset
                // here, so it keeps its value until the next gated action writes it.
                switch (clickedId){
                    case R.id.nav_item_home :{
                        int mediatypeId = PreferencesHelper.getPreference("MediaTypeID",0);
                        Category mcategory = RealDataApp.getInstance().getCategoryByID(mediatypeId);
                        if (mcategory == null || mcategory.getSlug().equalsIgnoreCase("gif") || mcategory.getSlug().equalsIgnoreCase("sticker")){
                            myFragmentManager = getSupportFragmentManager();
                            myFragmentTransaction = myFragmentManager.beginTransaction();
                            myFragmentTransaction.replace(R.id.containerView, new LatestTabFragment()).commit();

                        }else {
                            myFragmentManager = getSupportFragmentManager();
                            myFragmentTransaction = myFragmentManager.beginTransaction();
                            myFragmentTransaction.replace(R.id.containerView, new HomeFragment()).commit();

                        }
                        break;
                    }
                    case R.id.nav_item_bookmark: {
                        myFragmentManager.beginTransaction().replace(R.id.containerView, new UploadFragment()).commit();
                        break;

                    }
                    case R.id.nav_item_newp: {
                        myFragmentManager.beginTransaction().replace(R.id.containerView, new BookmarkFragment()).commit();

                        break;
                    }

                    case R.id.nav_item_settings: {
                        myFragmentManager.beginTransaction().replace(R.id.containerView, new SettingsFragment()).commit();

                        break;

                    }
                    // Reached from filter(), which sets 18 only when the tag labels were built. It
                    // shows the same tag dialog as filter(), but without the "Filter" analytics
                    // event.
                    case 18: {
                        String[] tags2 = listTagsToArray(tags);

                        new AlertDialog.Builder(mAdView.getContext())
                                .setTitle("Choose a Tag")
                                .setSingleChoiceItems(tags2, chosen, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        chosen = which;
                                    }
                                })
                                .setPositiveButton("Filter", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Choice 0 is "All" and restores HomeFragment; any other
                                        // choice opens TagFragment filtered by that tag's title.
                                        if (chosen == 0) {
                                            myFragmentManager.beginTransaction().replace(R.id.containerView, new HomeFragment()).commit();
                                            PreferencesHelper.setPreference("actions", (PreferencesHelper.getPreference("actions", 0) + 1));
                                        } else {
                                            FragmentTransaction fm = myFragmentManager.beginTransaction();
                                            TagFragment tagFragment = new TagFragment();
                                            Bundle arguments = new Bundle();
                                            // Labels are shifted by one because of "All". Example:
                                            // tags [funny, love] give labels ["All", "funny",
                                            // "love"], so chosen 2 passes tags.get(1), "love".
                                            arguments.putString("tag", tags.get(chosen - 1).getTitle());
                                            tagFragment.setArguments(arguments);
                                            fm.replace(R.id.containerView, tagFragment).commit();
                                            PreferencesHelper.setPreference("actions", (PreferencesHelper.getPreference("actions", 0) + 1));
                                        }

                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();


                    }

                }
            }
        });

    }




    /**
     * Queues a download with DownloadManager into this app's external files directory under
     * localdir. The title, description and file name are all filename plus the URL's extension.
     * Example: fileUrl ".../clips/a1.mp4" with filename "myclip" gives "myclip.mp4".
     */
    public void downloadFile(String fileUrl,String filename,String contentType,String localdir){
        Log.d("URL","this is the url: "+fileUrl);

        DownloadManager downloadManager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri=Uri.parse(fileUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // Mobile data and Wi-Fi are allowed, but roaming is not.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE| DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(false);
        // The extension is everything from the last '.' in the URL, so the URL must contain a '.';
        // otherwise lastIndexOf returns -1 and substring(-1) throws.
        request.setTitle(filename+fileUrl.substring(fileUrl.lastIndexOf('.')));
        request.setDescription(filename+fileUrl.substring(fileUrl.lastIndexOf('.')));
        request.setDestinationInExternalFilesDir(mAdView.getContext(), localdir,filename+fileUrl.substring(fileUrl.lastIndexOf('.')));
        // Completion is reported through the broadcast handled by onCompleteDownload, which
        // notifies only when RealDataApp has a path for the finished id.
        downloadManager.enqueue(request);
    }

    /**
     * Builds dialog labels with "All" at index 0 followed by the tag titles, so the array is one
     * longer than the list. A null list gives null, and an empty list gives just ["All"].
     */
    String [] listTagsToArray(List<Tag> tags){
        String [] tagTitles = null;
        if(tags != null) {
            tagTitles = new String[tags.size() + 1];
            tagTitles[0] = "All";
            for (int i = 1; i <= tags.size(); i++) {
                tagTitles[i] = tags.get(i - 1).getTitle();
            }
        }
        return tagTitles;
    }


    /**
     * Inflates the search action into the saved menu. Collapsing the search view restores
     * LatestTabFragment, and submitting a query opens SearchFragment with it under "query" and
     * counts an action.
     */
    public void search(){
        if(menu == null){
            return;
        }
        MenuInflater menu_inflater = getMenuInflater();
        menu_inflater.inflate(R.menu.search,menu);
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final MenuItem item2 = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(item2);
        // Searchable configuration comes from this activity's own component, as declared for it in
        // the manifest.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        MenuItemCompat.setOnActionExpandListener(item2, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                    myFragmentManager = getSupportFragmentManager();
                    myFragmentTransaction = myFragmentManager.beginTransaction();
                    myFragmentTransaction.replace(R.id.containerView, new LatestTabFragment()).commit();
                    return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                FragmentTransaction fm = myFragmentManager.beginTransaction();
                SearchFragment searchFragment = new SearchFragment();
                Bundle arguments = new Bundle();
                arguments.putString("query",query);
                searchFragment.setArguments(arguments);
                fm.replace(R.id.containerView, searchFragment).commit();
                PreferencesHelper.setPreference("actions", (PreferencesHelper.getPreference("actions", 0) + 1));
                // Returning false lets SearchView also run its default submit handling after the
                // fragment swap.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone does nothing; only a submit changes the content.
                return false;
            }
        });
    }


    /**
     * Adds the filter action. Each click builds the tag labels and then either shows an ad first,
     * using the same gate as the drawer, or opens the single-choice tag dialog directly.
     */
    public void filter(){
        if(menu == null){
            return;
        }
        MenuInflater menu_inflater = getMenuInflater();
        menu_inflater.inflate(R.menu.filter,menu);
        menu.findItem(R.id.action_filter).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Reloads from preferences when the field is null or empty, which picks up tags
                // saved by a getTagsFromServer call from an earlier click.
                if(tags == null || tags.isEmpty()){
                    String json = PreferencesHelper.getPreference("Tags",null);
                    Type listType = new TypeToken<List<Tag>>() {}.getType();
                    tags = new Gson().fromJson(json,listType);
                }
                final String [] tags2 = listTagsToArray(tags);

                // With no stored tags, an async fetch is started and an error toast is shown; the
                // dialog can open on a later click once the response has been saved.
                if(tags2 == null){
                    getTagsFromServer();
                    Toast.makeText(mAdView.getContext(), "Error : Couldn't load the tags", Toast.LENGTH_SHORT).show();

                }else if (mInterstitialAd.isLoaded()&&PreferencesHelper.getPreference("actions",0) >=3) {
                    mInterstitialAd.show();
                    // 18 makes the tag dialog open once the ad is closed
                    clickedId = 18;
                    PreferencesHelper.setPreference("actions",0);
                    loadNewAdWithListeners();


                }else {
                    new AlertDialog.Builder(mAdView.getContext())
                            .setTitle("Choose a Tag")
                            .setSingleChoiceItems(tags2, chosen, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    chosen = which;
                                }
                            })
                            .setPositiveButton("Filter", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // tags2 is built on this same click, so tags2[chosen] is the
                                    // label the user saw in the dialog.
                                    Answers.getInstance().logCustom(new CustomEvent("Filter").putCustomAttribute("Chosen Tag",tags2[chosen]));
                                    if (chosen == 0) {
                                        myFragmentManager.beginTransaction().replace(R.id.containerView, new HomeFragment()).commit();
                                        PreferencesHelper.setPreference("actions", (PreferencesHelper.getPreference("actions", 0) + 1));
                                    } else {
                                        FragmentTransaction fm = myFragmentManager.beginTransaction();
                                        TagFragment tagFragment = new TagFragment();
                                        Bundle arguments = new Bundle();
                                        arguments.putString("tag", tags.get(chosen - 1).getTitle());
                                        tagFragment.setArguments(arguments);
                                        fm.replace(R.id.containerView, tagFragment).commit();
                                        PreferencesHelper.setPreference("actions", (PreferencesHelper.getPreference("actions", 0) + 1));

                                    }

                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                }

                // Returning false lets normal menu-item handling continue after this listener.
                return false;
            }
        });

    }

    /**
     * Going back resets the ad counter, so the next ad needs three new actions.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        PreferencesHelper.setPreference("actions",0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("resuming","Main");
        // After a gap that Utils reports as over fifteen minutes, the ad counter restarts. lastSession
        // is written in seconds on every resume in both branches.
        if(Utils.lastSessionIsOlderThanFifteenMins()){
            PreferencesHelper.setPreference("actions",0);
            PreferencesHelper.setPreference("lastSession",System.currentTimeMillis() / 1000);
        }else {
            PreferencesHelper.setPreference("lastSession",System.currentTimeMillis() / 1000);
        }
    }

    /**
     * Fetches tags asynchronously and stores them as JSON under "Tags". The local tags variable
     * shadows the field, so the field stays unchanged and filter() reloads from preferences on the
     * next click.
     */
    public void getTagsFromServer(){
        String BASE_URL = "https://clipshare.example/";
        Retrofit retrofit = RetrofitClient.getClient(BASE_URL);
        TagsApiService tagsInterface = retrofit.create(TagsApiService.class);
        Call<List<Tag>> call = tagsInterface.getTags();

        call.enqueue(new Callback<List<Tag>>() {
            @Override
            public void onResponse(Call<List<Tag>> call, Response<List<Tag>> response) {
                List<Tag> tags = response.body();
                // Only a non-null body is saved; otherwise the response message is logged and the
                // stored tags stay as they were.
                if(response.body() != null) {
                    PreferencesHelper.setPreference("Tags", new Gson().toJson(tags));
                }else {
                    Log.d("getTags",response.message());

                }

            }

            @Override
            public void onFailure(Call<List<Tag>> call, Throwable t) {
                // A network failure is only logged; the next filter click with no stored tags
                // triggers another fetch.
                Log.d("getTags","error:"+t.getMessage());
            }
        });
    }


}
