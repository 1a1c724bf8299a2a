/*
 * Binds feed-item content into the view holders of a chat list: social images, single images that
 * are blurred when locked, GIFs and poll option images, each loaded asynchronously with a progress
 * bar shown during the load. The image loaders call back later, so each method captures the holder
 * and item in its listeners and sets visibility and bitmaps only once the load reports back. Two
 * fields are shared across all binds. width sizes video images, and isPhotourl is written when a
 * social bind starts and read when its load completes. setCTALayoutFonts applies one font to each
 * holder type's buttons, and the nested holder classes find their views once at construction.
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
 * Typed on DiscussionMessage through BaseChatFragment, and it also acts as the listener for audio,
 * back-button, downloader, dialog and popup events.
 */
public class DiscussionChatFragmentwithNewLayout extends BaseChatFragment<DiscussionMessage> implements AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener, BaseFragment.DownloaderListener, IDialogListener, Popup.DefaultPopupClickListener {

    /**
     * Target pixel width for VideoWithMetaDataViewHolder images in setImage. The height is scaled
     * to keep the feed image's aspect ratio. For example, a 1000x500 feed image with width 1080
     * gets height 500 * (1080/1000) = 540.
     */
    private int width;
    /**
     * Written synchronously by setSocialImage and read inside its onLoadingComplete callback to
     * choose between the blurred-photo layout and the thumbnail layout. Because it is a single
     * field, the callback sees the value left by the most recent setSocialImage call.
     */
    private boolean isPhotourl = false;

    /**
     * Takes the thumbnail and photo URLs from item.getContent().getImages(). getPhoto() and
     * getThumbnail() must return non-null images, because getOriginalUrl() is called on both
     * directly. The thumbnail wins when it is non-blank; otherwise the photo URL is loaded into
     * ivPhoto and a blurred copy fills the two blur views.
     */
    private void setSocialImage(String imageUrl, final BaseViewHolder viewHolder, final NewsFeedItem item, final View convertView) {
        NewsFeedItemContentImages mImages = item.getContent().getImages();
        NewsFeedItemContentImages.Image phot = mImages.getPhoto();
        NewsFeedItemContentImages.Image banner = mImages.getBanner();
        NewsFeedItemContentImages.Image thum = mImages.getThumbnail();
        String photouRl = phot.getOriginalUrl();
        String aftyDiscussionImageUrl = thum.getOriginalUrl();
        // Clears both blur views so that a recycled holder does not keep showing the previous
        // item's blurred bitmap while the new image loads. invalidate forces the redraw.
        viewHolder.ivSocialBlur1.setImageBitmap(null);
        viewHolder.ivSocialBlur2.setImageBitmap(null);
        viewHolder.ivSocialBlur1.invalidate();
        viewHolder.ivSocialBlur2.invalidate();
        // The thumbnail is shown when present, otherwise the photo is loaded into ivPhoto
        ImageView targetView;
        // Thumbnail path: clicks on the thumbnail are forwarded to the fragment's onClick together
        // with the item, row view and holder, so the fragment can react to the specific row.
        if(!StringUtils.isBlank(aftyDiscussionImageUrl)){
            isPhotourl=false;
            targetView = viewHolder.ivThumbnail;
            targetView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DiscussionChatFragmentwithNewLayout.this.onClick(view,item,convertView,viewHolder);
                }
            });
        }else{
            // Photo path: the listeners on both blur views, ivPhoto and ivThumbnail are replaced
            // with no-op listeners. This overwrites any forwarding listener that a recycled holder
            // kept from an earlier thumbnail bind.
            if (viewHolder.ivSocialBlur1 != null) {
                viewHolder.ivSocialBlur1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
            if (viewHolder.ivSocialBlur2 != null) {
                viewHolder.ivSocialBlur2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
            if (viewHolder.ivPhoto != null) {
                viewHolder.ivPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            }
            if (viewHolder.ivThumbnail != null) {
                viewHolder.ivThumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
            // Must be set before the load starts, because onLoadingComplete reads it to pick the
            // blurred-photo layout.
            isPhotourl = true;
            targetView = viewHolder.ivPhoto;
            targetView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            // The photo URL takes the place of the blank thumbnail URL so that the single load
            // below covers both paths. If the photo URL is blank as well, the whole social section
            // is hidden.
            aftyDiscussionImageUrl = photouRl;

        }

        if (!StringUtils.isBlank(aftyDiscussionImageUrl)) {

            ImageHelper.displayDefaultImage(aftyDiscussionImageUrl, targetView, new ImageLoadingListener() {


                @Override
                public void onLoadingStarted(String s, View v) {
                    // bringToFront keeps the spinner drawn above its sibling image views. ivImage
                    // is hidden because the social layout shows the image instead.
                    viewHolder. pbImageLoading.bringToFront();
                    AppUtils.changeIndeterminateProgressColor(getContext(), viewHolder.pbImageLoading);
                    viewHolder.pbImageLoading.setVisibility(View.VISIBLE);
                    viewHolder.ivImage.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String s, View imageview, FailReason failReason) {
                    // A failed load hides the entire social section rather than showing a broken
                    // image.
                    viewHolder.relativeLayoutSocial.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String s, View v, Bitmap loadedImage) {
                    viewHolder. pbImageLoading.setVisibility(View.GONE);
                    viewHolder. relativeLayoutSocial.setVisibility(View.VISIBLE);
                    viewHolder.ivImage.setVisibility(View.GONE);
                    // Photo layout: the full photo is shown, and the same blurred bitmap is set
                    // into both blur views. Thumbnail layout: only the thumbnail is shown, and the
                    // photo and blur views are hidden.
                    if(isPhotourl) {
                        viewHolder.ivSocialBlur1.setVisibility(View.VISIBLE);
                        viewHolder.ivSocialBlur2.setVisibility(View.VISIBLE);
                        viewHolder.ivPhoto.setVisibility(View.VISIBLE);
                        viewHolder.ivThumbnail.setVisibility(View.GONE);

                        // Blurs with the application context from AppDelegate, not the fragment's
                        // context.
                        Bitmap output = ImageUtils.blurSocialImage(AppDelegate.getInstance().getContext(), loadedImage);

                        viewHolder.ivSocialBlur1.setImageBitmap(output);
                        viewHolder.ivSocialBlur2.setImageBitmap(output);
                    }else {
                        viewHolder.ivPhoto.setVisibility(View.GONE);
                        viewHolder.ivThumbnail.setVisibility(View.VISIBLE);
                        viewHolder.ivSocialBlur1.setVisibility(View.GONE);
                        viewHolder.ivSocialBlur2.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View v) {
                    // A cancelled load hides the spinner, ivImage and the social section, leaving
                    // nothing visible for this item.
                    viewHolder.pbImageLoading.setVisibility(View.GONE);
                    viewHolder.ivImage.setVisibility(View.GONE);
                    viewHolder.relativeLayoutSocial.setVisibility(View.GONE);
                }

            });

        } else {
            viewHolder.relativeLayoutSocial.setVisibility(View.GONE);
        }
    }

    /**
     * Loads imageUrl into ivImage, then styles the result by item type and unlock type once the
     * load completes. Videos get the play-state icon. Items whose unlock type is one of the listed
     * codes get the access-level overlay, plus a blur for certain types. Anything else has its
     * overlay hidden. A blank URL hides ivImage and starts no load.
     */
    private void setImage(String imageUrl, final BaseViewHolder viewHolder, final NewsFeedItem item) {
        if (!StringUtils.isBlank(imageUrl)) {
            viewHolder.ivImage.setVisibility(View.VISIBLE);
            ImageHelper.displayDefaultImage(imageUrl, viewHolder.ivImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // Only video-with-metadata rows are resized, before loading, to the shared
                    // width. If getFeed_image_width() is 0 and the height is positive, the float
                    // division gives Infinity, which the int cast turns into Integer.MAX_VALUE. If
                    // both are 0, the result is NaN, which casts to 0.
                    if (viewHolder instanceof VideoWithMetaDataViewHolder){
                        viewHolder.ivImage.getLayoutParams().width = width;
                        viewHolder.ivImage.getLayoutParams().height = (int) (item.getFeed_image_height() * ((float) width / item.getFeed_image_width()));
                    }
                    viewHolder. pbImageLoading.bringToFront();
                    AppUtils.changeIndeterminateProgressColor(getContext(), viewHolder.pbImageLoading);
                    viewHolder.pbImageLoading.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    viewHolder.pbImageLoading.setVisibility(View.GONE);

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    viewHolder.pbImageLoading.setVisibility(View.GONE);
                    // Type checks lowercase the type first, so "Video" and "video" match alike. A
                    // video is never checked against the unlock codes, because the video branch
                    // comes first.
                    if(item.getType().toLowerCase().equals("video")){
                        if (viewHolder.access_level_overlay != null) {
                            viewHolder.access_level_overlay.setVisibility(View.GONE);
                        }
                        viewHolder.ivVideoPlayerState.setVisibility(View.VISIBLE);
                    }else if (item.getUnlockType() == 2 || item.getUnlockType() == 4 || item.getUnlockType() == 1
                            || item.getUnlockType() == 3 || item.getUnlockType() == 5 || item.getUnlockType() == 6
                            || item.getUnlockType() == 10 || item.getUnlockType() == 11 || item.getUnlockType() == 7) {
                        // Locked content: blur the image and show the access level overlay
                        Bitmap output = loadedImage;
                        // Only series, photo, gif and reward items are blurred; other locked types
                        // keep the original bitmap. NoSuchMethodError is an Error, not an
                        // Exception, so it needs its own catch. Either failure is logged, and the
                        // overlay below is still shown.
                        try {
                            if (item.getType().toLowerCase().equals("series") || item.getType().toLowerCase().equals("photo") || item.getType().toLowerCase().equals("gif") || item.getType().toLowerCase().equals("reward")) {
                                output = ImageUtils.blur(AppDelegate.getInstance().getContext(), loadedImage);
                                ((ImageView) view).setImageBitmap(output);
                            }
                            else {
                                output=loadedImage;
                                ((ImageView) view).setImageBitmap(output);
                            }
                            // When the item's live chat has been created, a colour filter is drawn
                            // over the image. SRC_ATOP tints only the image's own pixels.
                            if(item.getContent().isLive_chat_created()==true)
                                ((ImageView)view).setColorFilter(Color.parseColor("#88000000"),PorterDuff.Mode.SRC_ATOP);
                        } catch (NoSuchMethodError ex) {
                            AndroidLogger.logException(ex.getMessage());
                        } catch (Exception ex) {
                            AndroidLogger.logException(ex.getMessage());
                        }
                        // The overlay is shown only when the holder layout has one. The play-state
                        // icon is always hidden for locked content.
                        if (viewHolder.access_level_overlay != null) {
                            showAccessLevelOverlay(item, viewHolder);
                        }
                        viewHolder.ivVideoPlayerState.setVisibility(View.GONE);
                    }
                    else if (viewHolder.access_level_overlay != null) {
                        viewHolder.access_level_overlay.setVisibility(View.GONE);
                    }


                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    // Unlike the social image path, a cancelled load here leaves ivImage visible.
                    viewHolder.pbImageLoading.setVisibility(View.GONE);
                    viewHolder.ivImage.setVisibility(View.VISIBLE);
                }
            });
        } else {
            viewHolder.ivImage.setVisibility(View.GONE);
        }
    }

    /**
     * The holder must be a GIFViewHolder with a non-null access_level_overlay, because both are
     * used without checks. The local width is the full screen width from system display metrics,
     * and it shadows the field of the same name.
     */
    private void populateGIFInfo(final NewsFeedItem item, final BaseViewHolder viewHolder,final View convertView) {

        final int width = Resources.getSystem().getDisplayMetrics().widthPixels;

        AppUtils.changeIndeterminateProgressColor(getContext(), viewHolder.pbImageLoading);
        viewHolder.pbImageLoading.setVisibility(View.VISIBLE);
        // The overlay starts hidden on every bind. The locked path shows it again only after its
        // blurred bitmap is ready.
        viewHolder.access_level_overlay.setVisibility(View.GONE);

        String aftyDiscussionImageUrl = item.getAftyDiscussionImageUrl();

        // Locked GIFs show a blurred still image instead of the animation
        if (item.getUnlockType() == 2 || item.getUnlockType() == 4 || item.getUnlockType() == 1
                || item.getUnlockType() == 3 || item.getUnlockType() == 5) {

            // A locked item without its own image falls back to the community hero image, so a
            // blurred placeholder can still be shown.
            if (StringUtils.isBlank(aftyDiscussionImageUrl)) {
                aftyDiscussionImageUrl = AppSession.getInstance().getCommunity().getHeroImageUrl();
            }

            ((GIFViewHolder) viewHolder).blurGifImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DiscussionChatFragmentwithNewLayout.this.onClick(view, item, convertView,viewHolder);
                }
            });

            if (!StringUtils.isBlank(aftyDiscussionImageUrl)) {
                ((GIFViewHolder) viewHolder).blurGifImage.setVisibility(View.VISIBLE);
                ((GIFViewHolder) viewHolder).gifImage.setVisibility(View.GONE);

                // Height is at least 200 px, and square images use the screen width. For example,
                // a 150x150 image first gets 200 and then, being square, the screen width (such as
                // 1080). A 600x300 image gets 300.
                SimpleTarget target = new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                        viewHolder.pbImageLoading.setVisibility(View.GONE);

                        int height = resource.getHeight() > 200 ? resource.getHeight() : 200;

                        if (resource.getHeight() == resource.getWidth()) {
                            height = width;
                        }
                        ((GIFViewHolder) viewHolder).blurGifImage.setMinimumHeight(height);

                        Bitmap output = ImageUtils.blur(AppDelegate.getInstance().getContext(), resource);
                        ((GIFViewHolder) viewHolder).blurGifImage.setImageBitmap(output);

                        // The overlay is shown only once the blurred bitmap is in place, so it
                        // never appears over an empty view.
                        DiscussionChatFragmentwithNewLayout.this.showAccessLevelOverlay(item, viewHolder);
                    }
                };

                // asBitmap decodes a still image instead of an animation. DiskCacheStrategy.SOURCE
                // caches the original downloaded data rather than the transformed result.
                Glide.with(getContext())
                        .load(aftyDiscussionImageUrl)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(target);

            } else {
                ((GIFViewHolder) viewHolder).blurGifImage.setVisibility(View.GONE);
                ((GIFViewHolder) viewHolder).gifImage.setVisibility(View.GONE);
            }

        } else {

            // Unlocked path: the animated GIF is loaded straight into gifImage, with a size
            // override of width x width, and fitCenter_2 applied as it stands.
            if (!StringUtils.isBlank(aftyDiscussionImageUrl)) {
                ((GIFViewHolder) viewHolder).blurGifImage.setVisibility(View.GONE);
                ((GIFViewHolder) viewHolder).gifImage.setVisibility(View.VISIBLE);

                Glide.with(getContext())
                        .load(aftyDiscussionImageUrl)
                        .asGif()
                        .override(width, width)
                        .fitCenter_2()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(((GIFViewHolder) viewHolder).gifImage);

                // The spinner is hidden as soon as the request is issued, not when the GIF
                // finishes loading.
                viewHolder.pbImageLoading.setVisibility(View.GONE);

            } else {
                ((GIFViewHolder) viewHolder).blurGifImage.setVisibility(View.GONE);
                ((GIFViewHolder) viewHolder).gifImage.setVisibility(View.GONE);
            }

        }


    }

    /**
     * Holds the views of one poll option row, so that populatePollImageInfo can update them from
     * its load callbacks.
     */
    private static class PollOptionHolder {
        public View pollOptionView;
        public ImageView ivOptionImage;
        public ImageView ivTickImage;
        public ProgressBar pbImageLoading;
        public ProgressBar percentageDisplay;
        public TextView pollDescription;
        public TextView tvPercentage;
    }

    /**
     * Shows the option's image when its URL is non-blank. During the load the image is INVISIBLE
     * rather than GONE, so it keeps its space and the row does not change size. Every outcome,
     * including failure and cancellation, hides the spinner and makes the image visible again.
     */
    private void populatePollImageInfo(PollsOptionContent item, final PollOptionHolder polOptionView, int bindPosition) {

        String url = item.getImage();
        if (!StringUtils.isBlank(url)) {

            polOptionView.ivOptionImage.setVisibility(View.VISIBLE);

            ImageHelper.displayDefaultImage(url, polOptionView.ivOptionImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    AppUtils.changeIndeterminateProgressColor(getContext(), polOptionView.pbImageLoading);
                    polOptionView.pbImageLoading.setVisibility(View.VISIBLE);
                    polOptionView.ivOptionImage.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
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
            // With no URL, both the image and the spinner are removed from the layout, so the row
            // takes no space for an image.
            polOptionView.ivOptionImage.setVisibility(View.GONE);
            polOptionView.pbImageLoading.setVisibility(View.GONE);
        }
    }


    /**
     * Applies Roboto-Light to each holder type's buttons and labels. The checks run in order and
     * only the first matching branch runs, so if a holder class extends another listed one, the
     * earlier check decides. Holder types not listed are left unchanged. getActivity() is passed
     * to FontManager, so the fragment is expected to be attached.
     */
    public void setCTALayoutFonts(BaseViewHolder holder) {
        if (holder instanceof NewsArticleViewHolder) {

            NewsArticleViewHolder articleHolder = (NewsArticleViewHolder) holder;
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", articleHolder.btnCallToAction);

        } else if (holder instanceof DiscussionViewHolder) {

            DiscussionViewHolder discussHolder = (DiscussionViewHolder) holder;
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", discussHolder.btnCallToAction);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", discussHolder.btnJoinLiveChat);

        } else if (holder instanceof VideoTrackViewHolder) {

            VideoTrackViewHolder videoTrackHolder = (VideoTrackViewHolder) holder;
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", videoTrackHolder.callToActionButton);

        } else if (holder instanceof ClientChallengeViewHolder) {

            ClientChallengeViewHolder clientChallengeHolder = (ClientChallengeViewHolder) holder;
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", clientChallengeHolder.btnCallToAction);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", clientChallengeHolder.tvChallengeCoinAmount);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", clientChallengeHolder.tvInstantReward);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", clientChallengeHolder.tvPlusSign);


        } else if (holder instanceof MerchandiseViewHolder) {

            MerchandiseViewHolder merchendiseHolder = (MerchandiseViewHolder) holder;
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", merchendiseHolder.btnBuy);

        } else if (holder instanceof RewardViewHolder) {

            RewardViewHolder rewardHolder = (RewardViewHolder) holder;
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", rewardHolder.redeem_button_redeem_lable);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", rewardHolder.redeem_button_coin_amount);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", rewardHolder.availableredumptions);

        } else if (holder instanceof PhotoGalleryViewHolder) {

            PhotoGalleryViewHolder photoGalleryHolder = (PhotoGalleryViewHolder) holder;
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", photoGalleryHolder.btnCallToActionGallery);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", photoGalleryHolder.btnViewGallery);

        } else if (holder instanceof PhotoViewHolder) {

            PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", photoHolder.btnCallToActionPhoto);

        } else if (holder instanceof TriviaViewHolder) {

            TriviaViewHolder triviaHolder = (TriviaViewHolder) holder;
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", triviaHolder.btnStartQuiz);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", triviaHolder.btnCompletedQuiz);
        } else if (holder instanceof PollsViewHolder) {

            PollsViewHolder pollsHolder = (PollsViewHolder) holder;
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", pollsHolder.tvpollRewardpoints);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", pollsHolder.btnVote);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", pollsHolder.btnVoted);


        } else if (holder instanceof GIFViewHolder) {

            GIFViewHolder gifHolder = (GIFViewHolder) holder;
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", gifHolder.callToActionGIF);

        }
    }

    /**
     * setImage tests for this type to scale ivImage to the shared width. The constructor looks up
     * the title, topic, logo and top-right views from the row layout.
     */
    private static class VideoWithMetaDataViewHolder extends BaseViewHolder {

        TextView cardTitle;
        TextView cardTopic;
        CircularImageView ivCardLogo;
        View topRightLayout;

        private VideoWithMetaDataViewHolder(View v) {
            super(v);
            this.cardTitle = (TextView) v.findViewById(R.id.meta_data_title);
            this.cardTopic = (TextView) v.findViewById(R.id.meta_data_feed_topic);
            this.ivCardLogo = (CircularImageView) v.findViewById(R.id.meta_data_logo);
            topRightLayout = v.findViewById(R.id.topRightLayout);
        }
    }

    /**
     * Both buttons are hidden at construction. findViewById must find them, because setVisibility
     * is called on the results without null checks.
     */
    private static class DiscussionViewHolder extends BaseViewHolder {

        TextView tvDiscussionTitle;
        TextView tvDiscussionCaption;
        Button btnJoinLiveChat;
        Button btnCallToAction;

        private DiscussionViewHolder(View v) {
            super(v);
            this.tvDiscussionTitle = (TextView) v.findViewById(R.id.tvDiscussionTitle);
            this.tvDiscussionCaption = (TextView) v.findViewById(R.id.tvDiscussionCaption);
            this.btnJoinLiveChat = (Button) v.findViewById(R.id.btnJoinLiveChat);
            this.btnCallToAction = (Button) v.findViewById(R.id.btnCallToAction);
            btnCallToAction.setVisibility(View.GONE);
            btnJoinLiveChat.setVisibility(View.GONE);
            // Title and caption are added to localTextViews, which is inherited from
            // BaseViewHolder.
            localTextViews.add(tvDiscussionTitle);
            localTextViews.add(tvDiscussionCaption);
        }

    }

    /**
     * Follows the same pattern as DiscussionViewHolder: views are looked up once and the buy
     * button starts hidden.
     */
    private static class MerchandiseViewHolder extends BaseViewHolder {

        TextView tvTitle;
        TextView tvCaption;
        Button btnBuy;
        View merchandiseLayout;

        private MerchandiseViewHolder(View v) {
            super(v);
            this.tvTitle = (TextView) v.findViewById(R.id.tvTitleMerchandise);
            this.tvCaption = (TextView) v.findViewById(R.id.tvCaptionMerchandise);
            this.merchandiseLayout = v.findViewById(R.id.merchandiseLayout);

            this.btnBuy = (Button) v.findViewById(R.id.btnBuy);
            btnBuy.setVisibility(View.GONE);
            // Title and caption go into the inherited localTextViews list, as in the other
            // holders.
            localTextViews.add(tvTitle);
            localTextViews.add(tvCaption);
        }
    }
}
