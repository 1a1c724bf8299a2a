/*
 * Defines a discussion chat screen built on BaseChatFragment over DiscussionMessage, and the view
 * holders its cards use. Each holder takes an already inflated card view and looks up its child
 * views once in its constructor, keeping the references in fields for later binding. Some holders
 * also set a fixed starting visibility, for example hiding a shadow, divider or coin icon.
 * DiscussionItemHolder reads the fragment's cardLayoutType while it is being built and chooses one
 * of two action bars. Later changes to cardLayoutType therefore do not affect holders that already
 * exist. Most BaseViewHolder subclasses add their title and caption views to the inherited
 * localTextViews list.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.widget.CustomViewPager;
import com.obvomex.ObvoMex.ui.widget.IconImageWidget;
import com.obvomex.ObvoMex.ui.widget.TagView;
import com.obvomex.ObvoMex.ui.widget.WebLinkUrlLayout;
import com.obvomex.ObvoMex.ui.widget.socialview.MentionTextView;
import com.obvomex.ObvoMex.utils.Popup;
import java.util.ArrayList;
import java.util.List;

/**
 * As a BaseChatFragment typed on DiscussionMessage, it handles DiscussionMessage items. It also
 * registers as the listener for back-button, download, audio-player, popup and dialog callbacks
 * through the interfaces it implements.
 */
public class DiscussionChatFragmentwithCardUi extends BaseChatFragment<DiscussionMessage>
        implements BaseActivity.BackButtonListener, BaseFragment.DownloaderListener,
        AudioPlayerInterface.AudioPlayerCallback,
        Popup.DefaultPopupClickListener, IDialogListener{

    public enum CardLayout {
        OLD_CARD, NEW_CARD
    }

    /**
     * Holder and DiscussionItemHolder are non-static inner classes, so each needs an enclosing
     * fragment instance. They can read the fragment's fields directly, which is how the
     * constructor below reaches cardLayoutType.
     */
    private class Holder {
        /**
         * Has no constructor, so its public fields stay null until the code that creates it
         * assigns them.
         */
        private class AdColonyHolder {
            public TextView ad_title;
            public TextView advertiser_name;
            public LinearLayout contentContainer;
            public LinearLayout header_layout;
        }

        /**
         * Keeps the views of one discussion card. Several icon fields are assigned twice in the
         * constructor, and only the second assignment is kept.
         */
        private class DiscussionItemHolder {
            private View forumImageLayout;
            private ImageView ivDiscussionPlayIcon;
            public WebLinkUrlLayout lay_web_link_preview;
            private ImageView ivUserPicture;
            private TextView tvUserName;
            private TextView tvTime;
            private MentionTextView tvDiscussionTitle;
            private TextView tvTranslateText;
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
            private LinearLayout ll_image_row_container;
            private LinearLayout rl_attachment_container;
            private RelativeLayout fl_image_count_container;
            private TextView tvImageCountOverlay;
            private IconImageWidget ivDiscussionImage1;
            private IconImageWidget ivDiscussionImage2;
            private IconImageWidget ivDiscussionImage3;
            private ImageView ivVerfied;
            private ProgressBar pbImageLoading;
            private View rootView;
            private ImageView ivTrending_icon;
            private ImageView ivPinned;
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
            private TextView tv_like_count;
            private TextView tv_comment_count;
            private View likeCountBarLayout;
            private TextView tvLikeNameCount;
            private List<ImageView> likeEmojiList;

            /**
             * mainView must be the inflated card layout. findViewById returns null for an id that
             * is not in the tree, and cardShadow, ivComment, includeView and likeCountBarLayout
             * are then used without checks, so a layout without them throws NullPointerException
             * here.
             */
            public DiscussionItemHolder(View mainView) {
                lay_web_link_preview = (WebLinkUrlLayout) mainView.findViewById(com.obvomex.ObvoMex.R.id.lay_web_link_preview);
                ivUserPicture = (ImageView) mainView.findViewById(com.obvomex.ObvoMex.R.id.ivUserPicture);
                tvUserName = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tvUserName);
                tvTime = (TextView) mainView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.tvTime);
                tvDiscussionTitle = (MentionTextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tvDiscussionTitle);
                tvTranslateText = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tv_translate);
                tagView = (TagView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tag_group);
                ivDiscussionImage = (ImageView) mainView.findViewById(com.obvomex.ObvoMex.R.id.ivDiscussionImage);
                ivLike = (ImageView) mainView.findViewById(com.obvomex.ObvoMex.R.id.ivLike);
                ivFavorite = (ImageView) mainView.findViewById(com.obvomex.ObvoMex.R.id.ivFavorite);
                ivComment = (ImageView) mainView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.ivComment);
                tvCommentsText = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tv_comment);
                tvUserLevel = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tvUserLevel);
                ivEdited = (ImageView) mainView.findViewById(com.obvomex.ObvoMex.R.id.iv_edited);
                ivCardActionMenu = (ImageView) mainView.findViewById(com.obvomex.ObvoMex.R.id.ivCardActionMenu);
                tvVerified = (TextView) mainView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.tvVerified);
                ll_image_row_container = (LinearLayout) mainView.findViewById(com.obvomex.ObvoMex.R.id.ll_image_row_container);
                rl_attachment_container = (LinearLayout) mainView.findViewById(com.obvomex.ObvoMex.R.id.rl_attachment_container);
                fl_image_count_container = (RelativeLayout) mainView.findViewById(com.obvomex.ObvoMex.R.id.fl_image_count_container);
                tvImageCountOverlay = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tv_image_count_overlay);
                ivDiscussionImage1 = (IconImageWidget) mainView.findViewById(com.obvomex.ObvoMex.R.id.ivDiscussionImage1);
                ivDiscussionImage2 = (IconImageWidget) mainView.findViewById(com.obvomex.ObvoMex.R.id.ivDiscussionImage2);
                ivDiscussionImage3 = (IconImageWidget) mainView.findViewById(com.obvomex.ObvoMex.R.id.ivDiscussionImage3);
                ivVerfied = (ImageView) mainView.findViewById(com.obvomex.ObvoMex.R.id.ivVerified);
                pbImageLoading = (ProgressBar) mainView.findViewById(com.obvomex.ObvoMex.R.id.pbImageLoading);
                rootView = mainView.findViewById(com.obvomex.ObvoMex.R.id.rootViewForum);

                // When fromPortfolio() is true, the whole card root is hidden. The lookups below
                // still run, so the holder's fields are filled either way.
                if (com.obvomex.ObvoMex.portfoliomgnt.utils.PrefManager.INSTANCE.fromPortfolio()) {
                    rootView.setVisibility(View.GONE);
                }

                ivTrending_icon = (ImageView) mainView.findViewById(com.obvomex.ObvoMex.R.id.ivTrending_icon);
                ivPinned = (ImageView) mainView.findViewById(com.obvomex.ObvoMex.R.id.ivPinned);
                ivMoreOptions = (ImageView) mainView.findViewById(com.obvomex.ObvoMex.R.id.iv_more_options);

                // remove the bottom padding of the card root
                if (rootView != null) {
                    // Reads the current left, top and right padding so that only the bottom
                    // changes. For example, padding of 16, 8, 16, 8 becomes 16, 8, 16, 0.
                    int paddingLeft = rootView.getPaddingLeft();
                    int paddingTop = rootView.getPaddingTop();
                    int paddingRight = rootView.getPaddingRight();
                    int paddingBottom = 0;
                    rootView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                }

                // flLocked, ivLocked and the ivComment lookup above use ids from the
                // com.obvomex.ObvoMex.Nflpa package, not from com.obvomex.ObvoMex. They are still
                // searched within the same mainView.
                flLocked = (FrameLayout) mainView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.fl_locked);
                ivLocked = (ImageView) mainView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.iv_locked);
                cardShadow = mainView.findViewById(com.obvomex.ObvoMex.R.id.cardShadow);
                flTranslate = (FrameLayout) mainView.findViewById(com.obvomex.ObvoMex.R.id.fl_translate);
                progressTranslate = (ProgressBar) mainView.findViewById(com.obvomex.ObvoMex.R.id.progressbar_translate);
                divider_newsfeeditem = mainView.findViewById(com.obvomex.ObvoMex.R.id.divider_newsfeeditem);
                actionsLayout = mainView.findViewById(com.obvomex.ObvoMex.R.id.actionsLayout);

                //hide shadow for forum
                cardShadow.setVisibility(View.GONE);

                //hide divider for forum
                if (divider_newsfeeditem != null) {
                    // Guarded because a card layout may not contain this divider. When it is
                    // missing, the step is skipped and the field stays null.
                    divider_newsfeeditem.setVisibility(View.GONE);
                }

                // findViewById returns null rather than throwing when the id is absent. An
                // exception here can only come from the cast, if the found view is not an
                // ImageView. In that case the stack trace is printed, iVipIcon stays null and
                // construction continues.
                try {
                    iVipIcon = (ImageView) mainView.findViewById(com.obvomex.ObvoMex.R.id.discussion_vip_coin);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                trendingtext = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tvTrending);
                trendingLayout = mainView.findViewById(com.obvomex.ObvoMex.R.id.tvTrendinglayout);

                // This hides the comment icon found under mainView. Both branches below reassign
                // ivComment to the icon found under includeView, so the view hidden here and the
                // view the field holds afterwards are not necessarily the same one.
                ivComment.setVisibility(View.GONE);

                tv_like_count = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tv_like_count);
                tv_comment_count = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tv_comment_count);

                // The view returned here is the root for the like, comment, menu and favorite
                // lookups in both branches. It must not be null, or those lookups throw.
                View includeView = setIncludeId(mainView);

                // The check is reference equality on the enum value. NEW_CARD takes this branch,
                // while OLD_CARD and a null cardLayoutType both fall through to the else branch
                // and get the old action bar.
                if (cardLayoutType == NewsFeedAdapter.CardLayout.NEW_CARD) {
                    // Exactly one of the two action bars is left visible. Without these two calls,
                    // both bars, or neither, could show, depending on the layout's defaults.
                    mainView.findViewById(com.obvomex.ObvoMex.R.id.actionsLayout).setVisibility(View.GONE);
                    mainView.findViewById(com.obvomex.ObvoMex.R.id.actionsLayoutnew).setVisibility(View.VISIBLE);
                    // These four lookups replace the references found earlier from mainView.
                    // Binding and click code must use these fields, which point into includeView.
                    ivLike = (ImageView) includeView.findViewById(com.obvomex.ObvoMex.R.id.ivLike);
                    ivComment = (ImageView) includeView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.ivComment);
                    ivCardActionMenu = (ImageView) includeView.findViewById(com.obvomex.ObvoMex.R.id.ivCardActionMenu);
                    ivFavorite = (ImageView) includeView.findViewById(com.obvomex.ObvoMex.R.id.ivFavorite);

                    // The like-count bar is searched inside actionsLayoutnew, the bar that was
                    // just made visible, so the holder ends up with the copy that is actually
                    // shown.
                    likeCountBarLayout = mainView.findViewById(com.obvomex.ObvoMex.R.id.actionsLayoutnew).findViewById(com.obvomex.ObvoMex.R.id.like_count_bar_layout);
                    tvLikeNameCount = likeCountBarLayout.findViewById(com.obvomex.ObvoMex.R.id.tv_like_name_count);
                    // A fresh list is made for each holder. It always holds exactly three entries
                    // in the order first, second and third emoji. Any entry can be null if that id
                    // is missing from the bar.
                    likeEmojiList = new ArrayList<>();
                    likeEmojiList.add((ImageView) likeCountBarLayout.findViewById(com.obvomex.ObvoMex.R.id.firstEmoji));
                    likeEmojiList.add((ImageView) likeCountBarLayout.findViewById(com.obvomex.ObvoMex.R.id.secondEmoji));
                    likeEmojiList.add((ImageView) likeCountBarLayout.findViewById(com.obvomex.ObvoMex.R.id.thirdEmoji));

                } else {
                    // Mirrors the NEW_CARD branch with the two bars swapped: actionsLayout is
                    // shown and actionsLayoutnew is hidden.
                    mainView.findViewById(com.obvomex.ObvoMex.R.id.actionsLayout).setVisibility(View.VISIBLE);
                    mainView.findViewById(com.obvomex.ObvoMex.R.id.actionsLayoutnew).setVisibility(View.GONE);
                    ivLike = (ImageView) includeView.findViewById(com.obvomex.ObvoMex.R.id.ivLike);
                    ivComment = (ImageView) includeView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.ivComment);
                    ivCardActionMenu = (ImageView) includeView.findViewById(com.obvomex.ObvoMex.R.id.ivCardActionMenu);
                    ivFavorite = (ImageView) includeView.findViewById(com.obvomex.ObvoMex.R.id.ivFavorite);

                    // Here the like-count bar and its emoji views come from inside actionsLayout.
                    // Each bar has its own copy under the same ids, so the parent chosen decides
                    // which copy is bound.
                    likeCountBarLayout = mainView.findViewById(com.obvomex.ObvoMex.R.id.actionsLayout).findViewById(com.obvomex.ObvoMex.R.id.like_count_bar_layout);
                    tvLikeNameCount = likeCountBarLayout.findViewById(com.obvomex.ObvoMex.R.id.tv_like_name_count);
                    likeEmojiList = new ArrayList<>();
                    likeEmojiList.add((ImageView) likeCountBarLayout.findViewById(com.obvomex.ObvoMex.R.id.firstEmoji));
                    likeEmojiList.add((ImageView) likeCountBarLayout.findViewById(com.obvomex.ObvoMex.R.id.secondEmoji));
                    likeEmojiList.add((ImageView) likeCountBarLayout.findViewById(com.obvomex.ObvoMex.R.id.thirdEmoji));

                }

            }
        }
    }

    /**
     * Keeps the views of one poll answer row. It is filled field by field in PollsViewHolder's
     * loop rather than through a constructor.
     */
    private static class PollOptionHolder {
        public View pollOptionView;
        public TextView pollDescription;
        public ProgressBar percentageDisplay;
        public TextView tvPercentage;
        public ImageView ivTickImage;
        public ImageView ivOptionImage;
        public ProgressBar pbImageLoading;
    }

    /**
     * Keeps a poll card: its title, caption, reward and vote/voted buttons, and one
     * PollOptionHolder for each child row of the options layout.
     */
    private static class PollsViewHolder extends BaseViewHolder {

        TextView tvPollTitle;
        TextView tvQuizCaption;
        TextView tvpollRewardpoints;
        TextView tvPollEarnText;
        ImageView ivPollCoin;
        Button btnVote;
        Button btnVoted;
        LinearLayout polls_option_layout;
        /**
         * The array has a fixed size of four. The loop writes index j for every child of
         * polls_option_layout, so a fifth child throws ArrayIndexOutOfBoundsException. With fewer
         * than four children, the last slots stay null.
         */
        PollOptionHolder[] optionHolderArray = new PollOptionHolder[4];


        private PollsViewHolder(View mainView) {
            super(mainView);
            tvPollTitle = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tvPollsTitle);
            tvQuizCaption = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tvQuizCaption);
            tvpollRewardpoints = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tvpollCoinAmount);
            tvPollEarnText = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tvpollEarnText);
            ivPollCoin = (ImageView) mainView.findViewById(com.obvomex.ObvoMex.R.id.ivpollCoinIcon);
            btnVote = (Button) mainView.findViewById(com.obvomex.ObvoMex.R.id.btnvote);
            btnVoted = (Button) mainView.findViewById(com.obvomex.ObvoMex.R.id.btnvoted);
            polls_option_layout = (LinearLayout) mainView.findViewById(com.obvomex.ObvoMex.R.id.poll_options_layout);
            // The earn text and coin icon start hidden on every poll card. Any code that needs
            // them must make them visible again.
            tvPollEarnText.setVisibility(View.GONE);
            ivPollCoin.setVisibility(View.GONE);

            // Goes through the option rows in layout order, so option index j maps to the j-th
            // child of polls_option_layout and to optionHolderArray[j].
            for (int j = 0; j < polls_option_layout.getChildCount(); j++) {
                PollOptionHolder pollOptionHolder = new PollOptionHolder();
                pollOptionHolder.pollOptionView = polls_option_layout.getChildAt(j);
                // Stores the row's index as its tag. Code that holds only the row view, such as a
                // click listener, can then get its position back with getTag.
                pollOptionHolder.pollOptionView.setTag(j);
                pollOptionHolder.pollDescription = (TextView) pollOptionHolder.pollOptionView.findViewById(com.obvomex.ObvoMex.R.id.tvpoll_option_name);
                pollOptionHolder.percentageDisplay = (ProgressBar) pollOptionHolder.pollOptionView.findViewById(com.obvomex.ObvoMex.R.id.poll_option_result_percentage_view);
                pollOptionHolder.tvPercentage = (TextView) pollOptionHolder.pollOptionView.findViewById(com.obvomex.ObvoMex.R.id.tvpoll_option_result_percetage);
                pollOptionHolder.ivTickImage = (ImageView) pollOptionHolder.pollOptionView.findViewById(com.obvomex.ObvoMex.R.id.poll_option_tick_image);
                pollOptionHolder.ivOptionImage = (ImageView) pollOptionHolder.pollOptionView.findViewById(com.obvomex.ObvoMex.R.id.ivImage);
                pollOptionHolder.pbImageLoading = (ProgressBar) pollOptionHolder.pollOptionView.findViewById(com.obvomex.ObvoMex.R.id.pbImageLoading);
                optionHolderArray[j] = pollOptionHolder;
            }

            // Appends these four text views, in this order, to the localTextViews list that comes
            // from BaseViewHolder.
            localTextViews.add(tvPollTitle);
            localTextViews.add(tvQuizCaption);
            localTextViews.add(tvpollRewardpoints);
            localTextViews.add(tvPollEarnText);
        }
    }

    /**
     * Keeps a photo gallery card: its title, caption, slide pager, dot indicator layout and
     * call-to-action button.
     */
    private static class PhotoGalleryViewHolder extends BaseViewHolder {

        TextView tvGalleryTitle;
        TextView tvGalleryCaption;
        Button btnViewGallery;
        CustomViewPager slideViewPager;
        LinearLayout dotLayout;
        Button btnCallToActionGallery;
        View btnViewGalleryLayout;

        private PhotoGalleryViewHolder(View mainView) {
            super(mainView);
            tvGalleryTitle = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tvGalleryTitle);
            tvGalleryCaption = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tvGalleryCaption);
            btnViewGallery = (Button) mainView.findViewById(com.obvomex.ObvoMex.R.id.btnViewGallery);
            slideViewPager = (CustomViewPager) mainView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.imageSliderViewpager);
            dotLayout = (LinearLayout) mainView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.viewPagerCountDots);
            btnCallToActionGallery = (Button) mainView.findViewById(com.obvomex.ObvoMex.R.id.btnCallToActionGallery);
            btnViewGalleryLayout = mainView.findViewById(com.obvomex.ObvoMex.R.id.view_gallery_button_layout);
            // Both the view-gallery button and the layout around it are hidden when the holder is
            // built. Only title and caption are added to localTextViews.
            btnViewGalleryLayout.setVisibility(View.GONE);
            btnViewGallery.setVisibility(View.GONE);
            localTextViews.add(tvGalleryTitle);
            localTextViews.add(tvGalleryCaption);
        }
    }

    /**
     * Keeps a trivia card. In the shown code, only its title and caption are added to
     * localTextViews.
     */
    private static class TriviaViewHolder extends BaseViewHolder {

        TextView tvQuizTitle;
        TextView tvQuizCaption;
        TextView tvQuizRewardPoint;
        TextView tvQuizEarnText;
        Button btnStartQuiz;
        Button btnCompletedQuiz;
        ImageView ivquizCoinIcon;
        ImageView ivChallengeCoinIcon;

        private TriviaViewHolder(View mainView) {
            super(mainView);
            tvQuizTitle = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tvQuizTitle);
            tvQuizCaption = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tvQuizCaption);
            tvQuizRewardPoint = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tvQuizCoinAmount);
            tvQuizEarnText = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tvquizEarnText);
            btnStartQuiz = (Button) mainView.findViewById(com.obvomex.ObvoMex.R.id.btnStartQuiz);
            btnCompletedQuiz = (Button) mainView.findViewById(com.obvomex.ObvoMex.R.id.btnCompleteQuiz);
            // The view with id ivquizCoinIcon is stored in ivChallengeCoinIcon. The field named
            // ivquizCoinIcon is not assigned in this constructor.
            ivChallengeCoinIcon = (ImageView) mainView.findViewById(com.obvomex.ObvoMex.R.id.ivquizCoinIcon);
            // The start and completed buttons, coin icon, earn text and reward amount all start
            // hidden. Only the title and caption remain visible from this constructor.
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
     * Keeps a reward card: its title, caption, card layout, available-redemption count and the
     * redeem button with its coin amount, label and icon.
     */
    private static class RewardViewHolder extends BaseViewHolder {
        TextView tvTitle;
        TextView tvCaption;
        View cardLayout;
        TextView availableredumptions;
        LinearLayout btnReward;
        TextView redeem_button_coin_amount;
        TextView redeem_button_redeem_lable;
        ImageView redeem_button_coin_icon;

        private RewardViewHolder(View mainView) {
            super(mainView);
            tvTitle = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tvTitle);
            tvCaption = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tvCaption);
            cardLayout = mainView.findViewById(com.obvomex.ObvoMex.R.id.cardLayout);
            availableredumptions = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tvno_of_redempton_available);
            btnReward = (LinearLayout) mainView.findViewById(com.obvomex.ObvoMex.R.id.btnReward);
            redeem_button_coin_amount = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.redeem_button_coin_amount);
            redeem_button_redeem_lable = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.redeem_button_redeem_lable);
            redeem_button_coin_icon = (ImageView) mainView.findViewById(com.obvomex.ObvoMex.R.id.redeem_button_coin_icon);
            // Only the title and caption are added to localTextViews. The redemption count and the
            // redeem button's texts are not added.
            localTextViews.add(tvTitle);
            localTextViews.add(tvCaption);
        }
    }

    /**
     * Keeps a GIF card: a title, a description, the GIF image and its blurred copy, a
     * call-to-action button, and start/complete buttons.
     */
    private static class GIFViewHolder extends BaseViewHolder {
        TextView tvTitle;
        TextView tvDescription;
        ImageView gifImage;
        ImageView blurGifImage;
        Button callToActionGIF;
        View photoLayout;
        Button btnStartQuiz;
        Button btnCompleteQuiz;

        private GIFViewHolder(View mainView) {
            super(mainView);
            tvTitle = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tvGIFTitle);
            tvDescription = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tvGIFCaption);
            gifImage = (ImageView) mainView.findViewById(com.obvomex.ObvoMex.R.id.gifiImage);
            blurGifImage = (ImageView) mainView.findViewById(com.obvomex.ObvoMex.R.id.gifiImage_blur);
            callToActionGIF = (Button) mainView.findViewById(com.obvomex.ObvoMex.R.id.btnCallToActionGIF);
            photoLayout = mainView.findViewById(com.obvomex.ObvoMex.R.id.photoLayout);
            // pbImageLoading and access_level_overlay are not declared in this class, so they are
            // fields inherited from BaseViewHolder that this constructor fills.
            pbImageLoading = (ProgressBar) mainView.findViewById(com.obvomex.ObvoMex.R.id.pbImageLoading);
            access_level_overlay = (LinearLayout) mainView.findViewById(com.obvomex.ObvoMex.R.id.access_level_overlay);
            btnStartQuiz = (Button) mainView.findViewById(com.obvomex.ObvoMex.R.id.btnStartQuiz);
            btnCompleteQuiz = (Button) mainView.findViewById(com.obvomex.ObvoMex.R.id.btnCompleteQuiz);
            // As in the other holders, the title and description are added to localTextViews after
            // all lookups are done.
            localTextViews.add(tvTitle);
            localTextViews.add(tvDescription);
        }
    }

}
