/*
 * Keeps two lists: the base adapter's top-level messages and the rows actually drawn (mShown),
 * which every notifyDataSetChanged rebuilds by dropping hidden messages, trimming to the collapsed
 * count and, when comments nest, placing each thread's replies under its root. Messages are
 * checked for live-chat markers as they arrive, so setIsLiveChat must be called before they are
 * added. A verified local user also collects the unapproved questions, and an approving answer's
 * id releases its question. A message being sent goes in under a random local id until the
 * server's copy replaces it. The paging anchor is recomputed from server messages only, and each
 * row may start an on-device language check that redraws the list when it finishes.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.mlkit.nl.languageid.LanguageIdentification;
import com.google.mlkit.nl.languageid.LanguageIdentifier;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.ObvoMexAppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.GalleryDetailTheme;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedThemeInfo;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.ui.fragment.activity.DiscussionChatFragmentwithCardUi;
import com.obvomex.ObvoMex.ui.widget.socialview.MentionTextView;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * The messages of a group discussion: the top-level messages in the screen's order (oldest first,
 * or by votes), each followed by its replies when comments nest. Collapsed (fixed count), only the
 * last few top-level messages show (the first few by votes). In a live chat a question waiting
 * for approval is not shown but kept for the moderators (getUnApprovedList) until an answer
 * approves it, and the end-of-chat message closes the chat.
 */
public class DiscussionMessageAdapter extends BaseMessageAdapter<DiscussionMessage> {

    /**
     * Markers shared with the chat screen: a question waiting for approval starts with
     * UNAPPROVE_KEY, and an approving answer starts with APPROVE_KEY and carries the question's id
     * between the left and right separators. Any text containing MESSAGE_ENDCHAT is the end of the
     * chat.
     */
    private static final String APPROVE_KEY = DiscussionChatFragmentwithCardUi.APPROVE_KEY;
    private static final String UNAPPROVE_KEY = DiscussionChatFragmentwithCardUi.UNAPPROVE_KEY;
    private static final String MESSAGE_ENDCHAT = DiscussionChatFragmentwithCardUi.MESSAGE_ENDCHAT;
    private static final String SEPERATOR_LEFT = DiscussionChatFragmentwithCardUi.MESSAGEID_SEPERATOR_LEFT;
    private static final String SEPERATOR_RIGHT = DiscussionChatFragmentwithCardUi.MESSAGEID_SEPERATOR_RIGHT;

    /** Where the next older page starts: the last message in the order, its date and votes. */
    public static class LastSyncMessageDetail {
        /**
         * Creation time in milliseconds, as a decimal string; it stays null, with a score of 0,
         * when no server message is loaded.
         */
        public String lastSyncDate;
        public int cachedVotesScore;
    }

    private final DiscussionChatFragmentwithCardUi mFragment;
    protected final UserDiscussionGroup mGroup;
    /**
     * How many top-level messages stay when the list is collapsed; replies under them are not
     * counted.
     */
    private final int mFixedCountSize;
    /**
     * May be null; rebuild hides it once any row exists and never shows it again.
     */
    private final View mLoaderHeader;
    /**
     * Filled only in a live chat and only for a verified local user; every change is followed by
     * onUnApprovedListChanged.
     */
    private final List<DiscussionMessage> mUnApprovedList = new ArrayList<>();
    /**
     * Question ids taken from approving answers; isShown checks this list, so a question appears
     * once its answer has been seen.
     */
    private final List<String> mApprovedIds = new ArrayList<>();
    /**
     * The rows themselves; getCount, getItem and isEmpty read only this list, never getAllItems.
     */
    private final List<DiscussionMessage> mShown = new ArrayList<>();
    /**
     * Every id handed out by addLocalMessage, so updateLastSync leaves unsent messages out of the
     * paging anchor.
     */
    private final java.util.Set<String> mLocalIds = new java.util.HashSet<>();
    /** The replies of each thread as last read, by the thread's replies JSON. */
    private final java.util.Map<String, List<DiscussionMessage>> mReplies = new java.util.HashMap<>();
    /** The languages told on the device, by message id (null while being told). */
    private final java.util.Map<String, String> mLanguages = new java.util.HashMap<>();
    private boolean mFixedCount;
    private boolean mLiveChat;
    private boolean mCommentingEnabled = true;
    /**
     * Null means the rows keep the layout's own colours.
     */
    private Integer mTextColor;
    private Integer mLinkColor;
    /**
     * Computed lazily by getLastSyncedId and cleared by setLastSyncMessageDetail.
     */
    private LastSyncMessageDetail mLastSyncMessageDetail;

    /**
     * The list starts collapsed when fixedCount is true; loaderHeader may be null.
     */
    public DiscussionMessageAdapter(Activity activity, UserDiscussionGroup group, DiscussionChatFragmentwithCardUi fragment,
                                    boolean fixedCount, int fixedCountSize, View loaderHeader, AbsListView listView) {
        super(activity);
        mFragment = fragment;
        mGroup = group;
        mFixedCount = fixedCount;
        mFixedCountSize = fixedCountSize;
        mLoaderHeader = loaderHeader;
    }

    // ---- what the screen tells the adapter (overridden by the new layout's adapter)

    protected String getMessageOrderType() {
        return mFragment.getMessageOrderType();
    }

    /**
     * Runs after each add to or removal from mUnApprovedList in sortOutLiveChat, so the screen can
     * redraw its unapproved layout.
     */
    protected void onUnApprovedListChanged() {
        mFragment.updateUnapprovedLay();
    }

    /**
     * endedByMe is true when the local user wrote or sent the end message, which picks the success
     * dialog over the plain end dialog.
     */
    protected void onChatEnded(boolean endedByMe, String message) {
        if (endedByMe) {
            mFragment.showSuccessEndDialog(message);
        } else {
            mFragment.showEndChatDialog(message);
        }
    }

    protected int getRowLayout() {
        return R.layout.item_discussion_message;
    }

    // ---- the list

    @Override
    protected String getObjectId(DiscussionMessage item) {
        return item.getObjectId();
    }

    /**
     * This is asked on every comparison, so a change of the screen's order type takes effect at
     * the next sort without a new comparator.
     */
    private boolean byVotes() {
        return "upvoting".equals(getMessageOrderType());
    }

    @Override
    protected Comparator<DiscussionMessage> getOrder() {
        return new Comparator<DiscussionMessage>() {
            @Override
            public int compare(DiscussionMessage a, DiscussionMessage b) {
                // By votes the higher score goes first: a score of 5 against 2 gives 2 - 5 = -3,
                // so the 5 leads.
                if (byVotes() && a.getCached_votes_score() != b.getCached_votes_score()) {
                    return b.getCached_votes_score() - a.getCached_votes_score();
                }
                // Equal scores fall back to date, newest first by votes. Otherwise messages are
                // sorted oldest first.
                int byDate = Long.compare(time(a), time(b));
                return byVotes() ? -byDate : byDate;
            }
        };
    }

    private static long time(DiscussionMessage message) {
        // A message with no date counts as the latest. It goes last in date order, and first among
        // equal scores in vote order.
        return message.getCreatedDate() == null ? Long.MAX_VALUE : message.getCreatedDate().getTime();
    }

    private static boolean nested() {
        return AppUtils.isNestedCommentsEnabled();
    }

    /** The rows: the visible top-level messages, each with its replies when comments nest. */
    private void rebuild() {
        mShown.clear();
        // The old map is copied before it is cleared, so repliesOf can reuse the thread lists
        // whose JSON is unchanged. Threads no longer present drop out of the cache.
        java.util.Map<String, List<DiscussionMessage>> before = new java.util.HashMap<>(mReplies);
        mReplies.clear();
        List<DiscussionMessage> top = new ArrayList<>();
        // top keeps getAllItems' order and leaves out the end-chat message and, in a live chat,
        // unapproved questions.
        for (DiscussionMessage message : getAllItems()) {
            if (isShown(message)) {
                top.add(message);
            }
        }
        if (mFixedCount && top.size() > mFixedCountSize) {
            // By votes the first N, the best scored, are kept. In date order the last N, the
            // newest, are kept: with 10 messages and a size of 3, indexes 7 to 9 remain.
            top = byVotes() ? top.subList(0, mFixedCountSize) : top.subList(top.size() - mFixedCountSize, top.size());
        }
        for (DiscussionMessage message : top) {
            mShown.add(message);
            if (nested()) {
                mShown.addAll(repliesOf(message, before));
            }
        }
        // Only hidden, never shown, so an empty list later leaves the header gone.
        if (mLoaderHeader != null && !mShown.isEmpty()) {
            mLoaderHeader.setVisibility(View.GONE);
        }
    }

    /**
     * The thread's replies, oldest first; the same objects while the thread is unchanged, so a
     * like or a translation made on a reply row stays on it.
     */
    private List<DiscussionMessage> repliesOf(DiscussionMessage message, java.util.Map<String, List<DiscussionMessage>> before) {
        // The thread's raw JSON is both the source and the cache key; null means the message has
        // no thread, giving no reply rows.
        String json = message.getReplies_list();
        if (json == null) {
            return new ArrayList<>();
        }
        // A hit returns the very list objects of the last rebuild, so state set on a reply row,
        // such as its language, survives.
        List<DiscussionMessage> replies = before.get(json);
        if (replies == null) {
            // On a miss the thread is parsed again and sorted oldest first, with undated replies
            // last.
            replies = message.getReplies();
            java.util.Collections.sort(replies, new Comparator<DiscussionMessage>() {
                @Override
                public int compare(DiscussionMessage a, DiscussionMessage b) {
                    return Long.compare(time(a), time(b));
                }
            });
        }
        // Put back into the fresh map so the list survives the next rebuild too.
        mReplies.put(json, replies);
        return replies;
    }

    /** The end of the chat and the questions waiting for approval are not rows. */
    private boolean isShown(DiscussionMessage message) {
        // Null text counts as empty, so it matches no marker and the message is shown.
        String text = message.getText() == null ? "" : message.getText();
        if (text.contains(MESSAGE_ENDCHAT)) {
            return false;
        }
        // Outside a live chat only the end message is hidden. In one, a question is hidden from
        // everyone, its author too, until an approving answer has named its id.
        return !mLiveChat || !text.startsWith(UNAPPROVE_KEY) || mApprovedIds.contains(message.getObjectId());
    }

    @Override
    public void notifyDataSetChanged() {
        // The rows must be rebuilt before the base notifies, since the list then reads getCount
        // and getItem from mShown.
        rebuild();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Rows, not messages: replies add rows, and hidden or trimmed messages take none.
        return mShown.size();
    }

    @Override
    public DiscussionMessage getItem(int position) {
        return mShown.get(position);
    }

    @Override
    public boolean isEmpty() {
        return mShown.isEmpty();
    }

    @Override
    public void addOrUpdateItems(List<DiscussionMessage> items) {
        // Loading a page passes arriving=false, so an end message already in the history never
        // opens the end-of-chat dialog.
        for (DiscussionMessage message : items) {
            sortOutLiveChat(message, false);
        }
        super.addOrUpdateItems(items);
        // Each page can move the oldest or lowest-voted server message, so the anchor is
        // recomputed.
        updateLastSync();
    }

    /** Picks out, in a live chat, the questions to approve and the answers that approve them. */
    private void sortOutLiveChat(DiscussionMessage message, boolean arriving) {
        String text = message.getText() == null ? "" : message.getText();
        // Outside a live chat nothing is recorded; questions added before setIsLiveChat(true) are
        // never collected and approvals added then are never noted.
        if (!mLiveChat) {
            return;
        }
        // A question already approved by an earlier answer is not collected again.
        if (text.startsWith(UNAPPROVE_KEY) && !mApprovedIds.contains(message.getObjectId())) {
            User me = AppDelegate.getDataContext().getLocalUser();
            // Only a local user whose isVerified reads "true", in any case, collects questions;
            // for others the question just stays hidden.
            boolean moderator = me != null && "true".equalsIgnoreCase(me.getIsVerified());
            // The id check stops a question that is delivered twice from being listed twice.
            if (moderator && !containsId(mUnApprovedList, message.getObjectId())) {
                mUnApprovedList.add(message);
                onUnApprovedListChanged();
            }
        } else if (text.startsWith(APPROVE_KEY) && text.contains(SEPERATOR_LEFT) && text.contains(SEPERATOR_RIGHT)) {
            // The id is the text between the first left separator and the first right one, so
            // APPROVE_KEY + "x" + LEFT + "q1" + RIGHT gives "q1".
            String questionId = text.substring(text.indexOf(SEPERATOR_LEFT) + SEPERATOR_LEFT.length(), text.indexOf(SEPERATOR_RIGHT));
            // Recorded even when the question was never collected, so isShown shows the question
            // for every user at the next rebuild.
            mApprovedIds.add(questionId);
            boolean removed = false;
            for (Iterator<DiscussionMessage> it = mUnApprovedList.iterator(); it.hasNext(); ) {
                if (questionId.equals(it.next().getObjectId())) {
                    it.remove();
                    removed = true;
                }
            }
            // The screen is told only when the unapproved list actually changed.
            if (removed) {
                onUnApprovedListChanged();
            }
        } else if (arriving && text.contains(MESSAGE_ENDCHAT)) {
            User me = AppDelegate.getDataContext().getLocalUser();
            boolean mine = me != null && me.getObjectId() != null && me.getObjectId().equals(message.getCreatedById());
            onChatEnded(mine, mContext.getString(R.string.live_chat_ended));
        }
    }

    private static boolean containsId(List<DiscussionMessage> list, String objectId) {
        for (DiscussionMessage message : list) {
            if (objectId != null && objectId.equals(message.getObjectId())) return true;
        }
        return false;
    }

    /**
     * The adapter's own list, not a copy, so it changes as questions are approved or removed.
     */
    public List getUnApprovedList() {
        return mUnApprovedList;
    }

    /**
     * Shows the message being sent (a reply inside its root message's thread) and returns the
     * local id it goes under until the server's copy takes its place.
     */
    public String addLocalMessage(String text, Bitmap bitmap, boolean isVerified, boolean isValidated,
                                  String rootMessageId, String replyToId) {
        // Passes no initialList.
        return addLocalMessage(text, bitmap, isVerified, isValidated, null, rootMessageId, replyToId);
    }

    /** As above; a top-level message also joins initialList (the first page the screen keeps). */
    public String addLocalMessage(String text, Bitmap bitmap, boolean isVerified, boolean isValidated,
                                  List<DiscussionMessage> initialList, String rootMessageId, String replyToId) {
        User me = AppDelegate.getDataContext().getLocalUser();
        DiscussionMessage message = new DiscussionMessage();
        // A random UUID, remembered in mLocalIds, keeps the local copy out of the paging anchor.
        String localId = UUID.randomUUID().toString();
        mLocalIds.add(localId);
        message.setObjectId(localId);
        message.setText(text);
        message.setActualText(text);
        message.setGroupId(mGroup.getObjectId());
        // Stamped with the current time in milliseconds, so in date order it sorts as the newest.
        message.setCreatedDate(String.valueOf(System.currentTimeMillis()));
        message.setIsOwned(true);
        message.setHasRead(true);
        // A question starts unapproved; any other text starts approved.
        message.setApproved(!text.startsWith(UNAPPROVE_KEY));
        message.setIsVerified(String.valueOf(isVerified));
        message.setIs_validated(String.valueOf(isValidated));
        message.setBitmap(bitmap);
        if (me != null) {
            message.setCreatedById(me.getObjectId());
            message.setCreatedByUsername(me.getUsername());
            message.setFirstName(me.getFirstName());
            message.setLastName(me.getLastName());
            message.setUserImageThumb(me.getPhotoThumbUrl());
            message.setUserImage(me.getPhotoUrl());
        } else {
            // With no local user the creator id is empty, so the row does not count as the user's
            // own.
            message.setCreatedById("");
        }
        // A reply is attached to its root only when comments nest and the root is among the loaded
        // top-level messages; otherwise it goes in as a top-level message.
        DiscussionMessage root = rootMessageId == null || !nested() ? null : find(rootMessageId);
        if (root != null) {
            message.setReply(true);
            message.setRootMessageId(rootMessageId);
            List<DiscussionMessage> replies = root.getReplies();
            replies.add(message);
            // Stored back on the root, the thread gains the reply before notifyDataSetChanged
            // rebuilds the rows.
            root.setReplies(replies);
            // The total grows with the loaded replies, so the "more replies" count stays put:
            // total 5 with 2 loaded shows 3, and after the reply total 6 with 3 loaded still shows
            // 3.
            root.setTotal_reply_messages(root.getTotal_reply_messages() + 1);
            notifyDataSetChanged();
        } else {
            if (initialList != null) {
                initialList.add(message);
            }
            addOrUpdateItem(message);
        }
        // Sending the end message in a live chat ends it at once, as the local user's own end.
        if (mLiveChat && text.contains(MESSAGE_ENDCHAT)) {
            onChatEnded(true, mContext.getString(R.string.live_chat_ended));
        }
        // The caller hands this back to addOrUpdateRemoteItem when the server confirms, or to
        // removeItem when it refuses.
        return localId;
    }

    /** The server's copy of a message (another user's, or one sent under localId). */
    public void addOrUpdateRemoteItem(DiscussionMessage message, String localId) {
        // An echo of the user's own message (localId set) is not treated as arriving, so an end
        // message sent here is not announced a second time.
        sortOutLiveChat(message, localId == null);
        // A reply whose root is not loaded is not added anywhere, and the anchor is not recomputed
        // for replies.
        if (message.isReply() && message.getRootMessageId() != null) {
            DiscussionMessage root = find(message.getRootMessageId());
            if (root != null) {
                List<DiscussionMessage> replies = root.getReplies();
                int countBefore = replies.size();
                // Matches either the local id or the server id. When neither is found the reply is
                // appended.
                replaceIn(replies, localId != null ? localId : message.getObjectId(), message);
                // The total grows only when the reply was appended; replacing the local copy does
                // not count it again, since addLocalMessage already did.
                if (replies.size() > countBefore) {
                    root.setTotal_reply_messages(root.getTotal_reply_messages() + 1);
                }
                root.setReplies(replies);
                notifyDataSetChanged();
            }
            return;
        }
        // The local copy is swapped for the server's through the base class before addOrUpdateItem
        // takes the server copy.
        if (localId != null) {
            replace(localId, message);
        }
        addOrUpdateItem(message);
        updateLastSync();
    }

    private static void replaceIn(List<DiscussionMessage> list, String objectId, DiscussionMessage message) {
        for (int i = 0; i < list.size(); i++) {
            // Matching the server id as well means a copy delivered twice replaces the first
            // rather than being added again.
            if (objectId.equals(list.get(i).getObjectId()) || message.getObjectId().equals(list.get(i).getObjectId())) {
                list.set(i, message);
                return;
            }
        }
        // An appended reply keeps its place at the end until repliesOf re-reads and sorts the
        // thread.
        list.add(message);
    }

    /** The top-level message with this id, or null. */
    private DiscussionMessage find(String objectId) {
        // Searches top-level messages only; replies live inside their root's thread.
        for (DiscussionMessage message : getAllItems()) {
            if (objectId.equals(message.getObjectId())) {
                return message;
            }
        }
        return null;
    }

    /** Takes out the message (a top-level one, or a reply from its thread), found by object id. */
    @Override
    public void remove(DiscussionMessage message) {
        String objectId = message.getObjectId();
        boolean removed = false;
        // Every top-level message with the id is removed, not only the first.
        for (Iterator<DiscussionMessage> it = getAllItems().iterator(); it.hasNext(); ) {
            if (objectId.equals(it.next().getObjectId())) {
                it.remove();
                removed = true;
            }
        }
        // The root's thread is searched only when no top-level message matched and the message is
        // a reply.
        DiscussionMessage root = removed || !message.isReply() ? null : find(message.getRootMessageId());
        if (root != null) {
            List<DiscussionMessage> replies = root.getReplies();
            for (Iterator<DiscussionMessage> it = replies.iterator(); it.hasNext(); ) {
                if (objectId.equals(it.next().getObjectId())) {
                    it.remove();
                }
            }
            // Stored back so the thread's JSON no longer holds the reply; the total reply count is
            // left as it was.
            root.setReplies(replies);
        }
        // A removed question also leaves the moderators' list; the screen is not told of this
        // removal.
        for (Iterator<DiscussionMessage> it = mUnApprovedList.iterator(); it.hasNext(); ) {
            if (objectId.equals(it.next().getObjectId())) {
                it.remove();
            }
        }
        notifyDataSetChanged();
    }

    /** Drops the message sent under this local id (the server refused it). */
    public void removeItem(String localId) {
        // Both loops go over copies because remove changes getAllItems and the threads during the
        // walk.
        for (DiscussionMessage message : new ArrayList<>(getAllItems())) {
            if (localId.equals(message.getObjectId())) {
                remove(message);
            }
            for (DiscussionMessage reply : new ArrayList<>(message.getReplies())) {
                if (localId.equals(reply.getObjectId())) {
                    remove(reply);
                }
            }
        }
    }

    /** Drops every message and reply of this user. */
    public void removeListObject(String userId) {
        // Removing through the iterator takes the message out of the base list directly, along
        // with its thread.
        for (Iterator<DiscussionMessage> it = getAllItems().iterator(); it.hasNext(); ) {
            DiscussionMessage message = it.next();
            if (userId.equals(message.getCreatedById())) {
                it.remove();
                continue;
            }
            // The author's replies are dropped from the other users' threads as well.
            List<DiscussionMessage> replies = message.getReplies();
            for (Iterator<DiscussionMessage> r = replies.iterator(); r.hasNext(); ) {
                if (userId.equals(r.next().getCreatedById())) {
                    r.remove();
                }
            }
            message.setReplies(replies);
        }
        notifyDataSetChanged();
    }

    /** An edit of a message the server announced. */
    public void updateMessage(String objectId, String text, String actualText, String image, String lastUpdated) {
        // Each pass builds the thread as the root followed by copies of its replies, so one loop
        // finds the id at either level.
        for (DiscussionMessage message : new ArrayList<>(getAllItems())) {
            List<DiscussionMessage> thread = new ArrayList<>(message.getReplies());
            thread.add(0, message);
            for (DiscussionMessage item : thread) {
                if (objectId != null && objectId.equals(item.getObjectId())) {
                    item.setText(text);
                    item.setActualText(actualText);
                    item.setPhotoUrl(image);
                    item.setLastUpdateTime(lastUpdated);
                    // For a reply, getReplies is read again and the edited reply put into it by id
                    // before it is stored on the root, so the edit reaches the stored thread and
                    // not only this pass's copy.
                    if (item != message) {
                        List<DiscussionMessage> replies = message.getReplies();
                        replaceIn(replies, objectId, item);
                        message.setReplies(replies);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    public LastSyncMessageDetail getLastSyncedId() {
        // Computed on first use and after setLastSyncMessageDetail clears it.
        if (mLastSyncMessageDetail == null) {
            updateLastSync();
        }
        return mLastSyncMessageDetail;
    }

    /** Forgets where the pages stood (the order changed). */
    public void setLastSyncMessageDetail() {
        // Clearing makes the next getLastSyncedId compute the anchor afresh under the current
        // order.
        mLastSyncMessageDetail = null;
    }

    /** The last server message in the order: the oldest, or the one with the fewest votes. */
    private void updateLastSync() {
        List<DiscussionMessage> sent = new ArrayList<>();
        for (DiscussionMessage message : getAllItems()) {
            // Local copies and undated messages would make a false anchor, so only dated server
            // messages count.
            if (!mLocalIds.contains(message.getObjectId()) && message.getCreatedDate() != null) {
                sent.add(message);
            }
        }
        java.util.Collections.sort(sent, getOrder());
        LastSyncMessageDetail detail = new LastSyncMessageDetail();
        if (!sent.isEmpty()) {
            // In date order index 0 is the oldest. By votes the last is the lowest score, the
            // oldest among ties: with scores 7, 3 and 3 it is the older of the two 3s.
            DiscussionMessage last = byVotes() ? sent.get(sent.size() - 1) : sent.get(0);
            detail.lastSyncDate = String.valueOf(last.getCreatedDate().getTime());
            detail.cachedVotesScore = last.getCached_votes_score();
        }
        mLastSyncMessageDetail = detail;
    }

    /**
     * Collapsing or expanding rebuilds the rows at once.
     */
    public void setFixedCount(boolean fixedCount) {
        mFixedCount = fixedCount;
        notifyDataSetChanged();
    }

    public void setIsLiveChat(boolean liveChat) {
        // Does not rebuild, so it suits a call before messages are added; setLiveChat also
        // redraws.
        mLiveChat = liveChat;
    }

    public void setLiveChat(boolean liveChat) {
        setIsLiveChat(liveChat);
        notifyDataSetChanged();
    }

    public void setCommentingEnabled(boolean enabled) {
        mCommentingEnabled = enabled;
        notifyDataSetChanged();
    }

    /** The theme the rows take their text colours from: a card's, a gallery's or the app's. */
    public void setThemeObject(Object theme) {
        // The link colour comes only from NewsFeedThemeInfo. Any other object, null included,
        // clears both colours.
        String text = null, link = null;
        if (theme instanceof NewsFeedThemeInfo) {
            text = ((NewsFeedThemeInfo) theme).getCard_text_color();
            link = ((NewsFeedThemeInfo) theme).getCard_link_color();
        } else if (theme instanceof GalleryDetailTheme) {
            text = ((GalleryDetailTheme) theme).getText_color();
        } else if (theme instanceof FeaturedFeeds) {
            text = ((FeaturedFeeds) theme).getCard_text_color();
        }
        mTextColor = parse(text);
        mLinkColor = parse(link);
        notifyDataSetChanged();
    }

    private static Integer parse(String color) {
        try {
            // An empty or malformed colour yields null rather than an exception.
            return TextUtils.isEmpty(color) ? null : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ---- rows

    /**
     * The language of a message the server gave none for (a stored one), told on the device as the
     * screens do for a post's title; null until told, and the rows are drawn again then.
     */
    private String identifyLanguage(DiscussionMessage message) {
        final String objectId = message.getObjectId();
        // A stored null means a check is running or found nothing, so each message is checked at
        // most once.
        if (mLanguages.containsKey(objectId)) {
            return mLanguages.get(objectId);
        }
        // The null is stored before the asynchronous call so that redraws in the meantime do not
        // start a second check.
        mLanguages.put(objectId, null);
        final LanguageIdentifier identifier = LanguageIdentification.getClient();
        identifier.identifyLanguage(shownText(message)).addOnSuccessListener(language -> {
            // An undetermined answer leaves the null in place, so that message is never checked
            // again and shows no translate button.
            if (!LanguageIdentifier.UNDETERMINED_LANGUAGE_TAG.equals(language)) {
                mLanguages.put(objectId, language);
                // The base's notify redraws the rows without rebuilding them, so the reused reply
                // objects and their rows stay put.
                DiscussionMessageAdapter.super.notifyDataSetChanged();
            }
        }).addOnCompleteListener(task -> identifier.close());
        return null;
    }

    /** The text as shown: without the live-chat markers, mentions as "@name". */
    private static String shownText(DiscussionMessage message) {
        // Translated text wins when present, then the actual text, then the raw text.
        String text = message.isTranslated() && !TextUtils.isEmpty(message.getTranslatedText())
                ? message.getTranslatedText()
                : message.getActualText() != null ? message.getActualText() : message.getText();
        if (text == null) {
            return "";
        }
        // Both markers are removed, and so is the question id between the separators: APPROVE_KEY
        // + "ok " + LEFT + "q1" + RIGHT becomes "ok ".
        text = text.replace(UNAPPROVE_KEY, "").replace(APPROVE_KEY, "");
        if (text.contains(SEPERATOR_LEFT) && text.contains(SEPERATOR_RIGHT)) {
            text = text.substring(0, text.indexOf(SEPERATOR_LEFT)) + text.substring(text.indexOf(SEPERATOR_RIGHT) + SEPERATOR_RIGHT.length());
        }
        // Mentions stored as "@{team}" are shown as "@team".
        return text.replaceAll("@\\{([^}]*)\\}", "@$1");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // There is no view holder, so the row's views are looked up again on every draw.
        View view = convertView != null ? convertView : mInflater.inflate(getRowLayout(), parent, false);
        DiscussionMessage message = getItem(position);
        User me = AppDelegate.getDataContext().getLocalUser();
        boolean mine = me != null && me.getObjectId() != null && me.getObjectId().equals(message.getCreatedById());

        // Replies are indented, and only replies.
        view.findViewById(R.id.reply_indent).setVisibility(message.isReply() ? View.VISIBLE : View.GONE);
        ImageView avatar = view.findViewById(R.id.user_avatar);
        ImageHelper.displayAvatarImage(message.getUserImageThumb(), avatar);
        TextView name = view.findViewById(R.id.tvUserName);
        User author = message.getCreatedByUser();
        // Falls back to the stored username when the author object is missing.
        name.setText(author != null ? author.getDisplayName() : message.getCreatedByUsername());

        MentionTextView text = view.findViewById(R.id.message_text);
        text.setText(shownText(message));
        // Colours are applied only when the theme gave one.
        if (mTextColor != null) {
            text.setTextColor(mTextColor);
            name.setTextColor(mTextColor);
        }
        if (mLinkColor != null) {
            text.setLinkTextColor(mLinkColor);
        }

        ImageView attachment = view.findViewById(R.id.attachment);
        // A bitmap attached while sending takes precedence over the server's photo.
        if (message.getBitmap() != null) {
            attachment.setVisibility(View.VISIBLE);
            attachment.setImageBitmap(message.getBitmap());
        } else if (message.hasPhoto()) {
            attachment.setVisibility(View.VISIBLE);
            ImageHelper.displayPhotoImage(message.getPhotoThumbUrl(), attachment);
        } else {
            attachment.setVisibility(View.GONE);
        }

        ((TextView) view.findViewById(R.id.tvTime)).setText(message.getCreatedDate() == null ? ""
                : DateUtils.getRelativeTimeSpanString(message.getCreatedDate().getTime()));

        ImageView like = view.findViewById(R.id.ivLike);
        ImageView dislike = view.findViewById(R.id.ivdisLike);
        like.setSelected(message.getLiked());
        dislike.setSelected(message.isDiliked());
        // The chosen reaction is drawn fully opaque, and the other at half alpha.
        like.setAlpha(message.getLiked() ? 1f : 0.5f);
        dislike.setAlpha(message.isDiliked() ? 1f : 0.5f);
        TextView likes = view.findViewById(R.id.cv_like_layout);
        likes.setText(String.valueOf(message.getLikesCount()));
        ((TextView) view.findViewById(R.id.tv_dislike_count)).setText(String.valueOf(message.getDisLikesCount()));
        // Live chat rows have no action bar.
        view.findViewById(R.id.message_actions).setVisibility(mLiveChat ? View.GONE : View.VISIBLE);
        View reply = view.findViewById(R.id.message_reply);
        reply.setVisibility(mCommentingEnabled ? View.VISIBLE : View.GONE);

        TextView replies = view.findViewById(R.id.tv_reply_count);
        // Replies have no count of their own. A root with 8 replies, 3 of them loaded, offers 5
        // more.
        int moreReplies = message.isReply() ? 0 : message.getTotal_reply_messages() - message.getReplies().size();
        replies.setVisibility(nested() && moreReplies > 0 ? View.VISIBLE : View.GONE);
        // Math.max only keeps the plural lookup from a negative quantity; the row is hidden then
        // anyway.
        replies.setText(mContext.getResources().getQuantityString(R.plurals.view_more_replies, Math.max(moreReplies, 0), moreReplies));

        TextView translate = view.findViewById(R.id.tv_translate);
        // Only other users' messages without a language code are checked; the first draw stores
        // null and a later draw stores the found language.
        if (message.getLanguageCode() == null && !mine) {
            message.setLanguageCode(identifyLanguage(message));
        }
        String language = message.getLanguageCode();
        // The translate button shows when the language differs from the device's default and a
        // translator exists for it.
        boolean foreign = !mine && language != null && !language.equals(ObvoMexAppDelegate.mDefSysLanguage)
                && AppUtils.isTranslatorForLanguage(language);
        translate.setVisibility(foreign ? View.VISIBLE : View.GONE);
        translate.setText(message.isTranslated() ? R.string.see_original : R.string.see_translation);
        view.findViewById(R.id.progress_translate).setVisibility(foreign && message.isTranslationModelDownloading() ? View.VISIBLE : View.GONE);

        // Each of these views gets the same click handling through bindClick, with this message
        // and position.
        for (View child : new View[]{attachment, likes, like, dislike, view.findViewById(R.id.message_more), reply,
                text, name, translate, avatar}) {
            bindClick(child, message, position);
        }
        // "more replies" loads the thread, as a tap on the text does
        final View textView = text;
        // Tapping "more replies" performs a click on the text view, so it runs whatever listener
        // bindClick gave the text.
        replies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textView.performClick();
            }
        });
        return view;
    }
}
