/*
 * Callbacks a presenter uses to show waiting, progress text, errors and success on a screen.
 */
package net.pridadex.whatsappvideosharing.fragments;

public interface RemoteView {

    void showWait();
    void removeWait();
    void showProgress(String message);
    void hideProgress();
    void showError(String message);
    void showSuccess(String message);
}
