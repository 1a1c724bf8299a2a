package com.obvomex.ObvoMex.ui.activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.google.android.exoplayer2.Player;
import com.google.gson.Gson;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.ClosedCaptioningClick;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerSeriesEpisodesAdapter;
import com.obvomex.ObvoMex.ui.adapter.FilterRecyclerViewAdapterSeries;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.text.NumberFormat;
import java.util.Observer;

public class AdvancedVideoPlayerActivitySeries extends BaseCastAdvancedVideoPlayerActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        DrawerLayout.DrawerListener, CustomOoyalaPlayerLayout.PlayerTouchListener, Player.EventListener, AudioPlayerInterface.AudioPlayerCallback,
        BillingStateListener, CastInterface, ClosedCaptioningClick, ParentBaseActivity.AlertButtonListener, CustomMediaController.MediaPlayerControl,
        CustomMediaController.OnAutoPlayListener, ContentAccessUtil.IapUnlockCallback, Popup.OnPopupItemClickListener, Observer {


    private boolean flagPlaying;
    private DrawerLayout drawerLayout;
    private ImageView toolbar_btn_back;
    private boolean isReplayAnimationOnGoing;
    private Intent intent;
    private boolean commentClicked;
    protected FilterRecyclerViewAdapterSeries filterRecyclerViewAdapter;
    private NewsFeedResponse seasionBean;
    private boolean allCardLocked = true;
    private String selectedSeasonTitle = null;
    private AdvancedVideoPlayerSeriesEpisodesAdapter adapter;
    private TextView tvGenre;
    private TextView custom_header_title;
    private NewsFeedItem newsFeedItem;


    /**
     * Entering season selection pauses playback. flagPlaying records whether video was running, so
     * changeCustomActionBarOnDone resumes only in that case.
     */
    public void changeCustomActionBarOnGenre() {
        tvGenre.setText(getResources().getString(R.string.title_done));
        custom_header_title.setEnabled(false);
        if (isPlaying()) {
            flagPlaying = true;
            pause();
        } else {
            flagPlaying = false;
        }
    }

    public void changeCustomActionBarOnDone() {
        try {
            // The filter adapter's selected position indexes the season cards. An out-of-range
            // position, a missing bean or a card of another type throws and is logged, and the
            // previous title stays.
            int pos = filterRecyclerViewAdapter.selectedSeasonPosition;

            selectedSeasonTitle = ((NewsFeedItem) seasionBean.getCards().get(pos)).getContent().getTitle();

            setSelectedSeasonTitle(selectedSeasonTitle);

        } catch (Exception ex) {
            AndroidLogger.logException(ex.getMessage());
        }

        // Playback resumes and the header controls are re-enabled even when the title update above
        // failed.
        if (flagPlaying) {
            start();
        }

        toolbar_btn_back.setEnabled(true);
        toolbar_btn_back.setClickable(true);
        custom_header_title.setEnabled(true);
    }

    /**
     * The drawer sits on the right edge. DrawerLayout throws IllegalArgumentException when no
     * drawer view has that gravity, and that is logged, not propagated.
     */
    public void openNavigationDrawer() {
        try {
            if (drawerLayout != null) {
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        } catch (IllegalArgumentException e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    public void closeNavigationDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        }
    }

    /**
     * Reports false when no drawer layout is set.
     */
    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.RIGHT);
    }

    // Guests get no warning while the replay animation is running.
    @Override
    public boolean checkGuestUserWithWarning() {
        final MainUser mainUser = AppSession.getInstance().getMainUser();
        // The session user must be present here; a null user throws.
        if (!mainUser.isGuest() || !isReplayAnimationOnGoing) {
            return super.checkGuestUserWithWarning();
        } else {
            return false;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The access check comes first, and for a locked item it also starts that item's unlock
     * prompt.
     */
    private void openChat() {
        if (!userHasAccess(newsFeedItem, true)) {
            return;
        }
        if (!commentClicked) {
            openDiscussion(newsFeedItem, false);
        }
    }

    /**
     * Network calls run on a worker thread, and all UI work is posted back with runOnUiThread.
     */
    private void openDiscussion(final NewsFeedItem item, final boolean status) {
        commentClicked = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String aftyDiscussionId = item.getAftyDiscussionId();
                    // A discussion opens for a signed-in non-guest user, or for anyone when the
                    // item already has a discussion id and at least one comment. Any other case
                    // shows the no-comments toast.
                    if ((AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) || (!StringUtils.isBlank(aftyDiscussionId) && item.getTotalComments() != 0)) {
                        final Group g;

                        // With no discussion id yet, a group is created and its id stored on the
                        // item, so a later open fetches the existing group instead of creating
                        // another.
                        if (StringUtils.isBlank(aftyDiscussionId)) {
                            Response response = RestContext.createAltGroup(AdvancedVideoPlayerActivitySeries.this, item);
                            if (!response.isSuccess()) {
                                commentClicked = false;
                                // A 451 status for a user whose email is not verified sends them
                                // to the verify-email reminder instead of the generic error.
                                if (response.getHttpStatusCode() == 451 && !AppSession.getInstance().getMainUser().isEmailVerified()) {
                                    Intent reminderVerifyEmailIntent = new Intent(AdvancedVideoPlayerActivitySeries.this, ReminderVerifyEmailActivity.class);
                                    startActivity(reminderVerifyEmailIntent);
                                    return;
                                }
                                showResponseError(response);
                                return;
                            }
                            g = (Group) response;
                            item.setAftyDiscussionId(g.getId());
                        } else {
                            showProgressDialog(R.string.dialog_msg_wait);
                            Response response = RestContext.getGroup(aftyDiscussionId);
                            if (!response.isSuccess()) {
                                showResponseError(response);
                                commentClicked = false;
                                dismissProgressDialog();
                                return;
                            }
                            dismissProgressDialog();
                            commentClicked = false;
                            g = (Group) response;
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Portrait is forced before the chat screen opens.
                                changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, true);
                                LikeAndCommentTracker likeAndCommentTracker = LikeAndCommentTracker.getInstance();
                                // The tracker is cleared first, so it holds only this item's like,
                                // comment and favorite state when the chat opens.
                                likeAndCommentTracker.clearTrackerArrayList();
                                int i = item.getLikes_count();
                                likeAndCommentTracker.addItem(item.getId(), i, item.getTotalComments(), item.getHas_liked(), item.is_favorite());

                                // The group travels to the chat screen as JSON in shared
                                // preferences under "group_key"; the bundle's "group" entry is
                                // left null.
                                String groupString = new Gson().toJson(g);
                                SharedPref.getInstance(AdvancedVideoPlayerActivitySeries.this).setValueByKey("group_key", groupString);

                                Bundle bundle = new Bundle();
                                bundle.putBundle("group", null);
                                bundle.putBundle("newsfeeditem", item.toBundle());
                                bundle.putBoolean("status", status);

                                ApplicationPager.openDiscussionChatWithCardUi(AdvancedVideoPlayerActivitySeries.this, bundle);
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AdvancedVideoPlayerActivitySeries.this, R.string.no_comments_available, Toast.LENGTH_SHORT).show();
                                commentClicked = false;
                            }
                        });
                    }
                } catch (Exception e) {
                    commentClicked = false;
                }
            }
        }).start();
    }

    // Returns true if the item can be played; otherwise starts the unlock flow for its unlock type.
    private boolean userHasAccess(NewsFeedItem item, boolean showAlert) {

        // When this build flag is set, every item is treated as accessible and no unlock prompt is
        // shown.
        if (Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION) {
            return true;
        }

        try {
            // The saved news feed item is removed on every check, before the unlock type is read.
            SharedPref.getInstance(this).removeSavedNewsFeedItem();
            Bundle bundle = new Bundle();
            bundle.putBoolean("fromPlayer", true);
            // Unlock types not listed here fall through to return true, so only the listed types
            // block playback. Each listed type returns false whether or not a prompt is shown, and
            // showAlert only decides whether the prompt appears.
            switch (item.getUnlockType()) {
                case 4:
                case 7:
                case 10:
                    if (showAlert && checkGuestUserWithWarning()) {
                        changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, true);
                        AccessControlBean accessControlBean = AccessControlBean.from(item);
                        bundle.putParcelable("access_control_bean", accessControlBean);
                        new DialogActivity.Builder(AdvancedVideoPlayerActivitySeries.this).vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip()).dimBackground(true).withExtras(bundle).enableCloseButton(true).show();
                    }
                    return false;
                case 2:
                case 8:
                    if (showAlert && checkGuestUserWithWarning()) {
                        AccessControlBean accessControlBean = AccessControlBean.from(item);
                        bundle.putParcelable("access_control_bean", accessControlBean);
                        new DialogActivity.Builder(AdvancedVideoPlayerActivitySeries.this).vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip()).dimBackground(true).withExtras(bundle).enableCloseButton(true).show();
                        changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, true);
                    }
                    return false;
                case 1:
                    if (showAlert && checkGuestUserWithWarning()) {
                        unlockCoinCard(item);
                    }
                    return false;
                // Unlike the other types, this one runs the guest check and opens the purchase
                // popup even when showAlert is false. Only the missing-SKU warning depends on
                // showAlert.
                case 6:
                    if (checkGuestUserWithWarning()) {
                        if (item.getSku() != null) {
                            AccessControlBean accessControlBean = AccessControlBean.from(item);
                            ContentAccessUtil.openVipPopUpForInAppPurchase(AdvancedVideoPlayerActivitySeries.this, accessControlBean);
                        } else if (showAlert) {
                            showWarningDialog(getString(R.string.inapp_fetch_product_error));
                        }
                    }
                    return false;
                case 11:
                    if (showAlert && checkGuestUserWithWarning()) {
                        AccessControlBean accessControlBean = AccessControlBean.from(item);
                        ContentAccessUtil.openVipPopUpForInAppPurchase(AdvancedVideoPlayerActivitySeries.this, accessControlBean);
                    }
                    return false;
                case 3:
                    if (showAlert && checkGuestUserWithWarning()) {
                        AccessControlBean accessControlBean = AccessControlBean.from(item);
                        ContentAccessUtil.unlockUserLevelCard(this, accessControlBean);
                    }

                    return false;
                case 9:
                    if (showAlert && checkGuestUserWithWarning()) {
                        SubscriptionControlBean subscriptionControlBean = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
                        // The message embeds the fixed-price start date from the client's
                        // subscription controls. OK only dismisses the dialog.
                        AlertDialog dialog = new AlertDialog.Builder(AdvancedVideoPlayerActivitySeries.this).setMessage("Your VIP Subscription will begin on " + subscriptionControlBean.getFixed_price_start_date()).setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        }).create();
                        dialog.show();
                        // The button can only be looked up after show(), so it is recolored after
                        // the dialog is displayed.
                        Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                        if (neutralButton != null) {
                            neutralButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(AdvancedVideoPlayerActivitySeries.this));
                        }
                    }
                    return false;
            }
            return true;
        } catch (Exception ex) {
            AndroidLogger.logException(ex.getMessage());
            return false;
        }
    }

    /**
     * The currency label defaults to the lowercased coins string and is replaced by the client's
     * coin name when that is not blank.
     */
    private void unlockCoinCard(final NewsFeedItem newsFeedItem) {
        String currencyName = getString(R.string.label_coins).toLowerCase();
        if (AppSession.getInstance().getObvoMexClient() != null) {
            if (!StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                currencyName = AppSession.getInstance().getObvoMexClient().getCoins_name();
            }
        }
        final MainUser mainUser = AppSession.getInstance().getMainUser();
        // A balance strictly below the cost takes the not-enough branch, and an equal balance may
        // spend. With a cost of 50, a balance of 50 gets the spend prompt and a balance of 49 gets
        // the warning.
        if (newsFeedItem.getAccess().getCoinAccessCost() > mainUser.getCoinBalance()) {
            final boolean canPurchaseCoins = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();
            String msg = AppSession.getInstance().getObvoMexClient().canPurchaseCoins() ? getString(R.string.warning_msg_not_enough_coins, currencyName) : getString(R.string.warning_msg_not_enough_coins_purchase_disabled, currencyName, currencyName);
            changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, true);
            AlertDialog.Builder builder = new AlertDialog.Builder(AdvancedVideoPlayerActivitySeries.this).setMessage(msg).setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // With coin purchase enabled, OK opens the profile screen on the
                    // purchase-coins action. Otherwise OK only advances to the next episode when
                    // that is allowed.
                    if (canPurchaseCoins) {
                        Intent intent = new Intent(AdvancedVideoPlayerActivitySeries.this, ProfileActivity.class);
                        intent.setAction("show_purchase_coin");
                        startActivity(intent);
                    } else {
                        if (shouldPlayNext()) {
                            onPlayNext();
                        }
                    }
                }
            });
            // Cancel exists only when coins can be bought. In the other case OK is the sole way
            // out.
            if (canPurchaseCoins) {
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        dialog.dismiss();
                        if (shouldPlayNext()) {
                            onPlayNext();
                        }
                    }
                });
            }
            AlertDialog dialog = builder.create();
            dialog.show();
            Button neuButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (neuButton != null) {
                neuButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(AdvancedVideoPlayerActivitySeries.this));
            }
            Button negButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (negButton != null) {
                negButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(AdvancedVideoPlayerActivitySeries.this));
            }
            setTimerOnAlert(dialog, true);

        } else {
            changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, true);
            // The cost is formatted with the default locale's grouping, so 1500 shows as "1,500"
            // in a US English locale.
            AlertDialog dialog = new AlertDialog.Builder(AdvancedVideoPlayerActivitySeries.this).setMessage(getString(R.string.warning_msg_spent_coins, NumberFormat.getInstance().format(newsFeedItem.getAccess().getCoinAccessCost()), currencyName)).setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestUnlockCard(newsFeedItem);
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining the spend releases the portrait lock and may advance to the next
                    // episode.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    if (shouldPlayNext()) {
                        onPlayNext();
                    }
                }
            }).create();
            dialog.show();
            Button neuButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (neuButton != null) {
                neuButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(AdvancedVideoPlayerActivitySeries.this));
            }
            Button negButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (negButton != null) {
                negButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(AdvancedVideoPlayerActivitySeries.this));
            }
            setTimerOnAlert(dialog, true);
        }
    }

    private void requestUnlockCard(final NewsFeedItem newsFeedItem) {
        showProgressDialog(R.string.dialog_msg_wait);
        // The server-side deduction comes first, and a failed response unlocks nothing locally. On
        // success the local user record is updated and the UnlockContent request is sent without
        // waiting for its result.
        CoinManager.decrementUserBalanceAsync(newsFeedItem.getAccess().getCoinAccessCost(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                dismissProgressDialog();
                if (!response.isSuccess()) {
                    showResponseError(response);
                    return;
                }
                final MainUser mainUser = AppSession.getInstance().getMainUser();
                mainUser.addUnlockedContent(String.valueOf(newsFeedItem.getId()));
                APIRequest.Builder builder = RequestBuilder.getBuilder();
                builder.setPathIds(mainUser.getId(), newsFeedItem.getId());
                AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());

                try {
                    // Orientation is released, the list refreshed and playback started only after
                    // the local unlock above, so the card shows as unlocked when the list redraws.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    adapter.notifyDataSetChanged();
                    // One successful coin unlock clears allCardLocked.
                    allCardLocked = false;
                    startVideoPlayer(newsFeedItem, null);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
