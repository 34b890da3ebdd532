/*
 * A fragment that only inflates expo_tab_layout without a parent and returns it; it keeps no state
 * and binds no views.
 */
package net.pridadex.whatsappvideosharing.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.pridadex.whatsappvideosharing.R;

public class RandomTabFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.expo_tab_layout, null);
    }

}
