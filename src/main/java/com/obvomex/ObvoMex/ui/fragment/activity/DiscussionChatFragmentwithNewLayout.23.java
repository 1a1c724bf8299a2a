/*
 * Binds like, comment and favorite state of a discussion's feed item and cover photo into view
 * holders, and tells the rest of the app about changes through LikeAndCommentTracker and a
 * broadcast intent. The feed path runs through the holder-based updateLikeAndCommentsforFeeds,
 * which writes the combined summary text and, for NEW_CARD, hands off to the overload that shows
 * separate counters. The shared field cardLayoutView decides which views ViewHolder looks up and
 * which count path runs, so it must be set before holders are built. Favorite requests, a
 * VIP-gated profile opener and an adapter for suggested items round it out; the audio, download
 * and error callbacks do nothing.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.CoverPhotoBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.GalleryDetailTheme;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.ui.fragment.NewVipPopupFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.FontManager;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.ArrayList;
import java.util.List;

public class DiscussionChatFragmentwithNewLayout extends BaseChatFragment<DiscussionMessage>
        implements AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener, BaseFragment.DownloaderListener,
        IDialogListener, Popup.DefaultPopupClickListener {
    /**
     * hashCode() makes the request tags differ per fragment instance, so responses tagged for one
     * instance are not mixed up with another's.
     */
    private final String TAG_FAVORITE_GROUP = "discussionsfragment_fevorite_group" + hashCode();
    private final String TAG_UN_FAVORITE_GROUP = "discussionsfragment_unfevorite_group" + hashCode();
    private TextView noItemTextView;
    private View bottomSeperatorLine;
    private GalleryDetailTheme galleryDetailTheme;
    /**
     * Read both when a ViewHolder is constructed and when feed counts are updated, so a change
     * only reaches holders built afterwards.
     */
    public CardLayout cardLayoutView;
    /**
     * Supplies tvLikeCount and tvCommentCount for the NEW_CARD count update; those two views are
     * only looked up for NEW_CARD holders.
     */
    private BaseViewHolder newsFeedHolder;
    private ViewHolder coverPhotoHolder;
    private Activity mActivity;

    /**
     * Builds the summary line in vh.tvComment from the item's totals, then syncs the like icon,
     * the NEW_CARD counters, the tracker and a broadcast. Any exception partway through is only
     * logged, and every later step, including the broadcast, is skipped.
     */
    private void updateLikeAndCommentsforFeeds(BaseViewHolder vh, NewsFeedItem newsFeedItem) {
        try {
            int commentCount = 0;
            // With zero comments the summary is hidden here, but a nonzero like count below makes
            // it visible again with only the likes text.
            if (newsFeedItem.getTotalComments() == 0) {
                if (noItemTextView != null) {
                    noItemTextView.setVisibility(View.VISIBLE);
                }
                bottomSeperatorLine.setVisibility(View.GONE);
                vh.tvComment.setVisibility(View.GONE);

            } else {
                commentCount = newsFeedItem.getTotalComments();
                vh.tvComment.setVisibility(View.VISIBLE);
                vh.tvComment.setText(Html.fromHtml(mActivity.getResources()
                        .getQuantityString(R.plurals.comments,
                                commentCount, commentCount)));

            }
            if (newsFeedItem.getLikes_count() > 0) {
                int likes = newsFeedItem.getLikes_count();
                vh.tvComment.setVisibility(View.VISIBLE);
                // Example: 3 likes and 2 comments give the likes plural, a space, then the
                // comments plural, replacing the comments-only text set above; 5 likes and 0
                // comments give the likes plural alone.
                if (commentCount > 0) {
                    vh.tvComment.setText(Html.fromHtml(mActivity.getResources()
                            .getQuantityString(R.plurals.likes, likes, likes)
                            + " " + mActivity.getResources()
                            .getQuantityString(R.plurals.comments, commentCount,
                                    commentCount)));
                } else {
                    vh.tvComment.setText(Html.fromHtml(mActivity.getResources()
                            .getQuantityString(R.plurals.likes, likes, likes)));
                }
            }

            setLikeDataNewsFeed(vh, newsFeedItem);
            // For NEW_CARD the summary line just built is hidden again and the separate numeric
            // counters take over.
            if (cardLayoutView == CardLayout.NEW_CARD) {
                updateLikeAndCommentsforFeeds(newsFeedItem, vh.ivLike, vh.tvComment, newsFeedHolder.tvLikeCount, newsFeedHolder.tvCommentCount);
            }
            // The tracker gets the same totals as the broadcast below.
            LikeAndCommentTracker.getInstance().addItem(newsFeedItem.getId(),
                    newsFeedItem.getLikes_count(),
                    newsFeedItem.getTotalComments(), newsFeedItem.getHas_liked(), newsFeedItem.is_favorite());
            // Let other screens showing this item refresh their like/comment state
            if (getActivity() != null) {
                // Extras carry the full like state: counts, flags, the like type name, the like
                // frequency as JSON and the list of liking users.
                Intent intent = new Intent("com.obvomex.ObvoMex.intent.action.ACTION_UPDATE_LIKE_COMMENT");
                intent.putExtra("itemID", newsFeedItem.getId());
                intent.putExtra("comment_count", newsFeedItem.getTotalComments());
                intent.putExtra("is_liked", newsFeedItem.getHas_liked());
                intent.putExtra("is_favorite", newsFeedItem.is_favorite());
                intent.putExtra("like_count", newsFeedItem.getLikes_count());
                intent.putExtra("like_type", newsFeedItem.getLikeType().getTypeName());
                intent.putExtra("like_frequency", ConversionHelper.objectToJson(newsFeedItem.getLikeFrequency()));
                intent.putParcelableArrayListExtra("liked_by", newsFeedItem.getLikedByUsers());
                getActivity().sendBroadcast(intent);

            }
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());

        }
    }

    /**
     * Always hides the summary line and shows raw counters instead; either counter view may be
     * null and is then skipped.
     */
    private void updateLikeAndCommentsforFeeds(NewsFeedItem newsFeedItem, ImageView ivLike, TextView tvComment, TextView tvLikeCount, TextView tvCommentCount) {
        tvComment.setVisibility(View.GONE);
        if (tvLikeCount != null) {
            if (newsFeedItem.getLikes_count() == 0) {
                // INVISIBLE rather than GONE keeps the counter's space, so the footer layout does
                // not shift when a count drops to zero.
                tvLikeCount.setVisibility(View.INVISIBLE);
            } else {
                tvLikeCount.setVisibility(View.VISIBLE);
                tvLikeCount.setText(String.valueOf(newsFeedItem.getLikes_count()));
            }
        }
        if (tvCommentCount != null) {
            if (newsFeedItem.getTotalComments() == 0) {
                tvCommentCount.setVisibility(View.INVISIBLE);
            } else {
                tvCommentCount.setVisibility(View.VISIBLE);
                // Comments go through StringUtils.formatRelativeNumber while likes are shown as
                // the plain number.
                tvCommentCount.setText(StringUtils.formatRelativeNumber(newsFeedItem.getTotalComments()));
            }
        }
    }

    /**
     * Icons are tinted on the passed holder, but the like count bar is always read from the
     * coverPhotoHolder field; nothing is done when that field is null or the fragment has no
     * context.
     */
    private void setLikeDataCoverPhoto(ViewHolder holder, CoverPhotoBean coverPhotoBean) {
        if (coverPhotoHolder == null || getContext() == null)
            return;
        try {
            // Default colors come from resources and the CMS primary color; a non-empty theme
            // color replaces each one.
            int unSelectedColor = ContextCompat.getColor(getContext(), R.color.default_text_color);
            int selectedColor = AppUtils.getObvomexPrimaryColorCms(getContext());
            if (galleryDetailTheme != null) {
                if (!TextUtils.isEmpty(galleryDetailTheme.getText_color())) {
                    // Color.parseColor throws on a malformed string, which the catch turns into a
                    // log entry, leaving the icons untinted.
                    unSelectedColor = Color.parseColor(galleryDetailTheme.getText_color());
                }
                if (!TextUtils.isEmpty(galleryDetailTheme.getGrid_button_pressed_color())) {
                    selectedColor = Color.parseColor(galleryDetailTheme.getGrid_button_pressed_color());
                }
            }
            AppUtils.setLikeIconFilterCoverPhoto(holder.ivLike, coverPhotoBean, selectedColor, unSelectedColor);

            if (holder.ivFavorite != null) {
                holder.ivFavorite.setColorFilter(coverPhotoBean.isIs_favorite() ?
                        selectedColor : unSelectedColor);
                holder.ivFavorite.invalidate();
            }
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }

        // The bar appears only when the client enables improvised likes and there is at least one
        // like; otherwise it is hidden, so stale bars from earlier binds do not remain.
        if (AppSession.getInstance().getObvoMexClient().isImprovisedLikes() && coverPhotoBean.getLikes_count() > 0) {
            coverPhotoHolder.likeCountBarLayout.setVisibility(View.VISIBLE);
            int likesCount = coverPhotoBean.getLikes_count();
            // Whether the current user is among the likers changes the bar text built by
            // AppUtils.getLikeUserBarText.
            boolean likedByMe = coverPhotoBean.isLikedBy(AppSession.getInstance().getMainUser().getId());
            coverPhotoHolder.tvLikeNameCount.setText(AppUtils.getLikeUserBarText(getContext(), likesCount, likedByMe,
                    coverPhotoBean.getLikedByUser()));
            AppUtils.setLikeCountBarEmojiImages(coverPhotoHolder.likeEmojiList, coverPhotoBean.getLikeFrequency());
            // Tapping the bar opens the like detail screen for this discussion id with the current
            // like frequency.
            coverPhotoHolder.likeCountBarLayout.setOnClickListener(view -> ApplicationPager.openLikeDetailScreen(getActivity(),
                    coverPhotoBean.getAftyDiscussionId(), coverPhotoBean.getLikeFrequency(), false));
        } else {
            coverPhotoHolder.likeCountBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Both favorite calls send the same auth and device headers; favoriting passes the uuid as a
     * query parameter, while unfavoriting passes it as a path id.
     */
    private void requestFavoriteGroup(String accessToken, String groupUuid) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setHeaderParameter("Authorization", accessToken);
        builder.setHeaderParameter("device_id",
                AppDelegate.getUserManager().getUDID());
        builder.setQueryParameter("group_uuid", groupUuid);
        // The result comes back under TAG_FAVORITE_GROUP rather than to this method.
        AppDelegate.getAPIClient().request(RequestType.FavoritePost, builder.build(), TAG_FAVORITE_GROUP);
    }

    private void requestUnFavoriteGroup(String accessToken, String groupUuid) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setHeaderParameter("Authorization", accessToken);
        builder.setHeaderParameter("device_id",
                AppDelegate.getUserManager().getUDID());
        builder.setPathIds(groupUuid);
        AppDelegate.getAPIClient().request(RequestType.UnFavoritePost, builder.build(), TAG_UN_FAVORITE_GROUP);

    }

    /**
     * Does nothing when the base activity reports the profile as attached to the feed topic.
     * Otherwise non-VIP users see a VIP dialog if profile access is VIP-only, and everyone else
     * goes straight to the profile.
     */
    private void openUserProfile(GuestUser guestUser) {
        if (!getBaseActivity().isUserProfileAttachedToFeedTopic(guestUser)) {
            MainUser user = AppSession.getInstance().getMainUser();
            if (AppUtils.isAccessToUserProfileToVip() &&
                    !user.isObvoMexVip()) {
                new DialogActivity.Builder(getActivity())
                        .fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class)
                        .dimBackground(true)
                        .enableCloseButton(true)
                        .show();
            } else {
                ApplicationPager.openProfile(getActivity(),
                        guestUser.toBundle());
            }
        }
    }

    /**
     * mutate() gives this drawable its own state, so the black tint is not shared with other uses
     * of the same resource.
     */
    private Drawable getCorneredBack() {
        Drawable menuDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.bg_cornered_imageview_back);
        menuDrawable.mutate().setColorFilter(getActivity().getResources().getColor(R.color.black_color), PorterDuff.Mode.SRC_ATOP);
        return menuDrawable;
    }

    /**
     * The callbacks below come from the implemented interfaces and are left empty, so these events
     * have no effect on this screen.
     */
    @Override
    public void onError(String error) {
    }

    @Override
    public void onConectionError() {

    }

    @Override
    public void onAutoResume() {

    }

    @Override
    public void showDownloadingOptions() {

    }

    @Override
    public void onDownloadCompletion() {

    }

    @Override
    public void onShowProgress() {

    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    @Override
    public void resetPlayerInfo(int index) {

    }

    /**
     * Always reports false.
     */
    @Override
    public boolean doHandleLockAudio() {
        return false;
    }

    /**
     * Selects between the older card layout and the new one with an action footer and numeric
     * counters.
     */
    public enum CardLayout {
        OLD_CARD, NEW_CARD
    }

    /**
     * Caches the views of a gallery-style card; which views exist depends on cardLayoutView at
     * construction time.
     */
    public class ViewHolder {
        TextView txtCaption, tvComment;
        ImageView ivComment, img, ivLike, ivShare, ivFavorite;
        View progressBar, top_margin, likeCountBarLayout;
        TextView tvLikeNameCount;

        List<ImageView> likeEmojiList;

        View actionsLayout;
        TextView tvLikeCount, tvCommentCount;

        public ViewHolder(View view) {
            txtCaption = view.findViewById(R.id.txt_caption);
            tvComment = view.findViewById(R.id.tv_comment);
            img = view
                    .findViewById(R.id.list_image);
            ivLike = view.findViewById(R.id.ivLike);
            ivFavorite = view.findViewById(R.id.ivFavorite);
            ivComment = view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.ivComment);
            // The comment icon starts hidden and is shown only for NEW_CARD.
            ivComment.setVisibility(View.GONE);
            ivShare = view
                    .findViewById(R.id.ivCardActionMenu);
            progressBar = view
                    .findViewById(R.id.loaderView);
            top_margin = view
                    .findViewById(R.id.gallery_list_top_margin);
            likeCountBarLayout = view.findViewById(R.id.like_count_bar_layout);
            tvLikeNameCount = view
                    .findViewById(R.id.tv_like_name_count);

            // Fixed order, first to third emoji slot; setLikeCountBarEmojiImages fills them in
            // this order.
            likeEmojiList = new ArrayList<>();
            likeEmojiList.add((ImageView) view.findViewById(R.id.firstEmoji));
            likeEmojiList.add((ImageView) view.findViewById(R.id.secondEmoji));
            likeEmojiList.add((ImageView) view.findViewById(R.id.thirdEmoji));
            // For OLD_CARD, actionsLayout, tvLikeCount and tvCommentCount stay null, which is why
            // the count overload checks its counter views for null.
            if (cardLayoutView == CardLayout.NEW_CARD) {
                ivComment.setVisibility(View.VISIBLE);
                actionsLayout = view.findViewById(R.id.footer);
                tvLikeCount = view.findViewById(R.id.tv_like_count);
                tvCommentCount = view.findViewById(R.id.tv_comment_count);
                FontManager.setFont(getContext(), "Roboto-Light.ttf", tvLikeCount);
                FontManager.setFont(getContext(), "Roboto-Light.ttf", tvCommentCount);
                FontManager.setFont(getContext(), "Roboto-Light.ttf", txtCaption);
            }
        }
    }

    /**
     * Shows suggested feed items as thumbnail cards with titles; tapping one opens that discussion
     * through the base activity.
     */
    private class SuggestedItemAdapter extends RecyclerView.Adapter<SuggestedItemAdapter.SuggestedItemViewHolder> {

        private ArrayList<NewsFeedItem> newsFeedItems;
        /**
         * The constructor always overwrites this default with the value passed in.
         */
        private String textColor = "#FFFFFF";

        public SuggestedItemAdapter(ArrayList<NewsFeedItem> newsFeedItems, String textColor) {
            this.newsFeedItems = newsFeedItems;
            this.textColor = textColor;
        }

        @NonNull
        @Override
        public SuggestedItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.related_video_layout, null);
            return new SuggestedItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SuggestedItemViewHolder holder, int position) {
            try {
                NewsFeedItem newsFeedItem = newsFeedItems.get(position);
                if (newsFeedItem != null) {
                    holder.suggestedViewDescription.setText(newsFeedItem.getDisplayTitle(getContext()));
                    // The listener reads the list again at the position captured during binding,
                    // rather than holding the item itself.
                    holder.itemView.setOnClickListener(view -> {
                        getBaseActivity().openDiscussion(newsFeedItems.get(position), false, null, null);
                    });
                    if (newsFeedItem != null) {
                        try {
                            // Items with a blank image URL get no background or image load, so a
                            // recycled holder can still show the previous item's image.
                            if (!StringUtils.isBlank(newsFeedItem.getAftyDiscussionImageUrl())) {
                                holder.suggestedVideoImage.setBackground(getCorneredBack());
                                // Clipping to the outline lets the cornered background round the
                                // loaded image's corners.
                                holder.suggestedVideoImage.setClipToOutline(true);
                                ImageHelper.displayDefaultImage(newsFeedItem.getAftyDiscussionImageUrl(), holder.suggestedVideoImage, new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String s, View view) {

                                    }

                                    @Override
                                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                                        // Retries the same URL once; passing a null listener means
                                        // a second failure does not trigger another retry.
                                        ImageHelper.displayDefaultImage(s, (ImageView) view, null);

                                    }

                                    @Override
                                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                                    }

                                    @Override
                                    public void onLoadingCancelled(String s, View view) {
                                        // A cancelled load is retried the same way as a failed
                                        // one.
                                        ImageHelper.displayDefaultImage(s, (ImageView) view, null);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            AndroidLogger.logException(e.getMessage());
                        }
                    }
                }
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }

        @Override
        public int getItemCount() {
            // The count follows the list passed to the constructor, so changes to that list need
            // the adapter notified to appear.
            return newsFeedItems.size();
        }

        /**
         * Holds the thumbnail and title views of a suggested item card.
         */
        public class SuggestedItemViewHolder extends RecyclerView.ViewHolder {
            private ImageView suggestedVideoImage;
            private TextView suggestedViewDescription;

            public SuggestedItemViewHolder(@NonNull View itemView) {
                super(itemView);
                suggestedVideoImage = itemView.findViewById(R.id.suggested_image);
                suggestedViewDescription = itemView.findViewById(R.id.suggested_video_description);
                try {
                    // Applied once per holder; a color string parseColor rejects is logged and the
                    // title keeps its layout color.
                    suggestedViewDescription.setTextColor(Color.parseColor(textColor));
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }
            }
        }
    }

}
