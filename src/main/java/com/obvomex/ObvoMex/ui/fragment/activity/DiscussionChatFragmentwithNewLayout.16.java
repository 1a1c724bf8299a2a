/*
 * Renders group discussion rows in a chat list and handles the feed cards shown inside them: poll
 * votes, video playback, social items, likes and a paid-content popup. A poll vote chains two
 * async calls, the vote and then feed completion, before the poll card's holder is redrawn with
 * the returned percentages. The three video play methods share a debounce flag that a handler
 * clears one second after each launch. Coin rewards all pass through rewardCoins, which
 * rate-limits by card type using daily counters and a timestamp kept in SharedPref before calling
 * CoinManager. getView binds a row and keeps its holder in a field.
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
import com.obvomex.ObvoMex.ui.adapter.DiscussionMessageAdapterNewLayout;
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

/**
 * A discussion chat fragment over DiscussionMessage items that also acts as the audio-player
 * callback, back-button listener, downloader listener, dialog listener and default popup click
 * listener.
 */
public class DiscussionChatFragmentwithNewLayout extends BaseChatFragment<DiscussionMessage> implements AudioPlayerInterface.AudioPlayerCallback,
                                                                                           BaseActivity.BackButtonListener,
                                                                                           BaseFragment.DownloaderListener, IDialogListener,Popup.DefaultPopupClickListener{

    /**
     * Set to true when a video launch starts and cleared by videoPlayerRunnable, so repeated taps
     * within that second cannot open a second player.
     */
    private boolean isVideoPlayerAlreadyOpen = false;
    /**
     * The play methods post on this handler without a null check, so it has to be assigned before
     * any of them is called.
     */
    private Handler videoPlayHandler;
    /**
     * Passed to the AppUtils play calls as the host activity for the player.
     */
    private Activity mActivity;
    /**
     * Notified after poll and like updates so that the list rebinds its rows.
     */
    DiscussionMessageAdapterNewLayout mAdapter;
    /**
     * Holds the holder of the row most recently bound by getView; every getView call overwrites
     * it.
     */
    private Holder.DiscussionItemHolder discussionItemHolder;
    /**
     * The holder whose like and comment counts are refreshed after a like request completes.
     */
    private BaseViewHolder newsFeedHolder;


    /**
     * Posted one second after a playback launch; it re-enables playback by clearing the debounce
     * flag.
     */
    private Runnable videoPlayerRunnable = new Runnable() {
        @Override
        public void run() {
            isVideoPlayerAlreadyOpen = false;
        }
    };

    /**
     * Views of a single poll option row; a poll card keeps four of these in its optionHolderArray.
     */
    private static class PollOptionHolder {
        public View pollOptionView;
        public TextView pollDescription;
        public ImageView ivOptionImage;
        public TextView tvPercentage;
        public ProgressBar percentageDisplay;
        public ProgressBar pbImageLoading;
        public ImageView ivTickImage;
    }

    /**
     * The item's content must already carry the chosen option id. The vote call runs first, then
     * feed completion, and only after both succeed is the poll card redrawn.
     */
    private void requestPollsVote(final NewsFeedItem item, final BaseViewHolder mViewHolder) {
        // Read once here so that the vote, the stored preference and the blue highlight all use
        // the same option id.
        final long selectedOptionId = item.getContent().getChoosen_poll_option_id();
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);
        RestContext.pollsVotyeAsync(selectedOptionId, AppSession.getInstance().getMainUser().getId(), item, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                // The fragment may already be detached when the callback arrives, so all UI work
                // is skipped in that case.
                if (!isAlive()) return;
                dismissProgressDialog();

                if (response.isSuccess()) {
                    // A successful vote response is a PollsOption that carries the server's
                    // percentage for each option.
                    PollsOption pollsOptionNew = (PollsOption) response;
                    // Maps option id to percentage so that local options are matched by id, not by
                    // position. Example: the server returns {7:60, 9:40}, so the local option with
                    // id 9 gets 40, and a local id missing from the map keeps its old value.
                    HashMap<Long, Integer> tempList = new HashMap<>();

                    for (int index = 0; index < pollsOptionNew.getOptions().size(); index++) {
                        tempList.put(pollsOptionNew.getOptions().get(index).get_id(), pollsOptionNew.getOptions().get(index).getPercentage());
                    }
                    for (int i = 0; i < item.getContent().getOptions().size(); i++) {
                        if (tempList.containsKey(item.getContent().getOptions().get(i).get_id())) {
                            item.getContent().getOptions().get(i).setPercentage(tempList.get(item.getContent().getOptions().get(i).get_id()));
                        }
                    }

                    final MainUser user = AppSession.getInstance().getMainUser();

                    // Runs only after a successful vote; its response supplies the user's updated
                    // attempts.
                    RestContext.feedCompletionAsync(item.getId(), item.getType(), new OnResultListener<Response>() {
                        @Override
                        public void onResult(Response response) {
                            if (!response.isSuccess()) {
                                dismissProgressDialog();
                                showResponseError(response);
                            } else {
                                FeedCompletionResponse feedCompletionResponse = (FeedCompletionResponse) response;
                                // Updates the cached user's attempts and stores the user back in
                                // the session.
                                user.setUser_attempts(feedCompletionResponse.getUser_attempts());
                                AppSession.getInstance().setMainUser(user);

                                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.CATEGORY_POLL, item.getContent().getTitle(), GoogleAnalyticsProvider.QUIZ_POLL_LABEL_COMPLETE);
                                // Persists the chosen option, keyed by the current user's id and
                                // the feed item's id.
                                ObvomexPrefs.getAppPrefs(getActivity()).setChoosenPollOptionId(AppDelegate.getUserManager().getUser()
                                        .getId(), item.getId(), selectedOptionId);

                                dismissProgressDialog();

                                // Only a PollsViewHolder is redrawn; for any other holder type,
                                // nothing is updated and the adapter is not notified.
                                if (mViewHolder instanceof DiscussionChatFragmentwithNewLayout.PollsViewHolder) {
                                    PollsViewHolder pollsViewHolder = (PollsViewHolder) mViewHolder;
                                    pollsViewHolder.tvPollTitle.setText(getString(R.string.poll_result_label) + " " + item.getContent().getTitle());
                                    // Built from the earned label, the formatted total points and
                                    // the upper-cased coin name, and closed with "!".
                                    pollsViewHolder.tvpollRewardpoints.setText(getString(R.string.earned_label) + " " + StringUtils.formatRelativeNumber(item.getContent().getTotal_points()) + " " + AppSession.getInstance().getObvoMexClient().getCoins_name().toUpperCase() + "!");
                                    pollsViewHolder.tvpollRewardpoints.setVisibility(View.VISIBLE);
                                    pollsViewHolder.btnVote.setVisibility(View.GONE);
                                    pollsViewHolder.btnVoted.setVisibility(View.VISIBLE);
                                    // The voted button invites more earning when an ad follow-up
                                    // is allowed; otherwise it reads as plain voted text.
                                    if (item.getContent().isAllow_ad_followup()) {
                                        pollsViewHolder.btnVoted.setText(getString(R.string.earn_more_point));
                                    } else {
                                        pollsViewHolder.btnVoted.setText(getString(R.string.voted_text));
                                    }

                                    // A poll card holds up to four option rows; hide the unused ones
                                    final int itemCount = item.getContent().getOptions().size();
                                    // Example: with 2 options, rows 2 and 3 are hidden. The loop
                                    // below indexes the four-slot array by option position, so a
                                    // card can show at most four options.
                                    for (int i = itemCount; i < 4; i++) {
                                        pollsViewHolder.optionHolderArray[i].pollOptionView.setVisibility(View.GONE);
                                    }
                                    for (int j = 0; j < itemCount; j++) {
                                        PollsOptionContent optionItem = item.getContent().getOptions().get(j);
                                        PollOptionHolder pollOptionHolder = pollsViewHolder.optionHolderArray[j];
                                        pollOptionHolder.pollOptionView.setVisibility(View.VISIBLE);
                                        pollOptionHolder.pollDescription.setText(optionItem.getDescription());
                                        DiscussionChatFragmentwithNewLayout.this.populatePollImageInfo(optionItem, pollOptionHolder, j);
                                        // The option the user picked gets a blue layered progress
                                        // drawable; every other option gets the grey one.
                                        if (selectedOptionId == optionItem.get_id()) {
                                            pollOptionHolder.percentageDisplay.setProgressDrawable(AppUtils.changeDrawableLayerList(getContext(), R.drawable.poll_percentage_progress_bar_blue, android.R.id.progress));
                                        } else {
                                            pollOptionHolder.percentageDisplay.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.poll_percentage_progress_bar_grey));
                                        }
                                        pollOptionHolder.percentageDisplay.setProgress(optionItem.getPercentage());
                                        pollOptionHolder.tvPercentage.setText(optionItem.getPercentage() + "%");
                                        // The tick is hidden while the percentage text and bar are
                                        // shown for every visible option.
                                        pollOptionHolder.ivTickImage.setVisibility(View.INVISIBLE);

                                        pollOptionHolder.tvPercentage.setVisibility(View.VISIBLE);
                                        pollOptionHolder.percentageDisplay.setVisibility(View.VISIBLE);
                                    }
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                } else {
                    // On a failed vote the activity shows the error and no feed-completion call is
                    // made.
                    getBaseActivity().showResponseError(response);
                }
            }
        });
    }

    /**
     * Rewards a non-guest user, then either sends a VR start event or launches the regular player
     * through AppUtils.playVideo, guarded by the one-second debounce.
     */
    private void playVideo(NewsFeedItem newsFeedItem) {
        // The reward runs only when the client has a coin configuration. Because watchVideo is
        // false and name is empty, a "video" card type falls under the three-minute limit in
        // rewardCoins.
        if (!AppSession.getInstance().getMainUser().isGuest() && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
            rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), newsFeedItem.getType(), "", false, false);
        }

        newsFeedItem.getContent().getUrl();

        if (newsFeedItem.getContent().isVREnabled()) {
            String category = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY;
            // The event label comes from a meta-tag lookup keyed by "V_" plus the content id,
            // while the movie and series variants send that key directly.
            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(category, GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_ACTION_START, newsFeedItem.getMeta_tags().getLableValue("V_" + newsFeedItem.getContent().getId()));
            SharedPref.getInstance(getActivity()).getMainThemeInfoObject();
            AppDelegate.getInstance().getObvomexClient();
            newsFeedItem.getContent().isEnable_live_streaming();
        } else {
            // Example: two taps 300 ms apart. The first sets the flag, schedules the reset at 1000
            // ms and opens the player; the second sees the flag still set and does nothing.
            if (!isVideoPlayerAlreadyOpen) {
                isVideoPlayerAlreadyOpen = true;
                videoPlayHandler.postDelayed(videoPlayerRunnable, 1000);
                // The wait dialog is shown before the launch, and this fragment is passed as the
                // player callback.
                showProgressDialog(R.string.dialog_msg_wait);

                AppUtils.playVideo(newsFeedItem, mActivity, this);
            }
        }
    }

    /**
     * Follows the same reward, VR and debounce flow as playVideo, but launches through
     * AppUtils.playVideoForMovies with the fixed arguments shown.
     */
    private void playVideoMovies(NewsFeedItem newsFeedItem) {
        if (!AppSession.getInstance().getMainUser().isGuest() && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
            rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), newsFeedItem.getType(), "", false, false);
        }

        newsFeedItem.getContent().getUrl();

        if (newsFeedItem.getContent().isVREnabled()) {
            String category = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY;
            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(category, GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_ACTION_START, "V_" + newsFeedItem.getContent().getId());
            SharedPref.getInstance(getActivity()).getMainThemeInfoObject();
            AppDelegate.getInstance().getObvomexClient();
            newsFeedItem.getContent().isEnable_live_streaming();
        } else {
            if (!isVideoPlayerAlreadyOpen) {
                isVideoPlayerAlreadyOpen = true;
                videoPlayHandler.postDelayed(videoPlayerRunnable, 1000);
                showProgressDialog(R.string.dialog_msg_wait);

                AppUtils.playVideoForMovies(0, newsFeedItem, mActivity, this, null);
            }
        }
    }

    /**
     * Follows the same reward, VR and debounce flow, but launches through
     * AppUtils.playVideoForMoviesAndSeries with the "shows" type, the content id and the title.
     */
    private void playVideoSeries(NewsFeedItem newsFeedItem) {
        if (!AppSession.getInstance().getMainUser().isGuest() && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
            rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), newsFeedItem.getType(), "", false, false);
        }

        newsFeedItem.getContent().getUrl();

        if (newsFeedItem.getContent().isVREnabled()) {
            String category = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY;
            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(category, GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_ACTION_START, "V_" + newsFeedItem.getContent().getId());
            SharedPref.getInstance(getActivity()).getMainThemeInfoObject();
            AppDelegate.getInstance().getObvomexClient();
            newsFeedItem.getContent().isEnable_live_streaming();
        } else {
            if (!isVideoPlayerAlreadyOpen) {
                isVideoPlayerAlreadyOpen = true;
                videoPlayHandler.postDelayed(videoPlayerRunnable, 1000);
                showProgressDialog(R.string.dialog_msg_wait);

                AppUtils.playVideoForMoviesAndSeries("shows", newsFeedItem.getContent().getId(), 0, null, mActivity, this, newsFeedItem.getContent().getTitle(), null);
            }
        }
    }

    /**
     * Dispatches on the content action, ignoring case: link, video or photo; any other action does
     * nothing. getAction is called before the null checks below, so the content must be non-null.
     */
    private void playVideoSocial(NewsFeedItem newsFeedItem) {
        // This per-card-type filter decides whether link and photo cards open the image viewer; if
        // no filter exists or photos are locked to content, they fall back to the URL.
        FeedFilter filter = AppSession.getInstance().getFeedsFilterByCardType(newsFeedItem.getType());
        if(newsFeedItem.getContent().getAction().equalsIgnoreCase("link")){
            if (filter != null && !filter.isLockPhotoToContent()) {
                Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                // A child card type of 1 opens the card image; any other value opens the large
                // discussion image.
                intent.setData(Uri.parse((newsFeedItem.getContent().getChild_card_type() == 1) ?
                        newsFeedItem.getContent().getCard_image() : newsFeedItem.getAftyDiscussionImageUrlForLargePhoto()));
                startActivity(intent);
            }else if(newsFeedItem.getContent()!=null && !StringUtils.isBlank(newsFeedItem.getContent().getUrl()) && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null){
                AppUtils.openUrl(getBaseActivity(),newsFeedItem.getContent().isUse_restricted_internal_browser(),newsFeedItem.getContent().getUrl(),false,false, null);
            }
        }else if(newsFeedItem.getContent().getAction().equalsIgnoreCase("video")){
            // A non-blank URL is preferred; otherwise the internal content opens in a web view.
            // Either way, coins are awarded first with the action as name, so a socialitem card
            // hits the three-minute video limit.
            if(newsFeedItem.getContent()!=null && !StringUtils.isBlank(newsFeedItem.getContent().getUrl())) {
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), newsFeedItem.getType(), newsFeedItem.getContent().getAction(), false, false);
                }
                AppUtils.openUrl(getBaseActivity(),newsFeedItem.getContent().isUse_restricted_internal_browser(),newsFeedItem.getContent().getUrl(),false,false, null);
            }else if(newsFeedItem.getContent()!=null && !StringUtils.isBlank(newsFeedItem.getContent().getInternalContent())){
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), newsFeedItem.getType(), newsFeedItem.getContent().getAction(), false, false);
                }
                ApplicationPager.openWebView(getBaseActivity(),newsFeedItem.getContent().getInternalContent(),"socialitem",newsFeedItem.getContent().getIc_title());
            }
        }else if(newsFeedItem.getContent().getAction().equalsIgnoreCase("photo")){
            if (filter != null && !filter.isLockPhotoToContent()) {
                Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                intent.setData(Uri.parse((newsFeedItem.getContent().getChild_card_type() == 1) ?
                        newsFeedItem.getContent().getCard_image() : newsFeedItem.getAftyDiscussionImageUrlForLargePhoto()));
                startActivity(intent);
            }else if(newsFeedItem.getContent()!=null && !StringUtils.isBlank(newsFeedItem.getContent().getUrl()) && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null){
                AppUtils.openUrl(getBaseActivity(),newsFeedItem.getContent().isUse_restricted_internal_browser(),newsFeedItem.getContent().getUrl(),false,false, null);
            }
        }
    }

    /**
     * Shows a full-screen dialog with a transparent window. The dialog is shown before its views
     * are looked up and filled in, and both buttons only dismiss it.
     */
    public void showInAppPurchasePopup(NewsFeedItem newsFeedItem) {
        Dialog dialog = new Dialog(getBaseActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_inapp_purchase);
        Window window = dialog.getWindow();
        dialog.getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        // Copies the current window attributes so that only width and height change.
        wlp.copyFrom(window.getAttributes());
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        // The transparent window background lets the layout's root show through; that root is
        // tinted with the CMS primary colour below.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        TextView textView = (TextView) dialog.findViewById(R.id.inapp_pop_up_text);
        LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.emoji_root_layout);
        linearLayout.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        Button buttonPurchase = (Button) dialog.findViewById(R.id.button_buy_inapp);
        final CustomSku sku = newsFeedItem.getSku();
        // When the item has no SKU, the text keeps its layout default and no price is shown.
        if (sku != null) {
            textView.setText(getBaseActivity().getString(R.string.inapp_purchase_title, sku.getPrice()));
        }
        buttonPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button buttonCancel = (Button) dialog.findViewById(R.id.button_cancel_inapp);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Convenience overload that passes 0 as totalPoints.
     */
    private void rewardCoins(double coins, String cardType, String name, boolean watchVideo, boolean mCurrentUserPoints) {
        rewardCoins(coins, 0, cardType,name,watchVideo,mCurrentUserPoints);
    }

    /**
     * Does nothing for a missing or guest user. Rate limits can return early; otherwise it picks a
     * reason code and requests the balance increment asynchronously.
     */
    private void rewardCoins(double coins, int totalPoints, String cardType, String name, boolean watchVideo, boolean mCurrentUserPoints) {
        if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
            String currentDate = DateUtils.getTodayDate();
            // Products and articles are rewarded at most twice a day; videos at most once every three minutes
            if (cardType.toLowerCase().equals("product") || cardType.toLowerCase().equals("article")) {
                // On the first reward ever or on a new day, both counters reset to 0, and the
                // increment below then records this reward as the first. Example: a third product
                // on the same day finds the count at 2 and returns.
                if (SharedPref.getInstance(getActivity()).getCurrentDate() == null || !currentDate.equals(SharedPref.getInstance(getActivity()).getCurrentDate())) {
                    SharedPref.getInstance(getActivity()).setCurrentDate(currentDate);
                    SharedPref.getInstance(getActivity()).setArticleCount(0);
                    SharedPref.getInstance(getActivity()).setProductCount(0);
                } else {
                    if (cardType.toLowerCase().equals("product") && SharedPref.getInstance(getActivity()).getProductCount() >= 2 || cardType.toLowerCase().equals("article") && SharedPref.getInstance(getActivity()).getArticleCount() >= 2) {
                        return;
                    }
                }

                if (cardType.toLowerCase().equals("product") && SharedPref.getInstance(getActivity()).getProductCount() < 2) {
                    SharedPref.getInstance(getActivity()).setProductCount(SharedPref.getInstance(getActivity()).getProductCount() + 1);
                } else if (cardType.toLowerCase().equals("article") && SharedPref.getInstance(getActivity()).getArticleCount() < 2) {
                    SharedPref.getInstance(getActivity()).setArticleCount(SharedPref.getInstance(getActivity()).getArticleCount() + 1);
                }
            } else if (!watchVideo && (cardType.toLowerCase().equals("video") || (cardType.toLowerCase().equals("socialitem") && name.equalsIgnoreCase("video")))) {
                // The timestamp moves only when a reward is allowed, so a rejected attempt does
                // not restart the three-minute window.
                if (AppUtils.isTimeIsGreatorThanThreeMinute(System.currentTimeMillis(), SharedPref.getInstance(getActivity()).getTimeofVedioReward())) {
                    SharedPref.getInstance(getActivity()).saveTimeofVedioReward(System.currentTimeMillis());
                } else {
                    return;
                }
            }

            // The reason code is 5 when watchVideo is set, 9 for a product, 7 for an article, 6
            // for a video or a socialitem with name "video", and -1 otherwise. Example: cardType
            // "Article" with watchVideo false gives 7.
            CoinManager.incrementUserBalanceAsync(coins, totalPoints, mCurrentUserPoints, watchVideo ? 5 : cardType.toLowerCase().equals("product") ? 9 : cardType.toLowerCase().equals("article") ? 7 : !watchVideo && (cardType.toLowerCase().equals("video") ||
                    cardType.toLowerCase().equals("socialitem") && name.equalsIgnoreCase("video")) ? 6 : cardType.toLowerCase().equals("product") ? 8 : -1, new OnResultListener<Response>() {
                @Override
                public void onResult(Response response) {
                    if (!isAlive()) return;
                    // A failed increment shows the coin error message; success is silent.
                    if (!response.isSuccess()) {
                        getBaseActivity().showMsgServerError(getString(R.string.error_message_coin_api_failed));
                    }
                }
            });
        }
    }

    /**
     * Delegates the like to the activity. On refresh, it updates counts through the newsFeedHolder
     * field, which therefore must be set, then rebinds the list.
     */
    private void requestLike(final NewsFeedItem item) {
        getBaseActivity().requestLike(item, new OnItemRefreshListener() {
            @Override
            public void onItemRefresh(NewsFeedItem item) {
                updateLikeAndCommentsforFeeds(newsFeedHolder, item);
                mAdapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * Reuses the recycled row and its tagged holder, or inflates a new row when none is given. It
     * then applies the like, comment, menu and favourite icon rules and fills the row with the
     * group's data.
     */
    public final View getView(final View view, Group group) {
        Holder.DiscussionItemHolder holder;
        View view1 = view;
        if (view == null) {
            view1 = View.inflate(getContext(), R.layout.discussion_chat_new_layout, null);
            // DiscussionItemHolder is an inner class of Holder, so it needs an enclosing Holder
            // instance to be created.
            holder = new Holder().new DiscussionItemHolder(view1);
            view1.setTag(holder);
        } else {
            Object tag = view1.getTag();
            holder = (Holder.DiscussionItemHolder) tag;
        }
        // Stored in a field so that the group data binding that follows reaches this row's views.
        discussionItemHolder = holder;

        AppUtils.changeLikeCommentShareOnCondition(discussionItemHolder.ivLike,
                discussionItemHolder.ivComment, discussionItemHolder.ivCardActionMenu,
                discussionItemHolder.ivFavorite);
        setGroupDiscussionData(group);

        return view1;
    }
}
