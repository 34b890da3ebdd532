package net.pridadex.whatsappvideosharing.contract;

import java.util.List;

import net.pridadex.whatsappvideosharing.basesmvp.BasePresenter;
import net.pridadex.whatsappvideosharing.models.Example;
import net.pridadex.whatsappvideosharing.models.MediaTag;

/**
 * Contract of MVP Pattern for searching media
 */
public interface SearchMediaContract {

    /**
     * View used to display results
     */
    interface View {


        /**
         * Results handed to the view for display, whereas addResults below carries a further
         * batch.
         */
        void setResults(List<Example> exampleList);



        void addResults(List<Example> exampleList);



        /**
         * The view is asked for a page by number, so the page count is kept by the view, not the
         * presenter.
         */
        void fetchPage(int page);

        /**
         * The view gets the kind of failure so it can tell a lost connection from an empty answer.
         */
        void showErrorLoading(ErrorType errorType);


        void errorloadingMoreData();
    }

    /**
     * Presenter to manage View
     */

    interface Presenter extends BasePresenter<View> {


        /**
         * Loads results using a filter
         * @param filter result type
         * @param order  result order
         */
        void loadMediaWithFilter(String filter, String order);

        /**
         * Same purpose as loadMediaWithFilter, but narrowed by a MediaTag instead of an order
         * string.
         */
        void load(String filter, MediaTag mediaTag);

        /**
         * Fetches a new list of items based on the offset and search query
         * @param offset where should the results start from
         * @param query  text query term to match
         * @param filter result type
         */
        void loadMoreByFilter(int offset, String query, String filter);



        /**
         * Offset-based like loadMoreByFilter, with a single value in place of query and filter.
         */
        void loadMore(int offset, String value);

        /**
         * Called when a {@link Example} is clicked
         * @param value the clicked {@link Example}
         */
        void repositoryClick(Example value);

        /**
         * Fetches a new list of items based on existing search query and
         * offset location.
         *
         * @param query text query term to match
         */
        void queryChanged(String query);
    }

    /**
     * Types of errors that can occur
     *
     */
    enum ErrorType {
        /**
         * The request itself failed.
         */
        ERROR_CONNEXION,
        /**
         * The request succeeded but returned nothing to show.
         */
        NO_RESULT
    }

}
