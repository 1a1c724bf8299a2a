package com.obvomex.ObvoMex.ui.fragment.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.loader.content.Loader;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.adapter.BaseMessageAdapter;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.ui.fragment.NewVipPopupFragment;
import com.obvomex.ObvoMex.ui.widget.socialview.MentionViewHelper;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.KeyBoard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

/**
 * A chat: the messages the loader reads from the local store (merged into the adapter, so older
 * pages add to what is shown) above a box to write in, with an optional picture, a reply-to bar
 * and, for live-chat moderators, the panel of a question waiting for approval. Sending goes to
 * onSendMessage; scrolling to the oldest message asks loadMore for the page before it.
 * Commenting may be switched off; where the client lets only VIPs comment, a non-VIP user gets
 * the VIP offer instead of sending.
 */
public abstract class BaseChatFragment<T> extends BaseListFragment<T> {

    private static final int REQUEST_PICK_IMAGE = 4711;

    /** The list again, as a plain view (the popups anchor to it). */
    protected View listView;
    protected boolean isCommentingEnabled = true;
    protected View replyToLayout;
    protected TextView labelReplyTo;
    protected View mLoadMoreFooterProgress;
    protected View mUnApprovedMsgLay;
    protected ImageView authorImage;
    protected TextView username;
    protected TextView messageText;
    protected ImageView previewImage;
    protected View chatBubbleLayout;
    protected Button btnSkip;
    protected Button btnAnswer;
    /** The emoji keyboard's input; none is built here, see MakeMojiProxy. */
    protected View mojiInputLayout;
    protected StartScrollListener startScrollListener;

    private View chatLayout;
    private EditText etMessage;
    private Button btnSend;
    private ImageView ivLock;
    private View imageLayout;
    private ImageView ivImage;
    private TextView tvCommentingDisabled;
    private MentionViewHelper mentionViewHelper;
    private BaseMessageAdapter<T> mChatAdapter;
    /** The picked picture: a file of this app, or the message's own URL while it is edited. */
    private String mImagePath;
    private Bitmap mImageBitmap;
    private boolean showLockOnComment = true;
    private boolean fromForum;
    private boolean fromCommentScreen;

    public abstract void onSendMessage(String message, String imageUrl, String videoUrl, Bitmap bitmap);

    /** Forgets the message a reply was going to. */
    protected abstract void setRootMessageIdNull();

    protected abstract boolean loadMore();

    @Override
    protected String getNoContentText() {
        return "";
    }

    protected int getHintID() {
        return R.string.message_hint;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = mListView;
        chatLayout = view.findViewById(R.id.chat_layout);
        etMessage = view.findViewById(R.id.message_edittext);
        btnSend = view.findViewById(R.id.send_button);
        ivLock = view.findViewById(R.id.iv_comment_lock);
        imageLayout = view.findViewById(R.id.chat_image_layout);
        ivImage = view.findViewById(R.id.chat_image);
        tvCommentingDisabled = view.findViewById(R.id.tv_commenting_disabled);
        replyToLayout = view.findViewById(R.id.reply_to_layout);
        labelReplyTo = view.findViewById(R.id.label_reply_to);
        mUnApprovedMsgLay = view.findViewById(R.id.unapproved_layout);
        authorImage = view.findViewById(R.id.unapproved_author_image);
        username = view.findViewById(R.id.unapproved_username);
        messageText = view.findViewById(R.id.unapproved_message_text);
        previewImage = view.findViewById(R.id.unapproved_preview_image);
        chatBubbleLayout = view.findViewById(R.id.unapproved_bubble);
        btnSkip = view.findViewById(R.id.btn_skip);
        btnAnswer = view.findViewById(R.id.btn_answer);

        ProgressBar progress = new ProgressBar(getContext());
        progress.setIndeterminate(true);
        LinearLayout footer = new LinearLayout(getContext());
        footer.setGravity(android.view.Gravity.CENTER);
        footer.addView(progress);
        footer.setVisibility(View.GONE);
        mLoadMoreFooterProgress = footer;

        etMessage.setHint(getHintID());
        mentionViewHelper = new MentionViewHelper(getActivity(), etMessage);
        mentionViewHelper.setPopupAnchorView(chatLayout);
        startScrollListener = new StartScrollListener();
        mListView.setOnScrollListener(startScrollListener);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendClicked();
            }
        });
        view.findViewById(R.id.btn_attach).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                startActivityForResult(pick, REQUEST_PICK_IMAGE);
            }
        });
        view.findViewById(R.id.chat_image_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setImage(null, null);
                onImageRemoved();
            }
        });
        view.findViewById(R.id.reply_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyToLayout.setVisibility(View.GONE);
                setRootMessageIdNull();
                onEditClosed();
                clearChatBox();
            }
        });
        updateLock();
    }

    /** Shows the adapter's messages; the loader's pages are merged into it. */
    protected void setAdapter(BaseMessageAdapter<T> adapter) {
        mChatAdapter = adapter;
        super.setAdapter(adapter);
    }

    @Override
    public void onLoadFinished(Loader<List<T>> loader, List<T> data) {
        stopRefreshing();
        mLoadMoreFooterProgress.setVisibility(View.GONE);
        if (mChatAdapter != null) {
            mChatAdapter.addOrUpdateItems(data);
        }
        updateNoContent();
    }

    // ---- writing

    private void onSendClicked() {
        if (!isCommentingEnabled || !getBaseActivity().checkGuestUserWithWarning()) {
            return;
        }
        if (isCommentingLocked()) {
            new DialogActivity.Builder(getActivity())
                    .fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class)
                    .dimBackground(true)
                    .enableCloseButton(true)
                    .show();
            return;
        }
        String text = mentionViewHelper.getRealText().toString().trim();
        if (TextUtils.isEmpty(text) && mImagePath == null) {
            showWarning(R.string.warning_empty_message);
            return;
        }
        onSendMessage(text, mImagePath, null, mImageBitmap);
        clearChatBox();
        replyToLayout.setVisibility(View.GONE);
        KeyBoard.hide(getActivity());
    }

    /** Sends a text as it is (no picture), as if written in the box. */
    protected void send(String text) {
        onSendMessage(text, null, null, null);
    }

    /** Where the client lets only VIPs comment and this user is not one. */
    private boolean isCommentingLocked() {
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        MainUser user = AppSession.getInstance().getMainUser();
        return showLockOnComment && client != null && client.isEnable_vips_to_comment()
                && user != null && !user.isObvoMexVip();
    }

    private void updateLock() {
        if (ivLock != null) {
            ivLock.setVisibility(isCommentingLocked() ? View.VISIBLE : View.GONE);
        }
    }

    protected void setShowLockonComment(boolean show) {
        showLockOnComment = show;
        updateLock();
    }

    protected void clearChatBox() {
        if (etMessage != null) {
            etMessage.setText("");
        }
        setImage(null, null);
    }

    protected void setCommentBoxText(String text) {
        mentionViewHelper.setText(text);
        etMessage.setSelection(etMessage.length());
    }

    /** The picture of the message being edited (its URL), shown until another is picked. */
    protected void setEditedImage(String url) {
        setImage(url, null);
        if (url != null) {
            ImageHelper.displayPhotoImage(url, ivImage);
        }
    }

    private void setImage(String path, Bitmap bitmap) {
        mImagePath = path;
        mImageBitmap = bitmap;
        if (imageLayout != null) {
            imageLayout.setVisibility(path == null ? View.GONE : View.VISIBLE);
            ivImage.setImageBitmap(bitmap);
        }
    }

    /** The picture was taken off the message being written. */
    protected void onImageRemoved() {
    }

    /** The reply or edit bar was closed. */
    protected void onEditClosed() {
    }

    protected void requestFocus() {
        etMessage.requestFocus();
    }

    protected void setSendButtonText(int resId) {
        btnSend.setText(resId);
    }

    /** Shows the reply bar for the message and puts the focus in the box. */
    protected void onReplyClick(DiscussionMessage message) {
        labelReplyTo.setHint(getString(R.string.replying_to, message.getCreatedByUsername()));
        replyToLayout.setVisibility(View.VISIBLE);
        requestFocus();
        KeyBoard.show(getActivity());
    }

    /** Adds "@username" to the box, shown in the mention colour. */
    protected void addMentionText(String username, String fullName) {
        mentionViewHelper.addMention(username);
        requestFocus();
    }

    protected void setMentionEnabled() {
        mentionViewHelper.setMentioningEnabled();
    }

    protected void setMentionColor(int color) {
        mentionViewHelper.setHyperLinkColor(color);
    }

    protected void setFromForum(boolean fromForum) {
        this.fromForum = fromForum;
    }

    protected void setFromCommentScreen(boolean fromCommentScreen) {
        this.fromCommentScreen = fromCommentScreen;
    }

    /** Commenting is off: the box gives way to a notice. */
    protected void disableCommenting() {
        isCommentingEnabled = false;
        if (chatLayout != null) {
            chatLayout.setVisibility(View.GONE);
            tvCommentingDisabled.setVisibility(View.VISIBLE);
        }
    }

    /** This user may not write here any more (the other user was ignored): the box is switched off. */
    protected void disableChatLayout() {
        if (etMessage != null) {
            etMessage.setEnabled(false);
            btnSend.setEnabled(false);
            KeyBoard.hide(getActivity());
        }
    }

    /** As disableCommenting, when the forum post shown has commenting turned off. */
    protected void disableChatLayout(Group group) {
        if (group != null && !group.isCommentingOn()) {
            disableCommenting();
        }
    }

    /** The chat is over: no box at all. */
    protected void removeChatLayout() {
        if (chatLayout != null) {
            chatLayout.setVisibility(View.GONE);
            replyToLayout.setVisibility(View.GONE);
        }
    }

    /** The text shown over an empty list. */
    protected TextView getNoTextField() {
        return tvNoContent;
    }

    protected AbsListView getmListView() {
        return mListView;
    }

    /** A tap on the forum post shown above the messages. */
    public void onClick(View view, Group group) {
    }

    // ---- scrolling

    protected void scrollListToBottom() {
        if (mListView != null && mListView.getAdapter() != null) {
            mListView.setSelection(mListView.getAdapter().getCount() - 1);
        }
    }

    protected void animateScrollListToBottom() {
        if (mListView != null && mListView.getAdapter() != null) {
            mListView.smoothScrollToPosition(mListView.getAdapter().getCount() - 1);
        }
    }

    protected void scrollListToPosition(int position) {
        if (mListView != null) {
            mListView.setSelection(position);
        }
    }

    /**
     * Asks loadMore for older messages once the list is scrolled to its top, or, when listening
     * to the bottom (messages by votes), to its end.
     */
    protected class StartScrollListener implements AbsListView.OnScrollListener {

        private boolean listenToBottom;
        private boolean scrolling;

        public void setIsListenToBottomScrollOver(boolean listenToBottom) {
            this.listenToBottom = listenToBottom;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            scrolling = scrollState != SCROLL_STATE_IDLE;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (!scrolling || totalItemCount == 0) {
                return;
            }
            boolean atEnd = listenToBottom ? firstVisibleItem + visibleItemCount >= totalItemCount : firstVisibleItem == 0;
            if (atEnd && loadMore()) {
                scrolling = false;
                mLoadMoreFooterProgress.setVisibility(View.VISIBLE);
            }
        }
    }

    // ---- picking a picture

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String path = copyToFile(data.getData());
        if (path != null) {
            setImage(path, BitmapFactory.decodeFile(path));
        }
    }

    /** The picture as a file of this app, which MessagesService uploads; null when unreadable. */
    private String copyToFile(Uri uri) {
        File file = new File(getActivity().getCacheDir(), "chat_" + UUID.randomUUID() + ".jpg");
        try (InputStream in = getActivity().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
