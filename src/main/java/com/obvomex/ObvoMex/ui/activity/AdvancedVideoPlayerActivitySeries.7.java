package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import com.bumptech.glide.Glide;
import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.google.android.exoplayer2.Player;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.cart.ui.ShoppingCartActivity;
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.listeners.ClosedCaptioningClick;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerSeriesEpisodesAdapter;
import com.obvomex.ObvoMex.ui.adapter.FilterRecyclerViewAdapterSeries;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.VizbeeProxy;
import java.util.Observer;

/**
 * Player screen for a series' episodes, with a custom action bar that has a season selector, a
 * cart badge and a cast button.
 */
public class AdvancedVideoPlayerActivitySeries extends BaseCastAdvancedVideoPlayerActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DrawerLayout.DrawerListener,
        CustomOoyalaPlayerLayout.PlayerTouchListener, Player.EventListener, AudioPlayerInterface.AudioPlayerCallback, BillingStateListener, CastInterface, ClosedCaptioningClick, ParentBaseActivity.AlertButtonListener, CustomMediaController.MediaPlayerControl, CustomMediaController.OnAutoPlayListener, ContentAccessUtil.IapUnlockCallback, Popup.OnPopupItemClickListener, Observer {
    protected FilterRecyclerViewAdapterSeries filterRecyclerViewAdapter;
    private Intent intent;
    private View loaderView;

    private LinearLayout season_down_carrot;
    private DrawerLayout drawerLayout;
    private TextView custom_header_title;
    private ImageView toolbar_btn_back;
    private View customBarView = null;
    private TextView tvGenre;
    private NewsFeedItem newsFeedItem;
    private FeaturedFeeds mainFeedThemeInfo;
    private AdvancedVideoPlayerSeriesEpisodesAdapter adapter;
    private String selectedSeasonTitle = null;
    private long id = -1L;

    private void setCustomActionBar() {
        customBarView = LayoutInflater.from(this).inflate(R.layout.mgm_custom_action_bar, null);

        tvGenre = (TextView) customBarView.findViewById(R.id.tvGenre);
        ImageView down_carrot_img = (ImageView) customBarView.findViewById(R.id.down_carrot_img);
        down_carrot_img.setVisibility(View.VISIBLE);

        ActionBarUtils.setCustomView(this, customBarView);
        ActionBarUtils.setDisplayShowCustomEnabled(this, true);

        // The Toolbar parent exists only after setCustomView has attached the bar. Zeroing padding
        // and insets lets the custom bar span the toolbar edge to edge.
        Toolbar parent = (Toolbar) customBarView.getParent();
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0, 0);
        TextView notification_count = (TextView) customBarView.findViewById(R.id.notification_count);
        int countValue = AppSession.getInstance().getMainUser().getCart_count();
        // Badge rule: a count of 0 hides the badge, 1 to 99 shows the number, and 100 or more
        // shows "99+". For example, 7 shows "7" and 250 shows "99+".
        if (countValue == 0) {
            notification_count.setVisibility(View.GONE);
        } else if (countValue < 100) {
            notification_count.setText(String.valueOf(countValue));
            notification_count.setVisibility(View.VISIBLE);
        } else {
            notification_count.setText("99+");
        }
        FrameLayout cartIcon = (FrameLayout) customBarView.findViewById(R.id.cartIcon);
        ImageView cart_button_ic = (ImageView) customBarView.findViewById(R.id.cart_button_ic);
        cartIcon.setVisibility(View.VISIBLE);
        if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getShopping_cart() != null) {
            Glide.with(this).load(AppSession.getInstance().getObvoMexClient().getShopping_cart().getCart_icon()).into(cart_button_ic);
        }
        // This decides the cart icon's final visibility, overriding the earlier VISIBLE: it shows
        // only when the cart is configured and enabled and the user is not a guest.
        if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getShopping_cart() != null && AppSession.getInstance().getObvoMexClient().getShopping_cart().isEnabled() && !AppUtils.isGuestUser()) {
            cartIcon.setVisibility(View.VISIBLE);
        } else {
            cartIcon.setVisibility(View.GONE);
        }

        AppUtils.changeHeaderImageViewTintColor(this, cart_button_ic);

        cartIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkGuestUserWithWarning()) {
                    Intent intent = new Intent(AdvancedVideoPlayerActivitySeries.this, ShoppingCartActivity.class);
                    Bundle dataBundle = new Bundle();
                    intent.putExtra("productBundle", dataBundle);
                    startActivity(intent);
                }
            }
        });

        ActionBarUtils.setTitle(this, getString(R.string.epishods_plural));
        ActionBarUtils.setCustomHeaderTitle(this, getString(R.string.epishods_plural), true);
        // When the cast button is showing, the season label gets less room. On a 1080 px wide
        // screen that is 216 px instead of 270 px.
        if (VizbeeProxy.isVizbeeButtonVisible(customBarView)) {
            tvGenre.setMaxWidth((getResources().getDisplayMetrics().widthPixels / 5));
        } else
            tvGenre.setMaxWidth((getResources().getDisplayMetrics().widthPixels / 4));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 1, 0, 0);
        tvGenre.setLayoutParams(layoutParams);

        season_down_carrot = (LinearLayout) customBarView.findViewById(R.id.season_down_carrot);
        // The season selector and drawer are enabled only when there is more than one season; with
        // zero or one, the drawer is locked closed so it cannot be swiped open. Both branches use
        // drawerLayout, so it must be assigned before this method runs.
        if (filterRecyclerViewAdapter != null && filterRecyclerViewAdapter.getItemCount() > 1) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            season_down_carrot.setVisibility(View.VISIBLE);
            season_down_carrot.setOnClickListener(this);
        } else {
            season_down_carrot.setVisibility(View.GONE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        // Applies the stored season title now that tvGenre has been inflated.
        setSelectedSeasonTitle(selectedSeasonTitle);
        if (newsFeedItem == null)
            tvGenre.setVisibility(View.GONE);
        else
            tvGenre.setVisibility(View.VISIBLE);

        // Custom button Back
        toolbar_btn_back = (ImageView) customBarView.findViewById(R.id.toolbar_btn_back);
        toolbar_btn_back.setOnClickListener(this);

        // Custom Title
        custom_header_title = (TextView) customBarView.findViewById(R.id.custom_header_title);
        // The API label replaces the layout's title only when it is non-null and not blank; a
        // label of only spaces is ignored.
        if (AppSession.getInstance().getObvoMexClient().getEpisode_heading_label() != null && !AppSession.getInstance().getObvoMexClient().getEpisode_heading_label().trim().isEmpty())
            custom_header_title.setText(AppSession.getInstance().getObvoMexClient().getEpisode_heading_label());

        // Custom Header
        try {
            // If the theme is null or its colour string is not parseable, an exception is thrown
            // and the header falls back to black.
            customBarView.findViewById(R.id.home_button_feeds).setBackgroundColor(Color.parseColor(mainFeedThemeInfo.getHeader_theme_color()));
        } catch (Exception e) {
            customBarView.findViewById(R.id.home_button_feeds).setBackgroundColor(Color.BLACK);
        }
        // Header tint and text colors
        AppUtils.changeHeaderImageViewTintColor(this, toolbar_btn_back);
        AppUtils.setTextColorOnToggle(this, custom_header_title);
        AppUtils.setTextColorOnToggle(this, tvGenre);
        AppUtils.changeHeaderImageViewTintColor(this, down_carrot_img);
        AppUtils.changeHeaderBackgroundFromApi(this, customBarView.findViewById(R.id.home_button_feeds));
        setVizbeeCastButton(customBarView, this);
        AppUtils.changeStatusBarStuff(this);
    }

    private void updateCartCount() {
        try {
            // Does nothing until setCustomActionBar has built the bar.
            if (customBarView != null) {
                MainUser mainUser = AppSession.getInstance().getMainUser();
                TextView notification_count = (TextView) customBarView.findViewById(R.id.notification_count);
                if (mainUser.getCart_count() == 0) {
                    notification_count.setVisibility(View.GONE);
                } else if (mainUser.getCart_count() < 100) {
                    notification_count.setText(String.valueOf(mainUser.getCart_count()));
                    notification_count.setVisibility(View.VISIBLE);
                } else {
                    notification_count.setText("99+");
                    notification_count.setVisibility(View.VISIBLE);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getPageNumberAlbum() {
        if (adapter != null && adapter.getPagination() != null && adapter.getPagination().getNext() != null) {
            // Returns the "page" query value of the next-page link, so "...?page=3" gives "3". If
            // the link has no page parameter, getQueryParameter returns null. "1" is returned when
            // there is no adapter, pagination or next link.
            return Uri.parse(adapter.getPagination().getNext()).getQueryParameter("page");
        } else
            return "1";
    }

    private void setSelectedSeasonTitle(String selectedSeasonTitle) {
        try {
            // Skipped until the action bar has inflated tvGenre. A null or empty title falls back
            // to "Season".
            if (tvGenre != null) {
                if (selectedSeasonTitle == null || selectedSeasonTitle.isEmpty())
                    this.tvGenre.setText("Season");
                else
                    this.tvGenre.setText(selectedSeasonTitle);
                tvGenre.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setLoaderVisible(boolean isVisible) {
        if (isVisible) {
            loaderView.setVisibility(View.VISIBLE);
            // Raising the loader keeps it drawn above its siblings. loaderView must be assigned
            // before this is called.
            loaderView.bringToFront();
        } else
            loaderView.setVisibility(View.GONE);
    }
}
