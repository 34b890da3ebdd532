/*
 * Uploads a picked media file with a title, tag and category as a multipart request, and reports
 * progress and the outcome to an attached fragment, which is cast to RemoteView. Callers get one
 * shared instance through getInstance. attachView must run before uploadFile, because the upload
 * reads the fragment's activity and context. uploadFile turns the Uri into a file path with
 * getPath, wraps the file in a ProgressRequestBody whose callbacks land in onProgressUpdate, and
 * enqueues the request. The response callbacks clear uploadInProgress and remove the wait
 * indicator, and they fall back to the saved context for toasts once detachView has cleared the
 * fragment.
 */
package net.pridadex.whatsappvideosharing.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import net.pridadex.whatsappvideosharing.models.Example;
import net.pridadex.whatsappvideosharing.remote.RetrofitClient;
import net.pridadex.whatsappvideosharing.remote.UploadApiService;
import net.pridadex.whatsappvideosharing.utils.PreferencesHelper;
import net.pridadex.whatsappvideosharing.utils.ProgressRequestBody;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PresenterUpload implements ProgressRequestBody.UploadCallbacks{

    /**
     * Created on the first getInstance call; nothing here resets it, so the same presenter serves
     * every caller.
     */
    private static PresenterUpload presenterUpload;
    /**
     * Set true when uploadFile starts and set false on each outcome: missing path, server response
     * or failure.
     */
    public boolean uploadInProgress = false;
    /**
     * Each callback casts this fragment to RemoteView, so an attached fragment that does not
     * implement it fails with a ClassCastException.
     */
    protected Fragment mView;
    /**
     * Captured in attachView and not cleared by detachView, so the response callbacks can still
     * show a toast after the fragment is gone.
     */
    private Context mContext;
    /**
     * Last percentage shown; reset to 0 in uploadFile so the first progress report of a new upload
     * is always drawn.
     */
    private int progressUploaded=0;

    private PresenterUpload() {
    }


    /**
     * Creates the instance only when none exists and returns the same object on every later call.
     */
    public static PresenterUpload getInstance() {

        if (presenterUpload == null) {
            presenterUpload = new PresenterUpload();
        }
        return presenterUpload;

    }

    /**
     * Needs an attached view, since getPath and the content type lookup both go through mView's
     * activity.
     */
    public void uploadFile(String title, String tag, Uri fileUri, String categoryId) {

        uploadInProgress = true;
        progressUploaded = 0;
        // A client for the upload service is built on each call from the base address.
        UploadApiService service =

                RetrofitClient.getClient("https://media-share.example/").create(UploadApiService.class);

//    File creating from selected URL
        String path = getPath(fileUri);
        // A Uri with no file path behind it ends as a failed upload.
        if (path == null) {
            uploadInProgress = false;
            ((RemoteView) mView).removeWait();
            Toast.makeText(mContext, "Error upload video", Toast.LENGTH_LONG).show();
            return;
        }
        // The path comes from the media store DATA column; the File is only used to stream bytes
        // and supply the part's file name.
        File file = new File(path);

        // create RequestBody instance from file
        RequestBody requestFile1 =
                RequestBody.create(
                        MediaType.parse(mView.getActivity().getContentResolver().getType(fileUri)),
                        file);

        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body1 =
                MultipartBody.Part.createFormData("video", file.getName(), requestFile1);

        // ProgressRequestBody reports back to this presenter, and the "video" part built from it
        // is the one actually sent.
        ProgressRequestBody fileBody = new ProgressRequestBody(file, this);
        MultipartBody.Part filePart =

                MultipartBody.Part.createFormData("video", file.getName(), fileBody);
            // finally, execute the request


            service.uploadVideo(RequestBody.create(MultipartBody.FORM,

                    title),
                    RequestBody.create(MultipartBody.FORM, tag),
                    RequestBody.create(MultipartBody.FORM, categoryId),
                    filePart,
                    PreferencesHelper.getInstance().getDeviceId()
            ).enqueue(new Callback<List<Example>>() {
                // Runs for any HTTP answer, including error statuses whose body is null, which
                // lead to the error toast. If the fragment was detached meanwhile, only the saved
                // context is used.
                @Override
                public void onResponse(Call<List<Example>> call, Response<List<Example>> response) {
                    Log.v("Upload", "success");
                    if (mView == null) {
                        uploadInProgress = false;
                        Toast.makeText(mContext, "Error upload video", Toast.LENGTH_LONG).show();
                        return;

                    }
                    uploadInProgress = false;
                    ((RemoteView) mView).removeWait();
                    if (response.body() != null) {
                        // The id of the first returned item is only logged.
                        Integer id = response.body().get(0).getId();
                        Toast.makeText(mView.getContext(), "your video has been uploaded successfully", Toast.LENGTH_LONG).show();
                        // Counts uploads under the "actions" preference, starting from 0 when
                        // unset; a stored 3 becomes 4.
                        PreferencesHelper.setPreference("actions", PreferencesHelper.getPreference("actions", 0) + 1);
                        Log.d("uploadedMediaId", "id: " + id);
                        // The "compleupload" broadcast lets other parts of the app react to a
                        // finished upload.
                        Intent intent = new Intent("compleupload");
                        mView.getActivity().sendBroadcast(intent);
                    } else {
                        Toast.makeText(mContext, "Error upload video", Toast.LENGTH_LONG).show();
                    }

                }

                // Network or conversion errors land here; the wait indicator is removed only while
                // a view is attached, and both branches show the same toast.
                @Override
                public void onFailure(Call<List<Example>> call, Throwable t) {
                    Log.e("Upload", "Upload error:", t);
                    uploadInProgress = false;

                    if (mView == null) {

                        Toast.makeText(mContext, "Error upload video", Toast.LENGTH_LONG).show();

                        return;
                    }
                    ((RemoteView) mView).removeWait();
                    Toast.makeText(mContext, "Error upload video", Toast.LENGTH_LONG).show();
                }
            });

    }


    /**
     * Stores the fragment and its context; both are read by uploadFile and by the callbacks.
     */
    public final void attachView(@NonNull Fragment mView) {
        this.mView = mView;
        mContext = mView.getContext();


    }


    /**
     * Detaches the current view from the presenter
     */
    public final void detachView() {
        this.mView = null;
    }


    /**
     * Checks if a view is attached
     *
     * @return attached state
     */
    protected final boolean isViewAttached() {

        return (mView != null);

    }

    /**
     * Redraws only on a changed value while a view is attached; reports of 40, 40, 41 update the
     * text twice.
     */
    @Override
    public void onProgressUpdate(int percentage) {
        // set current progress
        if (mView == null) return;
        if (percentage != progressUploaded) {
            progressUploaded = percentage;
            ((RemoteView) mView).showProgress("uploading... "+percentage+" %");
        }

    }

    @Override
    public void onError() {
    }

    @Override
    public void onFinish() {
    }

    /**
     * Resolves a content Uri to a file path through the DATA column and reads the first row.
     * Returns null when the query gives no cursor, no row or no path.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        // managedQuery ties the cursor to the activity, which takes care of closing it.
        Cursor cursor = mView.getActivity().managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            // getColumnIndexOrThrow throws IllegalArgumentException if the provider's result has
            // no DATA column.
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            return cursor.moveToFirst() ? cursor.getString(column_index) : null;
        } else
            return null;
    }
}
