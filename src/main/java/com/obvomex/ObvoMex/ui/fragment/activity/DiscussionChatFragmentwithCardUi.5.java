/*
 * Builds a chat screen for a single news-feed card. The card view goes in the list header, above
 * the discussion messages, and the footer holds a load-more control. Verified users get a panel
 * that shows the first unapproved message, with skip and answer buttons. Back presses and dialog
 * results drive the end of a live chat: the "ok" button runs the chat-card request off the UI
 * thread, and after that request succeeds an end marker is sent as a message. The "success" button
 * removes the chat layout and sets tempStatus, which keeps the unapproved panel hidden from then
 * on.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.CoverPhotoBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.adapter.DiscussionMessageAdapter;
import com.obvomex.ObvoMex.ui.custom.MakeMojiProxy;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.widget.OverScrollListView;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.StringUtils;
import java.util.HashMap;

public class DiscussionChatFragmentwithCardUi extends BaseChatFragment<DiscussionMessage>
        implements AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener
        , BaseFragment.DownloaderListener, IDialogListener, Popup.DefaultPopupClickListener {

    private TextView viewPreviousComments;
    private TextView footerViewPreviousComments;
    private View upperSeperatorLine;
    private View bottomSeperatorLine;
    private View footerUpperSeperatorLine;
    private View footerBottomSeperatorLine;
    private TextView noItemTextView;
    private LinearLayout listHeaderLayout;
    private LinearLayout listFooterLayout;
    /**
     * The card this screen is built around; its content id becomes the match id in the chat-card
     * request.
     */
    private NewsFeedItem newsFeedItem;
    /**
     * Holds the holder of the last discussion card built by getDiscussionView.
     */
    private BaseViewHolder newsFeedHolder;
    DiscussionMessageAdapter mAdapter;
    /**
     * Chooses which discussion layout getDiscussionView inflates; any value other than NEW_CARD
     * gives the old layout.
     */
    public CardLayout cardLayoutView;
    private boolean chatEnabled;
    public boolean IS_LIVE_CHAT_ENABLED = false;
    private boolean isVerified;
    /**
     * Set to true when the answer button is pressed for an unapproved message.
     */
    private boolean isApproved = false;
    /**
     * Object id of the message being answered, recorded together with isApproved.
     */
    private String messageIdApproved = "";
    /**
     * Once true, updateUnapprovedLay always hides the unapproved panel. It is set after a
     * "success" dialog action when the chat was created live.
     */
    private boolean tempStatus = false;
    /**
     * While false, removing a message from the server also removes it from the initial message
     * list.
     */
    private boolean ispreviousCommentsTextClicked = false;

    public enum CardLayout {
        OLD_CARD,
        NEW_CARD
    }

    @Override
    public boolean onBackButtonPressed() {
        if (MakeMojiProxy.canGoBack(mojiInputLayout)) {
            return MakeMojiProxy.onBackPressed(mojiInputLayout);
        } else {
            if (isVerified && IS_LIVE_CHAT_ENABLED && chatEnabled) {
                endChat();
                return true;
            }
            return false;
        }
    }

    @Override
    public void onDefaultPopupClick(int i, Object o) {
        Constants.PopupId id = Constants.PopupId.values()[i];
        if (o instanceof Group) {
            Group mGroup = (Group) o;
            switch (id) {
                case MENU_REPORT:
                    reportGroupRequest(mGroup);
                    break;
                case MENU_DELETE_DISCUSSION:
                    deleteUserDiscussion(mGroup);
                    break;
                case COPYLINK:
                    AppUtils.copyStringToClipboard(getActivity(), AppUtils.getShareUrl(false, mGroup.getId(), false));
                    break;
            }
        }
    }

    /**
     * Builds the analytics properties for a commented cover photo. A null bean gives an empty map,
     * and a blank caption is passed to the length limiter as "".
     */
    public HashMap<String, Object> getEventPropsCommented(CoverPhotoBean coverPhotoBean) {
        HashMap<String, Object> groupProps1 = new HashMap<>();
        if (coverPhotoBean != null) {
            groupProps1.put("Content Type", CoverPhotoBean.TYPE);
            groupProps1.put("Feed Content Name", AppUtils.checkAndReturenMaxCharaterLimit(!StringUtils.isBlank(coverPhotoBean.getImage_caption()) ? coverPhotoBean.getImage_caption() : ""));
        }
        return groupProps1;
    }


    /**
     * Shows the panel for the head of the adapter's unapproved list, but only for a verified user
     * and before tempStatus is set. An empty list, or any other case, hides it.
     */
    public void updateUnapprovedLay() {
        if (mAdapter.getUnApprovedList().size() > 0) {
            if (isVerified && !tempStatus) {
                mUnApprovedMsgLay.setVisibility(View.VISIBLE);
                showUnapprovedView((DiscussionMessage) mAdapter.getUnApprovedList().get(0));
            } else {
                mUnApprovedMsgLay.setVisibility(View.GONE);
            }
        } else {
            mUnApprovedMsgLay.setVisibility(View.GONE);
        }

    }

    /**
     * Fills the unapproved-message panel and rebinds its click listeners to this message on every
     * call, so the buttons always act on the message currently shown.
     */
    private void showUnapprovedView(final DiscussionMessage message) {
        ImageHelper.displayAvatarImage(message.getCreatedByUser().getPhotoThumbUrl(), authorImage);
        username.setText(message.getCreatedByUsername());

        // Strip the approval marker keys from the shown text
        String text = message.getText();
        if (text.contains("kMessage#UnApproved$=Key")) {
            text = text.replace("kMessage#UnApproved$=Key", "");
        } else if (text.contains("kMessage#Approved$=Key")) {
            text = text.replace("kMessage#Approved$=Key", "");
        }
        if (MakeMojiProxy.isEnabled()) {
            MakeMojiProxy.setText(MakeMojiProxy.fromPlainTextWithNoHtml(text), messageText);
        } else {
            messageText.setText(text);
        }
        messageText.setMovementMethod(LinkMovementMethod.getInstance());

        // The bubble style depends on whether the logged-in main user wrote the message.
        if (message.getCreatedById().equals(AppSession.getInstance().getMainUser().getId())) {
            chatBubbleLayout.setBackgroundResource(R.drawable.bg_sent_message);
            messageText.setTextColor(getContext().getResources().getColor(R.color.sent_message_color));
        } else {
            chatBubbleLayout.setBackgroundResource(R.drawable.bg_received_message);
            messageText.setTextColor(getContext().getResources().getColor(R.color.received_message_color));
        }

        // A photo message makes the preview visible even when its URL is null; the thumbnail is
        // only loaded for a non-null URL.
        if (message.hasPhoto()) {
            String photoUrl = message.getPhotoUrl();
            previewImage.setVisibility(View.VISIBLE);
            if (photoUrl != null) {
                ImageHelper.displayPhotoImage(message.getPhotoThumbUrl(), previewImage);
            }
        }
        // Without a photo, the YouTube preview is used if one exists, otherwise the preview is
        // hidden.
        if (!message.hasPhoto()) {
            String youtubePreview = message.getYoutubePreview();
            if (youtubePreview != null) {
                previewImage.setVisibility(View.VISIBLE);
                ImageHelper.displayPhotoImage(youtubePreview, previewImage);
            } else {
                previewImage.setVisibility(View.GONE);
            }
        }

        authorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuestUser user = GuestUser.from(message.getCreatedByUser());
                openUserProfile(user);
            }
        });
        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImage(message);
            }
        });
        // Skipping drops the head of the unapproved list, so the next updateUnapprovedLay shows
        // the following message, then removes this message from the conversation.
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapter.getUnApprovedList() != null && mAdapter.getUnApprovedList().size() > 0) {
                    mAdapter.getUnApprovedList().remove(0);
                }
                showKeyBoard(false);
                clearChatBox();
                removeConversation(message);
            }
        });
        // Answering opens the keyboard and records which message is being answered, without
        // removing it from the list.
        btnAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isApproved = true;
                showKeyBoard(true);
                messageIdApproved = message.getObjectId();
            }
        });
    }

    /**
     * The adapter entry is removed first in both paths. fromServer selects the full clean-up path:
     * it updates the comment count, local storage and the pending list.
     */
    private void removeConversation(final DiscussionMessage message, boolean fromServer) {
        mAdapter.remove(message);
        if (fromServer) {
            // A reply lowers the count by 1. A top-level message also takes its replies with it,
            // so one with 3 replies lowers the count by 4.
            changeCommentCount(true, false,
                    message.isReply() ?
                            1 : message.getTotal_reply_messages() + 1);
            if (!ispreviousCommentsTextClicked) {
                removeDeletedMesssageFromInitialMessageList(message);
            }
            // A blank object id means the message only ever existed locally, so there is nothing
            // in storage to remove.
            if (StringUtils.isBlank(message.getObjectId())) {
                /** Do nothing.. It's a local message and it is already deleted from the UI */
            } else {
                if (message.isReply()) {
                    AppDelegate.getDataContext().removeReplyDiscussionMessage(message);
                } else {
                    AppDelegate.getDataContext().removeDiscussionMessage(message);
                }
                // With nested comments the list is rebuilt from existing data so replies regroup;
                // otherwise the current items are re-added to refresh the adapter.
                if (AppUtils.isNestedCommentsEnabled()) {
                    reloadListWithExistingData();
                } else {
                    mAdapter.addOrUpdateItems(mAdapter.getAllItems());
                }
            }
            RestContext.removeMessage(message.getObjectId());
            updateUnapprovedLay();
            hideOrShowActionIcon();
        } else {
            // Once the last message is gone, a refresh is started.
            if (mAdapter.isEmpty()) {
                startRefreshing();
            }
            if (message != null && message.getObjectId() != null) {
                AppDelegate.getDataContext().removeDiscussionMessage(message);
            }
            RestContext.removeMessage(message.getObjectId());
            mAdapter.addOrUpdateItems(mAdapter.getAllItems());
            updateUnapprovedLay();
        }
    }

    /**
     * Only asks for confirmation. The end itself runs when the dialog reports "ok" to
     * onDialogAction.
     */
    private void endChat() {
        String alertMessage = getString(R.string.end_live_chat_msg);
        showDialog(alertMessage);
    }

    /**
     * The progress dialog opens on the calling thread, while the network request runs on a new
     * thread. Only send() is posted back to the UI thread.
     */
    private void executeChatCardApi() {
        showProgressDialog(R.string.dialog_msg_wait);
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                // Without an access token the request is not made, and the method returns before
                // the progress dialog is dismissed.
                if (accessToken == null) {
                    showWarningDialog(getString(R.string.warning_access_token));
                    return;
                }
                // Prefixing "" turns the content id into the string match id the request takes.
                String matchId = "" + newsFeedItem.getContent().getId();
                Response response = RestContext.loadChatCard(accessToken.getAccessToken(), "0", matchId, false, false, false, false, false, false, 0, -1, 4);
                if (!response.isSuccess()) {
                    dismissProgressDialog();
                    showResponseError(response);
                    return;
                }
                NewsFeedResponse newsFeedResponse = (NewsFeedResponse) response;
                // Casts the successful response to NewsFeedResponse; a null result only closes the
                // progress dialog, and nothing is sent.
                if (newsFeedResponse == null) {
                    dismissProgressDialog();
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The end-chat marker is sent as an ordinary chat message once the
                        // chat-card request has succeeded.
                        send("kMessage#End$#Chat$=Key");
                    }
                });
                dismissProgressDialog();

            }
        });
        thread.start();
    }

    /**
     * Tags the buttons "cancel" and "ok" and sends the result to this fragment's onDialogAction,
     * where "ok" starts executeChatCardApi.
     */
    private void showDialog(String message) {
        final ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name), message, "ButtonDialogFragment");
        builder.addButton("cancel", getString(R.string.cancel_btn_text));
        builder.addButton("ok", getString(R.string.button_ok));
        builder.setListener(this);
        builder.showDialog(getActivity());
    }

    /**
     * Does nothing while chat is enabled. The dialog is posted to a Handler so it is shown on a
     * later message-loop turn. Its own listener closes the activity on "ok" rather than reaching
     * this fragment's onDialogAction.
     */
    public void showEndChatDialog(final String msg) {
        if(chatEnabled){
            return;
        }
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                final ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name), msg, "ButtonDialogFragment");
                builder.addButton("ok", getString(R.string.button_ok));
                builder.setListener(new IDialogListener() {
                    @Override
                    public void onDialogAction(String s, String s1) {
                        if (!StringUtils.isBlank(s1) && s1.equals("ok")) {
                            getActivity().finish();
                        }
                    }
                });
                builder.showDialog(getActivity());
            }
        });
    }

    public void showSuccessEndDialog(String msg) {
        // A local user whose verified flag is the string "true", in any case, goes back to the
        // feed with the task cleared. Anyone else gets a dialog whose "success" button is handled
        // in onDialogAction.
        AppDelegate.getInstance();
        User localuser = AppDelegate.getDataContext().getLocalUser();
        if (((localuser != null) && (localuser.getIsVerified().equalsIgnoreCase("true")))) {
            Intent intent = new Intent(getActivity(), FeedActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            getActivity().finish();
        } else {
            final ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name), msg, "ButtonDialogFragment");
            builder.addButton("success", getString(R.string.button_ok));
            builder.setListener(this);
            builder.showDialog(getActivity());
        }
    }

    @Override
    public void onDialogAction(String pTag, String input) {

        if (!StringUtils.isBlank(input) && !input.equals("cancel")) {
            if (input.equals("ok")) {
                executeChatCardApi();
            } else if (input.equals("success")) {
                // The chat layout is only removed when the card's chat was created live;
                // tempStatus then keeps the unapproved panel hidden.
                if(newsFeedItem != null) {
                    if (newsFeedItem.getContent().isLive_chat_created()) {
                        removeChatLayout();
                        tempStatus = true;
                    }
                }
            }
        }
    }

    /**
     * The header and footer are built only when a card view exists; otherwise nothing is added to
     * the list and the label fields stay null.
     */
    private void addCardUi(View root) {
        upperSeperatorLine = getSeperatorLine();
        bottomSeperatorLine = getSeperatorLine();
        footerUpperSeperatorLine = getSeperatorLine();
        footerBottomSeperatorLine = getSeperatorLine();

        View showView = getCardViewAccordingCardOject();
        if (showView != null) {
            showView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            noItemTextView = getNoTextViewObject(getString(R.string.start_convertation), true);

            viewPreviousComments = getNoTextViewObject(getString(R.string.view_previous_comments), false);

            listHeaderLayout = getRootLinearLayout();

            // Header order: card, separator, empty-chat text, "view previous" label, separator.
            listHeaderLayout.addView(showView, 0);
            listHeaderLayout.addView(upperSeperatorLine, 1);
            listHeaderLayout.addView(noItemTextView, 2);
            listHeaderLayout.addView(viewPreviousComments, 3);
            listHeaderLayout.addView(bottomSeperatorLine, 4);

            footerViewPreviousComments = getNoTextViewObject(getString(R.string.view_more_comments), false);

            listFooterLayout = getRootLinearLayout();

            // Footer order: load-more progress, separator, "view more" label, separator.
            listFooterLayout.addView(mLoadMoreFooterProgress, 0);
            listFooterLayout.addView(footerUpperSeperatorLine, 1);
            listFooterLayout.addView(footerViewPreviousComments, 2);
            listFooterLayout.addView(footerBottomSeperatorLine, 3);

            makeVisibilityOffForAllMoreLables();

            final OverScrollListView listView = (OverScrollListView) mListView;
            // The header and footer must be attached through OverScrollListView's addHeaderView
            // and addFooterView so they scroll with the messages.
            listView.addHeaderView(listHeaderLayout, null, true);
            listView.addFooterView(listFooterLayout, null, true);
            listView.setOverScrollMode(OverScrollListView.OVER_SCROLL_NEVER);
            setThemeOfList(listView, root);
            // The header and footer labels share one handler, so both load more comments the same
            // way.
            viewPreviousComments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onViewMoreCommentClicked(listView);
                }
            });
            footerViewPreviousComments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onViewMoreCommentClicked(listView);
                }
            });
        }
    }

    /**
     * Picks the card builder from the item type in lower case, so matching ignores case. Unknown
     * types fall through to the discussion card, and a null type throws a NullPointerException.
     */
    public View getView(NewsFeedItem item) {
        switch (item.getType().toLowerCase()) {
            case "video":
                return getVideoView(item, false);

            case "audiotrack":
                // Audio tracks use the advanced views when Constants.IS_AAP_ENABLED is set, with a
                // separate view for albums and playlists.
                if (Constants.IS_AAP_ENABLED) {
                    if (item.isAudioAlbum() || item.isAudioPlaylist()) {
                        return getAdvanceAudioPlaylistView(item);
                    } else {
                        return getAdvanceAudioView(item);
                    }
                } else {
                    return getAudioView(item);
                }


            case "movie":
            case "episode":
            case "movieextra":
                return getMovieView(item);

            case "socialitem":
                return getSocialItemView(item);

            case "clientchallenge":
                return getClientChallengeView(item);

            case "deal":
                return getDealsView(item);

            case "comic":
                return getComicView(item);
            case "videoadvertisement":
                return getVideoView(item, true);
            case "articleadvertisement":
                return getNewsArticleView(item, true);

            case "article":
                return getNewsArticleView(item, false);

            case "product":
                return getMerchandiseView(item);

            case "photoadvertisement":
                return getPhotoView(item, true);

            case "photo":
                // A photo whose content has child_card_type 1 is shown as a gallery; missing
                // content or any other value gives a single photo.
                if (item.getContent() != null)
                    if (item.getContent().getChild_card_type() == 1) {
                        return getPhotoGalleryView(item);
                    } else {
                        return getPhotoView(item, false);
                    }
                else
                    return getPhotoView(item, false);
            case "seasonepisode":
            case "seasonextra":
            case "series":
            case "season":
                return getSeriesView(item);
            case "gifadvertisement":
                return getGIFView(item, true);
            case "gif":
                return getGIFView(item, false);
            case "reward":
                return getRewardView(item);
            case "quiz":
                return getTriviaView(item);
            case "poll":
                return getPollView(item);

            case "discussion":
            default:
                return getDiscussionView(item);
        }
    }


    /**
     * Builds the discussion card, stores its holder in newsFeedHolder, and hides or trims parts of
     * it according to the live-chat state.
     */
    private View getDiscussionView(NewsFeedItem currentItem) {
        final View view = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_newsfeed_discussion_new : R.layout.item_newsfeed_discussion, null);
        final DiscussionViewHolder vh = new DiscussionViewHolder(view);
        view.setTag(vh);
        newsFeedHolder = vh;
        // The card's bottom padding is set to zero, keeping its left, top and right padding.
        if (vh.cardLayout != null) {
            vh.cardLayout.setPadding(vh.cardLayout.getPaddingLeft(), vh.cardLayout.getPaddingTop(), vh.cardLayout.getPaddingRight(), 0);
        }

        vh.btnJoinLiveChat.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));

        populateUserInfo(currentItem, vh);
        populateDiscussionDetails(currentItem, vh, view);
        populateCardImageInfo(currentItem, vh, view);
        populateThemeInfo(currentItem, vh, null);

        String desc = currentItem.getContent().getCaption();
        // A card created for a live chat hides its title and action menu, and the comment icon
        // appears only on the new layout.
        if (currentItem.getContent().isLive_chat_created()) {
            vh.tvDiscussionTitle.setVisibility(View.GONE);
            if (cardLayoutView == CardLayout.NEW_CARD) {
                vh.ivComment.setVisibility(View.VISIBLE);
            } else {
                vh.ivComment.setVisibility(View.GONE);
            }
            vh.ivCardActionMenu.setVisibility(View.GONE);

            vh.tvComment.setOnClickListener(null);
            if (currentItem.getContent().isStatus()) {
                vh.btnCallToAction.setVisibility(View.GONE);
            } else {
                vh.btnJoinLiveChat.setVisibility(View.GONE);
                // Drop the trailing time text from the caption
                if (desc != null && desc.length() >= 10 && (desc.contains("am") || desc.contains("pm"))) {
                    desc = desc.replace(desc.substring(desc.length() - 10, desc.length()), "");
                }
            }
        } else {
            vh.ivCardActionMenu.setVisibility(View.GONE);
            vh.tvDiscussionTitle.setText(currentItem.getContent().getTitle());
            vh.btnCallToAction.setVisibility(View.GONE);
        }
        // The call-to-action button is hidden on every path, whatever the branches above did.
        vh.btnCallToAction.setVisibility(View.GONE);
        // An empty or null caption hides the caption view instead of showing blank text.
        if (TextUtils.isEmpty(desc)) {
            vh.tvDiscussionCaption.setVisibility(View.GONE);
        } else {
            vh.tvDiscussionCaption.setVisibility(View.VISIBLE);
            vh.tvDiscussionCaption.setText(desc);
        }

        // Recolors the title and caption, which the holder added to localTextViews.
        setTextColor(vh.localTextViews, currentItem);
        return view;
    }

    /**
     * Both buttons start hidden; getDiscussionView only ever hides them further. Title and caption
     * are registered in localTextViews so setTextColor reaches them.
     */
    private static class DiscussionViewHolder extends BaseViewHolder {
        TextView tvDiscussionTitle;
        TextView tvDiscussionCaption;
        Button btnJoinLiveChat;
        Button btnCallToAction;

        private DiscussionViewHolder(View view) {
            super(view);
            tvDiscussionTitle = view.findViewById(R.id.tvDiscussionTitle);
            tvDiscussionCaption = view.findViewById(R.id.tvDiscussionCaption);
            btnJoinLiveChat = view.findViewById(R.id.btnJoinLiveChat);
            btnCallToAction = view.findViewById(R.id.btnCallToAction);
            btnCallToAction.setVisibility(View.GONE);
            btnJoinLiveChat.setVisibility(View.GONE);


            localTextViews.add(tvDiscussionTitle);
            localTextViews.add(tvDiscussionCaption);
        }
    }
}
