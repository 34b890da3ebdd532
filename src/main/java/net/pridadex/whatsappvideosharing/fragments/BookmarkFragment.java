/*
 * Lists the media the user has saved, read back from the "savedMedia" preference, where it is
 * stored as a JSON array of Example objects. onCreateView inflates the layout and sets a vertical
 * list, and onViewCreated then parses the stored JSON and either fills the list or shows the error
 * text.
 */
package net.pridadex.whatsappvideosharing.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import net.pridadex.whatsappvideosharing.R;
import net.pridadex.whatsappvideosharing.adapters.VideoAdapter;
import net.pridadex.whatsappvideosharing.models.Example;
import net.pridadex.whatsappvideosharing.utils.PreferencesHelper;

public class BookmarkFragment extends Fragment {
    private RecyclerView listView;
    private List<Example> mediaList;
    private VideoAdapter adapter;
    private View parentView;
    private TextView error;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bookmark_layout, null);
        listView = view.findViewById(R.id.listView);
        error = view.findViewById(R.id.error);
        parentView = view.findViewById(R.id.parentLayout);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(layoutManager);
        return view;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Without a stored value the default is null, and Gson returns null for a null string, so
        // the check below covers both a missing key and an empty array.
        String rawjson = PreferencesHelper.getPreference("savedMedia", null);
        Type type = new TypeToken<List<Example>>() {}.getType();
        mediaList = new Gson().fromJson(rawjson, type);
        if(mediaList==null || mediaList.size()==0){
            error.setVisibility(View.VISIBLE);
        }else {
            // The adapter is built only when there are items, so an empty bookmark list leaves the
            // list with no adapter.
            adapter = new VideoAdapter(getContext(), mediaList, "savedMedia");
            listView.setAdapter(adapter);
        }
    }
}
