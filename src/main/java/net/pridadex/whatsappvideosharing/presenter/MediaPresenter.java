/*
 * Fetches media lists and pushes them to an attached view. Gif and sticker natures come from the
 * Giphy SDK's trending call, and every other nature comes from the REST media API by order, tag
 * filter and page. Requests run asynchronously, through Retrofit enqueue or a Giphy callback, and
 * every callback checks the view field before use; attach sets that field and detach clears it, so
 * replies arriving after detach are dropped. load saves the order in a field that later loadMore
 * calls reuse, so load should come first. For REST loads, page 0 replaces the view's list, later
 * pages are appended, and fetchPage reports the page received.
 */
package net.pridadex.whatsappvideosharing.presenter;

import android.util.Log;

import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.network.response.ListMediaResponse;

import java.util.List;

import net.pridadex.whatsappvideosharing.ContentShareApp;
import net.pridadex.whatsappvideosharing.basesmvp.BasePresenter;
import net.pridadex.whatsappvideosharing.contract.SearchMediaContract;
import net.pridadex.whatsappvideosharing.models.Example;
import net.pridadex.whatsappvideosharing.models.MediaTag;
import net.pridadex.whatsappvideosharing.remote.MediaApiService;
import net.pridadex.whatsappvideosharing.remote.RetrofitClient;
import net.pridadex.whatsappvideosharing.utils.PreferencesHelper;
import net.pridadex.whatsappvideosharing.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MediaPresenter implements  BasePresenter<SearchMediaContract.View> ,SearchMediaContract.Presenter {

    /**
     * Receives all results and errors, and is null while detached.
     */
    private SearchMediaContract.View mView;
    /**
     * The order of the last load, which loadMore keeps.
     */
    private MediaTag tag;


    /**
     * Gif and sticker natures go to Giphy whatever the tag is. Other natures load page 0 only for
     * Random or Latest, so Populate or a null tag fetches nothing, though the tag is still saved
     * for loadMore. The nature argument must be non-null, because equalsIgnoreCase is called on
     * it.
     */
    @Override
    public void load(String nature, MediaTag tag) {
        // Stored before dispatching so that a later loadMore requests the same order.
        this.tag = tag;
        if (nature.equalsIgnoreCase("gif")){
            loadGIF();
        }else if (nature.equalsIgnoreCase("sticker")) {
            loadStickers();
        } else {
            if (tag == MediaTag.Random) {
                loadRandomMediaByType(nature, 0);
            } else if (tag == MediaTag.Latest) {
                loadLatestMediaByType(nature, 0);
            }
        }
    }

    /**
     * Requests the next page in the order saved by the last load. Latest sends "latest", and
     * anything else, including Populate or null, sends "random". For example, after load("video",
     * Latest), loadMore(2, "video") requests /api/v1/video/2/latest with the device id as a query
     * parameter.
     */
    @Override
    public void loadMore(int nextPage, String nature) {
        // A new service is built from RetrofitClient with the fixed base URL on every call.
        MediaApiService service= RetrofitClient.getClient("https://media-api.example/").create(MediaApiService.class);

        Call<List<Example>> call = service.getMediaResponse(nature, nextPage, tag == MediaTag.Latest ? "latest" : "random", PreferencesHelper.getInstance().getDeviceId());
        call.enqueue(new Callback<List<Example>>() {
            @Override
            public void onResponse(Call<List<Example>> call, Response<List<Example>> response) {
                Log.e("call","success");
                if (response.isSuccessful()) {
                    List<Example> result = response.body();
                    // A null or empty page is not reported, and fetchPage is not advanced. A
                    // non-2xx reply is reported as a load-more error.
                    if(result!=null&&!result.isEmpty()){
                        if (mView != null) {
                            mView.fetchPage(nextPage);
                            mView.addResults(result);
                        }
                    }

                } else if (mView != null) {
                    mView.errorloadingMoreData();
                }

            }

            @Override
            public void onFailure(Call<List<Example>> call, Throwable t) {
                // A transport failure is reported as a load-more error, the same as a non-2xx
                // reply, not through showErrorLoading.
                if (mView != null) {
                    mView.errorloadingMoreData();
                }
                Log.e("call","failure");

            }
        });
    }

    /**
     * Fetches a later page of a tag-filtered list, where keyword fills the tag segment:
     * /api/v1/{nature}/{keyword}/tag/{page}. The saved order is not used. As in loadMore, a null
     * or empty page is silently ignored, and a non-2xx reply or failure reports
     * errorloadingMoreData.
     */
    @Override
    public void loadMoreByFilter(int nextPage, String nature,String keyword) {
        MediaApiService service= RetrofitClient.getClient("https://media-api.example/").create(MediaApiService.class);

        Call<List<Example>> call = service.getMediaByTag(nature,keyword, nextPage, PreferencesHelper.getInstance().getDeviceId());
        call.enqueue(new Callback<List<Example>>() {
            @Override
            public void onResponse(Call<List<Example>> call, Response<List<Example>> response) {
                if (response.isSuccessful()) {
                    List<Example> result = response.body();
                    if(result!=null&&!result.isEmpty()){
                        if (mView != null) {
                            mView.fetchPage(nextPage);
                            mView.addResults(result);
                        }
                    }

                } else if (mView != null) {
                    mView.errorloadingMoreData();
                }

            }

            @Override
            public void onFailure(Call<List<Example>> call, Throwable t) {
                if (mView != null) {
                    mView.errorloadingMoreData();
                }

            }
        });

    }

    @Override
    public void queryChanged(String s) {

    }

    /**
     * Loads page 0 of a tag-filtered list and replaces the view's results. A null body or a
     * non-2xx reply shows NO_RESULT, and a transport failure shows ERROR_CONNEXION. An empty list
     * is not treated as no result: it reaches fetchPage(0) and setResults.
     */
    @Override
    public void loadMediaWithFilter(String type, String keyword) {

        MediaApiService service= RetrofitClient.getClient("https://media-api.example/").create(MediaApiService.class);

        Call<List<Example>> call = service.getMediaByTag(type,keyword, 0, PreferencesHelper.getInstance().getDeviceId());
        call.enqueue(new Callback<List<Example>>() {
            @Override
            public void onResponse(Call<List<Example>> call, Response<List<Example>> response) {

                if (response.isSuccessful()){
                    List<Example> result = response.body();
                    if (mView != null) {
                        if (result!=null) {
                            mView.fetchPage(0);
                            mView.setResults(result);
                        }
                        else
                            mView.showErrorLoading(SearchMediaContract.ErrorType.NO_RESULT);
                    }

                }else {
                    if (mView != null) mView.showErrorLoading(SearchMediaContract.ErrorType.NO_RESULT);
                }

            }

            @Override
            public void onFailure(Call<List<Example>> call, Throwable t) {
                if (mView != null) mView.showErrorLoading(SearchMediaContract.ErrorType.ERROR_CONNEXION);

            }
        });
    }


    @Override
    public void repositoryClick(Example example) {

    }

    /**
     * Later callbacks report to this view, and calling attach again replaces the previous one.
     */
    @Override
    public void attach(SearchMediaContract.View view) {
        mView = view;
    }

    /**
     * Callbacks that complete after this skip every view call and only log.
     */
    @Override
    public void detach() {
        mView = null;
    }


    /**
     * These helpers pass loadMedia the order string used as the last path segment.
     */
    private void loadLatestMediaByType(String type, int nextPage) {
        loadMedia(type,nextPage,"latest");
    }

    private void loadRandomMediaByType(String type, int nextPage) {
        loadMedia(type,nextPage,"random");
    }
    private void loadPopulateMediaByType(String type, int nextPage) {
        loadMedia(type,nextPage,"populate");
    }


    // Page 0 replaces the current results, later pages are appended.
    private void loadMedia(String nature, int nextPage,String method) {
        // Unlike loadMore, a non-2xx reply here shows ERROR_CONNEXION and a null body shows
        // NO_RESULT. An empty list is still passed on to setResults or addResults.
        MediaApiService service= RetrofitClient.getClient("https://media-api.example/").create(MediaApiService.class);
        Call<List<Example>> call = service.getMediaResponse(nature, nextPage,method, PreferencesHelper.getInstance().getDeviceId());
        call.enqueue(new Callback<List<Example>>() {
            @Override
            public void onResponse(Call<List<Example>> call, Response<List<Example>> response) {
                Log.e("call","success");
                // The view is checked once, up front, so no result or error is reported after
                // detach.
                if (mView != null) {

                    if (response.isSuccessful()) {
                        List<Example> mediaList = response.body();
                        if (mediaList != null) {
                            mView.fetchPage(nextPage);

                            if(nextPage==0) mView.setResults(mediaList);
                            else  mView.addResults(mediaList);

                        } else
                            mView.showErrorLoading(SearchMediaContract.ErrorType.NO_RESULT);
                    } else {
                        mView.showErrorLoading(SearchMediaContract.ErrorType.ERROR_CONNEXION);

                    }


                }

            }

            @Override
            public void onFailure(Call<List<Example>> call, Throwable t) {
                if (mView != null) {
                    mView.showErrorLoading(SearchMediaContract.ErrorType.ERROR_CONNEXION);
                }
                Log.e("call","failure");

            }
        });
    }


    /**
     * Requests trending GIFs with all optional arguments null and converts them through
     * Utils.giphyMediaListToExampleList. This path never calls fetchPage.
     */
    private void loadGIF() {

        // A null response, the error case, is shown as a connection error. Results always replace
        // and are never appended.
        ContentShareApp.client.trending(MediaType.gif, null, null, null,(ListMediaResponse response, Throwable e) -> {
            if (response != null) {
                if (response.getData() != null) {
                    if (mView != null)
                        mView.setResults(Utils.giphyMediaListToExampleList(response.getData()));
                } else {
                    // Null data is only logged: the view is left unchanged and no error is shown.
                    Log.e("giphy error", "No results found");
                }
            } else if (mView != null) {
                mView.showErrorLoading(SearchMediaContract.ErrorType.ERROR_CONNEXION);
            }
        });
    }

    /**
     * Follows the same flow as loadGIF, but for the sticker media type.
     */
    private void loadStickers() {
        ContentShareApp.client.trending(MediaType.sticker, null, null, null,(ListMediaResponse response, Throwable e) -> {
            if (response != null) {
                if (response.getData() != null) {
                    if (mView != null)
                        mView.setResults(Utils.giphyMediaListToExampleList(response.getData()));
                } else {
                    Log.e("giphy error", "No results found");
                }
            } else if (mView != null) {
                mView.showErrorLoading(SearchMediaContract.ErrorType.ERROR_CONNEXION);
            }
        });
    }
}
