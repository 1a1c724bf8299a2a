package com.obvomex.ObvoMex.ui.activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.google.android.exoplayer2.Player;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CurrentServerTimeFeed;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.listeners.ClosedCaptioningClick;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerSeriesEpisodesAdapter;
import com.obvomex.ObvoMex.ui.adapter.VideoShoppingAdapter;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.ui.widget.EndlessScrollListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.timer.SaleTimerTask;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Observer;
import java.util.Timer;

/**
 * Screen for a series: an episodes list with season/extras tabs, a video-shopping list, and a
 * once-per-second sale timer that refreshes the shopping rows. The tab backgrounds must be
 * GradientDrawables, or the casts in the tab methods throw ClassCastException.
 */
public class AdvancedVideoPlayerActivitySeries extends BaseCastAdvancedVideoPlayerActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, DrawerLayout.DrawerListener,
        CustomOoyalaPlayerLayout.PlayerTouchListener, Player.EventListener, AudioPlayerInterface.AudioPlayerCallback,
        BillingStateListener, CastInterface,
        ClosedCaptioningClick, ParentBaseActivity.AlertButtonListener, CustomMediaController.MediaPlayerControl, CustomMediaController.OnAutoPlayListener, ContentAccessUtil.IapUnlockCallback, Popup.OnPopupItemClickListener, Observer {
    private NewsFeedItem newsFeedItem;
    private AdvancedVideoPlayerSeriesEpisodesAdapter adapter;
    private VideoShoppingAdapter videoShoppingAdapter;
    private CustomOoyalaPlayerLayout ooyalaPlayerLayout;
    private ListView avpVideoList, series_shopping_list;
    private View progressBarLoadingMore, listTop;
    private ProgressBar progressBar;
    private ImageView series_image_image_view;
    private TextView season_name, season_extra_name, videoShoppingSeries;
    private long id = -1;
    private boolean isSeasonTabSelected = true, isVideoShoppingTabSelected = false;
    String selectedTabColor = "#1894c7", nonSelectedColor = "#1894c7";
    private Timer timer;
    private boolean isExtraAvailable = true;

    private SaleTimerTask customRunnable = null;
    /**
     * Styles the season tab as selected and the other two as outlined only. Text colours change
     * only when video shopping is enabled; otherwise they keep their layout values.
     */
    private void setSeasonTabSelected() {

        GradientDrawable drawable = (GradientDrawable) season_name.getBackground();
        drawable.setColor(Color.parseColor(selectedTabColor));
        drawable.setStroke(1, Color.parseColor(selectedTabColor));
        season_name.setGravity(Gravity.CENTER);
        if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getVideo_shopping() != null && AppSession.getInstance().getObvoMexClient().getVideo_shopping().isEnable_video_shopping()) {
            season_name.setTextColor(Color.WHITE);
            videoShoppingSeries.setTextColor(Color.parseColor(nonSelectedColor));
            season_extra_name.setTextColor(Color.parseColor(nonSelectedColor));
        }
        drawable = (GradientDrawable) season_extra_name.getBackground();
        drawable.setStroke(1, Color.parseColor(nonSelectedColor));
        // Fully transparent fill, so only the stroke outlines the unselected tab.
        drawable.setColor(Color.parseColor("#00000000"));

        drawable = (GradientDrawable) videoShoppingSeries.getBackground();
        drawable.setStroke(1, Color.parseColor(nonSelectedColor));
        drawable.setColor(Color.parseColor("#00000000"));

    }

    /**
     * Collects product IDs still to be priced or bought. Null or empty IDs are skipped, and so are
     * IDs already in the purchased map. A null purchased map keeps every ID. Duplicates are kept
     * in list order.
     */
    private ArrayList<String> getListProductId(List<NewsFeedItem> data) {
        ArrayList<String> productIDS = new ArrayList<>();
        String productID;
        HashMap<String, CustomSku> purchasedItems = InAppItemsBean.getInstance().getPurchasedItems();
        for (NewsFeedItem item : data) {
            productID = item.getProductId();
            if (productID != null && !productID.equals("")) {
                if (purchasedItems != null && purchasedItems.containsKey(productID)) continue;
                productIDS.add(productID);
            }
        }
        return productIDS;
    }

    /**
     * Does nothing when extras are unavailable. Unlike setSeasonTabSelected, this has no null
     * check on the video-shopping config. Any exception is printed rather than thrown, so styling
     * can stop partway.
     */
    private void updateExtraSelectedTab() {
        try {
            if (isExtraAvailable) {
                GradientDrawable drawable = (GradientDrawable) season_extra_name.getBackground();
                drawable.setColor(Color.parseColor(selectedTabColor));
                if (AppSession.getInstance().getObvoMexClient().getVideo_shopping().isEnable_video_shopping()) {
                    season_extra_name.setTextColor(Color.WHITE);
                    season_name.setTextColor(Color.parseColor(nonSelectedColor));
                    videoShoppingSeries.setTextColor(Color.parseColor(nonSelectedColor));
                }
                drawable = (GradientDrawable) season_name.getBackground();
                drawable.setStroke(1, Color.parseColor(nonSelectedColor));
                drawable.setColor(Color.parseColor("#00000000"));

                drawable = (GradientDrawable) videoShoppingSeries.getBackground();
                drawable.setStroke(1, Color.parseColor(nonSelectedColor));
                drawable.setColor(Color.parseColor("#00000000"));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Restarts the sale timer on every call, so calling this again replaces the running task
     * instead of adding a second one.
     */
    private void setVideoShoppingTab() {
        GradientDrawable drawable = (GradientDrawable) videoShoppingSeries.getBackground();
        drawable.setStroke(1, Color.parseColor(selectedTabColor));
        drawable.setColor(Color.parseColor("#00000000"));
        if (AppSession.getInstance().getObvoMexClient().getVideo_shopping() != null && AppSession.getInstance().getObvoMexClient().getVideo_shopping().isEnable_video_shopping())
            videoShoppingSeries.setText(AppSession.getInstance().getObvoMexClient().getVideo_shopping().getVideo_shopping_label().trim());
        videoShoppingSeries.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isVideoShoppingTabSelected = true;
                avpVideoList.setVisibility(View.GONE);
                series_shopping_list.setVisibility(View.VISIBLE);
                onVideoShoppingTabSelected();
            }
        });
        startTimerTask();
        // Rebuilds the map of visible row holders that the timer task reads. This runs on the UI
        // thread while the Timer runs on its own thread, so both must lock the same map object.
        series_shopping_list.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                if (customRunnable != null) {
                    synchronized (customRunnable.getVideoRowHolderHashMap()) {
                        customRunnable.getVideoRowHolderHashMap().clear();
                        //need to check if both are -1, means none visible so in that case skip the operation.
                        if (series_shopping_list.getFirstVisiblePosition() != -1 && series_shopping_list.getLastVisiblePosition() != -1) {
                            // Range is inclusive. With rows 4..6 visible, three holders are
                            // stored, keyed by list position.
                            for (int viewPosition = series_shopping_list.getFirstVisiblePosition(); viewPosition <= series_shopping_list.getLastVisiblePosition(); viewPosition++) {
                                NewsFeedItem feedItem = (NewsFeedItem) series_shopping_list.getItemAtPosition(viewPosition);
                                VideoShoppingAdapter.VideoRowHolder holder = (VideoShoppingAdapter.VideoRowHolder) getViewByPosition(viewPosition, series_shopping_list).getTag();
                                customRunnable.getVideoRowHolderHashMap().put(viewPosition, holder);
                            }
                        }
                    }
                }
            }

            @Override
            public void onLoadMore(int page, int totalItemsCount) {

            }
        });
    }

    /**
     * Returns the on-screen child if the position is visible. Otherwise it asks the adapter for a
     * new, unattached view. Example: first visible 4 and 3 children give range 4..6, so position 5
     * maps to child index 1.
     */
    public View getViewByPosition(int position, ListView listView) {

        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
        if (position < firstListItemPosition || position > lastListItemPosition) {
            return listView.getAdapter().getView(position, null, listView);
        } else {
            final int childIndex = position - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Start timer task
     */
    private void startTimerTask() {
        try {
            // Stops the previous task and timer first, so two timers never tick the same list. A
            // timer is cancelled only when a task also exists.
            if (customRunnable != null) {
                customRunnable.finishTask();
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }
            }
            Calendar calendar = Calendar.getInstance();
            long calendar1 = calendar.getTimeInMillis();
            Date date = ConversionHelper.parseObvomexDateServerTime(CurrentServerTimeFeed.getCurrentServerTimeFeed().getCurrent_time());
            long serverTime = date.getTime();

            //this will hold the elapsed_time
            long elapsedTime = calendar1 - serverTime;
            customRunnable = new SaleTimerTask(this, series_shopping_list, videoShoppingAdapter);
            //set elapsed_time, to calculate the time difference
            customRunnable.setElapsed_time(elapsedTime);
            timer = new Timer();
            // First tick runs immediately, then every 1000 ms at a fixed rate.
            timer.scheduleAtFixedRate(customRunnable, 0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restyles the tabs for the shopping view. A non-empty shopping theme forces the list
     * container to black.
     */
    private void onVideoShoppingTabSelected() {
        if (AppSession.getInstance().getObvoMexClient().getVideo_shopping() != null && !TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getVideo_shopping().getVideo_shopping_theme())) {
            findViewById(R.id.list_layout).setBackgroundColor(Color.BLACK);
            avpVideoList.setBackgroundColor(Color.BLACK);
        }
        GradientDrawable shoppingDrawable = (GradientDrawable) videoShoppingSeries.getBackground();
        shoppingDrawable.setColor(Color.parseColor(selectedTabColor));
        GradientDrawable drawable = (GradientDrawable) season_name.getBackground();
        drawable.setStroke(1, Color.parseColor(nonSelectedColor));
        drawable.setColor(Color.parseColor("#00000000"));
        drawable = (GradientDrawable) season_extra_name.getBackground();
        drawable.setStroke(1, Color.parseColor(nonSelectedColor));
        drawable.setColor(Color.parseColor("#00000000"));
        if (AppSession.getInstance().getObvoMexClient().getVideo_shopping() != null && AppSession.getInstance().getObvoMexClient().getVideo_shopping().isEnable_video_shopping()) {
            season_name.setTextColor(Color.parseColor(nonSelectedColor));
            season_extra_name.setTextColor(Color.parseColor(nonSelectedColor));
            videoShoppingSeries.setTextColor(Color.WHITE);
            // The shopping tab is filled with the selected colour; its stroke is changed only when
            // shopping is enabled.
            shoppingDrawable.setStroke(1, Color.parseColor(nonSelectedColor));
        }
    }


    /**
     * Loads only when the thumbnail URL is non-null and non-empty. A null anywhere in the getter
     * chain is caught and printed, and then no image is loaded.
     */
    private void loadSeasonImage() {
        try {
            if (newsFeedItem.getContent().getImages().getThumbnail().getOriginalUrl() != null && !newsFeedItem.getContent().getImages().getThumbnail().getOriginalUrl().isEmpty()) {
                ImageHelper.displayMovieImage(newsFeedItem.getContent().getImages().getThumbnail().getOriginalUrl(), series_image_image_view, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                        // Clears any previous image so a stale thumbnail is not shown under the
                        // spinner.
                        series_image_image_view.setImageResource(android.R.color.transparent);
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.bringToFront();
                        Log.e("onLoadingStarted", "" + newsFeedItem.getContent().getImages().getThumbnail().getOriginalUrl());
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        progressBar.setVisibility(View.GONE);
                        series_image_image_view.setVisibility(View.VISIBLE);
                        // Hides the spinner and clears the player background even when the bitmap
                        // is null. Only the setImageBitmap call is skipped in that case.
                        ooyalaPlayerLayout.setBackgroundColor(Color.TRANSPARENT);
                        if (loadedImage == null) return;
                        Log.e("onLoadingComplete", "" + newsFeedItem.getContent().getImages().getThumbnail().getOriginalUrl());
                        series_image_image_view.setImageBitmap(loadedImage);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        super.onLoadingCancelled(imageUri, view);
                        progressBar.setVisibility(View.GONE);
                        Log.e("onLoadingCancelled", "" + newsFeedItem.getContent().getImages().getThumbnail().getOriginalUrl());
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                        progressBar.setVisibility(View.GONE);
                        Log.e("onLoadingFailed", "" + newsFeedItem.getContent().getImages().getThumbnail().getOriginalUrl());
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initVideoList(int totalVideoCount) {
        listTop = findViewById(R.id.list_top_bar);
        avpVideoList = (ListView) findViewById(R.id.series_episode_list);
        series_shopping_list = (ListView) findViewById(R.id.series_video_shopping_list);
        // setting adapter
        AppDelegate.getInstance().getAvpColor();
        // The adapters must already be built. Both theme methods below style them and dereference
        // them.
        avpVideoList.setAdapter(adapter);
        series_shopping_list.setAdapter(videoShoppingAdapter);
        // A non-empty shopping theme selects the dark theme; otherwise the default AVP colours are
        // used.
        if (AppSession.getInstance().getObvoMexClient().getVideo_shopping() != null && !TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getVideo_shopping().getVideo_shopping_theme()))
            setDarkTheme();
        else setAVPBackgroundColor();

        avpVideoList.setOnItemClickListener(this);
        series_shopping_list.setOnItemClickListener(this);
        avpVideoList.setOnScrollListener(new com.obvomex.ObvoMex.ui.widget.EndlessScrollListener(3) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Loads more only while the episodes adapter reports a non-blank next page. The
                // same pagination drives both episodes and extras, chosen by the selected tab.
                if (adapter.getPagination() != null && !StringUtils.isBlank(adapter.getPagination().getNext())) {
                    if (isSeasonTabSelected)
                        fetchRelatedVideos();
                    else
                        requestExtrasList();
                }
            }
        });
        progressBarLoadingMore = getLayoutInflater().inflate(
                R.layout.progress_bar_loading_layout, null);
        AppUtils.changeStatusBarStuff(this);
        ProgressBar mProgress = (ProgressBar) progressBarLoadingMore.findViewById(R.id.progressBar1);
        AppUtils.changeIndeterminateProgressColor(this, mProgress);
        mProgress.setIndeterminate(true);
        // The guard prevents a second footer when this runs again.
        if (avpVideoList.getFooterViewsCount() == 0) {
            avpVideoList.addFooterView(progressBarLoadingMore);
        }
        // The footer is added but stays hidden until a page load shows it.
        progressBarLoadingMore.setVisibility(View.GONE);


    }

    private void setDarkTheme() {
        adapter.setRowColor(Color.BLACK);
        avpVideoList.setBackgroundColor(Color.BLACK);
        // Both lists share one divider colour so the two tabs look the same.
        int dividerColor = AppUtils.getDarkerColor(Color.BLACK, 30);
        adapter.setDividerColor(dividerColor);

        videoShoppingAdapter.setRowColor(Color.BLACK);
        videoShoppingAdapter.setDividerColor(dividerColor);
        series_shopping_list.setBackgroundColor(Color.BLACK);

        findViewById(R.id.list_layout).setBackgroundColor(Color.BLACK);
    }

    private void setAVPBackgroundColor() {
        adapter.setRowColor(Color.parseColor("#000000"));
        // ARGB string with a non-opaque alpha, so the divider is semi-transparent over the black
        // rows.
        adapter.setDividerColor(Color.parseColor("#a3161616"));
        avpVideoList.setBackgroundColor(Color.parseColor("#000000"));


        videoShoppingAdapter.setRowColor(Color.parseColor("#000000"));
        videoShoppingAdapter.setDividerColor(Color.parseColor("#a3161616"));
        series_shopping_list.setBackgroundColor(Color.parseColor("#000000"));
        findViewById(R.id.list_layout).setBackgroundColor(Color.BLACK);
    }
}
