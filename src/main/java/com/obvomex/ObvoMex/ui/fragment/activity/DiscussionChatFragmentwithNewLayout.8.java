/*
 * Builds one news-feed card view for a discussion item. It handles movie, video-with-metadata,
 * social-network, challenge, referral-challenge and deal cards. Each builder inflates the old or
 * new layout according to cardLayoutView and wraps it in a view holder stored as the view's tag.
 * It then fills the card through the shared populate helpers, sets the type-specific text and
 * icons, and routes taps to the four-argument onClick with the item, root view and holder.
 * Builders that store their holder in newsFeedHolder overwrite it, so after several calls the
 * field refers to the last such card.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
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
 * Chat fragment for discussion messages that also acts as audio-player callback, back-button
 * listener, downloader listener and dialog/popup listener; the card builders here read
 * cardLayoutView and feedTopicShape and write newsFeedHolder.
 */
public class DiscussionChatFragmentwithNewLayout extends BaseChatFragment<DiscussionMessage> implements
        AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener, BaseFragment.DownloaderListener,
        IDialogListener,
        Popup.DefaultPopupClickListener {

    /**
     * Decides square versus round avatar on social cards; only SQUARE selects the square view, so
     * null or any other value gives the round one.
     */
    private ObvoMexClient.SHAPE_FEED_TOPIC feedTopicShape;
    /**
     * Display options passed only to the community-icon fallback on social cards.
     */
    private DisplayImageOptions imageOptions;
    /**
     * Chooses between the old and new layout resources; any value other than NEW_CARD, including
     * null, picks the old layout.
     */
    public CardLayout cardLayoutView;
    /**
     * Holder of the most recently built movie, social, client-challenge or deal card; the
     * metadata-video and referral builders leave it unchanged.
     */
    private BaseViewHolder newsFeedHolder;

    /**
     * Card layout variants; NEW_CARD selects the layout resources whose names end in _new.
     */
    public enum  CardLayout{
        OLD_CARD,NEW_CARD
    }

    /**
     * Builds a movie card with title, optional caption and optional VR and live-streaming badges,
     * whose images load asynchronously.
     */
    private View getMovieView(NewsFeedItem item) {
        View view = View.inflate(getContext(),
                cardLayoutView == CardLayout.NEW_CARD? R.layout.item_newsfeed_movie_new:R.layout.item_newsfeed_movie, null);
        final MovieViewHolder viewHolder = new MovieViewHolder(view);
        view.setTag(viewHolder);
        newsFeedHolder = viewHolder;

        // Not every layout has cardLayout, so the bottom padding is zeroed only when the view
        // exists; left, top and right padding are kept.
        if (viewHolder.cardLayout != null)
            viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(),
                    viewHolder.cardLayout.getPaddingTop(), viewHolder.cardLayout.getPaddingRight(), 0);

        populateUserInfo(item, viewHolder);
        populateDiscussionDetails(item, viewHolder, view);
        populateCardImageInfo(item, viewHolder, view);
        populateThemeInfo(item, viewHolder, viewHolder.callToActionButton);

        // Runs after populateThemeInfo, so the call-to-action button stays hidden whatever that
        // call did with it, while the card menu is shown.
        viewHolder.callToActionButton.setVisibility(View.GONE);
        viewHolder.ivCardActionMenu.setVisibility(View.VISIBLE);


        viewHolder.tvVideoTitle.setText(item.getContent().getTitle());

        // A blank caption hides the caption view instead of leaving an empty line.
        if (!StringUtils.isBlank(item.getContent().getCaption())) {
            viewHolder.tvVideoCaption.setVisibility(View.VISIBLE);
            viewHolder.tvVideoCaption.setText(item.getContent().getCaption());
        } else {
            viewHolder.tvVideoCaption.setVisibility(View.GONE);
        }

        ObvoMexClient client = AppDelegate.getInstance().getObvomexClient();

        // The VR badge is made visible at once, but its image is fetched only when the client
        // supplies a non-empty icon URL; otherwise the badge keeps the layout's own drawable.
        if (item.getContent().isVREnabled()) {
            viewHolder.vrVidIcon.setVisibility(View.VISIBLE);
            if (client.getVr_video_icon() != null && !client.getVr_video_icon().equals("")) {
                ImageLoader.getInstance().loadImage(client.getVr_video_icon(), ImageHelper.sAudioWaveOption,
                        new SimpleImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                super.onLoadingStarted(imageUri, view);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                                          Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);

                                // A failed or empty load leaves the badge's current image in
                                // place.
                                if (loadedImage == null)
                                    return;

                                 // Writes into the captured holder of this card, not into
                                 // newsFeedHolder, so the bitmap lands on the right card even if
                                 // another card was built meanwhile.
                                 viewHolder.vrVidIcon.setImageBitmap(loadedImage);
                            }
                        });
            }


        } else {
            viewHolder.vrVidIcon.setVisibility(View.GONE);
        }

        // Live-streaming cards show the badge container and load the client's live-streaming icon
        // into liveStreamingIcon when it arrives.
        if (item.getContent().isEnable_live_streaming()) {
            viewHolder.liveVrConatiner.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(client.getLive_streaming_icon(), ImageHelper.sAudioWaveOption,
                    new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            super.onLoadingStarted(imageUri, view);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);

                            if (loadedImage == null)
                                return;

                            viewHolder.liveStreamingIcon.setImageBitmap(loadedImage);
                        }
                    });
        } else {
            viewHolder.liveVrConatiner.setVisibility(View.GONE);
        }
        // One listener is shared by the video area and the call-to-action button so both taps
        // reach onClick with this card's item, root view and holder.
        OnClickListener onClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {

                DiscussionChatFragmentwithNewLayout.this.onClick(v, item, view, viewHolder);
            }
        };

        viewHolder.videoLayout.setOnClickListener(onClickListener);
        viewHolder.callToActionButton.setOnClickListener(onClickListener);

        setTextColor(viewHolder.localTextViews, item);
        return view;
    }

    /**
     * Builds a video card with a metadata header; unlike the other builders it skips the user,
     * discussion and theme helpers and does not set click listeners.
     */
    private View getVideoViewWithMetaData(NewsFeedItem item) {
        View view = View.inflate(getContext(), R.layout.item_newsfeed_video_with_metadata, null);
        final VideoWithMetaDataViewHolder viewHolder = new VideoWithMetaDataViewHolder(view);
        view.setTag(viewHolder);

        populateCardImageInfo(item, viewHolder, view);
        setMetaData(item, viewHolder);
        setMetaDataSubscriberInfo(item, viewHolder);


        return view;
    }

    /**
     * Fills the header title, topic name and logo from the item's theme when it has one, otherwise
     * from the current community.
     */
    private void setMetaData(NewsFeedItem item, VideoWithMetaDataViewHolder videoWithMetaDataViewHolder) {
        videoWithMetaDataViewHolder.cardTitle.setText(item.getContent().getTitle());
        if (item.getThemeInfo() != null) {
            videoWithMetaDataViewHolder.cardTopic.setText(item.getThemeInfo().getName());
            // Theme logos are drawn without the circular border; the community branch leaves the
            // border width as the view has it.
            videoWithMetaDataViewHolder.ivCardLogo.setBorderWidth(0);
            ImageHelper.displayAvatarImage(item.getThemeInfo().getLogo_image(), videoWithMetaDataViewHolder.ivCardLogo);
        } else {
            videoWithMetaDataViewHolder.cardTopic.setText(AppSession.getInstance().getCommunity().getName());
            ImageHelper.displayAvatarImage(AppSession.getInstance().getCommunity().getIconUrl(), videoWithMetaDataViewHolder.ivCardLogo);
        }

        // LinkMovementMethod makes links inside the title tappable.
        videoWithMetaDataViewHolder.cardTitle.setMovementMethod(new LinkMovementMethod());
        // A theme colour is parsed only when it starts with "#", e.g. "#FF0000" becomes red;
        // anything else, or no theme, uses obvomex_primary_color.
        if (item.getThemeInfo() != null && item.getThemeInfo().getCard_link_color().startsWith("#")) {
            videoWithMetaDataViewHolder.cardTitle.setLinkTextColor(Color.parseColor(item.getThemeInfo().getCard_link_color()));
        } else
            videoWithMetaDataViewHolder.cardTitle.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.obvomex_primary_color));
    }

    /**
     * Holder adding the metadata header views to the base holder.
     */
    private static class VideoWithMetaDataViewHolder extends BaseViewHolder {

        TextView cardTitle;
        View topRightLayout;
        CircularImageView ivCardLogo;
        TextView cardTopic;

        private VideoWithMetaDataViewHolder(View view) {
            super(view);
            cardTitle = (TextView) view.findViewById(R.id.meta_data_title);
            cardTopic = (TextView) view.findViewById(R.id.meta_data_feed_topic);
            ivCardLogo = (CircularImageView) view.findViewById(R.id.meta_data_logo);
            topRightLayout = view.findViewById(R.id.topRightLayout);
        }
    }

    /**
     * Builds a card for a post from an external social network, picking the avatar icon from the
     * network name.
     */
    private View getSocialItemView(NewsFeedItem item) {
        View view = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD? R.layout.item_newsfeed_socialitem_new:R.layout.item_newsfeed_socialitem, null);
        final SocialItemViewHolder viewHolder = new SocialItemViewHolder(view);
        view.setTag(viewHolder);
        newsFeedHolder = viewHolder;

        if (viewHolder.cardLayout != null)
            viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(),
                    viewHolder.cardLayout.getPaddingTop(), viewHolder.cardLayout.getPaddingRight(), 0);

        // The extra false argument selects a different populateUserInfo overload from the other
        // card types.
        populateUserInfo(item, viewHolder, false);
        populateDiscussionDetails(item, viewHolder, view);
        populateCardImageInfo(item, viewHolder, view);

        if (!StringUtils.isBlank(item.getContent().getTitle())) {
            viewHolder.tvTitle.setVisibility(View.VISIBLE);
            viewHolder.tvTitle.setText(item.getContent().getTitle());
        } else {
            viewHolder.tvTitle.setVisibility(View.GONE);
        }

        if (!StringUtils.isBlank(item.getContent().getCaption())) {
            viewHolder.tvCaption.setVisibility(View.VISIBLE);
            viewHolder.tvCaption.setText(item.getContent().getCaption());
        } else {
            viewHolder.tvCaption.setVisibility(View.GONE);
        }

        // Exactly one of the round and square picture views is shown, and the visible one receives
        // the network icon below.
        ImageView thumnailView = null;
        if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
            viewHolder.ivUserPicture.setVisibility(View.GONE);
            viewHolder.ivUserPictureSquare.setVisibility(View.VISIBLE);
            thumnailView = viewHolder.ivUserPictureSquare;
        } else {
            viewHolder.ivUserPicture.setVisibility(View.VISIBLE);
            viewHolder.ivUserPictureSquare.setVisibility(View.GONE);
            thumnailView = viewHolder.ivUserPicture;
        }
        // Network names are matched exactly and case-sensitively; "instagram", "twitter",
        // "facebook" and "tumblr" map to bundled drawables in the chosen shape, and any other name
        // loads the community icon.
        if (item.getContent().getNetwork().equals("instagram")) {

            if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
                thumnailView.setImageResource(R.drawable.insta_square_icn);
            } else {
                thumnailView.setImageResource(R.drawable.insta_round_icn);
            }
        } else if (item.getContent().getNetwork().equals("twitter")) {

            if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
                thumnailView.setImageResource(R.drawable.card_avatar_twitter_square);
            } else {
                thumnailView.setImageResource(R.drawable.card_avatar_twitter);
            }
        } else if (item.getContent().getNetwork().equals("facebook")) {

            if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
                thumnailView.setImageResource(R.drawable.card_avatar_facebook_square);

            } else {
                thumnailView.setImageResource(R.drawable.card_avatar_facebook);
            }
        } else if (item.getContent().getNetwork().equals("tumblr")) {
            if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
                thumnailView.setImageResource(R.drawable.tumbler_square);

            } else {
                thumnailView.setImageResource(R.drawable.tumbler);
            }
        } else {
            ImageHelper.displayAvatarImage(AppSession.getInstance().getCommunity().getIconUrl(), thumnailView, imageOptions);
        }
        OnClickListener onClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {

                DiscussionChatFragmentwithNewLayout.this.onClick(v, item, view, viewHolder);
            }
        };

        // The layout, title and caption each get a listener so a tap anywhere on the text or card
        // opens the same item.
        viewHolder.socialItemLayout.setOnClickListener(onClickListener);
        viewHolder.tvTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view1) {
                DiscussionChatFragmentwithNewLayout.this.onClick(view1, item, view, viewHolder);
            }
        });
        viewHolder.tvCaption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view1) {
                DiscussionChatFragmentwithNewLayout.this.onClick(view1, item, view, viewHolder);
            }
        });

        setTextColor(viewHolder.localTextViews, item);
        // Passes null because social cards have no call-to-action button to theme.
        populateThemeInfo(item, viewHolder,null);
        return view;
    }

    /**
     * Holder for social cards; title and caption join localTextViews so setTextColor recolours
     * them.
     */
    private static class SocialItemViewHolder extends BaseViewHolder {
        TextView tvTitle;
        TextView tvCaption;
        View socialItemLayout;

        private SocialItemViewHolder(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.tvTitlesocial);
            tvCaption = (TextView) view.findViewById(R.id.tvCaptionsocial);
            socialItemLayout = view.findViewById(R.id.socialItemLayout);
            localTextViews.add(tvTitle);
            localTextViews.add(tvCaption);
        }
    }

    /**
     * Builds a challenge card, or hands off to the referral variant when child_card_type is 1,
     * e.g. a content with child_card_type 1 never reaches the inflate below.
     */
    private View getClientChallengeView(NewsFeedItem item) {
        // Content is checked for null before reading child_card_type.
        if (item.getContent() != null && item.getContent().getChild_card_type() == 1) {
            return getChallengeReferralCardType(item);
        }
        View view = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD? R.layout.item_newsfeed_challenge_new:R.layout.item_newsfeed_challenge, null);
        final ClientChallengeViewHolder viewHolder = new ClientChallengeViewHolder(view);

        view.setTag(viewHolder);
        newsFeedHolder = viewHolder;

        if (viewHolder.cardLayout != null)
            viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(),
                    viewHolder.cardLayout.getPaddingTop(), viewHolder.cardLayout.getPaddingRight(), 0);
        populateUserInfo(item, viewHolder);
        populateDiscussionDetails(item, viewHolder, view);
        populateCardImageInfo(item, viewHolder, view);
        populateThemeInfo(item, viewHolder,viewHolder.btnCallToAction);

        viewHolder.ivCardActionMenu.setVisibility(View.VISIBLE);

        viewHolder.tvTitle.setText(item.getContent().getTitle());
        viewHolder.tvCaption.setText(item.getContent().getCaption());
        // Coin and instant-reward views are always hidden on these cards.
        viewHolder.challengeCoinLayout.setVisibility(View.GONE);
        viewHolder.tvInstantReward.setVisibility(View.GONE);

        OnClickListener onClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {

                DiscussionChatFragmentwithNewLayout.this.onClick(v, item, view, viewHolder);
            }
        };

        // Both the call-to-action button and the action menu route through onClick, which receives
        // the tapped view to tell them apart.
        viewHolder.btnCallToAction.setOnClickListener(onClickListener);
        viewHolder.ivCardActionMenu.setOnClickListener(onClickListener);

        setTextColor(viewHolder.localTextViews, item);
        return view;
    }

    /**
     * Builds the referral variant of the challenge card, reusing the challenge layout and holder
     * but a referral-specific image helper.
     */
    private View getChallengeReferralCardType(NewsFeedItem item) {

        View view = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD? R.layout.item_newsfeed_challenge_new:R.layout.item_newsfeed_challenge, null);

        final ClientChallengeViewHolder viewHolder = new ClientChallengeViewHolder(view);
        view.setTag(viewHolder);

        populateUserInfo(item, viewHolder);
        populateThemeInfo(item, viewHolder,viewHolder.btnCallToAction);
        populateDiscussionDetails(item, viewHolder, view);
        populateReferralCardImageInfo(item, viewHolder, view);
        // Set after populateThemeInfo, so the referral program's label is the text shown on the
        // button.
        viewHolder.btnCallToAction.setText(AppDelegate.getInstance().getReferralProgramCtaText());

        viewHolder.tvTitle.setText(item.getContent().getTitle());
        viewHolder.tvCaption.setText(item.getContent().getCaption());
        viewHolder.challengeCoinLayout.setVisibility(View.GONE);
        viewHolder.tvInstantReward.setVisibility(View.GONE);
        // Referral cards hide the action menu that ordinary challenge cards show.
        viewHolder.ivCardActionMenu.setVisibility(View.GONE);


        OnClickListener onClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {

                DiscussionChatFragmentwithNewLayout.this.onClick(v, item, view, viewHolder);
            }
        };


        // The whole card and the button share one listener.
        viewHolder.cardLayout.setOnClickListener(onClickListener);
        viewHolder.btnCallToAction.setOnClickListener(onClickListener);
        setTextColor(viewHolder.localTextViews, item);
        return view;

    }

    /**
     * Builds a deal card whose button label falls back to a default string when the item has no
     * call-to-action text.
     */
    private View getDealsView(NewsFeedItem item) {
        View convertView = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD? R.layout.item_newsfeed_deals_new:R.layout.item_newsfeed_deals, null);

        // The local holder shadows the field of the same name, hence this.newsFeedHolder on the
        // next line.
        final DealsViewHolder newsFeedHolder = new DealsViewHolder(convertView);
        convertView.setTag(newsFeedHolder);
        this.newsFeedHolder = newsFeedHolder;
        populateUserInfo(item, newsFeedHolder);
        populateDiscussionDetails(item, newsFeedHolder, convertView);
        populateCardImageInfo(item, newsFeedHolder, convertView);
        populateThemeInfo(item, newsFeedHolder,newsFeedHolder.viewDeatil);

        OnClickListener onClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {

                DiscussionChatFragmentwithNewLayout.this.onClick(v, item, convertView, newsFeedHolder);
            }
        };

        newsFeedHolder.tvDealsTitle.setText(item.getContent().getTitle());
        // A null or whitespace-only caption hides the caption view; e.g. "  " is treated as empty.
        if (item.getContent().getCaption() != null && !item.getContent().getCaption().trim().isEmpty()) {
            newsFeedHolder.tvDealCaption.setText(item.getContent().getCaption());
            newsFeedHolder.tvDealCaption.setVisibility(View.VISIBLE);
        } else {
            newsFeedHolder.tvDealCaption.setVisibility(View.GONE);
        }
        newsFeedHolder.tvDealsTitle.setOnClickListener(onClickListener);
        newsFeedHolder.tvDealCaption.setOnClickListener(onClickListener);
        String lable = "";
        // A blank call-to-action uses cta_lable_view_detail; otherwise the server text is shown as
        // given.
        if (StringUtils.isBlank(item.getContent().getCallToAction())) {
            lable = getContext().getString(R.string.cta_lable_view_detail);

        } else {
            lable = item.getContent().getCallToAction();
        }
        newsFeedHolder.viewDeatil.setText(lable);
        newsFeedHolder.viewDeatil.setOnClickListener(onClickListener);

        newsFeedHolder.cardLayout.setOnClickListener(onClickListener);
        setTextColor(newsFeedHolder.localTextViews, item);
        // Stops links in the distance text from being clickable.
        newsFeedHolder.distance.setLinksClickable(false);
        return convertView;

    }


    /**
     * Non-static inner holder for deal cards, unlike the static holders above.
     */
    private class DealsViewHolder extends BaseViewHolder {
        TextView tvDealsTitle;
        TextView tvDealCaption;
        Button viewDeatil;
        TextView distance;
        View buttonLayout;

        private DealsViewHolder(View view) {
            super(view);
            tvDealsTitle = (TextView) view.findViewById(R.id.tvQuizTitle);
            tvDealCaption = (TextView) view.findViewById(R.id.tvQuizCaption);
            distance = (TextView) view.findViewById(R.id.textDistance);
            viewDeatil = (Button) view.findViewById(R.id.btnviewDetail);
            buttonLayout = view.findViewById(R.id.button_layout);
            // The button row is hidden as soon as the holder is built, before any item data is
            // applied.
            buttonLayout.setVisibility(View.GONE);
            localTextViews.add(tvDealsTitle);
            localTextViews.add(tvDealCaption);
            localTextViews.add(distance);
        }
    }

}
