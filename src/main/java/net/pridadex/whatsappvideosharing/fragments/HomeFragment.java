/*
 * Tabbed home screen built from a ViewPager fed by a FragmentPagerAdapter on the child fragment
 * manager. TABS gives both the page count and the titles, which the TabLayout copies when it is
 * set up with the pager. The switch picks the tab fragment by position, so the TABS order must
 * match it.
 */
package net.pridadex.whatsappvideosharing.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.pridadex.whatsappvideosharing.R;

/**
 * Home screen of the video, audio and image categories: the Latest, Random and Popular tabs.
 */
public class HomeFragment extends Fragment {
    private static final String[] TABS = {"Latest", "Random", "Popular"};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, null);
        ViewPager viewPager = view.findViewById(R.id.viewpager);
        // The child manager ties the tab fragments to this fragment's lifetime rather than to the
        // activity's.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new LatestTabFragment();
                    case 1:
                        return new RandomVideosTabFragment();
                    // Any position past 1 falls here; with three TABS that is only position 2.
                    default:
                        return new PopularVideosTabFragment();
                }
            }

            @Override
            public int getCount() {
                return TABS.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TABS[position];
            }
        });
        ((TabLayout) view.findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        return view;
    }
}
