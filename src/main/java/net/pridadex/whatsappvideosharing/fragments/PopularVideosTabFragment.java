/*
 * Shows the most popular items of the media type stored in preferences, as one list fetched once
 * from the backend. onCreateView sets up the list. onActivityCreated resolves the category slug,
 * picks the popular-items request for videos, audio or images, and enqueues it with the device id.
 * The callback then swaps in a new adapter over the returned list. No progress dialog, error text
 * or connectivity check is used here.
 */
package net.pridadex.whatsappvideosharing.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.pridadex.whatsappvideosharing.R;
import net.pridadex.whatsappvideosharing.adapters.EndlessScrollListener;
import net.pridadex.whatsappvideosharing.adapters.VideoAdapter;
import net.pridadex.whatsappvideosharing.constants.BackendConstants;
import net.pridadex.whatsappvideosharing.models.Category;
import net.pridadex.whatsappvideosharing.models.Example;
import net.pridadex.whatsappvideosharing.remote.AudioApiService;
import net.pridadex.whatsappvideosharing.remote.ImagesApiService;
import net.pridadex.whatsappvideosharing.remote.RetrofitClient;
import net.pridadex.whatsappvideosharing.remote.VideoApiService;
import net.pridadex.whatsappvideosharing.remote.VideoApiUtils;
import net.pridadex.whatsappvideosharing.utils.PreferencesHelper;
import net.pridadex.whatsappvideosharing.utils.RealDataApp;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PopularVideosTabFragment extends Fragment {
    private VideoApiService mService;
    private RecyclerView listView;
    public ImageView playbtn;
    private List<Example> mediaList;
    private VideoAdapter adapter;
    private View parentView;
    /**
     * Holds the category slug first, then its plural form once the switch has run.
     */
    String mediaType;

    Call<List<Example>> call;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_home, null);
        listView = view.findViewById(R.id.listView);
        parentView = view.findViewById(R.id.parentLayout);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(layoutManager);
        // The onLoadMore body is empty, so reaching the end of the list fetches nothing more.
        listView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts empty on every activity creation until the response replaces it.
        mediaList = new ArrayList<>();

        // Falls back to "video" when no category matches the stored id, which defaults to 0.
        mediaType = "video";
        int mediatypeId = PreferencesHelper.getPreference("MediaTypeID", 0);
        Category category = RealDataApp.getInstance().getCategoryByID(mediatypeId);
        if(category!=null){
            mediaType = category.getSlug();
        }
        Log.d("chosen media",mediaType);
        // Each case picks a different service for its popular list: videos come through
        // VideoApiUtils, while audio and images build their services from RetrofitClient with
        // BASE_URL.
        switch (mediaType) {
            case "video":
                mediaType = "videos";
                Log.d("mediaRequest", "videos");
                call = VideoApiUtils.getVideoApiService().getPopularVideoResponse(PreferencesHelper.getInstance().getDeviceId());
                break;
            case "audio":
                mediaType = "audios";
                Log.d("mediaRequest", "videos");
                call = RetrofitClient.getClient(BackendConstants.BASE_URL).create(AudioApiService.class).getPopularAudioResponse(PreferencesHelper.getInstance().getDeviceId());
                break;
            case "image":
                mediaType = "images";
                Log.d("mediaRequest", "videos");
                call = RetrofitClient.getClient(BackendConstants.BASE_URL).create(ImagesApiService.class).getPopularImagesResponse(PreferencesHelper.getInstance().getDeviceId());
                break;
            default:
                Log.d("mediaRequest", "default");
                //any other type falls back to videos
                mediaType = "videos";
                // The default case has no break, but as the last case it simply ends the switch.
                call = VideoApiUtils.getVideoApiService().getPopularVideoResponse(PreferencesHelper.getInstance().getDeviceId());
        }

            // Every branch assigns call, so a request is always sent; it is enqueued, and the
            // answer arrives in one of the two callbacks below.
            call.enqueue(new Callback<List<Example>>() {

                @Override
                public void onResponse(Call<List<Example>> call, Response<List<Example>> response) {
                    Log.e("call", "success");
                    // Only a successful response with a list replaces the list and sets a new
                    // adapter. Any other answer leaves the view as it was.
                    if (response.isSuccessful() && response.body() != null) {
                        mediaList = response.body();

                        // The activity serves both as the context and as the adapter's third
                        // argument.
                        adapter = new VideoAdapter(getActivity(), mediaList,getActivity());
                        listView.setAdapter(adapter);
                    }

                }

                @Override
                public void onFailure(Call<List<Example>> call, Throwable t) {

                    // A failure only shows its message as a toast, while the tab is still in its
                    // screen; the list stays unchanged.
                    if (getActivity() != null) Toast.makeText(getActivity(), t.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.e("call", "failure");
                }
            });


    }

}
