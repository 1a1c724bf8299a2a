package com.obvomex.ObvoMex.ui.activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.example.oyalalib.Ooyala;
import com.google.android.exoplayer2.Player;
import com.google.gson.Gson;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.IVSPlayer.IVSPlayer;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.customexoplayer.VideoPlayer;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.enums.LikeType;
import com.obvomex.ObvoMex.enums.VideoPlayerType;
import com.obvomex.ObvoMex.listeners.ClosedCaptioningClick;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerAdapter;
import com.obvomex.ObvoMex.ui.adapter.VideoShoppingAdapter;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.ui.fragment.NewVipPopupFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.Observer;

/**
 * Video player screen that drives one of three backends (Ooyala, IVS or the ExoPlayer-based
 * VideoPlayer), chosen by currentVideoPlayerType. It also handles likes, favorites, comments and
 * content unlocking for the shown news feed item.
 */
public class AdvancedVideoPlayerActivity extends BaseCastAdvancedVideoPlayerActivity implements View.OnClickListener,
    View.OnLongClickListener, AdapterView.OnItemClickListener, CustomOoyalaPlayerLayout.PlayerTouchListener,
    Player.EventListener, AudioPlayerInterface.AudioPlayerCallback, BillingStateListener, CastInterface,
    ClosedCaptioningClick, CustomMediaController.MediaPlayerControl, CustomMediaController.OnAutoPlayListener,
    ContentAccessUtil.IapUnlockCallback, Observer {


  private AdvancedVideoPlayerAdapter adapter;
  private Configuration configuration;
  private Uri contentUri;
  private VideoPlayerType currentVideoPlayerType;
  private Intent intent;
  private boolean isBackPressedClick;
  private boolean isPausedButtonClick, isSingleVideo;
  private boolean isAapPlaying;
  private boolean isInLandscapeMode;
  private boolean isReplayAnimationOnGoing;
  private IVSPlayer ivsPlayer;
  private NewsFeedItem newsFeedItem;
  private VideoPlayer player;
  private Runnable runnable;

  private Handler orientationHandler;
  private boolean playerNeedsPrepare;
  private boolean isChromeConnected;
  private VideoShoppingAdapter videoShoppingAdapter;
  private Ooyala mOoyala;
  /**
   * Starts true. In this class it is only cleared after a successful coin unlock in
   * requestUnlockCard.
   */
  private boolean allCardLocked = true;


  /**
   * Sends the pause to whichever backend currentVideoPlayerType selects. The ExoPlayer path pauses
   * by clearing playWhenReady.
   */
  private void pauseVideoMedia() {
    if (currentVideoPlayerType == VideoPlayerType.OOYALA) {
      if (mOoyala != null) mOoyala.pause();
    } else {
      if (currentVideoPlayerType == VideoPlayerType.IVS){
        ivsPlayer.pause();
      }else if (player != null) player.setPlayWhenReady(false);

    }
  }

  /**
   * For the ExoPlayer path, stop only clears playWhenReady, so it behaves like pause rather than
   * releasing the player.
   */
  @Override public void stop() {
    if (currentVideoPlayerType == VideoPlayerType.OOYALA) {
      if (mOoyala != null) {
        mOoyala.stopOoyalaPlayer();
      }
    } else {
      if (currentVideoPlayerType == VideoPlayerType.IVS){
        ivsPlayer.stop();
      }else if (player != null) player.setPlayWhenReady(false);

    }
  }

  @Override public void seekTo(long l) {
    if (currentVideoPlayerType == VideoPlayerType.OOYALA) {
      // Ooyala takes an int position, so the long is narrowed. Positions above Integer.MAX_VALUE
      // ms (about 24.8 days) would wrap.
      if (mOoyala != null) mOoyala.seekTo((int) l);
    } else {
      if (currentVideoPlayerType == VideoPlayerType.IVS){
        if (ivsPlayer!=null) ivsPlayer.seekTo(l);
      }else if (player != null) player.seekTo(l);

    }
  }

  @Override
  public void start() {
    // While a Chromecast session is connected, local start and pause requests are ignored so the
    // local player does not run alongside the cast.
    if (!isChromeConnected) {
      AndroidLogger.logMessage("$$$ startWithResult");
      startVideoMedia();
    }
  }

  @Override
  public void pause() {
    if (!isChromeConnected) {
      AndroidLogger.logMessage("$$$ pause");
      pauseVideoMedia();
    }
  }


  private void startVideoMedia() {
    // Once back has been pressed, no start path runs, so a late callback cannot restart playback
    // while the screen is closing.
    if (isBackPressedClick) return;
    if (currentVideoPlayerType == VideoPlayerType.OOYALA) {
      if (mOoyala != null) mOoyala.start();
    } else {
      // Set for every non-Ooyala start, IVS included, before the player is prepared or resumed.
      playerNeedsPrepare = true;
      if (currentVideoPlayerType == VideoPlayerType.IVS){
        //Check for the player to be initialized and then play
        initiatePlayerControls();
        if (ivsPlayer != null) ivsPlayer.play();
      }else {
        preparePlayer(contentUri, true);
        if (player != null) player.setPlayWhenReady(true);
      }
    }
    // Playback is started first and then paused when auto-play is off. That pause goes through
    // pause(), which does nothing while casting.
    if (!shouldAutoPlay())
      pause();
    // Cleared on every start that gets past the back-press check, so a manual pause only lasts
    // until the next start.
    isPausedButtonClick = false;
  }


  @Override
  public boolean isFullScreen() {
    // Reads configuration.orientation, which changeOrientation sets at once, so this reflects the
    // requested orientation before the device has rotated. toggleFullScreen decides from
    // isInLandscapeMode instead.
    return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
  }

  @Override
  public void toggleFullScreen() {
    if (isInLandscapeMode)
      changeOrientation(Configuration.ORIENTATION_PORTRAIT, false);
    else
      changeOrientation(Configuration.ORIENTATION_LANDSCAPE, false);

  }

  @Override
  public void onPauseButtonClicked() {
    isPausedButtonClick = true;
  }


  @Override
  public boolean isAapPausedOnCallback() {
    return isAapPlaying;
  }

  private void changeToUnspecifiedOrientation() {
    runnable = new Runnable() {
      @Override
      public void run() {
        // The orientation lock is released only when the system auto-rotate setting is on (value
        // 1). Otherwise the forced orientation stays.
        if (android.provider.Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
          //phone rotation is allowed
          AdvancedVideoPlayerActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

      }
    };
    // Delay for 2 sec.
    int delay = 2000;
    // The 2000 ms delay lets the forced rotation settle before sensor control returns. Each call
    // replaces the runnable field, so only the latest posted runnable can be removed through it.
    orientationHandler.postDelayed(runnable, delay);


  }

  /**
   * Passing true keeps the orientation locked. Any orientation other than portrait or landscape
   * leaves the request unchanged but still refreshes the layout.
   */
  private void changeOrientation(int orientationType, boolean dontChangeToUnspecifiedOrientation) {
    switch (orientationType) {
      case Configuration.ORIENTATION_PORTRAIT:
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        configuration.orientation = Configuration.ORIENTATION_PORTRAIT;
        break;
      case Configuration.ORIENTATION_LANDSCAPE:
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        configuration.orientation = Configuration.ORIENTATION_LANDSCAPE;
        break;
    }

    updateLayout();
    if (!dontChangeToUnspecifiedOrientation)
      changeToUnspecifiedOrientation();
  }

  @Override public void onClick(View v) {

    switch (v.getId()) {


      case R.id.ivCardActionMenu:
      case R.id.iv_meta_data_CardActionMenu:
        showCardMenu(this.newsFeedItem, findViewById(R.id.linear_root), v);
        break;

      case R.id.suggestedVideosBtn:
        this.updateSuggestedTabColor();
        this.videoShoppingAdapter.setVideoShoppingTabSelected(false);
        break;
      case R.id.toolbar_btn_back:
        this.onBackPressed();
        break;

      case com.obvomex.ObvoMex.Nflpa.R.id.ivComment:
      case R.id.iv_metadata_Comment:
      case R.id.tv_comment:
        openChat();
        break;

      case R.id.videoShoppingBtn:
        this.updateVideoShoppingSelectedTab();
        this.videoShoppingAdapter.setVideoShoppingTabSelected(true);
        break;

      case R.id.like_count_bar_layout:
        ApplicationPager.openLikeDetailScreen(this, this.newsFeedItem.getAftyDiscussionId(), this.newsFeedItem.getLikeFrequency(), false);
        break;
      case R.id.ivLike:
      case R.id.iv_metadata_Like:
        if (checkGuestUserWithWarning()) {
          // The like is applied locally first: analytics, per-type frequency, the has_liked flag,
          // then the total count. Only after that is requestLike sent.
          if (this.newsFeedItem.getHas_liked() == 0) {
            AppUtils.sendLikedevent(this, null, this.newsFeedItem);
            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGALikedevent(this, null,
                this.newsFeedItem);
            this.newsFeedItem.getLikeFrequency().increaseLikeCount(LikeType.LIKE.getTypeName());
            this.newsFeedItem.setHas_liked(1);
            this.newsFeedItem.increaseLikeCount();
            this.requestLike(this.newsFeedItem, false, LikeType.LIKE);
          } else {
            unlikeContent(this.newsFeedItem);
          }

        }
        break;
      case R.id.ivFavorite:
      case R.id.iv_metadata_ivFavorite:
        if (checkGuestUserWithWarning()) {
          // Sent for both favoriting and unfavoriting.
          AppUtils.sendFavoriteEvent(this, null, this.newsFeedItem);
          if (!newsFeedItem.is_favorite())
            requestFavorite(this.newsFeedItem);
          else
            requestUnFavorite(this.newsFeedItem);
        }
        break;
    }

  }


  @Override public boolean onLongClick(View v) {
    // Returning false leaves the long press unconsumed. Only ivLike handles it; the metadata like
    // button does not.
    if (!AppSession.getInstance().getObvoMexClient().isImprovisedLikes()) return false;
    switch (v.getId()) {
      case R.id.ivLike:
        MainUser mainUser = AppSession.getInstance().getMainUser();
        // When community settings restrict feed comments to VIPs, non-VIP users get the VIP popup
        // instead of the like picker.
        if (AppSession.getInstance().getObvoMexClient().getCommunity_access_control() != null
            && AppSession.getInstance().getObvoMexClient().getCommunity_access_control().isAccess_view_feed_comments_to_vip()
            && mainUser != null && !mainUser.isObvoMexVip()) {

          // Show the VIP popup for users who are not VIP
          new DialogActivity.Builder(this)
              .fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class
                  : BecomeVIPFragment.class)
              .dimBackground(true)
              .enableCloseButton(true)
              .show();

        } else if (checkGuestUserWithWarning())
          showLikePopup(v, this.newsFeedItem);

        return true;
    }
    return false;
  }

  @Override
  protected void refreshLikeBarUI(NewsFeedItem feedItem) {
    populateDiscussionDetails(feedItem);
    // populateDiscussionDetails always runs. The broadcast, which lets other screens sync like,
    // comment and favorite state, is skipped once the activity is destroyed.
    if (!isDestroyed()) {
      Intent likeBroadCastIntent = new Intent("com.obvomex.ObvoMex.intent.action.ACTION_UPDATE_LIKE_COMMENT");
      likeBroadCastIntent.putExtra("itemID", feedItem.getId());
      likeBroadCastIntent.putExtra("comment_count", feedItem.getTotalComments());
      likeBroadCastIntent.putExtra("is_liked", feedItem.getHas_liked());
      likeBroadCastIntent.putExtra("like_count", feedItem.getLikes_count());
      likeBroadCastIntent.putExtra("like_type", feedItem.getLikeType().getTypeName());
      likeBroadCastIntent.putExtra("like_frequency", ConversionHelper.objectToJson(feedItem.getLikeFrequency()));
      likeBroadCastIntent.putExtra("is_favorite", feedItem.is_favorite());
      likeBroadCastIntent.putParcelableArrayListExtra("liked_by", feedItem.getLikedByUsers());
      sendBroadcast(likeBroadCastIntent);
    }

  }

  /**
   * Guests get false with no warning while the replay animation runs. In every other case this
   * returns the superclass result. getMainUser must not be null here.
   */
  @Override public boolean checkGuestUserWithWarning() {
    if (AppSession.getInstance().getMainUser().isGuest()) {
      if (isReplayAnimationOnGoing){
        return false;
      }
      return super.checkGuestUserWithWarning();
    }
    return super.checkGuestUserWithWarning();
  }

  private void openChat() {

    if (!userHasAccess(newsFeedItem, true))
      return;

    if (!commentClicked)
      openDiscussion(newsFeedItem, false);


  }

  private boolean commentClicked = false;

  private void openDiscussion(final NewsFeedItem item, final boolean status) {
    commentClicked = false;
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          String discussionId = item.getAftyDiscussionId();
          // Guests, or sessions with no user, get a toast instead of a discussion when the item
          // has no discussion id or no comments.
          if ((AppSession.getInstance().getMainUser() == null
              || AppSession.getInstance().getMainUser().isGuest())
              && (StringUtils.isBlank(discussionId) || item.getTotalComments() == 0)) {

            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                Toast.makeText(AdvancedVideoPlayerActivity.this, R.string.no_comments_available, Toast.LENGTH_SHORT)
                    .show();
                commentClicked = false;
              }
            });

            return;

          }
          Group group;

          // With no discussion id a group is created. Its id is stored on the item so later opens
          // fetch the group instead of creating another.
          if (StringUtils.isBlank(discussionId)) {
            Response response = RestContext.createAltGroup(
                AdvancedVideoPlayerActivity.this, item);
            if (!response.isSuccess()) {

              commentClicked = false;

              // A 451 is the only failure that can send an unverified user to the email reminder
              // screen instead of showing an error.
              if (response.getHttpStatusCode() == 451) {
                if (AppSession.getInstance().getMainUser().isEmailVerified()) {
                  showResponseError(response);
                } else {
                  startActivity(new Intent(AdvancedVideoPlayerActivity.this, ReminderVerifyEmailActivity.class));
                  return;
                }
              } else {
                showResponseError(response);
              }

              return;
            }

            group = (Group) response;

            item.setAftyDiscussionId(group.getId());

          } else {
            showProgressDialog(R.string.dialog_msg_wait);
            Response response = RestContext.getGroup(discussionId);
            if (!response.isSuccess()) {
              showResponseError(response);
              commentClicked = false;
              dismissProgressDialog();
              return;
            } else {
              dismissProgressDialog();
              commentClicked = false;
            }
            group = (Group) response;
          }

          final Group g = group;
          runOnUiThread(new Runnable() {
            @Override
            public void run() {

              // Passing true keeps portrait locked while the chat opens, so no delayed sensor
              // unlock is posted.
              changeOrientation(Configuration.ORIENTATION_PORTRAIT, true);
              LikeAndCommentTracker likeAndCommentHelperManager = LikeAndCommentTracker.getInstance();
              // The tracker is cleared and then seeded with this item only.
              likeAndCommentHelperManager.clearTrackerArrayList();
              int likeCount = item.getLikes_count();
              likeAndCommentHelperManager.addItem(item.getId(), likeCount, item.getTotalComments(),
                  item.getHas_liked(), item.is_favorite());
              String json = new Gson().toJson(g);
              // The group travels as JSON under "group_key" in SharedPref. The bundle's "group"
              // entry is null.
              SharedPref.getInstance(AdvancedVideoPlayerActivity.this).setValueByKey("group_key", json);
              Bundle bundle = new Bundle();
              bundle.putBundle("group", null);
              bundle.putBundle("newsfeeditem", item.toBundle());
              bundle.putBoolean("status", status);
              ApplicationPager.openDiscussionChatWithCardUi(AdvancedVideoPlayerActivity.this, bundle);
            }
          });
        } catch (Exception ex) {
          // Any failure only resets the flag, and no message is shown.
          commentClicked = false;
        }
      }
    }).start();
  }

  /**
   * Returns true without checks when skip-login is enabled or for a single video. Otherwise it
   * clears the saved news feed item first. Any unlockType not listed below grants access. The
   * listed types deny access, and when showDialogs is set and the guest check passes they show the
   * matching prompt.
   */
  private boolean userHasAccess(NewsFeedItem item, boolean showDialogs) {
    if (Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION) {
      return true;
    }

    if (isSingleVideo)
      return true;


    SharedPref.getInstance(this).removeSavedNewsFeedItem();
    boolean userHasAccess = false;
    Bundle bundle = new Bundle();
    bundle.putBoolean("fromAvpPlayer", true);
    int unlockType = item.getUnlockType();
    // Guests on age- or gender-restricted items get the guest warning result whatever the unlock
    // type.
    if(AppSession.getInstance().getMainUser().isGuest() && item.isRestrictedByAgeOrGender()){
      return checkGuestUserWithWarning();
    }
    if (unlockType == 4
        || unlockType == 7
        || unlockType == 10
        || unlockType == 2
        || unlockType == 8) {

      if (showDialogs && checkGuestUserWithWarning()) {
        // Show pop up with the respective allowed access
        bundle.putParcelable("access_control_bean", AccessControlBean.from(item));

        new DialogActivity.Builder(
            AdvancedVideoPlayerActivity.this)
            .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
            .dimBackground(true)
            .withExtras(bundle)
            .enableCloseButton(true)
            .show();
      }

      userHasAccess = false;


    } else if (unlockType == 1
        || unlockType == 3) {

      if (unlockType == 1) {
        if (showDialogs && checkGuestUserWithWarning()) {
          ContentAccessUtil.unlockCoinCard(AdvancedVideoPlayerActivity.this, AccessControlBean.from(item));
        }
      } else {
        if (showDialogs && checkGuestUserWithWarning()) {
          ContentAccessUtil.unlockCoinCard(AdvancedVideoPlayerActivity.this, AccessControlBean.from(item));
        }
      }

      userHasAccess = false;

    } else if (unlockType == 6) {
      if (showDialogs && checkGuestUserWithWarning()) {
        // A missing SKU shows a fetch error instead of the purchase popup.
        if (item.getSku() == null) {
          showWarningDialog(
              getString(R.string.inapp_fetch_product_error));
        } else {
          ContentAccessUtil.openVipPopUpForInAppPurchase(this, AccessControlBean.from(item));
        }
      }

      userHasAccess = false;

    } else if (unlockType == 11) {
      if (showDialogs && checkGuestUserWithWarning()) {
        ContentAccessUtil.openVipPopUpForInAppPurchase(this, AccessControlBean.from(item));
      }

      userHasAccess = false;

    } else if (unlockType == 9) {
      if (showDialogs && checkGuestUserWithWarning()) {
        SubscriptionControlBean bean = AppSession.getInstance().getObvoMexClient().getSubscription_controls();

        AlertDialog dialog = new AlertDialog.Builder(this)
            .setMessage("Your VIP Subscription will begin on " + bean.getFixed_price_start_date())
            .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                if (dialog != null)
                  dialog.dismiss();
              }
            })
            .create();
        dialog.show();

        // The button is only available after show(), so it is tinted afterwards.
        Button neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        if (neutralButton != null) {
          neutralButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        }
      }
      userHasAccess = false;
    } else //all unlocked and other cases
      userHasAccess = true;

    return userHasAccess;
  }

  // Spends coins to unlock the card, then starts playback
  private void requestUnlockCard(final NewsFeedItem item) {
    showProgressDialog(R.string.dialog_msg_wait);
    // Coins are deducted first, and nothing is unlocked if that fails. On success the unlock is
    // recorded locally, reported to the server, the list is refreshed and playback starts.
    CoinManager.decrementUserBalanceAsync(item.getAccess().getCoinAccessCost(), new OnResultListener<Response>() {
      @Override
      public void onResult(Response response) {
        dismissProgressDialog();
        if (!response.isSuccess()) {
          showResponseError(response);
          return;
        }

        MainUser mainUser = AppSession.getInstance().getMainUser();
        mainUser.addUnlockedContent(String.valueOf(item.getId()));

        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(mainUser.getId(), item.getId());
        AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());
        adapter.notifyDataSetChanged();
        allCardLocked = false;
        startVideoPlayer(null);

      }
    });
  }

}
