/*
 * Drives a discussion chat screen whose cards cover polls, videos, social items, likes, coin
 * rewards and an in-app purchase dialog. A poll vote runs as a chain: the vote request merges the
 * returned percentages into the feed item, a feed-completion request then updates the user's
 * attempts, and only after that is the row redrawn as a results view. Video opening is debounced
 * by a flag that a Handler clears one second later. Coin rewards pass through daily counters and a
 * video time gap kept in SharedPref before CoinManager is called. getView reuses row views through
 * a tag-stored holder that is also kept in a shared field.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.FeedCompletionResponse;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.PollsOption;
import com.obvomex.ObvoMex.api.model.response.obvomex.PollsOptionContent;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.adapter.DiscussionMessageAdapter;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.OnItemRefreshListener;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import java.util.HashMap;
import java.util.Map;

public class DiscussionChatFragmentwithCardUi extends BaseChatFragment<DiscussionMessage>
        implements AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener,
        BaseFragment.DownloaderListener, IDialogListener, Popup.DefaultPopupClickListener {
    /**
     * Used as the launching context for the AppUtils video players, so it must be set before any
     * playVideo variant runs.
     */
    private Activity mActivity;
    /**
     * Debounce flag for the non-VR video paths: once set, further taps are ignored until
     * videoPlayerRunnable clears it.
     */
    private boolean isVideoPlayerAlreadyOpen;
    /**
     * Must be non-null before a non-VR video is opened, because the play methods post the reset
     * runnable to it without a null check.
     */
    private Handler videoPlayHandler;
    /**
     * Posted with a 1000 ms delay each time a player opens; it only clears the flag, so a second
     * tap within that second is dropped and a later tap opens a new player.
     */
    private Runnable videoPlayerRunnable = new Runnable() {
        @Override
        public void run() {
            isVideoPlayerAlreadyOpen = false;
        }
    };
    /**
     * Shared by the like and poll callbacks, which call notifyDataSetChanged on it after changing
     * item data or a holder.
     */
    DiscussionMessageAdapter mAdapter;
    /**
     * Overwritten on every getView call, so it always holds the holder of the most recently bound
     * row, not of any fixed row.
     */
    private Holder.DiscussionItemHolder discussionItemHolder;
    /**
     * Passed to updateLikeAndCommentsforFeeds in the like callback, so a like refresh updates
     * whichever holder this field holds at the time.
     */
    private BaseViewHolder newsFeedHolder;

    /**
     * One poll option row's views; PollsViewHolder keeps these in optionHolderArray, which the
     * result code indexes from 0 up to 3.
     */
    private static class PollOptionHolder {
        public View pollOptionView;
        public ImageView ivOptionImage, ivTickImage;
        public ProgressBar pbImageLoading, percentageDisplay;
        public TextView tvPercentage, pollDescription;
    }
    /**
     * Precondition: the item's content already carries the chosen option id, and a main user is in
     * the session. The progress dialog shown here is dismissed after the vote reply and again
     * after the completion reply.
     */
    private void requestPollsVote(final NewsFeedItem feeditem,
                                  final BaseViewHolder oldViewHolder) {
        // Captured once as a final local so both nested callbacks and the stored preference use
        // the same option id, even if the content changes meanwhile.
        final long pollId = feeditem.getContent().getChoosen_poll_option_id();
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);
        RestContext.pollsVotyeAsync(
                pollId,
                AppSession.getInstance().getMainUser().getId(),
                feeditem,
                new OnResultListener<Response>() {

                    @Override
                    public void onResult(Response response) {
                        // The reply can arrive after the fragment is gone, so it stops here before
                        // touching dialogs or views.
                        if (!isAlive()) {
                            return;
                        }
                        dismissProgressDialog();

                        // On failure the feed-completion step is skipped, so the vote is neither
                        // stored in prefs nor shown as results.
                        if (!response.isSuccess()) {
                            getBaseActivity().showResponseError(response);
                            return;
                        }

                        // A successful vote reply is cast to PollsOption, which carries the fresh
                        // percentage for each option.
                        final PollsOption pollsOption = (PollsOption)response;
                        // Percentages are merged by option id, not by position, because the
                        // reply's option order need not match the local list. Example: reply
                        // {101:60, 102:40} and local options 101, 102, 103 give 101 = 60 and 102 =
                        // 40, while 103 keeps its old value.
                        Map<Long,Integer> newPollCountsMap = new HashMap();
                        for(int j = 0; j< pollsOption.getOptions().size(); j++) {
                            newPollCountsMap.put(pollsOption.getOptions().get(j).get_id(), pollsOption.getOptions().get(j).getPercentage());
                        }
                        for(int j = 0; j< feeditem.getContent().getOptions().size(); j++) {
                            // Local options with no id in the reply are left unchanged instead of
                            // being set to zero.
                            if(newPollCountsMap.containsKey(feeditem.getContent().getOptions().get(j).get_id())) {
                                feeditem.getContent().getOptions().get(j).setPercentage(newPollCountsMap.get(feeditem.getContent().getOptions().get(j).get_id()));
                            }
                        }
                        // The session user is read before the second request, and only its
                        // attempts field is changed and saved back.
                        final MainUser user = AppSession.getInstance().getMainUser();
                        // Runs only after the vote succeeded, so attempts and the stored choice
                        // follow a recorded vote.
                        RestContext.feedCompletionAsync(feeditem.getId(),
                                feeditem.getType(), new OnResultListener<Response>() {
                                    @Override
                                    public void onResult(Response response) {

                                        // A completion failure leaves the merged percentages in
                                        // the item but does not redraw the row as results.
                                        if (!response.isSuccess()) {
                                            dismissProgressDialog();
                                            showResponseError(response);
                                            return;
                                        }
                                        FeedCompletionResponse feedCompletionResponse = (FeedCompletionResponse) response;
                                        user.setUser_attempts(feedCompletionResponse.getUser_attempts());
                                        AppSession.getInstance().setMainUser(user);
                                        AppDelegate.getInstance().getGoogleAnalyticsProvider()
                                                .sendGAEvent(GoogleAnalyticsProvider.CATEGORY_POLL,
                                                        feeditem.getContent().getTitle(),
                                                        GoogleAnalyticsProvider.QUIZ_POLL_LABEL_COMPLETE);
                                        // Keyed by current user id and feed id, so the same poll
                                        // can hold a different stored choice for each user on the
                                        // device.
                                        ObvomexPrefs.getAppPrefs(getActivity()).setChoosenPollOptionId(
                                                AppDelegate.getUserManager().getUser().getId(), feeditem.getId(), pollId);
                                        dismissProgressDialog();
                                        // Only a PollsViewHolder is redrawn; any other holder type
                                        // gets no view changes and no adapter refresh.
                                        if(oldViewHolder instanceof  PollsViewHolder) {
                                            PollsViewHolder newHolder = (PollsViewHolder)oldViewHolder;
                                            // The title gets the result label prefix and the
                                            // reward line shows total points plus the client's
                                            // coin name in upper case.
                                            newHolder.tvPollTitle.setText(getString(R.string.poll_result_label) + " " + feeditem.getContent().getTitle());
                                            newHolder.tvpollRewardpoints.setText(getString(R.string.earned_label) + " " + StringUtils.formatRelativeNumber(feeditem.getContent().getTotal_points()) + " " + AppSession.getInstance().getObvoMexClient().getCoins_name().toUpperCase() + "!");
                                            newHolder.tvpollRewardpoints.setVisibility(View.VISIBLE);
                                            newHolder.btnVote.setVisibility(View.GONE);
                                            newHolder.btnVoted.setVisibility(View.VISIBLE);
                                            // When an ad follow-up is allowed the voted button
                                            // invites earning more; otherwise it only marks the
                                            // poll as voted.
                                            if(feeditem.getContent().isAllow_ad_followup()) {
                                                newHolder.btnVoted.setText(getString(R.string.earn_more_point));
                                            }
                                            else {
                                                newHolder.btnVoted.setText(getString(R.string.voted_text));
                                            }
                                            long pollOptionId = pollId;
                                            // Rows beyond the item's option count are hidden.
                                            // Example: three options hide only row index 3; two
                                            // options hide rows 2 and 3.
                                            for(int i = feeditem.getContent().getOptions().size(); i < 4; i++) {
                                                newHolder.optionHolderArray[i].pollOptionView.setVisibility(View.GONE);
                                            }
                                            for(int i = 0; i< feeditem.getContent().getOptions().size(); i++) {
                                                PollsOptionContent eachOption = feeditem.getContent().getOptions().get(i);
                                                PollOptionHolder holder =  newHolder.optionHolderArray[i];
                                                holder.pollOptionView.setVisibility(View.VISIBLE);
                                                holder.pollDescription.setText(eachOption.getDescription());
                                                populatePollImageInfo(eachOption, holder, i);
                                                // The option matching the voted id gets the blue
                                                // progress drawable and every other option gets
                                                // grey, so the user's choice stands out among the
                                                // percentages.
                                                if(pollOptionId == eachOption.get_id()) {   //selected option in prgress bar
                                                    holder.percentageDisplay.setProgressDrawable(AppUtils.changeDrawableLayerList(getContext(), R.drawable.poll_percentage_progress_bar_blue  , android.R.id.progress));
                                                }
                                                else {
                                                    holder.percentageDisplay.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.poll_percentage_progress_bar_grey ));
                                                }
                                                holder.percentageDisplay.setProgress(eachOption.getPercentage());
                                                holder.tvPercentage.setText(eachOption.getPercentage() + "%");
                                                // The tick is made invisible rather than gone, so
                                                // the row keeps its layout while percentage text and
                                                // bar are shown.
                                                holder.ivTickImage.setVisibility(View.INVISIBLE);
                                                holder.tvPercentage.setVisibility(View.VISIBLE);
                                                holder.percentageDisplay.setVisibility(View.VISIBLE);
                                            }
                                            // Holder views were changed directly; this refresh
                                            // makes the adapter rebind using the updated item
                                            // data.
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                    }
                });
    }
    /**
     * Logged-in users get the watch-video coins before playback; rewardCoins still drops the award
     * if the video time gap since the last video reward is too short.
     */
    private void playVideo(NewsFeedItem newsFeedItem) {
        if(!AppSession.getInstance().getMainUser().isGuest() && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
            rewardCoins(  AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(),newsFeedItem.getType() ,"",false,false);
        }
        newsFeedItem.getContent().getUrl();
        // Non-VR videos go to the AppUtils player behind the debounce; VR videos only send a start
        // analytics event here.
        if(!newsFeedItem.getContent().isVREnabled()) {
            if(!isVideoPlayerAlreadyOpen) {
                isVideoPlayerAlreadyOpen = true;
                // Scheduled before the player opens, so the flag is cleared after one second
                // whether or not the player started.
                videoPlayHandler.postDelayed(videoPlayerRunnable, 1000);
                showProgressDialog(R.string.dialog_msg_wait);

                AppUtils.playVideo(newsFeedItem, mActivity, this );
            }
        }
        // VR support
        else {

            String actionName = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_ACTION_START;
            // The event label comes from the item's meta tags looked up with the key "V_" plus the
            // content id, unlike the movie and series paths which send that key itself.
            AppDelegate.getInstance().getGoogleAnalyticsProvider()
                    .sendGAEvent(GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY, actionName, newsFeedItem.getMeta_tags().getLableValue("V_"+newsFeedItem.getContent().getId()));

            SharedPref.getInstance(getActivity()).getMainThemeInfoObject();
            AppDelegate.getInstance().getObvomexClient();
            newsFeedItem.getContent().isEnable_live_streaming();
        }
    }
    /**
     * Same flow as playVideo, but non-VR playback goes through the movies player starting at 0
     * with no extra listener object.
     */
    private void playVideoMovies(NewsFeedItem newsFeedItem) {
        if(!AppSession.getInstance().getMainUser().isGuest() && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
            rewardCoins(  AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(),newsFeedItem.getType() ,"",false,false);
        }
        newsFeedItem.getContent().getUrl();
        if(!newsFeedItem.getContent().isVREnabled()) {
            if(!isVideoPlayerAlreadyOpen) {
                isVideoPlayerAlreadyOpen = true;
                videoPlayHandler.postDelayed(videoPlayerRunnable, 1000);
                showProgressDialog(R.string.dialog_msg_wait);

                AppUtils.playVideoForMovies(0,newsFeedItem, mActivity, this , null);
            }
        }
        // VR support
        else {

            String actionName = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_ACTION_START;
            AppDelegate.getInstance().getGoogleAnalyticsProvider()
                    .sendGAEvent(GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY, actionName, "V_"+newsFeedItem.getContent().getId());

            SharedPref.getInstance(getActivity()).getMainThemeInfoObject();
            AppDelegate.getInstance().getObvomexClient();
            newsFeedItem.getContent().isEnable_live_streaming();
        }
    }
    /**
     * Same flow as playVideo, but non-VR playback opens the "shows" player by content id and
     * title, starting at 0.
     */
    private void playVideoSeries(NewsFeedItem newsFeedItem) {
        if(!AppSession.getInstance().getMainUser().isGuest() && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
            rewardCoins(  AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(),newsFeedItem.getType() ,"",false,false);
        }
        newsFeedItem.getContent().getUrl();
        if(!newsFeedItem.getContent().isVREnabled()) {
            if(!isVideoPlayerAlreadyOpen) {
                isVideoPlayerAlreadyOpen = true;
                videoPlayHandler.postDelayed(videoPlayerRunnable, 1000);
                showProgressDialog(R.string.dialog_msg_wait);

                AppUtils.playVideoForMoviesAndSeries("shows", newsFeedItem.getContent().getId(),0,null, mActivity, this,newsFeedItem.getContent().getTitle() , null);
            }
        }
        // VR support
        else {

            String actionName = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_ACTION_START;
            AppDelegate.getInstance().getGoogleAnalyticsProvider()
                    .sendGAEvent(GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY, actionName, "V_"+newsFeedItem.getContent().getId());

            SharedPref.getInstance(getActivity()).getMainThemeInfoObject();
            AppDelegate.getInstance().getObvomexClient();
            newsFeedItem.getContent().isEnable_live_streaming();
        }
    }
    /**
     * Chooses by the content action, compared ignoring case, so the action must be non-null;
     * actions other than link, video and photo do nothing.
     */
    private void playVideoSocial(NewsFeedItem newsFeedItem) {
        // Looked up by card type; a null filter sends link and photo items to the URL branch
        // instead of the image viewer.
        FeedFilter feeditem = AppSession.getInstance().getFeedsFilterByCardType(newsFeedItem.getType());
        if(newsFeedItem.getContent().getAction().equalsIgnoreCase("link")) {      // Start web
            if (feeditem != null && !feeditem.isLockPhotoToContent()) {
                Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                // Child card type 1 shows the card image; any other value shows the large
                // discussion photo URL.
                intent.setData(Uri.parse(newsFeedItem.getContent().getChild_card_type() == 1 ? newsFeedItem.getContent().getCard_image() : newsFeedItem.getAftyDiscussionImageUrlForLargePhoto()));
                startActivity(intent);
            } else if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getUrl()) && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                AppUtils.openUrl(getBaseActivity(), newsFeedItem.getContent().isUse_restricted_internal_browser(), newsFeedItem.getContent().getUrl(),  false, false, null);
            }

        } else if(newsFeedItem.getContent().getAction().equalsIgnoreCase("video")) {        // Play Video
            // A non-blank URL wins over internal content; coins are rewarded in both branches only
            // when coin settings exist, and the action is passed so rewardCoins can apply the
            // video rules to social items.
            if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getUrl() )) {
                if(AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                    rewardCoins(  AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), newsFeedItem.getType(),newsFeedItem.getContent().getAction(),false,false);
                }
                AppUtils.openUrl(getBaseActivity(), newsFeedItem.getContent().isUse_restricted_internal_browser(), newsFeedItem.getContent().getUrl(),  false, false, null);
            } else if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getInternalContent())) {
                if(AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                    rewardCoins( AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), newsFeedItem.getType(), newsFeedItem.getContent().getAction(), false, false);
                }
                // Internal content is shown in an in-app web view under the social item type with
                // the content's own title.
                ApplicationPager.openWebView(getBaseActivity(), newsFeedItem.getContent().getInternalContent(), "socialitem", newsFeedItem.getContent().getIc_title());

            }

        } else if(newsFeedItem.getContent().getAction().equalsIgnoreCase("photo")) {        // Play Image
            if (feeditem != null && !feeditem.isLockPhotoToContent()) {
                Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                intent.setData(Uri.parse(newsFeedItem.getContent().getChild_card_type() == 1 ? newsFeedItem.getContent().getCard_image() : newsFeedItem.getAftyDiscussionImageUrlForLargePhoto()));
                startActivity(intent);
            } else if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getUrl()) && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                AppUtils.openUrl(getBaseActivity(), newsFeedItem.getContent().isUse_restricted_internal_browser(), newsFeedItem.getContent().getUrl(),  false, false, null);
            }
        }
    }

    /**
     * The refresh callback updates the shared newsFeedHolder, not a holder found from the item,
     * then refreshes the whole list.
     */
    private void requestLike(final NewsFeedItem newsFeedItem) {
        getBaseActivity().requestLike(newsFeedItem, new OnItemRefreshListener() {
            @Override
            public void onItemRefresh(NewsFeedItem item) {
                updateLikeAndCommentsforFeeds(newsFeedHolder, item);
                mAdapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * Convenience overload that passes 0 as the coin reward count.
     */
    private void rewardCoins(double points, String type, String action,boolean isVoucherClaim,boolean shouldShowSuccessSnackBar) {
        rewardCoins(points,0, type, action,isVoucherClaim,shouldShowSuccessSnackBar);
    }

    /**
     * Precondition: type is non-null, since it is lower-cased on every path; action is read only
     * for social items. Guests and a missing user get nothing, and a non-positive throttle check
     * returns before any request.
     */
    private void rewardCoins(double points, int coinreward, String type, String action,boolean isVoucherClaim,boolean shouldShowSuccessSnackBar) {
        if (AppSession.getInstance().getMainUser() == null || AppSession.getInstance().getMainUser().isGuest())
            return;
        String date = DateUtils.getTodayDate();
        // Product and article rewards are capped per day; every other type goes through the video
        // time-gap rule only.
        if (!type.toLowerCase().equals("product") && !type.toLowerCase().equals("article") ) {
            if (!isVoucherClaim) {
                // Both plain videos and social items whose action is video share one stored
                // timestamp, so one of them within the gap blocks the other as well.
                if (type.toLowerCase().equals("video") || (type.toLowerCase().equals("socialitem") && action.equalsIgnoreCase("video"))) {
                    long currentTime = System.currentTimeMillis();
                    // Returns without saving the time, so a refused attempt does not restart the
                    // gap; the time is stored only when the reward goes ahead.
                    if(!AppUtils.isTimeIsGreatorThanThreeMinute(currentTime, SharedPref.getInstance(getActivity()).getTimeofVedioReward())) {
                        return;
                    }
                    SharedPref.getInstance(getActivity()).saveTimeofVedioReward(currentTime);
                }
            }
        }

        else  {
            // Same stored date means the daily counters still apply: a product or article already
            // counted twice today is refused.
            if( SharedPref.getInstance(getActivity()).getCurrentDate()!=null && date.equals(SharedPref.getInstance(getActivity()).getCurrentDate())){
                if((type.toLowerCase().equals("product") && SharedPref.getInstance(getActivity()).getProductCount() >= 2)
                        || (type.toLowerCase().equals("article") && SharedPref.getInstance(getActivity()).getArticleCount() >= 2) )
                    return;

            }
            else {
                // A new day or no stored date resets both counters to 0 and stores today's date
                // before counting.
                SharedPref.getInstance(getActivity()).setCurrentDate(date);
                SharedPref.getInstance(getActivity()).setArticleCount(0);
                SharedPref.getInstance(getActivity()).setProductCount(0);
            }

            // Example: first article of a new day resets the counters, then moves the article
            // count from 0 to 1; after the second article it is 2, and a third that day returns
            // above before reaching this point.
            if(type.toLowerCase().equals("product") && SharedPref.getInstance(getActivity()).getProductCount() < 2) {
                SharedPref.getInstance(getActivity()).setProductCount(SharedPref.getInstance(getActivity()).getProductCount() + 1);
            }
            else if(type.toLowerCase().equals("article") && SharedPref.getInstance(getActivity()).getArticleCount() < 2) {
                SharedPref.getInstance(getActivity()).setArticleCount(SharedPref.getInstance(getActivity()).getArticleCount() + 1);
            }
        }


        // Selects the reward code in order: voucher claims first, then product, article, and
        // video-like items; types that match none send -1.
        int rewardFor = -1;
        if(isVoucherClaim) {
            rewardFor = 5;
        }
        else if(type.toLowerCase().equals("product")){
            rewardFor = 9;
        }
        else if(type.toLowerCase().equals("article")){
            rewardFor = 7;
        }
        else if(!isVoucherClaim && ( type.toLowerCase().equals("video") || (type.toLowerCase().equals("socialitem") && action.equalsIgnoreCase("video")) )){
            rewardFor = 6;
        }
        else if(type.toLowerCase().equals("product")){
            rewardFor = 8;
        }


        // Runs without waiting; a failure only shows an error message, and the daily counter or
        // video time already saved is not rolled back.
        CoinManager.incrementUserBalanceAsync(points, coinreward,shouldShowSuccessSnackBar, rewardFor,new OnResultListener<Response>() {

            @Override
            public void onResult(Response response) {

                // Skips showing any error once the fragment is no longer alive.
                if (!isAlive()) {
                    return;
                }

                if (!response.isSuccess()) {
                    getBaseActivity().showMsgServerError(getString(R.string.error_message_coin_api_failed));
                    return;
                }
            }
        });
    }

    /**
     * Builds a full-screen dialog with a transparent window background, so only the layout's own
     * content is visible over the screen.
     */
    public void showInAppPurchasePopup(final NewsFeedItem newsFeedItem) {
        final Dialog inAppDialog = new Dialog(getBaseActivity());
        inAppDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        inAppDialog.setContentView(R.layout.dialog_inapp_purchase);
        Window window = inAppDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copies the current window attributes so only width and height change, keeping the
        // gravity set just before.
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        inAppDialog.show();
        TextView inappText = (TextView) inAppDialog.findViewById(R.id.inapp_pop_up_text);
        LinearLayout emoji_root_layout = (LinearLayout) inAppDialog.findViewById(R.id.emoji_root_layout);
        // The emoji area is tinted with the primary colour from the CMS settings.
        emoji_root_layout.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        Button button_ok = (Button) inAppDialog.findViewById(R.id.button_buy_inapp);
        final CustomSku sku = newsFeedItem.getSku();
        // Without an SKU the text keeps whatever the layout defines, with no price filled in.
        if(sku!=null){
            inappText.setText(getBaseActivity().getString(R.string.inapp_purchase_title,sku.getPrice()));

        }
        // Both buttons only dismiss the dialog; no purchase is started from this method.
        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inAppDialog.dismiss();
            }
        });

        Button button_cancel = (Button) inAppDialog.findViewById(R.id.button_cancel_inapp);
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                inAppDialog.dismiss();
            }
        });
    }

    /**
     * Standard list row reuse: a new row is inflated and given a holder in its tag, and a recycled
     * row gets its holder back from that tag.
     */
    public final View getView(View convertView,
                              final Group group) {

        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.discuaaion_card_layout, null);
            // Holder is an outer class, so an instance of it is created first to build the inner
            // DiscussionItemHolder.
            discussionItemHolder = new Holder().new DiscussionItemHolder(convertView);
            convertView.setTag(discussionItemHolder);

        } else {
            discussionItemHolder = (Holder.DiscussionItemHolder) convertView.getTag();
        }
        // The like, comment, menu and favourite icons are set again on every bind, so a recycled
        // row does not keep another group's state.
        AppUtils.changeLikeCommentShareOnCondition(discussionItemHolder.ivLike,
                discussionItemHolder.ivComment, discussionItemHolder.ivCardActionMenu,discussionItemHolder.ivFavorite);
     // The shared holder field is reassigned before this call, so any code reading
     // discussionItemHolder during it sees this row's holder.
     setGroupDiscussionData(group);
        return convertView;
    }
}
