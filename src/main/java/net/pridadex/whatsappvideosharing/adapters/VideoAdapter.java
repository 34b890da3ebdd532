/*
 * Shows a scrolling list of media items, each row with a thumbnail, title, size, length, a play
 * button, download, two share buttons and a save toggle. `fragmentName` picks the mode. When it is
 * null, the category stored under the "MediaTypeID" preference decides the icons and how items
 * open. When it is set, each item is judged alone by whether it has a media file, and "savedMedia"
 * additionally turns the save toggle into a remove button. Row taps go to private methods that
 * start viewer activities, queue a `DownloadManager` download, send share intents, or update the
 * liked-id set in `RealDataApp` and the JSON list saved under the "savedMedia" preference.
 * `context` comes from `onCreateViewHolder`, so every action assumes a row has been created.
 */
package net.pridadex.whatsappvideosharing.adapters;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.ShareEvent;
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

/**
 * Becomes the `RealDataApp` change listener each time `playMedia` runs, so `changeState` calls
 * coming from there redraw a row.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> implements RealDataApp.ChangeLikeListener {

    /**
     * The caller's list is held by reference, so rows removed in saved mode also disappear from
     * the list the caller passed in.
     */
    List<Example> mediaList;
    /**
     * Assigned from the parent view in `onCreateViewHolder`, not from the constructors. It stays
     * null until the first row is inflated, and every launch, toast and download reads it.
     */
    Context context;
    /**
     * Tag placed on the like icon in saved mode.
     */
    private final String unsave = "unsave";
    private final String save = "save";
    private DownloadManager downloadManager;
    /**
     * Holds the id returned by the latest `enqueue`; it is overwritten by each download.
     */
    private long downloadReference;
    HashMap<Integer, Integer> favoritesRecord;
    HashMap<Integer, Integer> videoRecord;
    /**
     * Null selects category mode. "savedMedia" selects saved mode, where the like icon removes the
     * row. Any other value uses per-item mode for icons, play and download, while the like icon
     * still toggles.
     */
    private String fragmentName;
    /**
     * Leaves `fragmentName` null, so this adapter runs in category mode.
     */
    public VideoAdapter(Context context, List<Example> mediaList) {
        this.mediaList = mediaList;
        favoritesRecord = new HashMap<>();
        videoRecord = new HashMap<>();
        loadLikesVideo();

    }




    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent's context is kept so later clicks can start activities and show toasts.
        context = parent.getContext();
        // `attachToRoot` is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lastest_videos_list_items, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Example mediaObject = mediaList.get(position);
        holder.textViewName.setText(mediaObject.getTitle());
        holder.tvSize.setText(mediaObject.getSize());
        holder.tvLength.setText(mediaObject.getLength());

        // Falls back to "video" when no category matches the stored id, including the default id 0
        // when nothing is stored.
        String type = "video";
        int mediaTypeID = PreferencesHelper.getPreference("MediaTypeID", 0);
        Category category = RealDataApp.getInstance().getCategoryByID(mediaTypeID);
        if(category != null){
            type = category.getSlug();
        }
        // Category mode styles every row by the shared category; the other branch styles each row
        // by its own media file.
        if(fragmentName==null)
        {
        // "image" shows the picture icon, "audio" the listen icon with an audio duration icon, and
        // "gif", "video" and unknown slugs the play icon.
        switch (type) {
            case "image":{
                holder.playbtn.setBackgroundResource(R.drawable.view_pic);

                // Pictures have no duration, so the length text loses its icon.
                holder.tvLength.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
          }     break;
            case "gif":{
                holder.playbtn.setBackgroundResource(R.drawable.play);
            }
            break;
            case "audio":{
                holder.playbtn.setBackgroundResource(R.drawable.listen_audio);
                holder.tvLength.setCompoundDrawablesWithIntrinsicBounds(R.drawable.duration_audio,0,0,0);
            }     break;
            case "video":{
                holder.playbtn.setBackgroundResource(R.drawable.play);
            }
            break;
            default: {
                holder.playbtn.setBackgroundResource(R.drawable.play);
            }
            break;
        }} else{
           // An item without a media file is treated as a picture.
           if( mediaObject.getMediaFile()==null)
           {
               holder.playbtn.setBackgroundResource(R.drawable.view_pic);

               holder.tvLength.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);

           } else
           {
               holder.playbtn.setBackgroundResource(R.drawable.play);
           }
        }


        // Shows `container_bg` cropped to fill while the thumbnail loads, and the launcher icon if
        // loading fails. The two `apply` calls combine their options.
        Glide.with(context)
                .load(mediaObject.getPicture())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.container_bg).centerCrop())
                .apply(new RequestOptions()
                        .error(R.mipmap.ic_launcher))
                .into(holder.imageView);



         // Every row in saved mode is already saved, so the icon always offers removal.
         if(TextUtils.equals(fragmentName,"savedMedia")){
                holder.likeImageView.setTag(unsave);
                holder.likeImageView.setImageResource(R.drawable.unsave);
        }
         else  {
        // Key into the liked set: the Giphy id when present, otherwise the numeric id as text. For
        // example, id 42 with no Giphy id gives "42". The remove and toggle methods build the same
        // key.
        String id = mediaObject.getGiphyId()!= null ? mediaObject.getGiphyId(): String.valueOf(mediaObject.getId());
        // The icon reflects membership at bind time; `notifyItemChanged` after a toggle re-runs
        // this check.
        if (RealDataApp.getInstance().getLikesMedia().contains(id)) {
                  holder.likeImageView.setImageResource(R.drawable.unsave);
            } else {
                  holder.likeImageView.setImageResource(R.drawable.save);
            }
        }

    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    /**
     * Views and listeners are set up once per holder. Each listener reads the adapter position at
     * click time, so recycled rows act on the item currently bound, and a row with no position
     * (one being removed) ignores taps.
     */
    public class ViewHolder extends RecyclerView.ViewHolder  {
        public ImageView imageView;
        public ImageView playbtn;
        public TextView textViewName;
        public ImageView likeImageView;
        public ImageView shareImageView;
        public ImageView nativeShareView;
        public TextView textViewCount;
        public TextView tvLength;
        public ImageView downloadImageView;
        public TextView tvSize;
        public VideoView videoView;

        public ViewHolder(final View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            textViewName = itemView.findViewById(R.id.textViewName);
            textViewCount = itemView.findViewById(R.id.textViewCount);
            playbtn = itemView.findViewById(R.id.playbtn);
             videoView = itemView.findViewById(R.id.videoView);
            likeImageView = itemView.findViewById(R.id.likeImageView);
            shareImageView = itemView.findViewById(R.id.shareImageView);
            nativeShareView = itemView.findViewById(R.id.nativeShareView);
            tvSize = itemView.findViewById(R.id.tvSize);
            tvLength = itemView.findViewById(R.id.tvLength);
            downloadImageView = itemView.findViewById(R.id.downloadImageView);

            // play button click listener
            playbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    playMedia(getAdapterPosition());
                }
            });


            downloadImageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                   // The view is selected only while the finger is down; move and up events clear
                   // it. Returning false lets the click listener still fire.
                   v.setSelected(motionEvent.getAction() == MotionEvent.ACTION_DOWN);
                    return false;
                }
            });
            // download click listener
            downloadImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    downloadMedia(getAdapterPosition());
                }
            });

            // share via WhatsApp
            shareImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // The item is read at click time, so a recycled row shares whatever it
                    // currently shows.
                    Example videoObject = mediaList.get(getAdapterPosition());
                    try {
                        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                        // Non-gif items send a plain-text link aimed only at the WhatsApp package.
                        // If no activity accepts it, `startActivity` throws and the catch below
                        // shows the toast.
                        if(videoObject.getGiphyId()==null){
                            sendIntent.setType("text/plain");
                            sendIntent.setPackage("com.whatsapp");
                            sendIntent.putExtra(Intent.EXTRA_TEXT,
                                    Utils.getVideoLinkToShare(videoObject.getId())
                            );
                            context.startActivity(sendIntent);
                        }else{
                            // Gif items share a local file, not a link. The ".gif" variant of the
                            // media URL is fetched and named after the Giphy id, e.g. "abc" gives
                            // ".../Download/abc.gif", and shared once it is there.
                            long download = Utils.downloadGif(videoObject.getMediaFile().replace(".mp4",".gif") , videoObject.getGiphyId(),context);
                            String file_path = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/"+videoObject.getGiphyId()+".gif";
                            Log.d("path", file_path);
                            sendIntent.setType("image/*");
                            sendIntent.setPackage("com.whatsapp");
                            sendIntent.putExtra(Intent.EXTRA_STREAM, Utils.getSharedFileUri(context, file_path));
                            sendIntent.putExtra(Intent.EXTRA_TEXT, "http://media-share.example/play");
                            // The intent is handed to `Utils.startWhenDownloaded` together with
                            // the download id rather than started here.
                            Utils.startWhenDownloaded(context, download, sendIntent);
                        }


                        // The content id is "Giphy:" plus the Giphy id, or the numeric id as text,
                        // e.g. "Giphy:abc" or "42".
                        Answers.getInstance().logShare(new ShareEvent()
                                .putMethod("Whatsapp")
                                .putCustomAttribute("phoneID", PreferencesHelper.getInstance().getDeviceId())
                                .putContentName(videoObject.getTitle())
                                .putContentType(RealDataApp.getInstance().getSelectedMediaTypeName())
                                .putContentId(videoObject.getGiphyId()!=null?"Giphy:"+videoObject.getGiphyId():""+videoObject.getId()));


                        // Read-modify-write counter starting from 0. It is reached only when
                        // nothing above threw, so a failed share is not counted.
                        PreferencesHelper.setPreference("actions", PreferencesHelper.getPreference("actions", 0) + 1);
                    } catch (Exception e) {
                        Toast.makeText(context, "Please install whatsapp to Share", Toast.LENGTH_LONG).show();
                    }
                }

            });

            nativeShareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    Example videoObject = mediaList.get(getAdapterPosition());
                    try {
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            // Both branches send plain text: non-gif items send the native link
                            // built by `Utils`, and gif items send the media file URL itself.
                            if(videoObject.getGiphyId()==null){
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT,
                                        Utils.getVideoLinkToShareNative(videoObject.getId())
                                );
                            }else{
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT,
                                        videoObject.getMediaFile()
                                );
                            }

                        // Logged before the chooser starts. If `startActivity` throws, the event
                        // is already recorded but the counter is not incremented.
                        Answers.getInstance().logShare(new ShareEvent()
                                .putMethod("Share")
                                .putCustomAttribute("phoneID", PreferencesHelper.getInstance().getDeviceId())
                                .putContentName(videoObject.getTitle())
                                .putContentType(RealDataApp.getInstance().getSelectedMediaTypeName())
                                .putContentId(videoObject.getGiphyId()!=null?"Giphy:"+videoObject.getGiphyId():""+videoObject.getId()));

                            // The chooser lets the user pick any app that accepts text, titled
                            // with the `send_to` string.
                            context.startActivity(Intent.createChooser(sendIntent, context.getResources().getText(R.string.send_to)));
                        PreferencesHelper.setPreference("actions", PreferencesHelper.getPreference("actions", 0) + 1);
                        } catch (Exception e) {
                        Toast.makeText(context, "Please install Facebook to Share", Toast.LENGTH_LONG).show();
                    }
                }

            });
            //like & unlike video
            likeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                  // In saved mode the tap removes the row; elsewhere it toggles the item in and
                  // out of the saved list.
                  if(TextUtils.equals(fragmentName,"savedMedia")){
                        removeFromSavedVideos(getAdapterPosition());
                    }
                    else  {

                        likeAndDislikeMedia(getAdapterPosition());
                    }

                }
            });

        }

    }

    private void loadLikesVideo() {
        RealDataApp.getInstance().getLikesMedia();

    }

    /**
     * Redraws the row, and binding re-reads the liked set. Positions at or past the current list
     * size are ignored, e.g. after rows have been removed.
     */
    @Override
    public void changeState(int position, String likeUnlike) {
        if(position < mediaList.size()) {
            notifyItemChanged(position);
        }


    }



    //method to download file
    public  void downloadFile(String uRl, String title , String details) {
        Log.d("URL", "this is the url: " + uRl);
        // Fetched on every call from the context captured at row creation.
        downloadManager = (DownloadManager) (context.getSystemService(Context.DOWNLOAD_SERVICE));
        Uri uri = Uri.parse(uRl);
        final DownloadManager.Request request = new DownloadManager.Request(uri);
        // Allows Wi-Fi or mobile data but not roaming.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setTitle(title+uRl.substring(uRl.lastIndexOf('.')));
        request.setDescription(title + uRl.substring(uRl.lastIndexOf('.')));
        // Saves into the app's own external Downloads directory.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, title + uRl.substring(uRl.lastIndexOf('.')));
        downloadReference = downloadManager.enqueue(request);
        // Records the download id with its title in `RealDataApp`.
        RealDataApp.getInstance().addDownloadInfo(downloadReference, title);
        Toast.makeText(context,"download start",Toast.LENGTH_SHORT).show();
    }

    private void playMedia(int position) {
        // Registers this adapter so `changeState` can redraw a row later.
        RealDataApp.getInstance().setListener(this);

      if(fragmentName==null)
      {
        String type = "video";
        int mediaTypeId = PreferencesHelper.getPreference("MediaTypeID", 0);
        Category category = RealDataApp.getInstance().getCategoryByID(mediaTypeId);
        if(category != null){
            type = category.getSlug();
        }
        // Category mode hands the viewer the tapped index plus the whole list as JSON. For
        // example, tapping row 3 of 10 sends 3 and all 10 items, so the viewer can move between
        // items.
        if (type.equalsIgnoreCase("image") ) {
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
      } else{
           // Per-item mode sends only the tapped item as "oneItem". An item with no media file
           // opens the picture viewer.
           if(mediaList.get(position).getMediaFile()==null)
           {
               Intent intent = new Intent(context, PictureActivity.class);
               intent.putExtra("oneItem", new Gson().toJson(mediaList.get(position)));
               context.startActivity(intent);
           } else
           {
               Intent intent = new Intent(context, VideosActivity.class);
               intent.putExtra("oneItem", new Gson().toJson(mediaList.get(position)));
               context.startActivity(intent);
           }
       }


    }



    private void downloadMedia(int position) {
        final Example mediaObject = mediaList.get(position);
        String type = "video";
        int mediaTypeId = PreferencesHelper.getPreference("MediaTypeID", 0);
        Category category = RealDataApp.getInstance().getCategoryByID(mediaTypeId);
        if(category != null){
            type = category.getSlug();
        }
        // The image category downloads the picture URL; every other type downloads the media file.
        // Outside category mode each item is judged alone: no media file means a picture.
        if (fragmentName == null ? type.equalsIgnoreCase("image") : mediaObject.getMediaFile() == null) {
            // The picture URL is downloaded here, because the item is an image.
            downloadFile(mediaObject.getPicture(), mediaObject.getTitle(), mediaObject.getDescription());
        } else {
            downloadFile(mediaObject.getMediaFile(), mediaObject.getTitle(), mediaObject.getDescription());
        }



        // Logged after the download has been queued.
        Answers.getInstance().logCustom(new CustomEvent("Download")
                .putCustomAttribute("Content name", mediaObject.getTitle())
                .putCustomAttribute("Content ID", mediaObject.getGiphyId()!=null?"Giphy:"+mediaObject.getGiphyId():""+mediaObject.getId())
                .putCustomAttribute("phoneID", PreferencesHelper.getInstance().getDeviceId())
                .putCustomAttribute("Content type", RealDataApp.getInstance().getSelectedMediaTypeName()));
    }

    private void removeFromSavedVideos(int position) {
        // Guards against a stale position from a row whose item was already removed.
        if(position <0 || position >= mediaList.size()) {
            return;
        }
        Example example = mediaList.get(position);
        String mediaId = example.getGiphyId()!= null ? example.getGiphyId() :  String.valueOf(example.getId());
        // Drops the key from the liked set so other lists stop showing it as saved.
        if (RealDataApp.getInstance().getLikesMedia().contains(mediaId)) {
            RealDataApp.getInstance().removeFromLikesMedia(mediaId);
        }
        // In saved mode the adapter's list is the saved list, so removing from it and writing it
        // back replaces the stored "savedMedia" JSON.
        mediaList.remove(position);
        Toast.makeText(context, " removed from favourites", Toast.LENGTH_SHORT).show();

        PreferencesHelper.setPreference("savedMedia", new Gson().toJson(mediaList));



        // Notified after the list changed so RecyclerView animates the removal and shifts the
        // later positions.
        notifyItemRemoved(position);
        logLikeUnlike(example, false);
    }


    private void likeAndDislikeMedia(int position) {
        Example example = mediaList.get(position);
        String mediaId = example.getGiphyId()!=null?example.getGiphyId():  String.valueOf(example.getId());
        // The item is added when its key is not yet in the liked set; otherwise the tap is an
        // unsave.
        boolean addToLiked = !(RealDataApp.getInstance().getLikesMedia().contains(mediaId));

        String savedMediaString = PreferencesHelper.getPreference("savedMedia", null);
        Gson gson = new Gson();
        // A missing preference gives a null string, which Gson turns into null, so the list is
        // replaced with an empty one below.
        List<Example> savedMediaList = gson.fromJson(savedMediaString,  new TypeToken<List<Example>>() {}.getType());
        if (savedMediaList == null) {
            savedMediaList = new ArrayList<Example>();
        }
        if (addToLiked) {
            RealDataApp.getInstance().addToLikesMedia(mediaId);
            // Newest saves go first, at index 0.
            savedMediaList.add(0,mediaList.get(position));
            Toast.makeText(context, " added to favourites", Toast.LENGTH_SHORT).show();

        } else {
            RealDataApp.getInstance().removeFromLikesMedia(mediaId);
            // The stored copy is found through `Example.equals`.
            savedMediaList.remove(mediaList.get(position));
            Toast.makeText(context, " removed from favourites", Toast.LENGTH_SHORT).show();

        }
        // Both branches persist the whole list and then redraw the row so its icon flips.
        PreferencesHelper.setPreference("savedMedia", new Gson().toJson(savedMediaList));
        notifyItemChanged(position);
        logLikeUnlike(example, addToLiked);

    }

    private void logLikeUnlike(Example mediaObject, boolean addToLiked) {

        // "Like" is 1 for a save and 0 for a removal. Both the toggle and saved-mode removal
        // report through here.
        Answers.getInstance().logCustom(new CustomEvent("LikeUnlike")
                .putCustomAttribute("Like", addToLiked ? 1 : 0)
                .putCustomAttribute("Content name", mediaObject.getTitle())
                .putCustomAttribute("Content ID", mediaObject.getGiphyId()!=null?"Giphy:"+mediaObject.getGiphyId():""+mediaObject.getId())
                .putCustomAttribute("phoneID", PreferencesHelper.getInstance().getDeviceId())
                .putCustomAttribute("Content type", RealDataApp.getInstance().getSelectedMediaTypeName()));

    }

    /**
     * Like the two-argument constructor, this leaves `fragmentName` null, so the adapter runs in
     * category mode.
     */
    public VideoAdapter(Context context, List<Example> mediaList, Activity activity) {
        this.mediaList= mediaList;
        favoritesRecord = new HashMap<>();
        videoRecord = new HashMap<>();
        loadLikesVideo();

    }

    /**
     * Stores `fragmentName`, so this adapter runs in per-item mode, or saved mode when it is
     * "savedMedia".
     */
    public VideoAdapter(Context context, List<Example> mediaList, String fragmentName) {
        this.mediaList= mediaList;
        favoritesRecord = new HashMap<>();
        videoRecord = new HashMap<>();
        this.fragmentName=fragmentName;
        loadLikesVideo();

    }

}
