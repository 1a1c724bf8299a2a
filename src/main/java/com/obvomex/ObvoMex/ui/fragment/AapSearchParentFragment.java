package com.obvomex.ObvoMex.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.obvomex.ObvoMex.R;

/**
 * The audio player's search: the songs found (AapSearchFragment) and the albums found
 * (AapAlbumSearchFragment) as two tabs. Changing tab searches the shown list again with the last
 * query; choosing a result asks the player screen (a PlayerTabHost) to play it in its player tab.
 */
public class AapSearchParentFragment extends BaseFragment implements TabLayout.OnTabSelectedListener {

    /** A result list, told it is shown again so it runs the search. */
    public interface OnFragmentChangedListener {
        void onFragmentChanged();
    }

    /** The screen whose player tab plays what a search found. */
    public interface PlayerTabHost {
        void moveToPlayerTab(Bundle data, boolean isAlbum);
    }

    private AapSearchFragment songsFragment;
    private AapAlbumSearchFragment albumsFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_host, container, false);
        view.findViewById(R.id.tab_host_container).setPadding(0, getResources().getDimensionPixelSize(R.dimen.feeds_tab_height), 0, 0);
        TabLayout tabLayout = view.findViewById(R.id.tab_host_tabs);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.feeds_search_songs));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.feeds_search_albums));
        songsFragment = (AapSearchFragment) getChildFragmentManager().findFragmentByTag("songs");
        albumsFragment = (AapAlbumSearchFragment) getChildFragmentManager().findFragmentByTag("albums");
        if (songsFragment == null || albumsFragment == null) {
            songsFragment = new AapSearchFragment();
            albumsFragment = new AapAlbumSearchFragment();
            getChildFragmentManager().beginTransaction()
                    .add(R.id.tab_host_container, songsFragment, "songs")
                    .add(R.id.tab_host_container, albumsFragment, "albums")
                    .hide(albumsFragment)
                    .commit();
        } else if (!albumsFragment.isHidden()) {
            tabLayout.getTabAt(1).select();
        }
        songsFragment.setParentFragment(this);
        albumsFragment.setParentFragment(this);
        tabLayout.addOnTabSelectedListener(this);
        return view;
    }

    /** Searches both lists for the query; the one shown searches at once. */
    public void search(String query) {
        songsFragment.setSearchQuery(query);
        albumsFragment.setSearchQuery(query);
        Fragment shown = albumsFragment.isHidden() ? songsFragment : albumsFragment;
        if (shown.getView() != null) {
            ((OnFragmentChangedListener) shown).onFragmentChanged();
        }
    }

    /** Plays what the search found: a song (its card) or an album. */
    public void moveToPlayerTab(Bundle data, boolean isAlbum) {
        if (getActivity() instanceof PlayerTabHost) {
            ((PlayerTabHost) getActivity()).moveToPlayerTab(data, isAlbum);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Fragment show = tab.getPosition() == 0 ? songsFragment : albumsFragment;
        Fragment hide = tab.getPosition() == 0 ? albumsFragment : songsFragment;
        getChildFragmentManager().beginTransaction().show(show).hide(hide).commit();
        if (show.getView() != null) {
            ((OnFragmentChangedListener) show).onFragmentChanged();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
