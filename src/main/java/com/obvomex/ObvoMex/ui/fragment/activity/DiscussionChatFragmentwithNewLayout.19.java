/*
 * Builds and refreshes a cover-photo card and a discussion-group header for a chat screen, keeping
 * like, comment and favourite state on the model objects in step with their views. getView
 * inflates a layout chosen by cardLayoutView, keeps its holder in coverPhotoHolder, and wires
 * clicks that act on the field coverPhotoBean. The like and unlike helpers follow one pattern:
 * change the model, redraw, call RestContext asynchronously, then undo the count changes if the
 * response reports failure. Group redraws go through the shared discussionItemHolder and end with
 * a broadcast of the item, so any receiver of that action can pick up the new counts.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.CoverPhotoBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.GalleryDetailTheme;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.enums.LikeType;
import com.obvomex.ObvoMex.ui.SensibleLinkMovementMethod;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.adapter.DiscussionMessageAdapterNewLayout;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.StringUtils;

public class DiscussionChatFragmentwithNewLayout extends BaseChatFragment<DiscussionMessage> implements AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener, BaseFragment.DownloaderListener, IDialogListener , Popup.DefaultPopupClickListener{

    private View bottomSeperatorLine;
    /**
     * Chooses both the inflated layout and whether the separate like and comment counters of the
     * new card are filled.
     */
    public CardLayout cardLayoutView;
    private CoverPhotoBean coverPhotoBean;
    /**
     * Holder of the most recent getView call; later redraws and async callbacks write into it, so
     * each new getView call retargets them to the newest view.
     */
    private ViewHolder coverPhotoHolder;
    /**
     * Views that updateLikeAndCommentsforGroup writes its counts and texts into, whatever holder
     * it is passed.
     */
    private Holder.DiscussionItemHolder discussionItemHolder;
    /**
     * Kept in step with the card argument when favourites change, and used for the redraw that
     * follows.
     */
    private Group forumPostCard;
    private GalleryDetailTheme galleryDetailTheme;
    private Activity mActivity;
    DiscussionMessageAdapterNewLayout mAdapter;
    private BaseViewHolder newsFeedHolder;
    private TextView noItemTextView;
    /**
     * INSTANCE_ID is appended so each fragment instance tags its like requests under its own name.
     */
    private final String TAG_LIKE_GROUP = "discussionsfragment_like_group" + INSTANCE_ID;
    /**
     * Chooses between the two drawables the like icon switches to on click; it stays false until
     * getView finds a client icon.
     */
    private boolean isHoloIcon = false;

    public View getView(final CoverPhotoBean bean) {
        if (AppSession.getInstance().getObvoMexClient().getClient_icon() != null) {

            // True only when the client icon value is exactly 1; with no client icon, the value
            // from an earlier call is kept.
            isHoloIcon = ((AppSession.getInstance().getObvoMexClient().getClient_icon().getIcon_value() == 1));

        }
        // NEW_CARD gets the new gallery item layout; any other value, null included, falls back to
        // the old one.
        View view = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_gallery_list_image_new : R.layout.item_gallery_list_image, null);
        AppUtils.setProgressColor(getContext(), view, com.obvomex.ObvoMex.Nflpa.R.id.progressbar);
        final ViewHolder viewHolder = new ViewHolder(view);
        // Stored so likeCoverPhoto, unlikeCoverPhoto and setLikeCommentsNewCard can reach these
        // views after this method has returned.
        coverPhotoHolder = viewHolder;
        view.setTag(viewHolder);
        AppUtils.changeLikeCommentShareOnCondition(viewHolder.ivLike, viewHolder.ivComment, viewHolder.ivShare, viewHolder.ivFavorite);
        // A blank caption hides both the caption and its top spacer, so no empty gap is left above
        // the image.
        if (StringUtils.isBlank(bean.getImage_caption())) {
            viewHolder.txtCaption.setVisibility(View.GONE);
            viewHolder.top_margin.setVisibility(View.GONE);
        }else{
            viewHolder.top_margin.setVisibility(View.VISIBLE);
            viewHolder.txtCaption.setVisibility(View.VISIBLE);
            viewHolder.txtCaption.setText(bean.getImage_caption());
            viewHolder.txtCaption.setMovementMethod(new SensibleLinkMovementMethod());
            viewHolder.txtCaption.setLinkTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        }

        // Clears any bitmap already on the view and shows the spinner; the loading listener in
        // displayImage hides it again when loading ends in any way.
        viewHolder.img.setImageBitmap(null);
        viewHolder.progressBar.setVisibility(View.VISIBLE);
        displayImage(bean, viewHolder);
        setLikesAndCommentsForCverPhoto(bean.getTotalComments(), bean.getLikes_count(), viewHolder.ivLike, viewHolder.tvComment);

        // The listeners act on the fragment's current cover photo
        viewHolder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field coverPhotoBean rather than the bean argument, so a tap opens
                // whichever photo the fragment holds when the tap happens.
                AppUtils.sendInteractionEventForCoverPhoto(coverPhotoBean);
                coverPhotoBean.setTheme(galleryDetailTheme);
                Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                intent.setAction("action_photo_gallery");
                intent.setData(Uri.parse(coverPhotoBean.getLarge_url()));
                intent.putExtra("Bundle", coverPhotoBean.toBundle());
                startActivity(intent);
            }
        });

        viewHolder.ivLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon swap and the request only happen when the guest check passes; the icon
                // changes at once, before any response arrives.
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    if (isHoloIcon) {
                        ((ImageView) v).setImageResource(R.drawable.like_new);
                    } else {
                        ((ImageView) v).setImageResource(R.drawable.discussion_post_icon_like);
                    }
                    requestLike(coverPhotoBean);
                }
            }
        });

        viewHolder.ivLike.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning false leaves the long press unconsumed, so the view can still deliver
                // its click when the finger lifts.
                return false;
            }
        });
        viewHolder.ivShare.setVisibility(View.VISIBLE);
        viewHolder.ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseActivity().showCardMenu(coverPhotoBean, getmListView(), v);
            }
        });
        // Apply theme for gallery detail
        int textColor = ContextCompat.getColor(getContext(), R.color.default_text_color);
        if (galleryDetailTheme != null && !TextUtils.isEmpty(galleryDetailTheme.getText_color())) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot read, so the
            // theme text colour must be in a form it accepts, such as "#RRGGBB".
            textColor = Color.parseColor(galleryDetailTheme.getText_color());
        }

        viewHolder.txtCaption.setTextColor(textColor);
        viewHolder.tvLikeNameCount.setTextColor(textColor);
        viewHolder.ivComment.setColorFilter(textColor);
        viewHolder.ivShare.setColorFilter(textColor);

        setLikeDataCoverPhoto(viewHolder, bean);

        // Only the new card has a separately themed footer; the layout may lack actionsLayout,
        // which is why that view is checked for null.
        if (cardLayoutView == CardLayout.NEW_CARD) {
            if (viewHolder.actionsLayout != null && galleryDetailTheme.getFooter_background_color() != null && !StringUtils.isBlank(galleryDetailTheme.getFooter_background_color())) {
                viewHolder.actionsLayout.setBackgroundColor(Color.parseColor(galleryDetailTheme.getFooter_background_color()));
            }

            if (galleryDetailTheme.getFooter_text_color() != null && !StringUtils.isBlank(galleryDetailTheme.getFooter_text_color())) {
                viewHolder.tvLikeCount.setTextColor(Color.parseColor(galleryDetailTheme.getFooter_text_color()));
                viewHolder.tvCommentCount.setTextColor(Color.parseColor(galleryDetailTheme.getFooter_text_color()));
                viewHolder.tvLikeNameCount.setTextColor(Color.parseColor(galleryDetailTheme.getFooter_text_color()));
            }
        }

        return view;
    }
    /**
     * Writes to the count views of coverPhotoHolder, not to views passed in. A zero count hides
     * its counter while still setting its text, for example likes 0 gives a hidden "0". The
     * combined text view is then hidden, because the new card shows the numbers in these counters
     * instead.
     */
    private void setLikeCommentsNewCard(int totalComments, int likes_count, TextView tvComment, ImageView ivLike){
        if (coverPhotoHolder.tvLikeCount != null) {

            if (likes_count == 0) {
                coverPhotoHolder.tvLikeCount.setVisibility(View.GONE);
            } else {
                coverPhotoHolder.tvLikeCount.setVisibility(View.VISIBLE);
            }

            coverPhotoHolder.tvLikeCount.setText(String.valueOf(likes_count));

        }

        if (coverPhotoHolder.tvCommentCount != null) {
            if (totalComments == 0) {
                coverPhotoHolder.tvCommentCount.setVisibility(View.GONE);
            } else {
                coverPhotoHolder.tvCommentCount.setVisibility(View.VISIBLE);
            }

            coverPhotoHolder.tvCommentCount.setText(String.valueOf(totalComments));

        }

        if (tvComment != null) {
            tvComment.setVisibility(View.GONE);
        }
    }
    /**
     * Comments are handled first and likes second, so the likes branch overwrites the text. For
     * example, 3 likes and 0 comments hides the view, then shows it with the likes phrase alone; 2
     * likes and 5 comments shows both phrases joined by a space. With zero comments,
     * bottomSeperatorLine is used without a null check, so it must already be set.
     */
    private void setLikesAndCommentsForCverPhoto(int totalComments, int likes_count, ImageView ivLike, TextView tvComment){
        if (totalComments == 0) {
            tvComment.setVisibility(View.GONE);
            if (noItemTextView != null)
                noItemTextView.setVisibility(View.VISIBLE);
            bottomSeperatorLine.setVisibility(View.GONE);
        } else {
            tvComment.setVisibility(View.VISIBLE);
            // mActivity supplies the resources, so it must be set before any redraw; the count is
            // passed both to select the plural form and as the format argument.
            tvComment.setText(Html.fromHtml(mActivity.getResources().getQuantityString(R.plurals.comments, totalComments, totalComments)));
        }
        if (likes_count > 0) {
            tvComment.setVisibility(View.VISIBLE);
            if (totalComments > 0) {
                tvComment.setText(Html.fromHtml(mActivity.getResources().getQuantityString(R.plurals.likes, likes_count, likes_count)
                        + " "+ mActivity.getResources().getQuantityString(R.plurals.comments, totalComments, totalComments)));
            } else {
                tvComment.setText(Html.fromHtml(mActivity.getResources().getQuantityString(R.plurals.likes, likes_count, likes_count)));
            }
        }
        // The new card redraws its separate counters after the shared text has been set.
        if (cardLayoutView == CardLayout.NEW_CARD) {
            setLikeCommentsNewCard(totalComments, likes_count, tvComment, ivLike);
        }
    }
    /**
     * The thumbnail, not the large image, is loaded here; the large URL is used only when the
     * image is tapped.
     */
    private void displayImage(CoverPhotoBean coverPhotoBean, final ViewHolder viewHolder) {
        ImageHelper.displayDefaultImageWithListener(coverPhotoBean.getThumbnail_url(), viewHolder.img, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                viewHolder.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                viewHolder.progressBar.setVisibility(View.GONE);
                // Failure and cancellation both leave the thumb_big placeholder in place of an
                // empty image.
                viewHolder.img.setImageResource(R.drawable.thumb_big);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                viewHolder.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.img.setImageResource(R.drawable.thumb_big);
            }
        });
    }
    public enum CardLayout {OLD_CARD, NEW_CARD}

    /**
     * Only sends the request; the model is expected to hold the optimistic new like already. On
     * failure it reverts: if a like existed before, the count for the old type is restored,
     * otherwise the total is lowered and has_liked reset to 0. In both cases the count for the
     * current type is removed. For example, switching from type A to B and failing adds one back
     * to A and takes one from B. The redraw runs on success and on failure.
     */
    private void likeNewsFeed(final NewsFeedItem newsFeedItem, final boolean wasPreviouslyLiked, final LikeType previousLikeType) {
        RestContext.likeGroupImprovisedAsyn(newsFeedItem.getAftyDiscussionId(), newsFeedItem.getLikeType().getTypeName(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (!response.isSuccess()) {
                    // revert back
                    LikeType likeType = newsFeedItem.getLikeType();
                    if (wasPreviouslyLiked) {
                        newsFeedItem.getLikeFrequency().increaseLikeCount(previousLikeType.getTypeName());
                    } else {
                        newsFeedItem.decreaseLikeCount();
                        newsFeedItem.setHas_liked(0);
                    }
                    newsFeedItem.getLikeFrequency().reduceLikeCount(likeType.getTypeName());
                }
                updateLikeAndCommentsforFeeds(newsFeedHolder, newsFeedItem);
            }
        });
    }

    /**
     * Follows the same rollback rules as likeNewsFeed, but for the cover photo, and redraws
     * through coverPhotoHolder.
     */
    private void likeCoverPhoto(final CoverPhotoBean coverPhotoBean, final boolean wasPreviouslyLiked, final LikeType previousLikeType) {
        RestContext.likeGroupImprovisedAsyn(coverPhotoBean.getAftyDiscussionId(), coverPhotoBean.getLikeType().getTypeName(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (!response.isSuccess()) {
                    // revert back
                    LikeType likeType = coverPhotoBean.getLikeType();
                    if (wasPreviouslyLiked) {
                        coverPhotoBean.getLikeFrequency().increaseLikeCount(previousLikeType.getTypeName());
                    } else {
                        coverPhotoBean.decreaseLikeCount();
                        coverPhotoBean.setHas_liked(0);
                    }
                    coverPhotoBean.getLikeFrequency().reduceLikeCount(likeType.getTypeName());
                }
                setLikeDataCoverPhoto(coverPhotoHolder, coverPhotoBean);
            }
        });
    }

    /**
     * Unlikes optimistically: the model is changed and redrawn before the request, so the UI
     * responds at once. previousLikeType is captured first because the type is reset to LIKE next,
     * and on failure the count must go back to the bucket it came from.
     */
    private void unlikeGroup(final Group group) {
        final LikeType previousLikeType = group.getLikeType();

        group.getLikeFrequency().reduceLikeCount(previousLikeType.getTypeName());
        group.decreaseLikeCount();
        group.setLikeType(LikeType.LIKE);
        group.setLikedBy(false);

        updateLikeAndCommentsforGroup(discussionItemHolder, group);

        RestContext.unlikeGroupAsync(group.getId(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                // On failure only the counts and the liked flag are put back; with success nothing
                // more is redrawn, since the optimistic state already shows.
                if (!response.isSuccess()) {
                    group.getLikeFrequency().increaseLikeCount(previousLikeType.getTypeName());
                    group.increaseLikeCount();
                    group.setLikedBy(true);

                    updateLikeAndCommentsforGroup(discussionItemHolder, group);
                }
            }
        });
    }

    /**
     * Same optimistic flow as unlikeGroup for a news feed item, here using has_liked as 0 or 1
     * rather than a boolean flag.
     */
    private void unlikeNewsFeed(final NewsFeedItem newsFeedItem) {
        final LikeType previousLikeType = newsFeedItem.getLikeType();

        newsFeedItem.getLikeFrequency().reduceLikeCount(previousLikeType.getTypeName());
        newsFeedItem.decreaseLikeCount();
        newsFeedItem.setLikeType(LikeType.LIKE);
        newsFeedItem.setHas_liked(0);
        updateLikeAndCommentsforFeeds(newsFeedHolder, newsFeedItem);

        RestContext.unlikeGroupAsync(newsFeedItem.getAftyDiscussionId(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (!response.isSuccess()) {
                    newsFeedItem.getLikeFrequency().increaseLikeCount(previousLikeType.getTypeName());
                    newsFeedItem.increaseLikeCount();
                    newsFeedItem.setHas_liked(1);

                    updateLikeAndCommentsforFeeds(newsFeedHolder, newsFeedItem);
                }
            }
        });
    }

    /**
     * Same optimistic flow for the cover photo; the request is keyed by getAftyDiscussionId rather
     * than an item id.
     */
    private void unlikeCoverPhoto(final CoverPhotoBean coverPhotoBean) {
        final LikeType previousLikeType = coverPhotoBean.getLikeType();

        coverPhotoBean.getLikeFrequency().reduceLikeCount(previousLikeType.getTypeName());
        coverPhotoBean.decreaseLikeCount();
        coverPhotoBean.setLikeType(LikeType.LIKE);
        coverPhotoBean.setHas_liked(0);
        setLikeDataCoverPhoto(coverPhotoHolder, coverPhotoBean);


        RestContext.unlikeGroupAsync(coverPhotoBean.getAftyDiscussionId(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (!response.isSuccess()) {
                    coverPhotoBean.getLikeFrequency().increaseLikeCount(previousLikeType.getTypeName());
                    coverPhotoBean.increaseLikeCount();
                    coverPhotoBean.setHas_liked(1);

                    setLikeDataCoverPhoto(coverPhotoHolder, coverPhotoBean);
                }
            }
        });
    }

    /**
     * Sends the liked events first; the count rises only when the card's id matches groupId. The
     * redraw and adapter refresh happen either way, so a mismatch still re-renders the current
     * state.
     */
    private void likeGroup(String groupId, Group card) {
        AppUtils.sendLikedevent(mActivity, card, null);
        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGALikedevent(getContext(), card, null);
        if(card.getId().equals(groupId)){
            card.increaseLikeCount();
        }
        updateLikeAndCommentsforGroup(discussionItemHolder, card);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Mirror of likeGroup without analytics: the count falls only on an id match, and the redraw
     * always runs.
     */
    private void removelikeGroup(String groupId, Group card) {
        if(card.getId().equals(groupId)){
            card.decreaseLikeCount();
        }
        updateLikeAndCommentsforGroup(discussionItemHolder, card);
        mAdapter.notifyDataSetChanged();
    }


    private void reportGroupRequest(Group card) {
        // The request result is not read here, and the local model is left unchanged.
        RestContext.reportGroup(card.getId());
    }

    /**
     * Marks both the card and forumPostCard on an id match, then redraws from forumPostCard, so
     * the header follows forumPostCard even when card is a different object.
     */
    private void favoriteGroup(String groupId, Group card) {
        AppUtils.sendFavoriteEvent(getActivity(), card, null);
        if(card.getId().equals(groupId)){
            card.setIs_favorite(true);
            forumPostCard.setIs_favorite(true);
        }
        updateLikeAndCommentsforGroup(discussionItemHolder, forumPostCard);
        mAdapter.notifyDataSetChanged();
    }

    private void removeFavoriteGroup(String groupId, Group card) {
        if(card.getId().equals(groupId)){
            card.setIs_favorite(false);
            forumPostCard.setIs_favorite(false);
        }
        updateLikeAndCommentsforGroup(discussionItemHolder, forumPostCard);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The group id becomes the path id of a LikeGroup request tagged TAG_LIKE_GROUP; the response
     * is returned directly to the caller instead of through a listener.
     */
    private Response requestLikeGroupSync(Group card) {
        RequestBuilder.PageBuilder builder = RequestBuilder.getPageBuilder();
        builder.setPathIds(card.getId());
        return AppDelegate.getAPIClient().requestSync(RequestType.LikeGroup, builder.build(), TAG_LIKE_GROUP);
    }




    /**
     * The holder argument only reaches setLikeDataGroup; all count and text views below come from
     * the field discussionItemHolder. Messages count as comments, and every number is shown
     * through StringUtils.formatRelativeNumber.
     */
    private void updateLikeAndCommentsforGroup(Holder.DiscussionItemHolder holder, Group item) {

        setLikeDataGroup(holder, item);

        int likes_count = item.getLikes_count();
        int totalMessagesCount = item.getMessagesCount();
        // With no messages, the comment text and counter are hidden and the empty-state text is
        // shown; bottomSeperatorLine is used without a null check.
        if (totalMessagesCount == 0) {
            if (noItemTextView != null)
                noItemTextView.setVisibility(View.VISIBLE);
            bottomSeperatorLine.setVisibility(View.GONE);
            discussionItemHolder.tvCommentsText.setVisibility(View.GONE);
            if(discussionItemHolder.tv_comment_count != null)
                discussionItemHolder.tv_comment_count.setVisibility(View.GONE);
        } else {
            discussionItemHolder.tvCommentsText.setVisibility(View.VISIBLE);
            discussionItemHolder.tvCommentsText.setText(Html.fromHtml(mActivity.getResources().getQuantityString(R.plurals.comments, totalMessagesCount, StringUtils.formatRelativeNumber(totalMessagesCount))));
            if(discussionItemHolder.tv_comment_count != null) {
                discussionItemHolder.tv_comment_count.setVisibility(View.VISIBLE);
                discussionItemHolder.tv_comment_count.setText(StringUtils.formatRelativeNumber(totalMessagesCount));
            }
        }
        // Likes are checked after comments so that, with both present, the text holds both
        // phrases; with likes only, it shows the likes phrase even though the comments branch hid
        // the view.
        if (likes_count > 0) {
            discussionItemHolder.tvCommentsText.setVisibility(View.VISIBLE);
            if (totalMessagesCount > 0) {
                discussionItemHolder.tvCommentsText.setText(Html.fromHtml(mActivity.getResources().getQuantityString(R.plurals.likes, likes_count, StringUtils.formatRelativeNumber(likes_count))
                        + " "+ mActivity.getResources().getQuantityString(R.plurals.comments, totalMessagesCount, StringUtils.formatRelativeNumber(totalMessagesCount))));
            } else {
                discussionItemHolder.tvCommentsText.setText(Html.fromHtml(mActivity.getResources().getQuantityString(R.plurals.likes, likes_count, StringUtils.formatRelativeNumber(likes_count))));
            }

            if(discussionItemHolder.tv_like_count != null) {
                discussionItemHolder.tv_like_count.setVisibility(View.VISIBLE);
                discussionItemHolder.tv_like_count.setText(StringUtils.formatRelativeNumber(likes_count));
            }
        }else
        if(discussionItemHolder.tv_like_count != null) {
            discussionItemHolder.tv_like_count.setVisibility(View.GONE);
        }
        // The broadcast needs an attached activity; while the fragment is detached the views are
        // still updated but nothing is sent.
        if(getActivity() != null){
            Intent updateIntent = new Intent("com.obvomex.ObvoMex.intent.action.ACTION_UPDATE_LIKE_COMMENT");
            updateIntent.putExtra("item", item.toBundle());
            getActivity().sendBroadcast(updateIntent);
        }
    }

    /**
     * Only ad cards are announced, and only while attached; the broadcast carries just the item
     * id, so receivers must look the item up again.
     */
    private void updateAdsLikeCommentCount(NewsFeedItem item){
        if(getActivity() == null)
            return;
        if(!item.isAdCard())
            return;
        Intent intent = new Intent("com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_CHANGED");
        intent.putExtra("itemID",item.getId());
        getActivity().sendBroadcast(intent);
    }
}
