/*
 * Drives the home feed screen: it turns a tap on a feed card into the right screen, player,
 * browser or dialog based on the card's type, loads the feed filters before the first feed page,
 * and finishes an OAuth login when an activity started for result returns. The feed filters and
 * the client settings are kept in the AppSession singleton, which is shared state.
 * requestContentFilterList stores the filters there, and the product-card branch of onCardClicked
 * later reads them by card type. Login results are copied into AppDelegate, its user manager and
 * AppSession so that every reader sees the same main user.
 */
package com.obvomex.ObvoMex.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.exeption.ErrorFilling;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilterObject;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.OnMerchandiseClick;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.activity.ReferralDetailActivity;
import com.obvomex.ObvoMex.ui.activity.ShowsListActivity;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleModel;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.FCMUtils;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment
		implements SearchView.OnQueryTextListener,
		BillingStateListener,
		OnMerchandiseClick,
		BaseActivity.BackButtonListener,
		OnSubItemClickListener,
		ContentAccessUtil.IapUnlockCallback
{

	/**
	 * Host activity for URL opening, web views, the guest-user check and warning dialogs in
	 * onCardClicked. It must be set before comic, social, product, audio or challenge cards are
	 * tapped, because those branches dereference it.
	 */
	private BaseActivity mBaseActivity;
	/**
	 * Context for the FeaturedFeedActivity intent built in launchFeedTopic.
	 */
	private Activity mActivity;

	/**
	 * Sets the boolean extra GET_TIME on the given intent only when the item's category, compared
	 * case-insensitively, is merchandise_item or concert_ticket. A null item or an empty category
	 * leaves the intent unchanged. A non-null item is expected to have non-null content.
	 */
	private void setGetTimeIfRequired(Intent newIntent, NewsFeedItem item) {
		boolean isMerchandiseViewClicked =
				(item != null
						&& !TextUtils.isEmpty(item.getContent().getCategory())
						&& item.getContent().getCategory().equalsIgnoreCase("merchandise_item"));
		boolean isConcertTicketClicked =
				item != null
						&& !TextUtils.isEmpty(item.getContent().getCategory())
						&& item.getContent().getCategory().equalsIgnoreCase("concert_ticket");
		if (isMerchandiseViewClicked || isConcertTicketClicked) {
			newIntent.putExtra("GET_TIME", true);
		}
	}

	/**
	 * Loads the feed filters, then the first page of the feed.
	 */
	private void requestContentFilterList() {
		// The callback runs asynchronously. On success the response is cast to FeedFilterObject,
		// so the call is expected to return that subtype.
		RestContext.getMainFeedFiltersAsync(new OnResultListener<Response>() {
			@Override
			public void onResult(Response result) {
				if (result.isSuccess()) {
					FeedFilterObject feedFilterList = (FeedFilterObject) result;
					List<String> cardTypes = null;
					// With no filter list, cardTypes stays null. With a list, the first filter's
					// card types seed the first page, so the list is expected to hold at least one
					// entry.
					if (feedFilterList.getFeed_filters() != null) {
						List<FeedFilter> feedFilterListArrayList = feedFilterList.getFeed_filters();
						// Storing the filters in the session lets later product-card clicks find
						// their filter through getFeedsFilterByCardType.
						AppSession.getInstance().setFeedsFilterMap(feedFilterListArrayList);
						cardTypes = feedFilterListArrayList.get(0).getCardTypes();
					}
					// The response can arrive after the fragment is gone, so the first page is
					// requested only while it is alive and attached to an activity.
					if (isAlive() && getBaseActivity() != null) {
						// A null card-type list asks for the first page without a type
						// restriction. For example, if the first filter has types [video, article]
						// and enable_all_content_filter is false, the page is loaded for those two
						// types. If the flag is true, it is loaded for null.
						RestContext.loadFeedFirstPageResponse((BaseActivity) getBaseActivity(), feedFilterList.isEnable_all_content_filter() ? null : cardTypes);
					}
				} else {
					showResponseError(result);
				}

			}
		});
	}

	/**
	 * Shows a wait dialog, fetches the schedule linked to the feed id, and dismisses the dialog in
	 * the callback whatever the outcome. The schedule event screen opens only when a successful
	 * response is a ScheduleModel. A successful response of another type does nothing further.
	 */
	private void openScheduleLandingPage(NewsFeedItem newsFeedItem) {
		showProgressDialog(R.string.dialog_msg_wait);
		RestContext.getScheduleFromFeedId(
				newsFeedItem.getId(),
				response -> {
					dismissProgressDialog();
					if (!response.isSuccess()) {
						showResponseError(response);
					} else if (response instanceof ScheduleModel) {
						ApplicationPager.openScheduleEventActivity(getBaseActivity(), ((ScheduleModel) response).getId());
					}
				});
	}

	/**
	 * Routes a tapped card by its type. Most types are compared after toLowerCase, so "Movie" and
	 * "movie" match the same branch. LandingPage is checked before the access check, so it
	 * bypasses userHasAccess. Every other card must pass that check before any branch runs.
	 */
	private void onCardClicked(NewsFeedItem newsFeedItem) {
		Intent intent = null;

		// this is the alternative schedule landing page
		if (newsFeedItem != null && newsFeedItem.getType().equalsIgnoreCase("LandingPage")) {
			openScheduleLandingPage(newsFeedItem);
			return;
		}

		if (!userHasAccess(newsFeedItem)) {
			return;
		}
		if (newsFeedItem.getType().toLowerCase().equals("video")) {
			playVideo(newsFeedItem);
		} else if (newsFeedItem.getType().toLowerCase().equals("episode")) {
			// The wait dialog is shown before the player call. If the call throws, the stack trace
			// is printed and the method returns.
			try {
				showProgressDialog(R.string.dialog_msg_wait);
				AppUtils.playVideoPlayerForSeriesFromFeed(newsFeedItem, getBaseActivity(), HomeFragment.this);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		} else if (newsFeedItem.getType().toLowerCase().equals("movieextra")) {

			try {
				showProgressDialog(R.string.dialog_msg_wait);
				AppUtils.playVideoForMoviesFeed(0, newsFeedItem, getBaseActivity(), HomeFragment.this, null);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		} else if (newsFeedItem.getType().toLowerCase().equals("seasonextra")) {
			try {
				showProgressDialog(R.string.dialog_msg_wait);
				AppUtils.playVideoPlayerForSeriesFromFeed(newsFeedItem, getBaseActivity(), HomeFragment.this);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		} else if (newsFeedItem.getType().toLowerCase().equals("movie")) {
			try {
				showProgressDialog(R.string.dialog_msg_wait);
				AppUtils.playVideoForMoviesFeed(0, newsFeedItem, getBaseActivity(), HomeFragment.this, null);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		} else if (newsFeedItem.getType().toLowerCase().equals("series")) {
			try {
				// When the client enables the season intermediate page, ShowsListActivity is
				// started with 11 and the card. Otherwise the card is wrapped in a
				// NewsFeedResponse and played as "shows". The catch also covers a null link in the
				// settings chain.
				if (AppSession.getInstance().getObvoMexClient().getSeries_setting().isSeason_intermediate_page_enabled()) {
					Bundle bundle = new Bundle();
					bundle.putLong("id", newsFeedItem.getContent().getId());
					bundle.putString("series_title", newsFeedItem.getContent().getTitle());
					bundle.putBundle("movie_theme", ConversionHelper.bundleFromObject(null));
					ShowsListActivity.start(getBaseActivity(), 11, newsFeedItem);

				} else {
					showProgressDialog(R.string.dialog_msg_wait);
					NewsFeedResponse newsFeedResponse = new NewsFeedResponse();
					newsFeedResponse.setCard(newsFeedItem);
					// Appending "" turns a null slug into the string "null", so the call always
					// receives a non-null string.
					AppUtils.playVideoForMoviesAndSeries("shows", newsFeedItem.getContent().getId(), 0, newsFeedResponse, getBaseActivity(), HomeFragment.this, newsFeedItem.getSlug() + "", null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		} else if (newsFeedItem.getType().toLowerCase().equals("article")) {

			openArticle(newsFeedItem);

		} else if (newsFeedItem.getType().toLowerCase().equals("comic")) {

			// Comic cards prefer an external URL, then internal content in a web view, and fall
			// back to the feed activity. Coins are rewarded, using the read_article amount, only
			// in the first two cases and only when the client has a coin_earned config.
			if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getUrl())) {

				if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
					rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), newsFeedItem.getType(), "");
				}
				// The fourth argument is the negation of open_externally_on_android, so a card
				// flagged to open externally passes false.
				AppUtils.openUrl(mBaseActivity, newsFeedItem.getContent().isUse_restricted_internal_browser(), newsFeedItem.getContent().getUrl(), !newsFeedItem.getContent().isOpen_externally_on_android(), true, null);

			} else if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getInternalContent())) {

				if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
					rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), newsFeedItem.getType(), "");
				}

				ApplicationPager.openWebView(mBaseActivity, newsFeedItem.getContent().getInternalContent(), "comic", newsFeedItem.getContent().getIc_title());

			} else {
				openFeedActivity(newsFeedItem);
			}
		} else if (newsFeedItem.getType().toLowerCase().equals("socialitem")) {

			// Social items follow the same URL, then internal content, then feed activity order as
			// comics, but without a coin reward.
			if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getUrl())) {

				AppUtils.openUrl(mBaseActivity, newsFeedItem.getContent().isUse_restricted_internal_browser(), newsFeedItem.getContent().getUrl(), !newsFeedItem.getContent().isOpen_externally_on_android(), true, null);

			} else if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getInternalContent())) {

				ApplicationPager.openWebView(mBaseActivity, newsFeedItem.getContent().getInternalContent(), "socialitem", newsFeedItem.getContent().getIc_title());

			} else {
				openFeedActivity(newsFeedItem);
			}
		} else if (newsFeedItem.getType().toLowerCase().equals("product")) {
			// The filter lookup uses the card type in its original case. When a filter exists and
			// does not lock photos to content, the card opens as an image. A child_card_type of 1
			// shows the card image, and any other value shows the large photo URL.
			FeedFilter feedFilter = AppSession.getInstance().getFeedsFilterByCardType(newsFeedItem.getType());
			if (feedFilter != null && !feedFilter.isLockPhotoToContent()) {
				Intent startIntent;
				String url = "";
				if (newsFeedItem.getContent().getChild_card_type() == 1) {
					url = newsFeedItem.getContent().getCard_image();
				} else {
					url = newsFeedItem.getAftyDiscussionImageUrlForLargePhoto();
				}
				startIntent = new Intent(this.getActivity(), ImageViewActivity.class);
				startIntent.setData(Uri.parse(url));
				this.startActivity(startIntent);
			} else if (newsFeedItem != null && !TextUtils.isEmpty(newsFeedItem.getContent().getCategory()) &&
					newsFeedItem.getContent().getCategory().equalsIgnoreCase("merchandise_item")) {
				openFeedActivity(newsFeedItem);
			} else if (newsFeedItem != null && !TextUtils.isEmpty(newsFeedItem.getContent().getCategory()) &&
					newsFeedItem.getContent().getCategory().equalsIgnoreCase("concert_ticket")) {
				openFeedActivity(newsFeedItem);
			} else if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getUrl())) {
				AppUtils.attachAmplitudeAnalyticsBuy(newsFeedItem);
				AppUtils.openUrl(mBaseActivity, newsFeedItem.getContent().isUse_restricted_internal_browser(), newsFeedItem.getContent().getUrl(), !newsFeedItem.getContent().isOpen_externally_on_android(), true, null);
			} else if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getInternalContent())) {
				AppUtils.attachAmplitudeAnalyticsBuy(newsFeedItem);
				ApplicationPager.openWebView(mBaseActivity, newsFeedItem.getContent().getInternalContent(), "product", newsFeedItem.getContent().getIc_title());
			} else {
				openFeedActivity(newsFeedItem);
			}
		} else if (newsFeedItem.getType().toLowerCase().equals("audiotrack")) {
			// Audio tracks with a Google Play URL open it with both trailing flags false and
			// reward the listen_to_song coin amount when configured. Without a URL, the in-app
			// player is used only when IS_AAP_ENABLED is set, choosing between album, playlist,
			// and the advanced player fed with the card's bundle.
			String url = newsFeedItem.getContent().getGooglePlayUrl();
			if (!StringUtils.isBlank(url)) {
				if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
					rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getListen_to_song(), newsFeedItem.getType(), "");
				}
				AppUtils.openUrl(mBaseActivity, newsFeedItem.getContent().isUse_restricted_internal_browser(), url, false, false, null);
			} else if (Constants.IS_AAP_ENABLED) {

				if (newsFeedItem.isAudioAlbum()) {// Album
					if (getActivity() != null)
						((BaseActivity) getActivity()).openPlayerForAlbum(newsFeedItem, getActivity());
				} else if (newsFeedItem.isAudioPlaylist()) {
					// Playlist
					if (getActivity() != null)
						((BaseActivity) getActivity()).openPlayerForPlaylist(newsFeedItem, getActivity());
				} else {
					ApplicationPager.openAdvancedAudioPlayer(getActivity(), newsFeedItem.toBundle());
				}
			} else {
				openFeedActivity(newsFeedItem);
			}
		} else if (newsFeedItem.getType().toLowerCase().equals("photo") && newsFeedItem.getContent().getChild_card_type() != 1) {
			if (newsFeedItem.getContent().isVr_photo()) {
				// VR photos are not opened here
				return;
			}
			Intent startIntent;
			String url = "";
			url = newsFeedItem.getAftyDiscussionImageUrlForLargePhoto();
			startIntent = new Intent(this.getActivity(), ImageViewActivity.class);
			startIntent.setData(Uri.parse(url));
			this.startActivity(startIntent);

		} else if (newsFeedItem.getType().toLowerCase().equals("clientchallenge")) {
			// Guests are stopped here when checkGuestUserWithWarning returns false.
			if (!mBaseActivity.checkGuestUserWithWarning())
				return;
			// Referral challenges pass the whole card, serialized as JSON, to
			// ReferralDetailActivity.
			if (newsFeedItem.getContent().getChild_card_type() == 1) {
				intent = new Intent(this.getActivity(), ReferralDetailActivity.class);
				intent.putExtra("referral_feed_item", ConversionHelper.objectToJson(newsFeedItem));
				startActivity(intent);
				return;
			} else if (AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(newsFeedItem.getId()))
					&& newsFeedItem.getContent().getInstantReward() == null
			) {
				// An already unlocked challenge with no instant reward shows a warning instead of
				// reopening. A null or empty alert_description falls back to the default completed
				// message.
				String alertDesc = getString(R.string.message_challenge_already_completed);
				if (newsFeedItem.getContent().getAlert_description() != null && newsFeedItem.getContent().getAlert_description().length() > 0) {
					alertDesc = newsFeedItem.getContent().getAlert_description();
				}

				String alertButton = alertDesc;
				if (newsFeedItem.getContent().getAlert_button_title() != null && newsFeedItem.getContent().getAlert_button_title().length() > 0) {
					alertButton = newsFeedItem.getContent().getAlert_button_title();
				}
				mBaseActivity.showWarningDialog(alertDesc);
				return;
			}
			openFeedActivity(newsFeedItem);
		} else if (newsFeedItem.getType().toLowerCase().equals("featuredfeed") && Constants.IS_TAB_BAR_ENABLED) {
			AppUtils.sendFeedTopicViewEvent(newsFeedItem.getThemeInfo().getName());
			launchFeedTopic(newsFeedItem.getThemeInfo().getId(), newsFeedItem.getThemeInfo().getName());
		} else if (newsFeedItem.getType().equalsIgnoreCase("course")) {
			// The course status is looked up by the content ID converted to a string.
			getCheckCourseStatus(String.valueOf(newsFeedItem.getContent().getID()));
		} else {
			openFeedActivity(newsFeedItem);
		}
	}

	/**
	 * Shows a warning and opens nothing when the session has no featured feed with this id.
	 * Otherwise it starts FeaturedFeedActivity with the id, the title and HomeActivity as the
	 * source class.
	 */
	private void launchFeedTopic(int id, String title) {
		if (AppSession.getInstance().getFeaturedFeedByID(id) == null) {
			showWarning(R.string.error_disable_from_cms);
			return;
		}
		Intent intent = new Intent(mActivity, FeaturedFeedActivity.class);
		intent.putExtra("selected_featured_feed_id", id);
		intent.putExtra("selected_featured_feed_name", title);
		intent.putExtra("extra_from_class", HomeActivity.class.getName());
		intent.setFlags(android.R.id.background);
		startActivity(intent);

	}

	/**
	 * Maps an audio topic index to a screen: 0 opens album 0, 1 opens playlist 1, 2 opens album 2,
	 * 3 opens the downloads player with false, and 4 opens album 1. Any other value opens the
	 * plain advanced player.
	 */
	private void launchAAPTopic(int type) {
		switch (type) {
			case 0:
				AppUtils.openAlbumActivity(getActivity(), 0);
				break;
			case 1:
				AppUtils.openPlaylistActivity(getActivity(), 1);
				break;
			case 2:
				AppUtils.openAlbumActivity(getActivity(), 2);
				break;
			case 3:
				ApplicationPager.openAdvancedAudioPlayerWithDownloads(getActivity(), false);
				break;
			case 4:
				AppUtils.openAlbumActivity(getActivity(), 1);
				break;
			default:
				ApplicationPager.openAdvancedAudioPlayer(getActivity());
				break;


		}
	}

	/**
	 * A public subset of the card routing for movie and series types. It checks access through
	 * ContentAccessUtil, with this fragment as the unlock callback, and passes the given fragment
	 * to the players as their host. Types outside the five cases do nothing after the access
	 * check. A null item is only logged.
	 */
	public void openRelevantScreenForMoviesAndSeries(NewsFeedItem newsFeedItem, Fragment fragment) {

		if (newsFeedItem != null) {

			if (!ContentAccessUtil.userHasAccess(getBaseActivity(), newsFeedItem, this)) {
				return;
			}

			switch (newsFeedItem.getType().toLowerCase()) {
				case "episode":
					showProgressDialog(R.string.dialog_msg_wait);
					AppUtils.playVideoPlayerForSeriesFromFeed(newsFeedItem, getBaseActivity(), fragment);
					break;
				case "seasonextra":
					showProgressDialog(R.string.dialog_msg_wait);
					AppUtils.playVideoPlayerForSeriesFromFeed(newsFeedItem, getBaseActivity(), fragment);
					break;
				case "series":
					try {
						if (AppSession.getInstance().getObvoMexClient().getSeries_setting().isSeason_intermediate_page_enabled()) {
							Bundle bundle = new Bundle();
							bundle.putLong("id", newsFeedItem.getContent().getId());
							bundle.putString("series_title", newsFeedItem.getContent().getTitle());
							bundle.putBundle("movie_theme", ConversionHelper.bundleFromObject(null));
							ShowsListActivity.start(getBaseActivity(), 11, newsFeedItem);

						} else {
							showProgressDialog(R.string.dialog_msg_wait);
							NewsFeedResponse newsFeedResponse = new NewsFeedResponse();
							newsFeedResponse.setCard(newsFeedItem);
							AppUtils.playVideoForMoviesAndSeries("shows", newsFeedItem.getContent().getId(), 0, newsFeedResponse, getBaseActivity(), fragment, newsFeedItem.getSlug() + "", null);
						}
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}

					break;
				case "movie":
					showProgressDialog(R.string.dialog_msg_wait);
					try {
						AppUtils.playVideoForMoviesFeed(0, newsFeedItem, getBaseActivity(), fragment, null);
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					break;
				case "movieextra":
					showProgressDialog(R.string.dialog_msg_wait);
					AppUtils.playVideoForMoviesFeed(0, newsFeedItem, getBaseActivity(), fragment, null);
					break;
			}
		} else {
			// String concatenation renders the null item as "null" in the log.
			AndroidLogger.logErrorMessage(" News Feed item is BLANK =" + newsFeedItem);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A login is attempted only for request code 23 with RESULT_OK. The returned intent
		// carries the OAuth code.
		if (requestCode == 23 && resultCode == Activity.RESULT_OK) {
			this.loginUser(data);
		}
	}

	/**
	 * Builds an OAuth login request from the provider resource, the returned "code" extra, the
	 * device UDID and the "android" device type. The notification token is added only when GCM is
	 * enabled. Build failures surface as ErrorFilling and are shown to the user, while a JSON
	 * failure is only logged.
	 */
	private void loginUser(Intent data) {
		showProgressDialog(R.string.dialog_msg_wait);
		try {

			RequestBuilder.FBUserBuilder builder = RequestBuilder.getFBUserBuilder();
			String providerName = getString(R.string.OAUTH_PROVIDER);
			JSONObject user = new JSONObject().put("provider_name", providerName);
			builder.setProviderName(getString(R.string.OAUTH_PROVIDER));

			builder.setAuthorizationCode(data.getStringExtra("code"));

			builder.setDeviceId(AppDelegate.getUserManager().getUDID());
			builder.setDeviceType("android");
			if (AppDelegate.getInstance().isGCMEnabled()) {
				builder.setNotificationToken(FCMUtils.getNotificationToken(AppDelegate.getInstance().getContext()));
			}
			APIRequest request = builder.build();
			showProgressDialog(R.string.dialog_msg_wait);
			KeyBoard.hide(getActivity());
			// A result that arrives after the fragment has stopped being alive is dropped, so
			// onResponseRegister never runs on a dead fragment.
			RestContext.loginUserWithOpenIdAsync(request, new OnResultListener<Response>() {
				@Override
				public void onResult(Response result) {
					if (!isAlive()) return;
					onResponseRegister(result);
				}
			});
		} catch (ErrorFilling errorFilling) {
			getBaseActivity().showErrorMessage(errorFilling);
		} catch (JSONException e) {
			AndroidLogger.logException(e.getMessage());
		}
	}

	/**
	 * Dismisses the wait dialog, then stores a successful user in AppDelegate, its user manager
	 * and AppSession. The required view is shown only when every link down to the user status bar
	 * config is present and that bar is enabled. Failures with 422 go to the block check and
	 * failures with 404 go to the username check. Any other failure gets the general login
	 * warning.
	 */
	private void onResponseRegister(Response result) {
		this.dismissProgressDialog();
		if (result.isSuccess()) {
			AppDelegate.getInstance().setMainUser((MainUser) result);
			AppDelegate.getUserManager().setUser((MainUser) result);
			AppSession.getInstance().setMainUser((MainUser) result);
			if (AppSession.getInstance().getObvoMexClient() != null &&
					AppSession.getInstance().getObvoMexClient().getHome_screen() != null &&
					AppSession.getInstance().getObvoMexClient().getHome_screen().getUser_status_bar() != null &&
					AppSession.getInstance().getObvoMexClient().getHome_screen().getUser_status_bar().isEnable_user_status_bar()) {
				showRequriedView();

			}
		} else if (result.getRestError().getErrorCode() == 422) {
			checkIfUserIsBlock(result);
		} else if (result.getRestError().getErrorCode() == 404) {
			checkIfUsernameNotFound(result);
		} else {
			this.showWarningDialog(R.string.warning_msg_login_general_error);
		}
	}

	/**
	 * Expects the HTTP status message to be JSON shaped like {"username":{"message":"Not found"}},
	 * and shows "Not found" in that case. A missing username or message key shows nothing. Any
	 * parse error shows the general login warning.
	 */
	private void checkIfUsernameNotFound(Response result) {
		try {
			String messageJson = result.getHttpStatusMsg();
			JSONObject jObj = new JSONObject(messageJson);
			if (jObj.has("username")) {
				JSONObject messageObject = jObj.getJSONObject("username");
				if (messageObject != null && messageObject.has("message")) {
					String messageTxt = messageObject.optString("message");
					showWarningDialog(messageTxt);
				}
			}
		} catch (Exception ex) {
			showWarningDialog(R.string.warning_msg_login_general_error);
		}
	}

	/**
	 * Detaching and re-attaching the fragment in one transaction rebuilds its view. It is skipped
	 * when there is no fragment manager, and any exception is logged rather than thrown.
	 */
	private void refreshPage() {

		try {
			if (getFragmentManager() != null)
				getFragmentManager().beginTransaction().detach(this).attach(this).commit();
		} catch (Exception ex) {
			AndroidLogger.logException(ex.getMessage());
		}

	}

}
