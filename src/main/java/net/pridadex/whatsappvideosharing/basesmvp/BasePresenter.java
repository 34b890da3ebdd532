package net.pridadex.whatsappvideosharing.basesmvp;

/**
 * Base Contract for Presenters
 */
public interface BasePresenter<V> {

    /**
     * Attaches the View which this presenter manages
     *
     * @param view View component managed by this presenter
     */
    void attach(V view);

    /**
     * Detaches the View from this presenter.
     */
    void detach();

}
