/*
 * Shows a single feed card above a live discussion chat and manages moderation of unapproved
 * messages and the end of the chat. The card view is chosen by getView from the item's type,
 * wrapped with separators and "previous comments" labels into a list header and footer by
 * addCardUi, and attached to the inherited chat list. Unapproved messages come from the adapter's
 * unapproved list; updateUnapprovedLay shows only the head of that list. Ending a chat goes from
 * endChat's dialog through onDialogAction to executeChatCardApi, which sends an end-chat marker
 * message. The fields tempStatus, chatEnabled and isVerified gate which of these panels and
 * dialogs appear.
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
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.adapter.DiscussionMessageAdapterNewLayout;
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

/**
 * This fragment is used for showing discussion detail
 */
public class DiscussionChatFragmentwithNewLayout extends BaseChatFragment<DiscussionMessage>
        implements AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener, BaseFragment.DownloaderListener, IDialogListener, Popup.DefaultPopupClickListener {

    private TextView noItemTextView;
    private TextView viewPreviousComments;
    private LinearLayout listHeaderLayout;
    private NewsFeedItem newsFeedItem;
    DiscussionMessageAdapterNewLayout mAdapter;

    private TextView footerViewPreviousComments;
    private LinearLayout listFooterLayout;

    private View upperSeperatorLine;
    private View bottomSeperatorLine;
    private View footerUpperSeperatorLine;
    private View footerBottomSeperatorLine;
    /**
     * Picks the discussion card layout and whether the comment icon shows on a live-chat card; a
     * null value behaves like OLD_CARD because only NEW_CARD is tested.
     */
    public CardLayout cardLayoutView;
    private boolean chatEnabled;
    private boolean isVerified;
    /**
     * Holds the holder of the last card built by getDiscussionView; other card builders in getView
     * do not set it here.
     */
    private BaseViewHolder newsFeedHolder;
    View inflatedviewNewArticleLAyout = null;
    /**
     * Looks up the discussion card's widgets and registers the title and caption in localTextViews
     * so setTextColor in getDiscussionView can recolor them.
     */
    private static class DiscussionViewHolder extends BaseViewHolder {

        TextView tvDiscussionTitle;
        TextView tvDiscussionCaption;
        Button btnJoinLiveChat;
        Button btnCallToAction;

        private DiscussionViewHolder(View v) {
            super(v);
            tvDiscussionTitle = (TextView) v.findViewById(R.id.tvDiscussionTitle);
            tvDiscussionCaption = (TextView) v.findViewById(R.id.tvDiscussionCaption);
            btnJoinLiveChat = (Button) v.findViewById(R.id.btnJoinLiveChat);
            btnCallToAction = (Button) v.findViewById(R.id.btnCallToAction);
            // Both buttons start hidden; getDiscussionView never shows the call-to-action button
            // again.
            btnCallToAction.setVisibility(View.GONE);
            btnJoinLiveChat.setVisibility(View.GONE);
            localTextViews.add(tvDiscussionTitle);
            localTextViews.add(tvDiscussionCaption);
        }
    }

    /**
     * Shows the moderation panel for the first unapproved message only when the user is verified
     * and the chat has not been closed through the success dialog (tempStatus); an empty list
     * always hides the panel.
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
     * This method shows unapproved views layout
     * @param message {@link DiscussionMessage}
     */
    private void showUnapprovedView(final DiscussionMessage message) {
        // Fills the shared moderation panel for one message; since the panel widgets are reused,
        // every listener below is rebound on each call and captures this message.
        ImageHelper.displayAvatarImage(message.getCreatedByUser().getPhotoThumbUrl(), authorImage);
        username.setText(message.getCreatedByUsername());

        String textMsg = message.getText();
        // Removes the approval marker text from the body so the raw marker is never shown; only
        // one of the two markers is stripped.
        if (textMsg.contains("kMessage#UnApproved$=Key")) {
            textMsg = textMsg.replace("kMessage#UnApproved$=Key", "");
        } else if (textMsg.contains("kMessage#Approved$=Key"))
            textMsg = textMsg.replace("kMessage#Approved$=Key", "");
        if (MakeMojiProxy.isEnabled()) {
            MakeMojiProxy.setText(MakeMojiProxy.fromPlainTextWithNoHtml(textMsg), messageText);
        } else {
            messageText.setText(textMsg);
        }
        messageText.setMovementMethod(LinkMovementMethod.getInstance());

        // Chooses sent or received bubble styling by comparing the message author's id with the
        // session's main user id.
        final boolean isMe = message.getCreatedById().equals(AppSession.getInstance().getMainUser().getId());

        if (isMe) {
            chatBubbleLayout.setBackgroundResource(R.drawable.bg_sent_message);
            messageText.setTextColor(getContext().getResources().getColor(R.color.sent_message_color));
        } else {
            chatBubbleLayout.setBackgroundResource(R.drawable.bg_received_message);
            messageText.setTextColor(getContext().getResources().getColor(R.color.received_message_color));
        }
        // With a photo the preview is made visible, but the thumbnail loads only if the full photo
        // URL is non-null; otherwise the YouTube preview is used, and with neither the preview is
        // hidden.
        if (message.hasPhoto()) {
            final String photoUrl = message.getPhotoUrl();
            previewImage.setVisibility(View.VISIBLE);
            if (photoUrl != null) {
                ImageHelper.displayPhotoImage(message.getPhotoThumbUrl(), previewImage);
            }
        }
        if (!message.hasPhoto()) {
            final String url = message.getYoutubePreview();
            if (url != null) {
                previewImage.setVisibility(View.VISIBLE);
                ImageHelper.displayPhotoImage(url, previewImage);
            } else {
                previewImage.setVisibility(View.GONE);
            }
        }
        authorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuestUser guestUser = GuestUser.from(message.getCreatedByUser());
                openUserProfile(guestUser);
            }
        });


        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImage(message);
            }
        });


        // Skipping drops the head of the unapproved list, so the next call to updateUnapprovedLay
        // shows the following message, then hides the keyboard, clears the input and removes this
        // message's conversation.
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

        // Answering does not send anything by itself; it marks the approval state, records the
        // message id in messageIdApproved and opens the keyboard for the reply.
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
     * This method shows dialog for end live chat
     */
    private void endChat() {
        // The confirmation dialog uses this fragment as listener, so its "ok" button reaches
        // onDialogAction and starts executeChatCardApi, while "cancel" is ignored.
        showDialog(getString(R.string.end_live_chat_msg));
    }

    /**
     * Loads the chat card and, on success, sends the end-chat message.
     */
    private void executeChatCardApi() {
        // Calls the chat card API off the main thread; on success the end-chat marker is sent on
        // the UI thread through send, and any error response is shown instead of sending.
        showProgressDialog(R.string.dialog_msg_wait);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final OAuthAccessToken tempAccessToken = ObvoMexOAuthManager.getAccessToken();
                if (tempAccessToken == null) {
                    showWarningDialog(getString(R.string.warning_access_token));
                    return;
                }
                boolean isRefresh = false;
                NewsFeedResponse info;
                // The card is requested by the content id of newsFeedItem, so newsFeedItem must be
                // set before the end-chat flow starts.
                Response response = RestContext.loadChatCard(tempAccessToken.getAccessToken(), "0",
                        "" + newsFeedItem.getContent().getId(), isRefresh, false, false, false, false, false, 0, -1, 4);
                if (response.isSuccess() == false) {
                    dismissProgressDialog();
                    showResponseError(response);
                    return;
                }
                info = (NewsFeedResponse) response;
                if (info == null) {
                    dismissProgressDialog();
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        send("kMessage#End$#Chat$=Key");
                    }
                });

                dismissProgressDialog();
            }
        }).start();
    }


    /**
     * Builds a two-button cancel/ok dialog whose action tags are handled by onDialogAction.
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
     * Set only by the answer button in the moderation panel, together with messageIdApproved.
     */
    private boolean isApproved = false;
    private String messageIdApproved = "";

    /**
     * This method shows dialog when live chat is ended
     * @param msg dialog message
     */
    public void showEndChatDialog(final String msg) {
        // Does nothing while chatEnabled is true.
        if (chatEnabled) {
            return;
        }
        // Posting to a Handler created here defers the dialog to a later pass of the calling
        // thread's message loop.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name),
                        msg, "ButtonDialogFragment");
                builder.addButton("ok", getString(R.string.button_ok));
                // Uses its own listener, so this "ok" only finishes the activity and never reaches
                // onDialogAction.
                builder.setListener(new IDialogListener() {
                    @Override
                    public void onDialogAction(String dialogTag, String actionTag) {
                        if (StringUtils.isBlank(actionTag) == false && actionTag.equals("ok")) {
                            getActivity().finish();
                        }
                    }
                });
                builder.showDialog(getActivity());
            }
        });

    }

    public void showSuccessEndDialog(String msg) {
        AppDelegate.getInstance();
        User user = AppDelegate.getDataContext().getLocalUser();
        // A local user whose verified flag equals "true" in any letter case is sent back to a
        // fresh FeedActivity with the task cleared; anyone else gets a dialog whose "success"
        // button is handled by onDialogAction.
        if (user != null && user.getIsVerified().equalsIgnoreCase("true")) {
            Intent feedActivity = new Intent(getActivity(), FeedActivity.class);
            feedActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(feedActivity);
            getActivity().finish();
        } else {
            ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name),
                    msg, "ButtonDialogFragment");
            builder.addButton("success", getString(R.string.button_ok));
            builder.setListener(this);
            builder.showDialog(getActivity());
        }
    }

    @Override
    public void onDialogAction(String dialogTag, String actionTag) {
        if (StringUtils.isBlank(actionTag)) {
            return;
        }
        if (actionTag.equals("ok")) {
            executeChatCardApi();
        } else if (actionTag.equals("success")) {
            if (newsFeedItem != null && newsFeedItem.getContent().isLive_chat_created()) {
                removeChatLayout();
                // Setting tempStatus keeps updateUnapprovedLay from showing the moderation panel
                // again.
                tempStatus = true;
            }
        }
    }

    /**
     * Becomes true once the chat layout is removed after the success dialog and is never reset in
     * this class.
     */
    private boolean tempStatus = false;

    /**
     * Builds the list header and footer around the card view; if no card view can be made, it
     * returns before touching the list, so neither header nor footer is added.
     */
    private void addCardUi(View mainView, View inflatedView) {
        // Each separator is a new view because an Android view can have only one parent, so one
        // line cannot be reused in two places.
        upperSeperatorLine = getSeperatorLine();
        bottomSeperatorLine = getSeperatorLine();
        footerUpperSeperatorLine = getSeperatorLine();
        footerBottomSeperatorLine = getSeperatorLine();
        inflatedviewNewArticleLAyout = inflatedView;


        final View cardView = getCardViewAccordingCardOject();
        if (cardView == null) {
            return;
        }
        cardView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        noItemTextView = getNoTextViewObject(getString(R.string.start_convertation), true);
        viewPreviousComments = getNoTextViewObject(getString(R.string.view_previous_comments), false);

        // Header order is fixed: card, separator, "start conversation" text, "view previous
        // comments" label, separator.
        listHeaderLayout = getRootLinearLayout();
        listHeaderLayout.addView(cardView, 0);
        listHeaderLayout.addView(upperSeperatorLine, 1);
        listHeaderLayout.addView(noItemTextView, 2);
        listHeaderLayout.addView(viewPreviousComments, 3);
        listHeaderLayout.addView(bottomSeperatorLine, 4);


        footerViewPreviousComments = getNoTextViewObject(getString(R.string.view_more_comments), false);
        // The footer puts the inherited load-more progress view first, followed by the "view more
        // comments" label between two separators.
        listFooterLayout = getRootLinearLayout();
        listFooterLayout.addView(mLoadMoreFooterProgress, 0);
        listFooterLayout.addView(footerUpperSeperatorLine, 1);
        listFooterLayout.addView(footerViewPreviousComments, 2);
        listFooterLayout.addView(footerBottomSeperatorLine, 3);


        // Runs only after every label has been created, so both header and footer labels exist
        // when it is called.
        makeVisibilityOffForAllMoreLables();

        // Assumes mListView is an OverScrollListView; the cast fails for any other list type.
        final OverScrollListView listView = (OverScrollListView) mListView;
        listView.addHeaderView(listHeaderLayout, null, true);
        listView.addFooterView(listFooterLayout, null, true);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.scrollTo(0, 0);
        setThemeOfList(listView, mainView);

        // The header and footer labels both call onViewMoreCommentClicked with the same list, so
        // they load comments the same way.
        viewPreviousComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onViewMoreCommentClicked(listView);
            }
        });


        footerViewPreviousComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onViewMoreCommentClicked(listView);
            }
        });
    }

    /**
     * Picks the card builder from the item type in lower case; "discussion" and any unknown type,
     * including one in different letter case that is still unmatched, fall through to
     * getDiscussionView.
     */
    public View getView(NewsFeedItem item) {
        View view = null;
        switch (item.getType().toLowerCase()) {
            case "photo": {
                // A photo item whose content has child_card_type 1 is shown as a gallery; other
                // photo items, and photo items without content, get a single photo card.
                if (item.getContent() != null && item.getContent().getChild_card_type() == 1) {
                    view = getPhotoGalleryView(item);
                } else {
                    view = getPhotoView(item, false);
                }
            }
            break;

            case "discussion":
            default:
                view = getDiscussionView(item);
                break;

            case "audiotrack": {
                // Audio tracks use the advanced album or playlist view only when
                // Constants.IS_AAP_ENABLED is true; otherwise the plain audio view is used.
                if (Constants.IS_AAP_ENABLED == true) {
                    if (item.isAudioAlbum() || item.isAudioPlaylist()) {
                        view = getAdvanceAudioPlaylistView(item);
                    } else {
                        view = getAdvanceAudioView(item);
                    }
                } else {
                    view = getAudioView(item);
                }
            }
            break;

            case "video": {
                view = getVideoView(item, false);
            }
            break;

            case "photoadvertisement": {
                view = getPhotoView(item, true);
            }
            break;

            case "videoadvertisement": {
                view = getVideoView(item, true);
            }
            break;
            case "quiz": {

                view = getTriviaView(item);
            }
            break;
            // Movies, movie extras and episodes share getMovieView, while series-related types
            // share getSeriesView.
            case "movie":
            case "movieextra":
            case "episode": {
                view = getMovieView(item);
            }
            break;
            case "seasonepisode":
            case "season":
            case "series":
            case "seasonextra": {
                view = getSeriesView(item);
            }
            break;
            case "article": {
                view = getNewsArticleView(item, false);
            }
            break;
            case "articleadvertisement": {
                view = getNewsArticleView(item, true);
            }
            break;
            case "product": {
                view = getMerchandiseView(item);
            }
            break;
            case "gif": {
                view = getGIFView(item, false);
            }
            break;

            case "gifadvertisement": {
                view = getGIFView(item, true);
            }
            break;

            case "poll": {
                view = getPollView(item);
            }
            break;


            case "clientchallenge": {
                view = getClientChallengeView(item);
            }
            break;


            case "deal": {
                view = getDealsView(item);
            }
            break;

            case "comic": {
                view = getComicView(item);
            }
            break;


            case "socialitem": {
                view = getSocialItemView(item);
            }
            break;
            case "reward": {
                view = getRewardView(item);
            }
            break;
        }
        return view;
    }

    private View getDiscussionView(NewsFeedItem item) {
        // The layout resource depends on cardLayoutView, and the new holder is kept in
        // newsFeedHolder.
        final View view = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_newsfeed_discussion_new : R.layout.item_newsfeed_discussion, null);
        final DiscussionViewHolder holder = new DiscussionViewHolder(view);
        view.setTag(holder);
        newsFeedHolder = holder;
        if (holder.cardLayout != null) {
            // Clears only the bottom padding of the card layout, keeping the other sides as
            // inflated.
            holder.cardLayout.setPadding(holder.cardLayout.getPaddingLeft(), holder.cardLayout.getPaddingTop(), holder.cardLayout.getPaddingRight(), 0);
        }
        holder.btnJoinLiveChat.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        populateUserInfo(item, holder);
        populateDiscussionDetails(item, holder, view);
        populateCardImageInfo(item, holder, view);
        populateThemeInfo(item, holder, null);
        String caption = item.getContent().getCaption();
        // For a live-chat discussion the title and action menu are hidden and the comment text
        // loses its click listener; a plain discussion shows its title instead.
        if (item.getContent().isLive_chat_created()) {

            holder.tvDiscussionTitle.setVisibility(View.GONE);
            if (cardLayoutView == CardLayout.NEW_CARD) {
                holder.ivComment.setVisibility(View.VISIBLE);
            } else {
                holder.ivComment.setVisibility(View.GONE);
            }
            holder.ivCardActionMenu.setVisibility(View.GONE);
            holder.tvComment.setOnClickListener(null);
            // When the live chat has ended (status false), the join button stays hidden and the
            // time text is trimmed from the caption.
            if (item.getContent().isStatus()) {
                holder.btnCallToAction.setVisibility(View.GONE);
            } else {
                holder.btnJoinLiveChat.setVisibility(View.GONE);
                // Strip the trailing time text (last 10 characters) from the caption
                if (caption.length() >= 10 && (caption.contains("am") || caption.contains("pm"))) {
                    String temp = caption.substring(caption.length() - 10, caption.length());
                    caption = caption.replace(temp, "");
                }

            }
        } else {
            holder.ivCardActionMenu.setVisibility(View.GONE);
            holder.tvDiscussionTitle.setText(item.getContent().getTitle());
            holder.btnCallToAction.setVisibility(View.GONE);
        }
        // Whatever branch ran, the call-to-action button always ends hidden.
        holder.btnCallToAction.setVisibility(View.GONE);
        // An empty or null caption hides the caption view instead of showing blank text.
        if (TextUtils.isEmpty(caption)) {
            holder.tvDiscussionCaption.setVisibility(View.GONE);
        } else {
            holder.tvDiscussionCaption.setVisibility(View.VISIBLE);
            holder.tvDiscussionCaption.setText(caption);
        }
        setTextColor(holder.localTextViews, item);
        return view;
    }

    /**
     * Selects between the old and new discussion card layouts used by getDiscussionView.
     */
    public enum CardLayout {
        OLD_CARD, NEW_CARD;
    }
}
