/*
 * Binds news-feed style cards into the rows of a discussion chat list. Each populate method fills
 * one part of a shared BaseViewHolder from a NewsFeedItem: the header (avatar, name, byline, lock
 * state, timestamp, pin icon, group tags), the footer (like and comment counts, action listeners,
 * theme colours) and the card image. Styling comes from the item's own theme info when present,
 * otherwise from fallbacks such as mainFeedAsNewsFeedThemeInfo, the static themeAttr or the
 * community and client settings in AppSession. Taps and long presses on card views are all
 * forwarded to this fragment's onClick and onLongClick with the item, row view and holder. The
 * static themeAttr and feedType are shared by every instance of the fragment, so setting them in
 * one instance affects all others.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintSet;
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

public class DiscussionChatFragmentwithCardUi extends BaseChatFragment<DiscussionMessage> implements
        AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener, BaseFragment.DownloaderListener,
        IDialogListener, Popup.DefaultPopupClickListener {
    /**
     * Shared by all instances; the new-card footer uses it as the second theme fallback, after the
     * item's own theme and before mainFeedAsNewsFeedThemeInfo.
     */
    public static NewsFeedThemeInfo themeAttr = null;
    /**
     * Static, so a feed type set through one fragment instance is what every instance's
     * getFeedType returns.
     */
    private static NewsFeedAdapter.FeedType feedType = NewsFeedAdapter.FeedType.REGULAR_FEED;
    private Activity mActivity;
    /**
     * Theme used when an item has no theme info of its own, both for the header in
     * populateUserInfo and for the footer colours.
     */
    private NewsFeedThemeInfo mainFeedAsNewsFeedThemeInfo;
    /**
     * Passed to every avatar load in populateUserInfo, including the ad profile bar, but not to
     * populateUserInfoAAP.
     */
    private DisplayImageOptions imageOptions;
    /**
     * SQUARE switches the header to the square avatar view; any other value, including null, keeps
     * the circular one.
     */
    private ObvoMexClient.SHAPE_FEED_TOPIC feedTopicShape;
    /**
     * Controls only whether the timestamp is shown; when false the bind methods leave tvTime's
     * visibility untouched, and the else branch in populateUserInfo also reads it to choose where
     * the pin icon is placed.
     */
    private boolean doShowTimeStamp;

    public NewsFeedAdapter.FeedType getFeedType() {
        return feedType;
    }

    /**
     * The new type is stored only when cardLayoutType is not NEW_CARD; with the new layout the
     * call is silently ignored and the previous static value remains.
     */
    public void setFeedType(NewsFeedAdapter.FeedType type) {
        if (cardLayoutType != NewsFeedAdapter.CardLayout.NEW_CARD) {
            DiscussionChatFragmentwithCardUi.feedType = type;
        }
    }

    /**
     * The methods shown compare cardLayoutType with NewsFeedAdapter.CardLayout, not with this
     * enum.
     */
    public enum CardLayout {OLD_CARD, NEW_CARD}

    /**
     * Adds the view lookups needed by metadata video rows; setMetaDataSubscriberInfo is the method
     * that uses topRightLayout.
     */
    private static class VideoWithMetaDataViewHolder extends BaseViewHolder {
        TextView cardTitle;
        TextView cardTopic;
        CircularImageView ivCardLogo;
        View topRightLayout;

        private VideoWithMetaDataViewHolder(View view) {
            super(view);
            cardTitle = view.findViewById(R.id.meta_data_title);
            cardTopic = view.findViewById(R.id.meta_data_feed_topic);
            ivCardLogo = view.findViewById(R.id.meta_data_logo);
            topRightLayout = view.findViewById(R.id.topRightLayout);
        }
    }

    /**
     * Fills the header with the single circular avatar and default image options. Unlike
     * populateUserInfo, it does not fall back to mainFeedAsNewsFeedThemeInfo, apply the ad profile
     * bar or move the pin icon; it still applies the lock check, the timestamp and group tags.
     */
    private void populateUserInfoAAP(final NewsFeedItem item, final BaseViewHolder holder,
                                     boolean loadImage) {

        NewsFeedThemeInfo themeInfo = item.getThemeInfo();

        if (themeInfo != null) {
            // loadImage false lets a caller refresh the texts without reloading the avatar.
            if (loadImage)
                ImageHelper.displayAvatarImage(themeInfo.getLogo_image(), holder.ivUserPicture);
            holder.tvUserName.setText(themeInfo.getName());
        } else {
            // Without item theme info, the avatar and name come from the community icon and the
            // client's card header title.
            if (loadImage)
                ImageHelper.displayAvatarImage(
                        AppSession.getInstance().getCommunity().getIconUrl(),
                        holder.ivUserPicture);
            holder.tvUserName.setText(AppSession.getInstance().getObvoMexClient().getCard_header_title());
        }
        String bylineText = AppUtils.getBylineText(themeInfo);
        // The byline row is collapsed (GONE, not INVISIBLE) when the text is blank, so the header
        // does not keep empty space for it.
        if (!StringUtils.isBlank(bylineText)) {
            holder.tvUserSubHeaderText.setVisibility(View.VISIBLE);
            holder.tvUserSubHeaderText.setText(bylineText);
        } else {
            holder.tvUserSubHeaderText.setVisibility(View.GONE);
        }

        // The lock check runs only for layouts that contain a lock view; its boolean result is not
        // used here.
        if (holder.locked_layout != null) {
            ((LockLayout) holder.locked_layout).checkLockCondition(item);
        }

        if (doShowTimeStamp) {
            holder.tvTime.setVisibility(View.VISIBLE);
            holder.tvTime.setText(DateUtils.timeDiffBetweenNow(item.getCardDate(), getContext(), false));
        }

        // Tags are refreshed only while groups are active; otherwise the tag view keeps whatever
        // state it already had.
        if (AppUtils.isGroupActive()) {
            setGroupTags(holder.tagView, item);
        }
    }

    /**
     * The list goes to the sheet as a Serializable argument under the key "map", which the sheet
     * must read back with the same key. The cast needs mActivity to be a BaseActivity, or show
     * fails with a ClassCastException.
     */
    private void setContentLockedOnBottomSheet(ArrayList<LockedContentCard> map, NewsFeedItem item) {
        AccessLevelBottomSheetFragment bottomSheetFragment = new AccessLevelBottomSheetFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("map", map);
        bottomSheetFragment.setArguments(bundle);
        bottomSheetFragment.show(((BaseActivity) mActivity).getSupportFragmentManager(),
                "Bottom Sheet Dialog Fragment");
    }

    /**
     * Full header bind used by the card rows. The order matters: the avatar view is chosen first,
     * then the theme texts are set, then the ad profile bar may change them, and last the lock
     * result decides where the pin icon is anchored.
     */
    private void populateUserInfo(final NewsFeedItem item, final BaseViewHolder holder,
                                  boolean loadImage) {

        NewsFeedThemeInfo themeInfo = item.getThemeInfo();
        // Items without their own theme take the main feed's theme; only when that is also null do
        // the community icon and client title below apply.
        if (themeInfo == null) {
            themeInfo = mainFeedAsNewsFeedThemeInfo;
        }

        ImageView ivUserPicture = holder.ivUserPicture;

        // The view not chosen is set to GONE each time, because recycled holders may still show
        // whichever view a previous bind made visible.
        if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
            holder.ivUserPicture.setVisibility(View.GONE);
            holder.ivUserPictureSquare.setVisibility(View.VISIBLE);
            ivUserPicture = holder.ivUserPictureSquare;
        } else {
            holder.ivUserPicture.setVisibility(View.VISIBLE);
            holder.ivUserPictureSquare.setVisibility(View.GONE);
        }

        if (themeInfo != null) {
            if (loadImage)
                ImageHelper.displayAvatarImage(themeInfo.getLogo_image(), ivUserPicture, imageOptions);
            holder.tvUserName.setText(themeInfo.getName());
        } else {
            if (loadImage)
                ImageHelper.displayAvatarImage(
                        AppSession.getInstance().getCommunity().getIconUrl(),
                        ivUserPicture, imageOptions);
            holder.tvUserName.setText(AppSession.getInstance().getObvoMexClient().getCard_header_title());
        }
        String bylineText = AppUtils.getBylineText(themeInfo);
        if (!StringUtils.isBlank(bylineText)) {
            holder.tvUserSubHeaderText.setVisibility(View.VISIBLE);
            holder.tvUserSubHeaderText.setText(bylineText);
        } else {
            holder.tvUserSubHeaderText.setVisibility(View.GONE);
        }

        // Runs after the theme values are set, so any changes it makes to the name, byline or
        // avatar take precedence for ad items.
        FeedForumParentAdapter.setCardProfileBarInCaseOfAd(
                item, holder.tvUserSubHeaderText, holder.tvUserName, ivUserPicture, imageOptions);

        // Stays false for layouts without a lock view, which sends the pin placement to the
        // timestamp branch or leaves it as it is.
        boolean condition = false;
        if (holder.locked_layout != null) {
            condition = ((LockLayout) holder.locked_layout).checkLockCondition(item);
        }

        if (doShowTimeStamp) {
            holder.tvTime.setVisibility(View.VISIBLE);
            holder.tvTime.setText(DateUtils.timeDiffBetweenNow(item.getCardDate(), getContext(), false));
        }

        // clone copies the layout's current constraints, so only the three pin constraints set
        // below change. If the card is neither locked nor showing a timestamp, the pin keeps the
        // constraints and margin it already had, which may come from an earlier bind of a recycled
        // holder.
        if (condition) {// if condition is true then it means card is locked
            // For example, 12 dp on a screen with density 2.0 gives a 24 px top margin, which
            // lines the pin up with the lock view.
            int dpToPx = AppUtils.dpToPx(getContext(), 12);

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.ivPinned.getLayoutParams();
            layoutParams.topMargin = dpToPx;
            holder.ivPinned.setLayoutParams(layoutParams);

            // The pin is anchored to the left of the lock view and centred on it vertically, so
            // the two icons sit side by side.
            ConstraintSet set = new ConstraintSet();
            set.clone(holder.constraintLayout);

            set.connect(holder.ivPinned.getId(), ConstraintSet.END,
                    holder.locked_layout.getId(), ConstraintSet.START);
            set.connect(holder.ivPinned.getId(), ConstraintSet.TOP, holder.locked_layout.getId(), ConstraintSet.TOP);
            set.connect(holder.ivPinned.getId(), ConstraintSet.BOTTOM, holder.locked_layout.getId(), ConstraintSet.BOTTOM);
            set.applyTo(holder.constraintLayout);
        } else if (doShowTimeStamp) {

            // The margin is reset to 0 because a locked card bound earlier in this holder may have
            // left the 12 dp margin in place.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.ivPinned.getLayoutParams();
            layoutParams.topMargin = 0;
            holder.ivPinned.setLayoutParams(layoutParams);

            ConstraintSet set = new ConstraintSet();
            set.clone(holder.constraintLayout);

            set.connect(holder.ivPinned.getId(), ConstraintSet.END, holder.topRightLayout.getId(), ConstraintSet.START);
            set.connect(holder.ivPinned.getId(), ConstraintSet.TOP, holder.topRightLayout.getId(), ConstraintSet.TOP);
            set.connect(holder.ivPinned.getId(), ConstraintSet.BOTTOM, holder.topRightLayout.getId(), ConstraintSet.BOTTOM);

            set.applyTo(holder.constraintLayout);
        }

        // The tint is set each time before showing, so a featured card always takes the current
        // tint colour.
        if (item.getFeatured()) {
            AppUtils.changeImageViewTintColor(getContext(), holder.ivPinned);
            holder.ivPinned.setVisibility(View.VISIBLE);
        } else
            holder.ivPinned.setVisibility(View.GONE);

        if (AppUtils.isGroupActive()) {
            setGroupTags(holder.tagView, item);
        }
    }

    /**
     * Null and empty lists both hide the tag view, so a recycled row never shows another item's
     * groups.
     */
    private void setGroupTags(TagView tagView, NewsFeedItem item) {
        ArrayList<GroupItem> groups = item.getForum_groups();
        if (groups == null) {
            tagView.setVisibility(View.GONE);
            return;
        }
        if (groups.size() == 0) {
            tagView.setVisibility(View.GONE);
            return;
        }
        tagView.setVisibility(View.VISIBLE);
        // addTags is called on every bind with a non-empty list; clearing tags already in the view
        // is left to TagView.
        tagView.addTags(groups);
    }

    /**
     * The action-icon setup runs before the layout branch and setLikeDataNewsFeed after it, so
     * both old and new cards get them. The old-card branch puts counts into the single tvComment
     * text and draws its colours from card_sub_text_color.
     */
    private void populateDiscussionDetails(final NewsFeedItem item, final BaseViewHolder holder,
                                           final View convertView) {
        AppUtils.changeLikeCommentShareOnCondition(holder.ivLike,
                holder.ivComment, holder.ivCardActionMenu, holder.ivFavorite);

        if (cardLayoutType == NewsFeedAdapter.CardLayout.NEW_CARD) {
            populateDiscussionDetailsForNewCard(item, holder, convertView);
        } else {
            int totalComments = 0;
            // totalComments stays 0 here, so the like block below writes the likes-only text.
            if (item.getTotalComments() == 0) {
                holder.tvComment.setVisibility(View.GONE);
            } else {
                totalComments = item.getTotalComments();
                holder.tvComment.setVisibility(View.VISIBLE);
                holder.tvComment.setText(Html.fromHtml(mActivity.getResources().getQuantityString(R.plurals.comments,
                        totalComments, StringUtils.formatRelativeNumber(totalComments))));
            }
            // check like
            if (item.getLikes_count() > 0) {
                int totalLikes = item.getLikes_count();
                holder.tvComment.setVisibility(View.VISIBLE);
                if (totalComments > 0)
                    holder.tvComment.setText(Html
                            .fromHtml(mActivity.getResources().getQuantityString(R.plurals.likes,
                                    totalLikes, StringUtils.formatRelativeNumber(totalLikes))
                                    + " "
                                    + mActivity.getResources().getQuantityString(R.plurals.comments,
                                    totalComments, StringUtils.formatRelativeNumber(totalComments))));
                else
                    holder.tvComment.setText(Html.fromHtml(mActivity.getResources()
                            .getQuantityString(R.plurals.likes, totalLikes,
                                    StringUtils.formatRelativeNumber(totalLikes))));
            }
            // One shared listener serves the menu, favourite and like icons; onClick tells them
            // apart by the view it receives.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DiscussionChatFragmentwithCardUi.this.onClick(view, item, convertView, holder);
                }
            };
            holder.ivCardActionMenu.setOnClickListener(clickListener);
            holder.ivFavorite.setOnClickListener(clickListener);
            holder.ivLike.setOnClickListener(clickListener);

            holder.ivLike.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return DiscussionChatFragmentwithCardUi.this.onLongClick(v, item);
                }
            });

            int textColor = ContextCompat.getColor(getContext(), R.color.default_text_color);
            int primaryColor = AppUtils.getObvomexPrimaryColorCms(getContext());

            // The old card skips the static themeAttr and falls back straight to the main feed
            // theme.
            NewsFeedThemeInfo feedTheme;
            if (item.getThemeInfo() == null) {
                feedTheme = mainFeedAsNewsFeedThemeInfo;
            } else {
                feedTheme = item.getThemeInfo();
            }

            if (feedTheme != null) {
                // If parsing fails, the catch leaves whatever was parsed so far. For example, a
                // valid sub-text colour with a malformed button colour keeps the parsed text
                // colour and the default primary colour.
                try {
                    if (!TextUtils.isEmpty(feedTheme.getCard_sub_text_color())) {
                        textColor = Color.parseColor(feedTheme.getCard_sub_text_color());
                    }
                    if (!TextUtils.isEmpty(feedTheme.getCard_abutton_color())) {
                        primaryColor = Color.parseColor(feedTheme.getCard_abutton_color());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            holder.ivCardActionMenu.setColorFilter(textColor);
            holder.ivComment.setColorFilter(textColor);
            holder.tvLikeNameCount.setTextColor(primaryColor);
        }

        setLikeDataNewsFeed(holder, item);
    }

    /**
     * The new card hides the shared tvComment line and shows likes and comments as separate short
     * numbers. Views missing from a layout are null-checked, and the footer is styled from the
     * footer colours.
     */
    private void populateDiscussionDetailsForNewCard(NewsFeedItem item, BaseViewHolder holder, View convertView) {
        holder.tvComment.setVisibility(View.GONE);

        int totalComments = 0;
        // With no comments the count view is hidden instead of showing 0; likes below follow the
        // same rule.
        if (item.getTotalComments() == 0) {
            if (holder.tvCommentCount != null) {
                holder.tvCommentCount.setVisibility(View.GONE);
            }
        } else {
            totalComments = item.getTotalComments();
            if (holder.tvCommentCount != null) {
                holder.tvCommentCount.setVisibility(View.VISIBLE);
                holder.tvCommentCount.setText(StringUtils.formatRelativeNumber(totalComments));
            }
        }
        // check like
        if (item.getLikes_count() > 0) {
            int totalLikes = item.getLikes_count();
            if (holder.tvLikeCount != null) {
                holder.tvLikeCount.setVisibility(View.VISIBLE);
                holder.tvLikeCount.setText(StringUtils.formatRelativeNumber(totalLikes));
            }
        } else {
            if (holder.tvLikeCount != null) {
                holder.tvLikeCount.setVisibility(View.GONE);
            }
        }
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DiscussionChatFragmentwithCardUi.this.onClick(view, item, convertView, holder);
            }
        };
        holder.ivCardActionMenu.setOnClickListener(clickListener);
        holder.ivLike.setOnClickListener(clickListener);
        holder.ivFavorite.setOnClickListener(clickListener);

        holder.ivLike.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return DiscussionChatFragmentwithCardUi.this.onLongClick(v, item);
            }
        });

        // Every theme step is inside one try, so a malformed colour string stops the styling that
        // follows it in this block. Views not yet reached keep the colours they had before, which
        // can come from an earlier bind of a recycled holder.
        try {
            // The fallback order is the item's theme, then the static themeAttr, then
            // mainFeedAsNewsFeedThemeInfo.
            NewsFeedThemeInfo feedTheme = item.getThemeInfo() != null ? item.getThemeInfo() : themeAttr;
            if (feedTheme == null)
                feedTheme = mainFeedAsNewsFeedThemeInfo;

            int textColor = ContextCompat.getColor(getContext(), R.color.default_text_color);
            int primaryColor = AppUtils.getObvomexPrimaryColorCms(getContext());
            if (feedTheme != null) {
                if (!TextUtils.isEmpty(feedTheme.getFooter_text_color())) {
                    textColor = Color.parseColor(feedTheme.getFooter_text_color());
                }
                if (!TextUtils.isEmpty(feedTheme.getCard_abutton_color())) {
                    primaryColor = Color.parseColor(feedTheme.getCard_abutton_color());
                }
            }

            holder.ivCardActionMenu.setColorFilter(textColor);
            holder.ivComment.setColorFilter(textColor);
            holder.tvLikeNameCount.setTextColor(primaryColor);

            if (holder.tvComment != null) {
                FontManager.setFont(getContext(), "Roboto-Light.ttf", holder.tvCommentCount);
            }
            if (holder.tvLikeCount != null) {
                FontManager.setFont(getContext(), "Roboto-Light.ttf", holder.tvLikeCount);
            }

            // This runs after tvLikeNameCount was set to the primary colour above, and the text
            // colour set here replaces it.
            if (holder.tvLikeCount != null) {
                holder.tvLikeCount.setTextColor(textColor);
            }
            if (holder.tvCommentCount != null) {
                holder.tvCommentCount.setTextColor(textColor);
            }
            if (holder.tvLikeNameCount != null) {
                holder.tvLikeNameCount.setTextColor(textColor);
            }

            // The footer background is changed only when the theme supplies a colour, so otherwise
            // the layout keeps its previous background.
            if (holder.discussionActionsLayout != null && feedTheme.getFooter_background_color() != null) {
                holder.discussionActionsLayout.setBackgroundColor(Color.parseColor(feedTheme.getFooter_background_color()));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Metadata video rows always hide the top-right block, then apply the lock state when the
     * layout has a lock view.
     */
    private void setMetaDataSubscriberInfo(final NewsFeedItem item, VideoWithMetaDataViewHolder holder) {
        holder.topRightLayout.setVisibility(View.GONE);
        if (holder.locked_layout != null)
            ((LockLayout) holder.locked_layout).checkLockCondition(item);
    }

    /**
     * Binds the image area: the tap listener, play icon, image URL and whether the Facebook social
     * block or the plain image is shown. The progress bar and access overlay are reset to GONE
     * first, so a recycled holder never keeps them from an earlier item.
     */
    private void populateCardImageInfo(final NewsFeedItem item,
                                       final BaseViewHolder holder,
                                       final View convertView) {
        holder.ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, holder);
            }
        });

        holder.pbImageLoading.setVisibility(View.GONE);
        if (holder.access_level_overlay != null)
            holder.access_level_overlay.setVisibility(View.GONE);

        // Types are compared in lower case, so "Video" and "video" match. Social items show the
        // play icon only when their content action is "video", matched case-insensitively.
        if (item.getType().toLowerCase().equals("video")
                || item.getType().toLowerCase().equals("movie")
                || item.getType().toLowerCase().equals("seasonepisode")
                || item.getType().toLowerCase().equals("movieextra")
                || item.getType().toLowerCase().equals("episode")
                || item.getType().toLowerCase().equals("series")
                || item.getType().toLowerCase().equals("seasonextra")) {
            holder.ivVideoPlayerState.setVisibility(View.VISIBLE);
        } else if (item.getType().toLowerCase().equals("socialitem")
                && item.getContent().getAction().equalsIgnoreCase("video")) {
            holder.ivVideoPlayerState.setVisibility(View.VISIBLE);
        } else {
            holder.ivVideoPlayerState.setVisibility(View.GONE);
        }

        String image_url = "";

        // Catalogue types take the content thumbnail's original URL, and all others use the
        // discussion image URL. The two type lists differ, so for example "series" shows the play
        // icon but uses the discussion image, while "season" uses the thumbnail without the icon.
        if (item.getType().toLowerCase().equalsIgnoreCase("movie")
                || item.getType().toLowerCase().equalsIgnoreCase("movieextra")
                || item.getType().toLowerCase().equalsIgnoreCase("season")
                || item.getType().toLowerCase().equalsIgnoreCase("seasonepisode")
                || item.getType().toLowerCase().equalsIgnoreCase("episode")
                || item.getType().toLowerCase().equalsIgnoreCase("seasonextra")) {
            image_url = item.getContent().getImages().getThumbnail().getOriginalUrl();
        } else {
            image_url = item.getAftyDiscussionImageUrl();
        }

        // locked cards without an image fall back to the community hero image
        if (item.getUnlockType() == 2 ||
                item.getUnlockType() == 4 ||
                item.getUnlockType() == 1 ||
                item.getUnlockType() == 3 ||
                item.getUnlockType() == 5)
            if (StringUtils.isBlank(image_url))
                image_url = AppSession.getInstance().getCommunity().getHeroImageUrl();

        // Facebook social items hide the plain image and draw through setSocialImage, which gets a
        // null URL, so the URL worked out above is used only in the else branch.
        if (item.getType().toLowerCase().equals("socialitem")
                && item.getContent().getNetwork().equals("facebook")) {
            if (holder.relativeLayoutSocial != null) {
                holder.relativeLayoutSocial.setVisibility(View.VISIBLE);
            }
            holder.ivImage.setVisibility(View.GONE);
            setSocialImage(null, holder, item, convertView);
        } else {
            if (holder.relativeLayoutSocial != null) {
                holder.relativeLayoutSocial.setVisibility(View.GONE);
            }
            holder.ivImage.setVisibility(View.VISIBLE);
            setImage(image_url, holder, item);
        }
    }

    /**
     * Referral cards always hide the progress bar, access overlay and play icon, and take their
     * image only from the content's card_image, with no hero-image fallback.
     */
    private void populateReferralCardImageInfo(final NewsFeedItem item,
                                               final BaseViewHolder holder,
                                               final View convertView) {
        holder.ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, holder);
            }
        });

        holder.pbImageLoading.setVisibility(View.GONE);
        holder.access_level_overlay.setVisibility(View.GONE);
        holder.ivVideoPlayerState.setVisibility(View.GONE);

        String image_url = item.getContent().getCard_image();
        setImage(image_url, holder, item);
    }
}
