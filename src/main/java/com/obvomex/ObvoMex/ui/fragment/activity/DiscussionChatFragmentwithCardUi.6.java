/*
 * Builds one inflated card view per news feed item, for advance audio tracks, advance audio
 * playlists or albums, plain audio and video. Each builder picks the old or new layout from
 * cardLayoutView, wraps it in a view holder stored as the view's tag, and fills the shared
 * sections through the populate helpers of the base chat fragment. Every clickable part is wired
 * to one onClick(v, item, convertView, viewHolder) handler, so click handling stays in one place.
 * The builders write shared fields: newsFeedHolder always holds the holder of the most recently
 * built card, and the audio builders also replace the stored player widgets, so those fields track
 * the last card built rather than the one on screen.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.AapSetting;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.custom.RoundProgress;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.StringUtils;

// Builds the card views for advance audio, advance audio playlist, audio and video news feed items.
public class DiscussionChatFragmentwithCardUi extends BaseChatFragment<DiscussionMessage>
        implements
        AudioPlayerInterface.AudioPlayerCallback,
        BaseActivity.BackButtonListener,
        BaseFragment.DownloaderListener, IDialogListener, Popup.DefaultPopupClickListener {

    /**
     * Replaced by every builder, so it refers only to the card built last.
     */
    private BaseViewHolder newsFeedHolder;
    /**
     * Set only by getAdvanceAudioView, to the item it is building.
     */
    private NewsFeedItem currentPlayingSong;
    /**
     * Progress ring of the last audio or advance audio card built; both builders overwrite it.
     */
    private RoundProgress roundProgress;
    /**
     * Play or pause icon of the last audio or advance audio card built.
     */
    private ImageView ivAudioPlayerState;
    /**
     * audioProgressBar comes from the last plain audio card and downloadProgressBar from the last
     * advance audio card; the other builders leave them unchanged.
     */
    private ProgressBar audioProgressBar, downloadProgressBar;
    /**
     * Download button of the last advance audio card built.
     */
    private Button btnDownload;
    /**
     * Duration label of the last plain audio card built.
     */
    private TextView tvAudioDuration;
    /**
     * When true, getVideoView hands the whole build to getVideoViewWithMetaData and none of the
     * video layout code below runs.
     */
    private boolean isMetaDataEnabled;

    /**
     * Picks one of two layout resources for each card kind.
     */
    public enum CardLayout {
        OLD_CARD,
        NEW_CARD
    }

    /**
     * Left null, every builder falls back to the old layouts, because each check compares only
     * against NEW_CARD.
     */
    public CardLayout cardLayoutView = null;
    /**
     * Used for the download button text in getAdvanceAudioView, so it must be set before that card
     * is built.
     */
    private Activity mActivity;

    /**
     * Builds an advance audio track card. It applies the download state, the theme and the
     * metadata, then works out which action buttons to show from the app setting, the user and the
     * item, and finally sets the description or waveform area and the owner's options menu.
     */
    private View getAdvanceAudioView(final NewsFeedItem item) {
        currentPlayingSong = item;
        // A fresh view is inflated on each call, so no state carries over from an earlier card.
        View convertView = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_newsfeed_advance_audio_new : R.layout.item_newsfeed_advance_audio, null);
        final AdvanceAudioTrackViewHolder viewHolder = new AdvanceAudioTrackViewHolder(convertView);
        // Keeps the holder reachable from the view itself.
        convertView.setTag(viewHolder);
        newsFeedHolder = viewHolder;
        btnDownload = viewHolder.btnDownload;
        // A card that is not downloading gets the start text and no bar. A card that is
        // downloading gets a bar whose progress drawable is rebuilt from the download drawable and
        // set to the item's current percent.
        if (!item.isDownloading()) {
            viewHolder.btnDownload.setText(mActivity.getString(R.string.text_start_download));
            viewHolder.downloadProgressBar.setVisibility(View.GONE);
        } else {
            viewHolder.downloadProgressBar.setVisibility(View.VISIBLE);
            viewHolder.downloadProgressBar.setProgressDrawable(AppUtils.changeDrawableLayerList(getContext(), R.drawable.aap_download_progress, android.R.id.progress));
            viewHolder.downloadProgressBar.setProgress(item.getPercent());
        }

        // The theme is applied to each action button in turn, and the last call passes no button.
        populateUserInfo(item, viewHolder);
        populateThemeInfo(item, viewHolder, viewHolder.btnAddToPlaylist);
        populateThemeInfo(item, viewHolder, viewHolder.btnPlayNow);
        populateThemeInfo(item, viewHolder, viewHolder.btnBuy);
        populateThemeInfo(item, viewHolder, viewHolder.btnDownload);
        populateThemeInfo(item, viewHolder, null);
        populateDiscussionDetails(item, viewHolder, convertView);
        setTextColor(viewHolder.localTextViews, item);

        viewHolder.ivCardActionMenu.setVisibility(View.VISIBLE);
        // Needs content, images and promo all non-null, or a NullPointerException is thrown here.
        ImageHelper.displayAapThumbImage(item.getContent().getImages().getPromo().getOriginalUrl(), viewHolder.ivAudioImage);
        // These captures let player callbacks elsewhere in the fragment update this card.
        roundProgress = viewHolder.roundProgressWav;
        ivAudioPlayerState = viewHolder.ivAudioPlayerState;
        downloadProgressBar = viewHolder.downloadProgressBar;
        viewHolder.tvAudioName.setText(item.getContent().getName());

        // A missing album and a blank album title both end with the album label cleared.
        String albumName = null;
        if (item.getContent().getAlbum() != null)
            albumName = item.getContent().getAlbum().getTitle();

        if (!StringUtils.isBlank(albumName))
            viewHolder.tvAlbumNameAAP.setText(albumName);
        else
            viewHolder.tvAlbumNameAAP.setText("");

        // The icon shows only the playing flag as it was when the card was built.
        if (!item.getContent().isPlaying()) {
            viewHolder.ivAudioPlayerState.setImageResource(R.drawable.media_play_icon);
        } else {
            viewHolder.ivAudioPlayerState.setImageResource(R.drawable.media_pause_icon);
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
            }
        };

        // The image layout carries the progress ring as its tag, so code that has only the clicked
        // view can reach the ring.
        viewHolder.audioImageLayout.setTag(viewHolder.roundProgressWav);
        viewHolder.audioImageLayout.setOnClickListener(listener);
        viewHolder.audioImageLayout.setOnClickListener(listener);
        viewHolder.cardLayout.setOnClickListener(listener);
        setTextColor(viewHolder.localTextViews, item);

        // All flags stay false when there is no app setting, which hides Add to Playlist, Play Now
        // and Download. When a setting exists, the main user is dereferenced without a null check.
        AapSetting aapSetting = AppUtils.getAapSetting();
        MainUser mainUser = AppSession.getInstance().getMainUser();

        boolean isDownloadVisible = false;
        boolean isPlayNowEnable = false;
        boolean isAddToPlaylist = false;
        boolean isCreatePlaylist = false;
        if (aapSetting != null) {
            isAddToPlaylist = aapSetting.isAdd_to_playlist();
            isCreatePlaylist = mainUser.isAbility_to_create_playlist();
            isPlayNowEnable = aapSetting.isPlay_now();
            // Download is offered only while the file is incomplete: 99 percent shows the button
            // and 100 hides it.
            isDownloadVisible = aapSetting.isDownload() && item.getPercent() < 100;
        }

        String dateStr = DateUtils.formatReleaseDate(item.getContent().getRelease_date());
        String durationStr = AppUtils.getFormatedDuration(item.getContent().getDuration());

        // Blank date or duration strings hide their labels instead of leaving them empty.
        if (!StringUtils.isBlank(dateStr)) {
            viewHolder.tvReleaseDate.setVisibility(View.VISIBLE);
            viewHolder.tvReleaseDate.setText(getContext().getString(R.string.released_date) + " " + dateStr);
        } else {
            viewHolder.tvReleaseDate.setVisibility(View.GONE);
            viewHolder.tvReleaseDate.setText("");
        }
        if (!StringUtils.isBlank(durationStr)) {
            viewHolder.tvAudioDuration.setText(durationStr);
            viewHolder.tvAudioDuration.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvAudioDuration.setText("");
            viewHolder.tvAudioDuration.setVisibility(View.GONE);
        }

        // Add to Playlist needs both the app-level switch and the user's ability to create
        // playlists.
        if (isAddToPlaylist && isCreatePlaylist) {
            viewHolder.btnAddToPlaylist.setVisibility(View.VISIBLE);
            viewHolder.btnAddToPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
                }
            });
        } else
            viewHolder.btnAddToPlaylist.setVisibility(View.GONE);

        if (isPlayNowEnable) {
            viewHolder.btnPlayNow.setVisibility(View.VISIBLE);
            viewHolder.btnPlayNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
                }
            });
        } else
            viewHolder.btnPlayNow.setVisibility(View.GONE);

        // A visible Download button replaces Play Now. For example, with play_now on, download on
        // and the item at 40 percent, only Download appears, and the Play Now listener set above
        // is removed.
        if (isDownloadVisible) {
            viewHolder.btnPlayNow.setVisibility(View.GONE);
            viewHolder.btnPlayNow.setOnClickListener(null);
            viewHolder.btnDownload.setVisibility(View.VISIBLE);
            viewHolder.btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
                }
            });
        }
        else
            viewHolder.btnDownload.setVisibility(View.GONE);


        // A Google Play URL takes precedence over the other buttons: Buy is shown and both Play
        // Now and Download are hidden. Add to Playlist is left as it was.
        if (!StringUtils.isBlank(item.getContent().getGooglePlayUrl())) {
            viewHolder.btnBuy.setVisibility(View.VISIBLE);
            viewHolder.btnPlayNow.setVisibility(View.GONE);
            viewHolder.btnDownload.setVisibility(View.GONE);
            viewHolder.btnBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
                }
            });
        } else
            viewHolder.btnBuy.setVisibility(View.GONE);


        if (AppUtils.getAapSetting() != null && AppUtils.getAapSetting().isWaveform_or_description() == 1) {
            // 1 shows the description instead of the waveform
            viewHolder.tvAudioDescri.setVisibility(View.VISIBLE);

            // The description falls back to the caption. If both are blank, the view stays visible
            // with whatever text the layout gives it.
            if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getAap_description())) {
                viewHolder.tvAudioDescri.setText(item.getContent().getAap_description());
            } else if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getCaption())) {
                viewHolder.tvAudioDescri.setText(item.getContent().getCaption());
            }

            viewHolder.waveFormLayout.setVisibility(View.GONE);

        } else {

            // Any value other than 1, or a missing setting, shows the waveform.
            viewHolder.tvAudioDescri.setVisibility(View.GONE);
            viewHolder.waveFormLayout.setVisibility(View.VISIBLE);

        }

        // The null check skips layouts that have no options icon.
        if (viewHolder.ivMoreOptions != null) {
            MainUser currentUser = AppSession.getInstance().getMainUser();
            // The menu appears only when the content is self-published, the item is self-created
            // and the current user's verified string equals "true", ignoring case.
            if (item.getContent().isSelf_published() && item.isSelfCreated() &&
                    item.isSelfCreated() && (!StringUtils.isBlank(currentUser.getVerified()) &&
                    currentUser.getVerified().equalsIgnoreCase("true"))) {
                viewHolder.ivMoreOptions.setVisibility(View.VISIBLE);
                viewHolder.ivMoreOptions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMoreOptionsPopup(item, v);
                    }
                });
                // Color.parseColor throws IllegalArgumentException for a theme color string it
                // cannot parse.
                if (item.getThemeInfo() != null && item.getThemeInfo().getCard_title_color() != null) {
                    AppUtils.changeImageViewTintColor(getContext(), viewHolder.ivMoreOptions, Color.parseColor(item.getThemeInfo().getCard_title_color()));
                } else {
                    AppUtils.changeImageViewTintColor(getContext(), viewHolder.ivMoreOptions);
                }
            } else {
                viewHolder.ivMoreOptions.setVisibility(View.GONE);
            }
        }

        // Any non-null last update time marks the card as edited.
        if (item.getLastUpdateTime() != null) {
            viewHolder.ivEdited.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivEdited.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Builds the playlist or album card. It uses the AAP user-info variant and a single listen
     * button, and it does not touch the stored player widget fields, which keep pointing at the
     * previously built audio card.
     */
    private View getAdvanceAudioPlaylistView(final NewsFeedItem item) {
        View convertView = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_newsfeed_audio_playlist_new : R.layout.item_newsfeed_audio_playlist, null);
        final AdvanceAudioPlaylistViewHolder viewHolder = new AdvanceAudioPlaylistViewHolder(convertView);
        convertView.setTag(viewHolder);
        newsFeedHolder = viewHolder;


        // populateUserInfoAAP is used here instead of populateUserInfo.
        populateUserInfoAAP(item, viewHolder);
        populateDiscussionDetails(item, viewHolder, convertView);

        populateThemeInfo(item, viewHolder, viewHolder.btnListenToPlaylist);
        setTextColor(viewHolder.localTextViews, item);


        ImageHelper.displayAapThumbImage(item.getContent().getImages().getPromo().getOriginalUrl(), viewHolder.ivAudioImage);
        // The action menu is hidden on this card kind.
        viewHolder.ivCardActionMenu.setVisibility(View.GONE);
        viewHolder.tvPlaylistName.setText(item.getContent().getTitle());
        // Album items format the dynamic album name into the listen label, and all other items get
        // the fixed playlist label.
        if (item.isAudioAlbum())
            viewHolder.btnListenToPlaylist.setText(String.format(getContext().getString(R.string.listen_to_album), AppUtils.getAlbumDynamicName(getContext())));
        else
            viewHolder.btnListenToPlaylist.setText(getContext().getString(R.string.listen_to_playlist));

        // The count passed is always 1. With a date, both values go into the song_value_date_text
        // string. Without one, the text is just the count, a space and the song name.
        String dateString = DateUtils.formatReleaseDate(item.getCardDateAsString());
        String song = AppDelegate.getInstance().getSongName(getContext());
        viewHolder.tvSongCountAndReleaseDate.setVisibility(View.VISIBLE);
        if (!StringUtils.isBlank(dateString))
            viewHolder.tvSongCountAndReleaseDate.setText(getContext().getString(R.string.song_value_date_text, 1, song, dateString));
        else
            viewHolder.tvSongCountAndReleaseDate.setText(1 + " " + song);


        // The listen button and the artwork both open the item through the same handler.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
            }
        };
        viewHolder.btnListenToPlaylist.setOnClickListener(listener);
        viewHolder.audioImageLayout.setOnClickListener(listener);

        return convertView;
    }


    /**
     * Builds the plain audio card. It shows the play state, the buffering spinner, the duration
     * and the live playback progress, and it stores this card's player widgets in the shared
     * fields.
     */
    private View getAudioView(final NewsFeedItem item) {
        View convertView = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_newsfeed_audio_new : R.layout.item_newsfeed_audio, null);
        final AudioTrackViewHolder viewHolder = new AudioTrackViewHolder(convertView);
        convertView.setTag(viewHolder);
        newsFeedHolder = viewHolder;


        populateUserInfo(item, viewHolder);
        populateThemeInfo(item, viewHolder, viewHolder.btnBuy);

        populateDiscussionDetails(item, viewHolder, convertView);
        setTextColor(viewHolder.localTextViews, item);

        viewHolder.ivCardActionMenu.setVisibility(View.VISIBLE);

        // The default image display is used here, where the advance audio card uses the thumbnail
        // variant.
        ImageHelper.displayDefaultImage(item.getContent().getImages().getPromo().getOriginalUrl(), viewHolder.ivAudioImage);
        roundProgress = viewHolder.roundProgressWav;
        viewHolder.tvAudioName.setText(item.getContent().getName());
        viewHolder.tvCaption.setText(item.getContent().getCaption());

        if (!StringUtils.isBlank(item.getContent().getGooglePlayUrl())) {
            viewHolder.btnBuy.setVisibility(View.GONE);
            viewHolder.btnBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
                }
            });
        } else
            viewHolder.btnBuy.setVisibility(View.GONE);

        // These three fields now point at this card, replacing those of any earlier audio card.
        ivAudioPlayerState = viewHolder.ivAudioPlayerState;
        audioProgressBar = viewHolder.audioProgressBar;
        tvAudioDuration = viewHolder.tvAudioDuration;
        if (!item.getContent().isPlaying()) {
            viewHolder.ivAudioPlayerState.setImageResource(R.drawable.media_play_icon);
        } else {
            viewHolder.ivAudioPlayerState.setImageResource(R.drawable.media_pause_icon);
        }

        // While buffering, the spinner takes the place of the play or pause icon.
        if (item.getContent().isBufering()) {
            viewHolder.ivAudioPlayerState.setVisibility(View.GONE);
            viewHolder.audioProgressBar.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivAudioPlayerState.setVisibility(View.VISIBLE);
            viewHolder.audioProgressBar.setVisibility(View.GONE);
        }

        // progressMaxTime is in milliseconds, so it is divided down to seconds. For example,
        // 185000 gives 185. When it is zero or less, the content's own duration is used as it
        // stands.
        int durationInSec = item.getContent().getProgressMaxTime() > 0 ? (int) (item.getContent().getProgressMaxTime() / 1000) : item.getContent().getDuration();
        String durationStr = AppUtils.getFormatedDuration(durationInSec);
        if (!StringUtils.isBlank(durationStr)) {
            viewHolder.tvAudioDuration.setText(durationStr);
            viewHolder.tvAudioDuration.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvAudioDuration.setText("");
            viewHolder.tvAudioDuration.setVisibility(View.GONE);
        }

        // Progress is restored only for content in a running media state. A ring whose max is
        // still 100 gets the real maximum first. For example, with a max of 185000 and a progress
        // of 61000, the ring shows about a third.
        if (item.getContent().isRunningMediaState()) {

            if (viewHolder.roundProgressWav.getMax() == 100) {
                viewHolder.roundProgressWav.setMax(item.getContent().getProgressMaxTime());
            }
            viewHolder.roundProgressWav.setProgress(item.getContent().getProgressTimeChanged());
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
            }
        };
        // Same ring-as-tag arrangement as the advance audio card.
        viewHolder.audioImageLayout.setTag(viewHolder.roundProgressWav);
        viewHolder.audioImageLayout.setOnClickListener(listener);
        // The action menu shares the card's listener, so onClick tells them apart by the view it
        // receives.
        viewHolder.ivCardActionMenu.setOnClickListener(listener);

        return convertView;
    }


    /**
     * Builds the video card. isAd is used only on the non-metadata path, where it adds the
     * sponsored text under the user header.
     */
    private View getVideoView(final NewsFeedItem item, boolean isAd) {

        if (isMetaDataEnabled) {
            return getVideoViewWithMetaData(item);
        } else {

            View convertView = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_newsfeed_video_new : R.layout.item_newsfeed_video, null);
            final VideoTrackViewHolder viewHolder = new VideoTrackViewHolder(convertView);
            convertView.setTag(viewHolder);
            newsFeedHolder = viewHolder;

            // The VR icon is tinted with the default color before any remote icon replaces its
            // image.
            AppUtils.changeImageViewTintColor(getContext(), viewHolder.vrVidIcon);
            // Only the bottom padding is zeroed, and layouts without cardLayout skip this step.
            if (viewHolder.cardLayout != null) {
                viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(), viewHolder.cardLayout.getPaddingRight(), 0);
            }

            populateUserInfo(item, viewHolder);

            populateDiscussionDetails(item, viewHolder, convertView);
            populateCardImageInfo(item, viewHolder, convertView);
            // Runs after the user info is filled, so the sponsored text is written over the
            // sub-header.
            setSponseredTextIfAd(isAd, item, viewHolder.tvUserSubHeaderText);

            // The call-to-action button is hidden, though it still gets the listener and the theme
            // below.
            viewHolder.callToActionButton.setVisibility(View.GONE);
            viewHolder.tvVideoTitle.setText(item.getContent().getTitle());

            if (!StringUtils.isBlank(item.getContent().getCaption())) {
                viewHolder.tvVideoCaption.setVisibility(View.VISIBLE);
                viewHolder.tvVideoCaption.setText(item.getContent().getCaption());
            } else
                viewHolder.tvVideoCaption.setVisibility(View.GONE);

            // The client is dereferenced only when VR or live streaming is enabled on the content.
            final ObvoMexClient obvomexClient = AppDelegate.getInstance().getObvomexClient();
            if (item.getContent().isVREnabled()) {

                viewHolder.vrVidIcon.setVisibility(View.VISIBLE);
                // A remote VR icon is fetched only for a non-empty URL; otherwise the tinted
                // layout icon stays.
                if (obvomexClient.getVr_video_icon() != null && !obvomexClient.getVr_video_icon().equals("")) {

                    // The load is asynchronous, so the bitmap is set later on this holder, which
                    // may belong to a card no longer shown. A null bitmap leaves the current image
                    // in place.
                    ImageLoader.getInstance().loadImage(obvomexClient.getVr_video_icon(), ImageHelper.sAudioWaveOption, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            super.onLoadingStarted(imageUri, view);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            if (loadedImage == null) return;
                            viewHolder.vrVidIcon.setImageBitmap(loadedImage);
                        }
                    });
                }
            } else {
                viewHolder.vrVidIcon.setVisibility(View.GONE);
            }
            // Live streaming shows its container and fills the live icon from the client's icon
            // URL when the load finishes.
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

            // The video area and the call-to-action button share one listener.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
                }
            };

            viewHolder.videoLayout.setOnClickListener(listener);
            viewHolder.callToActionButton.setOnClickListener(listener);
            setTextColor(viewHolder.localTextViews, item);
            populateThemeInfo(item, viewHolder, viewHolder.callToActionButton);

            // Same owner-only options rule as the advance audio card: self-published, self-created
            // and a verified current user.
            if (viewHolder.ivMoreOptions != null) {
                MainUser mainUser = AppSession.getInstance().getMainUser();
                if (item.getContent().isSelf_published() && item.isSelfCreated() && (!StringUtils.isBlank(mainUser.getVerified()) &&
                        mainUser.getVerified().equalsIgnoreCase("true"))) {
                    viewHolder.ivMoreOptions.setVisibility(View.VISIBLE);
                    viewHolder.ivMoreOptions.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showMoreOptionsPopup(item, v);
                        }
                    });
                    if (item.getThemeInfo() != null && item.getThemeInfo().getCard_title_color() != null) {
                        AppUtils.changeImageViewTintColor(getContext(), viewHolder.ivMoreOptions, Color.parseColor(item.getThemeInfo().getCard_title_color()));
                    } else {
                        AppUtils.changeImageViewTintColor(getContext(), viewHolder.ivMoreOptions);
                    }
                } else {
                    viewHolder.ivMoreOptions.setVisibility(View.GONE);
                }
            }

            // Any non-null last update time marks the card as edited.
            if (item.getLastUpdateTime() != null) {
                viewHolder.ivEdited.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivEdited.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

}
