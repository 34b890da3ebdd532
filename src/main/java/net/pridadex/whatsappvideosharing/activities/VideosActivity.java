/*
 * Plays media items passed as JSON in the launching intent, one at a time, and lets the user
 * share, favourite or rotate the current item from the player toolbar. The index currentVideo
 * picks the item that every toolbar action, log event and like lookup works on. It moves forward
 * only when playback completes or a completion ad is closed. A shared "actions" preference counts
 * opens and shares; once it reaches three and an interstitial is loaded, the ad is shown and the
 * counter reset. A share held back by an ad is finished in that ad's close callback, and
 * itemClicked remembers which share was pending.
 */
package net.pridadex.whatsappvideosharing.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.halilibo.bettervideoplayer.BetterVideoCallback;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;

import java.util.ArrayList;
import java.util.List;

import net.pridadex.whatsappvideosharing.R;
import net.pridadex.whatsappvideosharing.models.Example;
import net.pridadex.whatsappvideosharing.utils.PreferencesHelper;
import net.pridadex.whatsappvideosharing.utils.RealDataApp;
import net.pridadex.whatsappvideosharing.utils.Utils;

/**
 * Registers itself as the player's callback so that onPrepared and onCompletion drive the spinner
 * and the advance to the next item.
 */
public class VideosActivity extends AppCompatActivity implements BetterVideoCallback
{

	private BetterVideoPlayer player;
	/**
	 * Snapshot of the requested orientation; the rotate action fetches the live value on each
	 * click, so this field is not what decides the toggle.
	 */
	int currentOrientation;
	Toolbar toolbar;
	SpinKitView mProgressBar;
	private List<Example> videosList;
	/**
	 * Position in videosList of the item being played; it starts from the "video" extra and is
	 * only ever incremented, never past the last index.
	 */
	private int currentVideo = 0;
	/**
	 * Count of finished non-Giphy items since the last completion ad; reaching two makes a loaded
	 * ad play before the next item.
	 */
	private int watchedVideos = 0;
	private ImageView nextVideo;
	private ProgressDialog progressDialog;
	private InterstitialAd mInterstitialAd;
	/**
	 * True only between a completion ad being shown and closed; it tells onAdClosed to advance to
	 * the next item.
	 */
	boolean adInterruptingNextVideo = false;
	/**
	 * Menu id of a share or WhatsApp action that an ad postponed, or zero when nothing is pending.
	 */
	int itemClicked = 0;
	
	@Override
	
	protected void onCreate(Bundle savedInstanceState)
	{
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_videos);
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		Window window = getWindow();
		window.setStatusBarColor(Color.BLACK);
	}

		// Must run before the isLoaded check below, since it creates the mInterstitialAd instance
		// that this check, the menu and onBackPressed read.
		loadNewAdWithListeners();
		// Opening the player counts as one action; for example a stored count of 2 becomes 3, so a
		// loaded ad would be shown here and the count reset to 0.
		PreferencesHelper.setPreference("actions", PreferencesHelper.getPreference("actions", 0) + 1);
		if (mInterstitialAd.isLoaded())
		{
			if (PreferencesHelper.getPreference("actions", 0) >= 3)
			{
				PreferencesHelper.setPreference("actions", 0);
				mInterstitialAd.show();
			}
		}

		loadLikesVideo();
		mProgressBar = findViewById(R.id.spin_kit);
		// Every session starts in portrait; the rotate menu item toggles from there.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		currentOrientation = getRequestedOrientation();
		
		// The extras carry the start index (default 0), the whole list as JSON, and optionally a
		// single item as JSON.
		currentVideo = getIntent().getIntExtra("video", 0);
		final String serializedVideos = getIntent().getStringExtra("videos_list");
		final String oneItem = getIntent().getStringExtra("oneItem");
		videosList = new Gson().fromJson(serializedVideos, new TypeToken<List<Example>>()
		{
		}.getType());
		player = findViewById(R.id.player);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("loading next video...");
		progressDialog.setCancelable(false);
		player.setCallback(this);
		// A single item passed in replaces the whole list
		if (oneItem != null)
		{
			videosList = new ArrayList<>();
			videosList.add(new Gson().fromJson(oneItem, Example.class));
		}
		// Playback starts at the index from the intent; the same media URL and title are stored as
		// Crashlytics keys so crash reports show what was playing.
		player.setSource(Uri.parse(videosList.get(currentVideo).getMediaFile()));
		Crashlytics.setString("URL", videosList.get(currentVideo).getMediaFile());
		Crashlytics.setString("title", videosList.get(currentVideo).getTitle());
		// Giphy items report their Giphy id, others their numeric id as a string; for example id
		// 42 is sent as "42".
		Answers.getInstance().logCustom(new CustomEvent("Play Media")
				.putCustomAttribute("Media Type", RealDataApp.getInstance().getSelectedMediaTypeName())
				.putCustomAttribute("Media Id", videosList.get(currentVideo).getGiphyId() != null ? videosList.get(currentVideo).getGiphyId() : "" + videosList.get(currentVideo).getId())
				.putCustomAttribute("User Id", PreferencesHelper.getPreference("userId", "noid")));
		player.enableSwipeGestures();
		player.setLoadingStyle(9);
		// The menu lives on the player's own toolbar, and the later title and like-icon updates
		// all go through this reference.
		toolbar = player.getToolbar();
		toolbar.inflateMenu(R.menu.video_menu);
		// The like icon follows the app-wide likes set in RealDataApp, not the saved JSON list.
		if(isLiked(videosList.get(currentVideo))){
			toolbar.getMenu().findItem(R.id.like).setChecked(true);
			toolbar.getMenu().findItem(R.id.like).setIcon(R.drawable.saved_transparent);
		}
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				// Clearing the flag on every menu click means that an ad shown from the menu does
				// not also advance playback when it closes.
				adInterruptingNextVideo = false;
				switch (item.getItemId())
				{
					case R.id.share:
						// Show the ad first; the share continues when it is closed
						if (mInterstitialAd.isLoaded())
						{
							if (PreferencesHelper.getPreference("actions", 0) >= 3)
							{
								// Remembered so that onAdClosed can run this share; the break
								// leaves the switch, so nothing is shared now.
								itemClicked = R.id.share;
								PreferencesHelper.setPreference("actions", 0);
								mInterstitialAd.show();
								// Replaces the field with a new ad for the next turn; the ad being
								// shown keeps its own listener, so its close still finishes the
								// pending share.
								loadNewAdWithListeners();
								break;
							}
						}

						// Shares the media URL as plain text through the system chooser.
						Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
						shareIntent.setType("text/plain");

						shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, videosList.get(currentVideo).getMediaFile());
						startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.send_to)));

						// The content id gets a "Giphy:" prefix for Giphy items, giving "Giphy:"
						// followed by the Giphy id; other items send only the bare numeric id.
						Answers.getInstance().logShare(new ShareEvent()
								.putMethod("Share")
								.putCustomAttribute("phoneID", PreferencesHelper.getInstance().getDeviceId())
								.putContentName(videosList.get(currentVideo).getTitle())
								.putContentType(RealDataApp.getInstance().getSelectedMediaTypeName())
								.putContentId(videosList.get(currentVideo).getGiphyId() != null ? "Giphy:" + videosList.get(currentVideo).getGiphyId() : "" +
								videosList.get(currentVideo).getId()));
						// A finished share counts as one action toward the next ad.
						PreferencesHelper.setPreference("actions", PreferencesHelper.getPreference("actions", 0) + 1);
						break;
					case R.id.whatsapp:
						if (mInterstitialAd.isLoaded())
						{
							if (PreferencesHelper.getPreference("actions", 0) >= 3)
							{
								itemClicked = R.id.whatsapp;
								PreferencesHelper.setPreference("actions", 0);
								mInterstitialAd.show();
								loadNewAdWithListeners();
								break;
							}
						}
						try
						{
							// Items without a Giphy id are shared as a text link built from their
							// numeric id.
							if (videosList.get(currentVideo).getGiphyId() == null)
							{
								Intent intent = new Intent(android.content.Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.setPackage("com.whatsapp");
								intent.putExtra(android.content.Intent.EXTRA_TEXT, Utils.getVideoLinkToShare(videosList.get(currentVideo).getId()));

								startActivity(intent);
							}
							else
							{
								Intent intent = new Intent(android.content.Intent.ACTION_SEND);
								// Downloads the GIF version by replacing ".mp4" with ".gif" in the
								// media URL, and keeps the returned download id to wait on.
								long download = Utils.downloadGif(videosList.get(currentVideo).getMediaFile().replace(".mp4", ".gif"), videosList.get(currentVideo).getGiphyId(), VideosActivity.this);
								// Expects the file as <giphyId>.gif in this app's external
								// Downloads folder, and shares it once it is there.
								String path = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + videosList.get(currentVideo).getGiphyId() + ".gif";
								Log.d("path", path);
								intent.setType("image/*");
								intent.setPackage("com.whatsapp");

								// The content URI is built from the expected path now, and
								// startWhenDownloaded receives the intent together with the
								// download id.
								intent.putExtra(android.content.Intent.EXTRA_STREAM, Utils.getSharedFileUri(VideosActivity.this, path));
								intent.putExtra(android.content.Intent.EXTRA_TEXT, "http://share.example/play");

								Utils.startWhenDownloaded(VideosActivity.this, download, intent);
							}

							Answers.getInstance().logShare(new ShareEvent()
									.putMethod("Whatsapp")
									.putCustomAttribute("phoneID", PreferencesHelper.getInstance().getDeviceId())
									.putContentName(videosList.get(currentVideo).getTitle())
									.putContentType(RealDataApp.getInstance().getSelectedMediaTypeName())
									.putContentId(videosList.get(currentVideo).getGiphyId() != null ? "Giphy:" + videosList.get(currentVideo).getGiphyId() : "" +
									videosList.get(currentVideo).getId()));

							PreferencesHelper.setPreference("actions", PreferencesHelper.getPreference("actions", 0) + 1);
						}
						catch (Exception e)
						{
							// Any exception inside the try, including one from the download step,
							// leads to this same message.
							Toast.makeText(VideosActivity.this, "Please install whatsapp to Share", Toast.LENGTH_LONG).show();
						}
						break;
					case R.id.rotate:
						// Reads the live orientation for each click; any orientation other than
						// portrait switches back to portrait.
						currentOrientation = getRequestedOrientation();
						if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
						{
							Toast.makeText(VideosActivity.this, "portrait to landscape", Toast.LENGTH_SHORT).show();
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						}
						else
						{
							Toast.makeText(VideosActivity.this, "landscape to portrait", Toast.LENGTH_SHORT).show();
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						}

						break;
					case R.id.like:
						likeUnlikeAVideo(item);
						break;
				}

				return false;
			}
		});

		player.getToolbar().setTitle(videosList.get(currentVideo).getTitle());
		player.showToolbar();
		// Giphy items loop and have their controls toggled once, so they play continuously and
		// never reach the advance logic.
		if (videosList.get(currentVideo).getGiphyId() != null)
		{
			player.setLoop(true);
			player.toggleControls();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Make sure the player stops playing if the user presses the home button.
		player.pause();
	}

	// Methods for the VideoCallback

	@Override
	public void onStarted(BetterVideoPlayer player)
	{
	}

	@Override
	public void onPaused(BetterVideoPlayer player)
	{
	}

	@Override
	public void onPreparing(BetterVideoPlayer player)
	{
	}

	@Override
	public void onPrepared(BetterVideoPlayer player)
	{
		// Hides the loading spinner; it is shown again each time a new source is set for the next
		// item.
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onBuffering(int percent)
	{
	}

	@Override
	public void onError(BetterVideoPlayer player, Exception e)
	{
	}

	@Override
	public void onCompletion(BetterVideoPlayer player)
	{
		if (currentVideo < videosList.size())
		{
			// Only items without a Giphy id count toward ads and advance the list.
			if (videosList.get(currentVideo).getGiphyId() == null)
			{
				Log.i("videoplayer", "Completed");
				Toast.makeText(this, "finished", Toast.LENGTH_SHORT).show();
				watchedVideos++;

				// Every second finished video shows an ad; the next video starts when it is closed
				if (mInterstitialAd.isLoaded() && watchedVideos >= 2)
				{

					// Example with items 0, 1 and 2. Finishing item 0 moves straight to item 1.
					// Finishing item 1 brings watchedVideos to 2, so a loaded ad is shown and
					// onAdClosed moves on to item 2. If no ad is loaded, the count stays at 2 and
					// the next completion checks again.
					adInterruptingNextVideo = true;
					mInterstitialAd.show();
					watchedVideos = 0;

					// Resets the shared action count so that a menu or back-press ad does not
					// follow right after this one.
					PreferencesHelper.setPreference("actions", 0);
					loadNewAdWithListeners();
				}
				else
				{
					// On the last item nothing happens, so playback simply stops there.
					if (currentVideo + 1 < videosList.size())
					{
						currentVideo++;
						// Resets the player before setting the next source; autoplay then starts
						// it, and the spinner stays up until onPrepared.
						player.reset();
						player.setSource(Uri.parse(videosList.get(currentVideo).getMediaFile()));
						Crashlytics.setString("URL", videosList.get(currentVideo).getMediaFile());
						Crashlytics.setString("title", videosList.get(currentVideo).getTitle());
						Answers.getInstance().logCustom(new CustomEvent("Play Media")
								.putCustomAttribute("Media Type", RealDataApp.getInstance().getSelectedMediaTypeName())
								.putCustomAttribute("Media Id", videosList.get(currentVideo).getGiphyId() != null ? videosList.get(currentVideo).getGiphyId() : "" +
								videosList.get(currentVideo).getId()));
						player.getToolbar().setTitle(videosList.get(currentVideo).getTitle());
						// Both branches are needed because the menu item still shows the previous
						// item's like state.
						if(isLiked(videosList.get(currentVideo))){
							toolbar.getMenu().findItem(R.id.like).setChecked(true);
							toolbar.getMenu().findItem(R.id.like).setIcon(R.drawable.saved_transparent);
						}else{
							toolbar.getMenu().findItem(R.id.like).setChecked(false);
							toolbar.getMenu().findItem(R.id.like).setIcon(R.drawable.unsaved_trans);
						}
						player.setAutoPlay(true);
						mProgressBar.setVisibility(View.VISIBLE);
					}
				}
			}
		}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onToggleControls(BetterVideoPlayer player, boolean isShowing)
	{
	}

	/**
	 * Toggles the current item's favourite state in two places: the RealDataApp likes set, keyed
	 * by Giphy id or numeric id, and the "savedMedia" preference, which holds the liked items as a
	 * JSON list. A missing preference gives an empty list. Liking puts the item at the front of
	 * the list, and unliking removes it by Example.equals. The list is then written back, the
	 * change is logged with its new state, and RealDataApp is asked to update the adapter row at
	 * currentVideo.
	 */
	public void likeUnlikeAVideo(MenuItem item)
	{

		String contentId = videosList.get(currentVideo).getGiphyId() != null ? videosList.get(currentVideo).getGiphyId() : String.valueOf(videosList.get(currentVideo).getId());
		// The current state comes from the likes set; the saved list only follows it.
		boolean isLiked = RealDataApp.getInstance().getLikesMedia().contains(contentId);
		String savedMedia = PreferencesHelper.getPreference("savedMedia", null);
		Gson gson = new Gson();
		List<Example> likes;
		likes = gson.fromJson(savedMedia, new TypeToken<List<Example>>()
		{
		}.getType());
		if (likes == null)
		{
			likes = new ArrayList<>();
		}

		if (!isLiked)
		{
			RealDataApp.getInstance().addToLikesMedia(contentId);
			likes.add(0, videosList.get(currentVideo));
			item.setIcon(R.drawable.saved_transparent);
			item.setChecked(true);
			Toast.makeText(this, " added to favourites", Toast.LENGTH_SHORT).show();
		}
		else
		{
			RealDataApp.getInstance().removeFromLikesMedia(contentId);

			likes.remove(videosList.get(currentVideo));
			item.setChecked(false);
			item.setIcon(R.drawable.unsaved_trans);
			Toast.makeText(this, " removed from favourites", Toast.LENGTH_SHORT).show();
		}

		PreferencesHelper.setPreference("savedMedia", gson.toJson(likes));

		logLikeUnlike(videosList.get(currentVideo), !isLiked);
		RealDataApp.getInstance().changeLikeUnlikeAdapter(currentVideo, contentId);
	}

	/**
	 * Tests membership in the RealDataApp likes set with the same key rule as likeUnlikeAVideo:
	 * the Giphy id when present, otherwise the numeric id as a string.
	 */
	public boolean isLiked(Example media)
	{
		String mediaId = media.getGiphyId() != null ? media.getGiphyId() : String.valueOf(media.getId());
		if (RealDataApp.getInstance().getLikesMedia().contains(mediaId))
		{
			return true;
		}

		return false;
	}

	/**
	 * Sends Like as 1 for a new like and 0 for an unlike, with the same "Giphy:" prefix rule for
	 * the content id as the share events.
	 */
	private void logLikeUnlike(Example media, boolean isLiked)
	{
		Answers.getInstance().logCustom(new CustomEvent("LikeUnlike")
				.putCustomAttribute("Like", isLiked ? 1 : 0)
				.putCustomAttribute("Content name", media.getTitle())
				.putCustomAttribute("Content ID", media.getGiphyId() != null ? "Giphy:" + media.getGiphyId() : "" +
						media.getId())
				.putCustomAttribute("phoneID", PreferencesHelper.getInstance().getDeviceId())
				.putCustomAttribute("Content type", RealDataApp.getInstance().getSelectedMediaTypeName()));
	}

	private void loadLikesVideo()
	{

	}

	/**
	 * Creates a fresh interstitial, starts loading it and attaches the listener; each call
	 * replaces the instance held in mInterstitialAd.
	 */
	public void loadNewAdWithListeners()
	{
		Log.d("newad", "loading");

		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.videos_admobe_interstitial));
		mInterstitialAd.loadAd(new AdRequest.Builder().build());
		mInterstitialAd.setAdListener(new AdListener()
		{
			@Override
			public void onAdLoaded()
			{
				Log.d("ad", "loaded");
				Log.d("shownAds", "" + PreferencesHelper.getPreference("shownAds", 0));
				Log.d("actions", "" + PreferencesHelper.getPreference("actions", 0));

			}

			@Override
			public void onAdFailedToLoad(int errorCode)
			{
				Log.d("ad", "failed to loaded");
			}

			@Override
			public void onAdOpened()
			{
				Log.d("ad", "opened");
			}

			@Override
			public void onAdLeftApplication()
			{
				Log.d("ad", "left app");
			}

			@Override
			public void onAdClosed()
			{
				// Move on to the next video if the ad interrupted playback
				if (adInterruptingNextVideo)
				{
					// Cleared first, so that the close of a later menu ad cannot advance the list
					// a second time.
					adInterruptingNextVideo = false;
					// Same advance as in onCompletion, except that no Play Media event is logged.
					if (currentVideo + 1 < videosList.size())
					{
						currentVideo++;
						player.reset();
						player.setSource(Uri.parse(videosList.get(currentVideo).getMediaFile()));
						Crashlytics.setString("URL", videosList.get(currentVideo).getMediaFile());
						Crashlytics.setString("title", videosList.get(currentVideo).getTitle());
						player.getToolbar().setTitle(videosList.get(currentVideo).getTitle());
						if(isLiked(videosList.get(currentVideo))){
							toolbar.getMenu().findItem(R.id.like).setChecked(true);
							toolbar.getMenu().findItem(R.id.like).setIcon(R.drawable.saved_transparent);
						}else{
							toolbar.getMenu().findItem(R.id.like).setChecked(false);
							toolbar.getMenu().findItem(R.id.like).setIcon(R.drawable.unsaved_trans);
						}
						player.setAutoPlay(true);
						mProgressBar.setVisibility(View.VISIBLE);
					}
					Log.d("ad", "closed");
				}

			// Finish the share action that was interrupted by the ad
			switch (itemClicked){
				// Runs the WhatsApp share that was held back when the ad was shown, clearing
				// itemClicked so that it runs only once.
				case R.id.whatsapp:						itemClicked = 0;
				try
				{
					if (videosList.get(currentVideo).getGiphyId() == null)
					{
						Intent intent = new Intent(android.content.Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.setPackage("com.whatsapp");
						intent.putExtra(android.content.Intent.EXTRA_TEXT, Utils.getVideoLinkToShare(videosList.get(currentVideo).getId()));
						VideosActivity.this.startActivity(intent);
					}
					else
					{
						Intent intent = new Intent(android.content.Intent.ACTION_SEND);
						long download = Utils.downloadGif(videosList.get(currentVideo).getMediaFile().replace(".mp4", ".gif"), videosList.get(currentVideo).getGiphyId(), VideosActivity.this);
						String path = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + videosList.get(currentVideo).getGiphyId() + ".gif";
						Log.d("path", path);
						intent.setType("image/*");
						intent.setPackage("com.whatsapp");

						intent.putExtra(android.content.Intent.EXTRA_STREAM, Utils.getSharedFileUri(VideosActivity.this, path));
						intent.putExtra(android.content.Intent.EXTRA_TEXT, "http://share.example/play");
						Utils.startWhenDownloaded(VideosActivity.this, download, intent);
					}

					Answers.getInstance().logShare(new ShareEvent()
							.putMethod("Whatsapp")
							.putCustomAttribute("phoneID", PreferencesHelper.getInstance().getDeviceId())
							.putContentName(videosList.get(currentVideo).getTitle())
							.putContentType(RealDataApp.getInstance().getSelectedMediaTypeName())
							.putContentId(videosList.get(currentVideo).getGiphyId() != null ? "Giphy:" + videosList.get(currentVideo).getGiphyId() : "" +
							videosList.get(currentVideo).getId()));

					PreferencesHelper.setPreference("actions", PreferencesHelper.getPreference("actions", 0) + 1);
				}
				catch (Exception e)
				{
					Toast.makeText(VideosActivity.this, "Please install whatsapp to Share", Toast.LENGTH_LONG).show();
				}

								break;
				// Runs the plain share held back from the menu and counts it as an action, so the
				// count starts climbing toward the next ad again.
				case R.id.share:						itemClicked = 0;


					Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
					shareIntent.setType("text/plain");

					shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, videosList.get(currentVideo).getMediaFile());
					VideosActivity.this.startActivity(Intent.createChooser(shareIntent, VideosActivity.this.getResources().getText(R.string.send_to)));
					Answers.getInstance().logShare(new ShareEvent()
							.putMethod("Share")
							.putCustomAttribute("phoneID", PreferencesHelper.getInstance().getDeviceId())
							.putContentName(videosList.get(currentVideo).getTitle())
							.putContentType(RealDataApp.getInstance().getSelectedMediaTypeName())
							.putContentId(videosList.get(currentVideo).getGiphyId() != null ? "Giphy:" + videosList.get(currentVideo).getGiphyId() : "" +
							videosList.get(currentVideo).getId()));
					PreferencesHelper.setPreference("actions", PreferencesHelper.getPreference("actions", 0) + 1);
					break;
			}
			}
		});
	}

	@Override
	public void onBackPressed()
	{
		// Shows a loaded ad on leaving once three actions have built up; super.onBackPressed still
		// runs straight after, so the activity finishes either way.
		if (mInterstitialAd.isLoaded())
		{
			if (PreferencesHelper.getPreference("actions", 0) >= 3)
			{
				PreferencesHelper.setPreference("actions", 0);
				mInterstitialAd.show();
			}
		}
		super.onBackPressed();
	}


	@Override
	protected void onResume()
	{
		super.onResume();
		// Autoplay is turned back on so that playback resumes after onPause paused it.
		player.setAutoPlay(true);
		Log.d("resuming", "Video");
		// After a gap longer than Utils treats as one session, the action count starts again from
		// zero; in both branches the current time in seconds is stored as "lastSession".
		if (Utils.lastSessionIsOlderThanFifteenMins())
		{
			PreferencesHelper.setPreference("actions", 0);
			PreferencesHelper.setPreference("lastSession", System.currentTimeMillis() / 1000);
		}
		else
		{

			PreferencesHelper.setPreference("lastSession", System.currentTimeMillis() / 1000);
		}
	}
}
