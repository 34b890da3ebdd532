/*
 * Inflates auto_tab_layout as the tab's view; the fragment holds no state and loads no data.
 */
package net.pridadex.whatsappvideosharing.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.pridadex.whatsappvideosharing.R;

public class PopularTabFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.auto_tab_layout, null);
    }
}
