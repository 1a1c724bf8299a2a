/*
 * Builds the card views for single news-feed items of several kinds: comic, article, merchandise,
 * photo, series and reward. Each builder inflates the new or the old card layout according to
 * cardLayoutView and wraps the view in a matching holder, which it stores both as the view's tag
 * and in newsFeedHolder. It then runs the shared populate helpers for user info, discussion
 * details, card image and theme before filling its own fields. Taps on the card route to one
 * onClick(view, item, convertView, viewHolder) method, and setTextColor recolors the title and
 * caption that each holder registers in localTextViews.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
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

public class DiscussionChatFragmentwithCardUi extends BaseChatFragment<DiscussionMessage>
		implements
			AudioPlayerInterface.AudioPlayerCallback,
			BaseActivity.BackButtonListener,
			BaseFragment.DownloaderListener,
			IDialogListener,
			Popup.DefaultPopupClickListener {
	/**
	 * Picks which layout every builder inflates; only NEW_CARD selects the "_new" layouts, so a
	 * null value falls through to the old layouts.
	 */
	public CardLayout cardLayoutView;
	public enum CardLayout {
		OLD_CARD, NEW_CARD
	}
	/**
	 * Holds only the holder built by the most recent builder call; each builder overwrites it, so
	 * after building several cards it refers to the last one.
	 */
	private BaseViewHolder newsFeedHolder;

	/**
	 * Builds a comic card: title and caption are always set, and the call-to-action button appears
	 * only when the item has a usable link or internal content.
	 */
	private View getComicView(NewsFeedItem item) {
		// A null root means the inflated view is not attached to any parent here; the caller has
		// to place it.
		View convertView = View
				.inflate(getContext(), (cardLayoutView == CardLayout.NEW_CARD
						? com.obvomex.ObvoMex.R.layout.item_newsfeed_comic_new
						: com.obvomex.ObvoMex.R.layout.item_newsfeed_comic), null);
		ComicViewHolder viewHolder = new ComicViewHolder(convertView);
		// Storing the holder as the tag lets code that only has the view get back to its child
		// views without more findViewById lookups.
		convertView.setTag(viewHolder);

		newsFeedHolder = viewHolder;

		// Not every layout variant need contain cardLayout, hence the null check; the bottom
		// padding is set to zero while the other three sides are kept.
		if (viewHolder.cardLayout != null) {
			viewHolder.cardLayout.setPadding(
					viewHolder.cardLayout.getPaddingLeft(),
					viewHolder.cardLayout.getPaddingTop(),
					viewHolder.cardLayout.getPaddingRight(), 0);
		}
		// The shared helpers run before the comic-specific fields are filled, so the values set
		// below win over anything they put into the same views.
		populateUserInfo(item, viewHolder);
		populateDiscussionDetails(item, viewHolder, convertView);
		populateCardImageInfo(item, viewHolder, convertView);
		populateThemeInfo(item, viewHolder, viewHolder.btnCallToAction);

		viewHolder.tvTitle.setText(item.getContent().getTitle());

		viewHolder.tvCaption.setText(item.getContent().getCaption());

		// The && binds the null check to the whole OR. For example, a blank URL with non-blank
		// internal content still shows the button, while an invalid URL with no internal content
		// hides it.
		if (item.getContent() != null
				&& (!StringUtils.isBlank((item.getContent().getUrl()))
						&& AppUtils.isValidUrl(item.getContent().getUrl())
						|| (!StringUtils.isBlank(item.getContent().getInternalContent())))) {
			// Falls back to the fixed label "Read Comic" when the item supplies no call-to-action
			// text.
			String callToAction = !StringUtils
					.isBlank(item.getContent().getCallToAction())
							? item.getContent().getCallToAction()
							: "Read Comic";

			viewHolder.btnCallToAction.setText(callToAction);
			viewHolder.btnCallToAction.setVisibility(View.VISIBLE);

		} else {
			viewHolder.btnCallToAction.setVisibility(View.GONE);
		}

		// One listener is shared by the card body and the button, so both taps reach onClick with
		// the same item, view and holder.
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DiscussionChatFragmentwithCardUi.this.onClick(view, item,
						convertView, viewHolder);
			}
		};

		viewHolder.articleLayout.setOnClickListener(clickListener);
		viewHolder.btnCallToAction.setOnClickListener(clickListener);

		// Runs after the text is set, so the per-item colors apply to the final title and caption.
		setTextColor(viewHolder.localTextViews, item);
		return convertView;
	}

	// New Article View

	private static class NewsArticleViewHolder extends BaseViewHolder {

		TextView tvTitle;
		TextView tvCaption;
		View articleLayout;
		Button btnCallToAction;

		private NewsArticleViewHolder(View view) {

			super(view);

			tvTitle = view
					.findViewById(com.obvomex.ObvoMex.R.id.tvTitleArticle);

			tvCaption = view
					.findViewById(com.obvomex.ObvoMex.R.id.tvCaptionArticle);

			articleLayout = view
					.findViewById(com.obvomex.ObvoMex.R.id.articleLayout);

			btnCallToAction = view
					.findViewById(com.obvomex.ObvoMex.R.id.btnCallToAction);
			btnCallToAction.setVisibility(View.GONE);

			// Registering title and caption here is what lets setTextColor recolor them for each
			// item.
			localTextViews.add(tvTitle);
			localTextViews.add(tvCaption);
		}
	}

	@SuppressWarnings("unchecked")
	private View getNewsArticleView(final NewsFeedItem item, boolean isAdd) {

		View convertView = View
				.inflate(getContext(),
						(cardLayoutView == CardLayout.NEW_CARD
								? com.obvomex.ObvoMex.R.layout.item_newsfeed_article_new
								: com.obvomex.ObvoMex.R.layout.item_newsfeed_article),
						null);

		NewsArticleViewHolder viewHolder = new NewsArticleViewHolder(
				convertView);

		convertView.setTag(viewHolder);

		newsFeedHolder = viewHolder;

		if (viewHolder.cardLayout != null) {
			viewHolder.cardLayout.setPadding(
					viewHolder.cardLayout.getPaddingLeft(),
					viewHolder.cardLayout.getPaddingTop(),
					viewHolder.cardLayout.getPaddingRight(), 0);
		}

		populateUserInfo(item, viewHolder);
		populateDiscussionDetails(item, viewHolder, convertView);
		populateCardImageInfo(item, viewHolder, convertView);

		// Runs after the populate helpers, so for ads the sponsored text replaces whatever they
		// put in the sub-header.
		setSponseredTextIfAd(isAdd, item, viewHolder.tvUserSubHeaderText);

		viewHolder.tvTitle.setText(item.getContent().getTitle());
		// A blank caption hides its view entirely rather than leaving an empty line in the card.
		if (!StringUtils.isBlank(item.getContent().getCaption())) {
			viewHolder.tvCaption.setVisibility(View.VISIBLE);
			viewHolder.tvCaption.setText(item.getContent().getCaption());
		} else {
			viewHolder.tvCaption.setVisibility(View.GONE);
		}
		setTextColor(viewHolder.localTextViews, item);
		populateThemeInfo(item, viewHolder, viewHolder.btnCallToAction);
		return convertView;
	}

	/**
	 * Changes the sub-header only for ads; for a non-ad it leaves the view exactly as the populate
	 * helpers left it.
	 */
	private void setSponseredTextIfAd(boolean isAdd, NewsFeedItem item,
			TextView tvArticleUserSubHeaderText) {
		if (isAdd) {
			// Sponsored text counts only when the content enables it; otherwise null is used,
			// which hides the sub-header below.
			String str = item.getContent().isEnableSponsored()
					? item.getContent().getSponsored_text()
					: null;
			if (!StringUtils.isBlank(str)) {
				tvArticleUserSubHeaderText.setVisibility(View.VISIBLE);
				tvArticleUserSubHeaderText.setText(str);
			} else {
				tvArticleUserSubHeaderText.setVisibility(View.GONE);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private View getMerchandiseView(final NewsFeedItem item) {
		View convertView = View.inflate(getContext(),
				(cardLayoutView == CardLayout.NEW_CARD
						? com.obvomex.ObvoMex.R.layout.item_newsfeed_merchandise_new
						: com.obvomex.ObvoMex.R.layout.item_newsfeed_merchandise),
				null);
		MerchandiseViewHolder viewHolder = new MerchandiseViewHolder(
				convertView);
		convertView.setTag(viewHolder);

		newsFeedHolder = viewHolder;

		if (viewHolder.cardLayout != null) {
			viewHolder.cardLayout.setPadding(
					viewHolder.cardLayout.getPaddingLeft(),
					viewHolder.cardLayout.getPaddingTop(),
					viewHolder.cardLayout.getPaddingRight(), 0);
		}

		populateUserInfo(item, viewHolder);
		populateDiscussionDetails(item, viewHolder, convertView);
		populateCardImageInfo(item, viewHolder, convertView);
		populateThemeInfo(item, viewHolder, viewHolder.btnBuy);

		viewHolder.tvTitle.setText(item.getContent().getTitle());
		viewHolder.tvCaption.setText(item.getContent().getCaption());

		// Resources.getSystem() gives the whole display's metrics, not this fragment's window.
		int widthInPixels = Resources.getSystem().getDisplayMetrics().widthPixels;

		// Caps the buy button at half the screen width; for example, a 1080 px wide display limits
		// it to 540 px.
		viewHolder.btnBuy.setMaxWidth(widthInPixels / 2);

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DiscussionChatFragmentwithCardUi.this.onClick(view, item,
						convertView, viewHolder);
			}
		};

		viewHolder.btnBuy.setOnClickListener(clickListener);
		viewHolder.merchandiseLayout.setOnClickListener(clickListener);
		// Title and caption get their own listeners with the same effect as clickListener, so
		// tapping the text behaves like tapping the card.
		viewHolder.tvTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DiscussionChatFragmentwithCardUi.this.onClick(view, item,
						convertView, viewHolder);
			}
		});
		viewHolder.tvCaption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DiscussionChatFragmentwithCardUi.this.onClick(view, item,
						convertView, viewHolder);
			}
		});

		setTextColor(viewHolder.localTextViews, item);
		return convertView;
	}

	/**
	 * Holder for merchandise cards; the buy button starts hidden.
	 */
	private static class MerchandiseViewHolder extends BaseViewHolder {

		TextView tvTitle;
		TextView tvCaption;
		View merchandiseLayout;
		Button btnBuy;

		private MerchandiseViewHolder(View view) {
			super(view);

			tvTitle = view
					.findViewById(com.obvomex.ObvoMex.R.id.tvTitleMerchandise);
			tvCaption = view
					.findViewById(com.obvomex.ObvoMex.R.id.tvCaptionMerchandise);
			merchandiseLayout = view
					.findViewById(com.obvomex.ObvoMex.R.id.merchandiseLayout);
			btnBuy = view.findViewById(com.obvomex.ObvoMex.R.id.btnBuy);
			btnBuy.setVisibility(View.GONE);

			localTextViews.add(tvTitle);
			localTextViews.add(tvCaption);
		}
	}

	@SuppressWarnings("unchecked")
	private View getPhotoView(final NewsFeedItem item, boolean isAdd) {

		View convertView = View
				.inflate(getContext(),
						(cardLayoutView == CardLayout.NEW_CARD
								? com.obvomex.ObvoMex.R.layout.item_newsfeed_photo_new
								: com.obvomex.ObvoMex.R.layout.item_newsfeed_photo),
						null);
		PhotoViewHolder viewHolder = new PhotoViewHolder(convertView);
		convertView.setTag(viewHolder);

		newsFeedHolder = viewHolder;

		if (viewHolder.cardLayout != null) {
			viewHolder.cardLayout.setPadding(
					viewHolder.cardLayout.getPaddingLeft(),
					viewHolder.cardLayout.getPaddingTop(),
					viewHolder.cardLayout.getPaddingRight(), 0);
		}

		// Tints the VR badge before it is shown, so the icon loaded later appears in the tinted
		// color.
		AppUtils.changeImageViewTintColor(getContext(),
				viewHolder.vrPanoImage);

		populateUserInfo(item, viewHolder);
		populateDiscussionDetails(item, viewHolder, convertView);
		populateCardImageInfo(item, viewHolder, convertView);
		setSponseredTextIfAd(isAdd, item, viewHolder.tvUserSubHeaderText);

		// The photo card's call-to-action button is always hidden here, before populateThemeInfo
		// receives it.
		viewHolder.btnCallToActionPhoto.setVisibility(View.GONE);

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

		viewHolder.photoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DiscussionChatFragmentwithCardUi.this.onClick(view, item,
						convertView, viewHolder);
			}
		});

		// For VR photos the badge becomes visible at once, and its icon arrives later from an
		// asynchronous image load.
		if (item.getContent().isVr_photo()) {
			viewHolder.vrPanoImage.setVisibility(View.VISIBLE);
			ObvoMexClient obvomexClient = AppDelegate.getInstance()
					.getObvomexClient();
			// The icon URL comes from the app-wide client object, so every VR card loads the same
			// image.
			ImageLoader.getInstance().loadImage(obvomexClient.getVr_photo_icon(),
					ImageHelper.sAudioWaveOption,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri,
								View view) {
							super.onLoadingStarted(imageUri, view);

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view,
									loadedImage);
							// A null bitmap leaves the badge showing whatever image it already
							// had, instead of clearing it.
							if (loadedImage == null) {
								return;
							}
							viewHolder.vrPanoImage
									.setImageBitmap(loadedImage);
						}
					});

		} else {
			viewHolder.vrPanoImage.setVisibility(View.GONE);
		}

		setTextColor(viewHolder.localTextViews, item);
		populateThemeInfo(item, viewHolder, viewHolder.btnCallToActionPhoto);

		// Some layout variants have no more-options icon, so the whole menu block is skipped when
		// it is missing.
		if (viewHolder.ivMoreOptions != null) {

			MainUser mainUser = AppSession.getInstance().getMainUser();

			// The menu is shown only when all four conditions hold: the content is self-published,
			// the item is self-created, and the main user's verified value equals "true" ignoring
			// case. If any one fails, the icon is hidden.
			if (!item.getContent().isSelf_published()
					|| !item.isSelfCreated()
					|| StringUtils.isBlank(mainUser.getVerified())
					|| !mainUser.getVerified().equalsIgnoreCase("true")) {

				viewHolder.ivMoreOptions.setVisibility(View.GONE);

			} else {

				viewHolder.ivMoreOptions.setVisibility(View.VISIBLE);
				viewHolder.ivMoreOptions
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								showMoreOptionsPopup(item, view);
							}
						});

				// Uses the theme's card title color for the menu icon when there is one.
				// Color.parseColor throws IllegalArgumentException on a string it cannot parse.
				if (item.getThemeInfo() != null
						&& item.getThemeInfo()
								.getCard_title_color() != null) {
					AppUtils.changeImageViewTintColor(getContext(),
							viewHolder.ivMoreOptions, Color.parseColor(
									item.getThemeInfo().getCard_title_color()));
				} else {
					AppUtils.changeImageViewTintColor(getContext(),
							viewHolder.ivMoreOptions);
				}
			}
		}

		// Any non-null last-update time marks the photo as edited.
		if (item.getLastUpdateTime() != null) {
			viewHolder.ivEdited.setVisibility(View.VISIBLE);
		} else {
			viewHolder.ivEdited.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holder for comic cards; its call-to-action button starts hidden until getComicView decides
	 * whether to show it.
	 */
	private static class ComicViewHolder extends BaseViewHolder {

		TextView tvTitle;
		TextView tvCaption;
		View articleLayout;
		Button btnCallToAction;

		private ComicViewHolder(View view) {
			super(view);

			tvTitle = view.findViewById(com.obvomex.ObvoMex.R.id.tvTitle);
			tvCaption = view.findViewById(com.obvomex.ObvoMex.R.id.tvCaption);
			articleLayout = view
					.findViewById(com.obvomex.ObvoMex.R.id.articleLayout);
			btnCallToAction = view
					.findViewById(com.obvomex.ObvoMex.R.id.btnCallToAction);
			btnCallToAction.setVisibility(View.GONE);

			localTextViews.add(tvTitle);
			localTextViews.add(tvCaption);
		}
	}

	@SuppressWarnings("unchecked")
	private View getSeriesView(final NewsFeedItem item) {
		View convertView = View.inflate(getContext(),
				(cardLayoutView == CardLayout.NEW_CARD
						? com.obvomex.ObvoMex.R.layout.item_newsfeed_series_new
						: com.obvomex.ObvoMex.R.layout.item_newsfeed_series), null);
		SeriesViewHolder viewHolder = new SeriesViewHolder(convertView);
		convertView.setTag(viewHolder);

		newsFeedHolder = viewHolder;

		if (viewHolder.cardLayout != null) {
			viewHolder.cardLayout.setPadding(
					viewHolder.cardLayout.getPaddingLeft(),
					viewHolder.cardLayout.getPaddingTop(),
					viewHolder.cardLayout.getPaddingRight(), 0);
		}

		populateUserInfo(item, viewHolder);
		populateDiscussionDetails(item, viewHolder, convertView);
		populateCardImageInfo(item, viewHolder, convertView);

		// The series call-to-action button is hidden and the card action menu is forced visible,
		// both after the populate helpers have run.
		viewHolder.btnCallToActionViewSeries.setVisibility(View.GONE);
		viewHolder.ivCardActionMenu.setVisibility(View.VISIBLE);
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

		viewHolder.photoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DiscussionChatFragmentwithCardUi.this.onClick(view, item,
						convertView, viewHolder);
			}
		});

		// Same VR badge handling as the photo card: shown at once and filled asynchronously.
		if (item.getContent().isVr_photo()) {
			viewHolder.vrPanoImage.setVisibility(View.VISIBLE);
			ObvoMexClient obvomexClient = AppDelegate.getInstance()
					.getObvomexClient();
			ImageLoader.getInstance().loadImage(obvomexClient.getVr_photo_icon(),
					ImageHelper.sAudioWaveOption,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri,
								View view) {
							super.onLoadingStarted(imageUri, view);

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view,
									loadedImage);

							// A failed or empty load keeps the badge's previous image.
							if (loadedImage == null) {
								return;
							}
							viewHolder.vrPanoImage
									.setImageBitmap(loadedImage);
						}
					});

		} else {
			viewHolder.vrPanoImage.setVisibility(View.GONE);
		}

		populateThemeInfo(item, viewHolder, viewHolder.btnCallToActionViewSeries);

		setTextColor(viewHolder.localTextViews, item);
		return convertView;
	}

	@SuppressWarnings("unchecked")
	private View getRewardView(final NewsFeedItem item) {
		// Unlike the other builders, this one leaves cardLayout's padding unchanged, and it uses
		// cardLayout below as a click target without a null check.
		View convertView = View.inflate(getContext(), (cardLayoutView == CardLayout.NEW_CARD
						? com.obvomex.ObvoMex.R.layout.item_newsfeed_reward_new
						: com.obvomex.ObvoMex.R.layout.item_newsfeed_reward),
				null);
		RewardViewHolder viewHolder = new RewardViewHolder(convertView);
		convertView.setTag(viewHolder);

		newsFeedHolder = viewHolder;

		populateUserInfo(item, viewHolder);
		populateDiscussionDetails(item, viewHolder, convertView);
		populateCardImageInfo(item, viewHolder, convertView);

		// The card action menu is always hidden on reward cards.
		viewHolder.ivCardActionMenu.setVisibility(View.GONE);
		MainUser mainUser = AppSession.getInstance().getMainUser();
		// The numeric content id is turned into a string because hasUnlockedContent takes the id
		// in that form.
		String id = String.valueOf(item.getContent().getId());
		viewHolder.tvTitle.setText(item.getContent().getTitle());
		viewHolder.tvCaption.setText(item.getContent().getCaption());
		AppUtils.changeDrawableStrokColor(getContext(),
				viewHolder.btnReward.getBackground());

		// The remaining count uses locale grouping via "%,d"; for example, 12345 becomes "12,345"
		// under a US default locale.
		if (item.getContent().display_quantity_available()) {

			viewHolder.availableredumptions.setVisibility(View.VISIBLE);
			viewHolder.availableredumptions.setText(
					getContext().getString(com.obvomex.ObvoMex.R.string.remaining,
							String.format(Locale.getDefault(), "%,d",
									item.getContent().getQuantity_available())));

		} else {
			viewHolder.availableredumptions.setVisibility(View.GONE);
		}

		// The coin icon image loads only when a client object is present; otherwise the icon view
		// keeps its current image.
		if (AppSession.getInstance().getObvoMexClient() != null) {
			ImageHelper.displayDefaultImage(
					AppSession.getInstance().getObvoMexClient().getCoins_icon(),
					viewHolder.redeem_button_coin_icon);
		}
		if (mainUser.hasUnlockedContent(id)) {
			// The first test requires a blank follow-up URL, so the second only passes through a
			// non-blank virtual prize URL. In effect an unlocked reward shows the view label only
			// when it has a virtual prize URL and no follow-up URL.
			if (StringUtils.isBlank(item.getContent().getFollow_up_ext_url())
					&& (!StringUtils.isBlank(item.getContent().getFollow_up_ext_url())
							|| !StringUtils.isBlank(item.getContent().getVirtualPrizeUrl()))) {
				viewHolder.redeem_button_coin_icon.setVisibility(View.GONE);
				viewHolder.redeem_button_redeem_lable
						.setVisibility(View.GONE);
				viewHolder.redeem_button_coin_amount
						.setText(getContext()
								.getString(com.obvomex.ObvoMex.R.string.text_view_reward));
			} else {
				// An unlocked reward without a qualifying URL shows the coin cost again, just like
				// a locked one.
				viewHolder.redeem_button_coin_icon.setVisibility(View.VISIBLE);
				viewHolder.redeem_button_redeem_lable
						.setVisibility(View.VISIBLE);

				viewHolder.redeem_button_coin_amount.setText(StringUtils
						.formatRelativeNumber(item.getContent().getPointCost()));
			}

		} else {
			// Reward & Redeem
			viewHolder.redeem_button_coin_icon.setVisibility(View.VISIBLE);
			viewHolder.redeem_button_redeem_lable.setVisibility(View.VISIBLE);

			viewHolder.redeem_button_coin_amount.setText(StringUtils
					.formatRelativeNumber(item.getContent().getPointCost()));
		}

		// A non-blank theme color drives the label, amount, button border and remaining-count
		// text. Without one, the theme color from getThemeColor is used and the remaining count is
		// a fixed gray.
		if (item.getThemeInfo() != null
				&& !StringUtils
						.isBlank(item.getThemeInfo().getCard_title_color())) {

			viewHolder.redeem_button_redeem_lable.setTextColor(Color
					.parseColor(item.getThemeInfo().getCard_title_color()));
			viewHolder.redeem_button_coin_amount.setTextColor(Color
					.parseColor(item.getThemeInfo().getCard_title_color()));

			// Builds an outline background: a 3 px stroke, corner radius 1 and a transparent fill,
			// so only the border shows the color.
			GradientDrawable drawable = new GradientDrawable(
					GradientDrawable.Orientation.BOTTOM_TOP, new int[]{});
			drawable.setShape(GradientDrawable.RECTANGLE);
			drawable.setCornerRadius(1.0F);
			drawable.setStroke(3,
					Color.parseColor(
							item.getThemeInfo().getCard_title_color()));
			drawable.setColor(ContextCompat.getColor(getContext(),
					android.R.color.transparent));
			viewHolder.btnReward.setBackground(drawable);

			viewHolder.availableredumptions.setTextColor(Color.parseColor(item
					.getThemeInfo().getCard_title_color()));
		} else {

			viewHolder.redeem_button_redeem_lable.setTextColor(getThemeColor());
			viewHolder.redeem_button_coin_amount
					.setTextColor(getThemeColor());
			GradientDrawable drawable = new GradientDrawable(
					GradientDrawable.Orientation.BOTTOM_TOP, new int[]{});
			drawable.setShape(GradientDrawable.RECTANGLE);
			drawable.setCornerRadius(1.0F);
			drawable.setStroke(3, getThemeColor());
			drawable.setColor(ContextCompat.getColor(getContext(),
					android.R.color.transparent));
			viewHolder.btnReward.setBackground(drawable);

			viewHolder.availableredumptions
					.setTextColor(Color.parseColor("#545454"));
		}
		// The card body and the reward button share one listener that passes this card's item and
		// holder to onClick.
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DiscussionChatFragmentwithCardUi.this.onClick(view, item,
						convertView, viewHolder);
			}
		};

		viewHolder.cardLayout.setOnClickListener(clickListener);
		viewHolder.btnReward.setOnClickListener(clickListener);
		setTextColor(viewHolder.localTextViews, item);
		// Passing null as the button tells populateThemeInfo there is no call-to-action button on
		// this card.
		populateThemeInfo(item, viewHolder, null);
		return convertView;
	}

}
