/*
 * Fills feed cards shown inside a discussion chat with images and fonts. The small holder classes
 * look up their card views, hide their action buttons and register title and caption in
 * localTextViews. The helper methods then load images into a holder. setSocialImage chooses
 * between a thumbnail and a blurred photo. setImage loads the main image and, for locked items,
 * blurs it and shows an access overlay. populateGIFInfo plays a GIF through Glide, or shows a
 * blurred still when the item is locked. populatePollImageInfo loads a poll option's picture.
 * Every load is asynchronous, so the listeners later update the holder that was passed in. They
 * read two fragment-wide fields: width and isPhotourl. setCTALayoutFonts styles the buttons of
 * whatever holder subtype it gets.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContentImages;
import com.obvomex.ObvoMex.api.model.response.obvomex.PollsOptionContent;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.widget.CircularImageView;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.FontManager;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.ImageUtils;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

/**
 * Discussion chat fragment
 */
public class DiscussionChatFragmentwithCardUi extends BaseChatFragment<DiscussionMessage> implements AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener, BaseFragment.DownloaderListener, IDialogListener, Popup.DefaultPopupClickListener {

    /**
     * Target pixel width for VideoWithMetaDataViewHolder images. setImage sets ivImage to this
     * width and scales the height to match. At its default of 0, both computed dimensions are 0.
     */
    private int width;

    /**
     * Set by setSocialImage to true when it falls back to the full photo, and to false when a
     * thumbnail is used. The load listener reads it when the bitmap arrives to choose between the
     * blurred-photo and thumbnail layouts. It is one field shared by every holder, read at
     * completion time.
     */
    private boolean isPhotourl = false;

    /**
     * Views of a single poll option row. populatePollImageInfo switches ivOptionImage and
     * pbImageLoading on it while the option image loads.
     */
    private static class PollOptionHolder {
        public View pollOptionView;
        public TextView pollDescription;
        public TextView tvPercentage;
        public ImageView ivTickImage;
        public ProgressBar pbImageLoading;
        public ImageView ivOptionImage;
        public ProgressBar percentageDisplay;
    }

    /**
     * Merchandise card holder. The buy button starts hidden, and only the title and caption join
     * the inherited localTextViews list.
     */
    private static class MerchandiseViewHolder extends BaseViewHolder {

        //Merchandise view
        TextView tvTitle;
        TextView tvCaption;
        View merchandiseLayout;
        Button btnBuy;

        private MerchandiseViewHolder(View itemView) {
            super(itemView);

            tvTitle = (TextView) itemView.findViewById(R.id.tvTitleMerchandise);
            tvCaption = (TextView) itemView.findViewById(R.id.tvCaptionMerchandise);
            merchandiseLayout = itemView.findViewById(R.id.merchandiseLayout);
            btnBuy = (Button) itemView.findViewById(R.id.btnBuy);
            // Hidden at construction, but setCTALayoutFonts still sets its font.
            btnBuy.setVisibility(View.GONE);


            localTextViews.add(tvTitle);
            localTextViews.add(tvCaption);
        }
    }

    /**
     * News article card holder, built the same way as the merchandise holder. The call-to-action
     * button is hidden, and only the title and caption are added to localTextViews.
     */
    private static class NewsArticleViewHolder extends BaseViewHolder {

        //News Article view
        TextView tvTitle;
        TextView tvCaption;
        View articleLayout;
        Button btnCallToAction;


        private NewsArticleViewHolder(View itemView) {
            super(itemView);

            tvTitle = (TextView) itemView.findViewById(R.id.tvTitleArticle);
            tvCaption = (TextView) itemView.findViewById(R.id.tvCaptionArticle);
            articleLayout = itemView.findViewById(R.id.articleLayout);
            btnCallToAction = (Button) itemView.findViewById(R.id.btnCallToAction);
            btnCallToAction.setVisibility(View.GONE);


            localTextViews.add(tvTitle);
            localTextViews.add(tvCaption);
        }
    }

    /**
     * Holder for video cards with a title, a topic and a circular logo. It hides nothing and adds
     * nothing to localTextViews. setImage checks for this type to resize ivImage to the width
     * field.
     */
    private static class VideoWithMetaDataViewHolder extends BaseViewHolder {
        //Video With MetaData
        TextView cardTitle;
        TextView cardTopic;
        CircularImageView ivCardLogo;
        View topRightLayout;

        private VideoWithMetaDataViewHolder(View itemView) {
            super(itemView);
            cardTitle = (TextView) itemView.findViewById(R.id.meta_data_title);
            cardTopic = (TextView) itemView.findViewById(R.id.meta_data_feed_topic);
            ivCardLogo = (CircularImageView) itemView.findViewById(R.id.meta_data_logo);
            topRightLayout = itemView.findViewById(R.id.topRightLayout);
        }
    }

    /**
     * Discussion card holder. Both buttons start hidden, and only the title and caption are added
     * to localTextViews.
     */
    private static class DiscussionViewHolder extends BaseViewHolder {
        TextView tvDiscussionTitle;
        TextView tvDiscussionCaption;
        Button btnJoinLiveChat;
        Button btnCallToAction;

        private DiscussionViewHolder(View itemView) {
            super(itemView);

            tvDiscussionTitle = (TextView) itemView.findViewById(R.id.tvDiscussionTitle);
            tvDiscussionCaption = (TextView) itemView.findViewById(R.id.tvDiscussionCaption);
            btnJoinLiveChat = (Button) itemView.findViewById(R.id.btnJoinLiveChat);
            btnCallToAction = (Button) itemView.findViewById(R.id.btnCallToAction);

            btnCallToAction.setVisibility(View.GONE);
            btnJoinLiveChat.setVisibility(View.GONE);

            localTextViews.add(tvDiscussionTitle);
            localTextViews.add(tvDiscussionCaption);
        }

    }

    /**
     * Loads a social-post image into the holder's social layout. A non-blank thumbnail URL goes
     * into ivThumbnail. Otherwise the full photo goes into ivPhoto and is also blurred into the
     * two side views. item.getContent().getImages(), getPhoto() and getThumbnail() must all be
     * non-null. Example: thumbnail blank and photo set gives the photo URL, ivPhoto as target and
     * isPhotourl true.
     */
    private void setSocialImage(String url, final BaseViewHolder holder, final NewsFeedItem item, final View currentView) {
        NewsFeedItemContentImages imageURLs = item.getContent().getImages();
        NewsFeedItemContentImages.Image photoImage = imageURLs.getPhoto();
        imageURLs.getBanner();
        NewsFeedItemContentImages.Image thumbnail = imageURLs.getThumbnail();
        String imageUrl = photoImage.getOriginalUrl();
        String tumbnailUrl = thumbnail.getOriginalUrl();

        // Clears both blur views before the new load starts, so blurred bitmaps from an earlier
        // binding of this holder don't stay on screen while waiting.
        holder.ivSocialBlur1.setImageBitmap(null);
        holder.ivSocialBlur2.setImageBitmap(null);
        holder.ivSocialBlur1.invalidate();
        holder.ivSocialBlur2.invalidate();

        // view the image is loaded into: thumbnail if present, otherwise the photo
        ImageView targetView;

        // Thumbnail path. ivThumbnail forwards clicks to the fragment's onClick along with the
        // item, current view and holder.
        if (!(StringUtils.isBlank(tumbnailUrl))) {
            url = tumbnailUrl;
            isPhotourl = false;
            targetView = holder.ivThumbnail;

            targetView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithCardUi.this.onClick(v, item, currentView, holder);
                }
            });

        } else {
            if (holder.ivSocialBlur1 != null) {
                holder.ivSocialBlur1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
            if (holder.ivSocialBlur2 != null) {
                holder.ivSocialBlur2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
            if (holder.ivPhoto != null) {
                holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
            if (holder.ivThumbnail != null) {
                holder.ivThumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
            // The flag and target view switch to the full photo before the load begins, so
            // onLoadingComplete takes the blurred branch.
            isPhotourl = true;
            targetView = holder.ivPhoto;
            targetView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            url = imageUrl;
        }


        // A blank chosen URL hides the whole social layout and starts no load.
        if (!(StringUtils.isBlank(url))) {
            ImageHelper.displayDefaultImage(url, targetView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // Raises the spinner above its siblings and hides ivImage, so only the social
                    // area shows progress.
                    holder.pbImageLoading.bringToFront();
                    AppUtils.changeIndeterminateProgressColor(getContext(), holder.pbImageLoading);
                    holder.pbImageLoading.setVisibility(View.VISIBLE);
                    holder.ivImage.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // On failure the whole social layout is hidden.
                    holder.relativeLayoutSocial.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    holder.pbImageLoading.setVisibility(View.GONE);
                    holder.relativeLayoutSocial.setVisibility(View.VISIBLE);
                    holder.ivImage.setVisibility(View.GONE);

                    // Photo case: the bitmap is blurred once, and the same blurred copy is set on
                    // both side views around the sharp photo. Thumbnail case: only the thumbnail
                    // shows, with no blur.
                    if (isPhotourl) {
                        holder.ivSocialBlur1.setVisibility(View.VISIBLE);
                        holder.ivSocialBlur2.setVisibility(View.VISIBLE);
                        holder.ivPhoto.setVisibility(View.VISIBLE);
                        holder.ivThumbnail.setVisibility(View.GONE);
                        Bitmap blurredBitmap = ImageUtils.blurSocialImage(AppDelegate.getInstance().getContext(), loadedImage);
                        holder.ivSocialBlur1.setImageBitmap(blurredBitmap);
                        holder.ivSocialBlur2.setImageBitmap(blurredBitmap);
                    } else {
                        holder.ivPhoto.setVisibility(View.GONE);
                        holder.ivThumbnail.setVisibility(View.VISIBLE);
                        holder.ivSocialBlur1.setVisibility(View.GONE);
                        holder.ivSocialBlur2.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    // A cancelled load ends like a failure, with the spinner, ivImage and the
                    // social layout all hidden.
                    holder.pbImageLoading.setVisibility(View.GONE);
                    holder.ivImage.setVisibility(View.GONE);
                    holder.relativeLayoutSocial.setVisibility(View.GONE);
                }

            });
        } else {
            holder.relativeLayoutSocial.setVisibility(View.GONE);
        }
    }

    /**
     * Loads a card's main image into ivImage. When the image arrives, the item gets one of three
     * looks: a video with its player icon, a locked image that is blurred with an access overlay,
     * or a plain image. A blank url hides ivImage and loads nothing.
     */
    private void setImage(String url, final BaseViewHolder holder, final NewsFeedItem item) {
        if (!(StringUtils.isBlank(url))) {
            holder.ivImage.setVisibility(View.VISIBLE);
            ImageHelper.displayDefaultImage(url, holder.ivImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // Video-with-metadata cards are sized before the bitmap arrives: width comes
                    // from the field, and height is scaled by the feed image's aspect ratio.
                    // Example: width 1080 and a feed image 1920 wide by 1080 high gives 1080 *
                    // (1080 / 1920f) = 607.5, cast to 607. The float cast avoids integer division.
                    // A feed width of 0 makes the ratio infinite, so the cast yields
                    // Integer.MAX_VALUE, or 0 when the feed height is also 0.
                    if (holder instanceof VideoWithMetaDataViewHolder) {
                        holder.ivImage.getLayoutParams().width = width;
                        holder.ivImage.getLayoutParams().height = (int) (item.getFeed_image_height() * (width / (float) item.getFeed_image_width()));
                    }
                    holder.pbImageLoading.bringToFront();
                    AppUtils.changeIndeterminateProgressColor(getContext(), holder.pbImageLoading);
                    holder.pbImageLoading.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    holder.pbImageLoading.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    holder.pbImageLoading.setVisibility(View.GONE);

                    // The type check is case-insensitive, and getType() must be non-null. Videos
                    // hide any access overlay and show the player-state icon.
                    if ((item.getType().toLowerCase().equals("video"))) {
                        if (holder.access_level_overlay != null) {
                            holder.access_level_overlay.setVisibility(View.GONE);
                        }
                        holder.ivVideoPlayerState.setVisibility(View.VISIBLE);

                    } else if (item.getUnlockType() == 2 || item.getUnlockType() == 4 || item.getUnlockType() == 1 || item.getUnlockType() == 3 || item.getUnlockType() == 5 || item.getUnlockType() == 6 || item.getUnlockType() == 10 || item.getUnlockType() == 11 || item.getUnlockType() == 7) {
                        // Locked items, meaning the unlockType values listed above: series, photo,
                        // gif and reward types get a blurred copy, while other types get the
                        // loaded bitmap set again unchanged. When a live chat exists, the view is
                        // also tinted with a SRC_ATOP color filter, which keeps the bitmap's
                        // alpha.
                        try {
                            Bitmap blurredBitmap = loadedImage;
                            if (item.getType().toLowerCase().equals("series") || item.getType().toLowerCase().equals("photo") || item.getType().toLowerCase().equals("gif") || item.getType().toLowerCase().equals("reward")) {
                                blurredBitmap = ImageUtils.blur(AppDelegate.getInstance().getContext(), loadedImage);
                            }

                            ImageView imageView = (ImageView) view;
                            imageView.setImageBitmap(blurredBitmap);
                            if (item.getContent().isLive_chat_created()) {
                                imageView.setColorFilter(Color.parseColor("#88000000"), PorterDuff.Mode.SRC_ATOP);
                            }

                        } catch (NoSuchMethodError error) {
                            // NoSuchMethodError needs its own clause because it is an Error, not
                            // an Exception. Both failures are only logged, and the view keeps
                            // whatever the loader already displayed.
                            AndroidLogger.logException(error.getMessage());
                        } catch (Exception e) {
                            AndroidLogger.logException(e.getMessage());
                        }

                        // The overlay and the hidden player icon apply even when blurring threw.
                        if (holder.access_level_overlay != null) {
                            showAccessLevelOverlay(item, holder);
                        }
                        holder.ivVideoPlayerState.setVisibility(View.GONE);
                    } else {
                        // Unlocked non-video items only hide the overlay. ivVideoPlayerState keeps
                        // whatever visibility it had.
                        if (holder.access_level_overlay != null) {
                            holder.access_level_overlay.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    // Unlike setSocialImage, a cancelled load here leaves ivImage visible.
                    holder.pbImageLoading.setVisibility(View.GONE);
                    holder.ivImage.setVisibility(View.VISIBLE);
                }

            });
        } else {
            holder.ivImage.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a GIF card. For the listed locked unlockType values, it loads the image as a still
     * bitmap, blurs it and adds the access overlay. Otherwise Glide plays the animated GIF. holder
     * must be a GIFViewHolder, because every branch casts it without a check.
     */
    private void populateGIFInfo(final NewsFeedItem item, final BaseViewHolder holder, final View currentView) {

        // get screen width
        int screenwidth = Resources.getSystem().getDisplayMetrics().widthPixels;

        // The spinner shows and the overlay hides until a result arrives. Only the locked path's
        // onResourceReady brings the overlay back.
        AppUtils.changeIndeterminateProgressColor(getContext(), holder.pbImageLoading);
        holder.pbImageLoading.setVisibility(View.VISIBLE);
        holder.access_level_overlay.setVisibility(View.GONE);

        String url = item.getAftyDiscussionImageUrl();

        // This unlockType list is shorter than the one in setImage: values 6, 7, 10 and 11 take
        // the animated path here. The locked path also gives blurGifImage a click handler that
        // forwards to the fragment's onClick.
        if (item.getUnlockType() == 2 || item.getUnlockType() == 4 || item.getUnlockType() == 1 || item.getUnlockType() == 3 || item.getUnlockType() == 5) {
            if (StringUtils.isBlank(url)) {
                // With no discussion image, the community hero image is used, so the blurred
                // placeholder still has something to show.
                url = AppSession.getInstance().getCommunity().getHeroImageUrl();
            }

            ((GIFViewHolder) holder).blurGifImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithCardUi.this.onClick(v, item, currentView, holder);
                }
            });

            // Only the blurred still shows on this path; the animated view stays hidden.
            if (!(StringUtils.isBlank(url))) {
                ((GIFViewHolder) holder).blurGifImage.setVisibility(View.VISIBLE);
                ((GIFViewHolder) holder).gifImage.setVisibility(View.GONE);

                //load original size bitmap image
                SimpleTarget target = new SimpleTarget<Bitmap>() {
                    // Called when Glide delivers the full-size bitmap. It sizes the view, blurs
                    // the bitmap and then shows the lock overlay.
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                        holder.pbImageLoading.setVisibility(View.GONE);

                        // The minimum height is the bitmap height, raised to at least 200 px.
                        // Square bitmaps use the screen width instead. Example: 300 wide by 150
                        // high gives 200, 640 by 480 gives 480, and 500 by 500 gives the screen
                        // width, such as 1080.
                        int newHeight = (int) bitmap.getHeight();
                        if (newHeight <= 200)
                            newHeight = 200;

                        if (bitmap.getHeight() == bitmap.getWidth())
                            newHeight = screenwidth;

                        ((GIFViewHolder) holder).blurGifImage.setMinimumHeight(newHeight);

                        // blur image
                        Bitmap blurredBitmap = ImageUtils.blur(AppDelegate.getInstance().getContext(), bitmap);
                        ((GIFViewHolder) holder).blurGifImage.setImageBitmap(blurredBitmap);

                        // show access lock
                        showAccessLevelOverlay(item, holder);
                    }
                };
                // asBitmap decodes a single still frame even from a GIF URL. SOURCE caches the
                // original downloaded data rather than the transformed result.
                Glide.with(getContext()).load(url)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(target);

            } else {
                ((GIFViewHolder) holder).blurGifImage.setVisibility(View.GONE);
                ((GIFViewHolder) holder).gifImage.setVisibility(View.GONE);
            }

        } else {
            // Unlocked path: the animated view shows and the blurred view hides. The GIF is
            // bounded to a screen-width square and fit inside it.
            if (!(StringUtils.isBlank(url))) {
                ((GIFViewHolder) holder).blurGifImage.setVisibility(View.GONE);
                ((GIFViewHolder) holder).gifImage.setVisibility(View.VISIBLE);

                //load GIF
                Glide.with(getContext()).load(url)
                        .asGif()
                        .override(screenwidth, screenwidth)
                        .fitCenter_2()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(((GIFViewHolder) holder).gifImage);

                // Hidden right after the request is queued, not when the GIF finishes, because no
                // listener is attached to this load.
                holder.pbImageLoading.setVisibility(View.GONE);

            } else {
                ((GIFViewHolder) holder).blurGifImage.setVisibility(View.GONE);
                ((GIFViewHolder) holder).gifImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads a poll option's picture into its row. A blank URL hides both the image and its
     * spinner.
     */
    private void populatePollImageInfo(PollsOptionContent item, final PollOptionHolder polOptionView, final int position) {

        String url = item.getImage();

        if (!(StringUtils.isBlank(url))) {

            polOptionView.ivOptionImage.setVisibility(View.VISIBLE);

            ImageHelper.displayDefaultImage(url, polOptionView.ivOptionImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    AppUtils.changeIndeterminateProgressColor(getContext(), polOptionView.pbImageLoading);
                    polOptionView.pbImageLoading.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the image's layout space while the spinner
                    // shows.
                    polOptionView.ivOptionImage.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // Failure, completion and cancellation all end the same way: spinner hidden
                    // and image view visible, even when no bitmap was set.
                    polOptionView.pbImageLoading.setVisibility(View.GONE);
                    polOptionView.ivOptionImage.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    polOptionView.pbImageLoading.setVisibility(View.GONE);
                    polOptionView.ivOptionImage.setVisibility(View.VISIBLE);

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    polOptionView.pbImageLoading.setVisibility(View.GONE);
                    polOptionView.ivOptionImage.setVisibility(View.VISIBLE);
                }

            });

        } else {
            polOptionView.ivOptionImage.setVisibility(View.GONE);
            polOptionView.pbImageLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the Roboto-Light font to the action buttons and labels of the given holder, chosen
     * by runtime type. The instanceof chain stops at the first match, so a holder matching several
     * listed types gets only the first branch. Unlisted types are left untouched.
     */
    public void setCTALayoutFonts(final BaseViewHolder holder) {
        if (holder instanceof NewsArticleViewHolder) {
            NewsArticleViewHolder card = ((NewsArticleViewHolder) holder);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", card.btnCallToAction);
        } else if (holder instanceof DiscussionViewHolder) {
            DiscussionViewHolder card = ((DiscussionViewHolder) holder);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", card.btnCallToAction);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", card.btnJoinLiveChat);
        } else if (holder instanceof VideoTrackViewHolder) {
            VideoTrackViewHolder card = ((VideoTrackViewHolder) holder);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", card.callToActionButton);
        } else if (holder instanceof ClientChallengeViewHolder) {
            // Challenge cards also style the coin amount, instant reward and plus-sign labels, not
            // only the button.
            ClientChallengeViewHolder card = ((ClientChallengeViewHolder) holder);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", card.btnCallToAction);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", card.tvChallengeCoinAmount);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", card.tvInstantReward);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", card.tvPlusSign);
        } else if (holder instanceof MerchandiseViewHolder) {
            MerchandiseViewHolder card = ((MerchandiseViewHolder) holder);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", card.btnBuy);
        } else if (holder instanceof RewardViewHolder) {
            // Reward cards style the redeem label, the coin amount and the available-redemptions
            // text.
            RewardViewHolder card = ((RewardViewHolder) holder);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", card.redeem_button_redeem_lable);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", card.redeem_button_coin_amount);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", card.availableredumptions);
        } else if (holder instanceof PhotoGalleryViewHolder) {
            PhotoGalleryViewHolder card = ((PhotoGalleryViewHolder) holder);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", card.btnCallToActionGallery);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", card.btnViewGallery);
        } else if (holder instanceof PhotoViewHolder) {
            PhotoViewHolder card = ((PhotoViewHolder) holder);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", card.btnCallToActionPhoto);
        } else if (holder instanceof TriviaViewHolder) {
            // Both quiz buttons are styled, whichever one is currently visible.
            TriviaViewHolder card = ((TriviaViewHolder) holder);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", card.btnStartQuiz);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", card.btnCompletedQuiz);
        } else if (holder instanceof PollsViewHolder) {
            // Poll cards style the reward points label along with the vote and voted buttons.
            PollsViewHolder card = ((PollsViewHolder) holder);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", card.tvpollRewardpoints);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", card.btnVote);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", card.btnVoted);
        } else if (holder instanceof GIFViewHolder) {
            GIFViewHolder card = ((GIFViewHolder) holder);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", card.callToActionGIF);
        }

    }

}
