/*
 * Builds the feed cards shown in this chat fragment: an audio track card with actions, an audio
 * playlist or album card, a plain audio card and a video card. Each builder inflates one of two
 * layouts chosen by cardLayoutView, wraps the view in a holder that is both the view's tag and the
 * newsFeedHolder field, and fills the shared user, theme and discussion sections through inherited
 * helpers. It then sets what is visible from app settings, the session user and item flags. Every
 * click listener forwards to one shared onClick(v, item, view, holder). The widget fields are
 * overwritten on each build, so they point at the most recently built card, not at any particular
 * item's card.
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

public class DiscussionChatFragmentwithNewLayout extends BaseChatFragment<DiscussionMessage> implements AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener, BaseFragment.DownloaderListener, IDialogListener, Popup.DefaultPopupClickListener {

    // set true for enable metadata with player view
    private boolean isMetaDataEnabled;

    /**
     * Every builder compares this with NEW_CARD only, so OLD_CARD and null both select the older
     * layout resource.
     */
    public CardLayout cardLayoutView;

    /**
     * Chooses between the two layout generations: each builder picks the matching *_new or plain
     * layout.
     */
    public enum CardLayout {
        OLD_CARD, NEW_CARD;
    }

    /**
     * Only getAudioView assigns this field and audioProgressBar, taking them from the card it just
     * built.
     */
    private TextView tvAudioDuration;
    private ProgressBar audioProgressBar;
    /**
     * Assigned by both getAdvanceAudioView and getAudioView, so it holds the play or pause icon of
     * whichever of those ran last.
     */
    private ImageView ivAudioPlayerState;
    /**
     * Assigned only by getAdvanceAudioView, together with btnDownload.
     */
    private ProgressBar downloadProgressBar;
    private Button btnDownload;
    /**
     * Assigned by both audio builders from the holder's round progress widget, which is replaced
     * on every build.
     */
    private RoundProgress roundProgress;
    /**
     * getAdvanceAudioView reads string resources through this activity, so it must be non-null
     * before that method runs.
     */
    private Activity mActivity;
    /**
     * Set at the start of every getAdvanceAudioView call, whether or not that item is playing, so
     * it holds the last advanced audio item rendered.
     */
    private NewsFeedItem currentPlayingSong;
    /**
     * Every builder overwrites this with the holder of the card it just inflated.
     */
    private BaseViewHolder newsFeedHolder;


    /**
     * Builds an audio track card that can offer add-to-playlist, play now, download and buy
     * buttons, plus an optional more-options menu; it returns a newly inflated view each call.
     */
    private View getAdvanceAudioView(NewsFeedItem item) {
        currentPlayingSong = item;

        View view = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_newsfeed_advance_audio_new : R.layout.item_newsfeed_advance_audio, null);
        final AdvanceAudioTrackViewHolder vHolder = new AdvanceAudioTrackViewHolder(view);
        view.setTag(vHolder);
        newsFeedHolder = vHolder;
        btnDownload = vHolder.btnDownload;

        // A fresh layout starts from the inflated state, so both cases are set here: idle shows
        // the start-download label and no bar, while an active download shows the bar with a
        // tinted progress drawable at the item's percent.
        if (!item.isDownloading()) {
            vHolder.btnDownload.setText(mActivity.getString(R.string.text_start_download));
            vHolder.downloadProgressBar.setVisibility(View.GONE);
        } else {
            vHolder.downloadProgressBar.setVisibility(View.VISIBLE);
            vHolder.downloadProgressBar.setProgressDrawable(AppUtils.changeDrawableLayerList(getContext(), R.drawable.aap_download_progress, android.R.id.progress));
            vHolder.downloadProgressBar.setProgress(item.getPercent());
        }

        populateUserInfo(item, vHolder);
        // Each call themes one button, and the last call passes null so no button is targeted.
        populateThemeInfo(item, vHolder, vHolder.btnAddToPlaylist);
        populateThemeInfo(item, vHolder, vHolder.btnPlayNow);
        populateThemeInfo(item, vHolder, vHolder.btnBuy);
        populateThemeInfo(item, vHolder, vHolder.btnDownload);
        populateThemeInfo(item, vHolder, null);
        populateDiscussionDetails(item, vHolder, view);
        setTextColor(vHolder.localTextViews, item);
        vHolder.ivCardActionMenu.setVisibility(View.VISIBLE);

        // The content, images and promo objects are read without null checks, so all of them must
        // be present for this card type.
        ImageHelper.displayAapThumbImage(item.getContent().getImages().getPromo().getOriginalUrl(), vHolder.ivAudioImage);

        roundProgress = vHolder.roundProgressWav;
        ivAudioPlayerState = vHolder.ivAudioPlayerState;
        downloadProgressBar = vHolder.downloadProgressBar;

        vHolder.tvAudioName.setText(item.getContent().getName());
        // A missing album and a blank album title both end with empty text.
        String albumName = null;
        if (item.getContent().getAlbum() != null) {
            albumName = item.getContent().getAlbum().getTitle();
        }
        if (!StringUtils.isBlank(albumName)) {
            vHolder.tvAlbumNameAAP.setText(albumName);
        } else {
            vHolder.tvAlbumNameAAP.setText("");
        }

        // The icon reflects the item's playing flag at build time only; later playback changes are
        // not seen by this method.
        if (!item.getContent().isPlaying()) {
            vHolder.ivAudioPlayerState.setImageResource(R.drawable.media_play_icon);
        } else {
            vHolder.ivAudioPlayerState.setImageResource(R.drawable.media_pause_icon);
        }

        // One listener serves the image area and the card body; it passes the item, the root view
        // and the holder so the shared handler can act on this card.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithNewLayout.this.onClick(v, item, view, vHolder);
            }
        };

        // Storing the progress widget as the image layout's tag lets code holding only the clicked
        // view reach this card's progress indicator through getTag.
        vHolder.audioImageLayout.setTag(vHolder.roundProgressWav);
        vHolder.audioImageLayout.setOnClickListener(onClickListener);
        vHolder.audioImageLayout.setOnClickListener(onClickListener);
        vHolder.cardLayout.setOnClickListener(onClickListener);

        setTextColor(vHolder.localTextViews, item);

        // These flags default to false, so when no settings are available the playlist, play now
        // and download buttons all stay hidden.
        boolean isAddToPlaylist = false;
        boolean isPlayNow = false;
        boolean isDownload = false;
        boolean isUseerAbilityToAddToPlaylist = false;

        AapSetting aapSettings = AppUtils.getAapSetting();
        MainUser user = AppSession.getInstance().getMainUser();

        // The session user is read only when settings exist, so it must be non-null in that case.
        // Download is offered only below 100 percent: at percent 100 isDownload is false even when
        // the setting allows downloads.
        if (aapSettings != null) {
            isAddToPlaylist = aapSettings.isAdd_to_playlist();
            isUseerAbilityToAddToPlaylist = user.isAbility_to_create_playlist();
            isPlayNow = aapSettings.isPlay_now();
            isDownload = aapSettings.isDownload() && item.getPercent() < 100;
        }

        String album_release_date = DateUtils.formatReleaseDate(item.getContent().getRelease_date());
        String durationTime = AppUtils.getFormatedDuration(item.getContent().getDuration());

        if (!StringUtils.isBlank(album_release_date)) {
            vHolder.tvReleaseDate.setVisibility(View.VISIBLE);
            vHolder.tvReleaseDate.setText(getContext().getString(R.string.released_date) + " " + album_release_date);
        } else {
            vHolder.tvReleaseDate.setVisibility(View.GONE);
            vHolder.tvReleaseDate.setText("");
        }

        if (!StringUtils.isBlank(durationTime)) {
            vHolder.tvAudioDuration.setText(durationTime);
            vHolder.tvAudioDuration.setVisibility(View.VISIBLE);
        } else {
            vHolder.tvAudioDuration.setText("");
            vHolder.tvAudioDuration.setVisibility(View.GONE);
        }

        // The playlist button needs both the app-wide setting and the user's own ability to create
        // playlists; either one false hides it.
        if (isAddToPlaylist && isUseerAbilityToAddToPlaylist) {
            vHolder.btnAddToPlaylist.setVisibility(View.VISIBLE);
            vHolder.btnAddToPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithNewLayout.this.onClick(v, item, view, vHolder);
                }
            });
        } else {
            vHolder.btnAddToPlaylist.setVisibility(View.GONE);
        }

        if (isPlayNow) {
            vHolder.btnPlayNow.setVisibility(View.VISIBLE);
            vHolder.btnPlayNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithNewLayout.this.onClick(v, item, view, vHolder);
                }
            });
        } else {
            vHolder.btnPlayNow.setVisibility(View.GONE);
        }

        // Order sets precedence: a visible Download replaces Play Now and clears its listener. For
        // example, with play_now and download enabled and percent 40, Download shows and Play Now
        // is hidden.
        if (isDownload) {
            vHolder.btnPlayNow.setVisibility(View.GONE);
            vHolder.btnPlayNow.setOnClickListener(null);
            vHolder.btnDownload.setVisibility(View.VISIBLE);
            vHolder.btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithNewLayout.this.onClick(v, item, view, vHolder);
                }
            });
        } else {
            vHolder.btnDownload.setVisibility(View.GONE);
        }

        // A Google Play URL overrides both earlier choices: Buy shows while Play Now and Download
        // are hidden. Add-to-playlist is unaffected.
        if (!StringUtils.isBlank(item.getContent().getGooglePlayUrl())) {
            vHolder.btnBuy.setVisibility(View.VISIBLE);
            vHolder.btnPlayNow.setVisibility(View.GONE);
            vHolder.btnDownload.setVisibility(View.GONE);
            vHolder.btnBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithNewLayout.this.onClick(v, item, view, vHolder);
                }
            });
        } else {
            vHolder.btnBuy.setVisibility(View.GONE);
        }

        // A value of 1 shows the text description instead of the waveform. The text prefers the
        // description, falls back to the caption, and is left as inflated when both are blank. Any
        // other value, or no settings, shows the waveform.
        if (AppUtils.getAapSetting() != null && AppUtils.getAapSetting().isWaveform_or_description() == 1) {
            vHolder.tvAudioDescri.setVisibility(View.VISIBLE);
            if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getAap_description())) {
                vHolder.tvAudioDescri.setText(item.getContent().getAap_description());
            } else if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getCaption())) {
                vHolder.tvAudioDescri.setText(item.getContent().getCaption());
            }

            vHolder.waveFormLayout.setVisibility(View.GONE);
        } else {
            vHolder.tvAudioDescri.setVisibility(View.GONE);
            vHolder.waveFormLayout.setVisibility(View.VISIBLE);
        }

        // The more-options icon shows only for self-published content created by this user, and
        // only when the logged-in user's verified string equals "true", ignoring case. Its tint
        // uses the theme's card title color, and Color.parseColor throws IllegalArgumentException
        // on an unparsable string.
        if (vHolder.ivMoreOptions != null) {

            MainUser loginUser = AppSession.getInstance().getMainUser();
            if (item.getContent().isSelf_published() && item.isSelfCreated() && (item.isSelfCreated()
                    && !StringUtils.isBlank(loginUser.getVerified()) && loginUser.getVerified().equalsIgnoreCase("true"))) {
                vHolder.ivMoreOptions.setVisibility(View.VISIBLE);
                vHolder.ivMoreOptions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMoreOptionsPopup(item, v);
                    }
                });
                if (item.getThemeInfo() != null && item.getThemeInfo().getCard_title_color() != null) {
                    AppUtils.changeImageViewTintColor(getContext(), vHolder.ivMoreOptions, Color.parseColor(item.getThemeInfo().getCard_title_color()));
                } else {
                    AppUtils.changeImageViewTintColor(getContext(), vHolder.ivMoreOptions);
                }
            } else {
                vHolder.ivMoreOptions.setVisibility(View.GONE);
            }
        }

        // A non-null last update time marks the card as edited.
        if (item.getLastUpdateTime() != null) {
            vHolder.ivEdited.setVisibility(View.VISIBLE);
        } else {
            vHolder.ivEdited.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Builds a playlist or album card whose listen button and artwork both open it through the
     * shared onClick handler.
     */
    private View getAdvanceAudioPlaylistView(NewsFeedItem item) {
        View view = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_newsfeed_audio_playlist_new : R.layout.item_newsfeed_audio_playlist, null);
        final AdvanceAudioPlaylistViewHolder vHolder = new AdvanceAudioPlaylistViewHolder(view);
        view.setTag(vHolder);
        newsFeedHolder = vHolder;

        populateUserInfoAAP(item, vHolder);
        populateDiscussionDetails(item, vHolder, view);
        populateThemeInfo(item, vHolder, vHolder.btnListenToPlaylist);
        setTextColor(vHolder.localTextViews, item);

        ImageHelper.displayAapThumbImage(item.getContent().getImages().getPromo().getOriginalUrl(), vHolder.ivAudioImage);
        // Unlike the track cards, this card hides the action menu.
        vHolder.ivCardActionMenu.setVisibility(View.GONE);
        vHolder.tvPlaylistName.setText(item.getContent().getTitle());

        // Albums get a formatted label that includes the app's album name, and playlists get a
        // fixed label.
        if (item.isAudioAlbum()) {
            vHolder.btnListenToPlaylist.setText(String.format(getContext().getString(R.string.listen_to_album), AppUtils.getAlbumDynamicName(getContext())));
        } else {
            vHolder.btnListenToPlaylist.setText(getContext().getString(R.string.listen_to_playlist));
        }

        // The count is fixed at 1. With a blank date the text is the count followed by the song
        // name, for example "1 " plus that name. Otherwise both values and the date go through the
        // song_value_date_text format.
        String release_date = DateUtils.formatReleaseDate(item.getCardDateAsString());
        int count = 1;
        String audio = AppDelegate.getInstance().getSongName(getContext());
        vHolder.tvSongCountAndReleaseDate.setVisibility(View.VISIBLE);
        if (!StringUtils.isBlank(release_date)) {
            vHolder.tvSongCountAndReleaseDate.setText(getContext().getString(R.string.song_value_date_text, count, audio, release_date));
        } else {
            vHolder.tvSongCountAndReleaseDate.setText(count + " " + audio);
        }

        // The listen button and the artwork share the same forwarding listener.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithNewLayout.this.onClick(v, item, view, vHolder);
            }
        };
        vHolder.btnListenToPlaylist.setOnClickListener(onClickListener);
        vHolder.audioImageLayout.setOnClickListener(onClickListener);

        return view;
    }

    /**
     * Builds a simple audio card with a play or pause icon, buffering spinner, duration and
     * circular progress, and records its widgets in the fields.
     */
    private View getAudioView(NewsFeedItem item) {
        View view = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_newsfeed_audio_new : R.layout.item_newsfeed_audio, null);
        final AudioTrackViewHolder vHolder = new AudioTrackViewHolder(view);
        view.setTag(vHolder);
        newsFeedHolder = vHolder;

        populateUserInfo(item, vHolder);
        populateThemeInfo(item, vHolder, vHolder.btnBuy);
        populateDiscussionDetails(item, vHolder, view);
        setTextColor(vHolder.localTextViews, item);
        vHolder.ivCardActionMenu.setVisibility(View.VISIBLE);
        ImageHelper.displayDefaultImage(item.getContent().getImages().getPromo().getOriginalUrl(), vHolder.ivAudioImage);

        roundProgress = vHolder.roundProgressWav;

        vHolder.tvAudioName.setText(item.getContent().getName());
        vHolder.tvCaption.setText(item.getContent().getCaption());

        if (!StringUtils.isBlank(item.getContent().getGooglePlayUrl())) {
            vHolder.btnBuy.setVisibility(View.GONE);
            vHolder.btnBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithNewLayout.this.onClick(v, item, view, vHolder);
                }
            });
        } else {
            vHolder.btnBuy.setVisibility(View.GONE);
        }

        // These fields now point at this card's widgets and replace those of any earlier audio
        // card.
        ivAudioPlayerState = vHolder.ivAudioPlayerState;
        audioProgressBar = vHolder.audioProgressBar;
        tvAudioDuration = vHolder.tvAudioDuration;

        if (!item.getContent().isPlaying()) {
            vHolder.ivAudioPlayerState.setImageResource(R.drawable.media_play_icon);
        } else {
            vHolder.ivAudioPlayerState.setImageResource(R.drawable.media_pause_icon);
        }

        // While buffering, the spinner takes the place of the play or pause icon, so exactly one
        // of the two is visible.
        if (item.getContent().isBufering()) {
            vHolder.ivAudioPlayerState.setVisibility(View.GONE);
            vHolder.audioProgressBar.setVisibility(View.VISIBLE);
        } else {
            vHolder.ivAudioPlayerState.setVisibility(View.VISIBLE);
            vHolder.audioProgressBar.setVisibility(View.GONE);
        }

        // progress max time is in milliseconds, duration in seconds
        int duration;
        // A known max time takes priority over the stored duration; for example 215000 becomes
        // 215, while a max of 0 or less falls back to getDuration.
        if (item.getContent().getProgressMaxTime() > 0) {
            duration = (int) (item.getContent().getProgressMaxTime() / 1000);
        } else {
            duration = item.getContent().getDuration();
        }

        String durationTime = AppUtils.getFormatedDuration(duration);
        if (!StringUtils.isBlank(durationTime)) {
            vHolder.tvAudioDuration.setText(durationTime);
            vHolder.tvAudioDuration.setVisibility(View.VISIBLE);
        } else {
            vHolder.tvAudioDuration.setText("");
            vHolder.tvAudioDuration.setVisibility(View.GONE);
        }

        // Progress is restored only for a running media state. The max is replaced only while it
        // is 100, so a max already set to the track length is kept, and the progress is then set
        // to the current position.
        if (item.getContent().isRunningMediaState()) {
            if (vHolder.roundProgressWav.getMax() == 100) {
                vHolder.roundProgressWav.setMax(item.getContent().getProgressMaxTime());
            }
            vHolder.roundProgressWav.setProgress(item.getContent().getProgressTimeChanged());
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithNewLayout.this.onClick(v, item, view, vHolder);
            }
        };

        // Stores the progress widget on the image area, as in the advanced card, so a click
        // handler can find it.
        vHolder.audioImageLayout.setTag(vHolder.roundProgressWav);
        vHolder.audioImageLayout.setOnClickListener(onClickListener);
        // The action menu uses the same forwarding listener as the artwork.
        vHolder.ivCardActionMenu.setOnClickListener(onClickListener);

        return view;
    }

    /**
     * Builds a video card; isAd decides whether the sponsored sub-header text is applied.
     */
    private View getVideoView(NewsFeedItem item, boolean isAd) {

        // With metadata enabled none of the following setup runs, including the newsFeedHolder
        // assignment.
        if (isMetaDataEnabled) {
            return getVideoViewWithMetaData(item);
        }

        View view = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_newsfeed_video_new : R.layout.item_newsfeed_video, null);
        final VideoTrackViewHolder vHolder = new VideoTrackViewHolder(view);
        view.setTag(vHolder);
        newsFeedHolder = vHolder;
        // The VR icon is tinted first, so it keeps the tinted default if no remote bitmap arrives.
        AppUtils.changeImageViewTintColor(getContext(), vHolder.vrVidIcon);
        // Only the bottom padding is cleared; left, top and right keep their inflated values.
        if (vHolder.cardLayout != null) {
            vHolder.cardLayout.setPadding(vHolder.cardLayout.getPaddingLeft(), vHolder.cardLayout.getPaddingTop(), vHolder.cardLayout.getPaddingRight(), 0);
        }

        populateUserInfo(item, vHolder);

        populateDiscussionDetails(item, vHolder, view);
        populateCardImageInfo(item, vHolder, view);
        setSponseredTextIfAd(isAd, item, vHolder.tvUserSubHeaderText);

        // The call-to-action button is hidden, yet it still receives a listener and theming
        // further down.
        vHolder.callToActionButton.setVisibility(View.GONE);

        vHolder.tvVideoTitle.setText(item.getContent().getTitle());

        if (!StringUtils.isBlank(item.getContent().getCaption())) {
            vHolder.tvVideoCaption.setVisibility(View.VISIBLE);
            vHolder.tvVideoCaption.setText(item.getContent().getCaption());
        } else {
            vHolder.tvVideoCaption.setVisibility(View.GONE);
        }

        // The client object is dereferenced whenever VR or live streaming is enabled, so it must
        // be non-null for those items.
        ObvoMexClient tfc = AppDelegate.getInstance().getObvomexClient();
        if (item.getContent().isVREnabled()) {
            vHolder.vrVidIcon.setVisibility(View.VISIBLE);

            // The icon is fetched asynchronously through Universal Image Loader. It is applied
            // only if a bitmap arrives, so a null or failed load leaves the tinted default, and a
            // blank URL skips the load.
            if (tfc.getVr_video_icon() != null && !tfc.getVr_video_icon().equals("")) {
                ImageLoader.getInstance().loadImage(tfc.getVr_video_icon(), ImageHelper.sAudioWaveOption,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                super.onLoadingStarted(imageUri, view);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                if (loadedImage == null) {
                                    return;
                                }

                                vHolder.vrVidIcon.setImageBitmap(loadedImage);
                            }
                        });
            }
        } else {
            vHolder.vrVidIcon.setVisibility(View.GONE);
        }

        // Live streaming shows its container and loads the client's icon into it asynchronously; a
        // null bitmap keeps the inflated image.
        if (item.getContent().isEnable_live_streaming()) {
            vHolder.liveVrConatiner.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(tfc.getLive_streaming_icon(), ImageHelper.sAudioWaveOption,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            super.onLoadingStarted(imageUri, view);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            if (loadedImage == null) {
                                return;
                            }

                            vHolder.liveStreamingIcon.setImageBitmap(loadedImage);
                        }
                    });
        } else {
            vHolder.liveVrConatiner.setVisibility(View.GONE);
        }

        // Only the video area and the call-to-action button forward clicks to the shared handler.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithNewLayout.this.onClick(v, item, view, vHolder);
            }
        };

        vHolder.videoLayout.setOnClickListener(onClickListener);

        vHolder.callToActionButton.setOnClickListener(onClickListener);
        setTextColor(vHolder.localTextViews, item);

        populateThemeInfo(item, vHolder, vHolder.callToActionButton);

        // Same rule as the audio track card: shown only for self-published items created by this
        // user when the logged-in user is verified.
        if (vHolder.ivMoreOptions != null) {
            MainUser loginUser = AppSession.getInstance().getMainUser();
            if (item.getContent().isSelf_published() && item.isSelfCreated() && (!StringUtils.isBlank(loginUser.getVerified()) && loginUser.getVerified().equalsIgnoreCase("true"))) {
                vHolder.ivMoreOptions.setVisibility(View.VISIBLE);
                vHolder.ivMoreOptions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMoreOptionsPopup(item, v);
                    }
                });

                if (item.getThemeInfo() != null && item.getThemeInfo().getCard_title_color() != null) {
                    AppUtils.changeImageViewTintColor(getContext(), vHolder.ivMoreOptions, Color.parseColor(item.getThemeInfo().getCard_title_color()));
                } else {
                    AppUtils.changeImageViewTintColor(getContext(), vHolder.ivMoreOptions);
                }
            } else {
                vHolder.ivMoreOptions.setVisibility(View.GONE);
            }
        }

        // Marks the card as edited exactly when a last update time exists.
        if (item.getLastUpdateTime() != null) {
            vHolder.ivEdited.setVisibility(View.VISIBLE);
        } else {
            vHolder.ivEdited.setVisibility(View.GONE);
        }

        return view;
    }
}
