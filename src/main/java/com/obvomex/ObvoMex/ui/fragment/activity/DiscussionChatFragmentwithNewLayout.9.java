/*
 * Builds the feed card that heads a discussion chat, with one builder for each card kind: comic,
 * news article, merchandise, photo, series and reward. Each builder inflates the old or new layout
 * according to `cardLayoutView`, wraps it in a view holder and tags the root view with that
 * holder. It then fills the shared sections through the inherited populate helpers and its own
 * fields, and sends every tap to the fragment's `onClick(view, item, root, holder)`. Each builder
 * returns a detached view, inflated with a null parent, for the caller to attach. `newsFeedHolder`
 * always ends up pointing at the holder of the card built last.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.StringUtils;
import java.util.Locale;

public class DiscussionChatFragmentwithNewLayout extends BaseChatFragment<DiscussionMessage>
        implements AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener, BaseFragment.DownloaderListener, IDialogListener, Popup.DefaultPopupClickListener{
    /**
     * Selects which of each card's two layout resources is inflated.
     */
    public enum CardLayout { OLD_CARD, NEW_CARD }
    /**
     * Overwritten by every builder, so it refers only to the most recently built card; building a
     * second card discards the reference to the first.
     */
    private BaseViewHolder newsFeedHolder;
    /**
     * A caller-supplied view that `getNewsArticleView` inserts into the article card. It must be
     * set before that call and must not already have a parent, because `ViewGroup.addView` rejects
     * such a child.
     */
    View inflatedviewNewArticleLAyout = null;


    /**
     * Read by every builder. Any value other than `NEW_CARD`, including null, selects the old
     * layout.
     */
    public CardLayout cardLayoutView;


    /**
     * Holds the title, caption, tappable article block and call-to-action button of a comic card.
     * The button starts hidden, and `getComicView` decides whether to show it.
     */
    private static class ComicViewHolder extends BaseViewHolder {
        TextView tvTitle;
        TextView tvCaption;
        View articleLayout;
        Button btnCallToAction;
        private ComicViewHolder(View convertView) {
            super(convertView);

            tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            tvCaption = (TextView) convertView.findViewById(R.id.tvCaption);
            articleLayout = convertView.findViewById(R.id.articleLayout);
            btnCallToAction = (Button) convertView.findViewById(R.id.btnCallToAction);
            this.btnCallToAction.setVisibility(View.GONE);

            // Registers the texts so that `setTextColor` recolours them with the item's theme.
            localTextViews.add(tvTitle);
            localTextViews.add(tvCaption);
        }
    }

    /**
     * Builds a comic card and shows its button only when the content has somewhere to go.
     */
    private View getComicView(final NewsFeedItem newsFeedItem) {

        // With `cardLayoutView` null or `OLD_CARD`, this inflates `item_newsfeed_comic`.
        final View convertView = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_newsfeed_comic_new : R.layout.item_newsfeed_comic, null);
        final ComicViewHolder viewHolder = new ComicViewHolder(convertView);
        convertView.setTag(viewHolder);
        newsFeedHolder = viewHolder;
        // Not every layout contains `cardLayout`, hence the check. Only the bottom padding is
        // cleared, and the other three sides keep their inflated values.
        if(viewHolder.cardLayout != null) {
            viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(), viewHolder.cardLayout.getPaddingRight(), 0);
        }
        // The populate steps run before this card's own fields are set.
        populateUserInfo(newsFeedItem, viewHolder);
        populateDiscussionDetails(newsFeedItem, viewHolder, convertView);
        populateCardImageInfo(newsFeedItem, viewHolder, convertView);
        populateThemeInfo(newsFeedItem, viewHolder, viewHolder.btnCallToAction);

        viewHolder.tvTitle.setText(newsFeedItem.getContent().getTitle());
        viewHolder.tvCaption.setText(newsFeedItem.getContent().getCaption());

        boolean showCallToAction = false;
        // The button counts as having a target when the URL is non-blank and passes
        // `AppUtils.isValidUrl`, or when there is non-blank internal content. A blank URL with
        // non-blank internal content still shows the button.
        if (newsFeedItem.getContent() != null
                && ((!StringUtils.isBlank(newsFeedItem.getContent().getUrl()) && AppUtils.isValidUrl(newsFeedItem.getContent().getUrl()))
                ||  (!StringUtils.isBlank(newsFeedItem.getContent().getInternalContent())))) {
            showCallToAction = true;
        }
        if (showCallToAction) {
            // Falls back to the literal label when the item gives no call-to-action text.
            String callToActionTextView = StringUtils.isBlank(newsFeedItem.getContent().getCallToAction()) ? "Read Comic" : newsFeedItem.getContent().getCallToAction();
            viewHolder.btnCallToAction.setText(callToActionTextView);
            viewHolder.btnCallToAction.setVisibility(View.VISIBLE);
        } else {
            viewHolder.btnCallToAction.setVisibility(View.GONE);
        }
        // A single listener serves both the article block and the button, so both taps reach the
        // same handler with the same item, root view and holder.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DiscussionChatFragmentwithNewLayout.this.onClick(view, newsFeedItem, convertView, viewHolder);
            }
        };

        viewHolder.articleLayout.setOnClickListener(onClickListener);

        viewHolder.btnCallToAction.setOnClickListener(onClickListener);

        // Runs after the texts are filled, so the theme colour lands on the final text views.
        setTextColor(viewHolder.localTextViews, newsFeedItem);

        return convertView;
    }

    /**
     * Builds a news article card whose visible body is the externally supplied
     * `inflatedviewNewArticleLAyout`, placed inside `newarticlelayout`.
     */
    private View getNewsArticleView(final NewsFeedItem newsFeedItem, boolean isSponsored) {
        final View convertView = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_newsfeed_article_new : R.layout.item_newsfeed_article, null);
        ((LinearLayout)convertView.findViewById(R.id.newarticlelayout)).addView(inflatedviewNewArticleLAyout);
        final NewsArticleViewHolder viewHolder = new NewsArticleViewHolder(convertView);
        convertView.setTag(viewHolder);
        newsFeedHolder = viewHolder;
        if(viewHolder.cardLayout != null) {
            viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(), viewHolder.cardLayout.getPaddingRight(), 0);
        }
        populateUserInfo(newsFeedItem, viewHolder);
        populateDiscussionDetails(newsFeedItem, viewHolder, convertView);

        // Runs after `populateUserInfo`, so on sponsored cards the sponsored text takes over the
        // sub-header.
        this.setSponseredTextIfAd(isSponsored, newsFeedItem, viewHolder.tvUserSubHeaderText);

        viewHolder.tvTitle.setText(newsFeedItem.getContent().getTitle());

        // Sets the caption text and visibility, but the block below hides the caption in every
        // case.
        if (!StringUtils.isBlank(newsFeedItem.getContent().getCaption())) {
            viewHolder.tvCaption.setVisibility(View.VISIBLE);
            viewHolder.tvCaption.setText(newsFeedItem.getContent().getCaption());
        } else {
            viewHolder.tvCaption.setVisibility(View.GONE);
        }

        // Whatever the earlier branches set, the caption, title, image, article block and header
        // are hidden here. The card therefore shows only the populated user and discussion
        // sections plus the inserted view.
        viewHolder.tvCaption.setVisibility(View.GONE);
        viewHolder.tvTitle.setVisibility(View.GONE);
        viewHolder.ivImage.setVisibility(View.GONE);
        viewHolder.articleLayout.setVisibility(View.GONE);
        viewHolder.ivHeaderLayout.setVisibility(View.GONE);

        setTextColor(viewHolder.localTextViews, newsFeedItem);
        populateThemeInfo(newsFeedItem, viewHolder, viewHolder.btnCallToAction);

        return convertView;
    }

    /**
     * Changes the sub-header only when `isSponsored` is true; otherwise it leaves whatever
     * `populateUserInfo` set. The sponsored text is used only when the content has sponsorship
     * enabled and the text is non-blank by `StringUtils.isBlank`; in every other sponsored case
     * the sub-header is hidden.
     */
    private void setSponseredTextIfAd(boolean isSponsored, final NewsFeedItem newsFeedItem, TextView tvUserSubHeaderText) {
        if (isSponsored) {
            String sponsoredText = null;
            if (newsFeedItem.getContent().isEnableSponsored()) {
                sponsoredText = newsFeedItem.getContent().getSponsored_text();
            }
            if (!StringUtils.isBlank(sponsoredText)) {
                tvUserSubHeaderText.setVisibility(View.VISIBLE);
                tvUserSubHeaderText.setText(sponsoredText);
            } else {
                tvUserSubHeaderText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds the title, caption, tappable block and buy button of a merchandise card. Its view IDs
     * carry a `Merchandise` suffix, and the buy button starts hidden.
     */
    private static class MerchandiseViewHolder extends BaseViewHolder {
        TextView tvTitle;
        TextView tvCaption;
        View merchandiseLayout;
        Button btnBuy;

        private MerchandiseViewHolder(View convertView) {
            super(convertView);

            tvTitle = (TextView) convertView.findViewById(R.id.tvTitleMerchandise);
            tvCaption = (TextView) convertView.findViewById(R.id.tvCaptionMerchandise);
            merchandiseLayout = convertView.findViewById(R.id.merchandiseLayout);
            btnBuy = (Button) convertView.findViewById(R.id.btnBuy);
            this.btnBuy.setVisibility(View.GONE);

            localTextViews.add(tvTitle);
            localTextViews.add(tvCaption);
        }
    }

    /**
     * Builds a merchandise card in which the button, the block and both texts all lead to the same
     * click handler.
     */
    private View getMerchandiseView(final NewsFeedItem newsFeedItem) {
        final View convertView = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_newsfeed_merchandise_new : R.layout.item_newsfeed_merchandise, null);
        final MerchandiseViewHolder viewHolder = new MerchandiseViewHolder(convertView);
        convertView.setTag(viewHolder);
        newsFeedHolder = viewHolder;
        if(viewHolder.cardLayout != null) {
            viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(), viewHolder.cardLayout.getPaddingRight(), 0);
        }
        populateUserInfo(newsFeedItem, viewHolder);
        populateDiscussionDetails(newsFeedItem, viewHolder, convertView);
        populateCardImageInfo(newsFeedItem, viewHolder, convertView);
        populateThemeInfo(newsFeedItem, viewHolder, viewHolder.btnBuy);

        viewHolder.tvTitle.setText(newsFeedItem.getContent().getTitle());
        viewHolder.tvCaption.setText(newsFeedItem.getContent().getCaption());
        // Uses the system display width rather than the fragment's own size. For example, a
        // 1080-pixel-wide screen caps the buy button at 540 pixels.
        int displayWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        viewHolder.btnBuy.setMaxWidth(displayWidth/2);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DiscussionChatFragmentwithNewLayout.this.onClick(view, newsFeedItem, convertView, viewHolder);
            }
        };

        viewHolder.btnBuy.setOnClickListener(onClickListener);
        viewHolder.merchandiseLayout.setOnClickListener(onClickListener);
        // The title and caption get listeners of their own, so taps on the text behave like taps
        // on the card.
        viewHolder.tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DiscussionChatFragmentwithNewLayout.this.onClick(view, newsFeedItem, convertView, viewHolder);
            }
        });
        viewHolder.tvCaption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DiscussionChatFragmentwithNewLayout.this.onClick(view, newsFeedItem, convertView, viewHolder);
            }
        });

        setTextColor(viewHolder.localTextViews, newsFeedItem);

        return convertView;
    }

    /**
     * Builds a photo card. It handles the VR badge, the sponsored sub-header, the owner's
     * more-options menu and the edited marker.
     */
    private View getPhotoView(final NewsFeedItem newsFeedItem, boolean isSponsored) {
        final View convertView = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_newsfeed_photo_new :R.layout.item_newsfeed_photo, null);
        final PhotoViewHolder viewHolder = new PhotoViewHolder(convertView);
        convertView.setTag(viewHolder);
        newsFeedHolder = viewHolder;
        if(viewHolder.cardLayout != null) {
            viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(), viewHolder.cardLayout.getPaddingRight(), 0);
        }
        // Tints the VR badge before any image is loaded into it.
        AppUtils.changeImageViewTintColor(getContext(), viewHolder.vrPanoImage);
        populateUserInfo(newsFeedItem, viewHolder);
        populateDiscussionDetails(newsFeedItem, viewHolder, convertView);
        populateCardImageInfo(newsFeedItem, viewHolder, convertView);
        this.setSponseredTextIfAd(isSponsored, newsFeedItem, viewHolder.tvUserSubHeaderText);

        // The photo call-to-action button is hidden before the theme is applied further down.
        viewHolder.btnCallToActionPhoto.setVisibility(View.GONE);

        // Title and caption are each shown only when non-blank, so an empty one leaves no gap.
        if (!StringUtils.isBlank(newsFeedItem.getContent().getTitle())) {
            viewHolder.tvTitle.setVisibility(View.VISIBLE);
            viewHolder.tvTitle.setText(newsFeedItem.getContent().getTitle());
        } else {
            viewHolder.tvTitle.setVisibility(View.GONE);
        }

        if (!StringUtils.isBlank(newsFeedItem.getContent().getCaption())) {
            viewHolder.tvCaption.setVisibility(View.VISIBLE);
            viewHolder.tvCaption.setText(newsFeedItem.getContent().getCaption());
        } else {
            viewHolder.tvCaption.setVisibility(View.GONE);
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DiscussionChatFragmentwithNewLayout.this.onClick(view, newsFeedItem, convertView, viewHolder);
            }
        };

        viewHolder.photoLayout.setOnClickListener(onClickListener);

        // For VR photos the badge is shown at once, and its icon is fetched asynchronously from
        // the client's `vr_photo_icon`. A null bitmap leaves the badge as it was.
        if (newsFeedItem.getContent().isVr_photo()) {
            viewHolder.vrPanoImage.setVisibility(View.VISIBLE);
            ObvoMexClient obvoMexClient = AppDelegate.getInstance().getObvomexClient();
            ImageLoader.getInstance().loadImage(obvoMexClient.getVr_photo_icon(), ImageHelper.sAudioWaveOption, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    super.onLoadingStarted(imageUri, view);
                }
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    super.onLoadingComplete(imageUri, view, bitmap);
                    if (bitmap == null) {
                        return;
                    }
                    // Writes to the holder captured when the card was built, once loading
                    // completes.
                    viewHolder.vrPanoImage.setImageBitmap(bitmap);
                }
            });
        }
        else {
            viewHolder.vrPanoImage.setVisibility(View.GONE);
        }

        setTextColor(viewHolder.localTextViews, newsFeedItem);
        populateThemeInfo(newsFeedItem, viewHolder, viewHolder.btnCallToActionPhoto);

        // Some layouts have no more-options icon. Where it exists, it shows only when the content
        // is self-published, the item was self-created and the main user's verified string equals
        // "true" in any letter case.
        if(viewHolder.ivMoreOptions != null) {
            final MainUser mainUser = AppSession.getInstance().getMainUser();
            if (newsFeedItem.getContent().isSelf_published() && newsFeedItem.isSelfCreated()) {
                if (!StringUtils.isBlank(mainUser.getVerified()) && mainUser.getVerified().equalsIgnoreCase("true")) {
                    viewHolder.ivMoreOptions.setVisibility(View.VISIBLE);
                    viewHolder.ivMoreOptions.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showMoreOptionsPopup(newsFeedItem, v);
                        }
                    });
                    // Tints the icon with the card's title colour when the theme provides one.
                    // `Color.parseColor` throws on a string it cannot parse.
                    if (newsFeedItem.getThemeInfo() != null && newsFeedItem.getThemeInfo().getCard_title_color() != null) {
                        // Change color
                        AppUtils.changeImageViewTintColor(getContext(), viewHolder.ivMoreOptions, Color.parseColor(newsFeedItem.getThemeInfo().getCard_title_color()));
                    } else {
                        AppUtils.changeImageViewTintColor(getContext(), viewHolder.ivMoreOptions);
                    }
                } else {
                    viewHolder.ivMoreOptions.setVisibility(View.GONE);
                }
            } else {
                viewHolder.ivMoreOptions.setVisibility(View.GONE);
            }
        }

        // A non-null last-update time marks the card as edited.
        if (newsFeedItem.getLastUpdateTime() == null) {
            viewHolder.ivEdited.setVisibility(View.GONE);
        }
        else {
            viewHolder.ivEdited.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Builds a series card, which follows the same title, caption and VR-badge rules as the photo
     * card. Here the action menu is forced visible and the series button hidden.
     */
    private View getSeriesView(final NewsFeedItem newsFeedItem) {
        final View convertView = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_newsfeed_series_new : R.layout.item_newsfeed_series, null);
        final SeriesViewHolder viewHolder = new SeriesViewHolder(convertView);
        convertView.setTag(viewHolder);
        newsFeedHolder = viewHolder;
        if(viewHolder.cardLayout != null) {
            viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(), viewHolder.cardLayout.getPaddingRight(), 0);
        }
        populateUserInfo(newsFeedItem, viewHolder);
        populateDiscussionDetails(newsFeedItem, viewHolder, convertView);
        populateCardImageInfo(newsFeedItem, viewHolder, convertView);

        viewHolder.btnCallToActionViewSeries.setVisibility(View.GONE);
        viewHolder.ivCardActionMenu.setVisibility(View.VISIBLE);

        if (!StringUtils.isBlank(newsFeedItem.getContent().getTitle())) {
            viewHolder.tvTitle.setVisibility(View.VISIBLE);
            viewHolder.tvTitle.setText(newsFeedItem.getContent().getTitle());
        } else {
            viewHolder.tvTitle.setVisibility(View.GONE);
        }

        if (!StringUtils.isBlank(newsFeedItem.getContent().getCaption())) {
            viewHolder.tvCaption.setVisibility(View.VISIBLE);
            viewHolder.tvCaption.setText(newsFeedItem.getContent().getCaption());
        } else {
            viewHolder.tvCaption.setVisibility(View.GONE);
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DiscussionChatFragmentwithNewLayout.this.onClick(view, newsFeedItem, convertView, viewHolder);
            }
        };

        viewHolder.photoLayout.setOnClickListener(onClickListener);

        // Same asynchronous VR badge handling as the photo card, which ignores a null bitmap.
        if (newsFeedItem.getContent().isVr_photo()) {
            viewHolder.vrPanoImage.setVisibility(View.VISIBLE);
            ObvoMexClient obvoMexClient = AppDelegate.getInstance().getObvomexClient();
            ImageLoader.getInstance().loadImage(obvoMexClient.getVr_photo_icon(), ImageHelper.sAudioWaveOption, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    super.onLoadingStarted(imageUri, view);
                }
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    super.onLoadingComplete(imageUri, view, bitmap);
                    if (bitmap == null) {
                        return;
                    }
                    viewHolder.vrPanoImage.setImageBitmap(bitmap);
                }
            });
        }
        else {
            viewHolder.vrPanoImage.setVisibility(View.GONE);
        }

        // This card applies the theme before `setTextColor`, whereas the photo card does it the
        // other way round.
        populateThemeInfo(newsFeedItem, viewHolder, viewHolder.btnCallToActionViewSeries);

        setTextColor(viewHolder.localTextViews, newsFeedItem);

        return convertView;
    }

    /**
     * Builds a reward card showing the cost in coins, the remaining quantity and a redeem button
     * outlined in the theme colour.
     */
    private View getRewardView(final NewsFeedItem newsFeedItem) {
        final View convertView = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_newsfeed_reward_new : R.layout.item_newsfeed_reward, null);
        final RewardViewHolder viewHolder = new RewardViewHolder(convertView);
        convertView.setTag(viewHolder);
        // Unlike the other builders, this one does not clear the bottom padding of `cardLayout`.
        newsFeedHolder = viewHolder;
        populateUserInfo(newsFeedItem, viewHolder);
        populateDiscussionDetails(newsFeedItem, viewHolder, convertView);
        populateCardImageInfo(newsFeedItem, viewHolder, convertView);

        viewHolder.ivCardActionMenu.setVisibility(View.GONE);

        final MainUser mainUser = AppSession.getInstance().getMainUser();
        // Unlocked rewards are looked up by the content ID converted to a string.
        final String rewardIdString = String.valueOf(newsFeedItem.getContent().getId());
        viewHolder.tvTitle.setText(newsFeedItem.getContent().getTitle());

        viewHolder.tvCaption.setText(newsFeedItem.getContent().getCaption());

        // The button background is tinted here and then replaced by a new outline drawable in both
        // theme branches below.
        AppUtils.changeDrawableStrokColor(getContext(), viewHolder.btnReward.getBackground());

        if (newsFeedItem.getContent().display_quantity_available()) {
            viewHolder.availableredumptions.setVisibility(View.VISIBLE);
            // Uses grouping separators in the default locale; for example, a quantity of 12345
            // reads "12,345" under a US locale.
            viewHolder.availableredumptions.setText(getContext().getString(R.string.remaining, String.format(Locale.getDefault(), "%,d", newsFeedItem.getContent().getQuantity_available())));
        } else {
            viewHolder.availableredumptions.setVisibility(View.GONE);
        }

        // The coin icon loads only when a client is present in the session.
        if(AppSession.getInstance().getObvoMexClient() != null) {
            ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getCoins_icon(), viewHolder.redeem_button_coin_icon);
        }

        if (mainUser.hasUnlockedContent(rewardIdString)) {
            // This condition reduces to: the follow-up URL is blank and the virtual prize URL is
            // not. Only then does an unlocked reward show the "view" label without the coin icon
            // and redeem label. Every other case shows the formatted point cost.
            if (StringUtils.isBlank(newsFeedItem.getContent().getFollow_up_ext_url()) && (!StringUtils.isBlank(newsFeedItem.getContent().getFollow_up_ext_url()) || !StringUtils.isBlank(newsFeedItem.getContent().getVirtualPrizeUrl()))) {
                viewHolder.redeem_button_coin_icon.setVisibility(View.GONE);
                viewHolder.redeem_button_redeem_lable.setVisibility(View.GONE);
                viewHolder.redeem_button_coin_amount.setText(getContext().getString(R.string.text_view_reward));
            } else {
                viewHolder.redeem_button_coin_icon.setVisibility(View.VISIBLE);
                viewHolder.redeem_button_redeem_lable.setVisibility(View.VISIBLE);
                viewHolder.redeem_button_coin_amount.setText(StringUtils.formatRelativeNumber(newsFeedItem.getContent().getPointCost()));
            }
        } else {
            viewHolder.redeem_button_coin_icon.setVisibility(View.VISIBLE);
            viewHolder.redeem_button_redeem_lable.setVisibility(View.VISIBLE);
            viewHolder.redeem_button_coin_amount.setText(StringUtils.formatRelativeNumber(newsFeedItem.getContent().getPointCost()));
        }

        // The theme branch colours the label, amount, outline and quantity with the card title
        // colour. The fallback branch uses `getThemeColor()` and a fixed colour for the quantity.
        if(newsFeedItem.getThemeInfo() != null && !StringUtils.isBlank(newsFeedItem.getThemeInfo().getCard_title_color())) {
            viewHolder.redeem_button_redeem_lable.setTextColor(Color.parseColor(newsFeedItem.getThemeInfo().getCard_title_color()));
            viewHolder.redeem_button_coin_amount.setTextColor(Color.parseColor(newsFeedItem.getThemeInfo().getCard_title_color()));
            // An outline-only rectangle: the corner radius is 1, the stroke is 3 pixels wide and
            // the fill is transparent.
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {});
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setCornerRadius(1);
            gradientDrawable.setStroke(3, Color.parseColor(newsFeedItem.getThemeInfo().getCard_title_color()));
            gradientDrawable.setColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
            viewHolder.btnReward.setBackground(gradientDrawable);
            viewHolder.availableredumptions.setTextColor(Color.parseColor(newsFeedItem.getThemeInfo().getCard_title_color()));
        } else {
            viewHolder.redeem_button_redeem_lable.setTextColor(getThemeColor());
            viewHolder.redeem_button_coin_amount.setTextColor(getThemeColor());
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {});
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setCornerRadius(1);
            gradientDrawable.setStroke(3, getThemeColor());
            gradientDrawable.setColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
            viewHolder.btnReward.setBackground(gradientDrawable);
            viewHolder.availableredumptions.setTextColor(Color.parseColor("#545454"));
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DiscussionChatFragmentwithNewLayout.this.onClick(view, newsFeedItem, convertView, viewHolder);
            }
        };

        // Unlike the other builders, this one has no null check before attaching the listener to
        // `cardLayout`.
        viewHolder.cardLayout.setOnClickListener(onClickListener);
        viewHolder.btnReward.setOnClickListener(onClickListener);

        setTextColor(viewHolder.localTextViews, newsFeedItem);

        // Passes null as the button, so the theme step gets no call-to-action button for this
        // card.
        populateThemeInfo(newsFeedItem, viewHolder, null);

        return convertView;
    }


}
