/*
 * Handles the taps and long presses on feed cards: emoji likes, favorites, live chat checks, video
 * playback, poll votes and the prompts shown when content is locked. Network work runs either on a
 * plain background thread (live chat status, ending a chat) or through RestContext's async calls
 * with OnResultListener callbacks (polls, feed completion). Progress dialogs are opened before
 * each request and closed on every exit path. Changed items are pushed back to the list through
 * refreshChild or adapter updates. The static commentClicked flag, mChatItem and the video-open
 * guard are shared between these flows, and playVideo needs videoPlayHandler to be set before it
 * runs.
 */
package com.obvomex.ObvoMex.ui.fragment;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.FeedCompletionResponse;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.LiveChatStatusResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.api.model.response.obvomex.PollsOption;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.enums.LikeType;
import com.obvomex.ObvoMex.listeners.OnEmojiLikeSelectedListener;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemLongClickListener;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.OnItemRefreshListener;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import java.util.HashMap;

public class FeaturedFeedFragment extends BaseFragment implements SearchView.OnQueryTextListener,
  AudioPlayerInterface.AudioPlayerCallback, BillingStateListener, NewsFeedAdapter.SongChangeProgress, OnSubItemClickListener<Response>,
  OnSubItemLongClickListener<Response>, BaseFragment.DownloaderListener,
  IDialogListener, ContentAccessUtil.IapUnlockCallback, GroupClickListener {

  /**
   * Static, so one value is shared by every instance; while it is true, checkStatusForLiveChat and
   * onDialogAction skip openDiscussion.
   */
  public static boolean commentClicked;
  private NewsFeedAdapter adapter;

  private boolean hasVideoPlayed;
  /**
   * Set when playVideo launches the player and cleared by videoPlayerRunnable one second later, so
   * repeat taps within that second start no second player.
   */
  private boolean isVideoPlayerAlreadyOpen;
  private Handler videoPlayHandler;
  private Runnable videoPlayerRunnable = new Runnable() {
    @Override
    public void run() {
      isVideoPlayerAlreadyOpen = false;
    }
  };

  private enum RefreshType {
    LIVE_CHAT_COMPLETE,
    COMPLETE_ITEM,
    DEAL_EXPIRED
  }

  /**
   * Consumes the long press only for the like icon and only when improvised likes are on. It
   * returns true there even when a VIP popup is shown or the guest check fails, so the normal
   * click does not also fire.
   */
  @Override
  public boolean onLongClick(View v, Response response, int position) {
    // VIP check; ObvomexSettings check for improvised likes
    if (getContext() == null || !AppSession.getInstance().getObvoMexClient().isImprovisedLikes())
      return false;

    switch (v.getId()) {
      case R.id.ivLike:
        MainUser mainUser = AppSession.getInstance().getMainUser();

        //check vip if view feed comment to vip access enable
        if (AppSession.getInstance().getObvoMexClient().getCommunity_access_control()!=null  && AppSession.getInstance().getObvoMexClient()
                .getCommunity_access_control().isAccess_view_feed_comments_to_vip() && mainUser != null && !mainUser.isObvoMexVip()) {
          Class<? extends Fragment> vipPopUpFragmentClass;
          if(AppUtils.isNewSubscriptionEnable()){
            vipPopUpFragmentClass = NewVipPopupFragment.class;
          }else {
            vipPopUpFragmentClass = BecomeVIPFragment.class;
          }
          new DialogActivity.Builder(getActivity())
                  .fragmentClass(vipPopUpFragmentClass)
                  .dimBackground(true)
                  .enableCloseButton(true)
                  .show();
        } else if (getBaseActivity().checkGuestUserWithWarning() && response instanceof NewsFeedItem) {
          showLikePopup(v, (NewsFeedItem) response);
        }
        return true;
    }
    return false;
  }

  /**
   * Returns at once if the activity is gone, because the popup needs a live window to attach to.
   */
  private void showLikePopup(View v, NewsFeedItem m) {
    if (getActivity() == null || getActivity().isDestroyed()) return;
    AppUtils.showLikePopup(getContext(), v, new OnEmojiLikeSelectedListener() {

      @Override
      public void onLikeSelected(LikeType likeType) {
        // The icon is updated locally before the request, so the choice shows at once.
        if (v instanceof ImageView) {
          final ImageView imageView = (ImageView) v;
          imageView.clearColorFilter();
          imageView.setImageResource(likeType.getIconRes());
        }

        LikeType oldLikeType = m.getLikeType();

        // Example: an item liked with type A and re-liked with type B has A's count reduced and
        // B's increased before requestLike. Picking A again returns with no request. An item not
        // yet liked only gets B's count increased.
        if (m.getHas_liked() == 1) {// If like already exist then replace like type
          if (oldLikeType == likeType) {
            return;
          } else {
            m.getLikeFrequency().reduceLikeCount(m.getLikeType().getTypeName()); // Reduce old like count
          }
        }
        m.setLikeType(likeType);
        m.getLikeFrequency().increaseLikeCount(likeType.getTypeName()); // Increase new like type count
        requestLike(m);
      }
    });
  }

  /**
   * The activity does the network work; the callback redraws only the changed card through
   * refreshChild.
   */
  private void requestFavorite(Context context, NewsFeedItem newsFeedItem) {
    getBaseActivity().requestFavorite(context, newsFeedItem, new OnItemRefreshListener() {
      @Override
      public void onItemRefresh(NewsFeedItem item) {
        refreshChild(item);
      }
    });
  }

  private void requestUnFavorite(NewsFeedItem newsFeedItem) {
    getBaseActivity().requestUnFavorite(newsFeedItem, new OnItemRefreshListener() {
      @Override
      public void onItemRefresh(NewsFeedItem item) {
        refreshChild(item);
      }
    });
  }

  /**
   * Three paths. With no live chat created, the discussion opens directly. With a chat whose local
   * status is off, the end-of-chat dialog shows without a request. Otherwise the server is asked
   * for the current status.
   */
  private void checkStatusForLiveChat(final NewsFeedItem item) {
    if (item.getContent().isLive_chat_created()) {
      if (item.getContent().isStatus()) {
        showProgressDialog(R.string.dialog_msg_wait);
        // The status request runs off the main thread; the adapter change below is posted back
        // with runOnUiThread.
        new Thread(new Runnable() {
          @Override
          public void run() {
            OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
            if (accessToken == null) {
              dismissProgressDialog();
              showWarningDialog(getString(R.string.warning_access_token));
              return;
            }

            final Response response = RestContext.checkLiveChatStatus(accessToken.getAccessToken(), "" + item.getContent().getId());
            if (!response.isSuccess()) {
              dismissProgressDialog();
              showWarningDialog(getString(R.string.live_chat_msg));
              return;
            }
            LiveChatStatusResponse res = (LiveChatStatusResponse) response;
            if (res != null) {
              boolean isStatus = res.getStatus();
              if (isStatus) {
                // The chat owner ends the chat instead of joining it. endChat calls back into this
                // method after a successful end request, so the status is checked again.
                if (AppUtils.isSameUser(getGroup(item))) {
                  // endChat dismisses the progress dialog itself
                  endChat(item);
                  return;
                } else {
                  if (!commentClicked) {
                    openDiscussion(item, isStatus);
                  }
                }
              } else {
                // Kept so the "ok" button in onDialogAction can open the discussion for this item.
                mChatItem = item;
                item.getContent().setTitle(res.getTitle());
                item.getContent().setStatus(false);

                runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    adapter.notifyDataSetChanged();
                  }
                });
                showDialog(getString(R.string.msg_live_chat_end));
              }
            }
            // Closes the dialog on every remaining path; the owner path returned earlier because
            // endChat closes it itself.
            dismissProgressDialog();
          }
        }).start();
      } else {
        mChatItem = item;
        showDialog(getString(R.string.msg_live_chat_end));
      }
    } else {
      if (!commentClicked) {
        openDiscussion(item, false);
      }
    }
  }

  /**
   * Returns null when the fragment is no longer alive, so callers must accept a null group.
   */
  private Group getGroup(NewsFeedItem item) {
    return isAlive() ? getBaseActivity().getGroup(item, this) : null;
  }

  /**
   * Returns early when the guest settings have show_comment set or the fragment is gone; otherwise
   * the activity opens the discussion and refreshChild updates the card when it returns.
   */
  private void openDiscussion(final NewsFeedItem item, boolean isStatus) {
    if (AppDelegate.getInstance().getObvomexClient().getGuestUserSettings() != null &&
      AppSession.getInstance().getObvoMexClient().getGuestUserSettings().isShow_comment())
      return;
    if (!isAlive())
      return;

    getBaseActivity().openDiscussion(item, isStatus, this, new OnItemRefreshListener() {
      @Override
      public void onItemRefresh(NewsFeedItem item) {
        refreshChild(item);
      }
    });
  }

  @Override
  public void onGroupLiveChat(Bundle bundle) {
    startLiveVideoChat(bundle);
  }

  private void startLiveVideoChat(Bundle mData) {
    ApplicationPager.openVideoLiveChat(getActivity(), mData);
  }

  private NewsFeedItem mChatItem;

  /**
   * Shows two buttons tagged "cancel" and "ok". onDialogAction matches these tags because this
   * fragment is set as the listener.
   */
  private void showDialog(String message) {
    ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name),
      message, "ButtonDialogFragment");
    builder.addButton("cancel", getString(R.string.cancel_btn_text));
    builder.addButton("ok", getString(R.string.button_ok));
    builder.setListener(this);
    builder.showDialog(getActivity());
  }

  /**
   * Ends the chat on a background thread. On failure it shows the error and stops. On success it
   * re-enters checkStatusForLiveChat with the same item.
   */
  private void endChat(final NewsFeedItem item) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
        if (accessToken == null) {
          dismissProgressDialog();
          showWarningDialog(getString(R.string.warning_access_token));
          return;
        }

        Response response = RestContext.endChat(accessToken.getAccessToken(), "0", "" + item.getContent().getId(), false
          , false, false, false, false, false, 0, -1, item.getContent().isLiveVideoChat() ? 5 : 4);
        if (!response.isSuccess()) {
          showResponseError(response);
          dismissProgressDialog();
          return;
        }

        dismissProgressDialog();
        checkStatusForLiveChat(item);
      }
    }).start();
  }

  /**
   * Only the "ok" tag acts. It logs the engagement for mChatItem and opens its discussion unless
   * commentClicked is set.
   */
  @Override
  public void onDialogAction(String fragmentTag, String buttonTag) {
    if (!StringUtils.isBlank(buttonTag)) {
      if (buttonTag.equals("cancel")) {

      } else if (buttonTag.equals("ok")) {
        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, mChatItem);
        AppUtils.sendEngagedevent(getActivity(), null, mChatItem);
        if (!commentClicked)
          openDiscussion(mChatItem, false);
      }
    }
  }

  /**
   * Non-guests earn the configured watch_video coins each time, and only when coin settings exist.
   * After that the card takes one of three paths: live commenting opens the discussion, non-VR
   * video opens the player, and VR sends analytics only.
   */
  private void playVideo(NewsFeedItem item) {
    hasVideoPlayed = false;

    if(!AppSession.getInstance().getMainUser().isGuest())
      if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
        rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), item.getType(), "", false, false, 6);

    AppUtils.attachAmplitudeAnalyticsVideo(item);

    String videoUrl = item.getContent().getUrl();
    if (item.getContent().isLive_commentingEnable()) {
      openDiscussion(item, false);
    } else if (!item.getContent().isVREnabled()) {
      {
        if (!isVideoPlayerAlreadyOpen) {
          isVideoPlayerAlreadyOpen = true;
          // Schedules the reset of the open guard one second after launch, whether or not the
          // player has loaded by then.
          videoPlayHandler.postDelayed(videoPlayerRunnable, 1000);
          showProgressDialog(R.string.dialog_msg_wait);
          AppUtils.playVideo(item, getActivity(), this);
        }
      }
    } else {
      // The label is "V_" plus the content id, so id 42 gives "V_42".
      AppDelegate.getInstance().getGoogleAnalyticsProvider()
        .sendGAEvent(GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY,
          GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_ACTION_START,
          "V_" + item.getContent().getId());
      AppUtils.sendEngagedevent(getActivity(), null, item);

      AppDelegate.getInstance().getObvomexClient();
      item.getContent().isEnable_live_streaming();
    }
  }

  /**
   * Sends the vote for the option already stored on the item. On success it copies the server's
   * percentages into the local options and marks the item unlocked. It then reports feed
   * completion before saving the choice and refreshing the card. The progress dialog stays open
   * across both requests.
   */
  private void requestPollsVote(final NewsFeedItem item) {
    final long pollOptionId = item.getContent().getChoosen_poll_option_id();
    getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);
    RestContext.pollsVotyeAsync(pollOptionId, AppSession.getInstance().getMainUser().getId(),
      item, new OnResultListener<Response>() {
        @Override
        public void onResult(Response result) {
          // Drops the result if the fragment was torn down while the request was running.
          if (!isAlive())
            return;

          if (!result.isSuccess()) {
            dismissProgressDialog();
            getBaseActivity().showResponseError(result);
            return;
          }

          PollsOption votesResponse = (PollsOption) result;

          //Update votes count on polls options
          HashMap<String, Integer> percentagehm = new HashMap<>();
          for (int i = 0; i < votesResponse.getOptions().size(); i++) {
            percentagehm.put(votesResponse.getOptions().get(i).get_id(), votesResponse.getOptions().get(i).getPercentage());
          }
          for (int i = 0; i < item.getContent().getOptions().size(); i++) {
            if (percentagehm.containsKey(item.getContent().getOptions()
              .get(i).get_id())) {
              item.getContent().getOptions().get(i).setPercentage(percentagehm.get(
                item.getContent().getOptions().get(i).get_id()));
            }
          }

          final MainUser user = AppSession.getInstance().getMainUser();
          // Records the item id as a string in the user's unlocked content.
          user.addUnlockedContent(String.valueOf(item.getId()));

          // The second request runs only after a successful vote. Its result supplies the user's
          // updated attempt count, which is saved back into the session.
          RestContext.feedCompletionAsync(item.getId(), item.getType(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
              if (!result.isSuccess()) {
                dismissProgressDialog();
                showResponseError(result);
                return;
              }
              FeedCompletionResponse feedResponse = (FeedCompletionResponse) result;
              user.setUser_attempts(feedResponse.getUser_attempts());
              AppSession.getInstance().setMainUser(user);

              AppDelegate.getInstance()
                .getGoogleAnalyticsProvider()
                .sendGAEvent(GoogleAnalyticsProvider.CATEGORY_POLL,
                  item.getContent().getTitle(), GoogleAnalyticsProvider.QUIZ_POLL_LABEL_COMPLETE);

              // Stores the chosen option per user and item, so the choice can be restored later.
              ObvomexPrefs.getAppPrefs(getActivity())
                .setChoosenPollOptionId(AppDelegate.getUserManager().getUser().getId(), item.getId(), pollOptionId);
              dismissProgressDialog();
              // Refreshes just this card using NewsFeedFragment's refresh type.
              refreshSingleFeedCard(item.getId(), NewsFeedFragment.RefreshType.COMPLETE_ITEM);
            }
          });
        }
      });
  }

  /**
   * Returns true only for items whose unlock type is not one of the listed cases. Each listed case
   * shows a prompt and returns false: the Shopify subscription dialog when that setting is
   * enabled, otherwise a guest check followed by the matching unlock or VIP popup. A null item is
   * denied.
   */
  private boolean userHasAccess(NewsFeedItem item) {
    if (item == null)
      return false;

    // A guest opening an item restricted by age or gender gets only the guest check, and its
    // result is returned without reaching the switch.
    if (AppSession.getInstance().getMainUser().isGuest()) {
      if (item.isRestrictedByAgeOrGender())
        return getBaseActivity().checkGuestUserWithWarning();
    }

    // Cleared before the switch, so it is cleared on every path past the guest check.
    SharedPref.getInstance(getActivity()).removeSavedNewsFeedItem();
    switch (item.getUnlockType()) {
      case 6:
        if(AppSession.getInstance().getObvoMexClient().getShopify_subscription_setting().getEnabled()){
          showShopifySubscriptionDialog();
        }
        else {
          if (getBaseActivity().checkGuestUserWithWarning()) {
            // Without SKU details the purchase popup cannot be built, so only the refetch flag is
            // set.
            if (item.getSku() == null) {
              fetchSkuDetailAgain();
            } else {
              ContentAccessUtil.openVipPopUpForInAppPurchase(getActivity(),
                      AccessControlBean.from(item));
            }
          }
        }
        return false;
      case 4:
      case 7:
      case 10:

        if(AppSession.getInstance().getObvoMexClient().getShopify_subscription_setting().getEnabled()){
          showShopifySubscriptionDialog();
        }
        else {
          if (getBaseActivity().checkGuestUserWithWarning()) {
            Bundle extras = new Bundle();
            extras.putParcelable("access_control_bean", AccessControlBean.from(item));
            new DialogActivity.Builder(getActivity())
                    .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                    .dimBackground(true)
                    .withExtras(extras)
                    .enableCloseButton(true)
                    .show();
          }
        }
        return false;
      case 2:
      case 8:
        if(AppSession.getInstance().getObvoMexClient().getShopify_subscription_setting().getEnabled()) {
          showShopifySubscriptionDialog();
        }
        else {
          if (getBaseActivity().checkGuestUserWithWarning()) {
            new DialogActivity.Builder(getActivity())
                    .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                    .dimBackground(true)
                    .enableCloseButton(true)
                    .show();
          }
        }
        return false;
      case 1:
        if(AppSession.getInstance().getObvoMexClient().getShopify_subscription_setting().getEnabled()) {
          showShopifySubscriptionDialog();
        }
        else {
          if (getBaseActivity().checkGuestUserWithWarning()) {
            ContentAccessUtil.unlockCoinCard(getContext(), AccessControlBean.from(item));
          }
        }
        return false;
      case 3:
        if(AppSession.getInstance().getObvoMexClient().getShopify_subscription_setting().getEnabled()) {
          showShopifySubscriptionDialog();
        }
        else {
          if (getBaseActivity().checkGuestUserWithWarning()) {
            ContentAccessUtil.unlockUserLevelCard(getActivity(), AccessControlBean.from(item));
          }
        }
        return false;
      case 11:
        if(AppSession.getInstance().getObvoMexClient().getShopify_subscription_setting().getEnabled()) {
          showShopifySubscriptionDialog();
        }
        else {
          if (getBaseActivity().checkGuestUserWithWarning()) {
            //Show vip membership pop up as per iap state
            ContentAccessUtil.openVipPopUpForInAppPurchase(getBaseActivity(), AccessControlBean.from(item));
          }
        }
        return false;
    }

    return true;
  }

  /**
   * Set by fetchSkuDetailAgain when a card of that unlock type has no SKU.
   */
  private boolean isFetchingSkuDetailAgain;

  private void fetchSkuDetailAgain() {
    isFetchingSkuDetailAgain = true;
  }

  /**
   * Builds a full-screen dialog with a transparent window background; the layout's root is tinted
   * with the primary colour.
   */
  public void showInAppPurchasePopup(final CustomSku sku) {
    final Dialog inAppPurchase_dialog = new Dialog(getBaseActivity());
    inAppPurchase_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    inAppPurchase_dialog.setContentView(R.layout.dialog_inapp_purchase);
    Window window = inAppPurchase_dialog.getWindow();
    window.setGravity(Gravity.CENTER);

    // Copying the current attributes first keeps the window's other settings and changes only the
    // width and height.
    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    lp.copyFrom(window.getAttributes());
    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
    window.setAttributes(lp);
    window.setBackgroundDrawableResource(android.R.color.transparent);
    inAppPurchase_dialog.show();

    TextView inappPopText = (TextView) inAppPurchase_dialog.findViewById(R.id.inapp_pop_up_text);
    LinearLayout rootLayout = (LinearLayout) inAppPurchase_dialog.findViewById(R.id.emoji_root_layout);
    rootLayout.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
    Button buyInappBtn = (Button) inAppPurchase_dialog.findViewById(R.id.button_buy_inapp);

    // Without a SKU the text keeps its layout default, because the price line needs a price.
    if (sku != null)
      inappPopText.setText(getBaseActivity().getString(R.string.inapp_purchase_title, sku.getPrice()));

    // Both buttons only close the dialog.
    buyInappBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        inAppPurchase_dialog.dismiss();
      }
    });

    Button cancelInapp = (Button) inAppPurchase_dialog.findViewById(R.id.button_cancel_inapp);
    cancelInapp.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        inAppPurchase_dialog.dismiss();
      }
    });
  }

  /**
   * Forwards to the fuller overload with 0 inserted as its second argument; the other values pass
   * through unchanged.
   */
  private void rewardCoins(double coins, String analyticsEvent, String analyticsEventValue, boolean orientation, boolean justWebView, int modeOfCoin) {
    rewardCoins(coins, 0, analyticsEvent, analyticsEventValue, orientation, justWebView, modeOfCoin);
  }

}
