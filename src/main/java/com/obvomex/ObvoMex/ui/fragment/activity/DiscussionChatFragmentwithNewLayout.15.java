/*
 * Handles item actions inside a discussion chat list built on BaseChatFragment: updating the
 * download button, opening the audio player for playlist or album cards, favoriting and
 * unfavoriting feed items, and redeeming reward cards. Favorite toggles change the item and its
 * holder at once, then call the server on a plain background thread and roll back through the
 * adapter on failure. Reward redemption runs in a fixed order: unlockRewardCard shows a
 * confirmation dialog, and only its "redeem" action calls requestRedeemReward. That call's async
 * result decrements the local quantity, shows a follow-up dialog, refreshes the RewardViewHolder
 * in place and then the whole adapter.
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
import com.obvomex.ObvoMex.ui.adapter.DiscussionMessageAdapterNewLayout;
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

/**
 * Declares several callback interfaces; the members below are the private helpers behind those
 * item actions.
 */
public class DiscussionChatFragmentwithNewLayout extends BaseChatFragment<DiscussionMessage> implements
		AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener,
		BaseFragment.DownloaderListener, IDialogListener, Popup.DefaultPopupClickListener {

	/**
	 * Adapter behind the chat list; the failure rollbacks and a successful redemption call
	 * notifyDataSetChanged on it so rows redraw from the changed items.
	 */
	DiscussionMessageAdapterNewLayout mAdapter;
	/**
	 * Host activity, used here only to resolve the download label string.
	 */
	private Activity mActivity;
	private Button btnDownload;
	private ProgressBar downloadProgressBar;
	/**
	 * Holder whose like and comment views are redrawn on every favorite or unfavorite toggle.
	 */
	private BaseViewHolder newsFeedHolder;


	/**
	 * Sets the button and bar from the item's state; the label is changed only when not
	 * downloading, so during a download the text stays as it was.
	 */
	private void changeButtonText(NewsFeedItem newsFeedItem){
		if (!newsFeedItem.isDownloading()) {
			btnDownload.setText(mActivity.getString(R.string.text_start_download));
			downloadProgressBar.setVisibility(View.GONE);
		} else {
			downloadProgressBar.setVisibility(View.VISIBLE);
			// Rebuilds the progress drawable from aap_download_progress on each call, targeting
			// the android.R.id.progress layer, before applying the item's percent.
			downloadProgressBar.setProgressDrawable(AppUtils.changeDrawableLayerList(getContext(), R.drawable.aap_download_progress, android.R.id.progress));
			downloadProgressBar.setProgress(newsFeedItem.getPercent());

		}
	}


	/**
	 * Opens the player only when the content has at least one active audio track; with zero it
	 * shows a one-button dialog for the playlist screen type. The new Playlist just wraps the
	 * item's content.
	 */
	private void openPlayerForPlaylist(NewsFeedItem newsFeedItem) {
		if (newsFeedItem.getContent().getActive_audio_tracks_count() > 0) {
			Playlist playlist = new Playlist();
			playlist.setContent(newsFeedItem.getContent());
			ApplicationPager.openAdvancedAudioPlayerWithPlaylist(getActivity(), playlist);
		} else {
			((BaseActivity) getActivity()).showDialogWithOneButton(AppUtils.getSongName(getActivity(),
					AudioPlayerFragment.screen_type.PLAYLIST));
		}
	}

	/**
	 * Same as openPlayerForPlaylist, but wraps the content in an Album and uses the album screen
	 * type for the zero-track dialog.
	 */
	private void openPlayerForAlbum(NewsFeedItem newsFeedItem) {
		if (newsFeedItem.getContent().getActive_audio_tracks_count() > 0) {
			Album album = new Album();
			album.setContent(newsFeedItem.getContent());
			ApplicationPager.openAdvancedAudioPlayerWithAlbum(getActivity(), album);
		} else {
			((BaseActivity) getActivity()).showDialogWithOneButton(AppUtils.getSongName(getActivity(),
					AudioPlayerFragment.screen_type.ALBUM));
		}
	}


	private void requestFavorite(final NewsFeedItem newsFeedItem) {
		if (newsFeedItem == null) {
			return;
		}
		// At the favorite limit the method returns before any local or server change.
		if (AppUtils.showWarningIfMaxFavoriteReached(getActivity())) {
			return;
		}
		// Marked favorite before the request so the holder updates at once; the background result
		// may reverse it.
		newsFeedItem.setIs_favorite(true);
		updateLikeAndCommentsforFeeds(newsFeedHolder,newsFeedItem);

		// favoriteNewsFeedItemPost returns its Response directly, so the request runs off the main
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					OAuthAccessToken accessToken =
							ObvoMexOAuthManager.getAccessToken();
					// Without a token no request is sent, and the item keeps the favorite flag set
					// above.
					if (accessToken == null) {
						showWarningDialog(getString(R.string.error_access_token_not_found));
						return;
					}

					Response response = RestContext.favoriteNewsFeedItemPost(getActivity(), newsFeedItem,
							accessToken.getAccessToken(), newsFeedItem.getAftyDiscussionId());
					// A failed response reverts the flag and redraws the list on the UI thread;
					// the adapter null check skips the redraw when no adapter is set.
					if (!response.isSuccess()) {
						newsFeedItem.setIs_favorite(false);
						// Refresh UI
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Refresh the list view
								if (mAdapter != null) {
									mAdapter.notifyDataSetChanged();
								}
							}
						});
					} else {
						// Only a successful response raises the user's favorite count.
						AppUtils.increaseFavoriteCountOfUser();
					}

					// The remove broadcast depends only on the response type, not on success. It
					// is sent only when the fragment is still attached and the discussion id is
					// non-empty.
					if (response instanceof FavUnFavResponse) {
						if (getActivity() != null) {
							if (!TextUtils.isEmpty(newsFeedItem.getAftyDiscussionId())) {
								Intent intent = new Intent("favorite_action_remove");
								intent.putExtra("group_uuid", newsFeedItem.getAftyDiscussionId());

								LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}


	/**
	 * Mirror of requestFavorite without the limit check: the flag is cleared locally first and
	 * restored if the server reports failure.
	 */
	private void requestUnFavorite(final NewsFeedItem newsFeedItem) {
		if (newsFeedItem == null) {
			return;
		}
		newsFeedItem.setIs_favorite(false);
		updateLikeAndCommentsforFeeds(newsFeedHolder,newsFeedItem);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					OAuthAccessToken accessToken =
							ObvoMexOAuthManager.getAccessToken();
					if (accessToken == null) {
						showWarningDialog(getString(R.string.error_access_token_not_found));
						return;
					}


					// The result is cast to FavUnFavResponse; any other response type throws here
					// and ends in the catch below.
					FavUnFavResponse favUnFavResponse = (FavUnFavResponse)RestContext.unFavoritePost(

							accessToken.getAccessToken(), newsFeedItem.getAftyDiscussionId());
					if (!favUnFavResponse.isSuccess()) {
						newsFeedItem.setIs_favorite(true);

						// Refresh UI
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Refresh the list view
								if (mAdapter != null) {
									mAdapter.notifyDataSetChanged();
								}
							}
						});
					} else {
						AppUtils.decreaseFavoriteCountOfUser();
					}

					// Runs on both success and failure, recording the discussion id with 0.
					TempFavoriteItems.getInstance().addFavoriteItem(newsFeedItem.getAftyDiscussionId(), 0);

					// Unlike the favorite path, this broadcast does not depend on the response
					// type; it needs only an attached fragment and a non-empty discussion id.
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
	 * Has three outcomes: open the prize URL for content the user already unlocked, show a
	 * not-enough-coins dialog, or show a redeem confirmation.
	 */
	private void unlockRewardCard(NewsFeedItem newsFeedItem, BaseViewHolder mViewHolder){

		MainUser loggedInUser = AppSession.getInstance().getMainUser();

		/** If unlocked then open prize url **/
		if (loggedInUser.hasUnlockedContent(String.valueOf(newsFeedItem.getContent().getId()))
				&&
				!StringUtils.isBlank(newsFeedItem.getContent().getVirtualPrizeUrl())
		) {
			// Already unlocked with a prize URL: the URL opens directly, honoring the content's
			// restricted-browser flag, and no dialog is shown.
			AppUtils.openUrl(getBaseActivity(), newsFeedItem.getContent().isUse_restricted_internal_browser(), newsFeedItem.getContent().getVirtualPrizeUrl(), false, false, null);
			return;
		} else {

			String dialogTitle = getString(R.string.title_redeem_reward);

			if (!StringUtils.isBlank(newsFeedItem.getContent().getInitial_message_title())) {
				dialogTitle = newsFeedItem.getContent().getInitial_message_title();
			}

			// The coin name comes from the client's coins_name when a client exists; otherwise it
			// is the lowercased label_coins string.
			String coinNameRaw = getString(R.string.label_coins).toLowerCase();
			if (AppSession.getInstance().getObvoMexClient() != null) {
				coinNameRaw = AppSession.getInstance().getObvoMexClient().getCoins_name();
			}

			// The comparison is strict: a cost of 500 against a balance of 300 shows this dialog,
			// while a cost of 300 against 300 goes to the redeem branch.
			if (newsFeedItem.getContent().getPointCost() > loggedInUser.getCoinBalance()) {
				boolean coinsEnabled = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();
				// The message depends on whether coin purchase is enabled; the purchase-disabled
				// message is formatted with the coin name twice.
				String dialogMessage = coinsEnabled ?
						getString(R.string.message_redeem_reward_not_enough_coins, coinNameRaw) :
						getString(R.string.message_redeem_reward_not_enough_coins_purchase_disabled, coinNameRaw, coinNameRaw);
				ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(dialogTitle, dialogMessage);
				if (coinsEnabled) {
					builder
							.addButton("buy_coins", getString(R.string.button_buy_more_coins, coinNameRaw))
							.addButton("cancel", getString(R.string.button_cancel))
							.setListener(new IDialogListener() {
								@Override
								public void onDialogAction(String dialogTag, String actionTag) {
									// Only "buy_coins" acts, opening ProfileActivity with action
									// show_purchase_coin; "cancel" just closes the dialog.
									if (actionTag.equals("buy_coins")) {
										Intent intent = new Intent(getActivity(), ProfileActivity.class);
										intent.setAction("show_purchase_coin");
										startActivity(intent);
									}
								}
							});
				} else {
					builder.addButton("ok", getString(R.string.button_ok));
				}

				builder.showDialog(getBaseActivity());
			} else {

				// The cost is grouped by the default locale, so 1500 becomes "1,500" in English. A
				// non-blank initial description replaces the whole message.
				String redeemMessage = getString(R.string.message_redeem_reward,
						NumberFormat.getInstance().format(newsFeedItem.getContent().getPointCost()),
						coinNameRaw);

				if (!StringUtils.isBlank(newsFeedItem.getContent().getInitial_message_description())) {
					redeemMessage = newsFeedItem.getContent().getInitial_message_description();
				}

				String redeemButtonText = getString(R.string.button_redeem);

				if (!StringUtils.isBlank(newsFeedItem.getContent().getRedeem_button_text())) {
					redeemButtonText = newsFeedItem.getContent().getRedeem_button_text();
				}

				new ButtonDialogFragment.Builder(dialogTitle, redeemMessage)
						.addButton("redeem", redeemButtonText)
						.addButton("cancel", getString(R.string.button_cancel))
						.setListener(new IDialogListener() {
							@Override
							public void onDialogAction(String dialogTag, String actionTag) {
								// Only "redeem" starts the request; the view holder is passed
								// through so the card can be updated when the result arrives.
								if (actionTag.equals("redeem")) {
									requestRedeemReward(newsFeedItem, mViewHolder);
								}
							}
						}).showDialog(getActivity());
			}
		}

	}


	private void requestRedeemReward(final NewsFeedItem newsFeedItem, final BaseViewHolder mViewHolder) {
		// The wait dialog is shown before the async call and dismissed in the callback only when
		// the fragment is still alive.
		getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);


		RestContext.redeemUserRewardAsyncForFeed(
				AppSession.getInstance().getMainUser().getId(),
				newsFeedItem,
				new OnResultListener<SaveRewardResponse>() {
					@Override
					public void onResult(SaveRewardResponse saveRewardResponse) {

						if (!isAlive()) {
							return;
						}

						dismissProgressDialog();

						// Any non-empty error shows the same items-not-left message, whatever the
						// error text; the "ok" handler does nothing.
						if (!TextUtils.isEmpty(saveRewardResponse.getError())) {

							final ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(
									getString(R.string.title_error),
									getString(R.string.warning_items_not_left)
							);

							builder
									.addButton("ok", getString(R.string.button_ok))
									.setListener(new IDialogListener() {
										@Override
										public void onDialogAction(String dialogTag, String actionTag) {
											if (actionTag.equals("ok")) {

											}
										}
									});

							builder.showDialog(getBaseActivity());

							return;
						}
						// A feed id of 0 shows the no-redemptions message under the congrats title
						// and returns before the quantity is decreased.
						if (saveRewardResponse.getFeed_id() == 0) {

							final ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(
									getString(R.string.title_congrats),
									getString(R.string.warning_mx_no_redemptions)
							);

							builder
									.addButton("ok", getString(R.string.button_ok))
									.setListener(new IDialogListener() {
										@Override
										public void onDialogAction(String dialogTag, String actionTag) {
											if (actionTag.equals("ok")) {
											}
										}
									});

							builder.showDialog(getBaseActivity());

							return;
						}

						// False only when the follow-up URL is blank and the prize URL is present;
						// in every other case the per-user redemption count is saved, keyed by
						// user id and content id.
						if (!StringUtils.isBlank(newsFeedItem.getContent().getFollow_up_ext_url()) ||
								StringUtils.isBlank(newsFeedItem.getContent().getFollow_up_ext_url()) &&
								StringUtils.isBlank(newsFeedItem.getContent().getVirtualPrizeUrl())) {
							/** Save The RewardCard Redemption Quantity. **/
							ObvomexPrefs.getAppPrefs(getContext()).setNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), String.valueOf(newsFeedItem.getContent().getId()));
						}

						// The local quantity is decremented so the remaining label set below
						// reflects this redemption without a reload.
						newsFeedItem.getContent().decreaseQuantity_availableByOne();

						// Title, description and button label each fall back to a string resource
						// when the content leaves them blank.
						String dialogTitle = getString(R.string.title_congrats);

						if (!StringUtils.isBlank(newsFeedItem.getContent().getFollow_up_message_title())) {
							dialogTitle = newsFeedItem.getContent().getFollow_up_message_title();
						}

						String followUpDescription = getContext().getString(R.string.text_redeem_info);

						if (!StringUtils.isBlank(newsFeedItem.getContent().getFollow_up_message_description())) {
							followUpDescription = newsFeedItem.getContent().getFollow_up_message_description();
						}

						String followUpButtonLabel = getString(R.string.button_view_reward);

						if (!StringUtils.isBlank(newsFeedItem.getContent().getFollow_up_ext_button_label())) {
							followUpButtonLabel = newsFeedItem.getContent().getFollow_up_ext_button_label();
						}


						final ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(
								dialogTitle,
								followUpDescription
						);

						// A "redeem" button appears only when there is a URL to open; the OK
						// button is tagged "cancel" and only closes the dialog.
						if (!StringUtils.isBlank(newsFeedItem.getContent().getFollow_up_ext_url()) ||
								!StringUtils.isBlank(newsFeedItem.getContent().getVirtualPrizeUrl())) {
							builder.addButton("redeem", followUpButtonLabel);
							builder.addButton("cancel", getString(R.string.button_ok));

						} else {
							builder.addButton("cancel", getString(R.string.button_ok));
						}

						builder.setListener(new IDialogListener() {
							@Override
							public void onDialogAction(String dialogTag, String actionTag) {
								// When both URLs exist, the follow-up URL wins over the prize URL.
								if (actionTag.equals("redeem")) {
									if (!StringUtils.isBlank(newsFeedItem.getContent().getFollow_up_ext_url())) {
										AppUtils.openUrl(getBaseActivity(), newsFeedItem.getContent().isUse_restricted_internal_browser(), newsFeedItem.getContent().getFollow_up_ext_url(), false, false, null);
									} else if (!StringUtils.isBlank(newsFeedItem.getContent().getVirtualPrizeUrl())) {
										AppUtils.openUrl(getBaseActivity(), newsFeedItem.getContent().isUse_restricted_internal_browser(), newsFeedItem.getContent().getVirtualPrizeUrl(), false, false, null);
									}
								}
							}
						});

						builder.showDialog(getActivity());

						// Only a RewardViewHolder card is updated in place; other holders rely on
						// the adapter refresh below.
						if (mViewHolder instanceof RewardViewHolder) {
							final RewardViewHolder viewHolder = (RewardViewHolder) mViewHolder;

							// The condition reduces to a blank follow-up URL with a non-blank
							// prize URL. Then the button shows the view-reward text without coin
							// icon or label; otherwise it shows the cost via formatRelativeNumber.
							if (StringUtils.isBlank(newsFeedItem.getContent().getFollow_up_ext_url()) &&
									(!StringUtils.isBlank(newsFeedItem.getContent().getFollow_up_ext_url()) ||
											!StringUtils.isBlank(newsFeedItem.getContent().getVirtualPrizeUrl()))) {
								viewHolder.redeem_button_coin_icon.setVisibility(View.GONE);
								viewHolder.redeem_button_redeem_lable.setVisibility(View.GONE);
								viewHolder.redeem_button_coin_amount.setText(getContext().getString(R.string.text_view_reward));
							} else {
								viewHolder.redeem_button_coin_icon.setVisibility(View.VISIBLE);
								viewHolder.redeem_button_redeem_lable.setVisibility(View.VISIBLE);
								viewHolder.redeem_button_coin_amount.setText(StringUtils.formatRelativeNumber(newsFeedItem.getContent().getPointCost()));
							}

							// The remaining count is grouped by the default locale, so 12345 shows
							// as "12,345" in English.
							if (newsFeedItem.getContent().display_quantity_available()) {
								viewHolder.availableredumptions.setVisibility(View.VISIBLE);
								viewHolder.availableredumptions.setText(getContext().getString(R.string.remaining,
										String.format(Locale.getDefault(), "%,d", newsFeedItem.getContent().getQuantity_available())
								));
							} else {
								viewHolder.availableredumptions.setVisibility(View.GONE);
							}
						}

						// Redraws the whole list so every row sees the decreased quantity.
						mAdapter.notifyDataSetChanged();
					}
				});
	}


}
