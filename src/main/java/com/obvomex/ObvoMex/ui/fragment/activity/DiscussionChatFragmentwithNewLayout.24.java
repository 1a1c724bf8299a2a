/*
 * Defines the view holders that a chat fragment for DiscussionMessage items uses to cache the
 * child views of each kind of feed row: discussion posts, ads, polls, photo galleries, trivia,
 * rewards, GIFs and series. Each holder looks up its views once in its constructor, hides the
 * elements this layout does not show, and adds its title and caption text views to the inherited
 * localTextViews list. The discussion holder is an inner class of the fragment instance, because
 * it reads the fragment's cardLayoutType and calls setIncludeId. Those two decide which of two
 * action bars is shown and where its buttons are read from.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.widget.CustomViewPager;
import com.obvomex.ObvoMex.ui.widget.TagView;
import com.obvomex.ObvoMex.ui.widget.WebLinkUrlLayout;
import com.obvomex.ObvoMex.ui.widget.socialview.MentionTextView;
import com.obvomex.ObvoMex.utils.Popup;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that shows DiscussionMessage entries through BaseChatFragment and also serves as the
 * audio player, back button, downloader, dialog and popup callback. Its nested types cache the
 * child views of each kind of row so that binding code does not repeat findViewById calls.
 */
public class DiscussionChatFragmentwithNewLayout extends BaseChatFragment<DiscussionMessage> implements AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener, BaseFragment.DownloaderListener,IDialogListener, Popup.DefaultPopupClickListener {

    /**
     * Non-static container, so its nested holders belong to a fragment instance and can reach that
     * instance's members, such as cardLayoutType and setIncludeId, without qualification.
     */
    private class Holder {

        /**
         * Plain field bag for an ad row's title, advertiser name, header and content container. It
         * has no constructor, so every field stays null until something assigns it.
         */
        private class AdColonyHolder {

            public TextView ad_title;
            public TextView advertiser_name;
            public LinearLayout contentContainer;
            public LinearLayout header_layout;
        }

        /**
         * Caches every child view of a discussion post row. Any id that is absent from the
         * inflated layout leaves its field null, and only rootView and divider_newsfeeditem are
         * null-checked before use in the constructor.
         */
        private class DiscussionItemHolder {
            public WebLinkUrlLayout lay_web_link_preview;
            private ImageView ivUserPicture;
            private TextView tvUserName;
            private TextView tvTime;
            private MentionTextView tvDiscussionTitle;
            private TextView tvTranslateText;
            /**
             * Final, so it is bound exactly once, in the constructor, and cannot be swapped when
             * the row is reused.
             */
            private final TagView tagView;
            private ImageView ivDiscussionImage;
            private ImageView ivLike;
            private ImageView ivFavorite;
            private ImageView ivComment;
            private TextView tvCommentsText;
            private TextView tvUserLevel;
            private ImageView ivEdited;
            private ImageView ivCardActionMenu;
            private TextView tvVerified;
            private ImageView ivVerfied;
            private ProgressBar pbImageLoading;
            private View rootView;
            private ImageView ivTrending_icon;
            private ImageView ivMoreOptions;
            private FrameLayout flLocked;
            private ImageView ivLocked;
            private View cardShadow;
            private FrameLayout flTranslate;
            private ProgressBar progressTranslate;
            private View divider_newsfeeditem;
            private View actionsLayout;
            private ImageView iVipIcon;
            private TextView trendingtext;
            private View trendingLayout;
            private ImageView ivDiscussionPlayIcon;
            private View forumImageLayout;
            private TextView tv_like_count;
            private TextView tv_comment_count;
            private View likeCountBarLayout;
            private TextView tvLikeNameCount;
            /**
             * Always holds three entries in the order first, second, third emoji, taken from
             * whichever like count bar is active. An entry is null if that id is missing in the
             * bar.
             */
            private List<ImageView> likeEmojiList;

            /**
             * The order of steps matters. Views are first looked up in itemView, and some of them
             * are hidden there. After that, the like, comment, favorite and menu buttons are
             * looked up again in the view returned by setIncludeId, which replaces those four
             * fields. The like count bar is then chosen from whichever action container matches
             * cardLayoutType.
             */
            public DiscussionItemHolder(View itemView) {

                lay_web_link_preview = (WebLinkUrlLayout) itemView.findViewById(com.obvomex.ObvoMex.R.id.lay_web_link_preview);
                ivUserPicture = (ImageView) itemView.findViewById(com.obvomex.ObvoMex.R.id.ivUserPicture);
                tvUserName = (TextView) itemView.findViewById(com.obvomex.ObvoMex.R.id.tvUserName);
                // Some ids come from com.obvomex.ObvoMex.Nflpa.R and the rest from
                // com.obvomex.ObvoMex.R. The inflated layout must carry the id from the named class,
                // or the lookup returns null.
                tvTime = (TextView) itemView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.tvTime);
                tvDiscussionTitle = (MentionTextView) itemView.findViewById(com.obvomex.ObvoMex.R.id.tvDiscussionTitle);
                tvTranslateText = (TextView) itemView.findViewById(com.obvomex.ObvoMex.R.id.tv_translate);
                tagView = (TagView) itemView.findViewById(com.obvomex.ObvoMex.R.id.tag_group);
                ivDiscussionImage = (ImageView) itemView.findViewById(com.obvomex.ObvoMex.R.id.ivDiscussionImage);
                ivLike = (ImageView) itemView.findViewById(com.obvomex.ObvoMex.R.id.ivLike);
                ivFavorite = (ImageView) itemView.findViewById(com.obvomex.ObvoMex.R.id.ivFavorite);
                ivComment = (ImageView) itemView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.ivComment);
                tvCommentsText = (TextView) itemView.findViewById(com.obvomex.ObvoMex.R.id.tv_comment);
                tvUserLevel = (TextView) itemView.findViewById(com.obvomex.ObvoMex.R.id.tvUserLevel);
                ivEdited = (ImageView) itemView.findViewById(com.obvomex.ObvoMex.R.id.iv_edited);
                ivCardActionMenu = (ImageView) itemView.findViewById(com.obvomex.ObvoMex.R.id.ivCardActionMenu);
                tvVerified = (TextView) itemView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.tvVerified);
                ivVerfied = (ImageView) itemView.findViewById(com.obvomex.ObvoMex.R.id.ivVerified);
                pbImageLoading = (ProgressBar) itemView.findViewById(com.obvomex.ObvoMex.R.id.pbImageLoading);
                rootView = itemView.findViewById(com.obvomex.ObvoMex.R.id.rootViewForum);
                ivTrending_icon = (ImageView) itemView.findViewById(com.obvomex.ObvoMex.R.id.ivTrending_icon);
                ivMoreOptions = (ImageView) itemView.findViewById(com.obvomex.ObvoMex.R.id.iv_more_options);

                // Sets only the bottom padding to zero and keeps the left, top and right padding
                // the layout already has. The null check allows layouts that have no
                // rootViewForum.
                if (rootView != null) {
                    rootView.setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop(), rootView.getPaddingRight(), 0);
                }

                flLocked      = (FrameLayout) itemView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.fl_locked);
                ivLocked      = (ImageView)   itemView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.iv_locked);

                cardShadow    = itemView.findViewById(com.obvomex.ObvoMex.R.id.cardShadow);

                flTranslate       = (FrameLayout) itemView.findViewById(com.obvomex.ObvoMex.R.id.fl_translate);
                progressTranslate = (ProgressBar) itemView.findViewById(com.obvomex.ObvoMex.R.id.progressbar_translate);

                divider_newsfeeditem = itemView.findViewById(com.obvomex.ObvoMex.R.id.divider_newsfeeditem);
                actionsLayout = itemView.findViewById(com.obvomex.ObvoMex.R.id.actionsLayout);
                // cardShadow is hidden without a null check, while divider_newsfeeditem is hidden
                // only if the layout contains it.
                cardShadow.setVisibility(View.GONE);
                if ( divider_newsfeeditem != null) {
                    divider_newsfeeditem.setVisibility(View.GONE);
                }

                // findViewById itself returns null when the id is absent. The catch handles a
                // failing cast, for example a view with this id that is not an ImageView, in which
                // case iVipIcon stays null and construction continues.
                try{
                    iVipIcon        = (ImageView) itemView.findViewById(com.obvomex.ObvoMex.R.id.discussion_vip_coin);
                }
                catch (Exception e){
                    e.printStackTrace();
                }

                trendingtext      = (TextView)   itemView.findViewById(com.obvomex.ObvoMex.R.id.tvTrending);
                trendingLayout    = itemView.findViewById(com.obvomex.ObvoMex.R.id.tvTrendinglayout);
                ivDiscussionPlayIcon = (ImageView)itemView.findViewById(com.obvomex.ObvoMex.R.id.ivDiscussionPlayIcon);
                forumImageLayout  = itemView.findViewById(com.obvomex.ObvoMex.R.id.forum_image_layout);

                // This hides the comment icon found directly in itemView. Both branches below then
                // reassign ivComment from oldView, so the view later held in ivComment is hidden
                // here only if it is the same view as the one found in itemView.
                ivComment.setVisibility(View.GONE);
                tv_like_count = (TextView) itemView.findViewById(com.obvomex.ObvoMex.R.id.tv_like_count);
                tv_comment_count = (TextView) itemView.findViewById(com.obvomex.ObvoMex.R.id.tv_comment_count);
                // Action buttons are looked up in the view returned by setIncludeId
                final View oldView = setIncludeId(itemView);

                // With NEW_CARD, actionsLayoutnew is shown and actionsLayout is hidden, and the
                // otherwise-visible case reverses this. Only the visibility and the container that
                // holds the like count bar differ between the two branches; the four action
                // buttons are read from oldView in both.
                if(cardLayoutType == NewsFeedAdapter.CardLayout.NEW_CARD){

                    itemView.findViewById(com.obvomex.ObvoMex.R.id.actionsLayout).setVisibility(View.GONE);
                    itemView.findViewById(com.obvomex.ObvoMex.R.id.actionsLayoutnew).setVisibility(View.VISIBLE);

                    // These assignments overwrite the lookups made earlier from itemView, so the
                    // row's buttons are always the ones inside the view returned by setIncludeId,
                    // not the first match in the whole item.
                    ivLike = (ImageView) oldView.findViewById(com.obvomex.ObvoMex.R.id.ivLike);
                    ivComment = (ImageView) oldView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.ivComment);
                    ivCardActionMenu = (ImageView) oldView.findViewById(com.obvomex.ObvoMex.R.id.ivCardActionMenu);

                    ivFavorite = (ImageView) oldView.findViewById(com.obvomex.ObvoMex.R.id.ivFavorite);

                    // The search is scoped to actionsLayoutnew because both action containers can
                    // hold a like_count_bar_layout with the same id. A search from itemView would
                    // return the first match in depth-first order, which could be the copy in the
                    // hidden container.
                    likeCountBarLayout = itemView.findViewById(com.obvomex.ObvoMex.R.id.actionsLayoutnew).findViewById(com.obvomex.ObvoMex.R.id.like_count_bar_layout);
                    tvLikeNameCount = (TextView) likeCountBarLayout.findViewById(com.obvomex.ObvoMex.R.id.tv_like_name_count);

                    // A fresh list per holder, so each recycled row keeps its own three emoji
                    // views. The list is rebuilt identically in the other branch, only from a
                    // different container.
                    likeEmojiList = new ArrayList<>();
                    likeEmojiList.add((ImageView) likeCountBarLayout.findViewById(com.obvomex.ObvoMex.R.id.firstEmoji));
                    likeEmojiList.add((ImageView) likeCountBarLayout.findViewById(com.obvomex.ObvoMex.R.id.secondEmoji));
                    likeEmojiList.add((ImageView) likeCountBarLayout.findViewById(com.obvomex.ObvoMex.R.id.thirdEmoji));

                } else {

                    // OLD_CARD or any other value: the original action bar is visible and the new
                    // one is gone.
                    itemView.findViewById(com.obvomex.ObvoMex.R.id.actionsLayout).setVisibility(View.VISIBLE);
                    itemView.findViewById(com.obvomex.ObvoMex.R.id.actionsLayoutnew).setVisibility(View.GONE);

                    ivLike = (ImageView) oldView.findViewById(com.obvomex.ObvoMex.R.id.ivLike);
                    ivComment = (ImageView) oldView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.ivComment);
                    ivCardActionMenu = (ImageView) oldView.findViewById(com.obvomex.ObvoMex.R.id.ivCardActionMenu);
                    ivFavorite = (ImageView) oldView.findViewById(com.obvomex.ObvoMex.R.id.ivFavorite);

                    // Scoped to actionsLayout so that the bar read here is the copy in the
                    // container that was just made visible.
                    likeCountBarLayout = itemView.findViewById(com.obvomex.ObvoMex.R.id.actionsLayout).findViewById(com.obvomex.ObvoMex.R.id.like_count_bar_layout);
                    tvLikeNameCount = (TextView) likeCountBarLayout.findViewById(com.obvomex.ObvoMex.R.id.tv_like_name_count);

                    likeEmojiList = new ArrayList<>();
                    likeEmojiList.add((ImageView) likeCountBarLayout.findViewById(com.obvomex.ObvoMex.R.id.firstEmoji));
                    likeEmojiList.add((ImageView) likeCountBarLayout.findViewById(com.obvomex.ObvoMex.R.id.secondEmoji));
                    likeEmojiList.add((ImageView) likeCountBarLayout.findViewById(com.obvomex.ObvoMex.R.id.thirdEmoji));
                }
            }
        }
    }

    /**
     * Holder for a poll row. It keeps one PollOptionHolder per child of poll_options_layout,
     * together with the title, caption, reward and vote buttons.
     */
    private static class PollsViewHolder extends BaseViewHolder {

        /**
         * Fixed to four slots. The loop below writes slot i for every child, so the options layout
         * must have at most four children or the store throws ArrayIndexOutOfBoundsException. With
         * fewer children, the trailing slots stay null.
         */
        PollOptionHolder[] optionHolderArray = new PollOptionHolder[4];
        TextView tvPollTitle;
        TextView tvQuizCaption;
        TextView tvpollRewardpoints;
        TextView tvPollEarnText;
        ImageView ivPollCoin;
        Button btnVote;
        Button btnVoted;
        LinearLayout polls_option_layout;

        private PollsViewHolder(View itemView) {
            super(itemView);

            tvPollTitle = (TextView) itemView.findViewById(com.obvomex.ObvoMex.R.id.tvPollsTitle);
            tvQuizCaption = (TextView) itemView.findViewById(com.obvomex.ObvoMex.R.id.tvQuizCaption);
            tvpollRewardpoints = (TextView) itemView.findViewById(com.obvomex.ObvoMex.R.id.tvpollCoinAmount);
            tvPollEarnText = (TextView) itemView.findViewById(com.obvomex.ObvoMex.R.id.tvpollEarnText);
            ivPollCoin = (ImageView) itemView.findViewById(com.obvomex.ObvoMex.R.id.ivpollCoinIcon);
            btnVote = (Button) itemView.findViewById(com.obvomex.ObvoMex.R.id.btnvote);
            btnVoted = (Button) itemView.findViewById(com.obvomex.ObvoMex.R.id.btnvoted);

            polls_option_layout = (LinearLayout) itemView.findViewById(com.obvomex.ObvoMex.R.id.poll_options_layout);

            // The earn text and coin icon always start hidden in this layout. tvpollRewardpoints
            // and the vote buttons keep their layout visibility.
            tvPollEarnText.setVisibility(View.GONE);
            ivPollCoin.setVisibility(View.GONE);

            // One option holder per child of the options layout
            for (int i = 0; i < polls_option_layout.getChildCount(); i++) {
                // A new holder per child, so each option's views are looked up only within that
                // option's own view, which lets every option reuse the same ids.
                PollOptionHolder holder = new PollOptionHolder();
                holder.pollOptionView = polls_option_layout.getChildAt(i);
                // The tag is the boxed Integer index i, matching the slot in optionHolderArray.
                // For example, the third child gets tag 2 and is stored in optionHolderArray[2].
                holder.pollOptionView.setTag(i);
                holder.pollDescription = (TextView) holder.pollOptionView.findViewById(com.obvomex.ObvoMex.R.id.tvpoll_option_name);
                holder.percentageDisplay = (ProgressBar) holder.pollOptionView.findViewById(com.obvomex.ObvoMex.R.id.poll_option_result_percentage_view);
                holder.tvPercentage = (TextView)holder.pollOptionView.findViewById(com.obvomex.ObvoMex.R.id.tvpoll_option_result_percetage);
                holder.ivTickImage = (ImageView) holder.pollOptionView.findViewById(com.obvomex.ObvoMex.R.id.poll_option_tick_image);
                holder.ivOptionImage = (ImageView) holder.pollOptionView.findViewById(com.obvomex.ObvoMex.R.id.ivImage);
                holder.pbImageLoading = (ProgressBar) holder.pollOptionView.findViewById(com.obvomex.ObvoMex.R.id.pbImageLoading);

                // The array index equals the child position, so the view's tag and the array slot
                // always agree.
                optionHolderArray[i] = holder;
            }

            // The earn text is registered even though it was hidden above. Registration does not
            // depend on visibility.
            localTextViews.add(tvPollTitle);
            localTextViews.add(tvQuizCaption);
            localTextViews.add(tvpollRewardpoints);
            localTextViews.add(tvPollEarnText);

        }
    }

    /**
     * Views of one poll option. They are all looked up inside pollOptionView, which the poll
     * holder assigns before the others.
     */
    private static class PollOptionHolder {

        public ImageView ivOptionImage;
        public ImageView ivTickImage;
        public TextView pollDescription;
        public ProgressBar pbImageLoading;
        public View pollOptionView;
        public ProgressBar percentageDisplay;
        public TextView tvPercentage;
    }

    /**
     * Holder for a photo gallery row with a CustomViewPager slider, a dot indicator and a
     * call-to-action button.
     */
    private static class PhotoGalleryViewHolder extends BaseViewHolder {

        TextView tvGalleryTitle, tvGalleryCaption;
        Button btnViewGallery;
        CustomViewPager slideViewPager;
        LinearLayout dotLayout;
        Button btnCallToActionGallery;
        View btnViewGalleryLayout;

        private PhotoGalleryViewHolder(View itemView) {
            super(itemView);

            tvGalleryTitle = (TextView) itemView.findViewById(com.obvomex.ObvoMex.R.id.tvGalleryTitle);
            tvGalleryCaption = (TextView) itemView.findViewById(com.obvomex.ObvoMex.R.id.tvGalleryCaption);

            btnViewGallery = (Button) itemView.findViewById(com.obvomex.ObvoMex.R.id.btnViewGallery);
            slideViewPager = (CustomViewPager) itemView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.imageSliderViewpager);
            dotLayout = (LinearLayout) itemView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.viewPagerCountDots);
            btnCallToActionGallery = (Button) itemView.findViewById(com.obvomex.ObvoMex.R.id.btnCallToActionGallery);
            btnViewGalleryLayout = itemView.findViewById(com.obvomex.ObvoMex.R.id.view_gallery_button_layout);
            // Both the view-gallery button and its surrounding layout are hidden, so neither takes
            // up space in this row.
            btnViewGalleryLayout.setVisibility(View.GONE);
            btnViewGallery.setVisibility(View.GONE);

            // Only the title and caption are added to localTextViews; button labels are not.
            localTextViews.add(tvGalleryTitle);
            localTextViews.add(tvGalleryCaption);
        }
    }

    /**
     * Holder for a trivia row. All reward and action elements start hidden, so only the title and
     * caption show unless binding code shows the others again.
     */
    private static class TriviaViewHolder extends BaseViewHolder {

        ImageView ivquizCoinIcon;
        TextView tvQuizTitle, tvQuizCaption;
        TextView tvQuizRewardPoint;
        TextView tvQuizEarnText;
        Button btnStartQuiz, btnCompletedQuiz;
        ImageView ivChallengeCoinIcon;

        private TriviaViewHolder(View convertView) {
            super(convertView);

            tvQuizTitle = (TextView) convertView.findViewById(com.obvomex.ObvoMex.R.id.tvQuizTitle);
            tvQuizCaption = (TextView) convertView.findViewById(com.obvomex.ObvoMex.R.id.tvQuizCaption);
            tvQuizRewardPoint = (TextView) convertView.findViewById(com.obvomex.ObvoMex.R.id.tvQuizCoinAmount);
            tvQuizEarnText = (TextView) convertView.findViewById(com.obvomex.ObvoMex.R.id.tvquizEarnText);
            btnStartQuiz = (Button) convertView.findViewById(com.obvomex.ObvoMex.R.id.btnStartQuiz);
            btnCompletedQuiz = (Button) convertView.findViewById(com.obvomex.ObvoMex.R.id.btnCompleteQuiz);
            // ivChallengeCoinIcon uses the id ivquizCoinIcon. The ivquizCoinIcon field is never
            // assigned in this constructor and stays null.
            ivChallengeCoinIcon = (ImageView) convertView.findViewById(com.obvomex.ObvoMex.R.id.ivquizCoinIcon);

            // Hiding these in the constructor sets the default state of each newly created row.
            btnStartQuiz.setVisibility(View.GONE);
            btnCompletedQuiz.setVisibility(View.GONE);
            ivChallengeCoinIcon.setVisibility(View.GONE);
            tvQuizEarnText.setVisibility(View.GONE);
            tvQuizRewardPoint.setVisibility(View.GONE);

            localTextViews.add(tvQuizTitle);
            localTextViews.add(tvQuizCaption);
        }
    }

    /**
     * Holder for a reward row with a custom LinearLayout redeem button that holds the coin amount,
     * label and coin icon, plus the count of redemptions still available.
     */
    private static class RewardViewHolder extends BaseViewHolder {

        TextView tvTitle, tvCaption;
        View cardLayout;
        TextView availableredumptions;
        LinearLayout btnReward;
        TextView redeem_button_coin_amount;
        TextView redeem_button_redeem_lable;
        ImageView redeem_button_coin_icon;

        private RewardViewHolder(View itemView) {
            super(itemView);

            tvTitle = (TextView) itemView.findViewById(com.obvomex.ObvoMex.R.id.tvTitle);
            tvCaption = (TextView) itemView.findViewById(com.obvomex.ObvoMex.R.id.tvCaption);
            cardLayout = itemView.findViewById(com.obvomex.ObvoMex.R.id.cardLayout);
            availableredumptions = (TextView) itemView.findViewById(com.obvomex.ObvoMex.R.id.tvno_of_redempton_available);
            btnReward = (LinearLayout) itemView.findViewById(com.obvomex.ObvoMex.R.id.btnReward);
            redeem_button_coin_amount =(TextView) itemView.findViewById(com.obvomex.ObvoMex.R.id.redeem_button_coin_amount);
            redeem_button_redeem_lable =(TextView) itemView.findViewById(com.obvomex.ObvoMex.R.id.redeem_button_redeem_lable);
            redeem_button_coin_icon =(ImageView) itemView.findViewById(com.obvomex.ObvoMex.R.id.redeem_button_coin_icon);

            localTextViews.add(tvTitle);
            localTextViews.add(tvCaption);
        }
    }

    /**
     * Holder for a GIF row with a normal and a blurred image, a call-to-action button and quiz
     * start and complete buttons. Unlike the trivia holder, it hides none of its views.
     */
    private static class GIFViewHolder extends BaseViewHolder {

        TextView tvTitle, tvDescription;
        ImageView gifImage ,blurGifImage;
        Button callToActionGIF;
        View photoLayout;
        Button btnStartQuiz, btnCompleteQuiz;

        private GIFViewHolder(View convertView) {
            super(convertView);

            tvTitle = (TextView) convertView.findViewById(com.obvomex.ObvoMex.R.id.tvGIFTitle);
            tvDescription= (TextView) convertView.findViewById(com.obvomex.ObvoMex.R.id.tvGIFCaption);
            gifImage = (ImageView) convertView.findViewById(com.obvomex.ObvoMex.R.id.gifiImage);
            blurGifImage = (ImageView) convertView.findViewById(com.obvomex.ObvoMex.R.id.gifiImage_blur);
            callToActionGIF = (Button) convertView.findViewById(com.obvomex.ObvoMex.R.id.btnCallToActionGIF);

            photoLayout = convertView.findViewById(com.obvomex.ObvoMex.R.id.photoLayout);
            // pbImageLoading and access_level_overlay are inherited fields that this holder
            // assigns, unlike the poll, gallery, trivia and reward holders, which leave them
            // unassigned here.
            this.pbImageLoading = (ProgressBar) convertView.findViewById(com.obvomex.ObvoMex.R.id.pbImageLoading);
            this.access_level_overlay = (LinearLayout) convertView.findViewById(com.obvomex.ObvoMex.R.id.access_level_overlay);

            btnStartQuiz = (Button) convertView.findViewById(com.obvomex.ObvoMex.R.id.btnStartQuiz);
            btnCompleteQuiz = (Button) convertView.findViewById(com.obvomex.ObvoMex.R.id.btnCompleteQuiz);

            localTextViews.add(tvTitle);
            localTextViews.add(tvDescription);
        }
    }

    /**
     * Holder for a series row with a view count area, an image with a pano icon and a view-series
     * button. The view count fields are final, so each is bound once.
     */
    private static class SeriesViewHolder extends BaseViewHolder {

        private final LinearLayout layoutWhoView;
        private final ImageView viewCountImage;
        private final TextView viewCount;
        TextView tvCaption, tvTitle;
        View photoLayout;
        ImageView vrPanoImage;
        Button btnCallToActionViewSeries;

        private SeriesViewHolder(View itemView) {
            super(itemView);

            layoutWhoView = (LinearLayout) itemView.findViewById(com.obvomex.ObvoMex.R.id.layout_who_view);
            viewCountImage = (ImageView) itemView.findViewById(com.obvomex.ObvoMex.R.id.viewUserIcon);
            viewCount = (TextView) itemView.findViewById(com.obvomex.ObvoMex.R.id.tvCount);
            tvCaption = (TextView) itemView.findViewById(com.obvomex.ObvoMex.R.id.tvCaption);
            tvTitle = (TextView) itemView.findViewById(com.obvomex.ObvoMex.R.id.tvTitle);
            // ivImage is an inherited field. Like the inherited loading bar and overlay, it is
            // filled from this row's own layout.
            ivImage = (ImageView) itemView.findViewById(com.obvomex.ObvoMex.R.id.ivImage);
            photoLayout = itemView.findViewById(com.obvomex.ObvoMex.R.id.photoLayout);
            this.pbImageLoading = (ProgressBar) itemView.findViewById(com.obvomex.ObvoMex.R.id.pbImageLoading);
            this.access_level_overlay = (LinearLayout) itemView.findViewById(com.obvomex.ObvoMex.R.id.access_level_overlay);
            this.vrPanoImage = (ImageView) itemView.findViewById(com.obvomex.ObvoMex.R.id.pano_vr_image_icon);
            btnCallToActionViewSeries = (Button) itemView.findViewById(com.obvomex.ObvoMex.R.id.btnCallToActionViewSeries);
            localTextViews.add(tvCaption);
            localTextViews.add(tvTitle);
        }
    }

    public enum CardLayout {
        OLD_CARD, NEW_CARD
    }
}
