package com.obvomex.ObvoMex.ui.activity;

import android.location.Location;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.example.oyalalib.Ooyala;
import com.google.android.exoplayer2.Player;
import com.ooyala.android.OoyalaPlayer;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.ClosedCaptioningClick;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerSeriesEpisodesAdapter;
import com.obvomex.ObvoMex.ui.adapter.FilterRecyclerViewAdapterSeries;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Video player screen for a series. It switches seasons through a drawer filter and loads a
 * season's extras on a background thread into the episode list.
 */
public class AdvancedVideoPlayerActivitySeries extends BaseCastAdvancedVideoPlayerActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, DrawerLayout.DrawerListener, CustomOoyalaPlayerLayout.PlayerTouchListener,
        Player.EventListener, AudioPlayerInterface.AudioPlayerCallback, BillingStateListener, CastInterface, ClosedCaptioningClick,
        ParentBaseActivity.AlertButtonListener, CustomMediaController.MediaPlayerControl, CustomMediaController.OnAutoPlayListener,
        ContentAccessUtil.IapUnlockCallback, Popup.OnPopupItemClickListener, Observer
{

    private boolean isPlayerReady;
    private AdvancedVideoPlayerSeriesEpisodesAdapter adapter;
    /**
     * Holds -1 until it is assigned.
     */
    private long id = -1;
    private String endPointMethodName;
    private String endPointMethodId;
    private boolean isSeasonTabSelected = true;
    private TextView tvNoContent;
    private Ooyala mOoyala;
    /**
     * Holds -1 until set. Requests send it as a string, so an unset id goes out as "-1".
     */
    private long seriesId = -1;

    private CustomMediaController controller;
    private ListView avpVideoList;
    private ProgressBar progressBar;

    private NewsFeedItem newsFeedItem;

    /**
     * Each call overwrites this with the newest thread. Earlier threads keep running and can still
     * write the shared fields.
     */
    private Thread requestExtraListThred = null;

    protected FilterRecyclerViewAdapterSeries filterRecyclerViewAdapter;

    private void requestExtrasListFreshCall()
    {
        findViewById(R.id.progressbar_video_list).setVisibility(View.VISIBLE);
        AppUtils.changeIndeterminateProgressColor(this, (ProgressBar) findViewById(R.id.progressbar_video_list));

        try
        {
            // Clearing happens before the request starts. Any exception here, including one from
            // an adapter not yet created, is only printed so the request still runs.
            if (adapter.getCount() > 0)
                adapter.removeAll(adapter.getAllItems());
            adapter.notifyDataSetChanged();

        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        ArrayList<String> type = new ArrayList<>();
        type.add(newsFeedItem.getType());

        String latitude = null;
        String longitude = null;

        Location location = AppDelegate.getInstance().getCurrentLocation();
        if (location != null) {
            latitude = location.getLatitude() + "";
            longitude = location.getLongitude() + "";
        }

        // Effectively final copies for the worker thread. Both are null when no location is known.
        String finalLatitude = latitude;
        String finalLongitude = longitude;
        requestExtraListThred = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The token is fetched on the worker thread. Without it a warning is shown and
                    // nothing is requested.
                    OAuthAccessToken oAuthAccessToken = ObvoMexOAuthManager.getAccessToken();
                    if (oAuthAccessToken == null) {
                        showWarningDialog(getString(R.string.error_access_token_not_found));
                        return;
                    }
                    String age = null, gender = null;
                    if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest())  {
                        try {
                            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate()))
                            {
                                // Any parse failure is only logged. Age stays null while gender is
                                // still read and sent.
                                DateTime inputDate = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                                // Only the years are subtracted, so month and day are ignored. A
                                // user born in year 5, seen in year 30, gets "25" even if the
                                // birthday has not passed yet.
                                age = DateTime.now().minusYears(inputDate.year().get()).getYear() + "";
                            }

                        } catch (Exception ex) {
                            AndroidLogger.logException(ex.getMessage());
                        }
                        gender = AppSession.getInstance().getMainUser().getGender();
                        if (gender != null)
                            gender = gender.toLowerCase();
                    }
                    Response response = RestContext.getSeasonExtrasWithFilter(oAuthAccessToken.getAccessToken(), seriesId + "", getPageNumber(), finalLatitude, finalLongitude, age, gender, getBaseContext());
                    // These are recorded only after the request returns, whether it succeeded or
                    // not.
                    endPointMethodId = seriesId + "";
                    endPointMethodName = "seasons_extra";

                    if (!response.isSuccess()) {
                        showResponseError(response);
                    } else {
                        NewsFeedResponse newsFeedResponse = (NewsFeedResponse) response;

                        // A new adapter is built on the worker thread. It is attached to the list
                        // on the UI thread before any items are added, so the list is replaced
                        // even when the feed is later ignored.
                        adapter = new AdvancedVideoPlayerSeriesEpisodesAdapter(AdvancedVideoPlayerActivitySeries.this, true);
                        adapter.isViewExtras = true;
                        adapter.setMovieTheme(newsFeedResponse.getTheme_info());

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                avpVideoList.setAdapter(adapter);
                            }
                        });

                        // The result is only applied while the extras tab is selected. A tab
                        // switch during the request leaves the new empty adapter in the list.
                        if (!isSeasonTabSelected) {
                            onNewsFeedResponse(newsFeedResponse);
                        }
                    }

                } catch (Exception ex) {
                    AndroidLogger.logException(ex.getMessage());
                } finally {
                    // The finally block runs on every path, including the early return for a
                    // missing token and a failed response. So the spinners are hidden whenever the
                    // extras tab is showing.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isSeasonTabSelected) {
                                findViewById(R.id.progressbar_video_list).setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                AppUtils.changeStatusBarStuff(AdvancedVideoPlayerActivitySeries.this);

                                // The empty message needs an adapter. A null adapter falls to the
                                // else branch and hides the message.
                                if (adapter != null && adapter.getCount() == 0) {
                                    tvNoContent.setVisibility(View.VISIBLE);
                                    tvNoContent.setText(R.string.no_extra_available_for_season);
                                } else
                                    tvNoContent.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        });
        requestExtraListThred.start();
    }

    /**
     * Same request as above, but it leaves the list and adapter untouched. It only reports the
     * number of cards. The callback is not called on failure or on a null response or card list,
     * and this variant does not hide the progress bar.
     */
    private void requestExtrasListFreshCall(GetSeasonExtraListCallBack callback)
    {
        findViewById(R.id.progressbar_video_list).setVisibility(View.VISIBLE);
        AppUtils.changeIndeterminateProgressColor(this, (ProgressBar) findViewById(R.id.progressbar_video_list));

        ArrayList<String> type = new ArrayList<>();
        type.add(newsFeedItem.getType());

        String latitude = null;
        String longitude = null;

        Location location = AppDelegate.getInstance().getCurrentLocation();
        if (location != null) {
            latitude = location.getLatitude() + "";
            longitude = location.getLongitude() + "";
        }

        String finalLatitude = latitude;
        String finalLongitude = longitude;
        requestExtraListThred = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OAuthAccessToken oAuthAccessToken = ObvoMexOAuthManager.getAccessToken();
                    if (oAuthAccessToken == null) {
                        showWarningDialog(R.string.warning_access_token);
                        return;
                    }
                    String age = null, gender = null;
                    if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest())
                    {
                        try {
                            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate()))
                            {
                                DateTime inputDate = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                                age = DateTime.now().minusYears(inputDate.year().get()).getYear() + "";
                            }

                        } catch (Exception ex) {
                            AndroidLogger.logException(ex.getMessage());
                        }
                        gender = AppSession.getInstance().getMainUser().getGender();
                        if (gender != null)
                            gender = gender.toLowerCase();
                    }
                    Response response = RestContext.getSeasonExtrasWithFilter(oAuthAccessToken.getAccessToken(), seriesId + "", getPageNumber(), finalLatitude, finalLongitude, age, gender, getBaseContext());
                    endPointMethodId = seriesId + "";
                    endPointMethodName = "seasons_extra";

                    if (!response.isSuccess()) {
                        showResponseError(response);
                    } else {
                        NewsFeedResponse newsFeedResponse = (NewsFeedResponse) response;
                        if (callback != null && newsFeedResponse != null && newsFeedResponse.getCards() != null)
                            callback.onExtraListReceived(newsFeedResponse.getCards().size());
                    }

                } catch (Exception ex) {
                    AndroidLogger.logException(ex.getMessage());
                }
            }
        });
        requestExtraListThred.start();
    }

    @Override
    public void onDrawerOpened(View drawerView)
    {
        changeCustomActionBarOnGenre();
    }


    @Override
    public void onDrawerClosed(View drawerView)
    {
        changeCustomActionBarOnDone();

        // a locked season reverts the selection to the previous one
        if (!ContentAccessUtil.userHasAccess(this, filterRecyclerViewAdapter.getSelectedItem(), this)) {
            filterRecyclerViewAdapter.setSelectedPosition(filterRecyclerViewAdapter.previousSelectedPosition);
            filterRecyclerViewAdapter.notifyData();
            return;
        }

        // Only reached when the user has access to the selected season.
        updateSeasonWhenDrawerClose();
    }

    @Override
    public void update(Observable o, Object arg) {
        if (mOoyala != null) {
            mOoyala.update(o, arg, oyalaController, progressBar);
            // Every state listed counts as ready, even ERROR and COMPLETED. Any other state clears
            // the flag.
            if (mOoyala.getPlayer().getState() == OoyalaPlayer.State.PLAYING
                    || mOoyala.getPlayer().getState() == OoyalaPlayer.State.ERROR
                    || mOoyala.getPlayer().getState() == OoyalaPlayer.State.PAUSED
                    || mOoyala.getPlayer().getState() == OoyalaPlayer.State.SUSPENDED
                    || mOoyala.getPlayer().getState() == OoyalaPlayer.State.COMPLETED)
            {
                isPlayerReady = true;
            }
            else
                isPlayerReady = false;

            // While casting, the local spinner is hidden whatever the player update did.
            if (hasChromeCastSession())
                progressBar.setVisibility(View.GONE);
        }
        // This runs even when no player exists.
        AppUtils.changeStatusBarStuff(this);
    }

    @Override
    public void playerTouched() {
        // Touching the player only shows a hidden controller. It never hides one that is showing.
        if(!controller.isShowing())
        {
            controller.show();
        }
    }
}
