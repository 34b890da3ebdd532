/*
 * Lazy singleton holding app-wide state: the category list, liked media ids, and a map from
 * download ids to URLs. Categories and likes are loaded from JSON preferences when first needed.
 * Each like change writes the whole list back as JSON. One like listener lets other code tell the
 * registered adapter that the item at a position changed. PreferencesHelper.init must have run
 * before any preference-backed method is called.
 */
package net.pridadex.whatsappvideosharing.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pridadex.whatsappvideosharing.models.Category;

public class RealDataApp {
    private static RealDataApp sSoleInstance;

    private ChangeLikeListener likeListener;
    /**
     * Holds pending downloads. getdownloadInfo hands out each entry once.
     */
    private Map<Long, String> listDownloadID = new HashMap<>();

    private List<Category> categories = new ArrayList<>();
    // loaded lazily from preferences on first access
    private List<String> likeMediaID;

    public void setListener(ChangeLikeListener listener) {
        this.likeListener = listener;
    }

    /**
     * Does nothing when no listener is set. Only the most recently set listener is notified.
     */
    public void changeLikeUnlikeAdapter(int position, String mediaId) {
        if (this.likeListener != null)
            this.likeListener.changeState(position, mediaId);
    }

    public void addDownloadInfo(long downloadId, String url){
        listDownloadID.put(downloadId,url);
    }

    public interface ChangeLikeListener {
        void changeState(int position, String mediaId);
    }

    private RealDataApp() {  //private constructor.
    }

    public static RealDataApp getInstance() {
        if (sSoleInstance == null)
            sSoleInstance = new RealDataApp();

        return sSoleInstance;
    }

    /**
     * Removes the entry it returns, so a second call with the same id returns null.
     */
    public String getdownloadInfo(long downloadId){
        String info = null;
        if (listDownloadID.containsKey(downloadId)){
            info =  listDownloadID.get(downloadId);
            listDownloadID.remove(downloadId);
        }

        return info;
    }

    public void setCategories(List<Category> categories) {
        if (categories == null)
            return;

        this.categories = categories;
    }

    /**
     * An empty in-memory list triggers the load from the "Categories" preference. If that
     * preference is absent, the empty list is returned unchanged.
     */
    public List<Category> getCategories() {
        if (this.categories.isEmpty()) {
            String category = PreferencesHelper.getPreference("Categories", null);
            if (category != null)
                this.categories = new Gson().fromJson(category, new TypeToken<List<Category>>(){}.getType());
        }

        return this.categories;
    }

    /**
     * Scans the in-memory list as it stands, without the lazy load that getCategories performs.
     * Returns null when no id matches.
     */
    public Category getCategoryByID(int id) {
        for (Category category : this.categories) {
            if (category.getId() == id)
                return category;
        }

        return null;
    }

    public Category getSelectedMediaType() {
        return getCategoryByID(PreferencesHelper.getPreference(PreferencesHelper.SELECTED_MEDIA_TYPE_ID, 0));
    }

    public String getSelectedMediaTypeName() {
        Category category = getSelectedMediaType();
        if (category == null)
            return "video";

        return category.getName();
    }

    private void loadLikesVideo(){
        String lVideoList = PreferencesHelper.getPreference(PreferencesHelper.SAVED_MEDIA_ID, null);
        // When no value is saved, Gson returns null, which is replaced below by an empty list.
        likeMediaID = new Gson().fromJson(lVideoList, new TypeToken<List<String>>(){}.getType());
        if (likeMediaID == null)
            likeMediaID = new ArrayList<>();
    }

    public List<String> getLikesMedia() {
        if (likeMediaID == null)
            loadLikesVideo();

        return likeMediaID;
    }

    public void addToLikesMedia(String vidID) {
        if (likeMediaID == null)
            loadLikesVideo();

        // Duplicates are not checked, so adding an id twice stores it twice. Each remove call
        // drops one occurrence.
        likeMediaID.add(vidID);
        PreferencesHelper.setPreference(PreferencesHelper.SAVED_MEDIA_ID, new Gson().toJson(likeMediaID));
    }

    public void removeFromLikesMedia(String vidID) {
        if (likeMediaID == null)
            loadLikesVideo();

        likeMediaID.remove(vidID);
        PreferencesHelper.setPreference(PreferencesHelper.SAVED_MEDIA_ID, new Gson().toJson(likeMediaID));
    }

}
