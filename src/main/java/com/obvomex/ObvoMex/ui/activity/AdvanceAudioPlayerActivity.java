package com.obvomex.ObvoMex.ui.activity;

import android.location.Location;
import android.os.Bundle;

import androidx.appcompat.widget.SearchView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.fragment.AapSearchParentFragment;
import com.obvomex.ObvoMex.ui.fragment.AudioPlayerFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;

/**
 * The app's audio player screen: the AudioPlayerFragment for the card, album or playlist it was
 * opened with (EXTRA_SCREEN_TYPE and EXTRA_ITEM), or for the downloads ("open_downloads"); with "search_extra" it
 * opens the song and album search for that query, over the player, which plays what the search found.
 */
public class AdvanceAudioPlayerActivity extends BaseActivity implements AapSearchParentFragment.PlayerTabHost {

    public static final String EXTRA_SCREEN_TYPE = "aap_screen_type", EXTRA_ITEM = "aap_item", EXTRA_SEARCH = "search_extra";

    private SearchView searchView;

    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActionBarUtils.setTitle(this, getString(R.string.aap_title));
        searchView = new SearchView(this);
        ActionBarUtils.setCustomView(this, searchView);
        ActionBarUtils.setDisplayShowCustomEnabled(this, true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                searchView.clearFocus();
                if (!(getSupportFragmentManager().findFragmentById(R.id.fragmentContainerLayout) instanceof AapSearchParentFragment)) {
                    getSegueBuilderTo(AapSearchParentFragment.class).addToBackStack().segueTo();
                } else {
                    ((AapSearchParentFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainerLayout)).search(text);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                return false;
            }
        });
        if (savedInstanceState != null) return;
        String type = getIntent().getBooleanExtra("open_downloads", false) ? AudioPlayerFragment.screen_type.DOWNLOADS.name()
                : getIntent().getStringExtra(EXTRA_SCREEN_TYPE);
        getSegueBuilderTo(AudioPlayerFragment.class)
                .withArgs(AudioPlayerFragment.args(type != null ? AudioPlayerFragment.screen_type.valueOf(type)
                        : AudioPlayerFragment.screen_type.CARD, getIntent().getBundleExtra(EXTRA_ITEM)))
                .segueTo();
        String query = getIntent().getStringExtra(EXTRA_SEARCH);
        if (query != null) {
            searchView.setQuery(query, false);
            getSegueBuilderTo(AapSearchParentFragment.class).addToBackStack().segueTo();
        }
    }

    /** The search closed and the player on what it found: a song's card, or an album (its bundle as ApplicationPager.createBundleFromAlbum packs it). */
    @Override
    public void moveToPlayerTab(Bundle data, boolean isAlbum) {
        getSupportFragmentManager().popBackStack();
        getSegueBuilderTo(AudioPlayerFragment.class).withArgs(AudioPlayerFragment.args(isAlbum ? AudioPlayerFragment.screen_type.ALBUM
                : AudioPlayerFragment.screen_type.CARD, isAlbum ? data.getBundle(EXTRA_ITEM) : data)).segueTo();
    }

    public SearchView getSearchView() {
        return searchView;
    }

    public Location getCurrentLocationObject() {
        return AppDelegate.getInstance().getCurrentLocation();
    }

    /** Clears the search text, as the search closes. */
    public void removeOuterQuery() {
        if (searchView != null) {
            searchView.setQuery("", false);
            searchView.clearFocus();
        }
    }
}
