/*
 * Shows the newest items of the media type chosen in preferences, either from the backend's paged
 * latest list or from Giphy's trending gifs or stickers, and appends more pages as the list
 * scrolls. onCreateView builds the list and its scroll listener, onActivityCreated resolves the
 * type, shows a progress dialog and sends the first request, and loadMoreData adds later pages.
 * The callbacks share mediaList, adapter, currentPage and the loading flag, and touch views only
 * while isAttached is true. onPause and onDestroy clear that flag, and onResume and
 * onActivityCreated set it again.
 */
package net.pridadex.whatsappvideosharing.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.network.api.CompletionHandler;
import com.giphy.sdk.core.network.response.ListMediaResponse;

import java.util.ArrayList;
import java.util.List;

import net.pridadex.whatsappvideosharing.ContentShareApp;
import net.pridadex.whatsappvideosharing.InternetConnection;
import net.pridadex.whatsappvideosharing.R;
import net.pridadex.whatsappvideosharing.adapters.EndlessScrollListener;
import net.pridadex.whatsappvideosharing.adapters.VideoAdapter;
import net.pridadex.whatsappvideosharing.constants.BackendConstants;
import net.pridadex.whatsappvideosharing.models.Category;
import net.pridadex.whatsappvideosharing.models.Example;
import net.pridadex.whatsappvideosharing.remote.MediaApiService;
import net.pridadex.whatsappvideosharing.remote.RetrofitClient;
import net.pridadex.whatsappvideosharing.remote.VideoApiService;
import net.pridadex.whatsappvideosharing.utils.PreferencesHelper;
import net.pridadex.whatsappvideosharing.utils.RealDataApp;
import net.pridadex.whatsappvideosharing.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LatestTabFragment extends Fragment {
    private VideoApiService mService;
    private RecyclerView listView;
    private List<Example> mediaList;
    private VideoAdapter adapter;
    private View parentView;
    private int totalItems;
    /**
     * Holds the category slug, which becomes the plural path segment for backend requests; for gif
     * and sticker it keeps the slug, and loadMoreData reads it.
     */
    String mediaType;
    private TextView error;
    Context context;
    /**
     * Holds the latest backend request; each backend branch and each backend load-more replaces
     * it.
     */
    Call<List<Example>> call;
    ProgressDialog dialog;
    String currentTag;
    private List<Media> giphyMedia;
    /**
     * currentPage counts the pages appended so far; the scroll listener always asks for
     * currentPage + 1.
     */
    int firstVisible, currentVisibleItemCount, currentPage;
    /**
     * Lets only one page request be pending at a time; every completion callback in loadMoreData
     * clears it again.
     */
    boolean loading = false;
    List<Example> filteredList;
    boolean filtred = false;
    /**
     * Records each backend page that came back with items, page 0 included.
     */
    ArrayList<Integer> fetchedPages;
    private boolean isAttached = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_home, null);
        listView = view.findViewById(R.id.listView);
        error = view.findViewById(R.id.error);
        parentView = view.findViewById(R.id.parentLayout);
        // Created here, before onActivityCreated runs, because the first-load callback adds to it.
        fetchedPages = new ArrayList<>();
        // The view's context is used for the dialog, the adapters and the toast, so it is kept in
        // a field for the callbacks.
        context = view.getContext();
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(layoutManager);

        // The listener's own page argument is ignored. The request uses currentPage + 1, so the
        // page number moves on only after a page has really been appended.
        listView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Triggered only when new data needs to be appended to the list
                loadMoreData(currentPage + 1);
            }
        });


        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts empty, from page 0, each time. When offline nothing is requested, no dialog
        // appears and the error text keeps its layout state.
        mediaList = new ArrayList<>();
        currentPage = 0;
        isAttached = true;
        if (InternetConnection.checkConnection(getContext())) {
            // A dialog is built and shown only when none exists yet; it is kept in a field so that
            // the callbacks and onPause can dismiss it.
            if(dialog==null){
                dialog = new ProgressDialog(context);
                dialog.setTitle(getString(R.string.string_getting_json_title));
                dialog.setMessage(getString(R.string.string_getting_json_message));
                dialog.show();
            }
            // Defaults to "video". The category is looked up by the stored id, with 0 when none is
            // stored, and a missing category keeps the default.
            mediaType = "video";
            int mediatypeId = PreferencesHelper.getPreference("MediaTypeID", 0);
            Category category = RealDataApp.getInstance().getCategoryByID(mediatypeId);
            if(category!=null){
                mediaType = category.getSlug();
            }
            Log.d("chosen media",mediaType);
            MediaApiService service = RetrofitClient.getClient(BackendConstants.BASE_URL).create(MediaApiService.class);
            // Singular slugs map to plural path segments, for example "audio" to "audios", each
            // asking for page 0 in "latest" order with the device id. Any unknown slug falls to
            // default and requests videos.
            switch (mediaType) {
                case "video":
                    mediaType = "videos";
                    Log.d("mediaRequest", "videos");
                    call = service.getMediaResponse(mediaType, 0, "latest", PreferencesHelper.getInstance().getDeviceId());
                    break;
                case "audio":
                    mediaType = "audios";
                    Log.d("mediaRequest", "audio");
                    call = service.getMediaResponse(mediaType, 0, "latest", PreferencesHelper.getInstance().getDeviceId());
                    break;
                case "image":
                    mediaType = "images";
                    Log.d("mediaRequest", "images");
                    call = service.getMediaResponse(mediaType, 0, "latest", PreferencesHelper.getInstance().getDeviceId());
                    break;
                case "gif":
                    // Asks Giphy for trending gifs from offset 0. mediaType stays "gif", and the
                    // data is converted to Example items before it is shown.
                    ContentShareApp.client.trending(MediaType.gif, null, 0, null, new CompletionHandler<ListMediaResponse>() {
                        @Override
                        public void onComplete(ListMediaResponse result, Throwable e) {
                            // The dialog is dismissed first, whatever the result, so it never
                            // stays up after an answer arrives while attached.
                            if (dialog!=null && isAttached) {
                                dialog.dismiss();
                            }
                            if (result != null) {
                                if (result.getData() != null) {
                                    if (isAttached) {
                                        error.setVisibility(View.GONE);
                                        // This list becomes the one loadMoreData appends to, and
                                        // its first item carries a Giphy ID, which sends later
                                        // pages to Giphy.
                                        mediaList = Utils.giphyMediaListToExampleList(result.getData());
                                        adapter = new VideoAdapter(context, mediaList, getActivity());
                                        listView.setAdapter(adapter);
                                        Log.d("giphs", mediaList.toString());
                                    }
                                } else {
                                    // A result with no data only logs; the error text keeps its
                                    // current state.
                                    Log.e("giphy error", "No results found");
                                }
                            } else if (isAttached) {
                                // A null result shows the error text, but only while attached.
                                error.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    break;
                case "sticker":
                    // Same handling as the gif branch, but for stickers and with a null offset.
                    ContentShareApp.client.trending(MediaType.sticker, null, null, null, new CompletionHandler<ListMediaResponse>() {
                        @Override
                        public void onComplete(ListMediaResponse result, Throwable e) {
                            if (dialog!=null && isAttached) {
                                dialog.dismiss();
                            }
                            if (result != null) {
                                if (result.getData() != null) {
                                    if (isAttached) {
                                        error.setVisibility(View.GONE);
                                        mediaList = Utils.giphyMediaListToExampleList(result.getData());
                                        adapter = new VideoAdapter(context, mediaList, getActivity());
                                        listView.setAdapter(adapter);
                                        Log.d("giphs", mediaList.toString());
                                    }
                                } else {
                                    Log.e("giphy error", "No results found");
                                }
                            } else if (isAttached) {
                                error.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    break;
                default:
                    mediaType = "videos";
                    Log.d("mediaRequest", "default");
                    call = service.getMediaResponse(mediaType, 0, "latest", PreferencesHelper.getInstance().getDeviceId());
                    break;
            }
            // The gif and sticker branches don't assign call, so this callback is attached only
            // after a backend request was built.
            if (call != null) {
                call.enqueue(new Callback<List<Example>>() {

                    @Override
                    public void onResponse(Call<List<Example>> call, Response<List<Example>> response) {
                        Log.e("call", "success");
                        if (response.isSuccessful()) {
                            // The body replaces mediaList before the isAttached check, so the list
                            // changes even when no view is updated.
                            mediaList = response.body();
                            if (mediaList != null) {
                                // Records page 0 as fetched once the first page holds a list.
                                fetchedPages.add(currentPage);
                                if (isAttached) {
                                    error.setVisibility(View.GONE);
                                    if(dialog!=null) dialog.dismiss();
                                    // Each first load makes a new adapter; loadMoreData later only
                                    // notifies this adapter after appending.
                                    adapter = new VideoAdapter(context, mediaList, getActivity());
                                    listView.setAdapter(adapter);

                                }
                            }else{
                                if(isAttached){
                                    error.setVisibility(View.VISIBLE);
                                }
                                if (dialog!=null && isAttached) {
                                    dialog.dismiss();
                                }
                            }
                        } else if (isAttached) {
                            // An error status shows the error text, as a failure does.
                            error.setVisibility(View.VISIBLE);
                            if (dialog!=null) dialog.dismiss();
                        }

                    }

                    @Override
                    public void onFailure(Call<List<Example>> call, Throwable t) {

                        // The toast is shown whether or not the fragment is attached, using the
                        // view's context.
                        Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.e("call", "failure");
                        if (isAttached) {
                            error.setVisibility(View.VISIBLE);
                            if (dialog!=null) {
                                dialog.dismiss();
                            }
                        }
                    }
                });


            }
        }
    }


    // Appends the next page of data into the adapter
    public void loadMoreData(int page) {
        // A call that arrives while a request is still pending is dropped rather than queued.
        if (!loading) {
            loading = true;
            Log.d("loadMore", "loadingNow");
            // The first item decides the source. A Giphy ID means the list came from Giphy.
            if (mediaList.get(0).getGiphyId()!=null) {
                // For a Giphy list mediaType still holds the slug, so "gif" asks for gifs and any
                // other slug asks for stickers.
                MediaType thisMedia = MediaType.gif;
                if(TextUtils.equals(mediaType,"gif")){
                    thisMedia = MediaType.gif;
                }else{
                    thisMedia = MediaType.sticker;
                }

                // Giphy is paged by offset, at 25 items a page: page 2, for example, starts at
                // offset 50.
                ContentShareApp.client.trending(thisMedia, null, page *25, null, new CompletionHandler<ListMediaResponse>() {
                    @Override
                    public void onComplete(ListMediaResponse result, Throwable e) {

                        // Cleared before the result is checked, so a failed or empty answer lets
                        // the next scroll try the same page again.
                        loading = false;
                        if (result != null) {
                            if (result.getData() != null) {
                                if(isAttached){
                                    error.setVisibility(View.GONE);
                                    List<Example> tempList = Utils.giphyMediaListToExampleList(result.getData());
                                    mediaList.addAll(tempList);
                                    adapter.notifyDataSetChanged();
                                    // currentPage advances only when items were appended while
                                    // attached.
                                    currentPage++;
                                    Log.d("giphs",mediaList.toString());
                                }
                            }else {
                                Log.e("giphy error","No results found");

                            }
                        }
                    }
                });
            } else {
                // Uses the plural mediaType set in onActivityCreated and the same "latest" order,
                // now with the requested page number.
                MediaApiService service = RetrofitClient.getClient(BackendConstants.BASE_URL).create(MediaApiService.class);
                call = service.getMediaResponse(mediaType, page, "latest", PreferencesHelper.getInstance().getDeviceId());

                call.enqueue(new Callback<List<Example>>() {

                    @Override
                    public void onResponse(Call<List<Example>> call, Response<List<Example>> response) {
                        loading = false;
                        // An empty page, or none, appends nothing and leaves currentPage
                        // unchanged, so the next scroll asks for the same page.
                        if (response.isSuccessful() && response.body() != null && response.body().size()!=0 && isAttached) {
                            // Only pages that brought items are recorded, in the order they
                            // arrived.
                            fetchedPages.add(page);
                            mediaList.addAll(response.body());
                            adapter.notifyDataSetChanged();
                            currentPage++;
                        }

                    }

                    @Override
                    public void onFailure(Call<List<Example>> call, Throwable t) {

                        Log.e("call", "failure");
                        // A failure only clears the flag, so the next scroll asks for the same
                        // page again.
                        loading = false;
                    }
                });
            }
        }

    }

    @Override
    public void onResume() {

        super.onResume();
        // Lets callbacks that finish after the return update the views again.
        isAttached = true;

    }

    @Override
    public void onPause() {
        // Dismissing here keeps the dialog from outliving the visible screen; clearing isAttached
        // then makes late callbacks skip all view work.
        if(dialog!=null){
            dialog.dismiss();
        }
        isAttached = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Also cleared here so that callbacks finishing after destruction leave the views alone.
        isAttached = false;
        super.onDestroy();
    }
}
