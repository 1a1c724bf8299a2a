/*
 * Builds the header card for a cover photo in a discussion chat and handles likes and user removal
 * for the discussion under it. getView inflates one of two layouts chosen by cardLayoutView, fills
 * in the caption, image, counts and theme colours, and keeps the holder in coverPhotoHolder so
 * that requestLike and updateTotalComments can later redraw the same views. A like changes the
 * bean and the UI at once, then calls the server on a worker thread and undoes the change if the
 * call fails. Removing a user starts with a confirmation dialog that queues the message and sends
 * a block request; removeBlockedUserMessage then takes the queued message and strips that author's
 * messages from the adapter, initialList and the local store. hideOrShowActionIcon shows the
 * ordering icons only when the shown card has comments and the community settings allow them.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.obvomex.CoverPhotoBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.GalleryDetailTheme;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.SensibleLinkMovementMethod;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.adapter.DiscussionMessageAdapter;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Chat fragment over DiscussionMessage items whose header is one of three card sources:
 * newsFeedItem, coverPhotoBean or forumPostCard. The helpers below check them in that order and
 * use the first one that is non-null.
 */
public class DiscussionChatFragmentwithCardUi extends BaseChatFragment<DiscussionMessage>
        implements AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener, BaseFragment.DownloaderListener, IDialogListener, Popup.DefaultPopupClickListener {

    private Activity mActivity;
    /**
     * Message list kept alongside the adapter; the removal methods drop the same messages from it.
     * It is used without a null check, so it must be set before any removal runs.
     */
    private List<DiscussionMessage> initialList;
    /**
     * Starts as "chronological" and is read through getMessageOrderType.
     */
    private String messageOrderType = "chronological";
    DiscussionMessageAdapter mAdapter;
    /**
     * FIFO queue of messages whose authors the user chose to remove. The dialog adds one per
     * confirmation and removeBlockedUserMessage polls one per call, so requests and removals pair
     * up in the order they were made.
     */
    private Queue<DiscussionMessage> deleteUserMsgQueue = new LinkedList<>();
    private NewsFeedItem newsFeedItem;
    private CoverPhotoBean coverPhotoBean;
    private BaseViewHolder newsFeedHolder;
    private Holder.DiscussionItemHolder discussionItemHolder;
    private Group forumPostCard;
    /**
     * Set by getView and reused by requestLike, the rollback and updateTotalComments, so getView
     * must run before any of them.
     */
    private ViewHolder coverPhotoHolder;
    /**
     * Hidden when the cover photo has no comments; setLikesAndCommentsForCverPhoto uses it without
     * a null check, so it must be assigned before that method runs.
     */
    private View bottomSeperatorLine;
    private TextView noItemTextView;
    /**
     * Chooses the layout and whether the separate count views are filled. A null value acts like
     * OLD_CARD, because the code only ever tests for NEW_CARD.
     */
    public CardLayout cardLayoutView;
    /**
     * hideOrShowActionIcon does nothing unless both of these icons are set.
     */
    private ImageView chron, upvote;
    private GalleryDetailTheme galleryDetailTheme;
    /**
     * Chooses which drawable marks a like. getView recomputes it, and it is true only when the
     * client icon value is 1.
     */
    private boolean isHoloIcon = false;

    public enum CardLayout {
        OLD_CARD,
        NEW_CARD
    }

    /**
     * The parameter hides the field of the same name. The setup code uses the parameter, but the
     * click handlers read the field, so the field must hold the same bean by the time the user
     * taps.
     */
    public View getView(final CoverPhotoBean coverPhotoBean) {

        // With no client icon, isHoloIcon keeps its previous value, which starts as false.
        if (AppSession.getInstance().getObvoMexClient().getClient_icon() != null) {
            isHoloIcon = (AppSession.getInstance().getObvoMexClient().getClient_icon().getIcon_value() == 1);
        }

        View v = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_gallery_list_image_new : R.layout.item_gallery_list_image, null);
        AppUtils.setProgressColor(getContext(), v, com.obvomex.ObvoMex.Nflpa.R.id.progressbar);

        final ViewHolder vh = new ViewHolder(v);
        // Stored both in the field and as the view tag, so that later count and like updates
        // redraw this exact card.
        coverPhotoHolder = vh;
        v.setTag(vh);

        AppUtils.changeLikeCommentShareOnCondition(vh.ivLike, vh.ivComment, vh.ivShare, vh.ivFavorite);

        // The caption and its spacer are shown or hidden together, so a blank caption leaves no
        // gap.
        if (StringUtils.isBlank(coverPhotoBean.getImage_caption())) {
            vh.txtCaption.setVisibility(View.GONE);
            vh.top_margin.setVisibility(View.GONE);
        } else {
            vh.top_margin.setVisibility(View.VISIBLE);
            vh.txtCaption.setVisibility(View.VISIBLE);
            vh.txtCaption.setText(coverPhotoBean.getImage_caption());
            vh.txtCaption.setMovementMethod(new SensibleLinkMovementMethod());
            vh.txtCaption.setLinkTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        }

        // Clears any old bitmap and shows the spinner before the asynchronous load; the listener
        // in displayImage hides the spinner again.
        vh.img.setImageBitmap(null);
        vh.progressBar.setVisibility(View.VISIBLE);
        displayImage(coverPhotoBean, vh);
        // Note the argument order: comment count first, then like count.
        setLikesAndCommentsForCverPhoto(coverPhotoBean.getTotalComments(), coverPhotoBean.getLikes_count(), vh.ivLike,
                vh.tvComment);

        vh.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the image sends an interaction event, attaches the current theme to the
                // bean so it travels in the bundle, and opens ImageViewActivity with the large URL
                // as its data.
                AppUtils.sendInteractionEventForCoverPhoto(DiscussionChatFragmentwithCardUi.this.coverPhotoBean);

                DiscussionChatFragmentwithCardUi.this.coverPhotoBean.setTheme(galleryDetailTheme);
                Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                intent.setAction("action_photo_gallery");
                intent.setData(Uri.parse(DiscussionChatFragmentwithCardUi.this.coverPhotoBean.getLarge_url()));
                intent.putExtra("Bundle", DiscussionChatFragmentwithCardUi.this.coverPhotoBean.toBundle());
                startActivity(intent);
            }
        });

        vh.ivLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when the guest check passes. The icon is switched before requestLike,
                // which returns early for a bean the user already liked, so in that case the icon
                // simply stays in its liked look.
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    if (isHoloIcon) {
                        ((ImageView) v).setImageResource(R.drawable.like_new);
                    } else {
                        ((ImageView) v).setImageResource(R.drawable.discussion_post_icon_like);
                    }
                    requestLike(DiscussionChatFragmentwithCardUi.this.coverPhotoBean);
                }
            }
        });
        vh.ivLike.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        vh.ivShare.setVisibility(View.VISIBLE);

        vh.ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getBaseActivity().showCardMenu(DiscussionChatFragmentwithCardUi.this.coverPhotoBean, getmListView(), view);
            }
        });


        // Falls back to the default colour unless the theme gives a text colour. Color.parseColor
        // throws IllegalArgumentException on a string it cannot parse.
        int textColor = ContextCompat.getColor(getContext(), R.color.default_text_color);
        if (galleryDetailTheme != null && !TextUtils.isEmpty(galleryDetailTheme.getText_color())) {
            textColor = Color.parseColor(galleryDetailTheme.getText_color());
        }
        vh.txtCaption.setTextColor(textColor);
        vh.tvLikeNameCount.setTextColor(textColor);
        vh.ivComment.setColorFilter(textColor);
        vh.ivShare.setColorFilter(textColor);

        setLikeDataCoverPhoto(vh, coverPhotoBean);

        // The footer colours are applied after the general text colour, so on the new card the
        // footer text colour overrides the tvLikeNameCount colour set above.
        if (cardLayoutView == CardLayout.NEW_CARD) {

            if (vh.actionsLayout != null && galleryDetailTheme.getFooter_background_color() != null && !StringUtils.isBlank(galleryDetailTheme.getFooter_background_color())) {
                vh.actionsLayout.setBackgroundColor(Color.parseColor(galleryDetailTheme.getFooter_background_color()));
            }
            if (galleryDetailTheme.getFooter_text_color() != null && !StringUtils.isBlank(galleryDetailTheme.getFooter_text_color())) {
                vh.tvLikeCount.setTextColor(Color.parseColor(galleryDetailTheme.getFooter_text_color()));
                vh.tvCommentCount.setTextColor(Color.parseColor(galleryDetailTheme.getFooter_text_color()));
                vh.tvLikeNameCount.setTextColor(Color.parseColor(galleryDetailTheme.getFooter_text_color()));
            }
        }

        return v;
    }

    /**
     * Reads the count views from coverPhotoHolder rather than from its parameters. Each count is
     * hidden at zero, but its text is still set, so it is already correct when it is shown again.
     * For example, 3 likes and 0 comments shows the like count "3" and hides the comment count.
     */
    private void setLikeCommentsNewCard(int commentsCount, int likecount, TextView tvComment, ImageView ivLike) {
        if (coverPhotoHolder.tvLikeCount != null) {
            if (likecount == 0) {
                coverPhotoHolder.tvLikeCount.setVisibility(View.GONE);
            } else {
                coverPhotoHolder.tvLikeCount.setVisibility(View.VISIBLE);
            }
            coverPhotoHolder.tvLikeCount.setText(String.valueOf(likecount));
        }

        if (coverPhotoHolder.tvCommentCount != null) {
            if (commentsCount == 0) {
                coverPhotoHolder.tvCommentCount.setVisibility(View.GONE);
            } else {
                coverPhotoHolder.tvCommentCount.setVisibility(View.VISIBLE);
            }
            coverPhotoHolder.tvCommentCount.setText(String.valueOf(commentsCount));
        }

        // The new card shows the counts separately, so the combined text is hidden
        if (tvComment != null) {
            tvComment.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the combined count text. For 0 comments and 0 likes, the text and the separator are
     * hidden and noItemTextView is shown. For 0 comments and 4 likes, the text is made visible
     * again with the likes string only. For 2 comments and 1 like, it shows the likes plural, a
     * space, then the comments plural.
     */
    private void setLikesAndCommentsForCverPhoto(int comments, int likes, ImageView ivLike, TextView tvComment) {
        if (comments == 0) {
            tvComment.setVisibility(View.GONE);

            if (noItemTextView != null) {
                noItemTextView.setVisibility(View.VISIBLE);
            }
            bottomSeperatorLine.setVisibility(View.GONE);

        } else {
            tvComment.setVisibility(View.VISIBLE);
            // The plural strings go through Html.fromHtml, so any markup in those resources is
            // rendered rather than shown as text.
            tvComment.setText(Html.fromHtml(
                    mActivity.getResources().getQuantityString(R.plurals.comments, comments, comments)));
        }
        if (likes > 0) {
            tvComment.setVisibility(View.VISIBLE);
            if (comments > 0) {
                tvComment.setText(Html.fromHtml(mActivity.getResources().getQuantityString(R.plurals.likes, likes,
                        likes) + " "
                        + mActivity.getResources().getQuantityString(R.plurals.comments, comments, comments)));
            } else {
                tvComment.setText(Html.fromHtml(
                        mActivity.getResources().getQuantityString(R.plurals.likes, likes, likes)));
            }
        }

        // On the new card the separate counters are filled, and the combined text set above is
        // hidden again.
        if (cardLayoutView == CardLayout.NEW_CARD) {
            setLikeCommentsNewCard(comments, likes, tvComment, ivLike);
        }
    }

    private void displayImage(CoverPhotoBean coverPhotoBean, ViewHolder vh) {
        // Loads the thumbnail, not the large URL. A failed or cancelled load shows the thumb_big
        // placeholder, while a completed load leaves the bitmap set by the loader and only hides
        // the spinner.
        ImageHelper.displayDefaultImageWithListener(coverPhotoBean.getThumbnail_url(), vh.img, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String s, View view) {
                vh.progressBar.setVisibility(View.VISIBLE);

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                vh.progressBar.setVisibility(View.GONE);
                vh.img.setImageResource(R.drawable.thumb_big);
            }

            @Override
            public void onLoadingComplete(String s, View view, final Bitmap bitmap) {
                vh.progressBar.setVisibility(View.GONE);

            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                vh.progressBar.setVisibility(View.GONE);
                vh.img.setImageResource(R.drawable.thumb_big);
            }
        });
    }

    /**
     * Does nothing if the main user already likes the bean. Otherwise the like is applied at once,
     * for example 5 likes becomes 6 with has_liked set to 1, and the card is redrawn and tinted
     * with the theme's pressed colour before the server answers.
     */
    private void requestLike(final CoverPhotoBean coverPhotoBean) {
        if (coverPhotoBean.isLikedBy(AppSession.getInstance().getMainUser().getId())) {
            return;
        }
        coverPhotoBean.setLikes_count(coverPhotoBean.getLikes_count() + 1);
        coverPhotoBean.setHas_liked(1);
        setLikesAndCommentsForCverPhoto(coverPhotoBean.getTotalComments(), coverPhotoBean.getLikes_count(),
                coverPhotoHolder.ivLike, coverPhotoHolder.tvComment);
        if (galleryDetailTheme != null) {
            coverPhotoHolder.ivLike.setColorFilter(Color.parseColor(galleryDetailTheme.getGrid_button_pressed_color()));
        }

        // The network call runs off the main thread. Views are touched only through runOnUiThread,
        // because Android allows view changes only on the UI thread.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (!RestContext.likePhotoGalleryItem(coverPhotoBean).isSuccess()) {
                        // Roll back the optimistic like
                        coverPhotoBean.setLikes_count(coverPhotoBean.getLikes_count() - 1);
                        coverPhotoBean.setHas_liked(0);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                setLikesAndCommentsForCverPhoto(coverPhotoBean.getTotalComments(),
                                        coverPhotoBean.getLikes_count(), coverPhotoHolder.ivLike,
                                        coverPhotoHolder.tvComment);
                                if (galleryDetailTheme != null) {
                                    // The rollback restores the icon tint to the theme text
                                    // colour.
                                    coverPhotoHolder.ivLike.setColorFilter(Color.parseColor(galleryDetailTheme.getText_color()));
                                }
                            }
                        });
                    } else {

                        // On success, the code sends an analytics event and records the item's new
                        // counts and liked state in the tracker under its id.
                        AppUtils.sendLikeeventForCoverPhoto(coverPhotoBean);

                        LikeAndCommentTracker.getInstance().addItem(coverPhotoBean.get_id(),
                                coverPhotoBean.getLikes_count(), coverPhotoBean.getTotalComments(),
                                coverPhotoBean.getAftyDiscussionId(), coverPhotoBean.getHas_liked(), coverPhotoBean.isIs_favorite());
                        // Coins are awarded only when the client's coin_earned value is non-null.
                        boolean awardCoin = AppSession.getInstance().getObvoMexClient().getCoin_earned() != null;
                        if (awardCoin) {
                            CoinManager.awardCoinOnLike(coverPhotoBean.getAftyDiscussionId());
                        }
                    }
                } catch (Exception e) {
                    // Any exception from the request, the tracker or the coin award is logged by
                    // its message and not rethrown.
                    AndroidLogger.logException(e.getMessage());
                }
            }
        });
        thread.start();
    }

    public String getMessageOrderType() {
        return messageOrderType;
    }

    /**
     * Stops at the first message with a matching id, so at most one entry is removed.
     */
    private void removeDeletedMesssageFromInitialMessageList(DiscussionMessage msg) {
        for (int i = 0; i < initialList.size(); i++) {
            if (initialList.get(i).getId() == msg.getId()) {
                initialList.remove(i);
                break;
            }
        }
    }

    /**
     * Collects the matches first and removes them afterwards, which avoids shifting indices while
     * looping. Messages with no creating user are always kept.
     */
    private void removeDeletedMesssageFromInitialMessageList(String objectID) {
        List<DiscussionMessage> messageToRemoved = new ArrayList<>();
        for (int i = 0; i < initialList.size(); i++) {
            DiscussionMessage msg = initialList.get(i);
            User user = msg.getCreatedByUser();
            if (user != null) {
                if (user.getObjectId().equals(objectID)) {
                    messageToRemoved.add(msg);
                }
            }
        }
        if (messageToRemoved.size() > 0) {
            initialList.removeAll(messageToRemoved);
        }
    }

    /**
     * First sets visibility from the comment count of the first non-null card (news feed item,
     * then cover photo, then forum post). The community voting type may then hide both icons or
     * change the upvote image, and the portfolio flag hides both last. Later steps override
     * earlier ones; for example, a cover photo with 3 comments under type NONE ends with both
     * icons hidden.
     */
    private void hideOrShowActionIcon() {
        if (chron == null || upvote == null) return;
        if (newsFeedItem != null) {
            if (newsFeedItem.getTotalComments() > 0) {
                chron.setVisibility(View.VISIBLE);
                upvote.setVisibility(View.VISIBLE);

            } else {
                chron.setVisibility(View.GONE);
                upvote.setVisibility(View.GONE);
            }

        } else if (coverPhotoBean != null) {
            if (coverPhotoBean.getTotalComments() > 0) {
                chron.setVisibility(View.VISIBLE);
                upvote.setVisibility(View.VISIBLE);

            } else {
                chron.setVisibility(View.GONE);
                upvote.setVisibility(View.GONE);
            }
        } else if (forumPostCard != null) {
            if (forumPostCard.getMessagesCount() > 0) {
                chron.setVisibility(View.VISIBLE);
                upvote.setVisibility(View.VISIBLE);

            } else {
                chron.setVisibility(View.GONE);
                upvote.setVisibility(View.GONE);
            }
        }

        switch (AppSession.getInstance().getCommunity().getCommentUpvotingType()) {
            case NONE:
                chron.setVisibility(View.GONE);
                upvote.setVisibility(View.GONE);
                break;
            // UP_VOTING and LIKE only change the image and keep the visibility chosen above.
            case UP_VOTING:
                upvote.setImageResource(R.drawable.graph);
                break;
            case LIKE:
                upvote.setImageResource(R.drawable.ic_like_circle);
                break;
        }

        if (com.obvomex.ObvoMex.portfoliomgnt.utils.PrefManager.INSTANCE.fromPortfolio()) {
            chron.setVisibility(View.GONE);
            upvote.setVisibility(View.GONE);
        }
    }


    public void removeUserFromDiscussion(final String discussionId, final String userId) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        // The path ids are given in order: discussion id first, then user id.
        builder.setPathIds(discussionId, userId);
        AppDelegate.getAPIClient().request(RequestType.BlockUserFromDiscussion, builder.build(),
                "remove_user_discussion");
    }

    // Drops every message of the next queued blocked user from the adapter, the initial list and the local store
    private void removeBlockedUserMessage() {
        // Loops over a copy, so removing from the adapter does not change the list being looped
        // over. The polled message supplies the creator id that every item is compared with.
        List<DiscussionMessage> items = new ArrayList<>(mAdapter.getAllItems());
        DiscussionMessage blockedUserMsg = deleteUserMsgQueue.poll();
        for (DiscussionMessage message : items) {
            if (blockedUserMsg.getCreatedById().equals(message.getCreatedById())) {
                mAdapter.remove(message);
            }
        }
        // A copy again, so initialList can be changed while looping.
        List<DiscussionMessage> temp = new ArrayList<>(initialList);
        for (DiscussionMessage message : temp) {
            if (blockedUserMsg.getCreatedById().equals(message.getCreatedById())) {
                initialList.remove(message);
            }
        }

        // The local store returns how many messages it removed, and that number lowers the comment
        // totals.
        int blockedMsgCount = AppDelegate.getDataContext().removeDiscussionMessageByUserId(blockedUserMsg);
        updateTotalComments(blockedMsgCount);

        // Feeds the remaining items back in, refreshes the unapproved layout and notifies the
        // adapter. The icons are recomputed last because the comment count has just changed.
        mAdapter.addOrUpdateItems(mAdapter.getAllItems());
        updateUnapprovedLay();
        mAdapter.notifyDataSetChanged();
        hideOrShowActionIcon();
        SharedPref.getInstance(getActivity()).setUserIgnorAction(true);

        showUserRemoveSuccessfullAlert(getString(R.string.remove_user_from_discussion_successfull, blockedUserMsg.getCreatedByUsername()));
    }

    /**
     * OK queues the message before sending the request, so removeBlockedUserMessage can later poll
     * the same message. The group id and creator id are taken from the message.
     */
    private void showRemoveUserFromDiscussionDialog(final DiscussionMessage msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.client_name)
                .setMessage(getString(R.string.menu_remove_message_from_discussion_msg));

        builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                deleteUserMsgQueue.add(msg);
                removeUserFromDiscussion(msg.getGroupId(), msg.getCreatedById());
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

            }
        });
        AlertDialog dialg = builder.create();
        dialg.show();
        Button button;
        // Buttons are tinted only after show(), because AlertDialog creates its buttons when it is
        // shown and getButton returns null before then.
        button = dialg.getButton(AlertDialog.BUTTON_POSITIVE);
        if (button != null) {
            button.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        }
        button = dialg.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (button != null) {
            button.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        }

    }

    /**
     * For a news feed item, the tracker entry (if any) drops by one, the item total drops by
     * blockedMsgCount (for example 10 with 3 removed gives 7), and the cover photo bean's total is
     * lowered the same way, stored in the tracker again and redrawn. For a forum post only the
     * group's counts are changed and redrawn.
     */
    private void updateTotalComments(int blockedMsgCount) {
        if (newsFeedItem != null) {
            NewsFeedItem item = newsFeedItem;

            LikeAndCommentTracker.LikeAndComments likeAndComments = LikeAndCommentTracker.getInstance().getItem(newsFeedItem.getId());
            if (likeAndComments != null) {

                likeAndComments.comments--;
            }
            item.decreaseTotalComments(blockedMsgCount);
            updateLikeAndCommentsforFeeds(newsFeedHolder, item);

            coverPhotoBean.decreaseTotalComments(blockedMsgCount);
            LikeAndCommentTracker.getInstance().addItem(coverPhotoBean.get_id(), coverPhotoBean.getLikes_count(),
                    coverPhotoBean.getTotalComments(), coverPhotoBean.getAftyDiscussionId(), true,
                    coverPhotoBean.getHas_liked(), coverPhotoBean.isIs_favorite());
            setLikesAndCommentsForCverPhoto(coverPhotoBean.getTotalComments(), coverPhotoBean.getLikes_count(),
                    coverPhotoHolder.ivLike, coverPhotoHolder.tvComment);

        } else if (forumPostCard != null) {
            Group item = forumPostCard;

            LikeAndCommentTracker.LikeAndComments likeAndComments = LikeAndCommentTracker.getInstance().getItem(forumPostCard.getId());
            if (likeAndComments != null) {

                likeAndComments.comments--;
            }
            item.decreaseTotalComments(blockedMsgCount);
            updateLikeAndCommentsforGroup(discussionItemHolder, item);

        }
    }

    /**
     * One-button confirmation that shows the given text; its button is tinted after show() for the
     * same reason as in the removal dialog.
     */
    private void showUserRemoveSuccessfullAlert(String userMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.client_name)
                .setMessage(userMessage);
        builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog dialg = builder.create();
        dialg.show();
        Button button;
        button = dialg.getButton(AlertDialog.BUTTON_POSITIVE);
        if (button != null) {
            button.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        }
    }
}
