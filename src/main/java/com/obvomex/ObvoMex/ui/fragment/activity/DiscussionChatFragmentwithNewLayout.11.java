/*
 * Binds feed items to chat-style discussion cards: it fills the header (avatar, name, byline, lock
 * state, relative time, group tags), the footer (like and comment counts, action listeners, theme
 * colours) and the card image chosen by item type and unlock type. Every populate method reads and
 * writes views through a recycled BaseViewHolder, so each one sets visibility in both directions
 * to clear a previous card's state. Theme colours come from the item's own NewsFeedThemeInfo, then
 * the static themeAttr (new-card footer only), then mainFeedAsNewsFeedThemeInfo, then app
 * defaults. cardLayoutType decides whether the old or new footer is built, and clicks on icons and
 * images are routed back to the fragment's onClick with the item, convertView and holder.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedThemeInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.data.LockedContentCard;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.adapter.FeedForumParentAdapter;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.AccessLevelBottomSheetFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.widget.CircularImageView;
import com.obvomex.ObvoMex.ui.widget.TagView;
import com.obvomex.ObvoMex.ui.widget.lock.LockLayout;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.FontManager;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.StringUtils;
import java.util.ArrayList;

public class DiscussionChatFragmentwithNewLayout extends BaseChatFragment<DiscussionMessage> implements AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener, BaseFragment.DownloaderListener, IDialogListener, Popup.DefaultPopupClickListener {

    /**
     * Static and public, so it is shared by every instance; only the new-card footer reads it, as
     * the fallback between the item's theme and mainFeedAsNewsFeedThemeInfo.
     */
    public static NewsFeedThemeInfo themeAttr = null;
    /**
     * Static, so a value stored through setFeedType is seen by all instances of this fragment.
     */
    private static NewsFeedAdapter.FeedType feedType = NewsFeedAdapter.FeedType.REGULAR_FEED;
    /**
     * Supplies resources for the plural count strings, and is cast to BaseActivity to get the
     * fragment manager for the bottom sheet.
     */
    private Activity mActivity;
    /**
     * SQUARE picks the square avatar view in populateUserInfo; any other value, null included,
     * picks the round one.
     */
    private ObvoMexClient.SHAPE_FEED_TOPIC feedTopicShape;
    /**
     * Theme used when a card carries no theme info of its own.
     */
    private NewsFeedThemeInfo mainFeedAsNewsFeedThemeInfo;
    /**
     * When true the header shows the card's relative time; when false the time view's visibility
     * is not touched here.
     */
    private boolean doShowTimeStamp;
    /**
     * Passed to the avatar loads and to the ad profile-bar helper in populateUserInfo.
     */
    private DisplayImageOptions imageOptions;

    /**
     * Holder for video cards with metadata; it looks up four extra views by id, and
     * setMetaDataSubscriberInfo hides topRightLayout on it.
     */
    private static class VideoWithMetaDataViewHolder extends BaseViewHolder {

        TextView cardTitle;
        TextView cardTopic;
        CircularImageView ivCardLogo;
        View topRightLayout;

        private VideoWithMetaDataViewHolder(final View itemView) {
            super(itemView);
            cardTitle = itemView.findViewById(R.id.meta_data_title);
            cardTopic = itemView.findViewById(R.id.meta_data_feed_topic);
            ivCardLogo = itemView.findViewById(R.id.meta_data_logo);
            topRightLayout = itemView.findViewById(R.id.topRightLayout);
        }
    }

    public enum CardLayout {
        OLD_CARD, NEW_CARD
    }

    /**
     * Header fill that always uses the round avatar view and has no main-feed theme fallback: with
     * no item theme it shows the community icon and the client's card header title. With
     * photoLoading false only the image load is skipped, while name, byline, lock, time and tags
     * are still set.
     */
    private void populateUserInfoAAP(@NonNull final NewsFeedItem item, @NonNull final BaseViewHolder holder, final boolean photoLoading) {

        final NewsFeedThemeInfo newsFeedThemeInfo = item.getThemeInfo();
        if (newsFeedThemeInfo != null) {
            if (photoLoading) {
                ImageHelper.displayAvatarImage(newsFeedThemeInfo.getLogo_image(), holder.ivUserPicture);
            }
            holder.tvUserName.setText(newsFeedThemeInfo.getName());
        } else {
            if (photoLoading) {
                ImageHelper.displayAvatarImage(AppSession.getInstance().getCommunity().getIconUrl(), holder.ivUserPicture);
            }
            holder.tvUserName.setText(AppSession.getInstance().getObvoMexClient().getCard_header_title());
        }


        // A blank byline hides the sub-header, so a recycled holder never keeps a previous card's
        // byline.
        String profileBarText = AppUtils.getBylineText(newsFeedThemeInfo);
        if (!StringUtils.isBlank(profileBarText)) {
            holder.tvUserSubHeaderText.setVisibility(View.VISIBLE);
            holder.tvUserSubHeaderText.setText(profileBarText);
        } else {
            holder.tvUserSubHeaderText.setVisibility(View.GONE);
        }

        // Only holders whose layout has a lock view get the lock check; the cast assumes that view
        // is a LockLayout.
        if (holder.locked_layout != null)
            ((LockLayout) holder.locked_layout).checkLockCondition(item);

        // The time view is only ever made visible here, never hidden.
        if (doShowTimeStamp) {
            holder.tvTime.setVisibility(View.VISIBLE);
            String dataTime = DateUtils.timeDiffBetweenNow(item.getCardDate(), getContext(), false);
            holder.tvTime.setText(dataTime);
        }

        // When groups are not active the tag view is left in whatever state the holder already
        // had.
        if (AppUtils.isGroupActive()) {
            setGroupTags(holder.tagView, item);
        }

    }

    /**
     * Stores the locked-card list as a Serializable under the "map" key in the sheet's arguments
     * and shows it through the activity's support fragment manager; mActivity must be a
     * BaseActivity or the cast throws.
     */
    private void setContentLockedOnBottomSheet(ArrayList<LockedContentCard> lockedContentCards, NewsFeedItem item) {
        AccessLevelBottomSheetFragment bottomSheetDialog = new AccessLevelBottomSheetFragment();
        Bundle args = new Bundle();
        args.putSerializable("map", lockedContentCards);
        bottomSheetDialog.setArguments(args);
        bottomSheetDialog.show(((BaseActivity) mActivity).getSupportFragmentManager(), "Bottom Sheet Dialog Fragment");


    }

    /**
     * Header fill for the current layout: the name and logo come from the item's theme, else
     * mainFeedAsNewsFeedThemeInfo, else the community icon and client card header title.
     */
    private void populateUserInfo(@NonNull final NewsFeedItem item, @NonNull final BaseViewHolder holder, final boolean photoLoading) {
        ImageView imageView;
        NewsFeedThemeInfo newsFeedThemeInfo = item.getThemeInfo();
        if (newsFeedThemeInfo == null) {
            newsFeedThemeInfo = mainFeedAsNewsFeedThemeInfo;
        }
        // Exactly one of the two avatar views stays visible, and the chosen one is the view that
        // receives the logo and the ad override below.
        if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
            holder.ivUserPicture.setVisibility(View.GONE);
            holder.ivUserPictureSquare.setVisibility(View.VISIBLE);
            imageView = holder.ivUserPictureSquare;
        } else {
            holder.ivUserPicture.setVisibility(View.VISIBLE);
            holder.ivUserPictureSquare.setVisibility(View.GONE);
            imageView = holder.ivUserPicture;
        }
        if (newsFeedThemeInfo != null) {
            if (photoLoading) {
                ImageHelper.displayAvatarImage(newsFeedThemeInfo.getLogo_image(), imageView, imageOptions);
            }
            holder.tvUserName.setText(newsFeedThemeInfo.getName());
        } else {
            if (photoLoading) {
                ImageHelper.displayAvatarImage(AppSession.getInstance().getCommunity().getIconUrl(), imageView, imageOptions);
            }
            holder.tvUserName.setText(AppSession.getInstance().getObvoMexClient().getCard_header_title());
        }

        String profileBarText = AppUtils.getBylineText(newsFeedThemeInfo);
        if (!StringUtils.isBlank(profileBarText)) {
            holder.tvUserSubHeaderText.setVisibility(View.VISIBLE);
            holder.tvUserSubHeaderText.setText(profileBarText);
        } else {
            holder.tvUserSubHeaderText.setVisibility(View.GONE);
        }

        // Runs after the defaults are written, so for ad items the helper's values replace the
        // name, byline and avatar set above.
        FeedForumParentAdapter.setCardProfileBarInCaseOfAd(item, holder.tvUserSubHeaderText, holder.tvUserName, imageView, imageOptions);

        if (holder.locked_layout != null)
            ((LockLayout) holder.locked_layout).checkLockCondition(item);

        if (doShowTimeStamp) {
            holder.tvTime.setVisibility(View.VISIBLE);
            String dataTime = DateUtils.timeDiffBetweenNow(item.getCardDate(), getContext(), false);
            holder.tvTime.setText(dataTime);
        }

        if (AppUtils.isGroupActive()) {
            setGroupTags(holder.tagView, item);
        }

    }

    /**
     * A null or empty group list hides the tag view; otherwise the view is shown and the groups
     * are handed to addTags.
     */
    private void setGroupTags(TagView tagView, NewsFeedItem newsFeedItem) {
        ArrayList<GroupItem> groupItems = newsFeedItem.getForum_groups();
        if (groupItems == null) {
            tagView.setVisibility(View.GONE);
            return;
        }
        if (groupItems.size() == 0) {
            tagView.setVisibility(View.GONE);
            return;
        }
        tagView.setVisibility(View.VISIBLE);
        tagView.addTags(groupItems);
    }

    public NewsFeedAdapter.FeedType getFeedType() {
        return feedType;
    }

    /**
     * Ignored while the layout is NEW_CARD; otherwise the static field is changed for every
     * instance.
     */
    public void setFeedType(final NewsFeedAdapter.FeedType feedType) {
        if (cardLayoutType != NewsFeedAdapter.CardLayout.NEW_CARD)
            DiscussionChatFragmentwithNewLayout.feedType = feedType;
    }

    /**
     * Adjusts the like, comment, menu and favourite icons first, then builds either the new-card
     * footer or the old single-line summary, and in both cases finishes with setLikeDataNewsFeed.
     */
    private void populateDiscussionDetails(final NewsFeedItem item, @NonNull final BaseViewHolder holder, final View convertView) {

        AppUtils.changeLikeCommentShareOnCondition(holder.ivLike, holder.ivComment, holder.ivCardActionMenu, holder.ivFavorite);

        if (cardLayoutType == NewsFeedAdapter.CardLayout.NEW_CARD) {
            populateDiscussionDetailsForNewCard(item, holder, convertView);
        } else {
            // Example: 0 comments and 3 likes hides tvComment, then shows it again with only the
            // likes text; 5 comments and 2 likes first writes the comments text, then overwrites
            // it with the likes text, a space and the comments text; 0 and 0 leaves it hidden.
            int commentCount = 0;
            if (item.getTotalComments() == 0) {
                holder.tvComment.setVisibility(View.GONE);
            } else {
                commentCount = item.getTotalComments();
                holder.tvComment.setVisibility(View.VISIBLE);
                // The plural form is picked from the raw count while the shown number is the
                // compacted one from formatRelativeNumber; Html.fromHtml renders any markup in the
                // plural strings.
                holder.tvComment.setText(Html.fromHtml(mActivity.getResources().getQuantityString(R.plurals.comments, commentCount, StringUtils.formatRelativeNumber(commentCount))));
            }
            if (item.getLikes_count() > 0) {
                int likeCount = item.getLikes_count();
                holder.tvComment.setVisibility(View.VISIBLE);
                if (commentCount > 0) {
                    holder.tvComment.setText(Html.fromHtml(mActivity.getResources().getQuantityString(R.plurals.likes, likeCount, StringUtils.formatRelativeNumber(likeCount)) + " " + mActivity.getResources().getQuantityString(R.plurals.comments, commentCount, StringUtils.formatRelativeNumber(commentCount))));
                } else {
                    holder.tvComment.setText(Html.fromHtml(mActivity.getResources().getQuantityString(R.plurals.likes, likeCount, StringUtils.formatRelativeNumber(likeCount))));
                }
            }
            // Rebuilt on every bind, so a recycled view always reports the current item; menu,
            // favourite and like share this one listener and are told apart inside onClick by the
            // view passed in.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    DiscussionChatFragmentwithNewLayout.this.onClick(v, item, convertView, holder);
                }
            };
            holder.ivCardActionMenu.setOnClickListener(clickListener);
            holder.ivFavorite.setOnClickListener(clickListener);
            holder.ivLike.setOnClickListener(clickListener);
            // Whether the long press is consumed is decided by the fragment's onLongClick for this
            // item.
            holder.ivLike.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {
                    return DiscussionChatFragmentwithNewLayout.this.onLongClick(v, item);
                }
            });

            // Defaults when no theme applies: the default text colour for the icons and the CMS
            // primary colour for the like-name count.
            int color = ContextCompat.getColor(getContext(), R.color.default_text_color);
            int primaryColor = AppUtils.getObvomexPrimaryColorCms(getContext());
            NewsFeedThemeInfo themeInfo = item.getThemeInfo();
            if (themeInfo == null)
                themeInfo = mainFeedAsNewsFeedThemeInfo;

            // A parse failure on the first colour keeps both defaults; a failure on the second
            // keeps the first parsed colour and the default primary colour.
            try {
                if (themeInfo != null) {
                    if (!TextUtils.isEmpty(themeInfo.getFooter_text_color()))
                        color = Color.parseColor(themeInfo.getCard_sub_text_color());
                    if (!TextUtils.isEmpty(themeInfo.getFooter_text_color()))
                        primaryColor = Color.parseColor(themeInfo.getCard_abutton_color());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Applied outside the try, so the icons and like-name count are recoloured on every
            // bind, even after a parse error.
            holder.ivCardActionMenu.setColorFilter(color);
            holder.ivComment.setColorFilter(color);
            holder.tvLikeNameCount.setTextColor(primaryColor);
        }

        setLikeDataNewsFeed(holder, item);
    }

    /**
     * New-card footer: the summary line is hidden and likes and comments get their own count
     * views, each null-checked because a layout may not contain them.
     */
    private void populateDiscussionDetailsForNewCard(final NewsFeedItem item, @NonNull final BaseViewHolder holder, final View convertView) {
        holder.tvComment.setVisibility(View.GONE);

        // Example: 0 hides the comment count; any positive count is shown in the compact form that
        // formatRelativeNumber returns.
        int commentCount = item.getTotalComments();

        if (commentCount == 0) {
            if (holder.tvCommentCount != null)
                holder.tvCommentCount.setVisibility(View.GONE);
        } else {
            if (holder.tvCommentCount != null) {
                holder.tvCommentCount.setVisibility(View.VISIBLE);
                holder.tvCommentCount.setText(StringUtils.formatRelativeNumber(commentCount));
            }
        }

        int likeCount = item.getLikes_count();
        if (likeCount > 0) {
            if (holder.tvLikeCount != null) {
                holder.tvLikeCount.setVisibility(View.VISIBLE);
                holder.tvLikeCount.setText(StringUtils.formatRelativeNumber(likeCount));
            }
        } else {
            if (holder.tvLikeCount != null)
                holder.tvLikeCount.setVisibility(View.GONE);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                DiscussionChatFragmentwithNewLayout.this.onClick(v, item, convertView, holder);
            }
        };
        holder.ivCardActionMenu.setOnClickListener(clickListener);
        holder.ivLike.setOnClickListener(clickListener);
        holder.ivFavorite.setOnClickListener(clickListener);
        holder.ivLike.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                return DiscussionChatFragmentwithNewLayout.this.onLongClick(v, item);
            }
        });
        try {
            // Theme order here is the item's own theme, then the static themeAttr, then
            // mainFeedAsNewsFeedThemeInfo.
            NewsFeedThemeInfo themeInfo = item.getThemeInfo() != null ? item.getThemeInfo() : themeAttr;
            if (themeInfo == null)
                themeInfo = mainFeedAsNewsFeedThemeInfo;
            int color = ContextCompat.getColor(getContext(), R.color.default_text_color);
            int primaryColor = AppUtils.getObvomexPrimaryColorCms(getContext());
            // Each colour is replaced only when its theme string is non-empty, so a theme can
            // override one colour and keep the default for the other.
            if (themeInfo != null) {
                if (!TextUtils.isEmpty(themeInfo.getFooter_text_color()))
                    color = Color.parseColor(themeInfo.getFooter_text_color());
                if (!TextUtils.isEmpty(themeInfo.getCard_abutton_color()))
                    primaryColor = Color.parseColor(themeInfo.getCard_abutton_color());
            }

            // These writes are inside the try, so if any colour string fails to parse, none of the
            // colours, fonts or background below are applied and the holder keeps its previous
            // look.
            holder.ivCardActionMenu.setColorFilter(color);
            holder.ivComment.setColorFilter(color);
            holder.tvLikeNameCount.setTextColor(primaryColor);
            if (holder.tvComment != null)
                FontManager.setFont(getContext(), "Roboto-Light.ttf", holder.tvCommentCount);
            if (holder.tvLikeCount != null)
                FontManager.setFont(getContext(), "Roboto-Light.ttf", holder.tvLikeCount);

            // tvLikeNameCount is first given primaryColor above and then the footer colour here,
            // so it ends up with the footer colour.
            if (holder.tvLikeCount != null)
                holder.tvLikeCount.setTextColor(color);
            if (holder.tvCommentCount != null)
                holder.tvCommentCount.setTextColor(color);
            if (holder.tvLikeNameCount != null)
                holder.tvLikeNameCount.setTextColor(color);
            // The footer background is changed only when the theme supplies a value; otherwise it
            // keeps the holder's current background.
            if (holder.discussionActionsLayout != null) {
                if (themeInfo.getFooter_background_color() != null)
                    holder.discussionActionsLayout.setBackgroundColor(Color.parseColor(themeInfo.getFooter_background_color()));
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hides the top-right area of a metadata video card and applies the lock check when the holder
     * has a lock view.
     */
    private void setMetaDataSubscriberInfo(@NonNull final NewsFeedItem item, @NonNull final VideoWithMetaDataViewHolder holder) {
        holder.topRightLayout.setVisibility(View.GONE);
        if (holder.locked_layout != null)
            ((LockLayout) holder.locked_layout).checkLockCondition(item);

    }

    /**
     * Resets the loading spinner and access overlay, shows the play icon for video-like types,
     * picks the image URL and then draws either the Facebook social block or the plain image.
     */
    private void populateCardImageInfo(NewsFeedItem item, BaseViewHolder holder, View convertView) {
        holder.ivImage.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  DiscussionChatFragmentwithNewLayout.this.onClick(v, item, convertView, holder);
                                              }
                                          }
        );
        holder.pbImageLoading.setVisibility(View.GONE);
        if (holder.access_level_overlay != null)
            holder.access_level_overlay.setVisibility(View.GONE);


        // The type is lowercased before matching, so the lowercase case labels match any casing;
        // socialitem shows the play icon only when its content action is "video", ignoring case.
        switch (item.getType().toLowerCase()) {
            case "video":
            case "movie":
            case "seasonepisode":
            case "movieextra":
            case "episode":
            case "series":
            case "seasonextra":
                holder.ivVideoPlayerState.setVisibility(View.VISIBLE);
                break;
            case "socialitem":
                if (item.getContent().getAction().equalsIgnoreCase("video"))
                    holder.ivVideoPlayerState.setVisibility(View.VISIBLE);
                else
                    holder.ivVideoPlayerState.setVisibility(View.GONE);
                break;
            default:
                holder.ivVideoPlayerState.setVisibility(View.GONE);
                break;
        }

        // Catalogue types (movie, movieextra, season, seasonepisode, episode, seasonextra) use the
        // original URL of the content thumbnail; every other type uses the discussion image URL.
        // Example: "Season" takes the thumbnail but gets no play icon, while "video" gets the play
        // icon and the discussion image.
        String pictureUrl = "";
        if (item.getType().toLowerCase().equalsIgnoreCase("movie")
                || item.getType().toLowerCase().equalsIgnoreCase("movieextra")
                || item.getType().toLowerCase().equalsIgnoreCase("season")
                || item.getType().toLowerCase().equalsIgnoreCase("seasonepisode")
                || item.getType().toLowerCase().equalsIgnoreCase("episode")
                || item.getType().toLowerCase().equalsIgnoreCase("seasonextra")
        ) {
            pictureUrl = item.getContent().getImages().getThumbnail().getOriginalUrl();
        } else {
            pictureUrl = item.getAftyDiscussionImageUrl();
        }
        // Without an image, cards with one of these unlock types show the community hero image
        if ((item.getUnlockType() == 2
                || item.getUnlockType() == 4
                || item.getUnlockType() == 1
                || item.getUnlockType() == 3
                || item.getUnlockType() == 5)
                && StringUtils.isBlank(pictureUrl)) {
            pictureUrl = AppSession.getInstance().getCommunity().getHeroImageUrl();
        }

        // Facebook social items skip the computed pictureUrl entirely: the image view is hidden
        // and setSocialImage is called with a null URL. The network match is case-sensitive.
        if (item.getType().toLowerCase().equals("socialitem") && item.getContent().getNetwork().equals("facebook")) {
            if (holder.relativeLayoutSocial != null)
                holder.relativeLayoutSocial.setVisibility(View.VISIBLE);
            holder.ivImage.setVisibility(View.GONE);
            setSocialImage(null, holder, item, convertView);
        } else {
            if (holder.relativeLayoutSocial != null)
                holder.relativeLayoutSocial.setVisibility(View.GONE);
            holder.ivImage.setVisibility(View.VISIBLE);
            setImage(pictureUrl, holder, item);
        }
    }

    /**
     * Referral cards always take their image from the content's card_image, never show the play
     * icon, and hide the access overlay and spinner before loading it.
     */
    private void populateReferralCardImageInfo(NewsFeedItem item, BaseViewHolder holder, View convertView) {
        holder.ivImage.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  DiscussionChatFragmentwithNewLayout.this.onClick(v, item, convertView, holder);
                                              }
                                          }
        );
        holder.pbImageLoading.setVisibility(View.GONE);
        holder.access_level_overlay.setVisibility(View.GONE);
        holder.ivVideoPlayerState.setVisibility(View.GONE);

        String pictureUrl = item.getContent().getCard_image();


        setImage(pictureUrl, holder, item);
    }


}
