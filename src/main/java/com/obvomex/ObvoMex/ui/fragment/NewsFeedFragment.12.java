/*
 * Drives a news feed fragment: it decides whether the self-publish floating button appears and how
 * it looks, fetches a deal's details before opening the deal screen, and finds a row's view holder
 * in the feed list. It registers for many callbacks (drawer, audio player, billing, downloads,
 * dialogs, group clicks), most of which have empty bodies here. The button logic reads the user's
 * publish detail from AppDelegate and the post settings from AppSession on every call. The deal
 * lookup runs on its own thread and reports back through the inherited progress and warning
 * dialogs.
 */
package com.obvomex.ObvoMex.ui.fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.DealDetailBean;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.VerifyDetailBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.enums.GoLiveButtonOptionEnum;
import com.obvomex.ObvoMex.enums.LiveButtonShowOnEnum;
import com.obvomex.ObvoMex.listeners.FeedHeaderSetUp;
import com.obvomex.ObvoMex.listeners.MerchandiseFilterCallback;
import com.obvomex.ObvoMex.ui.activity.DealsDetailActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapterFeed;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemLongClickListener;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.GroupClickListener;

import java.net.HttpURLConnection;

public class NewsFeedFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SearchView.OnQueryTextListener, DrawerLayout.DrawerListener, AudioPlayerInterface.AudioPlayerCallback, BillingStateListener, FeedHeaderSetUp, MerchandiseFilterCallback, NewsFeedAdapterFeed.SongChangeProgress, OnSubItemClickListener<Response>, OnSubItemLongClickListener<Response>, BaseFragment.DownloaderListener, IDialogListener, GroupClickListener {

  /**
   * The feed list; getViewByPosition always reads holders from this field, whatever list is passed
   * to it.
   */
  private RecyclerView listView;

  /**
   * Self-publish button; setVisiblityOfSelfPublishButton makes it visible and gives it a click
   * handler when the user may publish and the live button belongs on the feed.
   */
  public ImageView fab;

  /**
     This function is for visiblity of self publish button.
     */
    private void setVisiblityOfSelfPublishButton() {
        // Returns early without an activity or when isAlive reports false, since the later steps
        // need a context and the button's view.
        if (getActivity() == null || !isAlive()) {
            return;
        }
        VerifyDetailBean verifyDetailBean = AppDelegate.getInstance().getUserSelfPublishDetail();
        // A null detail, or a user who cannot publish, leaves the button as it is.
        if (verifyDetailBean != null && verifyDetailBean.isCan_publish_content()) {
            // Only FEED or BOTH place the live button on this screen; any other value leaves the
            // button untouched and without a click handler.
            if (AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getLiveButtonShowOn() == LiveButtonShowOnEnum.FEED || AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getLiveButtonShowOn() == LiveButtonShowOnEnum.BOTH) {
                // A custom button with a non-empty image link shows that image; otherwise the
                // default button is simply made visible.
                if (AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getGoLiveButtonOption() == GoLiveButtonOptionEnum.CUSTOM_BUTTON && !TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getLiveImageButtonLink())) {
                    // Pixel size for 100 dp, final so the Glide callback below can use it as both
                    // width and height.
                    final int size = AppUtils.dpToPx(getContext(), 100);
                    // Padding is cleared so the circular image fills the whole button.
                    fab.setPadding(0, 0, 0, 0);
                    // Glide loads the link as a bitmap, caching it on disk, and hands it to the
                    // target asynchronously; in this branch the button becomes visible only once
                    // the image arrives.
                    Glide.with(getBaseActivity()).load(AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getLiveImageButtonLink()).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {

                            // A null bitmap leaves the button unchanged.
                            if (bitmap == null)
                                return;
                            fab.getLayoutParams().height = size;
                            fab.getLayoutParams().width = size;
                            fab.setImageBitmap(AppUtils.createCircleBitmap(bitmap));
                            fab.setVisibility(View.VISIBLE);
                        }
                    });

                } else {
                    fab.setVisibility(View.VISIBLE);
                }
                // The click handler is attached in both branches, before the custom image has
                // loaded.
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        animateFAB();
                    }
                });
            }
        }
    }

    /**
     * Runs the deal lookup on a new thread instead of the caller's, so a progress dialog is
     * expected to be showing; every path that reaches a result dismisses it.
     */
    private void getDealDetail(final NewsFeedItem feed) {
        Thread getDetailThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Response restGetDealDetail = RestContext.GetDealDetail("" + feed.getContent().getId());
                if (restGetDealDetail != null && restGetDealDetail.isSuccess()) {
                    // A successful response is cast to DealDetailBean, so GetDealDetail must
                    // return that type on success.
                    final DealDetailBean bean = (DealDetailBean) restGetDealDetail;
                    // A sold-out deal shows the bean's sold-out text and never opens the detail
                    // screen.
                    if (bean.isIs_sold_out()) {

                        dismissProgressDialog();
                        showWarningDialog(bean.getSold_out_text());
                        return;
                    }
                    // The bean is stored on the item before it is turned into JSON, so the detail
                    // screen receives the deal detail with the item under the key
                    // extra_quiz_feed_item.
                    feed.setDealDetailBean(bean);
                    Intent intent = new Intent(getActivity(), DealsDetailActivity.class);
                    intent.putExtra("extra_quiz_feed_item", ConversionHelper.objectToJson(feed));
                    dismissProgressDialog();
                    startActivity(intent);
                } else {
                    dismissProgressDialog();
                    if (restGetDealDetail != null) {
                        // Status 406 (Not Acceptable) is taken as an expired deal and shows the
                        // item's expired text; any other failure shows the generic failure string,
                        // and a null response shows no warning at all.
                        if (restGetDealDetail.getHttpStatusCode() != HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
                            showWarningDialog(getString(R.string.message_reset_password_fail));
                        } else {
                            showWarningDialog(feed.getContent().getDeal_expired_text());
                        }

                    }
                }
            }
        });
        getDetailThread.start();

    }

  /**
   * Returns the holder at an adapter position in the field's list, or null when no laid-out holder
   * exists there; both branches return the same lookup and differ only in the layout manager cast.
   */
  public RecyclerView.ViewHolder getViewByPosition(int position, RecyclerView listView) {
        if (this.listView.getLayoutManager() instanceof GridLayoutManager) {
            ((GridLayoutManager) listView.getLayoutManager()).findFirstVisibleItemPosition();
            return this.listView.findViewHolderForAdapterPosition(position);
        } else {
            ((LinearLayoutManager) listView.getLayoutManager()).findFirstVisibleItemPosition();
            return this.listView.findViewHolderForAdapterPosition(position);
        }

    }

  enum updateType {UPDTAE_PLAY_PAUSE, UPDATE_TIME,UPDATE_PROGRESS};

  public enum RefreshType {LIVE_CHAT_COMPLETE,COMPLETE_ITEM,DEAL_EXPIRED,DEAL_SOLD_OUT,REFRESH_LIKE_COMMENT_COUNT}

    /**
     * The download listener callbacks below have empty bodies, so download events cause no change
     * here.
     */
    @Override
    public void showDownloadingOptions() {


    }

    @Override
    public void onStartDownload() {

    }

    @Override
    public void onDownloadCompletion() {

    }

    @Override
    public void onConectionError() {

    }

    @Override
    public void onError(String message) {

    }

    private void loadDataInWebView(WebView webView, String feedItem) {
    }

    /**
     * Always returns false.
     */
    @Override
    public boolean doHandleLockAudio() {
        return false;
    }

    @Override
    public void onGroupReadyForTracker(NewsFeedItem feed) {

    }

    @Override
    public void onAutoResume() {

    }

    /**
     * Only defers to the base class; no extra teardown happens here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    /**
     * The song progress and player callbacks below have empty bodies here.
     */
    @Override
    public void onSongProgressSetZero(View view) {
    }

    @Override
    public void onShowProgress() {

    }

    @Override
    public void resetPlayerInfo(int firstVisibleItemPosition) {

    }

    @Override
    public void onBufferingUpdate(int percent) {

    }
}
