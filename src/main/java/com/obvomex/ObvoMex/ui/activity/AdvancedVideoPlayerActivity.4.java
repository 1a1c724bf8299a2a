package com.obvomex.ObvoMex.ui.activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;

import com.amazonaws.ivs.player.PlayerView;
import com.bumptech.glide.Glide;
import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.example.oyalalib.Ooyala;
import com.google.android.exoplayer2.Player;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.IVSPlayer.IVSPlayer;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.cart.ui.ShoppingCartActivity;
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastDataProviderSingleton;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.enums.VideoPlayerType;
import com.obvomex.ObvoMex.listeners.ClosedCaptioningClick;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerAdapter;
import com.obvomex.ObvoMex.ui.adapter.VideoShoppingAdapter;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.ui.widget.EndlessScrollListener;
import com.obvomex.ObvoMex.ui.widget.lock.LockLayout;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.timer.SaleTimerTask;
import java.util.Observer;

public class AdvancedVideoPlayerActivity extends BaseCastAdvancedVideoPlayerActivity implements View.OnClickListener,
        View.OnLongClickListener, AdapterView.OnItemClickListener, CustomOoyalaPlayerLayout.PlayerTouchListener,
        Player.EventListener, AudioPlayerInterface.AudioPlayerCallback, BillingStateListener, CastInterface,
        ClosedCaptioningClick, CustomMediaController.MediaPlayerControl, CustomMediaController.OnAutoPlayListener,
        ContentAccessUtil.IapUnlockCallback, Observer {
    private CustomMediaController controller;
    private ListView avpVideoList;
    private AdvancedVideoPlayerAdapter adapter;
    private ProgressBar progressBar;
    private NewsFeedItem newsFeedItem;
    private FeaturedFeeds mainFeedThemeInfo;
    private View metadataBar, metaDataControls;
    private Configuration configuration;
    private boolean isSingleVideo;
    private Uri contentUri;

    private CustomOoyalaPlayerLayout ooyalaPlayerLayout;
    private Ooyala mOoyala;
    private com.google.android.exoplayer2.ui.PlayerView simpleExoPlayerView;
    private String url;
    private View listTop;
    private Intent intent;
    private DisplayImageOptions imageOptions;
    private ObvoMexClient.SHAPE_FEED_TOPIC feedTopicShape;

    private TextView tvNoContent;
    private boolean isVideoShoppingTabSelected = false;
    private LinearLayout metaDataTopRightLayout;
    private FrameLayout forGroundToHidePreLoad;
    private TextView suggestedVideosBtn = null;
    private TextView videoShoppingBtn = null;
    private View underlineSuggestedV = null;
    private View underlineVideoShopping = null;
    private ListView avp_video_shopping_list = null;
    private VideoShoppingAdapter videoShoppingAdapter;
    private VideoPlayerType currentVideoPlayerType;
    private SaleTimerTask customRunnable = null;
    private PlayerView ivsPlayerView;
    private IVSPlayer ivsPlayer;
    private Fragment videodescriptionFragment;
    private View progressBarLoadingMore, customBarView;

    /**
     * Keeps the bar's visibility as it was while the layout is refreshed for the current
     * orientation. Only the final block below may change it.
     */
    private void showMetaData(boolean shouldChangeVisibility) {
        if (metadataBar == null) {
            return;
        }
        // Saved here and put back after updateMetaDataBar, so the orientation refresh alone never
        // shows or hides the bar.
        int vis = metadataBar.getVisibility();
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            updateMetaDataBar(true);
        } else {
            updateMetaDataBar(false);
        }
        metadataBar.setVisibility(vis);
        controller.setMetaDataOverlay(metadataBar);
        if (newsFeedItem != null) {
            // Tells the controller whether the current item is a live stream. This is skipped when
            // there is no item, as in single-video mode.
            controller.setLiveVideo(newsFeedItem.getContent().isEnable_live_streaming());
        }
        // The bar is shown only if the controller is already showing or the caller asks for it. A
        // caller request animates the change, while a showing controller just makes the bar
        // visible.
        if (controller.isShowing() || shouldChangeVisibility) {
            if (shouldChangeVisibility) {
                changeVisiblityWithAnimation(true);
            } else {
                metadataBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Portrait hides the extra controls and the top-right area. Landscape shows the controls and
     * leaves the top-right area to the item's lock check.
     */
    private void updateMetaDataBar(boolean isPortrait) {
        if (isPortrait) {
            metaDataControls.setVisibility(View.GONE);
            if (metaDataTopRightLayout != null) {
                metaDataTopRightLayout.setVisibility(View.GONE);
            }
        } else {
            metaDataControls.setVisibility(View.VISIBLE);
            // In landscape the top-right layout must be a LockLayout, or this cast throws.
            if (metaDataTopRightLayout != null) {
                ((LockLayout) metaDataTopRightLayout).checkLockCondition(newsFeedItem);
            }
        }
        setCastButtonMargin(isPortrait);
        controller.showHeader();
        controller.updateFullScreen();
    }

    /**
     * Only viewMode 1 wires up the learn-more panel; any other value skips straight to the shared
     * setup.
     */
    private void initViews(int viewMode) {
        switch (viewMode) {
            case 1:
                final TextView learnmoreTitleTextView = findViewById(R.id.learn_more_title);
                GradientDrawable learnmoreTitleTextViewShape = (GradientDrawable) learnmoreTitleTextView.getBackground();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // API 23 and later use the theme-aware getColor overload, while older versions
                    // use the single-argument one. The stroke is 2 pixels wide.
                    learnmoreTitleTextViewShape.setStroke(2, getResources().getColor(R.color.obvomex_primary_color, null));
                    learnmoreTitleTextViewShape.setColor(getResources().getColor(R.color._mm_black_87, null));
                    learnmoreTitleTextView.setTextColor(getResources().getColor(R.color.obvomex_primary_color, null));
                } else {
                    learnmoreTitleTextViewShape.setStroke(2, getResources().getColor(R.color.obvomex_primary_color));
                    learnmoreTitleTextViewShape.setColor(getResources().getColor(R.color._mm_black_87));
                    learnmoreTitleTextView.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
                }
                learnmoreTitleTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        findViewById(R.id.learn_more_description_text).setVisibility(View.VISIBLE);
                        // Opening the description pauses playback if it is running.
                        if (isPlaying()) {
                            pause();
                        }
                    }
                });
                ((ImageView) findViewById(R.id.close_btn)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        findViewById(R.id.learn_more_description_text).setVisibility(View.GONE);
                        // Closing resumes only the Ooyala player. Other player types stay paused
                        // until the user resumes them.
                        if (!isPlaying() && currentVideoPlayerType == VideoPlayerType.OOYALA) {
                            mOoyala.resume();
                        }
                    }
                });

                break;
        }
        ProgressBar listProgressBar = findViewById(R.id.progressbar_video_list);
        AppUtils.changeIndeterminateProgressColor(this, listProgressBar);
        listProgressBar.bringToFront();
        // Must run before setTabsForAVP, which attaches a scroll listener to the shopping list
        // looked up here.
        initVideoList();
        setTabsForAVP();
        tvNoContent = findViewById(R.id.tvNoContent);
        tvNoContent.bringToFront();

        progressBar = findViewById(R.id.progressbar_video);
        // The video progress bar is handed to the cast singleton, so cast code can drive the same
        // loader.
        CastDataProviderSingleton.getInstance().setPlayerLoader(progressBar);
        AppUtils.changeIndeterminateProgressColor(this, progressBar);
        controller = findViewById(R.id.controller);
        controller.bringToFront();
        ivsPlayerView = findViewById(com.obvomex.ObvoMex.Nflpa.R.id.ivsplayerView);
        ivsPlayer = new IVSPlayer(this);
        simpleExoPlayerView = findViewById(R.id.player_view);
        simpleExoPlayerView.setUseController(false);

        forGroundToHidePreLoad = findViewById(R.id.forGroundToHidePreLoad);

        ooyalaPlayerLayout = findViewById(R.id.fragmentooyalaplayer_videoview);
        mOoyala = new Ooyala(this, ooyalaPlayerLayout, getString(R.string.OOYALA_KEY), getString(R.string.OOYALA_DOMAIN));
        // Depends on controller being looked up above.
        mOoyala.setOnVideoCompleteListener(controller.onCompleteListener);

        // The player type must be set before the check below that decides whether to prepare now.
        setPlayerType(newsFeedItem);
        // Single-video mode plays url. Otherwise the item's playable URL is used, so newsFeedItem
        // must be non-null.
        contentUri = Uri.parse(isSingleVideo ? url : newsFeedItem.playableUrl);
        // Only the AVP and Brightcove types are prepared here; other types are not started in this
        // method.
        if (currentVideoPlayerType == VideoPlayerType.AVP || currentVideoPlayerType == VideoPlayerType.BRIGHTCOVE) {
            preparePlayer(contentUri, true);
        }
        videodescriptionFragment = getFragmentManager().findFragmentById(R.id.fragment_videodetails);
        setCustomActionBar();
    }

    private void setTabsForAVP() {
        HorizontalScrollView parent_scroll_view = findViewById(R.id.parent_scroll);
        LinearLayout strip = findViewById(R.id.avp_stripe);
        underlineSuggestedV = findViewById(R.id.underlineSuggestedV);
        underlineVideoShopping = findViewById(R.id.underlineVideoShopping);
        suggestedVideosBtn = findViewById(R.id.suggestedVideosBtn);
        videoShoppingBtn = findViewById(R.id.videoShoppingBtn);
        videoShoppingBtn.setVisibility(View.GONE);

        // The tab strip appears only when video shopping is enabled. Otherwise the whole strip is
        // hidden and no tab listeners are set.
        if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getVideo_shopping() != null && AppSession.getInstance().getObvoMexClient().getVideo_shopping().isEnable_video_shopping()) {
            suggestedVideosBtn.setOnClickListener(this);
            videoShoppingBtn.setOnClickListener(this);

            if (AppSession.getInstance().getObvoMexClient().getVideo_shopping() != null && AppSession.getInstance().getObvoMexClient().getVideo_shopping().isEnable_video_shopping()) {
                videoShoppingBtn.setText(AppSession.getInstance().getObvoMexClient().getVideo_shopping().getVideo_shopping_label().trim());
            }

            if (!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getVideo_shopping().getSuggested_video_label())) {
                // The label is set before the color, so a color failure inside the try still
                // leaves the label in place.
                try {
                    suggestedVideosBtn.setText(AppSession.getInstance().getObvoMexClient().getVideo_shopping().getSuggested_video_label());
                    setSuggestedVideosBtnColor(AppUtils.getObvomexPrimaryColorCms(this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getVideo_shopping().getVideo_shopping_label())) {
                try {
                    videoShoppingBtn.setText(AppSession.getInstance().getObvoMexClient().getVideo_shopping().getVideo_shopping_label());
                    // Color.parseColor throws IllegalArgumentException on a malformed color
                    // string. The catch then leaves the button's existing color.
                    setVideoShoppingBtnColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getVideo_shopping().getVs_non_selected_header_color()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            startTimerTask();

            avp_video_shopping_list.setOnScrollListener(new EndlessScrollListener() {
                @Override
                public void onLoadMore(int totalItemsCount, int position) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    if (customRunnable != null) {
                        // Keep the timer's row holders in step with the rows currently on screen
                        synchronized (customRunnable.getVideoRowHolderHashMap()) {
                            // Cleared first so rows that have scrolled off are dropped before the
                            // visible ones are stored again.
                            customRunnable.getVideoRowHolderHashMap().clear();
                            if (avp_video_shopping_list.getFirstVisiblePosition() == -1 || avp_video_shopping_list.getLastVisiblePosition() == -1) {
                                // No valid visible range, so nothing is stored
                                return;
                            }
                            // Keys are list positions from first to last visible, inclusive. For
                            // example, positions 4 to 7 give four entries.
                            for (int i = avp_video_shopping_list.getFirstVisiblePosition(); i <= avp_video_shopping_list.getLastVisiblePosition(); i++) {
                                NewsFeedItem itemAtPosition = (NewsFeedItem) avp_video_shopping_list.getItemAtPosition(i);
                                // For an on-screen position this is the live row's holder, not a
                                // new one.
                                customRunnable.getVideoRowHolderHashMap().put(i, (VideoShoppingAdapter.VideoRowHolder) getViewByPosition(i, avp_video_shopping_list).getTag());
                            }
                        }
                    }
                }
            });

        } else {
            parent_scroll_view.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the attached child for an on-screen position. For any other position the adapter
     * builds a new, unattached view with no convertView. Example: first visible 10 with 5 children
     * covers 10 to 14, and pos 12 maps to child index 2.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    private void setSuggestedVideosBtnColor(int color) {
        suggestedVideosBtn.setTextColor(color);
        underlineSuggestedV.setBackgroundColor(color);
    }

    private void setVideoShoppingBtnColor(int color) {
        videoShoppingBtn.setTextColor(color);
        underlineVideoShopping.setBackgroundColor(color);
    }

    private void updateVideoShoppingSelectedTab() {
        try {
            // The flag is set first. Everything up to the final color parse has already happened
            // if that parse throws.
            isVideoShoppingTabSelected = true;
            avpVideoList.setVisibility(View.GONE);
            avp_video_shopping_list.setVisibility(View.VISIBLE);
            underlineSuggestedV.setVisibility(View.GONE);
            underlineVideoShopping.setVisibility(View.VISIBLE);
            setVideoShoppingBtnColor(AppUtils.getObvomexPrimaryColorCms(this));
            // Every step before this one has run even if it throws, since this is the last call in
            // the try.
            setSuggestedVideosBtnColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getVideo_shopping().getVs_non_selected_header_color()));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateSuggestedTabColor() {
        isVideoShoppingTabSelected = false;
        avpVideoList.setVisibility(View.VISIBLE);
        avp_video_shopping_list.setVisibility(View.GONE);
        underlineSuggestedV.setVisibility(View.VISIBLE);
        underlineVideoShopping.setVisibility(View.GONE);
        setSuggestedVideosBtnColor(AppUtils.getObvomexPrimaryColorCms(this));
        // Only the unselected tab color is guarded. The visibility swap and selected color above
        // always apply.
        try {
            setVideoShoppingBtnColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getVideo_shopping().getVs_non_selected_header_color()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initVideoList() {
        listTop = findViewById(R.id.list_top_bar);
        avpVideoList = findViewById(R.id.avp_video_list);
        avp_video_shopping_list = findViewById(R.id.avp_video_shopping_list);
        avpVideoList.setAdapter(adapter);
        avp_video_shopping_list.setAdapter(videoShoppingAdapter);
        avpVideoList.setOnItemClickListener(this);
        avp_video_shopping_list.setOnItemClickListener(this);
        avpVideoList.setOnScrollListener(new EndlessScrollListener(3) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // More related videos are fetched only when the pagination has a non-blank next
                // link. A null pagination stops further loading.
                if (adapter.getPagination() != null) {
                    if (!StringUtils.isBlank(adapter.getPagination().getNext())) {
                        fetchRelatedVideos();
                    }
                }
            }
        });

        // Inflated with no parent and added as a list footer. It stays hidden until a page load
        // shows it.
        progressBarLoadingMore = getLayoutInflater().inflate(R.layout.progress_bar_loading_layout, null);
        AppUtils.changeStatusBarStuff(this);
        ProgressBar progressBarView = (ProgressBar) progressBarLoadingMore.findViewById(R.id.progressBar1);
        progressBarView.setIndeterminate(true);
        avpVideoList.addFooterView(progressBarLoadingMore);
        progressBarLoadingMore.setVisibility(View.GONE);
    }

    private void setCustomActionBar() {


        customBarView = LayoutInflater.from(this).inflate(R.layout.avp_custom_action_bar, null);

        ActionBarUtils.setCustomView(this, customBarView);
        ActionBarUtils.setDisplayShowCustomEnabled(this, true);
        /*Remove the toolbar's default padding and content insets*/
        final Toolbar parent = (Toolbar) customBarView.getParent();
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0, 0);


        ActionBarUtils.setTitle(this, "");
        final TextView notificationCountTextView = (TextView) customBarView.findViewById(R.id.notification_count);

        // A count of 0 hides the badge, and 1 to 99 shows the number. 100 or more shows "99+", so
        // 150 reads "99+".
        int countCartInt = AppSession.getInstance().getMainUser().getCart_count();
        if (countCartInt == 0) {
            notificationCountTextView.setVisibility(View.GONE);
        } else if (countCartInt < 100) {
            notificationCountTextView.setText(String.valueOf(countCartInt));
            notificationCountTextView.setVisibility(View.VISIBLE);
        } else {
            notificationCountTextView.setText("99+");
        }
        FrameLayout cartLayout = (FrameLayout) customBarView.findViewById(R.id.cartIcon);
        ImageView ivCartButtonIc = (ImageView) customBarView.findViewById(R.id.cart_button_ic);
        // Hidden by default. It is shown only when a shopping cart config exists, is enabled, and
        // the user is not a guest.
        cartLayout.setVisibility(View.GONE);

        if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getShopping_cart() != null && AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getShopping_cart() != null) {
            Glide.with(this).load(AppSession.getInstance().getObvoMexClient().getShopping_cart().getCart_icon()).into(ivCartButtonIc);
        }

        if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getShopping_cart() != null && AppSession.getInstance().getObvoMexClient().getShopping_cart().isEnabled() && !AppUtils.isGuestUser()) {
            cartLayout.setVisibility(View.VISIBLE);

        } else {
            cartLayout.setVisibility(View.GONE);
        }

        AppUtils.changeHeaderImageViewTintColor(this, ivCartButtonIc);

        cartLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The cart opens only when checkGuestUserWithWarning returns true. It is passed an
                // empty product bundle.
                if (checkGuestUserWithWarning()) {
                    Intent cartIntent = new Intent(AdvancedVideoPlayerActivity.this, ShoppingCartActivity.class);

                    Bundle commerceUserBundleObject = new Bundle();
                    cartIntent.putExtra("productBundle", commerceUserBundleObject);
                    startActivity(cartIntent);
                }

            }
        });

        // Header precedence is the item's theme, then the main feed theme (falling back per field
        // to the community), then the community alone.
        if (newsFeedItem != null && newsFeedItem.getThemeInfo() != null) {
            ActionBarUtils.setCustomHeaderTitle(this, newsFeedItem.getThemeInfo().getName(), true);
            ActionBarUtils.setCustomHeaderLOGO(this, newsFeedItem.getThemeInfo().getLogo_image(), true, feedTopicShape, imageOptions);
        } else if (mainFeedThemeInfo != null) {
            ActionBarUtils.setCustomHeaderTitle(this, mainFeedThemeInfo.getName() != null ? mainFeedThemeInfo.getName() : AppSession.getInstance().getCommunity().getName(), true);
            ActionBarUtils.setCustomHeaderLOGO(this, mainFeedThemeInfo.getLogo_image() != null ? mainFeedThemeInfo.getLogo_image() : AppSession.getInstance().getCommunity().getIconUrl(), true, feedTopicShape, imageOptions);
        } else {
            ActionBarUtils.setCustomHeaderTitle(this, AppSession.getInstance().getCommunity().getName(), true);
            ActionBarUtils.setCustomHeaderLOGO(this, AppSession.getInstance().getCommunity().getIconUrl(), true, feedTopicShape, imageOptions);
        }

        customBarView.findViewById(R.id.toolbar_btn_back).setOnClickListener(this);
        try {
            // A null main feed theme or a malformed color string both land in the catch and give
            // black.
            customBarView.findViewById(R.id.home_button_feeds).setBackgroundColor(Color.parseColor(mainFeedThemeInfo.getHeader_theme_color()));
        } catch (Exception e) {
            customBarView.findViewById(R.id.home_button_feeds).setBackgroundColor(Color.BLACK);
        }
        AppUtils.changeHeaderImageViewTintColor(this, ((ImageView) customBarView.findViewById(R.id.toolbar_btn_back)));
        AppUtils.setTextColorOnToggle(this, customBarView.findViewById(R.id.custom_header_title));
        // This runs after the fallback above, so whatever background it applies wins.
        AppUtils.changeHeaderBackgroundFromApi(this, customBarView.findViewById(R.id.home_button_feeds));

        // Set up the Vizbee cast button in the custom action bar
        setVizbeeCastButton(customBarView, this);

        // Called again after the action bar is built, following the earlier call in initVideoList.
        AppUtils.changeStatusBarStuff(this);
    }

}
