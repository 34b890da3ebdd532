/*
 * Backs a list of Example media rows. Each row shows a thumbnail, title, size and length, with
 * buttons to play or view, save to favourites, download, share to WhatsApp and share through the
 * system chooser. With no fragment name the adapter reads the selected category from the
 * "MediaTypeID" preference and treats every item as that category's type. With a fragment name it
 * decides per item, and an item without a media file is treated as a picture. Saved items live as
 * a Gson JSON list under the "savedMedia" preference; getView reads it to draw each save icon, and
 * the save button rewrites it. Downloads go through the platform DownloadManager in downloadFile.
 */
package net.pridadex.whatsappvideosharing.adapters;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.giphy.sdk.core.models.Media;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.pridadex.whatsappvideosharing.R;
import net.pridadex.whatsappvideosharing.activities.PictureActivity;
import net.pridadex.whatsappvideosharing.activities.VideosActivity;
import net.pridadex.whatsappvideosharing.models.Category;
import net.pridadex.whatsappvideosharing.models.Example;
import net.pridadex.whatsappvideosharing.utils.PreferencesHelper;
import net.pridadex.whatsappvideosharing.utils.RealDataApp;
import net.pridadex.whatsappvideosharing.utils.Utils;

public class OldVideoAdapter extends ArrayAdapter<Example> {
    Context context;
    List<Example> mediaList;
    List<Media> giphyData;
    /**
     * ID returned by the latest DownloadManager.enqueue call in downloadFile.
     */
    private long downloadReference;
    /**
     * Positions whose row shows the video view instead of the thumbnail and play button. The play
     * click replaces this map with one holding only the clicked position.
     */
    HashMap<Integer, Integer> videoRecord;
    /**
     * Positions marked saved through this adapter. Key and value are both the position, so only
     * membership matters.
     */
    HashMap<Integer, Integer> favoritesRecord;
    /**
     * Item whose download button was clicked last; it is set just before downloadFile runs.
     */
    private Example mediaitem;
    private DownloadManager downloadManager;
    private LayoutInflater mInflater;
    /**
     * Null selects category mode, where the media type comes from the "MediaTypeID" preference.
     * Any other value selects per-item mode, and "savedMedia" also makes every row show the unsave
     * icon.
     */
    private String fragmentName;
    /**
     * Set only by the constructor that takes an Activity; the other constructors leave it null.
     */
    private Activity activity;

    /**
     * Category-mode adapter that also keeps the given activity; fragmentName stays null.
     */
    public OldVideoAdapter(Context context, List<Example> mediaList, Activity activity) {
        super(context, 0, mediaList);
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.mediaList = mediaList;
        favoritesRecord = new HashMap<>();
        videoRecord = new HashMap<>();
        this.activity = activity;
    }

    /**
     * Category-mode adapter: fragmentName and activity both stay null.
     */
    public OldVideoAdapter(Context context, List<Example> mediaList) {
        super(context, 0, mediaList);
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.mediaList = mediaList;
        favoritesRecord = new HashMap<>();
        videoRecord = new HashMap<>();
    }

    /**
     * Per-item mode adapter; the given name also decides whether every row starts as saved.
     */
    public OldVideoAdapter(Context context, List<Example> mediaList, String fragmentName) {
        super(context, 0, mediaList);
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.mediaList = mediaList;
        favoritesRecord = new HashMap<>();
        videoRecord = new HashMap<>();
        this.fragmentName = fragmentName;
    }

    @Override
    public int getCount() {
        // Count and items are read from mediaList directly.
        return mediaList.size();
    }

    @Override
    public Example getItem(int position) {
        return mediaList.get(position);
    }

    @Override
    public long getItemId(int i) {
        // IDs follow positions, so an item's ID changes if items before it are added or removed.
        return i;
    }

    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        final ViewHolder vh;

        if (convertView == null) {
            // Inflated without a parent. ViewHolder.create casts the root to LinearLayout, so the
            // layout's root must be one.
            final View view = mInflater.inflate(R.layout.lastest_videos_list_items, null, false);
            vh = ViewHolder.create((LinearLayout) view);
            // The holder is stored as the tag, so a recycled row skips the findViewById lookups.
            view.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        final Example item = getItem(position);
        vh.textViewName.setText(item.getTitle());
        vh.tvSize.setText(item.getSize());
        vh.tvLength.setText(item.getLength());

        // The thumbnail URL is kept as the ImageView tag, next to the Glide load below.
        vh.imageView.setTag(item.getPicture());

        String mediaType = "video";

        // The type stays "video" when no category is found for the stored ID, including the
        // default 0.
        int categoryID = PreferencesHelper.getPreference("MediaTypeID", 0);
        Category category = RealDataApp.getInstance().getCategoryByID(categoryID);
        if (category != null) {
            mediaType = category.getSlug();
        }
        // Category mode picks the play-button icon from the category slug. Image removes the
        // length field's icon and audio puts a duration icon on its left. Any unlisted slug gets
        // the plain play icon, like video and gif.
        if (fragmentName == null) {
            switch (mediaType) {
                case "video":
                    vh.playbtn.setBackgroundResource(R.drawable.play);
                    break;
                case "image":
                    vh.playbtn.setBackgroundResource(R.drawable.view_pic);
                    vh.tvLength.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    break;
                case "gif":
                    vh.playbtn.setBackgroundResource(R.drawable.play);
                    break;
                case "audio":
                    vh.playbtn.setBackgroundResource(R.drawable.listen_audio);
                    vh.tvLength.setCompoundDrawablesWithIntrinsicBounds(R.drawable.duration_audio, 0, 0, 0); // left
                    break;
                default:
                    vh.playbtn.setBackgroundResource(R.drawable.play);
                    break;
            }
        } else {
            // Per-item mode: no media file means a picture, so the row gets the view icon and no
            // length icon.
            if (item.getMediaFile() == null) {
                vh.playbtn.setBackgroundResource(R.drawable.view_pic);
                vh.tvLength.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else
                vh.playbtn.setBackgroundResource(R.drawable.play);
        }


        // Glide loads the picture URL into the thumbnail. On a recycled row the new request
        // replaces the one made for the earlier item.
        Glide.with(context).load(item.getPicture()).into(vh.imageView);

        // The icon's tag holds the drawable ID and doubles as the saved state that the like click
        // reads. Unsave means the item is saved; save means it is not.
        if (TextUtils.equals(fragmentName, "savedMedia")) {
            vh.likeImageView.setTag(R.drawable.unsave);

            vh.likeImageView.setImageResource(R.drawable.unsave);
        } else {
            // The whole saved list is read and parsed on every bind. A missing preference makes
            // Gson return null, so every item shows as not saved.
            String data1 = PreferencesHelper.getPreference("savedMedia", null);
            List<Example> list1 = new Gson().fromJson(data1, new TypeToken<List<Example>>() {
            }.getType());
            if (list1 != null) {
                vh.likeImageView.setTag(R.drawable.save);
                vh.likeImageView.setImageResource(R.drawable.save);
                // Matching uses giphyId when the item has one, otherwise id, and two null ids
                // count as equal. For example, an item with giphyId "abc" matches a saved entry
                // with giphyId "abc" whatever their ids.
                for (Example mediaItem : list1) {
                    if (item.getGiphyId() != null) {
                        if (TextUtils.equals(item.getGiphyId(), mediaItem.getGiphyId())) {
                            vh.likeImageView.setTag(R.drawable.unsave);
                            vh.likeImageView.setImageResource(R.drawable.unsave);
                            break;
                        }
                    } else {
                        if (item.getId() == null ? mediaItem.getId() == null : item.getId().equals(mediaItem.getId())) {
                            vh.likeImageView.setTag(R.drawable.unsave);
                            vh.likeImageView.setImageResource(R.drawable.unsave);
                            break;
                        }
                    }
                }
            } else {
                vh.likeImageView.setTag(R.drawable.save);
                vh.likeImageView.setImageResource(R.drawable.save);
            }
        }


        // Rows are recycled, so both branches set all three visibilities; otherwise a reused row
        // would keep the previous item's state.
        if (videoRecord.containsKey(position)) {
            vh.videoView.setVisibility(View.VISIBLE);
            vh.imageView.setVisibility(View.GONE);
            vh.playbtn.setVisibility(View.GONE);
        } else {
            vh.videoView.setVisibility(View.GONE);
            vh.imageView.setVisibility(View.VISIBLE);
            vh.playbtn.setVisibility(View.VISIBLE);
        }

        // Listeners are set again on every bind. This way they capture this position, item and
        // holder, not those of the row's earlier item.
        vh.likeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saved list is read again at click time, so entries changed through other
                // rows are kept.
                String data = PreferencesHelper.getPreference("savedMedia", null);
                Gson gson = new Gson();
                List<Example> list = gson.fromJson(data, new TypeToken<List<Example>>() {
                }.getType());
                if (list == null) {
                    list = new ArrayList<>();
                }
                if (vh.likeImageView.getTag() == null) {
                    vh.likeImageView.setTag(R.drawable.unsave);
                    vh.likeImageView.setImageResource(R.drawable.unsave);
                    favoritesRecord.put(position, position);
                    list.add(mediaList.get(position));
                    Toast.makeText(context, " added to favourites", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Toggles on the current tag. Save adds the item and switches to unsave; unsave
                // removes the matching entry and switches back to save.
                int curStatus = (int) vh.likeImageView.getTag();
                if (curStatus == R.drawable.save) {
                    vh.likeImageView.setTag(R.drawable.unsave);
                    vh.likeImageView.setImageResource(R.drawable.unsave);
                    if (!favoritesRecord.containsKey(position)) {
                        favoritesRecord.put(position, position);
                    }
                    list.add(mediaList.get(position));
                    Toast.makeText(context, " added to favourites", Toast.LENGTH_SHORT).show();
                } else if (curStatus == R.drawable.unsave) {
                    favoritesRecord.remove(position);
                    vh.likeImageView.setTag(R.drawable.save);
                    vh.likeImageView.setImageResource(R.drawable.save);
                    Example currentMediaItem = mediaList.get(position);
                    // Only the first entry that matches, by the same rule as in getView, is
                    // removed. The break ends the for-each loop right after the removal, which
                    // would otherwise throw ConcurrentModificationException on its next step.
                    for (Example mediaItem : list) {
                        if (currentMediaItem.getGiphyId() != null) {
                            if (TextUtils.equals(currentMediaItem.getGiphyId(), mediaItem.getGiphyId()))

                            {
                                list.remove(mediaItem);
                                break;
                            }
                        } else {
                            if (mediaItem.getId() == null ? currentMediaItem.getId() == null : mediaItem.getId().equals(currentMediaItem.getId())) {
                                list.remove(mediaItem);
                                break;
                            }
                        }
                    }
                    Toast.makeText(context, " removed from favourites", Toast.LENGTH_SHORT).show();
                }
                // The whole list is written back, so saved entries keep insertion order, minus
                // removed ones.
                data = gson.toJson(list);
                PreferencesHelper.setPreference("savedMedia", data);
            }
        });

        vh.playbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh map means only the clicked position is recorded. Other rows drop their
                // video state the next time they are bound.
                videoRecord = new HashMap<Integer, Integer>();
                videoRecord.put(position, position);
                // Category mode sends the position and the full list as JSON so the viewer can
                // page through it. Per-item mode sends only the clicked item, under "oneItem".
                if (fragmentName == null) {
                    int categoryID = PreferencesHelper.getPreference("MediaTypeID", 0);
                    Category category = RealDataApp.getInstance().getCategoryByID(categoryID);
                    String mediaType = "video";
                    if (category != null) {
                        mediaType = category.getSlug();
                    }
                    // Only the image slug opens PictureActivity; video, gif, audio and any other
                    // slug open VideosActivity.
                    if (mediaType.equalsIgnoreCase("image")) {
                        Intent intent = new Intent(context, PictureActivity.class);
                        intent.putExtra("image", position);
                        intent.putExtra("images_list", new Gson().toJson(mediaList));
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, VideosActivity.class);
                        intent.putExtra("video", position);
                        intent.putExtra("videos_list", new Gson().toJson(mediaList));
                        context.startActivity(intent);
                    }

                } else {
                    if (mediaList.get(position).getMediaFile() == null) {
                        Intent intent = new Intent(context, PictureActivity.class);
                        intent.putExtra("oneItem", new Gson().toJson(mediaList.get(position)));
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, VideosActivity.class);
                        intent.putExtra("oneItem", new Gson().toJson(mediaList.get(position)));
                        context.startActivity(intent);
                    }
                }


            }
        });

        vh.downloadImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Marks the icon selected while the finger is down and clears it on any other
                // event. Returning false lets the click listener still fire.
                vh.downloadImageView.setSelected(event.getAction() == MotionEvent.ACTION_DOWN);
                return false;
            }
        });

        vh.downloadImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Image categories download the picture URL; every other type downloads the media
                // file. Outside category mode an item without a media file is a picture.
                mediaitem = item;
                int categoryID = PreferencesHelper.getPreference("MediaTypeID", 0);
                Category category = RealDataApp.getInstance().getCategoryByID(categoryID);
                String mediaType = "video";
                if (category != null) {
                    mediaType = category.getSlug();
                }
                if (fragmentName == null ? mediaType.equalsIgnoreCase("image") : mediaitem.getMediaFile() == null) {
                    downloadFile(mediaitem.getPicture(), mediaitem.getTitle(), mediaitem.getDescription());
                } else {
                    downloadFile(mediaitem.getMediaFile(), mediaitem.getTitle(), mediaitem.getDescription());
                }

                // Content ID is "Giphy:" plus the giphy ID, or else the id as text, which reads
                // "null" when id is null.
                Answers.getInstance().logCustom(new CustomEvent("Download")
                        .putCustomAttribute("Content name", mediaitem.getTitle())
                        .putCustomAttribute("Content ID", mediaitem.getGiphyId() != null ? "Giphy:" + mediaitem.getGiphyId() : mediaitem.getId() + "")
                        .putCustomAttribute("phoneID", PreferencesHelper.getInstance().getDeviceId())
                        .putCustomAttribute("Content type", RealDataApp.getInstance().getSelectedMediaTypeName()));

            }
        });


        vh.shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    // Non-Giphy items share a text link built from the item id, sent straight to
                    // WhatsApp through setPackage.
                    if (item.getGiphyId() == null) {
                        sendIntent.setType("text/plain");
                        sendIntent.setPackage("com.whatsapp");
                        String text = Utils.getVideoLinkToShare(item.getId());
                        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                        context.startActivity(sendIntent);
                    } else {

                        // The GIF URL is made by swapping ".mp4" for ".gif", and the file is
                        // expected at <app downloads dir>/<giphyId>.gif. For example, id "abc"
                        // gives ".../Download/abc.gif". It is shared once it is there.
                        long download = Utils.downloadGif(item.getMediaFile().replace(".mp4", ".gif"), item.getGiphyId(), context);

                        String path = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + item.getGiphyId() + ".gif";
                        Log.d("path", path);
                        sendIntent.setType("image/*");
                        sendIntent.setPackage("com.whatsapp");
                        // The stream URI comes from Utils.getSharedFileUri for the expected path.
                        // The intent is not started here; it goes to startWhenDownloaded together
                        // with the download ID.
                        sendIntent.putExtra(Intent.EXTRA_STREAM, Utils.getSharedFileUri(context, path));
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "http://media.example/play");
                        Utils.startWhenDownloaded(context, download, sendIntent);

                    }
                    Answers.getInstance().logShare(new ShareEvent().putMethod("Whatsapp").putCustomAttribute("phoneID", PreferencesHelper.getInstance().getDeviceId()).putContentName(item.getTitle()).putContentType(RealDataApp.getInstance().getSelectedMediaTypeName()).putContentId(item.getGiphyId() != null ? "Giphy:" + item.getGiphyId() : item.getId() + ""));
                    // The "actions" count rises by one only when nothing above threw; a missing
                    // value starts from 0.
                    PreferencesHelper.setPreference("actions", PreferencesHelper.getPreference("actions", 0) + 1);


                } catch (Exception ex) {
                    // Any exception ends here with this message, including the
                    // ActivityNotFoundException thrown when no app accepts the WhatsApp-only
                    // intent. In that case nothing is logged or counted.
                    Toast.makeText(context, "Please install whatsapp to Share", Toast.LENGTH_LONG).show();
                }


            }
        });


        vh.nativeShareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);

                    // Giphy items share the media file URL as plain text; other items share a link
                    // built from the id.
                    if (item.getGiphyId() == null) {
                        sendIntent.setType("text/plain");
                        String text = Utils.getVideoLinkToShareNative(item.getId());
                        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                    } else {

                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, item.getMediaFile());
                    }

                    // The event is logged before the chooser starts, so a failure in startActivity
                    // still leaves the share recorded but skips the count.
                    Answers.getInstance().logShare(new ShareEvent().putMethod("Share").putCustomAttribute("phoneID", PreferencesHelper.getInstance().getDeviceId()).putContentName(item.getTitle()).putContentType(RealDataApp.getInstance().getSelectedMediaTypeName()).putContentId(item.getGiphyId() != null ? "Giphy:" + item.getGiphyId() : item.getId() + ""));
                    context.startActivity(Intent.createChooser(sendIntent, context.getResources().getText(R.string.send_to)));

                    PreferencesHelper.setPreference("actions", PreferencesHelper.getPreference("actions", 0) + 1);

                } catch (Exception ex) {
                    // Every failure shows this same message, whatever exception was thrown.
                    Toast.makeText(context, "Please install Facebook to Share", Toast.LENGTH_LONG).show();
                }
            }
        });


        return vh.rootView;
    }

    /**
     * Queues url with DownloadManager into the app's external Downloads folder. The file is named
     * with title plus the URL's suffix from its last dot. For example, a url ending "/clip.mp4"
     * with title "Cat" gives the file name, title and description "Cat.mp4".
     */
    public void downloadFile(String url, String title, String description) {

        Log.d("URL", "this is the url: " + url);
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // Wi-Fi or mobile data are allowed, but not while roaming.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setTitle(title + url.substring(url.lastIndexOf('.')));
        request.setDescription(title + url.substring(url.lastIndexOf('.')));
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, title + url.substring(url.lastIndexOf('.')));

        // The ID returned by enqueue is stored with the title through RealDataApp.addDownloadInfo.
        downloadReference = downloadManager.enqueue(request);
        RealDataApp.getInstance().addDownloadInfo(downloadReference, title);
        Toast.makeText(context, "download start", Toast.LENGTH_SHORT).show();

    }

    /**
     * Caches the child views of one inflated row. The first six fields are final; the rest can be
     * reassigned but are only set in the constructor here.
     */
    public static class ViewHolder {
        public final LinearLayout rootView;
        public final ImageView imageView;
        public final TextView textViewName;
        public final TextView textViewCount;
        public final ImageView playbtn;
        public final VideoView videoView;
        public ImageView likeImageView;
        public ImageView shareImageView;
        public ImageView nativeShareView;
        public TextView tvSize;
        public TextView tvLength;
        public ImageView downloadImageView;

        /**
         * Private, so holders come only from create.
         */
        private ViewHolder(LinearLayout rootView, ImageView imageView, TextView textViewName,
                           TextView textViewCount, ImageView playbtn, VideoView videoView,
                           ImageView likeImageView, ImageView shareImageView, ImageView nativeShareView,
                           TextView tvSize, TextView tvLength, ImageView downloadImageView) {
            this.rootView = rootView;
            this.imageView = imageView;
            this.textViewName = textViewName;
            this.textViewCount = textViewCount;
            this.playbtn = playbtn;
            this.videoView = videoView;
            this.likeImageView = likeImageView;
            this.shareImageView = shareImageView;
            this.nativeShareView = nativeShareView;
            this.tvSize = tvSize;
            this.tvLength = tvLength;
            this.downloadImageView = downloadImageView;
        }

        /**
         * Expects a row from lastest_videos_list_items.
         */
        public static ViewHolder create(LinearLayout rootView) {
            // findViewById returns null for any ID missing from the layout, and that null is
            // stored as it is.
            ImageView imageView = rootView.findViewById(R.id.imageView);
            TextView textViewName = rootView.findViewById(R.id.textViewName);
            TextView textViewCount = rootView.findViewById(R.id.textViewCount);
            ImageView playbtn = rootView.findViewById(R.id.playbtn);
            VideoView videoView = rootView.findViewById(R.id.videoView);
            ImageView likeImageView = rootView.findViewById(R.id.likeImageView);
            ImageView shareImageView = rootView.findViewById(R.id.shareImageView);
            ImageView nativeShareView = rootView.findViewById(R.id.nativeShareView);
            TextView tvSize = rootView.findViewById(R.id.tvSize);
            // The view with ID tvLength is held in tvDuration and passed as the tvLength argument.
            TextView tvDuration = rootView.findViewById(R.id.tvLength);
            ImageView downloadImageView = rootView.findViewById(R.id.downloadImageView);
            return new ViewHolder(rootView, imageView, textViewName, textViewCount, playbtn, videoView, likeImageView, shareImageView, nativeShareView, tvSize, tvDuration, downloadImageView);
        }
    }
}
