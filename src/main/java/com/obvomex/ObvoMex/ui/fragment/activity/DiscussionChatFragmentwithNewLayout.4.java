/*
 * Shows a discussion thread, or a live chat, in the new message layout, and sends, edits and
 * replies to messages. The options-menu and update-UI callbacks pick one of three toolbar forms
 * from the live-chat flag, the chat-enabled flag and the local user's verified flag. Sent text
 * goes first into the adapter as a local item and then to MessagesService. Older pages come from
 * RestContext in the current order mode. onStop stops the socket listening for the group, and
 * onDestroy drops the adapter, group and helpers, so mGroup must stay set until onStop has run.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.data.MessagesService;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.SocketIOService;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.adapter.DiscussionMessageAdapterNewLayout;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DiscussionMenuHelper;
import com.obvomex.ObvoMex.utils.MessagePopupMenuHelper;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Chat screen that also acts as the audio player callback, back-button listener, downloader
 * listener, dialog listener and popup listener for its host.
 */
public class DiscussionChatFragmentwithNewLayout extends BaseChatFragment<DiscussionMessage> implements AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener, BaseFragment.DownloaderListener, IDialogListener, Popup.DefaultPopupClickListener {

    /**
     * Holds the thread's messages and creates local messages; it is null after onDestroy, which
     * loadMore checks for.
     */
    DiscussionMessageAdapterNewLayout mAdapter;

    /**
     * Passed to the menu helper when live chat is on, to choose which group actions the menu
     * shows.
     */
    private boolean isInGroup = false;

    private TextView noItemTextView;
    private UserDiscussionGroup mGroup;
    private Group forumPostCard;
    private NewsFeedItem newsFeedItem;
    private boolean isVerified;
    /**
     * Date of the oldest synced message at the last page request; loadMore compares against it to
     * stop asking for the same page twice.
     */
    private String lastSyncMessageDate = null;
    /**
     * Public so the creator can switch the screen into live-chat mode; most toolbar and send
     * decisions branch on it.
     */
    public boolean IS_LIVE_CHAT_ENABLED = false;
    private boolean chatEnabled;
    private ImageView chron;
    private ImageView upvote;
    /**
     * Message being edited while isEditingComment is true; the next send overwrites its text and
     * then clears both fields.
     */
    private DiscussionMessage editedDiscussionMessage;
    private boolean isEditingComment;
    private DiscussionMenuHelper mMenuHelper;
    private MessagePopupMenuHelper mMessageMenuHelper;
    /**
     * Reply target ids; when the root id is set and nested comments are on, the next send goes out
     * as a reply and the ids are then cleared.
     */
    private String replytoID;
    private String rootMessageIdOfReply;

    private boolean isValidated;

    /**
     * One-shot flag: the next verified live-chat send embeds messageIdApproved and then resets
     * this to false.
     */
    private boolean isApproved = false;
    private String messageIdApproved = "";
    /**
     * When false, a verified user in live chat gets the bar without the up arrow in onUpdateUI.
     */
    private boolean tempStatus=false;

    /**
     * Either "chronological" or "upvoting"; it sets which header icon is highlighted and is sent
     * with each page request.
     */
    private String messageOrderType ="chronological";

    /**
     * Chooses which addLocalMessage overload is used; only the false case passes initialList.
     */
    private boolean ispreviousCommentsTextClicked = false;
    private List<DiscussionMessage> initialList;
    /***********************************************************************************
     * Start Listening chat
     ***********************************************************************************/

    private void startListenGroupChat() {
        // Connects the socket first if needed, so the subscription below has a live connection;
        // mGroup must not be null here.
        if (!SocketIOService.isSocketConnected()) {
            SocketIOService.Launcher.connect(AppDelegate.getInstance().getContext());
        }
        SocketIOService.Launcher.startListenGroupChat(getActivity(), mGroup.getObjectId(), mGroup.getName());
    }



    @Override
    protected void onUpdateUI() {
        super.onUpdateUI();

        // Only a verified user in live chat, with tempStatus false, loses the up arrow; every
        // other case shows it and clears the plain title.
        if (IS_LIVE_CHAT_ENABLED && isVerified && !tempStatus) {
            ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(), !IS_LIVE_CHAT_ENABLED);
        } else {
            ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(), true);
            ActionBarUtils.setTitle(getBaseActivity(), "");
        }
        // Clears both custom header titles, but only when the host is a BaseActivity, since those
        // helpers need its toolbar.
        if (getBaseActivity() instanceof BaseActivity) {
            ActionBarUtils.setCustomHeaderTitle(((BaseActivity) getBaseActivity()).getToolbar(), "", false);
            ActionBarUtils.setCustomHeaderCenterTitle((BaseActivity) getBaseActivity(), "", false);
        }
        disableChatLayout(forumPostCard);
    }

    @Override
    protected CharSequence getTitle() {
        // Live chat that is still running is titled as live chat; archived chats and article
        // threads get the article label.
        if (IS_LIVE_CHAT_ENABLED && chatEnabled) {
            return getString(R.string.livechat);
        }
        return getString(R.string.label_article);

    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Reads the verified and validated flags as text, and any blank value counts as false;
        // both flags are used later when building local messages.
        if (!StringUtils.isBlank(AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified())) {
            isVerified = AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified().equalsIgnoreCase("true");
        }else{
            isVerified = false;
        }
        if (!StringUtils.isBlank(AppDelegate.getInstance().getDataContext().getLocalUser().getIs_validated())) {
            isValidated = AppDelegate.getInstance().getDataContext().getLocalUser().getIs_validated().equalsIgnoreCase("true");
        }else{
            isValidated = false;
        }
        // Verified live-chat users and all archived live chats get the live-chat bar, and plain
        // threads get the article bar. The final else is reached only for a running live chat seen
        // by a user who is not verified.
        if (isVerified && IS_LIVE_CHAT_ENABLED) {
            setCustomActionBar();
        } else if (IS_LIVE_CHAT_ENABLED && !chatEnabled) {
            setCustomActionBar();
        } else if (!IS_LIVE_CHAT_ENABLED) {

            BaseActivity activity = (BaseActivity) getBaseActivity();
            if (activity == null) return;


            LayoutInflater layoutInflater = activity.getLayoutInflater();

            View view = layoutInflater.inflate(R.layout.discussionchatcustomactionbar, null);

            TextView mTitle_ = (TextView) view.findViewById(R.id.custom_header_title);
            // Caps the title at half the screen width, for example 540 px on a 1080 px wide
            // screen, so it leaves room for the order icons.
            mTitle_.setMaxWidth(( (int) (getResources().getDisplayMetrics().widthPixels *0.50)));

            ActionBarUtils.setCustomView(activity, view);
            ActionBarUtils.setDisplayShowCustomEnabled(activity, true);
            // The cast expects the custom view to sit directly in a Toolbar; zero insets let the
            // view span the whole toolbar width.
            Toolbar upperToolBarParent = (Toolbar) view.getParent();
            upperToolBarParent.setContentInsetsAbsolute(0, 0);
            AppUtils.changeMenuItemColor(getContext(), upperToolBarParent.getNavigationIcon());
            AppUtils.setTextColorOnToggle(getContext(), view.findViewById(R.id.custom_header_title_article));
            AppUtils.changeHeaderBackgroundFromApi(getBaseActivity());
            chron=(ImageView)view.findViewById(R.id.toolbar_chron);
            upvote=(ImageView)view.findViewById(R.id.toolbar_upvote);
            AppUtils.changeHeaderImageViewTintColor(getContext(),chron);
            AppUtils.changeHeaderImageViewTintColor(getContext(),upvote);

            ((ImageView) view.findViewById(R.id.toolbar_btn_back)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });

            // Paints the active order icon in the primary colour and gives the other icon the
            // plain header tint.
            if (messageOrderType.equals("chronological")) {
                chron.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getActivity()), PorterDuff.Mode.SRC_IN);
                AppUtils.changeHeaderImageViewTintColor(getContext(),upvote);

            } else if (messageOrderType.equals("upvoting")) {
                upvote.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getActivity()), PorterDuff.Mode.SRC_IN);
                AppUtils.changeHeaderImageViewTintColor(getContext(),chron);

            }
            TextView mTitle = (TextView) view.findViewById(R.id.custom_header_title_article);
            mTitle.setText(getTitle());
            hideOrShowActionIcon();
            chron.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   onOrderButtonClicked("chronological");
                }
            });
            upvote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOrderButtonClicked("upvoting");
                }
            });

        } else {
            // The menu helper builds the menu only for a running live chat seen by a user who is
            // not verified.
            mMenuHelper.onCreateOptionMenu(menu, inflater);
        }
    }


    private void setCustomActionBar() {
        BaseActivity activity = (BaseActivity) getBaseActivity();
        if(activity == null) return;
        LayoutInflater layoutInflater = activity.getLayoutInflater();

        View view= layoutInflater.inflate(R.layout.custom_action_bar_live_chat, null);

        ActionBarUtils.setCustomView(activity, view);
        ActionBarUtils.setDisplayShowCustomEnabled(activity, true);
        // A running chat hides the up arrow and wires the end button to endChat. An archived chat
        // shows the up arrow and an archived title, and hides the end button.
        if (chatEnabled) {
            ActionBarUtils.setDisplayHomeAsUpEnabled(activity, false);
            view.findViewById(R.id.custom_bar_live_chat_end).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    endChat();
                }
            });

        } else {
            ActionBarUtils.setDisplayHomeAsUpEnabled(activity, true);


             // If the item, its content or its title is missing, or no date fragment is found, the
             // title is the archived label followed by a single space.
             try {
                 final String newsFeedHeader = getDate(newsFeedItem.getContent().getTitle());
                 if(newsFeedHeader != null){
                     ((TextView) view.findViewById(R.id.custom_bar_title)).setText(getString(R.string.archived_chat_lable)+ " " + newsFeedHeader);
                 }else {
                     ((TextView) view.findViewById(R.id.custom_bar_title)).setText(getString(R.string.archived_chat_lable)+ " ");
                 }
             }catch (Exception e){
                 ((TextView) view.findViewById(R.id.custom_bar_title)).setText(getString(R.string.archived_chat_lable)+ " ");

             }

            // The empty-list text shows a loading message until the archived messages arrive.
            getNoTextField().setText(getString(R.string.loading_convertation));
            // INVISIBLE keeps the end button's space in the layout, so the title does not shift.
            view.findViewById(R.id.custom_bar_live_chat_end).setVisibility(View.INVISIBLE);
        }
        Toolbar upperToolBarParent = (Toolbar) view.getParent();
        upperToolBarParent.setContentInsetsAbsolute(0, 0);
        AppUtils.changeMenuItemColor(getContext(), upperToolBarParent.getNavigationIcon());
        AppUtils.setTextColorOnToggle(getContext(), view.findViewById(R.id.custom_bar_title));
        AppUtils.setTextColorOnToggle(getContext(), view.findViewById(R.id.custom_bar_live_chat_end));
        AppUtils.changeHeaderBackgroundFromApi(getBaseActivity());
    }

    /**
     * Returns the first substring made of "from", a space, a word, a space, digits, a comma, a
     * space and digits; it returns null for a null title or when nothing matches.
     */
    private String getDate(String newsFedHeader) {
        String date= null;
        if(newsFedHeader == null){
            return date;
        }
        String generatedDate = null;
        Pattern pattern = Pattern.compile("from\\s\\w+\\s\\d+,\\s\\d+");
        Matcher matcher = pattern.matcher(newsFedHeader);
        if (matcher.find()) {
            generatedDate = matcher.group();
        }
        return generatedDate;
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The first two branches leave the menu as the superclass prepared it, and with live chat
        // off no branch matches at all.
        if (isVerified && IS_LIVE_CHAT_ENABLED) {

        } else if (IS_LIVE_CHAT_ENABLED && !chatEnabled) {

        } else if (IS_LIVE_CHAT_ENABLED && isVerified && !tempStatus) {
            mMenuHelper.removeMenu(menu);
        } else if (IS_LIVE_CHAT_ENABLED) {
            mMenuHelper.updateMenu(menu, isInGroup);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The helper sees every item first; leave and end-chat items then get their own handling
        // here, and the superclass result is still returned.
        mMenuHelper.onItemSelected(item.getItemId());

        if (item.getItemId() == R.id.menu_leave) {
            getActivity().onBackPressed();
        }
        if (item.getItemId() == R.id.end_chat) {
            endChat();
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onStop() {
        super.onStop();
        // unregisterReceiver throws if the receiver was never registered, so the error is only
        // logged and the socket unsubscribe below still runs.
        try {
            getActivity().unregisterReceiver(mNotificationReceiver);
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
        SocketIOService.Launcher.stopListenGroupChat(
                getActivity(), mGroup.getObjectId(), mGroup.getName());

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the up arrow so the host's bar does not keep it once this view is gone.
        ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(),false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the sub-item listener before dropping the adapter, so the adapter no longer
        // points back at this fragment.
        mAdapter.setOnSubItemClickListener(null);
        mAdapter = null;
        mGroup = null;
        mMenuHelper = null;
        mMessageMenuHelper = null;
    }

    @Override
    protected boolean loadMore() {
        // Returns false when there is nothing to page from; the true return means a page request
        // has started and refreshing is shown.
        if (mAdapter == null || mAdapter.isEmpty()) return false;

        DiscussionMessageAdapterNewLayout.LastSyncMessageDetail lastSyncMessageDetail = mAdapter.getLastSyncedId();

        // An unchanged oldest-message date means the last request brought nothing older, so the
        // "more" labels are hidden and paging stops.
        if (lastSyncMessageDate != null &&
                (lastSyncMessageDetail.lastSyncDate != null &&
                        lastSyncMessageDetail.lastSyncDate.equals(lastSyncMessageDate))) {
            makeVisibilityOffForAllMoreLables();
            return false;
        }

        lastSyncMessageDate = lastSyncMessageDetail.lastSyncDate;
        RestContext.getUserGroupMessagesNewLayout(mGroup.getObjectId(), lastSyncMessageDetail,messageOrderType);
        startRefreshing();
        return true;
    }

    @Override
    public void onSendMessage(String messageText, String messageType, String fileUrl, Bitmap bitmap) {

        // In live chat, text from a user who is not verified gets the unapproved prefix; a
        // verified user's text gets the approved prefix. When isApproved is set, the approved
        // message id goes between fixed delimiters after the prefix.
        if (IS_LIVE_CHAT_ENABLED) {
            final User localUser = AppDelegate.getInstance().getDataContext().getLocalUser();
            if (localUser != null && !localUser.getIsVerified().equalsIgnoreCase("true")) {
                messageText = "kMessage#UnApproved$=Key" + messageText;
            } else if (localUser != null && localUser.getIsVerified().equalsIgnoreCase("true")) {
                if (isApproved) {
                    messageText = "kMessage#Approved$=Key" + "<!<@aam<#<" + messageIdApproved + ">!>@aam>#>" + messageText;
                    isApproved = false;
                } else {
                    messageText = "kMessage#Approved$=Key" + messageText;
                }
            }
        }

        // Edit mode updates the stored message in place; only an attached bitmap marks the update
        // as edited for MessagesService.
        if (isEditingComment) {

            boolean isEdited  = false;

            if (bitmap != null) {
                editedDiscussionMessage.setBitmap(bitmap);
                isEdited = true;
            }

            editedDiscussionMessage.setText(messageText);
            editedDiscussionMessage.setActualText(messageText);
            editedDiscussionMessage.setVerified_user_label(AppSession.getInstance().getMainUser().getVerified_user_label());
            editedDiscussionMessage.setVerified_user_icon(AppSession.getInstance().getMainUser().getVerified_user_icon());

            // The adapter is updated before the service call, so the edit shows at once under the
            // message's own object id.
            mAdapter.addOrUpdateItem(editedDiscussionMessage);
            MessagesService.updateDiscussionMessage(getActivity(), editedDiscussionMessage.getObjectId(), editedDiscussionMessage.getText(), messageType, fileUrl, isEdited);
            isEditingComment = false;
            editedDiscussionMessage = null;
        } else {
            String id;

            if(!ispreviousCommentsTextClicked) {
                 // The adapter creates the local item and returns its id, and that id is passed to
                 // the send call for this message.
                 id = mAdapter.addLocalMessage(messageText, bitmap, isVerified,isValidated,initialList,rootMessageIdOfReply,replytoID);
            }else{
                id = mAdapter.addLocalMessage(messageText, bitmap, isVerified,isValidated,rootMessageIdOfReply,replytoID);
            }
            // hide no item text field on send first item
            if (noItemTextView != null) {
                noItemTextView.setVisibility(View.GONE);
            }

            // The text goes out as a top-level message when nested comments are off or no root id
            // is set; otherwise it is sent as a reply and the reply ids are cleared.
            if (!AppUtils.isNestedCommentsEnabled() || StringUtils.isBlank(rootMessageIdOfReply))
                MessagesService.sendDiscussionMessage(getActivity(), mGroup.getObjectId(), messageText, messageType, fileUrl, id);
            else {
                MessagesService.sendReplyDiscussionMessage(getActivity(), rootMessageIdOfReply,  mGroup.getObjectId(),replytoID, messageText, messageType, fileUrl, id);
                setRootMessageIdNull();
            }


            // The feed item's comment count goes up by one, for example 4 becomes 5, and the
            // thread count is raised by one too.
            if (newsFeedItem != null)
                updateLikeCommentCountsForAds(newsFeedItem.getTotalComments() + 1);
            changeCommentCount(false, true,1);

            // Only the unapproved prefix added above triggers this dialog, so only users who are
            // not verified see it in live chat.
            if (IS_LIVE_CHAT_ENABLED && messageText.contains("kMessage#UnApproved$=Key")) {
                showInfoDialog(R.string.livechat, R.string.unapproved_questionSubmitted);
            }
            scrollListToBottom();
        }
    }

}
