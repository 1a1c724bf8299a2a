/*
 * Builds standalone card views for trivia, photo gallery, GIF and poll news-feed items inside a
 * discussion chat screen. Each builder inflates the new or old layout based on cardLayoutView,
 * wraps it in a view holder and stores that holder both as the view's tag and in newsFeedHolder.
 * It then zeroes the card's bottom padding and fills the card through the shared populate helpers.
 * Menu and action taps go to the common onClick(view, item, convertView, holder) overload.
 * mActivity supplies strings and drawables, width sizes the gallery pager, and poll state is read
 * from AppSession and ObvomexPrefs.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.PollsOptionContent;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.TransparentActivity;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import java.util.List;

/**
 * Chat fragment over DiscussionMessage that can also render a single news-feed card, and that acts
 * as the listener for audio playback, back presses, downloads, dialogs and popups.
 */
public class DiscussionChatFragmentwithNewLayout extends BaseChatFragment<DiscussionMessage>
        implements AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener,
        BaseFragment.DownloaderListener, IDialogListener, Popup.DefaultPopupClickListener {
    /**
     * Picks the layout for every card builder. Only NEW_CARD selects the "_new" layouts, so
     * OLD_CARD or a null value both fall back to the older layouts.
     */
    public CardLayout cardLayoutView;
    private Activity mActivity;
    /**
     * Width in pixels that the gallery builder uses to size its slide pager; it is not assigned in
     * these methods.
     */
    private int width;
    /**
     * Holder of the card built most recently; each get*View call overwrites it.
     */
    private BaseViewHolder newsFeedHolder;
    public enum CardLayout {
        OLD_CARD,
        NEW_CARD
    }

    /**
     * Inflates a trivia card, fills the shared user, discussion, image and theme sections, sets
     * title and caption, and returns the view with its TriviaViewHolder attached as the tag.
     */
    private View getTriviaView(NewsFeedItem item) {
        final View convertView = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_newsfeed_quiz_new : R.layout.item_newsfeed_quiz, null);
        TriviaViewHolder viewHolder = new TriviaViewHolder(convertView);
        convertView.setTag(viewHolder);
        newsFeedHolder = viewHolder;
        // Some layouts lack cardLayout, hence the null check. When it exists, only its bottom
        // padding is set to 0 and the other three sides keep their current values.
        if (viewHolder.cardLayout != null) {
            viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(), viewHolder.cardLayout.getPaddingRight(), 0);
        }
        populateUserInfo(item, viewHolder);
        populateDiscussionDetails(item, viewHolder, convertView);
        populateCardImageInfo(item, viewHolder, convertView);
        populateThemeInfoTrivia(item, viewHolder, null, null);
        viewHolder.ivCardActionMenu.setVisibility(View.VISIBLE);
        viewHolder.tvQuizTitle.setText(item.getContent().getTitle());
        viewHolder.tvQuizCaption.setText(item.getContent().getCaption());

        final TriviaViewHolder finalViewHolder = viewHolder;
        // Sends menu-icon taps to the shared onClick overload together with this card's item, root
        // view and holder, so that handler knows which card was tapped.
        View.OnClickListener custom = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DiscussionChatFragmentwithNewLayout.this.onClick(view, item, convertView, finalViewHolder);
            }
        };

        viewHolder.ivCardActionMenu.setOnClickListener(custom);
        setTextColor(finalViewHolder.localTextViews, item);
        populateThemeInfoTrivia(item, viewHolder, viewHolder.btnStartQuiz, viewHolder.btnCompletedQuiz);
        return convertView;
    }

    /**
     * Inflates a photo-gallery card with a swipeable pager of cover images, page dots, a caption
     * and a "view gallery" button whose text comes from the content.
     */
    private View getPhotoGalleryView(NewsFeedItem item) {
        final View convertView = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_news_feed_photogallery_new : R.layout.item_news_feed_photogallery, null);
        PhotoGalleryViewHolder viewHolder = new PhotoGalleryViewHolder(convertView);
        convertView.setTag(viewHolder);
        newsFeedHolder = viewHolder;
        if (viewHolder.cardLayout != null) {
            viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(), viewHolder.cardLayout.getPaddingRight(), 0);
        }
        // The pager height is width × 0.5625, a 16:9 box. For example, width 1080 gives (int)
        // 607.5 = 607 px. invalidate() then asks for a redraw with the new size.
        viewHolder.slideViewPager.getLayoutParams().height = (int) (width * 0.5625);
        viewHolder.slideViewPager.invalidate();
        final PhotoGalleryViewHolder finalViewHolder = viewHolder;
        populateUserInfo(item, finalViewHolder);
        populateDiscussionDetails(item, finalViewHolder, convertView);
        populateThemeInfoTrivia(item, finalViewHolder, finalViewHolder.btnViewGallery,viewHolder.btnCallToActionGallery);
        finalViewHolder.ivCardActionMenu.setVisibility(View.VISIBLE);
        finalViewHolder.tvGalleryTitle.setText(item.getContent().getTitle());
        finalViewHolder.btnCallToActionGallery.setVisibility(View.GONE);
        // The singular string is used only when the image count is exactly 1. Zero and every other
        // count use the plural.
        String pictureTxt = item.getContent().getGallery_images_count() == 1 ? mActivity.getString(R.string.photo) : mActivity.getString(R.string.photos);
        if (!StringUtils.isBlank(item.getContent().getCaption())) {
            finalViewHolder.tvGalleryCaption.setVisibility(View.VISIBLE);
            finalViewHolder.tvGalleryCaption.setText(item.getContent().getCaption());
        } else {
            finalViewHolder.tvGalleryCaption.setVisibility(View.GONE);
        }

        // A non-blank call-to-action replaces the default label. Otherwise the label is
        // view_gallery + " " + count + " " + the photo word; with 5 images the middle part is " 5
        // ".
        if (!StringUtils.isBlank(item.getContent().getCallToAction())) {
            finalViewHolder.btnViewGallery.setText(item.getContent().getCallToAction());
        } else {
            finalViewHolder.btnViewGallery.setText(mActivity.getString(R.string.view_gallery) + " " + item.getContent().getGallery_images_count() + " " + pictureTxt);
        }

        // The button is capped at half the physical screen width, taken from the system display
        // metrics rather than the activity. For example, 1080 px gives a 540 px max width.
        int widthPixel = (Resources.getSystem().getDisplayMetrics().widthPixels);
        finalViewHolder.btnViewGallery.setMaxWidth(widthPixel / 2);
        final SliderAdapter sliderAdapter = new SliderAdapter(item.getContent().getCover_images());
        finalViewHolder.slideViewPager.setAdapter(sliderAdapter);
        // Dots are shown only when there is more than one cover image. With zero or one image, the
        // dot row is hidden.
        if (sliderAdapter.getCount() > 1) {
            finalViewHolder.dotLayout.setVisibility(View.VISIBLE);
        } else {
            finalViewHolder.dotLayout.setVisibility(View.GONE);
        }
        // The dot views are built and tinted with the theme's card_sub_text_color. The page
        // listener below keeps this array to repaint dots on each page change.
        final ImageView[] dots = setUiPageViewController(finalViewHolder.dotLayout, sliderAdapter, item.getThemeInfo().getCard_sub_text_color());
        finalViewHolder.slideViewPager.setPagingEnabled(true);
        finalViewHolder.slideViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                // The same guard as the dot row's visibility, so dots are never repainted while
                // they are hidden.
                if (sliderAdapter.getCount() > 1) {
                    for (int i = 0; i < sliderAdapter.getCount(); i++) {
                        // Every dot is first reset to the unselected drawable with a SRC_OVER
                        // colour filter from card_sub_text_color. Color.parseColor throws
                        // IllegalArgumentException if that string is not a valid colour.
                        Drawable drawable = mActivity.getResources().getDrawable(R.drawable.non_selected_item_dot);
                        drawable.setColorFilter(Color.parseColor(item.getThemeInfo().getCard_sub_text_color()), PorterDuff.Mode.SRC_OVER);
                        dots[i].setImageDrawable(drawable);
                    }
                    // After the reset, only the dot at the selected position gets the selected
                    // drawable, recoloured by AppUtils.changeDrawableSolidColor. This leaves
                    // exactly one highlighted dot.
                    Drawable drawable = mActivity.getResources().getDrawable(R.drawable.selected_item_dot);
                    Drawable changeDrawable = AppUtils.changeDrawableSolidColor(mActivity, drawable);
                    dots[position].setImageDrawable(changeDrawable);
                }

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        finalViewHolder.ivCardActionMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DiscussionChatFragmentwithNewLayout.this.onClick(view, item, convertView, finalViewHolder);
            }
        });
        setTextColor(finalViewHolder.localTextViews, item);
        populateThemeInfoTrivia(item, finalViewHolder, finalViewHolder.btnViewGallery,finalViewHolder.btnCallToActionGallery);

        return convertView;
    }

    /**
     * Inflates a GIF card. isAAPUser is passed to setSponseredTextIfAd to decide the sub-header
     * text, and populateGIFInfo runs last, after title, description and text colours are set.
     */
    private View getGIFView(NewsFeedItem item, boolean isAAPUser) {
        final View convertView = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_news_feed_gif_new : R.layout.item_news_feed_gif, null);
        GIFViewHolder viewHolder = new GIFViewHolder(convertView);
        convertView.setTag(viewHolder);
        newsFeedHolder = viewHolder;
        if (viewHolder.cardLayout != null) {
            viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(), viewHolder.cardLayout.getPaddingRight(), 0);
        }
        final GIFViewHolder finalViewHolder = viewHolder;
        // Both buttons take the CMS primary colour from AppUtils before the shared populate calls
        // run.
        finalViewHolder.btnStartQuiz.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        finalViewHolder.btnCompleteQuiz.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        populateUserInfo(item, finalViewHolder);
        populateDiscussionDetails(item, finalViewHolder, convertView);

        setSponseredTextIfAd(isAAPUser, item, finalViewHolder.tvUserSubHeaderText);

        finalViewHolder.callToActionGIF.setVisibility(View.GONE);
        // Title and description each collapse with GONE when blank, so an empty field leaves no
        // gap on the card.
        if (!StringUtils.isBlank(item.getContent().getTitle())) {
            finalViewHolder.tvTitle.setVisibility(View.VISIBLE);
            finalViewHolder.tvTitle.setText(item.getContent().getTitle());
        } else {
            finalViewHolder.tvTitle.setVisibility(View.GONE);
        }
        if (!StringUtils.isBlank(item.getContent().getCaption())) {
            finalViewHolder.tvDescription.setVisibility(View.VISIBLE);
            finalViewHolder.tvDescription.setText(item.getContent().getCaption());
        } else {
            finalViewHolder.tvDescription.setVisibility(View.GONE);
        }
        setTextColor(finalViewHolder.localTextViews, item);
        populateGIFInfo(item, finalViewHolder, convertView);
        return convertView;
    }

    /**
     * Inflates a poll card with up to four option rows. Each row shows either a selectable tick,
     * when the poll is open, or a result bar with a percentage, when the feed is already marked
     * completed for the main user.
     */
    private View getPollView(NewsFeedItem item) {
        final View convertView = LayoutInflater.from(getContext()).inflate(cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_newsfeed_polls_new : R.layout.item_newsfeed_polls, null);
        PollsViewHolder viewHolder = new PollsViewHolder(convertView);
        convertView.setTag(viewHolder);
        newsFeedHolder = viewHolder;
        if (viewHolder.cardLayout != null) {
            viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(), viewHolder.cardLayout.getPaddingRight(), 0);
        }
        final PollsViewHolder finalViewHolder = viewHolder;

        populateUserInfo(item, finalViewHolder);
        populateDiscussionDetails(item, finalViewHolder, convertView);
        populateCardImageInfo(item, finalViewHolder, convertView);
        // The vote and voted buttons are passed in so the poll theme helper can style both, even
        // though only one of them is visible afterwards.
        populateThemeInfoPoll(item, finalViewHolder, finalViewHolder.btnVote,finalViewHolder.btnVoted, null);
        finalViewHolder.ivCardActionMenu.setVisibility(View.VISIBLE);

        if (!StringUtils.isBlank(item.getContent().getCaption())) {
            finalViewHolder.tvQuizCaption.setVisibility(View.VISIBLE);
            finalViewHolder.tvQuizCaption.setText(item.getContent().getCaption());
        } else {
            finalViewHolder.tvQuizCaption.setVisibility(View.GONE);
        }
        // Caps the voted button at half the system screen width, the same rule the gallery button
        // uses.
        int widthPixel = (Resources.getSystem().getDisplayMetrics().widthPixels);
        finalViewHolder.btnVoted.setMaxWidth(widthPixel / 2);

        // Every locked-versus-open choice below depends on this flag, taken from hasFeedCompleted
        // with the item id turned into a string.
        boolean isContentLocked = AppSession.getInstance().getMainUser().hasFeedCompleted(String.valueOf(item.getId()));

        final List<PollsOptionContent> pollsOptionContentlist = item.getContent().getOptions();

        // Defaults to the label_coins string and switches to the client's coins_name only when a
        // client exists and that name is not blank.
        String coinsName = getString(R.string.label_coins);
        if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            coinsName = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }
        // Locked polls hide the earn text and coin icon, prefix the title with the result label,
        // and show the voted button. Its text depends on isAllow_ad_followup. Earned points appear
        // only when total_points > 0.
        if (isContentLocked) {
            finalViewHolder.tvPollEarnText.setVisibility(View.GONE);
            finalViewHolder.ivPollCoin.setVisibility(View.GONE);
            finalViewHolder.tvPollTitle.setText(getString(R.string.poll_result_label) + " " + item.getContent().getTitle());
            if (item.getContent().getTotal_points() > 0) {
                finalViewHolder.tvpollRewardpoints.setText(getString(R.string.earned_label) + " " + StringUtils.formatRelativeNumber(item.getContent().getTotal_points()) + " " + coinsName.toUpperCase() + "!");
                finalViewHolder.tvpollRewardpoints.setVisibility(View.VISIBLE);
            } else {
                finalViewHolder.tvpollRewardpoints.setVisibility(View.GONE);
            }
            finalViewHolder.btnVote.setVisibility(View.GONE);
            finalViewHolder.btnVoted.setVisibility(View.VISIBLE);
            if (item.getContent().isAllow_ad_followup()) {
                finalViewHolder.btnVoted.setText(R.string.earn_more_point);
            } else {
                finalViewHolder.btnVoted.setText(getString(R.string.voted_text));
            }
        } else {
            // Open polls show the coin icon and the "earn" line only when total_points > 0. Here
            // the points go through the three-argument formatRelativeNumber and the coin name
            // keeps its case, whereas the locked branch upper-cases it and adds "!".
            if (AppSession.getInstance().getObvoMexClient() != null) {
                ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getCoins_icon(), finalViewHolder.ivPollCoin);
            }
            finalViewHolder.tvPollTitle.setText(item.getContent().getTitle());
            if (item.getContent().getTotal_points() > 0) {
                finalViewHolder.tvPollEarnText.setVisibility(View.VISIBLE);
                finalViewHolder.ivPollCoin.setVisibility(View.VISIBLE);
                double pointsToEarn = item.getContent().getTotal_points();
                finalViewHolder.tvpollRewardpoints.setText(StringUtils.formatRelativeNumber(pointsToEarn, 1000000L, 2) + " " + coinsName);
                finalViewHolder.tvpollRewardpoints.setVisibility(View.VISIBLE);
            } else {
                finalViewHolder.tvPollEarnText.setVisibility(View.GONE);
                finalViewHolder.ivPollCoin.setVisibility(View.GONE);
                finalViewHolder.tvpollRewardpoints.setVisibility(View.GONE);
            }
            finalViewHolder.btnVote.setVisibility(View.VISIBLE);
            finalViewHolder.btnVoted.setVisibility(View.GONE);
        }

        // The option the user chose is read from app preferences, keyed by the current user's id
        // and the item id. It is compared by option _id below to pick which result bar is
        // coloured.
        final long selectedOption = ObvomexPrefs.getAppPrefs(getContext()).getChoosenPollOptionId(AppDelegate.getUserManager().getUser().getId(), item.getId());
        // Despite its name, this holds the number of options. It sets the first hidden row and the
        // number of rows filled.
        int viewRemoved = pollsOptionContentlist.size();

        // hide the option rows that have no matching option
        for (int i = viewRemoved; i < 4; i++) {
            finalViewHolder.optionHolderArray[i].pollOptionView.setVisibility(View.GONE);
        }

        // Fills one row per option, in list order: row i shows option i's description and image,
        // and populatePollImageInfo gets the index as well.
        for (int i = 0; i < viewRemoved; i++) {
            PollsOptionContent position = pollsOptionContentlist.get(i);
            final PollOptionHolder polOptionView = finalViewHolder.optionHolderArray[i];
            polOptionView.pollOptionView.setVisibility(View.VISIBLE);
            polOptionView.pollDescription.setText(position.getDescription());
            populatePollImageInfo(position, polOptionView, i);
            // The tick comes from the content's chosen-option index. The result-bar colour comes
            // from the stored preference id, so the two can be set by different sources.
            if (item.getContent().getIndexOfChoosenPollOptionId() == i) {
                getPollCheckedDrawable();
                Drawable a = AppUtils.changeDrawableLayerList(getContext(), R.drawable.poll_checkbox_selected_bg, R.id.wl_checkbox_sel_bg_shape);
                polOptionView.ivTickImage.setImageDrawable(a);
            } else {
                polOptionView.ivTickImage.setImageDrawable(getPollUncheckedDrawable());
            }
            // In a locked poll the tick is INVISIBLE rather than GONE, so it still takes up space
            // and row alignment stays the same. The bar and percentage text show
            // option.getPercentage(); for example, 40 shows "40%".
            if (isContentLocked) {
                // Only the option whose _id matches the stored choice gets the recoloured blue
                // bar. All other options get the plain grey drawable.
                if (selectedOption == position.get_id()) {
                    polOptionView.percentageDisplay.setProgressDrawable(AppUtils.changeDrawableLayerList(getContext(), R.drawable.poll_percentage_progress_bar_blue, android.R.id.progress));
                } else {
                    polOptionView.percentageDisplay.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.poll_percentage_progress_bar_grey));
                }
                polOptionView.percentageDisplay.setProgress(position.getPercentage());
                polOptionView.tvPercentage.setText(position.getPercentage() + "%");
                polOptionView.ivTickImage.setVisibility(View.INVISIBLE);
                polOptionView.tvPercentage.setVisibility(View.VISIBLE);
                polOptionView.percentageDisplay.setVisibility(View.VISIBLE);

            } else {
                polOptionView.ivTickImage.setVisibility(View.VISIBLE);
                polOptionView.tvPercentage.setVisibility(View.GONE);
                polOptionView.percentageDisplay.setVisibility(View.GONE);
            }

            // A row tap passes through checks in order: the skip-login constant ends it, then a
            // guest user is sent to TransparentActivity with the guest sign-in extra, then
            // userHasAccess must pass.
            polOptionView.pollOptionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION) {
                        return;
                    }

                    if (AppSession.getInstance().getMainUser().isGuest()) {
                        Intent intent = new Intent(getContext(), TransparentActivity.class);
                        intent.putExtra("SplashContainerFragmentGuestSignIn", true);
                        getContext().startActivity(intent);
                        return;
                    }

                    if (!userHasAccess(item)) {
                        return;
                    }

                    // The selection can be changed only while the item's content is not unlocked
                    // for the main user. The chosen option id is written to the item, and the tick
                    // drawables of all filled rows are redrawn.
                    if (!AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(item.getId()))) {

                        int indexofoption = (Integer) view.getTag();
                        PollsOptionContent position1 = (PollsOptionContent) item.getContent().getOptions().get(indexofoption);
                        item.getContent().setChoosen_poll_option_id(position1.get_id());
                        // Only rows up to the option count are touched. The row whose tag matches
                        // the tapped view gets the checked drawable and every other row gets the
                        // unchecked one.
                        for (int j = 0; j < pollsOptionContentlist.size(); j++) {
                            PollOptionHolder holder = finalViewHolder.optionHolderArray[j];

                            if (view.getTag() == holder.pollOptionView.getTag()) {
                                holder.ivTickImage.setImageDrawable(getPollCheckedDrawable());
                            } else {
                                holder.ivTickImage.setImageDrawable(getPollUncheckedDrawable());
                            }
                        }
                    }
                }
            });
        }

        // The vote button forwards to the shared onClick overload only while the content is still
        // not unlocked. After that, taps do nothing.
        finalViewHolder.btnVote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(item.getId()))) {
                    DiscussionChatFragmentwithNewLayout.this.onClick(view, item, convertView, finalViewHolder);
                }
            }
        });
        // The listener is intentionally empty. Setting it makes the card clickable, so taps on the
        // card area are consumed here and reach no parent view.
        finalViewHolder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        finalViewHolder.ivCardActionMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DiscussionChatFragmentwithNewLayout.this.onClick(view, item, convertView, finalViewHolder);
            }
        });
        setTextColor(finalViewHolder.localTextViews, item);
        return convertView;
    }

    /**
     * On API 21 and above, the overload that takes the activity theme is used so theme attributes
     * in the drawable resolve. Older versions use the one-argument getDrawable. A new Drawable is
     * returned on each call.
     */
    private Drawable getPollCheckedDrawable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return mActivity.getResources().getDrawable(R.drawable.poll_checkbox_selected_bg, mActivity.getTheme());
        } else {
            return mActivity.getResources().getDrawable(R.drawable.poll_checkbox_selected_bg);
        }
    }

    /**
     * Unselected counterpart of getPollCheckedDrawable, with the same API-level split and the same
     * activity resources.
     */
    private Drawable getPollUncheckedDrawable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return mActivity.getResources().getDrawable(R.drawable.poll_checkbox_unselected_bg, mActivity.getTheme());
        } else {
            return mActivity.getResources().getDrawable(R.drawable.poll_checkbox_unselected_bg);
        }
    }

    /**
     * Short form that calls the three-argument populateUserInfo with true as the last argument.
     */
    private void populateUserInfo(NewsFeedItem item, BaseViewHolder holder) {
        populateUserInfo(item, holder, true);
    }

    /**
     * Short form that calls the three-argument populateUserInfoAAP with true as the last argument.
     */
    private void populateUserInfoAAP(NewsFeedItem item, BaseViewHolder holder) {
        populateUserInfoAAP(item, holder, true);
    }

    /**
     * Views for one poll option row. optionHolderArray in the poll holder keeps one per row, and
     * getPollView fills rows by index up to the option count.
     */
    private static class PollOptionHolder {
        public View pollOptionView;
        public TextView pollDescription;
        public ImageView ivOptionImage;
        public ImageView ivTickImage;
        public ProgressBar pbImageLoading;
        public ProgressBar percentageDisplay;
        public TextView tvPercentage;
    }
}
