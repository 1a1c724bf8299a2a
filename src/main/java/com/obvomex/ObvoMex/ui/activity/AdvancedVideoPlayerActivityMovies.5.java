/*
 * Runs the lower panel and header of the movie player screen. Three tab labels (season_name,
 * season_extra_name, videoShoppingMovies) are restyled by whichever tab is active, two ListViews
 * swap visibility, a poster thumbnail loads through Glide behind a spinner, and a custom toolbar
 * shows a cart badge and a back button. The tab methods share the view fields and the two color
 * strings, and they read client settings from the AppSession singleton. initVideoList must run
 * after both adapters exist, because it themes them and attaches them to the lists. The shopping
 * list keeps customRunnable's holder map in step with the rows on screen, rebuilding it on every
 * scroll.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.google.android.exoplayer2.Player;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.cart.ui.ShoppingCartActivity;
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.listeners.AvpUnlockListener;
import com.obvomex.ObvoMex.listeners.ClosedCaptioningClick;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerMoviesExtrasAdapter;
import com.obvomex.ObvoMex.ui.adapter.VideoShoppingAdapter;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.ui.widget.EndlessScrollListener;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.timer.SaleTimerTask;
import java.util.Observer;

public class AdvancedVideoPlayerActivityMovies extends BaseCastAdvancedVideoPlayerActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        CustomOoyalaPlayerLayout.PlayerTouchListener, Player.EventListener, AudioPlayerInterface.AudioPlayerCallback, BillingStateListener, CastInterface,
        AvpUnlockListener, ClosedCaptioningClick, CustomMediaController.MediaPlayerControl, CustomMediaController.OnAutoPlayListener, ContentAccessUtil.IapUnlockCallback, Popup.OnPopupItemClickListener, Observer {

    /**
     * Cached by getIntentDataSeries from getIntent(); stays null if no intent was delivered.
     */
    private Intent intent;
    private NewsFeedItem newsFeedItem;
    public Configuration configuration;
    private String url;
    private View listTop;
    private FeaturedFeeds mainFeedThemeInfo;
    private Bitmap thumb;
    // Need to take this movie id
    private long _movieId = -1;
    private ListView avpVideoList;
    /**
     * isMovieTabSelected must be false for the movie list's scroll listener to page in more items;
     * isExtraAvailable is one of the two conditions that let the tab methods restyle the labels.
     */
    private boolean isMovieTabSelected = true, isExtraAvailable = true;
    private AdvancedVideoPlayerMoviesExtrasAdapter adapter;
    /**
     * directTapPlay restarts casting only while this is false.
     */
    private boolean playerClicked = false;// Play/Pause button on control clicked
    private ProgressBar progressBar;
    /**
     * The shopping list's scroll listener skips all holder map work while this is null.
     */
    private SaleTimerTask customRunnable = null;

    /**
     * Footer spinner for avpVideoList, inflated and hidden in initVideoList.
     */
    private View progressBarLoadingMore;
    /**
     * Set to true by the shopping label's click handler; nothing in this class sets it back to
     * false.
     */
    private boolean isVideoShoppingTabSelected = false;
    private ListView movies_shopping_list;
    private VideoShoppingAdapter videoShoppingAdapter;

    private TextView season_name, season_extra_name, videoShoppingMovies;
    private ImageView series_image_image_view;
    private ImageView play_icon;

    private View customBarView = null;
    /**
     * Both strings hold the same value, so selected and unselected strokes match and the active
     * tab is distinguished by its solid fill and white text.
     */
    String selectedTabColor = "#1894c7",
            nonSelectedColor = "#1894c7";

    /**
     * Marks the first label as active: solid fill and stroke in selectedTabColor, with the other
     * two stroked in nonSelectedColor and given a zero-alpha fill. The list backgrounds turn black
     * unconditionally, but the labels are restyled only when extras exist or video shopping is
     * enabled both in the CMS and for this item. Each label background must be a GradientDrawable
     * or the cast throws.
     */
    private void updateSeasonNameTab() {
        findViewById(R.id.list_layout).setBackgroundColor(Color.BLACK);
        avpVideoList.setBackgroundColor(Color.BLACK);
        if (isExtraAvailable || (isVideoShoppingEnabledFromCMS() && newsFeedItem.isVideo_shopping())) {
            GradientDrawable drawable = (GradientDrawable) season_name.getBackground();
            drawable.setColor(Color.parseColor(selectedTabColor));
            drawable.setStroke(1, Color.parseColor(selectedTabColor));
            season_name.setGravity(Gravity.CENTER);
            // These null checks guard only the text colors; the fill and stroke changes above and
            // below run either way.
            if ((AppSession.getInstance().getObvoMexClient() != null)) {
                if (AppSession.getInstance().getObvoMexClient().getVideo_shopping() != null && AppSession.getInstance().getObvoMexClient().getVideo_shopping().isEnable_video_shopping()) {
                    season_name.setTextColor(Color.WHITE);
                    videoShoppingMovies.setTextColor(Color.parseColor(nonSelectedColor));
                    season_extra_name.setTextColor(Color.parseColor(nonSelectedColor));
                }
            }
            drawable = (GradientDrawable) season_extra_name.getBackground();
            drawable.setStroke(1, Color.parseColor(nonSelectedColor));
            drawable.setColor(Color.parseColor("#00000000"));
            drawable = (GradientDrawable) videoShoppingMovies.getBackground();
            drawable.setStroke(1, Color.parseColor(nonSelectedColor));
            drawable.setColor(Color.parseColor("#00000000"));
        }
    }

    /**
     * Outlines the shopping label, takes its text from the client's trimmed video_shopping_label,
     * and wires the click that swaps lists. getObvoMexClient() is dereferenced without a check, so
     * the client must already be loaded.
     */
    private void setVideoShoppingTab() {
        GradientDrawable drawable = (GradientDrawable) videoShoppingMovies.getBackground();
        drawable.setStroke(1, Color.parseColor(selectedTabColor));
        drawable.setColor(Color.parseColor("#00000000"));
        if (AppSession.getInstance().getObvoMexClient().getVideo_shopping() != null && AppSession.getInstance().getObvoMexClient().getVideo_shopping().isEnable_video_shopping()) {
            videoShoppingMovies.setText(AppSession.getInstance().getObvoMexClient().getVideo_shopping().getVideo_shopping_label().trim());
        }
        // A click hides the movie list, shows the shopping list and restyles the tabs. Nothing
        // here switches back.
        videoShoppingMovies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isVideoShoppingTabSelected = true;
                avpVideoList.setVisibility(View.GONE);
                movies_shopping_list.setVisibility(View.VISIBLE);
                onVideoShoppingTabSelected();
            }
        });
        // Runs before the scroll listener is attached, so the first scroll event can find
        // customRunnable already set.
        startTimerTask();
        // onLoadMore is empty, so the shopping list never pages from here; the override exists
        // only to track visible rows.
        movies_shopping_list.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                if (customRunnable != null) {
                    // Rebuild the map of row holders for the rows currently on screen
                    synchronized (customRunnable.getVideoRowHolderHashMap()) {
                        // Clearing first drops holders for rows that scrolled off screen. Holding
                        // the lock on the map lets other code that synchronizes on the same map
                        // avoid seeing it half rebuilt.
                        customRunnable.getVideoRowHolderHashMap().clear();
                        // ListView returns -1 (INVALID_POSITION) when no rows are laid out, in
                        // which case the map is left empty.
                        if (movies_shopping_list.getFirstVisiblePosition() != -1 && movies_shopping_list.getLastVisiblePosition() != -1) {
                            for (int i = movies_shopping_list.getFirstVisiblePosition(); i <= movies_shopping_list.getLastVisiblePosition(); i++) {
                                NewsFeedItem model = (NewsFeedItem) movies_shopping_list.getItemAtPosition(i);
                                // Keys are adapter positions. With rows 4 to 7 visible the map
                                // holds keys 4, 5, 6 and 7, each mapped to the live row's tag cast
                                // to VideoRowHolder.
                                customRunnable.getVideoRowHolderHashMap().put(i, (VideoShoppingAdapter.VideoRowHolder) getViewByPosition(i, movies_shopping_list).getTag());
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
     * Returns the row view for an adapter position. With first visible position 10 and 5 children,
     * the last visible position is 14; pos 12 gives child index 12 - 10 = 2. pos 20 is off screen,
     * so the adapter builds a detached row with a null convertView. Footer views count among the
     * children.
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

    /**
     * Mirror of updateSeasonNameTab for the shopping label: its fill is set to selectedTabColor
     * and the other two get a zero-alpha fill. When the client has shopping enabled, its stroke is
     * then reset to nonSelectedColor. Unlike updateSeasonNameTab, getObvoMexClient() is not
     * null-checked here.
     */
    private void onVideoShoppingTabSelected() {
        findViewById(R.id.list_layout).setBackgroundColor(Color.BLACK);
        avpVideoList.setBackgroundColor(Color.BLACK);
        if (isExtraAvailable || (isVideoShoppingEnabledFromCMS() && newsFeedItem.isVideo_shopping())) {
            GradientDrawable drawable = (GradientDrawable) videoShoppingMovies.getBackground();
            drawable.setColor(Color.parseColor(selectedTabColor));
            drawable = (GradientDrawable) season_name.getBackground();
            drawable.setStroke(1, Color.parseColor(nonSelectedColor));
            drawable.setColor(Color.parseColor("#00000000"));
            drawable = (GradientDrawable) season_extra_name.getBackground();
            drawable.setStroke(1, Color.parseColor(nonSelectedColor));
            drawable.setColor(Color.parseColor("#00000000"));
            if (AppSession.getInstance().getObvoMexClient().getVideo_shopping() != null && AppSession.getInstance().getObvoMexClient().getVideo_shopping().isEnable_video_shopping()) {
                season_name.setTextColor(Color.parseColor(nonSelectedColor));
                season_extra_name.setTextColor(Color.parseColor(nonSelectedColor));
                videoShoppingMovies.setTextColor(Color.WHITE);
                ((GradientDrawable) videoShoppingMovies.getBackground()).setStroke(1, Color.parseColor(nonSelectedColor));
            }
        }
    }

    /**
     * Fires only when the play/pause control was not clicked and the extras adapter holds at least
     * one item, then passes true to restartCasting.
     */
    private void directTapPlay() {
        if (!playerClicked) {
            if (adapter.getAllItems().size() > 0) {
                restartCasting(true);
            }
        }
    }

    /**
     * Styles the extras label as active and the other two as outlined. The try block matters
     * because getVideo_shopping() is dereferenced without a null check: a null there, or a
     * background that is not a GradientDrawable, is printed and leaves the tabs partly styled.
     */
    private void updateMovieExtraTab() {
        findViewById(R.id.list_layout).setBackgroundColor(Color.BLACK);
        avpVideoList.setBackgroundColor(Color.BLACK);
        try {
            if (isExtraAvailable || (isVideoShoppingEnabledFromCMS() && newsFeedItem.isVideo_shopping())) {
                GradientDrawable drawable = (GradientDrawable) season_extra_name.getBackground();
                drawable.setColor(Color.parseColor(selectedTabColor));
                if (AppSession.getInstance().getObvoMexClient().getVideo_shopping().isEnable_video_shopping()) {
                    season_extra_name.setTextColor(Color.WHITE);
                    season_name.setTextColor(Color.parseColor(nonSelectedColor));
                    videoShoppingMovies.setTextColor(Color.parseColor(nonSelectedColor));
                }
                drawable = (GradientDrawable) season_name.getBackground();
                drawable.setStroke(1, Color.parseColor(nonSelectedColor));
                drawable.setColor(Color.parseColor("#00000000"));
                drawable = (GradientDrawable) videoShoppingMovies.getBackground();
                drawable.setStroke(1, Color.parseColor(nonSelectedColor));
                drawable.setColor(Color.parseColor("#00000000"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The play icon is shown before anything else, so it stays visible even if the image never
     * loads. Any null along the getContent().getImages().getThumbnail() chain lands in the catch
     * and is logged.
     */
    private void loadSeasonImage() {
        try {
            play_icon.setVisibility(View.VISIBLE);
            if (newsFeedItem.getContent().getImages().getThumbnail().getOriginalUrl() != null && !newsFeedItem.getContent().getImages().getThumbnail().getOriginalUrl().isEmpty()) {
                // Clears the previous poster and raises the spinner above it before the request
                // starts.
                series_image_image_view.setImageResource(android.R.color.transparent);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.bringToFront();
                Glide.with(AdvancedVideoPlayerActivityMovies.this).load(newsFeedItem.getContent().getImages().getThumbnail().getOriginalUrl()).asBitmap().listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // Both callbacks hide the spinner. Returning false lets Glide run its
                        // default handling, so the bitmap also goes into the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        series_image_image_view.setImageBitmap(resource);
                        return false;
                    }
                }).into(series_image_image_view);
            }

        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    /**
     * Binds both adapters and chooses the theme: a non-empty video_shopping_theme selects
     * setDarkTheme, otherwise the default colors apply. The client must be non-null. Both lists
     * route item clicks to this activity.
     */
    private void initVideoList(int themeColor) {
        listTop = findViewById(R.id.list_top_bar);
        avpVideoList = findViewById(R.id.movies_episode_list);
        movies_shopping_list = findViewById(R.id.movies_video_shopping_list);
        avpVideoList.setAdapter(adapter);
        movies_shopping_list.setAdapter(videoShoppingAdapter);
        if (AppSession.getInstance().getObvoMexClient().getVideo_shopping() != null &&
                !TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getVideo_shopping().getVideo_shopping_theme())) {
            setDarkTheme();
        } else {
            setAVPBackgroundColor();
        }
        avpVideoList.setOnItemClickListener(this);
        movies_shopping_list.setOnItemClickListener(this);
        // Passes 3 to EndlessScrollListener. Loading more happens only on the non-movie tab and
        // only while the adapter's pagination has a non-blank next link.
        avpVideoList.setOnScrollListener(new EndlessScrollListener(3) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!isMovieTabSelected && adapter.getPagination() != null && !StringUtils.isBlank(adapter.getPagination().getNext()))
                    fetchRelatedVideos();
            }
        });

        // Inflated with no parent and attached once as the movie list footer, hidden until a load
        // is in progress.
        progressBarLoadingMore = getLayoutInflater().inflate(R.layout.progress_bar_loading_layout, null);
        ProgressBar progress = progressBarLoadingMore.findViewById(R.id.progressBar1);
        AppUtils.changeIndeterminateProgressColor(AdvancedVideoPlayerActivityMovies.this, progress);
        AppUtils.changeStatusBarStuff(AdvancedVideoPlayerActivityMovies.this);
        progress.setIndeterminate(true);
        avpVideoList.addFooterView(progressBarLoadingMore);
        progressBarLoadingMore.setVisibility(View.GONE);
    }

    /**
     * The divider color is derived from black by AppUtils.getDarkerColor with a factor of 30, and
     * both adapters share it.
     */
    private void setDarkTheme() {
        // Movie list dark theme background
        adapter.setRowColor(Color.BLACK);
        avpVideoList.setBackgroundColor(Color.BLACK);
        int factor = 30;
        int darkerColor = AppUtils.getDarkerColor(Color.BLACK, factor);
        adapter.setDividerColor(darkerColor);
        videoShoppingAdapter.setRowColor(Color.BLACK);
        videoShoppingAdapter.setDividerColor(darkerColor);
        movies_shopping_list.setBackgroundColor(Color.BLACK);
        findViewById(R.id.list_layout).setBackgroundColor(Color.BLACK);
    }

    /**
     * Gives both adapters the same row and divider colors; list_layout ends up black under either
     * theme.
     */
    private void setAVPBackgroundColor() {
        // Default movie list background
        adapter.setRowColor(Color.parseColor("#000000"));
        adapter.setDividerColor(Color.parseColor("#a3161616"));
        avpVideoList.setBackgroundColor(Color.parseColor("#000000"));
        videoShoppingAdapter.setRowColor(Color.parseColor("#000000"));
        videoShoppingAdapter.setDividerColor(Color.parseColor("#a3161616"));
        movies_shopping_list.setBackgroundColor(Color.parseColor("#000000"));
        findViewById(R.id.list_layout).setBackgroundColor(Color.BLACK);
    }

    /**
     * Builds the toolbar. The view is inflated without a parent and then installed by
     * ActionBarUtils, after which its parent is cast to Toolbar. Zeroing the padding and content
     * insets lets the custom view span the full width.
     */
    private void setCustomActionBar() {
        LayoutInflater inflator = LayoutInflater.from(this);

        customBarView = inflator.inflate(R.layout.movies_custom_action_bar, null);

        TextView tvGenre = customBarView.findViewById(R.id.tvGenre);
        ActionBarUtils.setCustomView(this, customBarView);
        ActionBarUtils.setDisplayShowCustomEnabled(this, true);
        Toolbar parent = (Toolbar) customBarView.getParent();
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0, 0);

        ActionBarUtils.setTitle(this, getString(R.string.movies_text));
        ActionBarUtils.setCustomHeaderTitle(this, getString(R.string.movies_text), true);
        TextView textViewCount = customBarView.findViewById(R.id.notification_count);
        int count = AppSession.getInstance().getMainUser().getCart_count();
        // Badge rule: 0 hides it, 1 to 99 shows the exact number, and 100 or more sets the text to
        // 99+ (150 becomes 99+).
        if (count == 0) {
            textViewCount.setVisibility(View.GONE);
        } else if (count < 100) {
            textViewCount.setText(String.valueOf(count));
            textViewCount.setVisibility(View.VISIBLE);
        } else {
            textViewCount.setText("99+");
        }

        final FrameLayout cartLayout = customBarView.findViewById(R.id.cartIcon);
        final ImageView cartImageView = customBarView.findViewById(R.id.cart_button_ic);

        cartLayout.setVisibility(View.VISIBLE);
        // Replaces the VISIBLE set just above. The cart shows only when the client's shopping_cart
        // exists and is enabled and the user is not a guest.
        if ((AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getShopping_cart() != null && AppSession.getInstance().getObvoMexClient().getShopping_cart().isEnabled()) && !AppUtils.isGuestUser())
            cartLayout.setVisibility(View.VISIBLE);
        else
            cartLayout.setVisibility(View.GONE);

        if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getShopping_cart() != null) {
            Glide.with(this).load(AppSession.getInstance().getObvoMexClient().getShopping_cart().getCart_icon()).into(cartImageView);
        }
        AppUtils.changeHeaderImageViewTintColor(AdvancedVideoPlayerActivityMovies.this, cartImageView);
        cartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the cart only when checkGuestUserWithWarning passes, with an empty bundle
                // under the key "productBundle".
                if (checkGuestUserWithWarning()) {
                    Intent intent = new Intent(AdvancedVideoPlayerActivityMovies.this, ShoppingCartActivity.class);
                    Bundle bundle = new Bundle();
                    intent.putExtra("productBundle", bundle);
                    startActivity(intent);
                }
            }
        });
        ImageView imageButtonBack = customBarView.findViewById(R.id.toolbar_btn_back);
        imageButtonBack.setOnClickListener(this);
        TextView customHeaderTitle = customBarView.findViewById(R.id.custom_header_title);
        // The client's movie heading replaces the title only when it is non-blank after trimming;
        // otherwise the title set above stays.
        if (AppSession.getInstance().getObvoMexClient().getMovie_heading_label() != null
                && !AppSession.getInstance().getObvoMexClient().getMovie_heading_label().trim().isEmpty()) {
            customHeaderTitle.setText(AppSession.getInstance().getObvoMexClient().getMovie_heading_label());
        }


        // A null mainFeedThemeInfo, or a color string that Color.parseColor rejects, falls back to
        // black. changeHeaderBackgroundFromApi below may then repaint the same view.
        try {
            customBarView.findViewById(R.id.home_button_feeds).setBackgroundColor(Color.parseColor(mainFeedThemeInfo.getHeader_theme_color()));
        } catch (Exception e) {
            customBarView.findViewById(R.id.home_button_feeds).setBackgroundColor(Color.BLACK);
        }

        AppUtils.changeHeaderImageViewTintColor(AdvancedVideoPlayerActivityMovies.this, imageButtonBack);
        AppUtils.setTextColorOnToggle(AdvancedVideoPlayerActivityMovies.this, customHeaderTitle);
        AppUtils.setTextColorOnToggle(AdvancedVideoPlayerActivityMovies.this, tvGenre);
        AppUtils.changeHeaderBackgroundFromApi(AdvancedVideoPlayerActivityMovies.this, customBarView.findViewById(R.id.home_button_feeds));
        // Adds the cast button to the custom bar through the inherited cast helper.
        setVizbeeCastButton(customBarView, this);
        AppUtils.changeStatusBarStuff(AdvancedVideoPlayerActivityMovies.this);
    }

    /**
     * Stores the current configuration and reads the movie id from the intent, defaulting to -1.
     * Any exception inside is only logged, so fields not yet set keep their earlier values.
     */
    private void getIntentDataSeries() {
        configuration = getResources().getConfiguration();
        intent = getIntent();
        if (intent != null) {
            try {
                _movieId = intent.getLongExtra("movie_id", -1);
                thumb = ThumbnailUtils.createVideoThumbnail(url, MediaStore.Video.Thumbnails.MINI_KIND);
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }

        }
    }

}
