/*
 * Upload screen and view side of PresenterUpload. The pick button asks the system for any video,
 * and onActivityResult stores the chosen Uri and enables upload. The upload button disables itself
 * and passes the title, tag, Uri and selected category id to the presenter singleton. The fragment
 * is that presenter's view only between onResume and onPause, so progress, errors and success
 * reach it only while it is on screen.
 */
package net.pridadex.whatsappvideosharing.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import net.pridadex.whatsappvideosharing.R;
import net.pridadex.whatsappvideosharing.adapters.CustomSpinnerAdapter;
import net.pridadex.whatsappvideosharing.models.Category;
import net.pridadex.whatsappvideosharing.utils.RealDataApp;

/**
 * Picks a video, takes its title, tag and category, and hands them to PresenterUpload. The upload
 * button works once a video is picked, and not while its upload runs.
 */
public class UploadFragment extends Fragment implements RemoteView {
    /**
     * Request code matched in onActivityResult, so other results reaching this fragment are
     * ignored.
     */
    private static final int PICK_VIDEO = 1;
    /**
     * Set by each successful pick and kept for later uploads until another pick replaces it.
     */
    private Uri videoUri;
    private EditText titleText;
    private EditText tagText;
    private Spinner categorySpinner;
    private Button uploadButton;
    private TextView progressText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upload, null);
        titleText = view.findViewById(R.id.titleText);
        tagText = view.findViewById(R.id.tagText);
        categorySpinner = view.findViewById(R.id.categorySpinner);
        uploadButton = view.findViewById(R.id.uploadButton);
        progressText = view.findViewById(R.id.progressText);
        // The spinner lists the categories RealDataApp holds at the moment this view is made.
        categorySpinner.setAdapter(new CustomSpinnerAdapter(view.getContext(), RealDataApp.getInstance().getCategories()));
        uploadButton.setEnabled(false);
        view.findViewById(R.id.pickButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), PICK_VIDEO);
            }
        });
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling first keeps a second tap from starting another upload while this one
                // runs; removeWait enables the button again.
                showWait();
                Category category = (Category) categorySpinner.getSelectedItem();
                // The selected item is a Category because CustomSpinnerAdapter keeps the objects;
                // its numeric id is sent as text.
                PresenterUpload.getInstance().uploadFile(titleText.getText().toString(), tagText.getText().toString(), videoUri, String.valueOf(category.getId()));
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or missing data leaves the earlier Uri and the button state unchanged.
        if (requestCode == PICK_VIDEO && resultCode == Activity.RESULT_OK && data != null) {
            videoUri = data.getData();
            progressText.setText(videoUri.toString());
            uploadButton.setEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        PresenterUpload.getInstance().attachView(this);
    }

    @Override
    public void onPause() {
        // Detaching before the superclass pause keeps presenter callbacks from touching this view
        // once it is off screen.
        PresenterUpload.getInstance().detachView();
        super.onPause();
    }

    @Override
    public void showWait() {
        uploadButton.setEnabled(false);
    }

    @Override
    public void removeWait() {
        uploadButton.setEnabled(true);
    }

    @Override
    public void showProgress(String message) {
        progressText.setText(message);
    }

    @Override
    public void hideProgress() {
        progressText.setText("");
    }

    @Override
    public void showError(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showSuccess(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }
}
