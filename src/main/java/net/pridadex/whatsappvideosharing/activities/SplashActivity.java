/*
 * Entry screen that waits on one asynchronous category request before moving on. Both the answer
 * and the failure callback funnel into openMain, which starts MainActivity and finishes the splash
 * so Back does not return to it. Before that, a body that is not null is saved twice, as JSON in
 * preferences and in RealDataApp's memory, so both copies hold the same list.
 */
package net.pridadex.whatsappvideosharing.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;

import java.util.List;

import net.pridadex.whatsappvideosharing.constants.BackendConstants;
import net.pridadex.whatsappvideosharing.models.Category;
import net.pridadex.whatsappvideosharing.remote.RetrofitClient;
import net.pridadex.whatsappvideosharing.remote.TagsApiService;
import net.pridadex.whatsappvideosharing.utils.PreferencesHelper;
import net.pridadex.whatsappvideosharing.utils.RealDataApp;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Launcher: loads the categories from the backend and stores them under "Categories", then opens
 * MainActivity. Without an answer, MainActivity gets the categories stored before.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RetrofitClient.getClient(BackendConstants.BASE_URL).create(TagsApiService.class).getCategories().enqueue(new Callback<List<Category>>() {
            @Override
            public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
                // An error status or a 204 answer gives a null body; then nothing stored is
                // overwritten and the earlier categories remain.
                if (response.body() != null) {
                    PreferencesHelper.setPreference("Categories", new Gson().toJson(response.body()));
                    RealDataApp.getInstance().setCategories(response.body());
                }
                openMain();
            }

            @Override
            public void onFailure(Call<List<Category>> call, Throwable t) {
                openMain();
            }
        });
    }

    private void openMain() {
        RealDataApp.getInstance().getCategories();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
