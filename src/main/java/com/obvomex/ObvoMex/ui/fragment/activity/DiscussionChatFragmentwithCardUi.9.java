/*
 * Builds standalone card views for news-feed items shown inside a discussion chat: trivia, photo
 * gallery, GIF and poll cards. Each builder picks an old or new layout from cardLayoutView and
 * inflates it with no parent. It wraps the view in a view holder, stores that holder as the view's
 * tag and in newsFeedHolder, fills the shared header, details and theme through the populate
 * helpers, and then fills its own fields. Card menus and the poll vote button all forward to the
 * fragment's onClick with the item, root view and holder. Poll cards read completion from the
 * session's main user and the stored chosen option from app preferences. The gallery and poll
 * builders read strings and drawables through mActivity, so it must be non-null before they run.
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
 * Chat fragment over DiscussionMessage that also acts as audio-player callback, back-button,
 * downloader, dialog and popup listener; the card builders below produce single views rather than
 * adapter rows.
 */
public class DiscussionChatFragmentwithCardUi extends BaseChatFragment<DiscussionMessage> implements AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener, BaseFragment.DownloaderListener, IDialogListener, Popup.DefaultPopupClickListener {

    /**
     * Selects the layout for every builder: NEW_CARD picks the "_new" layouts, and any other
     * value, including null, falls back to the older layouts.
     */
    public CardLayout cardLayoutView;
    /**
     * Used for string lookups, drawables and the theme in the gallery and poll paths and in the
     * checkbox drawable helpers.
     */
    private Activity mActivity;
    /**
     * Used only for the gallery slider height, so it must hold the available width in pixels
     * before getPhotoGalleryView runs.
     */
    private int width;

    /**
     * Holds the holder of the card built most recently; every builder overwrites it, so only one
     * card is tracked at a time.
     */
    private BaseViewHolder newsFeedHolder;

    /**
     * Two card designs; the value only chooses which layout resource is inflated.
     */
    public enum CardLayout {
        OLD_CARD,
        NEW_CARD;
    }

    /**
     * Builds a trivia card: inflate, attach the holder, fill the shared sections, set the quiz
     * title and caption, and route the menu icon to the fragment's onClick.
     */
    private View getTriviaView(final NewsFeedItem item) {
        int itemLayout = cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_newsfeed_quiz_new : R.layout.item_newsfeed_quiz;
        // Inflated with a null root, so the view has no layout params until a caller adds it to a
        // parent.
        final View convertView = View.inflate(getContext(), itemLayout, null);

        final TriviaViewHolder viewHolder = new TriviaViewHolder(convertView);
        // The tag lets code holding only the view recover its holder.
        convertView.setTag(viewHolder);
        newsFeedHolder = viewHolder;

        // The card keeps its left, top and right padding, but the bottom padding is forced to 0 so
        // the card sits flush with whatever follows it.
        if (viewHolder.cardLayout != null)
            viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(), viewHolder.cardLayout.getPaddingRight(), 0);

        populateUserInfo(item, viewHolder);
        populateDiscussionDetails(item, viewHolder, convertView);
        populateCardImageInfo(item, viewHolder, convertView);
        // First pass applies the theme with no buttons; the call after setTextColor below repeats
        // it with the start and completed buttons.
        populateThemeInfoTrivia(item, viewHolder, null, null);

        viewHolder.ivCardActionMenu.setVisibility(View.VISIBLE);

        viewHolder.tvQuizTitle.setText(item.getContent().getTitle());
        viewHolder.tvQuizCaption.setText(item.getContent().getCaption());

        View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Forwards to the fragment-level handler with everything it needs to act on this
                // particular card.
                DiscussionChatFragmentwithCardUi.this.onClick(view, item, convertView, viewHolder);
            }
        };

        viewHolder.ivCardActionMenu.setOnClickListener(clickListener);

        setTextColor(viewHolder.localTextViews, item);
        // Runs after setTextColor, so the theme step is applied to the quiz buttons last.
        populateThemeInfoTrivia(item, viewHolder, viewHolder.btnStartQuiz, viewHolder.btnCompletedQuiz);

        return convertView;
    }

    /**
     * Builds a gallery card with a swipeable cover-image slider, page dots, caption and a
     * call-to-action button whose label falls back to a photo count.
     */
    private View getPhotoGalleryView(final NewsFeedItem item)
    {
        int itemLayout = cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_news_feed_photogallery_new : R.layout.item_news_feed_photogallery;
        final View convertView = View.inflate(getContext(), itemLayout, null);

        final PhotoGalleryViewHolder viewHolder = new PhotoGalleryViewHolder(convertView);
        convertView.setTag(viewHolder);
        newsFeedHolder = viewHolder;
        if (viewHolder.cardLayout != null)
            viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(), viewHolder.cardLayout.getPaddingRight(), 0);

        // 16:9 slider height
        viewHolder.slideViewPager.getLayoutParams().height = (int) (width * 0.5625);
        // With width 1080 the height above becomes 607 pixels (1080 × 0.5625 = 607.5, truncated by
        // the int cast); invalidate asks the pager to redraw at that size.
        viewHolder.slideViewPager.invalidate();

        populateUserInfo(item, viewHolder);

        populateDiscussionDetails(item, viewHolder, convertView);

        //Setup footerView
        populateThemeInfoTrivia(item, viewHolder, viewHolder.btnViewGallery, viewHolder.btnCallToActionGallery);

        viewHolder.ivCardActionMenu.setVisibility(View.VISIBLE);
        viewHolder.tvGalleryTitle.setText(item.getContent().getTitle());

        // The secondary call-to-action button is always hidden on gallery cards; only
        // btnViewGallery shows the action.
        viewHolder.btnCallToActionGallery.setVisibility(View.GONE);

        // A count of exactly 1 picks the singular string resource; 0 or more than 1 picks the
        // plural one.
        String photosString = item.getContent().getGallery_images_count() == 1 ? mActivity.getString(R.string.photo) : mActivity.getString(R.string.photos);

        // A blank caption hides the view entirely with GONE, so it takes no space in the card.
        if (!StringUtils.isBlank(item.getContent().getCaption()))
        {
            viewHolder.tvGalleryCaption.setVisibility(View.VISIBLE);
            viewHolder.tvGalleryCaption.setText(item.getContent().getCaption());
        }
        else
        {
            viewHolder.tvGalleryCaption.setVisibility(View.GONE);
        }

        //Set call to action
        if (!StringUtils.isBlank(item.getContent().getCallToAction()))
        {
            // A non-blank callToAction from the content wins over the generated label.
            viewHolder.btnViewGallery.setText(item.getContent().getCallToAction());
        }
        else
        {
            // Otherwise the label is built as the view_gallery string, the image count and the
            // photo word, separated by spaces; for 5 images that is view_gallery, "5", then the
            // plural word.
            viewHolder.btnViewGallery.setText(mActivity.getString(R.string.view_gallery) + " " + item.getContent().getGallery_images_count() + " " + photosString);
        }

        int deviceWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        // Caps the button at half the physical screen width from the system display metrics, for
        // example 540 px on a 1080 px display.
        viewHolder.btnViewGallery.setMaxWidth(deviceWidth/2);

        // One page per cover image.
        SliderAdapter sliderAdapter = new SliderAdapter(item.getContent().getCover_images());
        viewHolder.slideViewPager.setAdapter(sliderAdapter);

        // A single image needs no indicator, so dots appear only when there are at least two
        // pages.
        if (sliderAdapter.getCount() > 1)
        {
            viewHolder.dotLayout.setVisibility(View.VISIBLE);
        } else
        {
            viewHolder.dotLayout.setVisibility(View.GONE);
        }

        // Builds one dot per page inside dotLayout, passing the card's sub-text colour, and
        // returns the dots in page order so the listener below can index them by position.
        final ImageView[] dots = setUiPageViewController(viewHolder.dotLayout, sliderAdapter, item.getThemeInfo().getCard_sub_text_color());

        viewHolder.slideViewPager.setPagingEnabled(true);

        final SliderAdapter finalSliderAdapter = sliderAdapter;
        viewHolder.slideViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // With one page or none nothing is repainted, which matches the hidden dot row.
                if (finalSliderAdapter.getCount() > 1) {
                    // Every dot is first reset to the unselected drawable tinted with the card
                    // sub-text colour (SRC_OVER), so the previously selected dot loses its
                    // highlight.
                    for (int i = 0; i < finalSliderAdapter.getCount(); i++) {

                        Drawable drawable = mActivity.getResources().getDrawable(R.drawable.non_selected_item_dot);
                        drawable.setColorFilter(Color.parseColor(item.getThemeInfo().getCard_sub_text_color()), PorterDuff.Mode.SRC_OVER);
                        dots[i].setImageDrawable(drawable);
                    }

                    // The selected dot is then given a solid-colour version of the selected
                    // drawable from AppUtils; on page 2, dots[2] is highlighted and all others
                    // show the tinted unselected shape.
                    Drawable drawable = mActivity.getResources().getDrawable(R.drawable.selected_item_dot);
                    Drawable changedDrawable = AppUtils.changeDrawableSolidColor(mActivity, drawable);
                    dots[position].setImageDrawable(changedDrawable);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Menu clicks go to the fragment's shared onClick, just as on trivia cards.
        viewHolder.ivCardActionMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
            }
        });

        setTextColor(viewHolder.localTextViews, item);
        populateThemeInfoTrivia(item, viewHolder, viewHolder.btnViewGallery, viewHolder.btnCallToActionGallery);

        return convertView;
    }

    /**
     * Builds a GIF card; isSponsored only controls the sponsored text in the user sub-header.
     */
    private View getGIFView(final NewsFeedItem item, boolean isSponsored)
    {
        int itemLayout = cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_news_feed_gif_new : R.layout.item_news_feed_gif;
        final View convertView = View.inflate(getContext(), itemLayout, null);

        GIFViewHolder viewHolder = new GIFViewHolder(convertView);
        convertView.setTag(viewHolder);
        newsFeedHolder = viewHolder;
        if (viewHolder.cardLayout != null)
            viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(), viewHolder.cardLayout.getPaddingRight(), 0);


        // Both quiz-style buttons take the CMS primary colour before any theme or GIF data is
        // applied.
        viewHolder.btnStartQuiz.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms( getContext()));
        viewHolder.btnCompleteQuiz.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms( getContext()));

        populateUserInfo(item, viewHolder);

        populateDiscussionDetails(item, viewHolder, convertView);
        // Runs after populateDiscussionDetails, so the sponsored label goes into the sub-header
        // after that step.
        setSponseredTextIfAd(isSponsored, item, viewHolder.tvUserSubHeaderText);

        // The GIF call-to-action starts hidden on every GIF card at this point.
        viewHolder.callToActionGIF.setVisibility(View.GONE);

        // Title and caption each hide with GONE when blank, so an empty field leaves no gap.
        if (!StringUtils.isBlank(item.getContent().getTitle()))
        {
            viewHolder.tvTitle.setVisibility(View.VISIBLE);
            viewHolder.tvTitle.setText(item.getContent().getTitle());
        }
        else
        {
            viewHolder.tvTitle.setVisibility(View.GONE);
        }

        if (!StringUtils.isBlank(item.getContent().getCaption()))
        {
            viewHolder.tvDescription.setVisibility(View.VISIBLE);
            viewHolder.tvDescription.setText(item.getContent().getCaption());
        }
        else
        {
            viewHolder.tvDescription.setVisibility(View.GONE);
        }

        setTextColor(viewHolder.localTextViews, item);
        // GIF-specific content is filled last, after the text colours are applied.
        populateGIFInfo(item, viewHolder, convertView);
        return convertView;
    }

    /**
     * Builds a poll card with up to four option rows, each a tick image or result bar, plus vote
     * and voted buttons that swap depending on whether the user has completed this poll.
     */
    private View getPollView(final NewsFeedItem item)
    {
        int itemLayout = cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_newsfeed_polls_new : R.layout.item_newsfeed_polls;
        final View convertView = LayoutInflater.from(getContext()).inflate(itemLayout, null);

        final PollsViewHolder viewHolder = new PollsViewHolder(convertView);
        convertView.setTag(viewHolder);
        newsFeedHolder = viewHolder;

        if (viewHolder.cardLayout != null)
            viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(), viewHolder.cardLayout.getPaddingRight(), 0);

        populateUserInfo(item, viewHolder);

        populateDiscussionDetails(item, viewHolder, convertView);
        populateCardImageInfo(item, viewHolder, convertView);

        //Setup footerView
        populateThemeInfoPoll(item, viewHolder, viewHolder.btnVote, viewHolder.btnVoted, null);

        viewHolder.ivCardActionMenu.setVisibility(View.VISIBLE);

        if (!StringUtils.isBlank(item.getContent().getCaption())) {
            viewHolder.tvQuizCaption.setVisibility(View.VISIBLE);
            viewHolder.tvQuizCaption.setText(item.getContent().getCaption());
        } else {
            viewHolder.tvQuizCaption.setVisibility(View.GONE);
        }

        int deviceWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        // The voted button is capped at half the screen width, the same way as the gallery button.
        viewHolder.btnVoted.setMaxWidth(deviceWidth/2);

        // Completion is looked up by the item id as a string in the main user's record, and it
        // drives both the header and every option row below.
        boolean isCompletedPoll = AppSession.getInstance().getMainUser().hasFeedCompleted(String.valueOf(item.getId()));

        final List<PollsOptionContent> pollsOptionContentlist = item.getContent().getOptions();
        // Starts from the default coins label and is replaced only when a client exists with a
        // non-blank coins name.
        String coins_name = getString(R.string.label_coins);

        if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name()))
            coins_name = AppSession.getInstance().getObvoMexClient().getCoins_name();

        if (isCompletedPoll) {

            viewHolder.tvPollEarnText.setVisibility(View.GONE);
            viewHolder.ivPollCoin.setVisibility(View.GONE);

            // A completed poll prefixes its title with the result label and hides the "earn" text
            // and coin icon.
            viewHolder.tvPollTitle.setText(getString(R.string.poll_result_label)+" "+item.getContent().getTitle());

            if (item.getContent().getTotal_points() > 0) {
                viewHolder.tvpollRewardpoints.setText(getString(R.string.earned_label)+" "+StringUtils.formatRelativeNumber(item.getContent().getTotal_points())+" "+AppSession.getInstance().getObvoMexClient().getCoins_name().toUpperCase()+"!");
                viewHolder.tvpollRewardpoints.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvpollRewardpoints.setVisibility(View.GONE);
            }

            viewHolder.btnVote.setVisibility(View.GONE);
            viewHolder.btnVoted.setVisibility(View.VISIBLE);

            // After voting, the button reads either an earn-more prompt, when ad follow-up is
            // allowed, or the plain voted text.
            if (item.getContent().isAllow_ad_followup()) {
                viewHolder.btnVoted.setText(R.string.earn_more_point);

            } else {
                viewHolder.btnVoted.setText(getString(R.string.voted_text));
            }

        } else {
            // The coin icon is loaded only when a client is present; otherwise the image view
            // keeps whatever the layout gives it.
            if (AppSession.getInstance().getObvoMexClient() != null) {
                ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getCoins_icon(), viewHolder.ivPollCoin);
            }

            viewHolder.tvPollTitle.setText(item.getContent().getTitle());

            // A reward of 0 or less hides the earn text, coin and points; a positive reward shows
            // all three, with the points followed by coins_name.
            if (item.getContent().getTotal_points() > 0) {
                viewHolder.tvPollEarnText.setVisibility(View.VISIBLE);
                viewHolder.ivPollCoin.setVisibility(View.VISIBLE);

                double points = item.getContent().getTotal_points();
                String pointsString = StringUtils.formatRelativeNumber(points, 1000000L, 2);

                viewHolder.tvpollRewardpoints.setText(pointsString + " " + coins_name);
                viewHolder.tvpollRewardpoints.setVisibility(View.VISIBLE);

            } else {

                viewHolder.tvPollEarnText.setVisibility(View.GONE);
                viewHolder.ivPollCoin.setVisibility(View.GONE);
                viewHolder.tvpollRewardpoints.setVisibility(View.GONE);
            }

            viewHolder.btnVote.setVisibility(View.VISIBLE);
            viewHolder.btnVoted.setVisibility(View.GONE);
        }

        // The option the user chose is read from preferences, keyed by the user's id and the
        // poll's item id, and is compared below with each option's id.
        final long choosenPollOptionId = ObvomexPrefs.getAppPrefs(getContext()).getChoosenPollOptionId(AppDelegate.getUserManager().getUser().getId(), item.getId());

        // The layout holds four option rows; rows from the option count up to index 3 are hidden,
        // so with two options rows 2 and 3 become GONE.
        int maxItem = 4;
        int availableSize = pollsOptionContentlist.size();
        for (int i = availableSize; i < maxItem; i++) {
            viewHolder.optionHolderArray[i].pollOptionView.setVisibility(View.GONE);
        }

        for (int i=0; i<availableSize; i++) {
            final PollsOptionContent pollOption = pollsOptionContentlist.get(i);
            final PollOptionHolder optionHolder = viewHolder.optionHolderArray[i];
            optionHolder.pollOptionView.setVisibility(View.VISIBLE);
            optionHolder.pollDescription.setText(pollOption.getDescription());

            // Option image loading is delegated to populatePollImageInfo, together with the row
            // index.
            populatePollImageInfo(pollOption, optionHolder, i);

            // The content records its chosen option as an index, so the tick follows the row
            // position: index 1 ticks the second row and unticks the rest.
            int chosenOptionId= item.getContent().getIndexOfChoosenPollOptionId();
            if (chosenOptionId == i){
                Drawable drawable = getPollCheckedDrawable();
                drawable = AppUtils.changeDrawableLayerList(getContext(), R.drawable.poll_checkbox_selected_bg, R.id.wl_checkbox_sel_bg_shape);
                optionHolder.ivTickImage.setImageDrawable(drawable);
            }
            else{
                optionHolder.ivTickImage.setImageDrawable(getPollUncheckedDrawable());
            }

            // Once completed, each row shows its percentage instead of a tick; the stored chosen
            // id gets the recoloured blue bar and the others get the grey bar.
            if (isCompletedPoll) {
                if (choosenPollOptionId == pollOption.get_id()) {
                    Drawable color = AppUtils.changeDrawableLayerList(getContext(), R.drawable.poll_percentage_progress_bar_blue, android.R.id.progress);
                    optionHolder.percentageDisplay.setProgressDrawable(color);
                } else {
                    optionHolder.percentageDisplay.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.poll_percentage_progress_bar_grey));
                }

                // The same value feeds both the bar and the label, so 42 sets progress 42 and the
                // text "42%".
                optionHolder.percentageDisplay.setProgress(pollOption.getPercentage());
                optionHolder.tvPercentage.setText(pollOption.getPercentage() + "%");

                // INVISIBLE rather than GONE keeps the tick's space, so the row layout does not
                // shift between states.
                optionHolder.ivTickImage.setVisibility(View.INVISIBLE);
                optionHolder.tvPercentage.setVisibility(View.VISIBLE);
                optionHolder.percentageDisplay.setVisibility(View.VISIBLE);

            } else {

                optionHolder.ivTickImage.setVisibility(View.VISIBLE);
                optionHolder.tvPercentage.setVisibility(View.GONE);
                optionHolder.percentageDisplay.setVisibility(View.GONE);
            }

            optionHolder.pollOptionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // With skip-login enabled, option taps do nothing at all.
                    if(Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION){
                        return;
                    }

                    // Guests are sent to TransparentActivity with the
                    // SplashContainerFragmentGuestSignIn extra set to true, and the tap is not
                    // recorded.
                    if (AppSession.getInstance().getMainUser().isGuest()) { // guest users are sent to sign in
                        Intent intent = new Intent(getContext(), TransparentActivity.class);
                        intent.putExtra("SplashContainerFragmentGuestSignIn", true);
                        getContext().startActivity(intent);

                        return;
                    }

                    // A selection is recorded only when userHasAccess allows it and the content is
                    // not already unlocked for this user.
                    if (userHasAccess(item)) {
                            if (!AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(item.getId()))) { // If user has voted, cant re-vote

                                // The tapped view's tag is used as an index into the options list,
                                // and that option's id becomes the chosen option on the content.
                                item.getContent().setChoosen_poll_option_id(item.getContent().getOptions().get((Integer) v.getTag()).get_id());

                                // Every visible row is repainted so that only the row whose tag
                                // matches the tapped view shows the checked drawable.
                                for (int i=0; i<pollsOptionContentlist.size(); i++) {
                                    PollOptionHolder optionHolder = viewHolder.optionHolderArray[i];

                                    if (v.getTag() == optionHolder.pollOptionView.getTag()) {
                                        optionHolder.ivTickImage.setImageDrawable(getPollCheckedDrawable());
                                    } else {
                                        optionHolder.ivTickImage.setImageDrawable(getPollUncheckedDrawable());
                                    }
                                }
                            }
                    }
                }
            });

        }

        // The vote button forwards to the fragment's onClick only while the content is still
        // locked for the user, so a second vote is ignored.
        viewHolder.btnVote.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(item.getId()))) { // If user has voted, cant re-vote
                    DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
                }
            }
        });

        // Registering even an empty listener makes the card clickable, so taps on its empty areas
        // are handled here instead of reaching the views behind it.
        viewHolder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Menu clicks go to the same shared onClick as on the other cards.
        viewHolder.ivCardActionMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
            }
        });

        setTextColor(viewHolder.localTextViews, item);
        return convertView;
    }

    /**
     * From API 21 the drawable is resolved against the activity theme; older versions use the
     * single-argument getDrawable.
     */
    private Drawable getPollCheckedDrawable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable = mActivity.getResources().getDrawable(R.drawable.poll_checkbox_selected_bg, mActivity.getTheme());
            return drawable;
        } else {
            return mActivity.getResources().getDrawable(R.drawable.poll_checkbox_selected_bg);
        }
    }

    /**
     * Same version split as the checked drawable, for the unselected checkbox background.
     */
    private Drawable getPollUncheckedDrawable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return mActivity.getResources().getDrawable(R.drawable.poll_checkbox_unselected_bg, mActivity.getTheme());
        } else {
            return mActivity.getResources().getDrawable(R.drawable.poll_checkbox_unselected_bg);
        }
    }

    /**
     * Shortcut that always passes true as the third argument of the three-argument overload.
     */
    private void populateUserInfo(NewsFeedItem item, BaseViewHolder holder) {
        populateUserInfo(item, holder, true);
    }

    /**
     * Shortcut that always passes true as the third argument of populateUserInfoAAP.
     */
    private void populateUserInfoAAP(NewsFeedItem item, BaseViewHolder holder) {
        populateUserInfoAAP(item, holder, true);
    }

    /**
     * Views of one poll option row; PollsViewHolder keeps four of these in optionHolderArray,
     * indexed by option position.
     */
    private static class PollOptionHolder {
        public View pollOptionView;
        public ImageView ivOptionImage, ivTickImage;
        public TextView pollDescription, tvPercentage;
        public ProgressBar percentageDisplay;
        public ProgressBar pbImageLoading;
    }
}
