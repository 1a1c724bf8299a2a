/*
 * Declares a discussion chat fragment, built on the generic chat base for DiscussionMessage items,
 * together with a family of private view holders, one per card layout. Each holder's constructor
 * receives an already inflated item view, looks up that layout's child views by id and keeps them
 * in fields so later binding does not search the view tree again. Several constructors hide
 * optional buttons or badges up front, so a fresh card shows them only if later code makes them
 * visible. The text views each holder wants tracked are appended to the inherited localTextViews
 * collection in a fixed order.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.custom.RoundProgress;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.widget.CircularImageView;
import com.obvomex.ObvoMex.utils.Popup;

/**
 * Besides the chat base, the class takes on five listener roles (audio player callbacks, back
 * button handling, downloader events, dialog results and default popup clicks), so an instance can
 * be passed directly to each of those sources as the receiver.
 */
public class DiscussionChatFragmentwithCardUi extends BaseChatFragment<DiscussionMessage> implements AudioPlayerInterface.AudioPlayerCallback,
																							 BaseActivity.BackButtonListener, BaseFragment.DownloaderListener,  IDialogListener, Popup.DefaultPopupClickListener {

	/**
	 * Holder for a series card: caption, title, image with loading spinner and access overlay, a
	 * VR icon, a call-to-action button and a row showing a view count.
	 */
	private static class SeriesViewHolder extends BaseViewHolder {

		/**
		 * These three view-count fields are final and private, so they are fixed once at
		 * construction and reachable only from code inside this outer class.
		 */
		private final LinearLayout layoutWhoView;
		private final ImageView viewCountImage;
		private final TextView viewCount;
		TextView tvCaption;
		TextView tvTitle;
		View photoLayout;
		ImageView vrPanoImage;
		Button btnCallToActionViewSeries;
		

		/**
		 * Every lookup is scoped to v, so an id shared by several card layouts resolves to this
		 * card's own view. A missing id gives null, which the cast accepts silently, while a view
		 * of another type throws ClassCastException.
		 */
		private SeriesViewHolder(View v) {
			super(v);
			layoutWhoView = (LinearLayout) v.findViewById(R.id.layout_who_view);
			viewCountImage = (ImageView) v.findViewById(R.id.viewUserIcon);
			viewCount = (TextView) v.findViewById(R.id.tvCount);
			
			tvCaption =  (TextView) v.findViewById(R.id.tvCaption);
			tvTitle = (TextView) v.findViewById(R.id.tvTitle);
			// ivImage, pbImageLoading and access_level_overlay are not declared in this holder, so
			// they are inherited fields that this constructor fills in for the base class.
			ivImage = (ImageView) v.findViewById(R.id.ivImage);
			photoLayout = v.findViewById(R.id.photoLayout);
			pbImageLoading = (ProgressBar) v.findViewById(R.id.pbImageLoading);
			access_level_overlay = (LinearLayout) v.findViewById(R.id.access_level_overlay);

			// initialize VR assets
			vrPanoImage = (ImageView) v.findViewById(R.id.pano_vr_image_icon);
			
			btnCallToActionViewSeries = (Button) v.findViewById(R.id.btnCallToActionViewSeries);

			// Caption is registered before title here and in the photo holder, while the other
			// holders register title first.
			localTextViews.add(tvCaption);
			localTextViews.add(tvTitle);
		}
	}

	/**
	 * Photo card holder that mirrors the series holder's image, caption and VR fields, drops the
	 * view-count row, and adds an ivEdited image and its own call-to-action button.
	 */
	private static class PhotoViewHolder extends BaseViewHolder {

		TextView tvCaption;
		TextView tvTitle;
		View photoLayout;
		ImageView vrPanoImage;
		ImageView ivEdited;
		Button btnCallToActionPhoto;

		private PhotoViewHolder(View v) {
			super(v);
			tvCaption =  (TextView) v.findViewById(R.id.tvCaption);
			tvTitle = (TextView) v.findViewById(R.id.tvTitle);
			ivImage = (ImageView) v.findViewById(R.id.ivImage);
			photoLayout = v.findViewById(R.id.photoLayout);
			pbImageLoading = (ProgressBar) v.findViewById(R.id.pbImageLoading);
			access_level_overlay = (LinearLayout) v.findViewById(R.id.access_level_overlay);

			// initialize VR assets
			vrPanoImage = (ImageView) v.findViewById(R.id.pano_vr_image_icon);
			// The iv_edited id is also read by the video track and advanced audio track holders,
			// each resolving it within its own layout.
			ivEdited = (ImageView) v.findViewById(R.id.iv_edited);
			btnCallToActionPhoto = (Button)v.findViewById(R.id.btnCallToActionPhoto);
			
			localTextViews.add(tvCaption);
			localTextViews.add(tvTitle);

		}
	}


	/**
	 * Merchandise card holder that reads merchandise-specific ids for title and caption.
	 */
	private static class MerchandiseViewHolder extends BaseViewHolder {

		TextView tvTitle;
		TextView tvCaption;
		View merchandiseLayout;
		Button btnBuy;

		private MerchandiseViewHolder(View v) {
			super(v);
			tvTitle = (TextView) v.findViewById(R.id.tvTitleMerchandise);
			tvCaption = (TextView) v.findViewById(R.id.tvCaptionMerchandise);
			merchandiseLayout = v.findViewById(R.id.merchandiseLayout);
			btnBuy = (Button) v.findViewById(R.id.btnBuy);
			// The buy button starts hidden. Because btnBuy is dereferenced immediately, the
			// merchandise layout must contain btnBuy or construction throws a
			// NullPointerException.
			btnBuy.setVisibility(View.GONE);

			localTextViews.add(tvTitle);
			localTextViews.add(tvCaption);
		}
	}


	/**
	 * News article card holder that uses article-specific title and caption ids.
	 */
	private static class NewsArticleViewHolder extends BaseViewHolder {

		TextView tvTitle;
		TextView tvCaption;
		View articleLayout;
		Button btnCallToAction;

		private NewsArticleViewHolder(View v) {
			super(v);
			tvTitle = (TextView) v.findViewById(R.id.tvTitleArticle);
			tvCaption = (TextView) v.findViewById(R.id.tvCaptionArticle);
			articleLayout = v.findViewById(R.id.articleLayout);
			btnCallToAction = (Button) v.findViewById(R.id.btnCallToAction);
			// Hidden at construction, the button stays gone unless later code sets it visible.
			btnCallToAction.setVisibility(View.GONE);

			localTextViews.add(tvTitle);
			localTextViews.add(tvCaption);
		}
	}

	/**
	 * Comic card holder that shares the articleLayout and btnCallToAction ids with the news
	 * article holder but reads the generic tvTitle and tvCaption ids.
	 */
	private static class ComicViewHolder extends BaseViewHolder {

		TextView tvTitle;
		TextView tvCaption;
		View articleLayout;
		Button btnCallToAction;

		private ComicViewHolder(View v) {
			super(v);
			tvTitle = (TextView) v.findViewById(R.id.tvTitle);
			tvCaption = (TextView) v.findViewById(R.id.tvCaption);
			articleLayout = v.findViewById(R.id.articleLayout);
			btnCallToAction = (Button) v.findViewById(R.id.btnCallToAction);
			btnCallToAction.setVisibility(View.GONE);

			localTextViews.add(tvTitle);
			localTextViews.add(tvCaption);
		}
	}

	/**
	 * Deals card holder. Unlike its siblings it is a non-static inner class, so it can only be
	 * created through an enclosing fragment instance and keeps a reference to that instance.
	 */
	private class DealsViewHolder extends BaseViewHolder{

		TextView tvDealsTitle;
		TextView tvDealCaption;
		TextView distance;
		Button viewDeatil;
		View buttonLayout;

		private DealsViewHolder(View v) {
			super(v);
			tvDealsTitle = (TextView) v.findViewById(R.id.tvQuizTitle);
			tvDealCaption = (TextView) v.findViewById(R.id.tvQuizCaption);
			distance = (TextView) v.findViewById(R.id.textDistance);
			viewDeatil = (Button) v.findViewById(R.id.btnviewDetail);
			buttonLayout = v.findViewById(R.id.button_layout);
			// The whole button row, including viewDeatil, is hidden at construction, and three
			// text views are registered here instead of the usual two.
			buttonLayout.setVisibility(View.GONE);

			localTextViews.add(tvDealsTitle);
			localTextViews.add(tvDealCaption);
			localTextViews.add(distance);
		}

	}

	/**
	 * Client challenge card holder with title, caption, a coin amount area, a plus sign and coin
	 * icon, an instant reward label and a call-to-action button.
	 */
	private static class ClientChallengeViewHolder extends BaseViewHolder {

		TextView tvTitle;
		TextView tvCaption;
		View challengeCoinLayout;
		TextView tvChallengeCoinAmount;
		TextView tvInstantReward;
		Button btnCallToAction;
		TextView tvPlusSign;
		ImageView ivChallengeCoinIcon;

		private ClientChallengeViewHolder(View v) {
			super(v);
			tvTitle = (TextView) v.findViewById(R.id.tvChallengeTitle);
			tvCaption = (TextView) v.findViewById(R.id.tvChallengeCaption);
			challengeCoinLayout = v.findViewById(R.id.challengeCoinLayout);
			tvChallengeCoinAmount = (TextView) v.findViewById(R.id.tvChallengeCoinAmount);
			tvInstantReward = (TextView) v.findViewById(R.id.tvInstantReward);
			btnCallToAction = (Button) v.findViewById(R.id.btnCallToAction);
			btnCallToAction.setVisibility(View.GONE);

			tvPlusSign = (TextView) v.findViewById(R.id.tvPlusSign);
			ivChallengeCoinIcon = (ImageView) v.findViewById(R.id.ivChallengeCoinIcon);
			// Every coin and reward view is hidden along with the call-to-action button, so a new
			// challenge card shows only its title and caption. Each of these lookups must succeed,
			// or the setVisibility calls throw.
			tvPlusSign.setVisibility(View.GONE);
			ivChallengeCoinIcon.setVisibility(View.GONE);
			challengeCoinLayout.setVisibility(View.GONE);
			tvChallengeCoinAmount.setVisibility(View.GONE);
			tvInstantReward.setVisibility(View.GONE);

			localTextViews.add(tvTitle);
			localTextViews.add(tvCaption);
		}
	}

		/**
		 * Social item card holder with social-specific title and caption ids; it hides nothing at
		 * construction.
		 */
		private static class SocialItemViewHolder extends BaseViewHolder {

			TextView tvTitle;
			TextView tvCaption;
			View socialItemLayout;

			private SocialItemViewHolder(View v) {
				super(v);
				tvTitle = (TextView) v.findViewById(R.id.tvTitlesocial);
				tvCaption = (TextView) v.findViewById(R.id.tvCaptionsocial);
				socialItemLayout = v.findViewById(R.id.socialItemLayout);

				localTextViews.add(tvTitle);
				localTextViews.add(tvCaption);
			}
		}

		/**
		 * Holder for a video card with metadata: title, topic, circular logo and a top-right area.
		 */
		private static class VideoWithMetaDataViewHolder extends BaseViewHolder {

			TextView cardTitle;
			TextView cardTopic;
			CircularImageView ivCardLogo;
			View topRightLayout;

			/**
			 * No text view is added to localTextViews here, so cardTitle and cardTopic are left
			 * out of that collection.
			 */
			private VideoWithMetaDataViewHolder(View v) {
				super(v);
				cardTitle =  (TextView) v.findViewById(R.id.meta_data_title);
				cardTopic = (TextView) v.findViewById(R.id.meta_data_feed_topic);
				ivCardLogo = (CircularImageView) v.findViewById(R.id.meta_data_logo);
				topRightLayout = v.findViewById(R.id.topRightLayout);
			}
		}

		/**
		 * Movie card holder that combines the video fields of the track holder with the same
		 * view-count row as the series holder.
		 */
		private static class MovieViewHolder extends BaseViewHolder {
			private final LinearLayout layoutWhoView;
			private final ImageView viewCountImage;
			private final TextView viewCount;

			TextView tvVideoTitle;
			TextView tvVideoCaption;
			View videoLayout;
			LinearLayout liveVrConatiner;
			ImageView liveStreamingIcon;
			Button callToActionButton;
			ImageView vrVidIcon;


			private MovieViewHolder(View v) {
				super(v);
				layoutWhoView = (LinearLayout) v.findViewById(R.id.layout_who_view);
				viewCountImage = (ImageView) v.findViewById(R.id.viewUserIcon);
				viewCount = (TextView) v.findViewById(R.id.tvCount);
				tvVideoTitle = (TextView) v.findViewById(R.id.tvVideoTitle);
				tvVideoCaption = (TextView) v.findViewById(R.id.tvVideoCaption);
				videoLayout = v.findViewById(R.id.video_layout);
				liveVrConatiner = (LinearLayout) v.findViewById(R.id.live_stream_container);
				liveStreamingIcon =  (ImageView) v.findViewById(R.id.live_stream_red);
				callToActionButton =  (Button) v.findViewById(R.id.btnCallToActionVideo);
				vrVidIcon = (ImageView) v.findViewById(R.id.vr_vid_icon);

				localTextViews.add(tvVideoTitle);
				localTextViews.add(tvVideoCaption);
			}
		}

		/**
		 * Video track card holder that uses the movie holder's video ids without the view-count
		 * row and adds ivEdited.
		 */
		private static class VideoTrackViewHolder extends BaseViewHolder {
			TextView tvVideoTitle;
			TextView tvVideoCaption;
			View videoLayout;
			LinearLayout liveVrConatiner;
			ImageView liveStreamingIcon;
			Button callToActionButton;
			ImageView vrVidIcon;
			ImageView ivEdited;

			private VideoTrackViewHolder(View v) {
				super(v);
				tvVideoTitle = (TextView) v.findViewById(R.id.tvVideoTitle);
				tvVideoCaption = (TextView) v.findViewById(R.id.tvVideoCaption);
				videoLayout = v.findViewById(R.id.video_layout);
				liveVrConatiner = (LinearLayout) v.findViewById(R.id.live_stream_container);
				liveStreamingIcon =  (ImageView) v.findViewById(R.id.live_stream_red);
				callToActionButton =  (Button) v.findViewById(R.id.btnCallToActionVideo);
				vrVidIcon = (ImageView) v.findViewById(R.id.vr_vid_icon);
				ivEdited = (ImageView) v.findViewById(R.id.iv_edited);

				localTextViews.add(tvVideoTitle);
				localTextViews.add(tvVideoCaption);
			}
		}

		/**
		 * Audio track card holder with artwork, a play-state image, a RoundProgress, a loading
		 * bar, name, caption, duration and a buy button that, unlike the merchandise one, is not
		 * hidden here.
		 */
		private static class AudioTrackViewHolder extends BaseViewHolder {
			View audioImageLayout;
			ImageView ivAudioImage;
			ImageView ivAudioPlayerState;
			RoundProgress roundProgressWav;
			ProgressBar audioProgressBar;
			TextView tvAudioName;
			TextView tvCaption;
			TextView tvAudioDuration;
			Button btnBuy;

			private AudioTrackViewHolder(View v) {
				super(v);
				audioImageLayout = v.findViewById(R.id.audioImageLayout);
				ivAudioImage = (ImageView) v.findViewById(R.id.ivAudioImage);
				ivAudioPlayerState = (ImageView) v.findViewById(R.id.ivAudioPlayerState);
				roundProgressWav = (RoundProgress) v.findViewById(R.id.blue_progress_bar);
				// The loading bar is read from pbImageLoading_audio into its own field, so the
				// inherited pbImageLoading is not set by this constructor.
				audioProgressBar = (ProgressBar) v.findViewById(R.id.pbImageLoading_audio);
				tvAudioName = (TextView) v.findViewById(R.id.tvAudioName);
				tvCaption = (TextView) v.findViewById(R.id.tvCaption);
				tvAudioDuration = (TextView) v.findViewById(R.id.tvAudioDuration);
				btnBuy = (Button) v.findViewById(R.id.btnBuy);

				localTextViews.add(tvAudioName);
				localTextViews.add(tvCaption);
				// Duration is registered as well, for three tracked text views.
				localTextViews.add(tvAudioDuration);
			}
		}

		/**
		 * Discussion card holder with title, caption, join-live-chat and call-to-action buttons.
		 */
		private static class DiscussionViewHolder extends BaseViewHolder {
			TextView tvDiscussionTitle;
			TextView tvDiscussionCaption;
			Button btnJoinLiveChat;
			Button btnCallToAction;
			private DiscussionViewHolder(View v) {
				super(v);
				tvDiscussionTitle = (TextView) v.findViewById(R.id.tvDiscussionTitle);
				tvDiscussionCaption = (TextView) v.findViewById(R.id.tvDiscussionCaption);
				btnJoinLiveChat = (Button) v.findViewById(R.id.btnJoinLiveChat);
				btnCallToAction = (Button) v.findViewById(R.id.btnCallToAction);
				// Both buttons begin hidden, so a new discussion card shows only its text.
				btnCallToAction.setVisibility(View.GONE);
				btnJoinLiveChat.setVisibility(View.GONE);
				
				localTextViews.add(tvDiscussionTitle);
				localTextViews.add(tvDiscussionCaption);
			}
		}

		/**
		 * Advanced audio playlist holder whose image views use AAP-suffixed ids rather than the
		 * audio track holder's ids, plus a playlist name, a song-count line and a listen button.
		 */
		private static class AdvanceAudioPlaylistViewHolder extends BaseViewHolder {
			View audioImageLayout;
			ImageView ivAudioImage;
			ImageView ivAudioPlayerState;
			TextView tvPlaylistName;
			TextView tvSongCountAndReleaseDate;
			Button btnListenToPlaylist;

			private AdvanceAudioPlaylistViewHolder(View v) {
				super(v);
				audioImageLayout = v.findViewById(R.id.audioImageLayoutAAP);
				ivAudioImage = (ImageView) v.findViewById(R.id.ivAudioImageAAP);
				ivAudioPlayerState = (ImageView) v.findViewById(R.id.ivAudioPlayerStateAAP);
				tvPlaylistName = (TextView) v.findViewById(R.id.tvPlaylistName);
				tvSongCountAndReleaseDate = (TextView) v.findViewById(R.id.tvSongCountAndReleaseDate);
				btnListenToPlaylist = (Button) v.findViewById(R.id.btnListenToPlaylist);

				localTextViews.add(tvPlaylistName);
				localTextViews.add(tvSongCountAndReleaseDate);
			}
		}

		/**
		 * Advanced audio track holder, the largest one: artwork and player state, RoundProgress,
		 * tvAudioName, tvAlbumNameAAP, duration, release date, tvAudioDescri, a waveform area,
		 * ivEdited, and buttons for adding to a playlist, playing, buying and downloading, with a
		 * download progress bar.
		 */
		private static class AdvanceAudioTrackViewHolder extends BaseViewHolder {
			View audioImageLayout;
			ImageView ivAudioImage;
			ImageView ivAudioPlayerState;
			RoundProgress roundProgressWav;
			TextView tvAudioName;
			TextView tvAlbumNameAAP;
			TextView tvAudioDuration;
			TextView tvReleaseDate;
			Button btnAddToPlaylist;
			Button btnPlayNow;
			Button btnBuy;
			Button btnDownload;
			ProgressBar downloadProgressBar;
			TextView tvAudioDescri;
			View waveFormLayout;
			ImageView ivEdited;

			/**
			 * Nothing is hidden here, so every button starts with whatever visibility the layout
			 * declares.
			 */
			private AdvanceAudioTrackViewHolder(View v) {
				super(v);
				audioImageLayout = v.findViewById(R.id.audioImageLayout);
				ivAudioImage = (ImageView) v.findViewById(R.id.ivAudioImage);
				ivAudioPlayerState = (ImageView) v.findViewById(R.id.ivAudioPlayerState);
				roundProgressWav = (RoundProgress) v.findViewById(R.id.blue_progress_bar);
				tvAudioName = (TextView) v.findViewById(R.id.tvAudioName);
				tvAlbumNameAAP = (TextView) v.findViewById(R.id.tvAlbumName);
				tvAudioDuration = (TextView) v.findViewById(R.id.tvAudioDuration);
				tvReleaseDate = (TextView) v.findViewById(R.id.tvReleaseDate);
				btnAddToPlaylist = (Button) v.findViewById(R.id.btnAddToPlaylist);
				btnPlayNow = (Button) v.findViewById(R.id.btnPlayNow);
				btnBuy = (Button) v.findViewById(R.id.btnBuy);
				btnDownload = (Button) v.findViewById(R.id.btn_download);
				downloadProgressBar = (ProgressBar) v.findViewById(R.id.progress_download);
				tvAudioDescri = (TextView) v.findViewById(R.id.tvAudioDescri);
				waveFormLayout = v.findViewById(R.id.waveFormLayout);
				ivEdited = (ImageView) v.findViewById(R.id.iv_edited);

				// Five text views are registered in this order: tvAudioName, tvAlbumNameAAP,
				// tvAudioDescri, tvAudioDuration, tvReleaseDate.
				localTextViews.add(tvAudioName);
				localTextViews.add(tvAlbumNameAAP);
				localTextViews.add(tvAudioDescri);
				localTextViews.add(tvAudioDuration);
				localTextViews.add(tvReleaseDate);
			}
		}
}
