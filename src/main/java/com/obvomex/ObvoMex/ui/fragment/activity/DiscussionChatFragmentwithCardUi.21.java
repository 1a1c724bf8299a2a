/*
 * Shows a discussion thread for one card (a news-feed item, a gallery cover photo or a forum post
 * group), with the card as the list header and its comments below. Wherever the code picks a card,
 * it checks newsFeedItem, then coverPhotoBean, then forumPostCard, and the first non-null one
 * wins. Audio download callbacks update the item they are given and currentPlayingSong, then
 * redraw through refershChild. Switching the order between chronological and upvoting wipes the
 * cached messages for the group and fetches again. Tapping view-more first expands initialList
 * from the local store and pages with loadMore after that.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.obvomex.CoverPhotoBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.GalleryDetailTheme;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedThemeInfo;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.NewDiscussionActivity;
import com.obvomex.ObvoMex.ui.activity.PublishActivity;
import com.obvomex.ObvoMex.ui.adapter.DiscussionMessageAdapter;
import com.obvomex.ObvoMex.ui.adapter.PopupItem;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.widget.OverScrollListView;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.FontManager;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import java.util.HashMap;
import java.util.List;

/**
 * Built on BaseChatFragment with DiscussionMessage as the item type, and it also acts as the
 * audio, download, back-button, dialog and popup listener for this screen.
 */
public class DiscussionChatFragmentwithCardUi extends BaseChatFragment<DiscussionMessage> implements AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener, BaseFragment.DownloaderListener, IDialogListener, Popup.DefaultPopupClickListener {


    /**
     * Holds the first set of messages. onViewMoreCommentClicked merges stored replies into them
     * and hands them to the adapter, and onOrderButtonClicked clears them.
     */
    private List<DiscussionMessage> initialList;
    /**
     * INSTANCE_ID is part of the tag, so each fragment instance sends its delete request under its
     * own tag.
     */
    private final String TAG_GROUP_DELETE_API = "discussionsfragment_requests_delete_group" + INSTANCE_ID;
    private ProgressBar downloadProgressBar;
    private LinearLayout listHeaderLayout;
    private NewsFeedItem newsFeedItem;
    private NewsFeedThemeInfo mainFeedAsNewsFeedThemeInfo;
    private GalleryDetailTheme galleryDetailTheme;

    private CoverPhotoBean coverPhotoBean;
    private Group forumPostCard;

    private ImageView upvote;
    private ImageView chron;

    /**
     * Selects the card styling; in the code shown, only NEW_CARD changes anything, switching the
     * empty-text font in getNoTextViewObject.
     */
    public enum CardLayout {
        OLD_CARD, NEW_CARD
    }

    public CardLayout cardLayoutView;
    private TextView footerViewPreviousComments;
    private View upperSeperatorLine;
    private View bottomSeperatorLine;
    private TextView viewPreviousComments;
    private View footerUpperSeperatorLine;
    private View footerBottomSeperatorLine;
    private TextView noItemTextView;
    /**
     * False while the adapter shows a fixed short set. It turns true after the first view-more
     * tap, and later taps then page with loadMore. handleVisibilityOfLables also sets it to true
     * when the card has no comments.
     */
    private boolean ispreviousCommentsTextClicked = false;
    /**
     * Adapter count recorded just before loadMore pages in more messages.
     */
    private int lastPosition;

    DiscussionMessageAdapter mAdapter;
    private UserDiscussionGroup mGroup;
    private String replytoID;
    private String rootMessageIdOfReply;
    /**
     * Set back to null in onOrderButtonClicked, together with the adapter's sync detail, before a
     * fresh fetch.
     */
    private String lastSyncMessageDate = null;
    /**
     * When true, both label-visibility helpers return at once, so the older-comments controls keep
     * whatever state they already have.
     */
    public boolean IS_LIVE_CHAT_ENABLED = false;
    /**
     * Either "chronological" or "upvoting"; any value other than "upvoting" selects the non-footer
     * label variant.
     */
    private String messageOrderType = "chronological";


    /**
     * The audio item that every download callback mirrors progress into; it may be null, and each
     * callback checks for that.
     */
    private NewsFeedItem currentPlayingSong;

    @Override
    protected void killFeedAudioPlayer() {
        super.killFeedAudioPlayer();
        // With the flag set, the reference survives when the player is killed, so later download
        // callbacks still update it.
        if (!Constants.IS_AAP_ENABLED) {
            currentPlayingSong = null;
        }
    }


    /**
     * Sends DeleteSelfForum with the group id as its path id, tagged with this instance's delete
     * tag.
     */
    private void deleteGroupRequest(Group group) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(group.getId());
        AppDelegate.getAPIClient().request(RequestType.DeleteSelfForum, builder.build(), TAG_GROUP_DELETE_API);


    }


    /**
     * Hides both variants of the older-comments label and their separators; upperSeperatorLine is
     * left unchanged.
     */
    private void makeVisibilityOffForAllMoreLables() {

        if (IS_LIVE_CHAT_ENABLED) {
            return;
        }
        footerViewPreviousComments.setVisibility(View.GONE);
        footerBottomSeperatorLine.setVisibility(View.GONE);
        footerUpperSeperatorLine.setVisibility(View.GONE);

        viewPreviousComments.setVisibility(View.GONE);
        bottomSeperatorLine.setVisibility(View.GONE);
    }


    /**
     * Shows the empty text only if the caller asks for it and commenting is enabled. It does
     * nothing while noItemTextView is unassigned.
     */
    private void changeVisibilityOfNoTextLable(boolean isVisible) {
        if (noItemTextView != null) {
            if (isVisible && isCommentingEnabled) {
                noItemTextView.setVisibility(View.VISIBLE);
            } else {
                noItemTextView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * In upvoting order, the footer label and its two separators show, matching the bottom-scroll
     * listening that onOrderButtonClicked turns on for that order. In any other order,
     * viewPreviousComments and its bottom separator show and the footer set is hidden.
     */
    private void handleVisibilityOfMoreTextAccordingOrderType() {
        if (IS_LIVE_CHAT_ENABLED) {
            return;
        }
        if (messageOrderType.equals("upvoting")) {
            footerViewPreviousComments.setVisibility(View.VISIBLE);
            footerBottomSeperatorLine.setVisibility(View.VISIBLE);
            footerUpperSeperatorLine.setVisibility(View.VISIBLE);
            viewPreviousComments.setVisibility(View.GONE);
            bottomSeperatorLine.setVisibility(View.GONE);
        } else {
            viewPreviousComments.setVisibility(View.VISIBLE);
            bottomSeperatorLine.setVisibility(View.VISIBLE);
            footerViewPreviousComments.setVisibility(View.GONE);
            footerBottomSeperatorLine.setVisibility(View.GONE);
            footerUpperSeperatorLine.setVisibility(View.GONE);
        }
    }


    /**
     * Clears the deleted file's flags and token. currentPlayingSong drops to 0% and its button
     * text is refreshed before the list redraws.
     */
    @Override
    public void onResetUiAfterDeletingFile(NewsFeedItem feedItem) {
        feedItem.isExistingFile = false;
        feedItem.audioToken = 0;
        feedItem.setIsDownloading(false);
        if(currentPlayingSong!=null){
            currentPlayingSong.setPercent(0);
            changeButtonText(currentPlayingSong);
        }

        refershChild();

    }

    @Override
    public void onStartDownload() {


        // Without a progress bar the song state is still reset and the list still redraws.
        if (downloadProgressBar != null) {
            downloadProgressBar.setVisibility(View.VISIBLE);
        }
        if(currentPlayingSong!=null){

            currentPlayingSong.setIsDownloading(true);
            currentPlayingSong.setPercent(0);

        }

        refershChild();
    }

    @Override
    public void updateDownloadedItem(NewsFeedItem feedItem) {

        if(currentPlayingSong!=null){
            currentPlayingSong.setIsDownloading(true);
        }
        refershChild();
    }

    @Override
    public void onDownloadingError(NewsFeedItem feedItem) {
        // A null item ends the call with no state change and no redraw.
        if (feedItem == null) {
            return;
        }
        if(currentPlayingSong!=null){
            currentPlayingSong.setPercent(0);
            currentPlayingSong.setIsDownloading(false);
        }
        refershChild();
    }

    /**
     * The parent handles the progress first. The same percent then goes to the given item and to
     * the current song; for example, percent 42 makes both show 42 before the redraw.
     */
    @Override
    public void onDownloadProcess(long id, NewsFeedItem feedItem, int percent, long downloadSpeed) {
        super.onDownloadProcess(id, feedItem, percent, downloadSpeed);
        feedItem.setPercent(percent);
        feedItem.setIsDownloading(true);
        if(currentPlayingSong!=null){
            currentPlayingSong.setPercent(percent);
            currentPlayingSong.setIsDownloading(true);
        }
        refershChild();


    }

    /**
     * Both the finished item and the current song are set to 100% before the redraw.
     */
    @Override
    public void onDownloadFinished(long id, NewsFeedItem item) {
        super.onDownloadFinished(id, item);
        // Update progress as 100%

        item.setPercent(100);
        item.setIsDownloading(true);
        if(currentPlayingSong!=null){
            currentPlayingSong.setPercent(100);
            currentPlayingSong.setIsDownloading(true);
        }

        refershChild();
    }


    /**
     * Static, so it is shared by every instance of this fragment; reloadListWithExistingData sets
     * it to true before it refreshes the adapter.
     */
    public static boolean isreplyRefresh = false;

    /**
     * Shows a wait dialog, hides the labels and resets expansion so the list goes back to a fixed
     * short count. It then tints the chosen order button, wipes the stored messages, adapter and
     * both sync markers, and calls fetchData. Both orders turn transcript mode off; only upvoting
     * makes the scroll listener react to reaching the bottom.
     */
    private void onOrderButtonClicked(String type) {
        showProgressDialog(R.string.dialog_msg_wait);
        makeVisibilityOffForAllMoreLables();
        ispreviousCommentsTextClicked = false;
        this.messageOrderType = type;
        final OverScrollListView view = (OverScrollListView) mListView;
        if (this.initialList != null) {
            this.initialList.clear();
        }
        if (type.equals("chronological")) {
            view.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
            startScrollListener.setIsListenToBottomScrollOver(false);
            this.chron.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getActivity()), PorterDuff.Mode.SRC_IN);
            AppUtils.changeHeaderImageViewTintColor(getContext(), upvote);
        } else {
            view.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
            startScrollListener.setIsListenToBottomScrollOver(true);
            this.upvote.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getActivity()), PorterDuff.Mode.SRC_IN);
            AppUtils.changeHeaderImageViewTintColor(getContext(), this.chron);

        }
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The flag was set to false a few lines above, so the adapter is always set to a fixed
        // count here.
        if (!ispreviousCommentsTextClicked) {
            this.mAdapter.setFixedCount(true);
        } else {
            this.mAdapter.setFixedCount(false);
        }


        // Stored messages for the group, the adapter contents and both sync markers are all reset
        // before fetchData runs for the new order.
        AppDelegate.getDataContext().clearUserMessageDataBaseBasedOnGroupId(mGroup.getObjectId());
        this.mAdapter.clear();
        this.mAdapter.setLastSyncMessageDetail();
        lastSyncMessageDate = null;
        fetchData();

    }


    /**
     * On the first tap, lifts the fixed count and rebuilds the list from initialList. On later
     * taps, records the current count in lastPosition and calls loadMore.
     */
    private void onViewMoreCommentClicked(final OverScrollListView view) {
        if (!ispreviousCommentsTextClicked) {
            mAdapter.setFixedCount(false);
            mAdapter.clear();


            // Indexes stored messages by object id. For example, if stored message "a" has a
            // non-empty replies list, the initialList entry "a" takes that list, while entries
            // that are missing from the store or have empty replies keep their own.
            List<DiscussionMessage> allMessages = AppDelegate.getDataContext().getAllmessages(mGroup.getObjectId());
            HashMap<String, DiscussionMessage> currentMessageMap = new HashMap<>();
            for (DiscussionMessage message : allMessages) {
                currentMessageMap.put(message.getObjectId(), message);
            }
            // initialList must be non-null here, since it is iterated without a check.
            for (DiscussionMessage message : initialList) {

                if (currentMessageMap.get(message.getObjectId()) != null && !TextUtils.isEmpty(currentMessageMap.get(message.getObjectId()).getReplies_list())) {
                    message.setReplies_list(currentMessageMap.get(message.getObjectId()).getReplies_list());
                }
            }


            mAdapter.addOrUpdateItems(initialList);
            view.setOverScrollMode(View.OVER_SCROLL_NEVER);
            ispreviousCommentsTextClicked = true;
        } else {

            lastPosition = mAdapter.getCount();
            loadMore();

        }


    }

    /**
     * Takes colors from the news-feed item's theme, falling back to mainFeedAsNewsFeedThemeInfo.
     * If there is no news-feed item, it uses the gallery theme, and failing that the app-wide
     * FeaturedFeeds from SharedPref. Only the text color is checked for emptiness, so the
     * background colors must also be strings that Color.parseColor accepts.
     */
    private void setThemeOfList(OverScrollListView view, View headerView) {
        NewsFeedThemeInfo themeInfo = null;
        if (newsFeedItem != null) {
            themeInfo = newsFeedItem.getThemeInfo();
            if (themeInfo == null) {
                themeInfo = mainFeedAsNewsFeedThemeInfo;
            }


            if (themeInfo != null && !TextUtils.isEmpty(themeInfo.getCard_text_color())) {
                viewPreviousComments.setTextColor(Color.parseColor(themeInfo.getCard_text_color()));
                footerViewPreviousComments.setTextColor(Color.parseColor(themeInfo.getCard_text_color()));
                noItemTextView.setTextColor(Color.parseColor(themeInfo.getCard_text_color()));
                view.setBackgroundColor(Color.parseColor(themeInfo.getCard_bg_color()));
                mLoadMoreFooterProgress.setBackgroundColor(Color.parseColor(themeInfo.getCard_bg_color()));
                // For news items the header takes the page background color, not the card color.
                headerView.setBackgroundColor(Color.parseColor(themeInfo.getBackground_color()));

            }

        } else {
            if (galleryDetailTheme != null && !TextUtils.isEmpty(galleryDetailTheme.getText_color())) {


                viewPreviousComments.setTextColor(Color.parseColor(galleryDetailTheme.getText_color()));
                footerViewPreviousComments.setTextColor(Color.parseColor(galleryDetailTheme.getText_color()));
                noItemTextView.setTextColor(Color.parseColor(galleryDetailTheme.getText_color()));
                view.setBackgroundColor(Color.parseColor(galleryDetailTheme.getBackground_color()));
                mLoadMoreFooterProgress.setBackgroundColor(Color.parseColor(galleryDetailTheme.getBackground_color()));
                // For gallery themes the header takes the list separator color.
                headerView.setBackgroundColor(Color.parseColor(galleryDetailTheme.getList_seperator_color()));


            } else {
                // This branch also serves forum post cards, since they never set newsFeedItem or a
                // gallery theme.
                FeaturedFeeds featuredFeeds = SharedPref.getInstance(getActivity()).getMainThemeInfoObject();
                if (featuredFeeds != null) {
                    viewPreviousComments.setTextColor(Color.parseColor(featuredFeeds.getCard_text_color()));

                    footerViewPreviousComments.setTextColor(Color.parseColor(featuredFeeds.getCard_text_color()));
                    noItemTextView.setTextColor(Color.parseColor(featuredFeeds.getCard_text_color()));
                    view.setBackgroundColor(Color.parseColor(featuredFeeds.getCard_bg_color()));
                    mLoadMoreFooterProgress.setBackgroundColor(Color.parseColor(featuredFeeds.getCard_bg_color()));
                    headerView.setBackgroundColor(Color.parseColor(featuredFeeds.getBackground_color()));
                }
            }
        }


    }


    /**
     * Builds the header card from the first non-null source and turns commenting off when that
     * card has it disabled. It tints the four separator lines with that source's shadow or
     * separator color, and returns null when no source is set.
     */
    private View getCardViewAccordingCardOject() {
        View cardView = null;
        if (newsFeedItem != null) {

            if (!newsFeedItem.isCommentingOn()) {
                disableCommenting();

            }


            cardView = getView(newsFeedItem);
            // Only news items with their own theme tint the separators; the fallback theme used by
            // setThemeOfList is not consulted here.
            if (newsFeedItem.getThemeInfo() != null) {
                String shadowString = newsFeedItem.getThemeInfo().getCard_shadow_color();
                if (!StringUtils.isBlank(shadowString)) {
                    this.upperSeperatorLine.setBackgroundColor(Color.parseColor(shadowString));
                    this.bottomSeperatorLine.setBackgroundColor(Color.parseColor(shadowString));
                    this.footerUpperSeperatorLine.setBackgroundColor(Color.parseColor(shadowString));
                    this.footerBottomSeperatorLine.setBackgroundColor(Color.parseColor(shadowString));

                }
            }
        } else if (coverPhotoBean != null) {
            if (!coverPhotoBean.isCommentingOn()) {
                disableCommenting();

            }
            cardView = getView(coverPhotoBean);
            if (galleryDetailTheme != null && !StringUtils.isBlank(galleryDetailTheme.getList_seperator_color())) {
                this.upperSeperatorLine.setBackgroundColor(Color.parseColor(galleryDetailTheme.getList_seperator_color()));
                this.bottomSeperatorLine.setBackgroundColor(Color.parseColor(galleryDetailTheme.getList_seperator_color()));
                this.footerUpperSeperatorLine.setBackgroundColor(Color.parseColor(galleryDetailTheme.getList_seperator_color()));
                this.footerBottomSeperatorLine.setBackgroundColor(Color.parseColor(galleryDetailTheme.getList_seperator_color()));

            }
        } else if (forumPostCard != null) {
            if (!forumPostCard.isCommentingOn()) {
                disableCommenting();

            }
            cardView = getView(null, forumPostCard);
            FeaturedFeeds featuredFeeds = SharedPref.getInstance(getActivity()).getMainThemeInfoObject();
            if (featuredFeeds != null && !StringUtils.isBlank(featuredFeeds.getCard_shadow_color())) {
                this.upperSeperatorLine.setBackgroundColor(Color.parseColor(featuredFeeds.getCard_shadow_color()));
                this.bottomSeperatorLine.setBackgroundColor(Color.parseColor(featuredFeeds.getCard_shadow_color()));
                this.footerUpperSeperatorLine.setBackgroundColor(Color.parseColor(featuredFeeds.getCard_shadow_color()));
                this.footerBottomSeperatorLine.setBackgroundColor(Color.parseColor(featuredFeeds.getCard_shadow_color()));

            }
        }

        return cardView;

    }

    /**
     * A full-width line whose height comes from a dimension resource, drawn in the default shadow
     * color; callers may tint it again later.
     */
    private View getSeperatorLine() {
        View seperatorLine = new View(getContext());
        int height = (int) getResources().getDimension(R.dimen.comments_screen_seperator_line_height);
        seperatorLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        seperatorLine.setBackgroundColor(getResources().getColor(R.color.default_shadow_color));
        return seperatorLine;
    }

    /**
     * Creates a margined TextView at 16dp in a fixed grey, centered only on request; only NEW_CARD
     * layouts switch it to Roboto-Light.
     */
    private TextView getNoTextViewObject(String text, boolean canAlignCenter) {
        TextView textView = new TextView(getContext());

        int space = (int) getResources().getDimension(R.dimen.core_space);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(space, space, space, space);
        textView.setLayoutParams(params);

        if (canAlignCenter)
            textView.setGravity(Gravity.CENTER_HORIZONTAL);

        textView.setText(text);
        Typeface type = textView.getTypeface();
        textView.setTypeface(type, Typeface.NORMAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(Color.parseColor("#7a787a"));

        if (cardLayoutView == CardLayout.NEW_CARD) {
            FontManager.setFont(getContext(), "Roboto-Light.ttf", textView);
        }

        return textView;
    }

    /**
     * Uses AbsListView.LayoutParams, the type a ListView expects for its child and header views.
     */
    private LinearLayout getRootLinearLayout() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(
                new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        return linearLayout;
    }


    /**
     * Reloads every stored message for the group into the adapter, keeps the scroll position and
     * updates the labels. If the store returns null, the size counts as 0.
     */
    private void reloadListWithExistingData() {
        int visiblePostion;


        List<DiscussionMessage> updatedList = AppDelegate.getDataContext().getAllmessages(mGroup.getObjectId());

        if (mAdapter != null) {
            // The first visible row is read before the adapter changes, so the list can scroll
            // back to the same row afterwards.
            visiblePostion = mListView.getFirstVisiblePosition();
            isreplyRefresh = true;
            mAdapter.addOrUpdateItems(updatedList);
            scrollListToPosition(visiblePostion);
            int size = 0;
            if (updatedList != null) {
                size = updatedList.size();
            }
            handleVisibilityOfLables(size);
        }

    }

    @Override
    protected void setRootMessageIdNull() {
        replytoID = null;
        rootMessageIdOfReply = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only on an edit result with RESULT_OK; data must then be non-null and carry the
        // group bundle.
        if (requestCode == NewDiscussionActivity.REQUEST_CODE_EDIT) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getBundleExtra(NewDiscussionActivity.GROUP);
                Group group = (Group) ConversionHelper.objectFromBundle(bundle);
                if (group != null) {
                    onGroupUpdated(group);
                }
            }
        }
    }

    /**
     * Assumes the header layout's first child is the card view, and rebinds it in place with the
     * edited group.
     */
    private void onGroupUpdated(Group group) {
        // Get header view and update UI
        View header = listHeaderLayout.getChildAt(0);
        getView(header, group);
    }

    /**
     * The threshold is 4 before expansion and 10 after. For example, a news item with comments and
     * an unexpanded list of 3 hides the labels, while 4 shows them for the current order; once
     * expanded, 9 hides and 10 shows. With no comments it marks the list as expanded, shows the
     * empty text and hides the labels.
     */
    private void handleVisibilityOfLables(int listSize) {


        if (newsFeedItem != null && newsFeedItem.getTotalComments() > 0) {
            int sizeA;
            if (this.ispreviousCommentsTextClicked) {
                sizeA = 10;
            } else {
                sizeA = 4;
            }
            if (listSize >= sizeA) { // more than 3 items at first, a full page of 10 once older comments are shown
               
                handleVisibilityOfMoreTextAccordingOrderType();
            } else {
                makeVisibilityOffForAllMoreLables();
            }
            changeVisibilityOfNoTextLable(false);
        } else if (coverPhotoBean != null && coverPhotoBean.getTotalComments() > 0) {
            int sizeA;
            if (ispreviousCommentsTextClicked) {
                sizeA = 10;
            } else {
                sizeA = 4;
            }
            if (listSize >= sizeA) {
                handleVisibilityOfMoreTextAccordingOrderType();
            } else {
                makeVisibilityOffForAllMoreLables();
            }
            changeVisibilityOfNoTextLable(false);
        } else if (forumPostCard != null && forumPostCard.getMessagesCount() > 0) {
            int sizeA;
            if (ispreviousCommentsTextClicked) {
                sizeA = 10;
            } else {
                sizeA = 4;
            }
            if (listSize >= sizeA) {
                handleVisibilityOfMoreTextAccordingOrderType();
            } else {
                makeVisibilityOffForAllMoreLables();
            }
            changeVisibilityOfNoTextLable(false);
        } else {
            // Make no more text visible and hide more text
            ispreviousCommentsTextClicked = true;
            changeVisibilityOfNoTextLable(true);
            makeVisibilityOffForAllMoreLables();
        }
        // An empty list hides the labels even when the card reports comments.
        if (listSize == 0) {
            makeVisibilityOffForAllMoreLables();
        }
    }

    /**
     * Show popup to show more options
     */
    private void showMoreOptionsPopup(final NewsFeedItem item, View view) {
        // Offers the card menu without the report and delete entries.
        List<PopupItem> menuPopupItems = AppUtils.getCardMenuPopupList(getContext());

        AppUtils.removeItem(menuPopupItems, Constants.CardOptionsPopUp.MENU_REPORT.ordinal());
        AppUtils.removeItem(menuPopupItems, Constants.CardOptionsPopUp.MENU_DELETE.ordinal());

        AppUtils.showPopup(getActivity(), listView, view, item, menuPopupItems)
                .setPopupItemClickListener(new Popup.OnPopupItemClickListener() {
            @Override
            public void onPopupItemClick(int position, Object obj, Popup.DefaultPopupClickListener popupListener) {
                // The clicked position is read as a CardOptionsPopUp ordinal, and only MENU_EDIT
                // triggers an action.
                Constants.CardOptionsPopUp type = Constants.CardOptionsPopUp.values()[position];
                switch (type) {
                    case MENU_EDIT:
                        editSelfPublishFeed(item);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Edit feed which is published by self
     */
    private void editSelfPublishFeed(NewsFeedItem item) {
        // Passes the item as JSON under "news_feed_item". The activity starts without a request
        // code, so no result comes back to onActivityResult.
        Intent intent = new Intent(getContext(), PublishActivity.class);
        intent.putExtra("news_feed_item", ConversionHelper.objectToJson(item));
        startActivity(intent);
    }
}
