/*
 * Lists shows according to the type passed in the intent. The season type opens SeasonFragment for
 * one series using the id and title extras; any other value opens ShowsFragment with the type as
 * its argument. The static start methods build these intents, and a location lookup begins at
 * creation so fragments can later read it through getLocationObject.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.Nflpa.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.ui.custom.LoaderView;
import com.obvomex.ObvoMex.ui.fragment.SeasonFragment;
import com.obvomex.ObvoMex.ui.fragment.ShowsFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.CustomGoogleAPIClient;

public class ShowsListActivity extends BaseActivity {
    /**
     * Key used both for the intent extra and for the ShowsFragment argument; the constants below
     * are the values it carries.
     */
    private static final String SHOWS_TYPE = "shows_type";
    public static final int MOVIES_TYPE = 2;
    public static final int SERIES_TYPE = 1;
    public static final int SEASON_TYPE = 11;

    public LoaderView loaderView = null;
    /**
     * Stays -1 when the intent has no type, and that case falls through to ShowsFragment.
     */
    public int showsType = -1;
    private ShowsFragment showsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomGoogleAPIClient customGoogleAPIClient = CustomGoogleAPIClient.getInstance();
        customGoogleAPIClient.getCurrentLocation(this);
        loaderView = (LoaderView) findViewById(R.id.loaderview);
        showsType = getIntent().getIntExtra(SHOWS_TYPE, -1);

        setContentView(com.obvomex.ObvoMex.R.layout.activity_shows_list);


        // Any failure while recoloring the progress bar is ignored, so it never stops the screen
        // from opening.
        try {
            int resId;
            resId = R.id.progressbar;
            AppUtils.changeIndeterminateProgressColor(this,  (ProgressBar) findViewById(resId));
        }catch (Exception ex){}

        if(showsType == SEASON_TYPE){
            Bundle bundle = new Bundle();
            // The id defaults to -1 when the intent lacks it.
            bundle.putLong("id",getIntent().getLongExtra("id",-1));
            bundle.putString("series_title",getIntent().getStringExtra("series_title"));
            getSegueBuilderTo(SeasonFragment.class).withArgs(bundle).segueTo();
        }
        else {
            Bundle bundle = new Bundle();
            bundle.putInt(SHOWS_TYPE, showsType);
            showsFragment = getSegueBuilderTo(ShowsFragment.class).withArgs(bundle).segueTo();
        }
    }

    public Location getLocationObject() {
        // Reads the location stored on AppDelegate instead of requesting a new one.
        return AppDelegate.getInstance().getCurrentLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public static void start(Context context, int showsType) {
        Intent starter = new Intent(context, ShowsListActivity.class);
        starter.putExtra(SHOWS_TYPE, showsType);
        context.startActivity(starter);
    }

    public interface HandleBackPress {
        public void onFragmentBackpress();
    }

    /**
     * Meant for a series feed item: copies its content id and title into the extras that onCreate
     * reads for SEASON_TYPE.
     */
    public static void start(Context context, int showsType, NewsFeedItem seriesFeedItem) {
        Intent starter = new Intent(context, ShowsListActivity.class);
        starter.putExtra(SHOWS_TYPE, showsType);
        starter.putExtra("id",seriesFeedItem.getContent().getId());
        starter.putExtra("series_title",seriesFeedItem.getContent().getTitle());
        context.startActivity(starter);
    }
}
