package net.pridadex.whatsappvideosharing.fragments;

/**
 * The media of the current category that carry the "tag" argument, paged like the random list.
 */
public class TagFragment extends RandomVideosTabFragment {

    @Override
    void loadData() {
        loading = true;
        presenter.loadMediaWithFilter(mediaType, getArguments().getString("tag"));
    }

    @Override
    public void loadMoreData(int pg) {
        if (!loading) {
            loading = true;
            presenter.loadMoreByFilter(pg, mediaType, getArguments().getString("tag"));
        }
    }
}
