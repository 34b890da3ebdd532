/*
 * Full-screen picture viewer fed by the starting Intent. Gson decodes either a JSON list of
 * Example items or one JSON item, which is wrapped as a one-element list. That list backs a
 * ViewPager whose adapter builds one ImageView per page on demand and loads the item's picture URL
 * into it with Glide. The pager then jumps to the requested start page.
 */
package net.pridadex.whatsappvideosharing.activities;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.List;

import net.pridadex.whatsappvideosharing.R;
import net.pridadex.whatsappvideosharing.models.Example;

/**
 * Pages through the pictures of "images_list" from index "image", or shows the single picture of
 * "oneItem".
 */
public class PictureActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);
        String oneItem = getIntent().getStringExtra("oneItem");
        // oneItem wins when both extras are present; the TypeToken keeps the element type, so Gson
        // builds Example objects rather than maps.
        final List<Example> pictures = oneItem != null
                ? Collections.singletonList(new Gson().fromJson(oneItem, Example.class))
                : new Gson().<List<Example>>fromJson(getIntent().getStringExtra("images_list"), new TypeToken<List<Example>>() {}.getType());
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pictures.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its own ImageView, so identity comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(PictureActivity.this);
                imageView.setContentDescription(pictures.get(position).getTitle());
                Glide.with(PictureActivity.this).load(pictures.get(position).getPicture()).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the same ImageView that instantiateItem added and returned for this
                // position.
                container.removeView((View) object);
            }
        });
        // With the extra absent the pager starts at page 0, the only page when oneItem was given.
        pager.setCurrentItem(getIntent().getIntExtra("image", 0));
    }
}
