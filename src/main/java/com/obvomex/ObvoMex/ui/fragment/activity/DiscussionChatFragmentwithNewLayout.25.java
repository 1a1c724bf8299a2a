/*
 * Holds the view holders a discussion chat fragment uses to show different kinds of message cards:
 * deals, photos, merchandise, news articles, comics, client challenges, social items, videos,
 * audio tracks and audio playlists. Each holder extends BaseViewHolder and, in its constructor,
 * looks up its child views by resource id once and keeps the references in fields. Many holders
 * hide buttons or reward views at construction. Most then add their title and caption text views
 * to the inherited localTextViews list, so the base class can reach them without knowing the
 * concrete holder type.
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
 * The fragment is typed to DiscussionMessage through BaseChatFragment. It also implements the
 * audio player callback, back button, downloader, dialog and popup click interfaces, so the same
 * instance can be registered with each of those sources.
 */
public class DiscussionChatFragmentwithNewLayout extends BaseChatFragment<DiscussionMessage> implements
        AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener, BaseFragment.DownloaderListener, IDialogListener, Popup.DefaultPopupClickListener {

    /**
     * Unlike every other holder here, this one is a non-static inner class, so each instance keeps
     * a reference to the enclosing fragment.
     */
    private class DealsViewHolder extends BaseViewHolder {

        TextView tvDealsTitle;
        TextView tvDealCaption;
        TextView distance;
        Button viewDeatil;
        View buttonLayout;

        private DealsViewHolder(View itemView) {
            super(itemView);

            // The title and caption are bound to the ids tvQuizTitle and tvQuizCaption, so the
            // layout inflated for a deal card must contain those ids.
            tvDealsTitle = (TextView) itemView.findViewById(R.id.tvQuizTitle);
            tvDealCaption = (TextView) itemView.findViewById(R.id.tvQuizCaption);
            distance = (TextView) itemView.findViewById(R.id.textDistance);
            viewDeatil = (Button) itemView.findViewById(R.id.btnviewDetail);
            buttonLayout = itemView.findViewById(R.id.button_layout);
            // The button row starts hidden on every deal card. If the layout lacks button_layout,
            // findViewById returns null and this call throws a NullPointerException while the
            // holder is being built.
            buttonLayout.setVisibility(View.GONE);

            // Three text views are registered here, including distance, where most other holders
            // register only a title and caption.
            localTextViews.add(tvDealsTitle);
            localTextViews.add(tvDealCaption);
            localTextViews.add(distance);
        }


    }

    /**
     * The holder is static, so it holds no reference to the fragment and works only with its item
     * view.
     */
    private static class PhotoViewHolder extends BaseViewHolder {

        TextView tvCaption;
        TextView tvTitle;
        View photoLayout;
        ImageView vrPanoImage;
        ImageView ivEdited;
        Button btnCallToActionPhoto;

        private PhotoViewHolder(View itemView) {
            super(itemView);

            tvCaption = (TextView) itemView.findViewById(R.id.tvCaption);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            // ivImage, pbImageLoading and access_level_overlay are not declared in this class;
            // they are inherited BaseViewHolder fields. Assigning them lets base class code work
            // on the photo's image, loading spinner and access overlay. No other holder shown
            // assigns them.
            ivImage = (ImageView) itemView.findViewById(R.id.ivImage);
            photoLayout = itemView.findViewById(R.id.photoLayout);
            pbImageLoading = (ProgressBar) itemView.findViewById(R.id.pbImageLoading);
            access_level_overlay = (LinearLayout) itemView.findViewById(R.id.access_level_overlay);
            vrPanoImage = (ImageView) itemView.findViewById(R.id.pano_vr_image_icon);
            ivEdited = (ImageView) itemView.findViewById(R.id.iv_edited);
            // The photo call-to-action button keeps whatever visibility the layout gives it, while
            // the matching buttons in the article, comic, challenge and discussion holders are
            // hidden.
            btnCallToActionPhoto = (Button) itemView.findViewById(R.id.btnCallToActionPhoto);

            localTextViews.add(tvCaption);
            localTextViews.add(tvTitle);
        }
    }

    /**
     * The merchandise card keeps its own title, caption, container and buy button, all with ids
     * ending in Merchandise apart from the button.
     */
    private static class MerchandiseViewHolder extends BaseViewHolder {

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

            // Each new merchandise card starts with its buy button hidden, so the button stays out
            // of view unless it is made visible later.
            btnBuy.setVisibility(View.GONE);

            localTextViews.add(tvTitle);
            localTextViews.add(tvCaption);
        }
    }

    /**
     * Apart from the title and caption, the header layout and the newarticlelayout container are
     * kept as plain references, with no setup done on them here.
     */
    private static class NewsArticleViewHolder extends BaseViewHolder {

        TextView tvTitle;
        View ivHeaderLayout;
        TextView tvCaption;
        View articleLayout;
        Button btnCallToAction;
        LinearLayout newarticlelayout;

        private NewsArticleViewHolder(View itemView) {
            super(itemView);

            tvTitle = (TextView) itemView.findViewById(R.id.tvTitleArticle);
            ivHeaderLayout = itemView.findViewById(R.id.ivHeaderLayout);
            tvCaption = (TextView) itemView.findViewById(R.id.tvCaptionArticle);
            articleLayout = itemView.findViewById(R.id.articleLayout);
            btnCallToAction = (Button) itemView.findViewById(R.id.btnCallToAction);
            newarticlelayout = (LinearLayout) itemView.findViewById(R.id.newarticlelayout);

            // The article call-to-action button is hidden at construction. Because findViewById
            // returns null when an id is absent, btnCallToAction must exist in the article layout.
            btnCallToAction.setVisibility(View.GONE);

            localTextViews.add(tvTitle);
            localTextViews.add(tvCaption);
        }

    }


    /**
     * The comic card uses the same generic tvTitle and tvCaption ids as PhotoViewHolder, together
     * with articleLayout and btnCallToAction ids shared with the article holders. A holder is
     * therefore told apart by the layout it is given, not by its ids.
     */
    private static class ComicViewHolder extends BaseViewHolder {

        TextView tvTitle;
        TextView tvCaption;
        View articleLayout;
        Button btnCallToAction;

        private ComicViewHolder(View itemView) {
            super(itemView);

            // These lookups read the ids tvTitle, tvCaption, articleLayout and btnCallToAction
            // from whatever layout this holder is built with.
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvCaption = (TextView) itemView.findViewById(R.id.tvCaption);
            articleLayout = itemView.findViewById(R.id.articleLayout);
            btnCallToAction = (Button) itemView.findViewById(R.id.btnCallToAction);

            btnCallToAction.setVisibility(View.GONE);

            localTextViews.add(tvTitle);
            localTextViews.add(tvCaption);
        }

    }


    /**
     * The challenge card has fields for coin reward views: coin layout, amount, instant reward
     * text, plus sign and coin icon.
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

        private ClientChallengeViewHolder(View itemView) {
            super(itemView);

            tvTitle = (TextView) itemView.findViewById(R.id.tvChallengeTitle);
            tvCaption = (TextView) itemView.findViewById(R.id.tvChallengeCaption);
            challengeCoinLayout = itemView.findViewById(R.id.challengeCoinLayout);
            tvChallengeCoinAmount = (TextView) itemView.findViewById(R.id.tvChallengeCoinAmount);
            tvInstantReward = (TextView) itemView.findViewById(R.id.tvInstantReward);
            btnCallToAction = (Button) itemView.findViewById(R.id.btnCallToAction);
            // The call-to-action button is hidden right after its lookup, before the reward views
            // are looked up.
            btnCallToAction.setVisibility(View.GONE);

            tvPlusSign = (TextView) itemView.findViewById(R.id.tvPlusSign);
            ivChallengeCoinIcon = (ImageView) itemView.findViewById(R.id.ivChallengeCoinIcon);
            // All five reward views start hidden, so a new challenge card shows only its title and
            // caption until code elsewhere reveals the coin details. Each of these ids must exist
            // in the layout, or setVisibility throws.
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
     * The social card only binds its title, caption and container by ids ending in social, and
     * changes no visibility.
     */
    private static class SocialItemViewHolder extends BaseViewHolder{

        TextView tvTitle;
        TextView tvCaption;
        View socialItemLayout;

        private SocialItemViewHolder(View itemView) {
            super(itemView);

            tvTitle = (TextView) itemView.findViewById(R.id.tvTitlesocial);
            tvCaption = (TextView) itemView.findViewById(R.id.tvCaptionsocial);
            socialItemLayout = itemView.findViewById(R.id.socialItemLayout);

            localTextViews.add(tvTitle);
            localTextViews.add(tvCaption);
        }
    }

    /**
     * This is the only holder that adds nothing to localTextViews, so anything the base class does
     * through that list leaves cardTitle and cardTopic untouched.
     */
    private static class VideoWithMetaDataViewHolder extends BaseViewHolder {

        TextView cardTitle;
        TextView cardTopic;
        CircularImageView ivCardLogo;
        View topRightLayout;

        private VideoWithMetaDataViewHolder(View itemView) {
            super(itemView);

            cardTitle = (TextView) itemView.findViewById(R.id.meta_data_title);
            cardTopic = (TextView) itemView.findViewById(R.id.meta_data_feed_topic);
            // The logo view is cast to CircularImageView, so the meta_data_logo element in the
            // layout must be that widget type or a subclass of it, or the cast fails at runtime.
            ivCardLogo = (CircularImageView) itemView.findViewById(R.id.meta_data_logo);
            topRightLayout = itemView.findViewById(R.id.topRightLayout);

        }


    }

    /**
     * The view count row is held in private final fields, assigned once in the constructor. The
     * other fields are package-private and mutable.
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

        private MovieViewHolder(View itemView) {
            super(itemView);

            // layout_who_view, viewUserIcon and tvCount make up a view count row that
            // VideoTrackViewHolder does not have. The rest of the ids match that holder.
            layoutWhoView = (LinearLayout) itemView.findViewById(R.id.layout_who_view);
            viewCountImage = (ImageView) itemView.findViewById(R.id.viewUserIcon);
            viewCount = (TextView) itemView.findViewById(R.id.tvCount);
            tvVideoTitle = (TextView) itemView.findViewById(R.id.tvVideoTitle);
            tvVideoCaption = (TextView) itemView.findViewById(R.id.tvVideoCaption);
            videoLayout = itemView.findViewById(R.id.video_layout);
            liveVrConatiner = (LinearLayout) itemView.findViewById(R.id.live_stream_container);
            liveStreamingIcon = (ImageView) itemView.findViewById(R.id.live_stream_red);
            callToActionButton = (Button) itemView.findViewById(R.id.btnCallToActionVideo);
            vrVidIcon = (ImageView) itemView.findViewById(R.id.vr_vid_icon);

            localTextViews.add(tvVideoTitle);
            localTextViews.add(tvVideoCaption);
        }

    }

    /**
     * The video track holder shares its title, caption, container, live stream and VR icon ids
     * with MovieViewHolder. It drops the view count row and adds the iv_edited marker also used by
     * the photo and advanced audio holders.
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


        private VideoTrackViewHolder(View itemView) {
            super(itemView);

            tvVideoTitle = (TextView) itemView.findViewById(R.id.tvVideoTitle);
            tvVideoCaption = (TextView) itemView.findViewById(R.id.tvVideoCaption);
            videoLayout = itemView.findViewById(R.id.video_layout);
            liveVrConatiner = (LinearLayout) itemView.findViewById(R.id.live_stream_container);
            liveStreamingIcon = (ImageView) itemView.findViewById(R.id.live_stream_red);
            callToActionButton = (Button) itemView.findViewById(R.id.btnCallToActionVideo);
            vrVidIcon = (ImageView) itemView.findViewById(R.id.vr_vid_icon);
            ivEdited = (ImageView) itemView.findViewById(R.id.iv_edited);

            localTextViews.add(tvVideoTitle);
            localTextViews.add(tvVideoCaption);
        }


    }


    /**
     * The audio track holder registers three text views, the duration included, where most other
     * holders register two.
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

        private AudioTrackViewHolder(View itemView) {
            super(itemView);

            audioImageLayout = itemView.findViewById(R.id.audioImageLayout);
            ivAudioImage = (ImageView) itemView.findViewById(R.id.ivAudioImage);
            ivAudioPlayerState = (ImageView) itemView.findViewById(R.id.ivAudioPlayerState);
            roundProgressWav = (RoundProgress) itemView.findViewById(R.id.blue_progress_bar);
            // The audio loading spinner is kept in its own field, bound to pbImageLoading_audio,
            // and is not assigned to the inherited pbImageLoading that PhotoViewHolder sets.
            audioProgressBar = (ProgressBar) itemView.findViewById(R.id.pbImageLoading_audio);
            tvAudioName = (TextView) itemView.findViewById(R.id.tvAudioName);
            tvCaption = (TextView) itemView.findViewById(R.id.tvCaption);
            tvAudioDuration = (TextView) itemView.findViewById(R.id.tvAudioDuration);
            btnBuy = (Button) itemView.findViewById(R.id.btnBuy);

            localTextViews.add(tvAudioName);
            localTextViews.add(tvCaption);
            localTextViews.add(tvAudioDuration);
        }

    }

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


// advance audio

    private static class AdvanceAudioPlaylistViewHolder extends BaseViewHolder {

        /**
         * The playlist holder's image and player state ids carry an AAP suffix, so they stay
         * separate from the audioImageLayout, ivAudioImage and ivAudioPlayerState ids that the two
         * track holders share.
         */
        View audioImageLayout;
        ImageView ivAudioImage;
        ImageView ivAudioPlayerState;
        TextView tvPlaylistName;
        TextView tvSongCountAndReleaseDate;
        Button btnListenToPlaylist;

        private AdvanceAudioPlaylistViewHolder(View itemView) {
            super(itemView);

            // All six views are looked up in one pass, and only the playlist name and the song
            // count with release date line are registered as text views.
            audioImageLayout = itemView.findViewById(R.id.audioImageLayoutAAP);
            ivAudioImage = (ImageView) itemView.findViewById(R.id.ivAudioImageAAP);
            ivAudioPlayerState = (ImageView) itemView.findViewById(R.id.ivAudioPlayerStateAAP);
            tvPlaylistName = (TextView) itemView.findViewById(R.id.tvPlaylistName);
            tvSongCountAndReleaseDate = (TextView) itemView.findViewById(R.id.tvSongCountAndReleaseDate);
            btnListenToPlaylist = (Button) itemView.findViewById(R.id.btnListenToPlaylist);

            localTextViews.add(tvPlaylistName);
            localTextViews.add(tvSongCountAndReleaseDate);
        }

    }

    /**
     * The advanced track holder reuses the AudioTrackViewHolder ids for the image, player state,
     * blue_progress_bar, name, duration and buy button. It adds album, release date, description,
     * playlist, play and download controls, a download progress bar, a waveform container and the
     * edited marker. Nothing is hidden at construction.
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

        private AdvanceAudioTrackViewHolder(View itemView) {
            super(itemView);

            audioImageLayout = itemView.findViewById(R.id.audioImageLayout);
            ivAudioImage = (ImageView) itemView.findViewById(R.id.ivAudioImage);
            ivAudioPlayerState = (ImageView) itemView.findViewById(R.id.ivAudioPlayerState);
            // As in AudioTrackViewHolder, the round progress view is cast from blue_progress_bar,
            // so that id must name a RoundProgress in this layout too.
            roundProgressWav = (RoundProgress) itemView.findViewById(R.id.blue_progress_bar);
            tvAudioName = (TextView) itemView.findViewById(R.id.tvAudioName);
            tvAlbumNameAAP = (TextView) itemView.findViewById(R.id.tvAlbumName);
            tvAudioDuration = (TextView) itemView.findViewById(R.id.tvAudioDuration);
            tvReleaseDate = (TextView) itemView.findViewById(R.id.tvReleaseDate);
            btnAddToPlaylist = (Button) itemView.findViewById(R.id.btnAddToPlaylist);
            btnPlayNow = (Button) itemView.findViewById(R.id.btnPlayNow);
            btnBuy = (Button) itemView.findViewById(R.id.btnBuy);
            btnDownload = (Button) itemView.findViewById(R.id.btn_download);
            downloadProgressBar = (ProgressBar) itemView.findViewById(R.id.progress_download);
            tvAudioDescri = (TextView) itemView.findViewById(R.id.tvAudioDescri);
            waveFormLayout = itemView.findViewById(R.id.waveFormLayout);
            ivEdited = (ImageView) itemView.findViewById(R.id.iv_edited);

            // Five text views are registered, the most of any holder here: name, album,
            // description, duration and release date.
            localTextViews.add(tvAudioName);
            localTextViews.add(tvAlbumNameAAP);
            localTextViews.add(tvAudioDescri);
            localTextViews.add(tvAudioDuration);
            localTextViews.add(tvReleaseDate);

        }

    }


}
