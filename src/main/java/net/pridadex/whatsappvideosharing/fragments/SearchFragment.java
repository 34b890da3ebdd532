/*
 * Runs one search for the "query" argument and lists the results, picking the source from the
 * category saved in preferences. onViewCreated shows a progress dialog, logs the search with
 * Answers, sends the "gif" and "sticker" categories to the Giphy client and every other slug to
 * the backend search endpoint. Every callback closes the dialog. The error text appears for empty
 * or unsuccessful backend answers and for a null Giphy response. Only the Giphy path installs an
 * endless scroll listener; it fetches further pages 25 items apart through loadMoreData, which the
 * loading flag guards.
 */
package net.pridadex.whatsappvideosharing.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SearchEvent;
import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.network.api.CompletionHandler;
import com.giphy.sdk.core.network.response.ListMediaResponse;

import java.util.List;

import net.pridadex.whatsappvideosharing.ContentShareApp;
import net.pridadex.whatsappvideosharing.R;
import net.pridadex.whatsappvideosharing.adapters.EndlessScrollListener;
import net.pridadex.whatsappvideosharing.adapters.VideoAdapter;
import net.pridadex.whatsappvideosharing.models.Category;
import net.pridadex.whatsappvideosharing.models.Example;
import net.pridadex.whatsappvideosharing.remote.MediaApiService;
import net.pridadex.whatsappvideosharing.remote.RetrofitClient;
import net.pridadex.whatsappvideosharing.utils.PreferencesHelper;
import net.pridadex.whatsappvideosharing.utils.RealDataApp;
import net.pridadex.whatsappvideosharing.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchFragment extends Fragment  {

    int currentVisibleItemCount;
    int firstVisible;
    /**
     * Counts Giphy pages appended; loadMoreData also uses it as a list index to check that the
     * list holds Giphy items.
     */
    int currentPage = 0;
    private int totalItems;
    /**
     * True while a further Giphy page is being fetched.
     */
    boolean loading = false;
    /**
     * The category slug, which chooses between Giphy and the backend.
     */
    String mediaType;
    private List<Example> mediaList;
    private VideoAdapter adapter;

    private View parentView;
    private ProgressDialog progressDialog;
    private RecyclerView listView;
    private TextView error;
    /**
     * The view's context, saved in onCreateView for adapters and toasts created inside callbacks.
     */
    private Context context;






    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, null);
        listView = view.findViewById(R.id.listView);
        error = view.findViewById(R.id.error);
        parentView = view.findViewById(R.id.parentLayout);
        // Created here and shown in onViewCreated; each search callback dismisses it.
        progressDialog = new ProgressDialog(view.getContext());
        progressDialog.setTitle("Loading");
        context = view.getContext();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);



    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        progressDialog.show();
        // The fragment must be created with an arguments bundle; a missing "query" key yields
        // null.
        String gottenQuery = getArguments().getString("query");
        Answers.getInstance().logSearch(new SearchEvent().putQuery(gottenQuery));
        // Stays "video" when no category matches the saved id, which defaults to 0.
        mediaType = "video";
        int selectedId = PreferencesHelper.getPreference("MediaTypeID", 0);
        Category category = RealDataApp.getInstance().getCategoryByID(selectedId);
        if (category != null)
            mediaType = category.getSlug();


        // "gif" and "sticker" map to the matching Giphy enum; "video" and any other slug, such as
        // "audio", use fetchVideos.
        switch (mediaType) {
            case "gif":

                fetchGiphyMedia(gottenQuery, MediaType.gif);
                break;
            case "sticker":
                fetchGiphyMedia(gottenQuery, MediaType.sticker);
                break;
            case "video":
                fetchVideos(gottenQuery);
                break;
            default:

                fetchVideos(gottenQuery);
                break;

        }


    }

    /**
     * Searches the backend for videos matching the query.
     *
     * @param query search text
     */
    public void fetchVideos(String query) {

        MediaApiService mService;
        // A client for the backend search service is built on each call.
        mService = RetrofitClient.getClient("https://media-share.example/").create(MediaApiService.class);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Sends 0 as the second argument with the stored device id; this path adds no scroll
        // listener, so no further pages are requested.
        mService.getSearchQueryResults(query, 0, PreferencesHelper.getInstance().getDeviceId()).enqueue(new Callback<List<Example>>() {
            @Override
            public void onResponse(Call<List<Example>> call, Response<List<Example>> response) {
                // An error status shows the error text in the same way as an empty list.
                if (response.isSuccessful()) {
                    mediaList = response.body();
                    // An empty result, or none, shows the error text instead of setting an adapter.
                    if (mediaList != null && mediaList.size() != 0) {
                        adapter = new VideoAdapter(context, mediaList, getActivity());
                        listView.setAdapter(adapter);
                        progressDialog.dismiss();
                    } else {

                        error.setVisibility(View.VISIBLE);
                        progressDialog.dismiss();

                    }
                } else {
                    error.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();
                }

            }

            @Override
            public void onFailure(Call<List<Example>> call, Throwable t) {
                // Shows the throwable's message and closes the dialog, leaving the error text
                // hidden.
                Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        });
    }



    /**
     * The mediaType parameter is the Giphy enum and hides the String field of the same name; the
     * scroll listener captures this parameter and the query. The search starts at offset 0, and
     * its results are converted to Example items through Utils. The layout manager and listener
     * are set right after the request is enqueued, before any answer arrives.
     */
    public void fetchGiphyMedia(String query, MediaType mediaType) {

        ContentShareApp.client.search(
                query,
                mediaType,
                null,
                0,
                null,
                null,
                new CompletionHandler<ListMediaResponse>() {
                    @Override
                    public void onComplete(ListMediaResponse listMediaResponse,
                                           Throwable e) {
                        // A null response closes the dialog and shows the error text.
                        if (listMediaResponse == null) {
                            progressDialog.dismiss();
                            error.setVisibility(View.VISIBLE);

                        } else {
                            // Data that is null only logs; the dialog closes and the error text
                            // keeps its current visibility.
                            if (listMediaResponse.getData() != null) {
                                error.setVisibility(View.GONE);


                                // Replaces any earlier list and adapter with the first page of
                                // results.
                                mediaList = Utils.giphyMediaListToExampleList(listMediaResponse.getData());
                                adapter = new VideoAdapter(context, mediaList, getActivity());

                                listView.setAdapter(adapter);

                                progressDialog.dismiss();

                            } else {

                                Log.e("giphy error", "No results found");
                                progressDialog.dismiss();

                            }
                        }
                    }
                }
        );

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        listView.setLayoutManager(layoutManager);
        listView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Passes currentPage + 1, so the first scroll load asks for page 1.
                loadMoreData(currentPage + 1, query, mediaType);
            }
        });

    }




    /**
     * Requests offset page * 25, so page 1 starts at item 25 and page 2 at item 50.
     */
    public void loadMoreData(int page, String query , MediaType mediaType) {
        if (!loading) {
            loading = true;

            Log.d("loadMore", "loadingNow");

            // Sends the request only when the list has an item at index currentPage and that item
            // carries a Giphy id, so an empty list sends nothing.
            if (currentPage < mediaList.size() && mediaList.get(currentPage).getGiphyId() != null) {

                ContentShareApp.client.search(
                        query,
                        mediaType,
                        null,
                        page * 25,
                        null,
                        null,
                        new CompletionHandler<ListMediaResponse>() {
                            @Override
                            public void onComplete(ListMediaResponse listMediaResponse,
                                                   Throwable e) {
                                // loading is reset on every answer, so a page that failed is
                                // asked for again on the next scroll.
                                loading = false;
                                if (listMediaResponse != null) {

                                    if (listMediaResponse.getData() != null) {
                                        error.setVisibility(View.GONE);


                                        // Appends the converted items, refreshes the adapter and
                                        // advances currentPage only when data arrives.
                                        mediaList.addAll(Utils.giphyMediaListToExampleList(listMediaResponse.getData()));
                                        adapter.notifyDataSetChanged();
                                        currentPage++;
                                        Log.d("giphs", mediaList.toString());

                                    } else {

                                        // Missing data only logs; the list and currentPage stay as
                                        // they were.
                                        Log.e("giphy error", "No results found");
                                    }
                                }
                            }
                        }
                );


            }
        }

    }

}
