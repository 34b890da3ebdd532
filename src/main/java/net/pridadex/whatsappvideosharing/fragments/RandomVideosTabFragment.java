/*
 * Shows a list of media of the type saved in preferences, loaded with the Random tag through a
 * SearchMediaContract presenter and extended page by page as the user scrolls. onCreateView
 * resolves the service's media type, creates a MediaPresenter, starts the first load, and attaches
 * an EndlessScrollListener that asks for currentPage + 1. The presenter answers through setResults
 * for the first batch, addResults for later pages, or the error callbacks. Each answer clears the
 * loading flag that keeps loadMoreData from sending overlapping requests. The presenter is
 * attached in onViewCreated and onResume and detached in onPause and onDestroy.
 */
package net.pridadex.whatsappvideosharing.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.pridadex.whatsappvideosharing.R;
import net.pridadex.whatsappvideosharing.adapters.EndlessScrollListener;
import net.pridadex.whatsappvideosharing.adapters.VideoAdapter;
import net.pridadex.whatsappvideosharing.contract.SearchMediaContract;
import net.pridadex.whatsappvideosharing.models.Category;
import net.pridadex.whatsappvideosharing.models.Example;
import net.pridadex.whatsappvideosharing.models.MediaTag;
import net.pridadex.whatsappvideosharing.presenter.MediaPresenter;
import net.pridadex.whatsappvideosharing.remote.VideoApiService;
import net.pridadex.whatsappvideosharing.utils.PreferencesHelper;
import net.pridadex.whatsappvideosharing.utils.RealDataApp;

import retrofit2.Call;

public class RandomVideosTabFragment extends Fragment implements SearchMediaContract.View {

    int currentVisibleItemCount;
    int firstVisible;
    public ImageView playbtn;
    /**
     * Counts pages appended so far; it grows only when addResults gets a non-empty batch.
     */
    int currentPage = 0;
    int totalItems;
    /**
     * True while a request is out; loadMoreData sends nothing while it is set.
     */
    boolean loading = false;
    SearchMediaContract.Presenter presenter;
    /**
     * Page numbers reported through fetchPage.
     */
    ArrayList<Integer> fetchedPages;
    /**
     * The plural form sent to the web service, set by getMediaTypeForWS before the first load.
     */
    String mediaType;
    private List<Example> mediaList;
    private VideoAdapter adapter;
    private VideoApiService mService;
    private View parentView;
    private RecyclerView listView;
    private TextView error;
    Call<List<Example>> call;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_home, null);
        listView = view.findViewById(R.id.listView);
        parentView = view.findViewById(R.id.parentLayout);
        error = view.findViewById(R.id.error);
        fetchedPages = new ArrayList<>();

        // Must run before loadData, because the load sends the mediaType field this call sets.
        getMediaTypeForWS();
        presenter = new MediaPresenter();
        loadData();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        listView.setLayoutManager(layoutManager);
        listView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Uses currentPage + 1 instead of the listener's page argument, so after two
                // non-empty pages the request is for page 3.
                loadMoreData(currentPage + 1);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.attach(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.attach(this);
    }

    @Override
    public void onPause() {
        presenter.detach();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        presenter.detach();
        super.onDestroy();
    }

    /**
     * Maps the category stored under "MediaTypeID" (default 0) to the service's name: "image"
     * gives "images", "gif" stays "gif". An unknown id falls back to "video" and an unknown slug
     * to "videos". The result is also stored in mediaType.
     */
    private String getMediaTypeForWS() {

        String slug;
        int selectedId = PreferencesHelper.getPreference("MediaTypeID", 0);
        Category category = RealDataApp.getInstance().getCategoryByID(selectedId);
        if (category != null)
            slug = category.getSlug();
        else {
            slug = "video";
        }


        switch (slug) {


            case "image":

                mediaType = "images";

                break;

            case "video":

                mediaType = "videos";
                break;

            case "audio":

                mediaType = "audios";

                break;

            case "gif":

                mediaType = "gif";

                break;

            case "sticker":
                mediaType = "sticker";
                break;

            default:

                mediaType = "videos";

                break;

        }
        return mediaType;
    }


    /**
     * Starts from an empty list and sets loading before the first request, so scrolling cannot
     * trigger a page load until an answer arrives.
     */
    void loadData() {
        mediaList = new ArrayList<>();
        loading = true;
        presenter.load(mediaType, MediaTag.Random);
    }

    /**
     * Requests the given page unless a load is already running.
     */
    public void loadMoreData(int pg) {

        if (!loading) {
            loading = true;
            presenter.loadMore(pg, mediaType);
        }
    }

    @Override
    public void setResults(List<Example> videos) {
        // Replaces the list and builds a new adapter over it; addResults later appends to this
        // same list and refreshes this adapter.
        loading = false;
        mediaList = videos;
        adapter = new VideoAdapter(getActivity(), mediaList, getActivity());
        listView.setAdapter(adapter);


    }

    @Override
    public void addResults(List<Example> videos) {
        loading = false;
        // An empty batch leaves currentPage unchanged, so the next scroll asks for the same page
        // number again.
        if (!videos.isEmpty()) {
            mediaList.addAll(videos);
            adapter.notifyDataSetChanged();
            currentPage++;
        }

    }

    @Override
    public void fetchPage(int i) {
        fetchedPages.add(i);

    }

    @Override
    public void showErrorLoading(SearchMediaContract.ErrorType errorType) {
        // Shows the error text for every error type and adds a toast only for connection errors.
        loading = false;
        error.setVisibility(View.VISIBLE);
        if (errorType == SearchMediaContract.ErrorType.ERROR_CONNEXION) {
            Toast.makeText(getActivity(), "check your connexion", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void errorloadingMoreData() {
        // Clearing the flag lets the next scroll retry the page.
        loading = false;
    }
}
