/*
 * Binds like, favorite and comment state onto discussion, news-feed and cover-photo cards in a
 * chat fragment, and sends group favorite and unfavorite requests. Each setLikeData method picks a
 * selected and an unselected tint, from the app's primary color and a fallback gray or text color
 * unless a theme gives its own, and then fills an optional like-count bar. The public
 * cardLayoutView field selects old or new card behavior, both when a ViewHolder is built and when
 * counts are drawn. updateLikeAndCommentsforFeeds also records the new counts in
 * LikeAndCommentTracker and broadcasts them so other screens can refresh. The audio and download
 * callbacks do nothing here.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.CoverPhotoBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.GalleryDetailTheme;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedThemeInfo;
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
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.ArrayList;
import java.util.List;

public class DiscussionChatFragmentwithCardUi extends BaseChatFragment<DiscussionMessage> implements AudioPlayerInterface.AudioPlayerCallback,
        BaseActivity.BackButtonListener, BaseFragment.DownloaderListener,
        IDialogListener, Popup.DefaultPopupClickListener {

    /**
     * Read when a ViewHolder is built and each time counts or colors are bound, so it must be set
     * before holders are created; holders built while it is OLD_CARD never get the new-card views.
     */
    public CardLayout cardLayoutView;
    private GalleryDetailTheme galleryDetailTheme;
    /**
     * The null check in setLikeDataGroup is on this field, and the like-count bar is written into
     * it rather than into the holder passed in.
     */
    private Holder.DiscussionItemHolder discussionItemHolder;
    /**
     * Fallback theme for news items whose own theme info is null.
     */
    private NewsFeedThemeInfo mainFeedAsNewsFeedThemeInfo;
    /**
     * Source of the new-card like and comment count views used by updateLikeAndCommentsforFeeds,
     * whatever holder that method was given.
     */
    private BaseViewHolder newsFeedHolder;
    /**
     * Must be non-null for setLikeDataCoverPhoto to do anything; its like-count bar is the one
     * filled there.
     */
    private ViewHolder coverPhotoHolder;
    /**
     * Shown only when a feed item has zero comments; it may be null, so it is checked before use.
     */
    private TextView noItemTextView;
    private View bottomSeperatorLine;
    /**
     * Appending hashCode() gives each fragment instance its own request tag, so two live instances
     * do not share favorite responses.
     */
    private final String TAG_FAVORITE_GROUP = "discussionsfragment_fevorite_group" + hashCode();
    private final String TAG_UN_FAVORITE_GROUP = "discussionsfragment_unfevorite_group" + hashCode();
    /**
     * Supplies the Resources for the plural comment and like strings, so it must be set before
     * updateLikeAndCommentsforFeeds runs.
     */
    private Activity mActivity;

    /*
     *  Enum used to identify card Layouts.
     */
    public enum CardLayout {
        OLD_CARD,
        NEW_CARD
    }

    /**
     * Inner, not static, class, so its constructor reads the fragment's current cardLayoutView and
     * context.
     */
    public class ViewHolder {
        TextView txtCaption;
        TextView tvComment;
        ImageView img;
        View progressBar;
        View top_margin;
        ImageView ivLike;
        ImageView ivFavorite;
        ImageView ivComment;
        ImageView ivShare;
        View likeCountBarLayout;
        View actionsLayout;
        TextView tvLikeNameCount, tvLikeCount,tvCommentCount;
        List<ImageView> likeEmojiList;

        public ViewHolder(View view) {
            txtCaption = view.findViewById(R.id.txt_caption);
            tvComment = view.findViewById(R.id.tv_comment);
            img = view.findViewById(R.id.list_image);
            ivLike = view.findViewById(R.id.ivLike);
            ivFavorite = view.findViewById(R.id.ivFavorite);
            // Looked up through a different R class than the other views.
            ivComment = view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.ivComment);
            // Hidden by default and made visible again only for NEW_CARD below, so old cards never
            // show a comment button.
            ivComment.setVisibility(View.GONE);
            ivShare = view.findViewById(R.id.ivCardActionMenu);
            progressBar = view.findViewById(R.id.loaderView);
            top_margin = view.findViewById(R.id.gallery_list_top_margin);
            likeCountBarLayout = view.findViewById(R.id.like_count_bar_layout);
            tvLikeNameCount = view.findViewById(R.id.tv_like_name_count);
            // Always three slots in this order, to be filled by
            // AppUtils.setLikeCountBarEmojiImages from the like frequency.
            likeEmojiList = new ArrayList<>();
            likeEmojiList.add((ImageView) view.findViewById(R.id.firstEmoji));
            likeEmojiList.add((ImageView) view.findViewById(R.id.secondEmoji));
            likeEmojiList.add((ImageView) view.findViewById(R.id.thirdEmoji));
            // These views exist only on new cards; for OLD_CARD actionsLayout, tvLikeCount and
            // tvCommentCount stay null, which is why later code checks the count views for null.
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
     * Tints the like and favorite icons of a group card, then shows or hides the like-count bar.
     * Colors start as the CMS primary color (selected) and darker gray (unselected); a non-empty
     * button color or sub-text color in the saved main theme replaces each one.
     */
    private void setLikeDataGroup(final Holder.DiscussionItemHolder groupItemHolder, final Group group) {
        if (discussionItemHolder == null || getContext() == null)
            return;
        FeaturedFeeds feeds = SharedPref.getInstance(getActivity()).getMainThemeInfoObject();

        int selectedColor = AppUtils.getObvomexPrimaryColorCms(getActivity());
        int unSelectedColor = ContextCompat.getColor(getContext(), android.R.color.darker_gray);
        if (feeds != null) {
            if (!TextUtils.isEmpty(feeds.getCard_abutton_color())) {
                selectedColor = Color.parseColor(feeds.getCard_abutton_color());
            }
            if (!TextUtils.isEmpty(feeds.getCard_sub_text_color())) {
                unSelectedColor = Color.parseColor(feeds.getCard_sub_text_color());
            }
        }
        //Updating Like and Un-like icon
        if (groupItemHolder.ivLike != null) {
            AppUtils.setLikeIconFilterGroup(groupItemHolder.ivLike, group, selectedColor, unSelectedColor);
            groupItemHolder.ivLike.invalidate();
        }
        if (groupItemHolder.ivFavorite != null) {
            // Selected tint when the group is a favorite, unselected otherwise.
            groupItemHolder.ivFavorite.setColorFilter(!group.isIs_favorite() ? unSelectedColor : selectedColor);
            groupItemHolder.ivFavorite.invalidate();
        }

        //Like Count Bar Layout
        if (AppSession.getInstance().getObvoMexClient().isImprovisedLikes() && group.getLikes_count() > 0) {
            discussionItemHolder.likeCountBarLayout.setVisibility(View.VISIBLE);
            int totalLikeCount = group.getLikes_count();
            boolean isLiked = group.isLikedBy();
            discussionItemHolder.tvLikeNameCount.setText(
                    AppUtils.getLikeUserBarText(getContext(), totalLikeCount, isLiked, group.getLikedByUsers()));
            AppUtils.setLikeCountBarEmojiImages(discussionItemHolder.likeEmojiList, group.getLikeFrequency());
            // The listener captures this group, so a tap opens the like detail for the group's id
            // with its current like frequency.
            discussionItemHolder.likeCountBarLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApplicationPager.openLikeDetailScreen(getActivity(), group.getId(), group.getLikeFrequency(), false);
                }
            });
        } else {
            discussionItemHolder.likeCountBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same tinting flow as for groups, but colors come from the item's own theme, or the main feed
     * theme when the item has none.
     */
    private void setLikeDataNewsFeed(final BaseViewHolder newsItemHolder, final NewsFeedItem item) {
        if (newsItemHolder == null || getContext() == null)
            return;

        NewsFeedThemeInfo theme;
        if (item.getThemeInfo() == null) {
            theme = mainFeedAsNewsFeedThemeInfo;
        } else {
            theme = item.getThemeInfo();
        }
        // Icon tinting failures, such as a theme color string Color.parseColor rejects, are logged
        // and skipped; the like-count bar below is still updated.
        try {

            int selectedColor = AppUtils.getObvomexPrimaryColorCms(getContext());
            int unSelectedColor = ContextCompat.getColor(getContext(), R.color.default_text_color);
            if (theme != null) {
                if (!TextUtils.isEmpty(theme.getCard_sub_text_color())) {
                    unSelectedColor = Color.parseColor(theme.getCard_sub_text_color());
                }
                if (!TextUtils.isEmpty(theme.getCard_abutton_color())) {
                    selectedColor = Color.parseColor(theme.getCard_abutton_color());
                }
                // For NEW_CARD a non-empty footer text color overrides the sub-text color chosen
                // above. For example, with both set, the unselected tint is the footer color. Old
                // cards keep the sub-text color.
                if (cardLayoutView == CardLayout.NEW_CARD) {
                    if (!TextUtils.isEmpty(theme.getFooter_text_color())) {
                        unSelectedColor = Color.parseColor(theme.getFooter_text_color());
                    }
                } else {
                    if (!TextUtils.isEmpty(theme.getCard_sub_text_color())) {
                        unSelectedColor = Color.parseColor(theme.getCard_sub_text_color());
                    }
                }
            }

            AppUtils.setLikeIconFilter(newsItemHolder.ivLike, item, selectedColor, unSelectedColor);
            newsItemHolder.ivFavorite.setColorFilter(!item.is_favorite() ? unSelectedColor : selectedColor);
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }

        //Like Count Bar Layout
        if (AppSession.getInstance().getObvoMexClient().isImprovisedLikes() && item.getLikes_count() > 0) {
            newsItemHolder.likeCountBarLayout.setVisibility(View.VISIBLE);
            int totalLikeCount = item.getLikes_count();
            // Liked state is worked out from the signed-in main user's id rather than a stored
            // flag.
            boolean isLiked = item.isLikedBy(AppSession.getInstance().getMainUser().getId());
            newsItemHolder.tvLikeNameCount.setText(
                    AppUtils.getLikeUserBarText(getContext(), totalLikeCount,
                            isLiked, item.getLikedByUsers()));
            AppUtils.setLikeCountBarEmojiImages(newsItemHolder.likeEmojiList, item.getLikeFrequency());
            newsItemHolder.likeCountBarLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like details for a feed item are keyed by its discussion id, not its item
                    // id.
                    ApplicationPager.openLikeDetailScreen(getActivity(), item.getAftyDiscussionId(), item.getLikeFrequency(), false);
                }
            });
        } else {
            newsItemHolder.likeCountBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the combined comment and like summary, tints icons, fills new-card counters, then
     * shares the new state. A failure at any step logs the message and skips every step after it,
     * including the tracker update and the broadcast.
     */
    private void updateLikeAndCommentsforFeeds(BaseViewHolder holder, NewsFeedItem item) {
        try {
            int commentcount = 0;
            // Zero comments shows the empty-state text, hides the separator and hides the summary
            // line; a like count below can make the summary visible again.
            if (item.getTotalComments() == 0) {
                if (noItemTextView != null) {
                    noItemTextView.setVisibility(View.VISIBLE);
                }
                bottomSeperatorLine.setVisibility(View.GONE);
                holder.tvComment.setVisibility(View.GONE);
            } else {
                commentcount = item.getTotalComments();

                holder.tvComment.setVisibility(View.VISIBLE);
                holder.tvComment.setText(Html.fromHtml(mActivity.getResources().getQuantityString(R.plurals.comments, commentcount, commentcount)));
            }

            // A positive like count replaces the comment-only text. For example, 3 likes and 2
            // comments give the likes plural for 3, a space, then the comments plural for 2; 3
            // likes and 0 comments give only the likes plural.
            if (item.getLikes_count() > 0) {
                int likeCount = item.getLikes_count();
                holder.tvComment.setVisibility(View.VISIBLE);
                if (commentcount > 0)
                    holder.tvComment.setText(Html.fromHtml(mActivity.getResources().getQuantityString(R.plurals.likes, likeCount, likeCount)
                            + " " + mActivity.getResources().getQuantityString(R.plurals.comments, commentcount, commentcount)));
                else
                    holder.tvComment.setText(Html.fromHtml(mActivity.getResources().getQuantityString(R.plurals.likes, likeCount, likeCount)));
            }


            /*
             * Update the card like and favorite
             */
            setLikeDataNewsFeed(holder, item);


            /*
             * Update comments count for new card
             */
            if (cardLayoutView == CardLayout.NEW_CARD) {
                // The count views come from the newsFeedHolder field, while the like and comment
                // views come from the holder argument.
                updateLikeAndCommentsforFeeds(item, holder.ivLike, holder.tvComment, newsFeedHolder.tvLikeCount, newsFeedHolder.tvCommentCount);
            }

            /*
             * Update item like and comment from any activity
             * */
            LikeAndCommentTracker.getInstance().addItem(item.getId(), item.getLikes_count(), item.getTotalComments(), item.getHas_liked(), item.is_favorite());

            // Broadcasts the same state under a fixed action so registered receivers can update
            // their copy of the item; like frequency is sent as JSON and likers as a parcelable
            // list.
            if (getActivity() != null) {  // Broadcast code
                Intent intent = new Intent("com.obvomex.ObvoMex.intent.action.ACTION_UPDATE_LIKE_COMMENT");
                intent.putExtra("itemID", item.getId());
                intent.putExtra("comment_count", item.getTotalComments());
                intent.putExtra("is_liked", item.getHas_liked());
                intent.putExtra("is_favorite", item.is_favorite());
                intent.putExtra("like_count", item.getLikes_count());
                intent.putExtra("like_type", item.getLikeType().getTypeName());
                intent.putExtra("like_frequency", ConversionHelper.objectToJson(item.getLikeFrequency()));
                intent.putParcelableArrayListExtra("liked_by", item.getLikedByUsers());
                getActivity().sendBroadcast(intent);
            }
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }

    }

    /**
     * New-card counters: hides the summary line and shows bare numbers next to the icons. A zero
     * count becomes INVISIBLE, not GONE, so the icon row keeps its spacing.
     */
    private void updateLikeAndCommentsforFeeds(NewsFeedItem item, ImageView like, TextView cmnt, TextView likeCount, TextView commentCount) {
        cmnt.setVisibility(View.GONE);
        if (likeCount != null) {
            if (item.getLikes_count() == 0) {
                likeCount.setVisibility(View.INVISIBLE);
            } else {
                likeCount.setVisibility(View.VISIBLE);
                // Likes are shown as the raw number, while comments pass through
                // StringUtils.formatRelativeNumber.
                likeCount.setText(String.valueOf(item.getLikes_count()));
            }
        }
        if (commentCount != null) {
            if (item.getTotalComments() == 0) {
                commentCount.setVisibility(View.INVISIBLE);

            } else {
                commentCount.setVisibility(View.VISIBLE);
                commentCount.setText(StringUtils.formatRelativeNumber(item.getTotalComments()));

            }

        }

    }

    /**
     * Cover-photo variant: defaults are the default text color (unselected) and the CMS primary
     * color (selected), replaced by a non-empty text color and pressed grid button color from
     * galleryDetailTheme.
     */
    private void setLikeDataCoverPhoto(final ViewHolder photoItemHolder, final CoverPhotoBean coverPhotoBean) {
        if (coverPhotoHolder == null || getContext() == null)
            return;
        int selectedColor = 0;
        int unSelectedColor = 0;
        try {
            unSelectedColor = ContextCompat.getColor(getContext(), R.color.default_text_color);
            selectedColor = AppUtils.getObvomexPrimaryColorCms(getContext());
            if (galleryDetailTheme != null) {
                if (!TextUtils.isEmpty(galleryDetailTheme.getText_color())) {
                    unSelectedColor = Color.parseColor(galleryDetailTheme.getText_color());
                }
                if (!TextUtils.isEmpty(galleryDetailTheme.getGrid_button_pressed_color())) {
                    selectedColor = Color.parseColor(galleryDetailTheme.getGrid_button_pressed_color());
                }
            }

            // Color errors are caught, logged and skipped, and the like-count bar is still handled
            // after them.
            AppUtils.setLikeIconFilterCoverPhoto(photoItemHolder.ivLike, coverPhotoBean, selectedColor, unSelectedColor);
            if (photoItemHolder.ivFavorite != null) {
                photoItemHolder.ivFavorite.setColorFilter(coverPhotoBean.isIs_favorite() ? selectedColor : unSelectedColor);
                photoItemHolder.ivFavorite.invalidate();
            }
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }

        //Like Count Bar Layout
        if (AppSession.getInstance().getObvoMexClient().isImprovisedLikes() && coverPhotoBean.getLikes_count() > 0) {
            coverPhotoHolder.likeCountBarLayout.setVisibility(View.VISIBLE);
            int totalLikeCount = coverPhotoBean.getLikes_count();
            boolean isLiked = coverPhotoBean.isLikedBy(AppSession.getInstance().getMainUser().getId());
            coverPhotoHolder.tvLikeNameCount.setText(
                    AppUtils.getLikeUserBarText(getContext(), totalLikeCount, isLiked,
                            coverPhotoBean.getLikedByUser()));
            AppUtils.setLikeCountBarEmojiImages(coverPhotoHolder.likeEmojiList, coverPhotoBean.getLikeFrequency());
            coverPhotoHolder.likeCountBarLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens like details using the photo's discussion id.
                    ApplicationPager.openLikeDetailScreen(getActivity(), coverPhotoBean.getAftyDiscussionId(), coverPhotoBean.getLikeFrequency(), false);
                }
            });
        } else {
            coverPhotoHolder.likeCountBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Asks to mark a group as a favorite, passing the group id as a query parameter; uuid is sent
     * as the Authorization header with the device UDID.
     */
    private void requestFavoriteGroup(String uuid, String groupId) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setHeaderParameter("Authorization", uuid);
        builder.setHeaderParameter("device_id", AppDelegate.getUserManager().getUDID());
        builder.setQueryParameter("group_uuid", groupId);
        // The response is matched to this instance by TAG_FAVORITE_GROUP.
        AppDelegate.getAPIClient().request(RequestType.FavoritePost, builder.build(), TAG_FAVORITE_GROUP);
    }

    /**
     * Removing a favorite sends the group id as a path id instead of a query parameter, under its
     * own tag.
     */
    private void requestUnFavoriteGroup(String uuid, String groupId) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setHeaderParameter("Authorization", uuid);
        builder.setHeaderParameter("device_id", AppDelegate.getUserManager().getUDID());
        builder.setPathIds(groupId);
        AppDelegate.getAPIClient().request(RequestType.UnFavoritePost, builder.build(), TAG_UN_FAVORITE_GROUP);
    }

    /**
     * Does nothing when the profile is already attached to the feed topic. Otherwise it opens the
     * profile directly, unless profile access is limited to VIP users and the main user is not
     * VIP; then it shows a dimmed, closable dialog, the new VIP popup if new subscriptions are on
     * and the older become-VIP screen if not.
     */
    private void openUserProfile(GuestUser guestUser) {
        if (!getBaseActivity().isUserProfileAttachedToFeedTopic(guestUser)) {
            MainUser mainUser = AppSession.getInstance().getMainUser();
            //If profile access is limited to VIP users, show the VIP popup to a user who is not VIP
            if (AppUtils.isAccessToUserProfileToVip()) {
                if (mainUser.isObvoMexVip()) {
                    ApplicationPager.openProfile(getActivity(), guestUser.toBundle());
                } else {
                    new DialogActivity.Builder(getActivity())
                            .fragmentClass(AppUtils.isNewSubscriptionEnable() ?
                                    NewVipPopupFragment.class : BecomeVIPFragment.class)
                            .dimBackground(true)
                            .enableCloseButton(true)
                            .show();
                }
            } else {
                ApplicationPager.openProfile(getActivity(), guestUser.toBundle());
            }

        }
    }

    /**
     * Download and audio callbacks from the implemented listener interfaces; none of them does
     * anything here.
     */
    @Override
    public void onShowProgress() {

    }

    @Override
    public void onDownloadCompletion() {

    }

    @Override
    public void onConectionError() {

    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void onAutoResume() {

    }

    /**
     * Returning false means this fragment never asks to handle the lock-screen audio.
     */
    @Override
    public boolean doHandleLockAudio() {
        return false;
    }

    @Override
    public void showDownloadingOptions() {

    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    @Override
    public void resetPlayerInfo(int playerView) {

    }

}
