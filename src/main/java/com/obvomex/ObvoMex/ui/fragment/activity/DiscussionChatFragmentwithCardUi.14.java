/*
 * Shows a discussion chat whose messages are drawn as feed-item cards, and handles the card
 * actions: showing download state, opening the audio player for a playlist or album, favoriting
 * and unfavoriting, and redeeming reward cards. Favorite changes are applied to the item and the
 * card first, then a background thread calls the server and reverts the flag if the call fails.
 * Reward redemption runs as a chain of dialogs. unlockRewardCard checks the user's coins and shows
 * a confirm dialog, whose redeem button calls requestRedeemReward, which then updates the reward
 * card and the adapter. The helpers read mActivity, btnDownload, downloadProgressBar,
 * newsFeedHolder and mAdapter, so these must be set before they are called.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.Album;
import com.obvomex.ObvoMex.api.model.response.FavUnFavResponse;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Playlist;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.SaveRewardResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.adapter.DiscussionMessageAdapter;
import com.obvomex.ObvoMex.ui.fragment.AudioPlayerFragment;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TempFavoriteItems;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;

import java.text.NumberFormat;
import java.util.Locale;

public class DiscussionChatFragmentwithCardUi extends BaseChatFragment<DiscussionMessage> implements AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener, BaseFragment.DownloaderListener, IDialogListener, Popup.DefaultPopupClickListener {
    /**
     * Used in changeButtonText to look up string resources.
     */
    private Activity mActivity;
    /**
     * Notified after a favorite request fails, so the list redraws with the restored flag, and
     * after a redemption finishes. Each background callback checks it for null before use.
     */
    DiscussionMessageAdapter mAdapter;
    /**
     * The download button and its progress bar, both updated together by changeButtonText.
     */
    private Button btnDownload;
    private ProgressBar downloadProgressBar;
    /**
     * The card that requestFavorite and requestUnFavorite redraw right away when they change the
     * favorite flag.
     */
    private BaseViewHolder newsFeedHolder;

    /**
     * Shows the "start download" label and hides the bar when the item is idle. While it
     * downloads, it shows the bar with the item's percent and leaves the button text unchanged.
     */
    private void changeButtonText(NewsFeedItem newsFeedItem) {
        if (!newsFeedItem.isDownloading()) {
            btnDownload.setText(mActivity.getString(R.string.text_start_download));
            downloadProgressBar.setVisibility(View.GONE);
        } else {
            downloadProgressBar.setVisibility(View.VISIBLE);
            // Sets the progress drawable, tinted through AppUtils, before the progress value is
            // applied.
            downloadProgressBar.setProgressDrawable(AppUtils.changeDrawableLayerList(getContext(), R.drawable.aap_download_progress, android.R.id.progress));
            downloadProgressBar.setProgress(newsFeedItem.getPercent());
        }
    }

    /**
     * Wraps the item's content in a new Playlist and opens the advanced player with it. The player
     * opens only if the content has at least one active audio track; otherwise a one-button dialog
     * is shown.
     */
    private void openPlayerForPlaylist(NewsFeedItem newsFeedItem) {
        if (newsFeedItem.getContent().getActive_audio_tracks_count() > 0) {
            Playlist playlist = new Playlist();
            playlist.setContent(newsFeedItem.getContent());
            ApplicationPager.openAdvancedAudioPlayerWithPlaylist(getActivity(), playlist);
        } else {
            ((BaseActivity) getActivity()).showDialogWithOneButton(AppUtils.getSongName(getActivity(), AudioPlayerFragment.screen_type.PLAYLIST));
        }
    }

    /**
     * Does the same as openPlayerForPlaylist, but wraps the content in an Album and uses the album
     * screen type for the empty-case dialog.
     */
    private void openPlayerForAlbum(NewsFeedItem newsFeedItem) {
        if (newsFeedItem.getContent().getActive_audio_tracks_count() > 0) {
            Album album = new Album();
            album.setContent(newsFeedItem.getContent());
            ApplicationPager.openAdvancedAudioPlayerWithAlbum(getActivity(), album);
        } else {
            ((BaseActivity) getActivity()).showDialogWithOneButton(AppUtils.getSongName(getActivity(), AudioPlayerFragment.screen_type.ALBUM));
        }
    }

    /**
     * Marks the item as favorite before the server answers. A null item, or a user who has reached
     * the favorite limit, changes nothing.
     */
    private void requestFavorite(final NewsFeedItem newsFeedItem) {
        if (newsFeedItem == null) {
            return;
        }
        // Stops here when the limit warning has been shown, so the flag and the card stay
        // untouched.
        if (AppUtils.showWarningIfMaxFavoriteReached(getActivity())) {
            return;
        }
        newsFeedItem.setIs_favorite(true);
        updateLikeAndCommentsforFeeds(newsFeedHolder, newsFeedItem);
        // The network call runs on a plain thread. Any UI work after it is posted back through
        // runOnUiThread.
        new Thread(new Runnable() {
            public void run() {
                Response response;
                try {
                    OAuthAccessToken token = ObvoMexOAuthManager.getAccessToken();
                    // With no access token the request is skipped and the item keeps the favorite
                    // flag set above.
                    if (token == null) {
                        showWarningDialog(getString(R.string.error_access_token_not_found));
                        return;
                    }
                    response = RestContext.favoriteNewsFeedItemPost(getActivity(), newsFeedItem, token.getAccessToken(), newsFeedItem.getAftyDiscussionId());
                    if (response.isSuccess()) {
                        AppUtils.increaseFavoriteCountOfUser();
                    } else {
                        // Reverts the flag set earlier, then redraws the list on the UI thread so
                        // the card no longer shows as a favorite.
                        newsFeedItem.setIs_favorite(false);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }

                    // Sends the local broadcast only when the response is a FavUnFavResponse, the
                    // fragment is still attached and the item has a discussion id. The broadcast
                    // runs whether the call succeeded or failed.
                    if (response instanceof FavUnFavResponse && getActivity() != null) {
                        if (!TextUtils.isEmpty(newsFeedItem.getAftyDiscussionId())) {
                            Intent intent = new Intent("favorite_action_remove");
                            intent.putExtra("group_uuid", newsFeedItem.getAftyDiscussionId());
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Mirrors requestFavorite. It clears the flag first, redraws the card, then calls the
     * unfavorite endpoint on a background thread, with no limit check.
     */
    private void requestUnFavorite(final NewsFeedItem newsFeedItem) {
        if (newsFeedItem == null) {
            return;
        }
        newsFeedItem.setIs_favorite(false);
        updateLikeAndCommentsforFeeds(newsFeedHolder, newsFeedItem);
        new Thread(new Runnable() {
            public void run() {
                try {
                    OAuthAccessToken token = ObvoMexOAuthManager.getAccessToken();
                    if (token == null) {
                        showWarningDialog(getString(R.string.error_access_token_not_found));
                        return;
                    }
                    // The response is cast straight to FavUnFavResponse. A response of another
                    // type throws ClassCastException, which the catch below only logs.
                    FavUnFavResponse response = (FavUnFavResponse) RestContext.unFavoritePost(token.getAccessToken(), newsFeedItem.getAftyDiscussionId());
                    if (response.isSuccess()) {
                        AppUtils.decreaseFavoriteCountOfUser();
                    } else {
                        // On failure the item becomes a favorite again, and the list is redrawn to
                        // match.
                        newsFeedItem.setIs_favorite(true);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                    // Records the discussion id with the value 0 in TempFavoriteItems. This runs
                    // whether or not the server call succeeded.
                    TempFavoriteItems.getInstance().addFavoriteItem(newsFeedItem.getAftyDiscussionId(), 0);
                    // Sends the "favorite_action_add" broadcast with the discussion id, under the
                    // same attached and non-empty-id conditions as in requestFavorite.
                    if (getActivity() != null) {
                        if (!TextUtils.isEmpty(newsFeedItem.getAftyDiscussionId())) {
                            Intent intent = new Intent("favorite_action_add");
                            intent.putExtra("group_uuid", newsFeedItem.getAftyDiscussionId());
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Starts redeeming a reward card. A user who has already unlocked the content and has a prize
     * URL goes straight to that URL. Otherwise a dialog either reports too few coins or asks the
     * user to confirm the redeem.
     */
    private void unlockRewardCard(final NewsFeedItem newsFeedItem, final BaseViewHolder mViewHolder) {
        MainUser user = AppSession.getInstance().getMainUser();

        // The unlocked-content lookup uses the content id turned into a String, for example 42
        // becomes "42".
        boolean hasUnlockedContent = user.hasUnlockedContent(String.valueOf(newsFeedItem.getContent().getId()));

        if (hasUnlockedContent && !StringUtils.isBlank(newsFeedItem.getContent().getVirtualPrizeUrl())) {
            AppUtils.openUrl(this.getBaseActivity(), (newsFeedItem.getContent().isUse_restricted_internal_browser()),
                newsFeedItem.getContent().getVirtualPrizeUrl(), false, false, null);
            return;
        }

        // A non-blank initial message title from the content replaces the default redeem title.
        String title = getString(R.string.title_redeem_reward);
        if (!StringUtils.isBlank(newsFeedItem.getContent().getInitial_message_title())) {
            title = newsFeedItem.getContent().getInitial_message_title();

        }

        // The coin unit name is the lowercased label_coins resource, unless a ObvoMex client is
        // present, in which case the client's own coins name is used.
        String coins_name = getString(R.string.label_coins).toLowerCase();
        if (AppSession.getInstance().getObvoMexClient() != null) {
            coins_name = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }
        // Example: a cost of 500 with a balance of 300 takes this branch. A cost equal to the
        // balance goes to the redeem branch.
        if (newsFeedItem.getContent().getPointCost() > user.getCoinBalance()) {
            boolean bCanPurchaseCoins = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();
            // The message depends on whether the client lets users buy coins. The
            // purchase-disabled message takes the coin name twice.
            String message = bCanPurchaseCoins ? getString(R.string.message_redeem_reward_not_enough_coins,
                coins_name) : getString(R.string.message_redeem_reward_not_enough_coins_purchase_disabled,
                coins_name, coins_name);
            ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(title, message);
            if (bCanPurchaseCoins) {
                builder.addButton("buy_coins", getString(R.string.button_buy_more_coins, coins_name))
                    .addButton("cancel", getString(R.string.button_cancel))
                    .setListener(new IDialogListener() {
                        @Override
                        public void onDialogAction(String key, String buttonId) {
                            // Opens ProfileActivity with the "show_purchase_coin" action. Pressing
                            // cancel does nothing.
                            if (buttonId.equals("buy_coins")) {
                                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                                intent.setAction("show_purchase_coin");
                                startActivity(intent);
                            }
                        }
                    });
            } else {
                // When purchasing is off, only an OK button is added, with no listener.
                builder.addButton("ok", getString(R.string.button_ok));
            }
            builder.showDialog(getBaseActivity());
        } else {
            // Formats the cost with the default locale. For example, 1500 shows as "1,500" in an
            // English locale. A non-blank initial description replaces this whole message.
            String message = getString(R.string.message_redeem_reward,
                NumberFormat.getInstance().format(newsFeedItem.getContent().getPointCost()),
                coins_name);
            if (!StringUtils.isBlank(newsFeedItem.getContent().getInitial_message_description())) {
                message = newsFeedItem.getContent().getInitial_message_description();
            }
            String btn_title = getString(R.string.button_redeem);
            if (!StringUtils.isBlank(newsFeedItem.getContent().getRedeem_button_text())) {
                btn_title = newsFeedItem.getContent().getRedeem_button_text();

            }
            ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(title, message);
            builder.addButton("redeem", btn_title)
                .addButton("cancel", getString(R.string.button_cancel))
                .setListener(new IDialogListener() {
                    @Override
                    public void onDialogAction(String key, String buttonId) {
                        // Only the redeem button starts the server request, and it passes along
                        // the view holder so the card can be updated afterwards.
                        if (buttonId.equals("redeem")) {
                            requestRedeemReward(newsFeedItem, mViewHolder);
                        }
                    }
                });
            builder.showDialog(getActivity());
        }
    }

    /**
     * Shows a wait dialog, then sends the redeem request asynchronously. The listener dismisses
     * the dialog and shows either an error, a no-redemptions notice or a success dialog. On
     * success it also updates the card and the adapter.
     */
    private void requestRedeemReward(final NewsFeedItem newsFeedItem, final BaseViewHolder mViewHolder) {
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);
        RestContext.redeemUserRewardAsyncForFeed(AppSession.getInstance().getMainUser().getId(), newsFeedItem, new OnResultListener<SaveRewardResponse>() {
            @Override
            public void onResult(final SaveRewardResponse response) {
                // The result can arrive after the fragment has gone. In that case nothing runs,
                // including dismissing the progress dialog.
                if (!isAlive()) {
                    return;
                }
                dismissProgressDialog();
                // Any non-empty error string shows the same "no items left" message, whatever the
                // server sent.
                if (!TextUtils.isEmpty(response.getError())) {
                    ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.title_error), getString(R.string.warning_items_not_left));
                    builder.addButton("ok", getString(R.string.button_ok))
                        .setListener(new IDialogListener() {
                            @Override
                            public void onDialogAction(String key, String buttonId) {
                                if (buttonId.equals("ok")) {

                                }
                            }
                        });
                    builder.showDialog(getBaseActivity());
                    return;
                }

                // A feed id of 0 in a response without an error is treated as the user having no
                // redemptions left.
                if (response.getFeed_id() == 0) {
                    ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.title_congrats), getString(R.string.warning_mx_no_redemptions));
                    builder.addButton("ok", getString(R.string.button_ok))
                        .setListener(new IDialogListener() {
                            @Override
                            public void onDialogAction(String key, String buttonId) {
                                if (buttonId.equals("ok")) {

                                }
                            }
                        });
                    builder.showDialog(getBaseActivity());
                    return;

                }

                // The condition is false only when the follow-up URL is blank and a virtual prize
                // URL is set. In every other case the per-user redemption count for this card is
                // saved in prefs.
                if (!StringUtils.isBlank(newsFeedItem.getContent().getFollow_up_ext_url()) ||
                    (StringUtils.isBlank(newsFeedItem.getContent().getFollow_up_ext_url()) && StringUtils.isBlank(newsFeedItem.getContent().getVirtualPrizeUrl()))) {

                    ObvomexPrefs.getAppPrefs(getContext()).setNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), String.valueOf(newsFeedItem.getContent().getId()));
                }
                // Lowers the card's available quantity on the client by one, so the remaining
                // count below already reflects this redemption.
                newsFeedItem.getContent().decreaseQuantity_availableByOne();
                String title = getString(R.string.title_congrats);
                if (!StringUtils.isBlank(newsFeedItem.getContent().getFollow_up_message_title())) {
                    title = newsFeedItem.getContent().getFollow_up_message_title();
                }
                String message = getContext().getString(R.string.text_redeem_info);
                if (!StringUtils.isBlank(newsFeedItem.getContent().getFollow_up_message_description())) {
                    message = newsFeedItem.getContent().getFollow_up_message_description();
                }
                String redeem_msg = getString(R.string.button_view_reward);

                if (!StringUtils.isBlank(newsFeedItem.getContent().getFollow_up_ext_button_label())) {
                    redeem_msg = newsFeedItem.getContent().getFollow_up_ext_button_label();
                }

                ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(title, message);
                // A "redeem" button is added when either the follow-up URL or the virtual prize
                // URL is set. When both are blank, only an OK button is shown.
                if (!(StringUtils.isBlank(newsFeedItem.getContent().getFollow_up_ext_url()) && StringUtils.isBlank(newsFeedItem.getContent().getVirtualPrizeUrl()))) {
                    builder.addButton("redeem", redeem_msg);
                    builder.addButton("cancel", getString(R.string.button_ok));
                } else {
                    builder.addButton("cancel", getString(R.string.button_ok));
                }
                builder.setListener(new IDialogListener() {
                    @Override
                    public void onDialogAction(String key, String buttonId) {
                        // The follow-up URL takes priority over the virtual prize URL. Each opens
                        // with the content's restricted-browser setting.
                        if (buttonId.equals("redeem")) {
                            if (!StringUtils.isBlank(newsFeedItem.getContent().getFollow_up_ext_url())) {
                                AppUtils.openUrl(getBaseActivity(), (newsFeedItem.getContent().isUse_restricted_internal_browser()),
                                    newsFeedItem.getContent().getFollow_up_ext_url(), false, false, null);

                            } else if (!StringUtils.isBlank(newsFeedItem.getContent().getVirtualPrizeUrl())) {
                                AppUtils.openUrl(getBaseActivity(), (newsFeedItem.getContent().isUse_restricted_internal_browser()),
                                    newsFeedItem.getContent().getVirtualPrizeUrl(), false, false, null);

                            }
                        }
                    }
                });
                builder.showDialog(getActivity());
                // Only reward card holders are updated here. Other holder types just get the
                // adapter refresh below.
                if (mViewHolder instanceof RewardViewHolder) {
                    RewardViewHolder mRewardViewHolder = (RewardViewHolder) mViewHolder;
                    // This reduces to "follow-up URL blank and prize URL set". Example: with no
                    // follow-up URL and a prize URL, the coin icon and label are hidden and the
                    // button reads "view reward". With a follow-up URL set, the button shows the
                    // cost again.
                    if (StringUtils.isBlank(newsFeedItem.getContent().getFollow_up_ext_url()) && (!StringUtils.isBlank(newsFeedItem.getContent().getFollow_up_ext_url()) || !StringUtils.isBlank(newsFeedItem.getContent().getVirtualPrizeUrl()))) {
                        mRewardViewHolder.redeem_button_coin_icon.setVisibility(View.GONE);
                        mRewardViewHolder.redeem_button_redeem_lable.setVisibility(View.GONE);
                        mRewardViewHolder.redeem_button_coin_amount.setText(getContext().getString(R.string.text_view_reward));
                    } else {
                        mRewardViewHolder.redeem_button_coin_icon.setVisibility(View.VISIBLE);
                        mRewardViewHolder.redeem_button_redeem_lable.setVisibility(View.VISIBLE);
                        mRewardViewHolder.redeem_button_coin_amount.setText(StringUtils.formatRelativeNumber(newsFeedItem.getContent().getPointCost()));
                    }
                    if (newsFeedItem.getContent().display_quantity_available()) {
                        mRewardViewHolder.availableredumptions.setVisibility(View.VISIBLE);
                        // Formats the decreased quantity with grouping in the default locale. For
                        // example, 1234 shows as "1,234" in an English locale.
                        mRewardViewHolder.availableredumptions.setText(getContext().getString(R.string.remaining, String.format(Locale.getDefault(), "%,d", newsFeedItem.getContent().getQuantity_available())));
                    } else {
                        mRewardViewHolder.availableredumptions.setVisibility(View.GONE);
                    }
                }
                // Runs on every success path, whatever type of holder was passed in.
                mAdapter.notifyDataSetChanged();
            }
        });
    }



}
