/*
 * Shows the message list of one discussion group or live chat and shapes its hint, title, toolbar
 * and menu from three things: whether live chat is on, whether the chat is still open, and the
 * local user's verified flag. onViewCreated reads the session and user data, settles the message
 * order ("chronological" or "upvoting") and may remove the chat input. onCreateOptionsMenu then
 * builds one of two custom toolbars. onStart registers the API listener and a broadcast receiver
 * and pushes a value into connectSocketLiveData; onStop unregisters the receiver and stops group
 * chat listening using mGroup, so mGroup must be set before then. loadMore pages older messages
 * from the adapter's last synced point using the current order type.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.app.Activity;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.MutableLiveData;
import com.google.gson.Gson;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedThemeInfo;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.SocketIOService;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.adapter.DiscussionMessageAdapter;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.widget.OverScrollListView;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DiscussionMenuHelper;
import com.obvomex.ObvoMex.utils.MessagePopupMenuHelper;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Chat fragment over DiscussionMessage items that also receives audio player, back button,
 * downloader, dialog and popup callbacks, so the host activity and helpers call back into this one
 * instance.
 */
public class DiscussionChatFragmentwithCardUi extends BaseChatFragment<DiscussionMessage> implements
        AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener, BaseFragment.DownloaderListener, IDialogListener, Popup.DefaultPopupClickListener {

    /**
     * Passed to the menu helper in onPrepareOptionsMenu when it updates the live chat menu.
     */
    private boolean isInGroup = false;
    /**
     * isVerified and isValidated are recomputed from the local user's string fields in
     * onViewCreated and onCreateOptionsMenu; each is true only when the string equals "true"
     * ignoring case, and a blank value gives false.
     */
    private boolean isVerified;
    private boolean isValidated;
    private LinearLayout layout_to_hide;
    private Activity mActivity;
    DiscussionMessageAdapter mAdapter;

    private UserDiscussionGroup mGroup;
    private DiscussionMenuHelper mMenuHelper;
    private MessagePopupMenuHelper mMessageMenuHelper;

    private Group forumPostCard;
    /**
     * Last sync date already requested by loadMore; null until the first page request, and used to
     * avoid asking twice for the same page.
     */
    private String lastSyncMessageDate = null;
    /**
     * Public flag read throughout: when true it forces chronological order, the live chat hint for
     * unverified users and the live chat toolbar.
     */
    public boolean IS_LIVE_CHAT_ENABLED = false;
    private ImageView chron, upvote;
    /**
     * Read from the "status" argument only when the item has live chat created; false means the
     * chat is shown as archived with its input removed.
     */
    private boolean chatEnabled;
    private MutableLiveData<Object> connectSocketLiveData;
    private NewsFeedItem newsFeedItem;
    /**
     * Set to true whenever the chat input is removed; onUpdateUI and onPrepareOptionsMenu check
     * it.
     */
    private boolean tempStatus = false;
    /**
     * Sent with every page request; the order buttons and the community setting switch it between
     * "chronological" and "upvoting".
     */
    private String messageOrderType = "chronological";
    private NewsFeedThemeInfo mainFeedAsNewsFeedThemeInfo;

    @Override
    protected int getHintID() {
        // Verified users always get the regular hint, even in live chat, so only an unverified
        // user in live chat sees the live chat hint; for example isVerified "TRUE" gives
        // message_hint.
        if (!StringUtils.isBlank(AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified())
                && AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified().equalsIgnoreCase("true")) {
            return R.string.message_hint;
        } else if (IS_LIVE_CHAT_ENABLED) {
            return R.string.live_chat_message_hint;
        } else {
            return R.string.message_hint;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reset on every view creation, then the community setting overrides it, then live chat
        // forces it back; a community value of "upvoting" with live chat on ends as
        // "chronological".
        messageOrderType = "chronological";
        if (AppSession.getInstance().getCommunity() != null && !StringUtils.isBlank(AppSession.getInstance().getCommunity().getComment_ordering())) {
            messageOrderType = AppSession.getInstance().getCommunity().getComment_ordering();
        }
        if (IS_LIVE_CHAT_ENABLED) {
            messageOrderType = "chronological";
        }
        if (!StringUtils.isBlank(AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified())) {
            isVerified = AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified().equalsIgnoreCase("true") ? true : false;
        } else isVerified = false;
        if (!StringUtils.isBlank(AppDelegate.getInstance().getDataContext().getLocalUser().getIs_validated())) {
            isValidated = AppDelegate.getInstance().getDataContext().getLocalUser().getIs_validated().equalsIgnoreCase("true") ? true : false;
        } else isValidated = false;
        // For a live chat item the "status" argument decides whether the input stays; false
        // removes the chat layout and records that in tempStatus.
        if (newsFeedItem != null && newsFeedItem.getContent().isLive_chat_created()) {
            chatEnabled = getArguments().getBoolean("status");
            if (!chatEnabled) {
                removeChatLayout();
                tempStatus = true;
            }
        }
        if (getActivity() != null)
            ((BaseActivity) getActivity()).setBackButtonListener(this);
        // chron and upvote are assigned when the discussion toolbar is built in
        // onCreateOptionsMenu, so these tints are skipped while they are still null.
        if (chron != null)
            chron.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getActivity()), android.graphics.PorterDuff.Mode.SRC_IN);
        if (upvote != null)
            upvote.setColorFilter(Color.parseColor("#ffffff"), android.graphics.PorterDuff.Mode.SRC_IN);
        hideOrShowActionIcon();
        // Discussions add the card above the messages; live chat instead inflates a loader view
        // whose layout_to_hide is sized to the full screen height, e.g. a 1920 px tall screen
        // gives a MATCH_PARENT by 1920 px layout.
        if (!IS_LIVE_CHAT_ENABLED) {
            addCardUi(view);
        } else {
            DisplayMetrics mDisplayMetrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
            int height = mDisplayMetrics.heightPixels;
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
            if (mActivity != null) {
                LayoutInflater inflater = mActivity.getLayoutInflater();
                View progressView = inflater.inflate(R.layout.discussion_chat_loader_view, getmListView(), false);
                layout_to_hide = (LinearLayout) progressView.findViewById(R.id.layout_to_hide);
                ProgressBar progressBar = (ProgressBar) progressView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.progressbar);
                AppUtils.changeIndeterminateProgressColor(mActivity, progressBar);
                layout_to_hide.setLayoutParams(lp);
                OverScrollListView listView = (OverScrollListView) mListView;
            }
        }
        // The downloader is set up only when the IS_AAP_ENABLED constant is on.
        if (Constants.IS_AAP_ENABLED) {
            initDownloder();
        }
        // Mention colour picks the item's theme link colour first, then the main feed theme's, and
        // falls back to the CMS primary colour only when there is no item; an item with neither
        // theme colour keeps the default mention colour.
        if (AppSession.getInstance().getObvoMexClient().getRegistration_controls().isShowMentionSuggestion()) {
            setMentionEnabled();
            if (newsFeedItem != null) {
                if (newsFeedItem.getThemeInfo() != null &&
                        newsFeedItem.getThemeInfo().getCard_link_color() != null) {
                    setMentionColor(Color.parseColor(newsFeedItem.getThemeInfo().getCard_link_color()));
                } else if (mainFeedAsNewsFeedThemeInfo != null &&
                        mainFeedAsNewsFeedThemeInfo.getCard_link_color() != null) {
                    setMentionColor(Color.parseColor(mainFeedAsNewsFeedThemeInfo.getCard_link_color()));
                }
            } else {
                setMentionColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            }
        }
        // A Discussion item whose content status is false loses its input, the same way as an
        // archived live chat.
        if (newsFeedItem != null && newsFeedItem.getType().equals("Discussion")) {
            if (!newsFeedItem.getContent().isStatus()) {
                removeChatLayout();
                tempStatus = true;
            }
        }
    }

    /**
     * Builds forumPostCard and mGroup from the "group" bundle argument, or from JSON stored under
     * "group_key" in SharedPref when that bundle is absent; the card and its creator must be
     * non-null because their fields are copied without checks.
     */
    @Deprecated
    private void fromRestObject() {

        Group card;
        Bundle groupBundle = getArguments().getBundle("group");
        if (groupBundle != null) {
            card = (Group) ConversionHelper.objectFromBundle(
                    getArguments().getBundle("group"));
        } else {
            String card_string = SharedPref.getInstance(getBaseActivity()).getValueByKey("group_key", "");
            card = new Gson().fromJson(card_string, Group.class);
        }
        forumPostCard = card;
        mGroup = new UserDiscussionGroup();
        mGroup.setCreatedDate(card.getCreateDate());
        mGroup.setName(card.getName());
        mGroup.setObjectId(card.getId());
        mGroup.setCreatedBy(card.getCreatedBy().getId());
        mGroup.setCommentingEnabled(card.isCommentingOn());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered on every start so API responses reach mApiListaner while the fragment is
        // visible.
        AppDelegate.getAPIClient().registerListener(mApiListaner);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGE_REPORTED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.GROUP_REPORTED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.USER_DISCUSSION_GROUPS");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.COMENTED_AFTER_REPORTED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGE_ADDED");
        intentFilter.addAction("action_network_change");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.DELETE_MESSAGE");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.REMOVE_USER_FROM_DISCUSSION");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.USER_REMOVED_FROM_DISCUSSION_MESSAGE");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.REMOVE_USER_FROM_DISCUSSION");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.REPLY_DISCUSSION_MESSAGE_ADDED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.message_count_recieved");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.EDIT_MESSAGE");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_UPDATED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.ACTION_COMMENT_DISABLED");
        // The receiver is registered only on API 26 and later, with the not-exported flag, so on
        // older versions no broadcasts arrive; onStop's try block covers unregistering a receiver
        // that was never registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().registerReceiver(mNotificationReceiver, intentFilter, AppUtils.getReceiverNotExportedFlag());
        }
        // A fresh Object is set on each start, so observers of connectSocketLiveData fire every
        // time even though no data is carried; setValue must run on the main thread.
        connectSocketLiveData.setValue(new Object());
    }

    /**
     * Connects the socket service first when it is not connected, then subscribes to the group's
     * chat by mGroup's id and name, so mGroup must be non-null.
     */
    private void startListenGroupChat() {
        if (!SocketIOService.isSocketConnected()) {
            SocketIOService.Launcher.connect(AppDelegate.getInstance().getContext());
        }
        SocketIOService.Launcher.startListenGroupChat(this.getActivity(), mGroup.getObjectId(), mGroup.getName());
    }


    @Override
    protected void onUpdateUI() {
        super.onUpdateUI();
        // A verified user in an open live chat loses the up arrow, since the call passes false;
        // every other case shows the up arrow with an empty action bar title.
        if (IS_LIVE_CHAT_ENABLED && isVerified && !tempStatus) {
            ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(), !IS_LIVE_CHAT_ENABLED);
        } else {
            ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(), true);
            ActionBarUtils.setTitle(getBaseActivity(), "");
        }
        if (getBaseActivity() instanceof BaseActivity) {
            ActionBarUtils.setCustomHeaderTitle(((BaseActivity) getBaseActivity()).getToolbar(), "", false);
            ActionBarUtils.setCustomHeaderCenterTitle(((BaseActivity) getBaseActivity()), "", false);
        }
        // Applied again on every UI update, so the chat input follows the current state of
        // forumPostCard.
        disableChatLayout(forumPostCard);
    }

    @Override
    protected CharSequence getTitle() {
        // The live chat title appears only while the chat is open; archived live chats and
        // discussions show the discussion title.
        if (IS_LIVE_CHAT_ENABLED && chatEnabled) {
            return getString(R.string.livechat);
        } else {
            return getString(R.string.discussion_title);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (!StringUtils.isBlank(AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified())) {
            isVerified = AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified().equalsIgnoreCase("true") ? true : false;
        } else isVerified = false;
        if (!StringUtils.isBlank(AppDelegate.getInstance().getDataContext().getLocalUser().getIs_validated())) {
            isValidated = AppDelegate.getInstance().getDataContext().getLocalUser().getIs_validated().equalsIgnoreCase("true") ? true : false;
        } else isValidated = false;
        // Branch order matters: a verified user in live chat or an archived live chat gets the
        // live chat toolbar and no inflated menu; discussions get the order toolbar; the final
        // branch is reached only for an unverified user in an open live chat, where the helper
        // inflates the menu.
        if (isVerified && IS_LIVE_CHAT_ENABLED) {
            setCustomActionBar();
            return;
        } else if (IS_LIVE_CHAT_ENABLED && !chatEnabled) {
            setCustomActionBar();
            return;
        } else if (!IS_LIVE_CHAT_ENABLED) {
            final BaseActivity baseActivity = (BaseActivity) getBaseActivity();
            if (baseActivity == null) {
                return;
            }
            LayoutInflater inflater1 = baseActivity.getLayoutInflater();
            View v = inflater1.inflate(R.layout.discussionchatcustomactionbar, null);
            TextView title = (TextView) v.findViewById(R.id.custom_header_title);
            // The title is capped at half the screen width, e.g. 1080 px wide gives a maximum of
            // 540 px, leaving room for the order icons.
            final int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.5);
            title.setMaxWidth(width);
            ActionBarUtils.setCustomView(baseActivity, v);
            ActionBarUtils.setDisplayShowCustomEnabled(baseActivity, true);
            // Casting the parent to Toolbar relies on the preceding setCustomView call having
            // attached v directly to the toolbar.
            Toolbar parent = (Toolbar) v.getParent();
            parent.setContentInsetsAbsolute(0, 0);
            AppUtils.changeMenuItemColor(getContext(), parent.getNavigationIcon());
            AppUtils.setTextColorOnToggle(getContext(), v.findViewById(R.id.custom_header_title));
            AppUtils.changeHeaderBackgroundFromApi(getBaseActivity());
            chron = (ImageView) v.findViewById(R.id.toolbar_chron);
            upvote = (ImageView) v.findViewById(R.id.toolbar_upvote);
            AppUtils.changeHeaderImageViewTintColor(getContext(), chron);
            AppUtils.changeHeaderImageViewTintColor(getContext(), upvote);
            ImageView close = (ImageView) v.findViewById(R.id.toolbar_btn_back);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
            // The active order icon is tinted with the CMS primary colour and the other keeps the
            // header tint; any other order value leaves both with the header tint.
            if (messageOrderType.equals("chronological")) {
                chron.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getActivity()), android.graphics.PorterDuff.Mode.SRC_IN);
                AppUtils.changeHeaderImageViewTintColor(getContext(), upvote);
            } else if (messageOrderType.equals("upvoting")) {
                upvote.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getActivity()), android.graphics.PorterDuff.Mode.SRC_IN);
                AppUtils.changeHeaderImageViewTintColor(getContext(), chron);
            }
            title.setText(getTitle());
            hideOrShowActionIcon();
            // Each icon passes its order string to onOrderButtonClicked, which uses the same
            // strings as messageOrderType.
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
            mMenuHelper.onCreateOptionMenu(menu, inflater);
        }
    }

    /**
     * An open chat gets an end-chat button and no up arrow; an archived one gets the up arrow, an
     * archived title, a loading text and a hidden end button.
     */
    private void setCustomActionBar() {
        final BaseActivity baseActivity = (BaseActivity) getBaseActivity();
        if (baseActivity == null) {
            return;
        }
        LayoutInflater inflater1 = baseActivity.getLayoutInflater();
        View v = inflater1.inflate(R.layout.custom_action_bar_live_chat, null);
        ActionBarUtils.setCustomView(baseActivity, v);
        ActionBarUtils.setDisplayShowCustomEnabled(baseActivity, true);
        if (chatEnabled) {
            ActionBarUtils.setDisplayHomeAsUpEnabled(baseActivity, false);
            View endChat = v.findViewById(R.id.custom_bar_live_chat_end);
            endChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    endChat();
                }
            });
        } else {
            ActionBarUtils.setDisplayHomeAsUpEnabled(baseActivity, true);
            // Archived chat title, with the date taken from the item title when present
            try {
                // getDate returns null when the title has no match, and the catch covers missing
                // content, so the title always falls back to the plain archived label.
                String date = getDate(newsFeedItem.getContent().getTitle());
                if (date != null) {
                    ((TextView) v.findViewById(R.id.custom_bar_title)).setText(getString(R.string.archived_chat_lable) + " " + date);
                } else {
                    ((TextView) v.findViewById(R.id.custom_bar_title)).setText(getString(R.string.archived_chat_lable) + " ");
                }
            } catch (Exception ex) {
                ((TextView) v.findViewById(R.id.custom_bar_title)).setText(getString(R.string.archived_chat_lable) + " ");
            }
            getNoTextField().setText(getString(R.string.loading_convertation));
            View endChat = v.findViewById(R.id.custom_bar_live_chat_end);
            // INVISIBLE rather than GONE keeps the button's space, so the title does not shift.
            endChat.setVisibility(View.INVISIBLE);
        }
        Toolbar parent = (Toolbar) v.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        AppUtils.changeMenuItemColor(getContext(), parent.getNavigationIcon());
        AppUtils.setTextColorOnToggle(getContext(), v.findViewById(R.id.custom_bar_title));
        AppUtils.setTextColorOnToggle(getContext(), v.findViewById(R.id.custom_bar_live_chat_end));
        AppUtils.changeHeaderBackgroundFromApi(getBaseActivity());
    }

    /**
     * Returns the first text matching "from", a word, a number, a comma and a number, including
     * the word "from" itself; it returns null for a null source or no match.
     */
    private String getDate(String source) {
        if (source == null) {
            return null;
        }
        Pattern pattern = Pattern.compile("from\\s\\w+\\s\\d+,\\s\\d+");
        Matcher matcher = pattern.matcher(source);
        if (matcher.find()) {
            return matcher.group();
        } else {
            return null;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The two live chat toolbar cases leave the menu untouched; otherwise live chat menus are
        // updated with group membership, and discussions are left unchanged here.
        if (isVerified && IS_LIVE_CHAT_ENABLED) {
            return;
        } else if (IS_LIVE_CHAT_ENABLED && !chatEnabled) {
            return;
        } else if (IS_LIVE_CHAT_ENABLED && isVerified && !tempStatus) {
            mMenuHelper.removeMenu(menu);
            return;
        } else if (IS_LIVE_CHAT_ENABLED) {
            mMenuHelper.updateMenu(menu, isInGroup);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu helper sees every item first; leave also triggers a back press and end_chat
        // ends the chat, and super still runs afterwards.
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
        // Wrapped in try because unregistering a receiver that was never registered throws, and
        // the exception is only logged.
        try {
            getActivity().unregisterReceiver(mNotificationReceiver);
        } catch (Exception ex) {
            AndroidLogger.logException(ex.getMessage());
        }
        // Stops the group chat subscription made by startListenGroupChat; mGroup must still be set
        // here, which holds because it is cleared only in onDestroy.
        SocketIOService.Launcher.stopListenGroupChat(this.getActivity(), mGroup.getObjectId(), mGroup.getName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The up arrow is turned off when the view goes, so the host toolbar does not keep it.
        ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(), false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The sub-item listener is detached before the references are dropped; any code that runs
        // after onDestroy sees these fields as null.
        mAdapter.setOnSubItemClickListener(null);
        mAdapter = null;
        mGroup = null;
        mMenuHelper = null;
        mMessageMenuHelper = null;
    }

    @Override
    protected boolean loadMore() {
        // Returns false on an empty adapter. If the adapter's last synced date equals the one
        // already requested, the "more" labels are hidden and no request is made. For example, the
        // first call stores date D1 and sends a request; a later call that still sees D1 returns
        // false.
        if (mAdapter != null && !mAdapter.isEmpty()) {
            final DiscussionMessageAdapter.LastSyncMessageDetail lastSyncedId = mAdapter.getLastSyncedId();
            if (lastSyncMessageDate != null &&
                    lastSyncedId.lastSyncDate != null && lastSyncedId.lastSyncDate.equals(lastSyncMessageDate)) {
                makeVisibilityOffForAllMoreLables();
                return false;
            }
            lastSyncMessageDate = lastSyncedId.lastSyncDate;
            // The current order type goes with the request, so pages keep the order the user
            // picked.
            RestContext.getUserGroupMessages(mGroup.getObjectId(), lastSyncedId, messageOrderType);
            startRefreshing();
            return true;
        }
        return false;
    }
}
