/*
 * Builds the card views that show news feed items inside a discussion chat. Each builder picks an
 * old or new layout from cardLayoutView and wraps it in a view holder stored as the view's tag. It
 * then fills the holder through the shared populate helpers and sends every click to one
 * onClick(v, item, view, holder) dispatcher. Text views gathered in each holder's localTextViews
 * are recoloured per item by setTextColor, and remote icons arrive asynchronously through
 * ImageLoader, which updates the holder once a bitmap is loaded.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.widget.CircularImageView;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * Chat fragment over DiscussionMessage that renders feed cards; besides the chat base it also acts
 * as audio, back-button, downloader, dialog and popup listener.
 */
public class DiscussionChatFragmentwithCardUi extends BaseChatFragment<DiscussionMessage>
        implements AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener, BaseFragment.DownloaderListener, IDialogListener,
        Popup.DefaultPopupClickListener {
    /**
     * Layout family for every card builder; only NEW_CARD selects the item_newsfeed_*_new layouts,
     * and any other value, including null, falls back to the older layouts.
     */
    public CardLayout cardLayoutView;
    private DisplayImageOptions imageOptions;
    /**
     * Decides whether the social card shows its square or round avatar view; only SQUARE gives the
     * square variant, and null counts as round.
     */
    private ObvoMexClient.SHAPE_FEED_TOPIC feedTopicShape;

    /**
     * Holder of the last card built by the movie, social, challenge or deals builders; each of
     * those calls overwrites it, while the metadata video and referral builders leave it
     * unchanged.
     */
    private BaseViewHolder newsFeedHolder;

    /**
     * Builds a movie card: inflates the layout, fills the shared user, discussion, image and theme
     * sections, then sets title, caption and the VR and live-streaming badges before wiring
     * clicks.
     */
    private View getMovieView(final NewsFeedItem item) {
        View view;

        // NEW_CARD takes the item_newsfeed_movie_new layout and every other value takes
        // item_newsfeed_movie, so both layouts must supply the ids MovieViewHolder looks up.
        if (cardLayoutView == CardLayout.NEW_CARD)
            view = View.inflate(getContext(), R.layout.item_newsfeed_movie_new, null);
        else
            view = View.inflate(getContext(), R.layout.item_newsfeed_movie, null);

        // The holder is final so the image-loading callbacks and click listener below can capture
        // it.
        final MovieViewHolder viewHolder = new MovieViewHolder(view);
        view.setTag(viewHolder);
        newsFeedHolder = viewHolder;
        // Not every layout has a cardLayout, hence the null check; when it exists, only its bottom
        // padding is cleared and the left, top and right values are copied back unchanged.
        if (viewHolder.cardLayout != null) {
            viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(),
                    viewHolder.cardLayout.getPaddingTop(),
                    viewHolder.cardLayout.getPaddingRight(), 0);
        }
        // The populate helpers all take the holder, and the discussion and image helpers also take
        // the root view, so the holder must be built and tagged before they run.
        populateUserInfo(item, viewHolder);
        populateDiscussionDetails(item, viewHolder, view);
        populateCardImageInfo(item, viewHolder, view);

        populateThemeInfo(item, viewHolder, viewHolder.callToActionButton);

        // This runs after populateThemeInfo has received the button, so the movie card ends with
        // the call-to-action hidden whatever that call set; the button still gets the click
        // listener below.
        viewHolder.callToActionButton.setVisibility(View.GONE);
        viewHolder.ivCardActionMenu.setVisibility(View.VISIBLE);
        viewHolder.tvVideoTitle.setText(item.getContent().getTitle());
        // A blank caption hides its view entirely instead of leaving an empty line in the card.
        if (!StringUtils.isBlank(item.getContent().getCaption())) {
            viewHolder.tvVideoCaption.setVisibility(View.VISIBLE);
            viewHolder.tvVideoCaption.setText(item.getContent().getCaption());
        } else
            viewHolder.tvVideoCaption.setVisibility(View.GONE);


        ObvoMexClient obvomexClient = AppDelegate.getInstance().getObvomexClient();


        // VR-enabled content shows the VR badge at once; its client-configured icon replaces the
        // layout's image only when the URL is non-null and non-empty.
        if (item.getContent().isVREnabled()) {
            viewHolder.vrVidIcon.setVisibility(View.VISIBLE);
            if (obvomexClient.getVr_video_icon()!= null &&
                    !obvomexClient.getVr_video_icon().equals("")) {
                // loadImage returns immediately and the bitmap lands in the callback later, so
                // until then the badge keeps whatever image the layout supplies.
                ImageLoader.getInstance().loadImage(obvomexClient.getVr_video_icon(), ImageHelper.sAudioWaveOption, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        // A null bitmap leaves the current badge image as it is instead of
                        // clearing it.
                        if (loadedImage == null) return;
                        viewHolder.vrVidIcon.setImageBitmap(loadedImage);
                    }
                });
            }
        } else {
            viewHolder.vrVidIcon.setVisibility(View.GONE);
        }
        // Live-streaming content shows the whole liveVrConatiner and loads the client's live icon
        // asynchronously; other content hides the container.
        if (item.getContent().isEnable_live_streaming()) {
            viewHolder.liveVrConatiner.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(obvomexClient.getLive_streaming_icon(), ImageHelper.sAudioWaveOption, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    super.onLoadingStarted(imageUri, view);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    if (loadedImage == null) return;
                    viewHolder.liveStreamingIcon.setImageBitmap(loadedImage);
                }
            });
        } else {
            viewHolder.liveVrConatiner.setVisibility(View.GONE);
        }

        // One listener serves both the video area and the call-to-action button; it passes the
        // item, root view and holder so the shared onClick can tell which card was tapped.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, view, viewHolder);
            }
        };
        viewHolder.videoLayout.setOnClickListener(clickListener);
        viewHolder.callToActionButton.setOnClickListener(clickListener);
        // Runs after all text is set, recolouring the views the holder listed in localTextViews
        // for this item.
        setTextColor(viewHolder.localTextViews, item);
        return view;
    }

    /**
     * Builds a video card with a metadata header from one fixed layout, whatever cardLayoutView
     * is; it wires no click listener, skips setTextColor and does not update newsFeedHolder.
     */
    private View getVideoViewWithMetaData(final NewsFeedItem item) {
        View view = View.inflate(getContext(), R.layout.item_newsfeed_video_with_metadata, null);
        final VideoWithMetaDataViewHolder viewHolder = new VideoWithMetaDataViewHolder(view);
        view.setTag(viewHolder);
        populateCardImageInfo(item, viewHolder, view);
        setMetaData(item, viewHolder);
        setMetaDataSubscriberInfo(item, viewHolder);
        return view;
    }

    /**
     * Fills the metadata header: title, then topic name and logo from the item's theme if it has
     * one, otherwise from the current community in AppSession.
     */
    private void setMetaData(NewsFeedItem item, VideoWithMetaDataViewHolder viewHolder) {
        viewHolder.cardTitle.setText(item.getContent().getTitle());
        // With a theme the logo border width is set to 0; the community branch leaves the border
        // at its layout value.
        if (item.getThemeInfo() != null) {
            viewHolder.cardTopic.setText(item.getThemeInfo().getName());
            viewHolder.ivCardLogo.setBorderWidth(0);
            ImageHelper.displayAvatarImage(item.getThemeInfo().getLogo_image(), viewHolder.ivCardLogo);
        } else {
            viewHolder.cardTopic.setText(AppSession.getInstance().getCommunity().getName());
            ImageHelper.displayAvatarImage(AppSession.getInstance().getCommunity().getIconUrl(), viewHolder.ivCardLogo);
        }
        // LinkMovementMethod makes links inside the title clickable, and their colour is chosen
        // just below.
        viewHolder.cardTitle.setMovementMethod(new LinkMovementMethod());
        // The theme link colour is used only when it starts with "#"; for example "#FF0000" is
        // parsed to red, while a value without "#" falls back to the app's primary colour
        // resource.
        if (item.getThemeInfo() != null && item.getThemeInfo().getCard_link_color().startsWith("#")) {
            viewHolder.cardTitle.setLinkTextColor(Color.parseColor(item.getThemeInfo().getCard_link_color()));
        } else {
            viewHolder.cardTitle.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.obvomex_primary_color));
        }
    }

    /**
     * Builds a card for a social network post: title and caption shown only when non-blank, an
     * avatar chosen by feed shape and network, and clicks routed from the layout, title and
     * caption.
     */
    private View getSocialItemView(final NewsFeedItem item) {
        View view;

        if (cardLayoutView == CardLayout.NEW_CARD)
            view = View.inflate(getContext(), R.layout.item_newsfeed_socialitem_new, null);
        else
            view = View.inflate(getContext(), R.layout.item_newsfeed_socialitem, null);

        final SocialItemViewHolder viewHolder = new SocialItemViewHolder(view);
        view.setTag(viewHolder);
        newsFeedHolder = viewHolder;
        if (viewHolder.cardLayout != null) {

            viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(),
                    viewHolder.cardLayout.getPaddingTop(),
                    viewHolder.cardLayout.getPaddingRight(), 0);
        }
        // Social cards call the three-argument form of populateUserInfo with false, unlike the
        // other builders.
        populateUserInfo(item, viewHolder, false);
        populateDiscussionDetails(item, viewHolder, view);
        populateCardImageInfo(item, viewHolder, view);

        if (!StringUtils.isBlank(item.getContent().getTitle())) {
            viewHolder.tvTitle.setVisibility(View.VISIBLE);
            viewHolder.tvTitle.setText(item.getContent().getTitle());
        } else
            viewHolder.tvTitle.setVisibility(View.GONE);

        if (!StringUtils.isBlank(item.getContent().getCaption())) {
            viewHolder.tvCaption.setVisibility(View.VISIBLE);
            viewHolder.tvCaption.setText(item.getContent().getCaption());
        } else
            viewHolder.tvCaption.setVisibility(View.GONE);

        ImageView ivSocialIcon;
        // Only one of the two avatar views stays visible; ivSocialIcon points at it so the network
        // icon below lands in the visible one.
        if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
            viewHolder.ivUserPicture.setVisibility(View.GONE);
            viewHolder.ivUserPictureSquare.setVisibility(View.VISIBLE);
            ivSocialIcon = viewHolder.ivUserPictureSquare;
        } else {
            viewHolder.ivUserPicture.setVisibility(View.VISIBLE);
            viewHolder.ivUserPictureSquare.setVisibility(View.GONE);
            ivSocialIcon = viewHolder.ivUserPicture;
        }

        // The network string picks a bundled square or round icon for instagram, twitter, facebook
        // and tumblr; any other value falls back to the community icon loaded with imageOptions.
        if (item.getContent().getNetwork().equals("instagram")) {
            if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE)
                ivSocialIcon.setImageResource(R.drawable.insta_square_icn);
            else
                ivSocialIcon.setImageResource(R.drawable.insta_round_icn);
        } else if (item.getContent().getNetwork().equals("twitter")) {
            if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE)
                ivSocialIcon.setImageResource(R.drawable.card_avatar_twitter_square);
            else
                ivSocialIcon.setImageResource(R.drawable.card_avatar_twitter);
        } else if (item.getContent().getNetwork().equals("facebook")) {
            if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE)
                ivSocialIcon.setImageResource(R.drawable.card_avatar_facebook_square);
            else
                ivSocialIcon.setImageResource(R.drawable.card_avatar_facebook);
        } else if (item.getContent().getNetwork().equals("tumblr")) {
            if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE)
                ivSocialIcon.setImageResource(R.drawable.tumbler_square);
            else
                ivSocialIcon.setImageResource(R.drawable.tumbler);
        } else
            ImageHelper.displayAvatarImage(AppSession.getInstance().getCommunity().getIconUrl(), ivSocialIcon, imageOptions);

        // The layout uses this shared listener, while title and caption each get their own
        // listener that makes the same onClick call.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, view, viewHolder);
            }
        };
        viewHolder.socialItemLayout.setOnClickListener(clickListener);
        viewHolder.tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, view, viewHolder);
            }
        });
        viewHolder.tvCaption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, view, viewHolder);
            }
        });
        setTextColor(viewHolder.localTextViews, item);
        // Theme styling runs last here and gets null as its button, since the social card passes
        // no call-to-action button to theme.
        populateThemeInfo(item, viewHolder, null);
        return view;
    }

    /**
     * Builds a challenge card, or hands off to the referral builder when the content's child card
     * type is 1; in both cases coin and instant-reward views are hidden.
     */
    private View getClientChallengeView(final NewsFeedItem item) {
        // Content is null-checked only for this routing test; the challenge path below reads title
        // and caption from it directly.
        if (item.getContent() != null && item.getContent().getChild_card_type() == 1)
            return getChallengeReferralCardType(item);

        View view;
        if (cardLayoutView == CardLayout.NEW_CARD)
            view = View.inflate(getContext(), R.layout.item_newsfeed_challenge_new, null);
        else
            view = View.inflate(getContext(), R.layout.item_newsfeed_challenge, null);

        final ClientChallengeViewHolder viewHolder = new ClientChallengeViewHolder(view);
        view.setTag(viewHolder);
        newsFeedHolder = viewHolder;
        if (viewHolder.cardLayout != null) {

            viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(),
                    viewHolder.cardLayout.getPaddingTop(),
                    viewHolder.cardLayout.getPaddingRight(), 0);
        }
        populateUserInfo(item, viewHolder);
        populateDiscussionDetails(item, viewHolder, view);
        populateCardImageInfo(item, viewHolder, view);
        populateThemeInfo(item, viewHolder, viewHolder.btnCallToAction);
        viewHolder.ivCardActionMenu.setVisibility(View.VISIBLE);
        viewHolder.tvTitle.setText(item.getContent().getTitle());
        viewHolder.tvCaption.setText(item.getContent().getCaption());

        viewHolder.challengeCoinLayout.setVisibility(View.GONE);
        viewHolder.tvInstantReward.setVisibility(View.GONE);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, view, viewHolder);
            }
        };
        viewHolder.btnCallToAction.setOnClickListener(clickListener);
        viewHolder.ivCardActionMenu.setOnClickListener(clickListener);
        setTextColor(viewHolder.localTextViews, item);
        return view;
    }

    /**
     * Builds the referral variant of the challenge card with the same layouts and holder; unlike
     * the plain challenge card it does not clear the bottom padding or set newsFeedHolder.
     */
    private View getChallengeReferralCardType(final NewsFeedItem item) {
        View view;
        if (cardLayoutView == CardLayout.NEW_CARD)
            view = View.inflate(getContext(), R.layout.item_newsfeed_challenge_new, null);
        else
            view = View.inflate(getContext(), R.layout.item_newsfeed_challenge, null);
        final ClientChallengeViewHolder viewHolder = new ClientChallengeViewHolder(view);
        view.setTag(viewHolder);
        // Here populateThemeInfo runs before populateDiscussionDetails, and the referral image
        // helper replaces populateCardImageInfo.
        populateUserInfo(item, viewHolder);
        populateThemeInfo(item, viewHolder, viewHolder.btnCallToAction);
        populateDiscussionDetails(item, viewHolder, view);
        populateReferralCardImageInfo(item, viewHolder, view);
        // Set after populateThemeInfo, so the referral program text from AppDelegate is the final
        // button label.
        viewHolder.btnCallToAction.setText(AppDelegate.getInstance().getReferralProgramCtaText());

        viewHolder.tvTitle.setText(item.getContent().getTitle());
        viewHolder.tvCaption.setText(item.getContent().getCaption());

        viewHolder.challengeCoinLayout.setVisibility(View.GONE);
        viewHolder.tvInstantReward.setVisibility(View.GONE);
        // The action menu is hidden on referral cards, so taps come only from the whole card and
        // the call-to-action button.
        viewHolder.ivCardActionMenu.setVisibility(View.GONE);

        // cardLayout is used here without the null check the other builders apply, so both
        // challenge layouts must contain it.
        viewHolder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, view, viewHolder);
            }
        });
        viewHolder.btnCallToAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, view, viewHolder);
            }
        });
        setTextColor(viewHolder.localTextViews, item);
        return view;
    }

    /**
     * Builds a deals card: title, optional caption and a call-to-action label, with title,
     * caption, button and whole card all sending taps to the same listener.
     */
    private View getDealsView(final NewsFeedItem item) {
        View view;

        if (cardLayoutView == CardLayout.NEW_CARD)
            view = View.inflate(getContext(), R.layout.item_newsfeed_deals_new, null);
        else
            view = View.inflate(getContext(), R.layout.item_newsfeed_deals, null);

        final DealsViewHolder viewHolder = new DealsViewHolder(view);
        view.setTag(viewHolder);
        newsFeedHolder = viewHolder;
        populateUserInfo(item, viewHolder);
        populateDiscussionDetails(item, viewHolder, view);
        populateCardImageInfo(item, viewHolder, view);
        populateThemeInfo(item, viewHolder, viewHolder.viewDeatil);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, view, viewHolder);
            }
        };
        viewHolder.tvDealsTitle.setText(item.getContent().getTitle());
        // A caption that is null or only whitespace, such as "  ", hides the caption view.
        if (item.getContent().getCaption() != null && !item.getContent().getCaption().trim().isEmpty()) {
            viewHolder.tvDealCaption.setText(item.getContent().getCaption());
            viewHolder.tvDealCaption.setVisibility(View.VISIBLE);
        } else
            viewHolder.tvDealCaption.setVisibility(View.GONE);
        viewHolder.tvDealsTitle.setOnClickListener(clickListener);
        viewHolder.tvDealCaption.setOnClickListener(clickListener);

        // A blank call-to-action from the content falls back to the cta_lable_view_detail string
        // resource.
        String cta = (StringUtils.isBlank(item.getContent().getCallToAction())) ?
                getContext().getString(R.string.cta_lable_view_detail) : item.getContent().getCallToAction();
        viewHolder.viewDeatil.setText(cta);
        viewHolder.viewDeatil.setOnClickListener(clickListener);
        viewHolder.cardLayout.setOnClickListener(clickListener);
        setTextColor(viewHolder.localTextViews, item);
        // Links in the distance text are not clickable, so a tap there is not handled as a link.
        viewHolder.distance.setLinksClickable(false);
        return view;
    }

    /**
     * Selects between the two layout families used by every card builder.
     */
    public enum CardLayout {
        OLD_CARD,
        NEW_CARD;
    }

    /**
     * Holder for deals cards; the deals layouts reuse the tvQuizTitle and tvQuizCaption ids for
     * the title and caption.
     */
    private class DealsViewHolder extends BaseViewHolder {
        TextView tvDealsTitle;
        TextView tvDealCaption;
        TextView distance;
        Button viewDeatil;
        View buttonLayout;

        private DealsViewHolder(View view) {
            super(view);
            this.tvDealsTitle = (TextView) view.findViewById(R.id.tvQuizTitle);
            this.tvDealCaption = (TextView) view.findViewById(R.id.tvQuizCaption);
            this.distance = (TextView) view.findViewById(R.id.textDistance);
            this.viewDeatil = (Button) view.findViewById(R.id.btnviewDetail);
            this.buttonLayout = view.findViewById(R.id.button_layout);
            // button_layout is hidden as soon as the holder is built, so every deals card starts
            // without it.
            this.buttonLayout.setVisibility(View.GONE);


            // Only views added to localTextViews are recoloured by setTextColor.
            this.localTextViews.add(tvDealsTitle);
            this.localTextViews.add(this.tvDealCaption);
            this.localTextViews.add(distance);
        }
    }

    /**
     * Holder for social cards; title and caption are registered for recolouring, and
     * socialItemLayout gets the card's main click listener.
     */
    private static class SocialItemViewHolder extends BaseViewHolder {
        TextView tvTitle;
        TextView tvCaption;
        View socialItemLayout;

        private SocialItemViewHolder(View view) {
            super(view);
            this.tvTitle = (TextView) view.findViewById(R.id.tvTitlesocial);
            this.tvCaption = (TextView) view.findViewById(R.id.tvCaptionsocial);
            this.socialItemLayout = view.findViewById(R.id.socialItemLayout);
            this.localTextViews.add(tvTitle);
            this.localTextViews.add(tvCaption);
        }
    }

    /**
     * Holder for the metadata video card; it adds nothing to localTextViews, and
     * getVideoViewWithMetaData never calls setTextColor on it.
     */
    private static class VideoWithMetaDataViewHolder extends BaseViewHolder {
        TextView cardTitle;
        TextView cardTopic;
        CircularImageView ivCardLogo;
        View topRightLayout;

        /**
         * Takes title, topic and logo views by their meta_data ids; the logo must be a
         * CircularImageView for the cast and the setBorderWidth call in setMetaData.
         */
        private VideoWithMetaDataViewHolder(View view) {
            super(view);
            this.cardTitle = (TextView) view.findViewById(R.id.meta_data_title);
            this.cardTopic = (TextView) view.findViewById(R.id.meta_data_feed_topic);
            this.ivCardLogo = (CircularImageView) view.findViewById(R.id.meta_data_logo);
            this.topRightLayout = view.findViewById(R.id.topRightLayout);
        }
    }
}
