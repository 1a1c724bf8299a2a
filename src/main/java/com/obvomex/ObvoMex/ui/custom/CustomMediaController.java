/*
 * Builds its three bars in code and wires the buttons and seek bar to the MediaPlayerControl
 * passed to setMediaPlayer. That call also starts a one-second tick on a main-thread handler,
 * which refreshes the bar and time labels. Each action first asks the player whether a cast
 * session is connected, then uses either the casting calls or the local ones. Auto-play, replay,
 * progress and analytics go to the same object only when the player also implements
 * OnAutoPlayListener. The tick and the hide timer run until the view is detached, which clears
 * every pending message.
 */
package com.obvomex.ObvoMex.ui.custom;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * The players' control overlay: a header with a back button, previous / play-pause / next in the
 * middle, and the elapsed time, seek bar, length and full-screen button at the bottom. It drives a
 * MediaPlayerControl (the screen), or the cast session through it while one is connected. Shown
 * on demand, it hides after a few seconds of play. Each second of play it reports the position
 * (seconds) to the screen, fires the 25/50/75/100 % analytics events once per video, and at the end
 * of a video plays the next one of the list or offers a replay.
 */
public class CustomMediaController extends FrameLayout {

    /**
     * The screen's side of the controller. Local positions and lengths are in milliseconds, and
     * the controller reads the list and full-screen state from it on each refresh.
     */
    public interface MediaPlayerControl {
        void start();

        void pause();

        long getDuration();

        long getCurrentPosition();

        void seekTo(long position);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean isFullScreen();

        void toggleFullScreen();

        void onPauseButtonClicked();

        boolean isAapPausedOnCallback();

        int getListCount();

        /** A seek by the viewer, in seconds. */
        void setSeekDuration(long seconds);

        /** The playing position, in seconds, once a second. */
        void setResumeDuration(long seconds);

        void seekToChromeCastingPos(long position);

        boolean isChromeCastingPause();

        boolean isChromeCastPlaying();

        void playCasting();

        void pauseCasting();

        void onNextBtnClickedForCasting();

        void onPrevBtnClikedForCasting();

        long chromeCastApproximateDuration();

        long chromeGetStreamDuration();

        boolean isChromeCastConnected();
    }

    /**
     * setMediaPlayer finds this by instanceof on the player. A player that does not implement it
     * gets no next/previous, replay or progress calls when not casting.
     */
    public interface OnAutoPlayListener {
        void onPlayNext();

        void onPlayPrevious();

        void onReplay();

        void fireAnalyticEvent(int percent);

        /** Position and length of the video, in seconds. */
        void onProgress(long position, long duration);

        void onReplayAnimationStart();

        void onReplayAnimationEnd();
    }

    /**
     * 3 s before the controls hide during play, and 1 s between progress refreshes.
     */
    private static final int HIDE_AFTER_MS = 3000, TICK_MS = 1000;

    /**
     * Bound to the main looper so every posted runnable touches views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final View header, bottomBar;
    private final ImageButton backButton, prevButton, playPauseButton, nextButton, fullScreenButton;
    private final SeekBar seekBar;
    private final TextView currentTime, endTime;
    private MediaPlayerControl player;
    private OnAutoPlayListener autoPlayListener;
    private View metaDataOverlay;
    /**
     * ended means the video ran out, so play/pause now means replay. dragging means the user holds
     * the seek bar, which freezes the bar refresh and blocks hiding.
     */
    private boolean showing, singleVideo, liveVideo, inMoviesSeries, ended, dragging;
    /**
     * lastQuartile is the highest 25 % step already reported (0 to 100). count defaults to 1, so
     * with index 0 updateNavigation hides both prev and next.
     */
    private int currentIndex, count = 1, lastQuartile;
    /**
     * The last cast position in milliseconds. It is used in place of the local position while
     * casting.
     */
    private long chromeProgress;

    /** Called when a video reaches its end: plays the next of the list, or offers a replay. */
    public final MediaPlayer.OnCompletionListener onCompleteListener = mp -> onVideoEnded();

    private final Runnable hideRunnable = this::hide;
    /**
     * Reposts itself, so once started it repeats every second until removed. setMediaPlayer
     * removes it before posting so that only one chain runs.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            updateProgressController();
            handler.postDelayed(this, TICK_MS);
        }
    };

    public CustomMediaController(Context context) {
        this(context, null);
    }

    public CustomMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Black at 96/255 alpha, so the video shows through dimmed.
        setBackgroundColor(Color.argb(96, 0, 0, 0));

        LinearLayout top = new LinearLayout(context);
        backButton = button(context, android.R.drawable.ic_menu_revert);
        top.addView(backButton);
        header = top;
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        LinearLayout middle = new LinearLayout(context);
        middle.setGravity(Gravity.CENTER);
        prevButton = button(context, android.R.drawable.ic_media_previous);
        playPauseButton = button(context, android.R.drawable.ic_media_play);
        nextButton = button(context, android.R.drawable.ic_media_next);
        middle.addView(prevButton);
        middle.addView(playPauseButton);
        middle.addView(nextButton);
        addView(middle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        currentTime = label(context);
        seekBar = new SeekBar(context);
        endTime = label(context);
        fullScreenButton = button(context, android.R.drawable.ic_menu_crop);
        bottom.addView(currentTime);
        bottom.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bottom.addView(endTime);
        bottom.addView(fullScreenButton);
        bottomBar = bottom;
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // Starts hidden. The header appears only with a back button or in movies and series, and
        // the whole controller appears only through show().
        header.setVisibility(GONE);
        backButton.setVisibility(GONE);
        setVisibility(GONE);

        playPauseButton.setOnClickListener(v -> doPauseResume());
        nextButton.setOnClickListener(v -> {
            if (player != null && player.isChromeCastConnected()) player.onNextBtnClickedForCasting();
            else if (autoPlayListener != null) autoPlayListener.onPlayNext();
        });
        prevButton.setOnClickListener(v -> {
            if (player != null && player.isChromeCastConnected()) player.onPrevBtnClikedForCasting();
            else if (autoPlayListener != null) autoPlayListener.onPlayPrevious();
        });
        fullScreenButton.setOnClickListener(v -> {
            if (player != null) player.toggleFullScreen();
            updateFullScreen();
        });
        // The seek bar works in whole seconds: its max is duration / 1000, so a 90,500 ms video
        // gives a max of 90.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // During a drag only the label follows the thumb; the seek happens on release.
                if (fromUser) currentTime.setText(format(progress * 1000L));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                dragging = true;
                // Cancels the auto-hide so the bar cannot vanish mid-drag; show() after release
                // schedules it again.
                handler.removeCallbacks(hideRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                dragging = false;
                seekToSeconds(bar.getProgress());
                show();
            }
        });
    }

    private static ImageButton button(Context context, int icon) {
        ImageButton b = new ImageButton(context);
        b.setImageResource(icon);
        b.setBackgroundColor(Color.TRANSPARENT);
        return b;
    }

    private static TextView label(Context context) {
        TextView t = new TextView(context);
        t.setTextColor(Color.WHITE);
        t.setText(format(0));
        return t;
    }

    /**
     * Negative values become 0 and the millisecond remainder is dropped: 3,725,000 ms gives
     * "1:02:05" and 65,000 ms gives "01:05".
     */
    static String format(long ms) {
        long s = Math.max(ms, 0) / 1000;
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
        autoPlayListener = player instanceof OnAutoPlayListener ? (OnAutoPlayListener) player : null;
        // Clears the end and quartile state so a new player reports analytics from 0 again.
        ended = false;
        lastQuartile = 0;
        handler.removeCallbacks(tick);
        handler.post(tick);
        updatePausePlay();
        updateFullScreen();
    }

    public void setIsSingleVideo(boolean singleVideo) {
        this.singleVideo = singleVideo;
        updateNavigation();
    }

    public void setInMoviesSeries(boolean inMoviesSeries) {
        this.inMoviesSeries = inMoviesSeries;
    }

    public void setLiveVideo(boolean liveVideo) {
        this.liveVideo = liveVideo;
        // INVISIBLE keeps their space in the bar. updateProgressController also skips reporting
        // while liveVideo is set.
        int visibility = liveVideo ? INVISIBLE : VISIBLE;
        seekBar.setVisibility(visibility);
        endTime.setVisibility(visibility);
    }

    public void enableContorllerBackButton(OnClickListener listener) {
        backButton.setOnClickListener(listener);
        backButton.setVisibility(VISIBLE);
        header.setVisibility(VISIBLE);
    }

    /** The header shows while the controller shows, in the movie and series players too. */
    public void showHeader() {
        header.setVisibility(VISIBLE);
        show();
    }

    public void setMetaDataOverlay(View metaDataOverlay) {
        this.metaDataOverlay = metaDataOverlay;
    }

    public void setCurrentPlayingIndex(int index, int count) {
        currentIndex = index;
        this.count = count;
        ended = false;
        lastQuartile = 0;
        updateNavigation();
    }

    private void updateNavigation() {
        // Index 0 hides prev and index count - 1 hides next: with index 2 of 3, only prev shows.
        prevButton.setVisibility(singleVideo || currentIndex <= 0 ? INVISIBLE : VISIBLE);
        nextButton.setVisibility(singleVideo || currentIndex >= count - 1 ? INVISIBLE : VISIBLE);
    }

    /** Position reported by the cast session; reset starts the bar again from 0. */
    public void setChromeProgress(long position, boolean reset) {
        // Zeroing the position puts the bar back at 0 until the next reported position.
        chromeProgress = reset ? 0 : position;
        updateProgressController();
    }

    /** Whether the play/pause button offers pause. */
    public void canShowPause(boolean canShow) {
        playPauseButton.setImageResource(canShow ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        showing = true;
        setVisibility(VISIBLE);
        if (metaDataOverlay != null) metaDataOverlay.setVisibility(VISIBLE);
        // The header returns only in movies and series or when a back button is enabled.
        if (inMoviesSeries || backButton.getVisibility() == VISIBLE) header.setVisibility(VISIBLE);
        updatePausePlay();
        updateProgressController();
        handler.removeCallbacks(hideRunnable);
        // The auto-hide is scheduled only during play, so a paused or ended video keeps the
        // controls up.
        if (player != null && isPlayingNow()) handler.postDelayed(hideRunnable, HIDE_AFTER_MS);
    }

    public void hide() {
        // While dragging, hide is ignored, including the timer's call, and showing stays true.
        if (dragging) return;
        showing = false;
        handler.removeCallbacks(hideRunnable);
        setVisibility(GONE);
        if (metaDataOverlay != null) metaDataOverlay.setVisibility(GONE);
    }

    private boolean isPlayingNow() {
        return player.isChromeCastConnected() ? player.isChromeCastPlaying() : player.isPlaying();
    }

    public void updatePausePlay() {
        // After the end the button shows play, which means replay, whatever the player reports.
        if (player != null) canShowPause(!ended && isPlayingNow());
    }

    public void updateFullScreen() {
        if (player != null) fullScreenButton.setSelected(player.isFullScreen());
    }

    /** Moves the bar and times to the player's position, and reports it once per tick. */
    public void updateProgressController() {
        if (player == null) return;
        boolean casting = player.isChromeCastConnected();
        // The cast position is not polled; it comes from the last setChromeProgress call.
        long position = casting ? chromeProgress : player.getCurrentPosition();
        long duration = casting ? player.chromeGetStreamDuration() : player.getDuration();
        if (!dragging) {
            // The duration is clamped so a negative length gives a max of 0.
            seekBar.setMax((int) (Math.max(duration, 0) / 1000));
            seekBar.setProgress((int) (position / 1000));
            // The buffer as a share of max: 60 % with a max of 200 gives 120.
            seekBar.setSecondaryProgress(seekBar.getMax() * player.getBufferPercentage() / 100);
            currentTime.setText(format(position));
            endTime.setText(format(duration));
        }
        // Reports only for local, non-live video with a known length that is playing, so paused
        // ticks send nothing.
        if (casting || liveVideo || duration <= 0 || !player.isPlaying()) return;
        player.setResumeDuration(position / 1000);
        if (autoPlayListener != null) {
            autoPlayListener.onProgress(position / 1000, duration / 1000);
            // Integer steps of 25: at 46 s of 120 s, 46000 * 4 / 120000 = 1, which gives 25, and
            // 60 s gives 50. Only a higher step fires, so each step fires once until lastQuartile
            // is reset.
            int quartile = (int) (position * 4 / duration) * 25;
            if (quartile > lastQuartile) {
                lastQuartile = quartile;
                autoPlayListener.fireAnalyticEvent(Math.min(quartile, 100));
            }
        }
    }

    /**
     * Cast seeks skip setSeekDuration, and local seeks also report the seconds to the screen.
     * Either way ended is cleared, so play/pause stops meaning replay.
     */
    private void seekToSeconds(int seconds) {
        if (player == null) return;
        if (player.isChromeCastConnected()) {
            player.seekToChromeCastingPos(seconds * 1000L);
        } else {
            player.seekTo(seconds * 1000L);
            player.setSeekDuration(seconds);
        }
        if (ended) ended = false;
    }

    private void doPauseResume() {
        if (player == null) return;
        // After the end, play/pause replays through the listener between the animation start and
        // end calls, and clears the quartiles so analytics fire again. Without a listener it only
        // clears ended.
        if (ended) {
            ended = false;
            lastQuartile = 0;
            if (autoPlayListener != null) {
                autoPlayListener.onReplayAnimationStart();
                autoPlayListener.onReplay();
                autoPlayListener.onReplayAnimationEnd();
            }
        } else if (player.isChromeCastConnected()) {
            if (player.isChromeCastPlaying()) player.pauseCasting();
            else player.playCasting();
        } else if (player.isPlaying()) {
            // When pausing is not allowed, the tap only shows the controls.
            if (player.canPause()) {
                player.pause();
                player.onPauseButtonClicked();
            }
        } else {
            player.start();
        }
        // Shown after every action, so the auto-hide is scheduled again for the new play state.
        show();
    }

    private void onVideoEnded() {
        // 100 fires here unless the tick already fired it. Setting lastQuartile to 100 stops the
        // tick from firing it again.
        if (autoPlayListener != null && lastQuartile < 100) autoPlayListener.fireAnalyticEvent(100);
        lastQuartile = 100;
        // Goes by the player's getListCount, not count. With 3 items, index 1 plays the next one,
        // while index 2 sets ended and shows the controls for a replay.
        if (autoPlayListener != null && !singleVideo && player != null && currentIndex < player.getListCount() - 1) {
            autoPlayListener.onPlayNext();
        } else {
            ended = true;
            show();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A null token removes the tick, the hide timer and all other messages, which ends the
        // tick chain.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }
}
