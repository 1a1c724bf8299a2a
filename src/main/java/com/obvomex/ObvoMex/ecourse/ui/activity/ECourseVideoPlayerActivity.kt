/*
 * Plays one course lesson step whose JSON arrives in the "VideoStep" intent extra, using an
 * embedded YouTube page in a WebView, an IVS player or ExoPlayer. onCreate parses the step into
 * the VideoVM and then does one of two things: it loads the YouTube iframe directly, or it hands
 * the URL to the view model and builds a player when videoUrl emits. In that second case the
 * step's player type picks IVS or ExoPlayer. Both player paths share the fullscreen flag and the
 * fullscreenButton field, and both toggle between a full-screen landscape layout and a portrait
 * layout one third of the screen tall. Progress in the user's own courses is reported through the
 * view model, and the lifecycle callbacks pause, cancel or release whichever player was built.
 */
package com.obvomex.ObvoMex.ecourse.ui.activity

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.SeekBar

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.amazonaws.ivs.player.PlayerView
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.gson.Gson
import com.obvomex.ObvoMex.IVSPlayer.IVSPlayer
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ecourse.model.Available_Courses
import com.obvomex.ObvoMex.ecourse.ui.listener.IVSPlayerEventListener
import com.obvomex.ObvoMex.ecourse.util.PrefManager
import com.obvomex.ObvoMex.ecourse.util.Utilities
import com.obvomex.ObvoMex.ecourse.util.Utils
import com.obvomex.ObvoMex.ecourse.util.getRealScreenSize
import com.obvomex.ObvoMex.ecourse.util.setBackColor
import com.obvomex.ObvoMex.ecourse.viewmodels.VideoVM
import com.obvomex.ObvoMex.utils.AppUtils

import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_ecourse_video_player.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking

/**
 * The activity is added as an ExoPlayer listener in setUpExoPlayer, so its error dialog appears
 * for ExoPlayer failures.
 */
class ECourseVideoPlayerActivity : ECourseBaseActivity(), Player.Listener {
    /**
     * Stays null unless setUpExoPlayer has run; onPause and onDestroy use this null check to tell
     * which player path is active.
     */
    private var exoMediaPlayer: SimpleExoPlayer? = null
    /**
     * Assigned in setUpIVSPlayer right before ivsPlayer, so a non-null value here means the
     * lateinit ivsPlayer has been initialised.
     */
    private var playerView: PlayerView? = null
    private lateinit var ivsPlayer: IVSPlayer
    /**
     * Shared by both fullscreen handlers; each click flips it first, so true means the landscape
     * layout is now showing.
     */
    private var fullscreen: Boolean = false
    /**
     * Points at the IVS layout's button or at the button inside the ExoPlayer controls, depending
     * on which setup ran last.
     */
    private var fullscreenButton: ImageView? = null
    private lateinit var videoVM: VideoVM
    private var job: Job? = null
    /**
     * Mirrors whether player_controls is visible; a tap on the IVS view flips both together.
     */
    private var playerControlVisibility = true

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ecourse_video_player)
        initialiseView()
        // The step must be parsed before anything reads videoVM.step; a missing extra leaves it
        // null, and the URL branch below is then skipped.
        videoVM.step = Gson().fromJson(
            intent.getStringExtra("VideoStep"),
            Available_Courses.Result.Course.Lessons.Steps::class.java
        )
        tvDesc.text = (videoVM.step?.description)
        tvDesc.setTextColor(Color.parseColor(PrefManager.subTextColor))
        // lineCount is only valid after layout, so the length check is posted to run once the text
        // view has been measured; text longer than two lines collapses to two lines with a Show
        // More link.
        tvDesc.post {
            if (tvDesc.lineCount > 2) {
                Utils(this).makeTextViewResizable(
                    tvDesc,
                    2,
                    "Show More",
                    true,
                    PrefManager.primaryColor
                )
            }
        }

        // Steps without a URL get no player set up here.
        if (videoVM.step != null && videoVM.step!!.url != null) {
            // player type 7 is a YouTube video
            if (videoVM.step?.player != null && videoVM.step?.player == 7) {
                val videoId = getVideoId(videoVM.step?.url)
                youtubewebview.visibility = View.VISIBLE
                initYoutubeView(videoId)
            } else
                videoVM.checkIsVimeoURL(videoVM.step?.url!!)
        }

        // Each emission builds a fresh player for the emitted URL; the step's player type, not the
        // URL, decides between IVS and ExoPlayer.
        videoVM.videoUrl.observe(this, object : Observer<String> {
            override fun onChanged(it: String?) {
                // player type 8 is an IVS stream
                if (videoVM.step != null && videoVM.step!!.player == 8) {
                    flIVSPlayer.visibility = View.VISIBLE
                    setUpIVSPlayer(it!!)
                } else {
                    exoplayer.visibility = View.VISIBLE
                    setUpExoPlayer(it!!)
                }
            }
        })
        // For every type except IVS, an unfinished step in the user's own course is reported once
        // on open with the view model's default arguments; IVS steps instead report their position
        // when a seek ends.
        if (!(videoVM.step != null && videoVM.step!!.player == 8)) {
            if (PrefManager.isMyCourse) {
                if (videoVM.step?.isComplete == false) {
                    videoVM.sendPostResumeCompletion()
                }
            }
        }
    }

    /**
     * Wires the custom IVS controls: the seek bar works in seconds, the play button toggles
     * playback, and a tap on the video shows or hides the controls.
     */
    private fun setUpIVSPlayer(videoURl: String) {
        playerView = findViewById(R.id.ivsplayerView)
        ivsPlayer = IVSPlayer(this)
        fullscreenButton = findViewById(R.id.fullscreenButton)
        AppUtils.changeIndeterminateProgressColor(this, pbPlayer)
        ivsPlayer.setUpActionButtons(
            playerView,
            fullscreenButton,
            seek_bar,
            play_button_view
        )
        ivsPlayer.loadURL(videoURl)
        ivsPlayer.addListener(object : IVSPlayerEventListener {
            override fun onStateChanged(state: com.amazonaws.ivs.player.Player.State) {
                when (state) {
                    // The spinner is shown only while buffering and is hidden for every other
                    // state.
                    com.amazonaws.ivs.player.Player.State.BUFFERING -> pbPlayer?.visibility = View.VISIBLE
                    else -> pbPlayer?.visibility = View.GONE
                }
            }
        })
        fullscreenButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                changeLayoutOrientation()
            }
        })
        seek_bar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Progress is in seconds and the player seeks in milliseconds, so dragging to
                    // 42 seeks to 42000.
                    ivsPlayer.seekTo(progress * 1000)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // While the user drags, a playing stream shows the play icon; onStopTrackingTouch
                // restores the pause icon.
                if (ivsPlayer.getPlayerStatus()) {
                    play_button_view?.setImageDrawable(
                        ContextCompat.getDrawable(
                            this@ECourseVideoPlayerActivity,
                            R.drawable.exo_controls_play
                        )
                    )
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (ivsPlayer.getPlayerStatus()) {
                    play_button_view?.setImageDrawable(
                        ContextCompat.getDrawable(
                            this@ECourseVideoPlayerActivity,
                            R.drawable.exo_controls_pause
                        )
                    )
                }
                if (PrefManager.isMyCourse) {
                    if (!videoVM.step!!.isComplete) {
                        // Converts the millisecond position to seconds, the same unit as the seek
                        // bar, before reporting it for an unfinished step.
                        val time = Utilities.getSecFromMiliSec(ivsPlayer.getCurrentPosition())
                        videoVM.sendPostResumeCompletion(videoVM.step!!.lesson_step_id, time, 1, 0, "null")
                    }
                }
            }
        })
        play_button_view?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // When not playing, the icon switches to pause, playback starts and the seek bar
                // is synced once; otherwise playback pauses without any icon change here.
                if (!ivsPlayer.getPlayerStatus()) {
                    play_button_view?.setImageDrawable(
                        ContextCompat.getDrawable(
                            this@ECourseVideoPlayerActivity,
                            R.drawable.exo_controls_pause
                        )
                    )
                    ivsPlayer.play()
                    runPlayer()
                } else {
                    ivsPlayer.pause()
                }
            }
        })
        ivsplayerView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (playerControlVisibility) {
                    player_controls?.visibility = View.GONE
                    playerControlVisibility = false
                } else {
                    player_controls?.visibility = View.VISIBLE
                    playerControlVisibility = true
                }
            }
        })
    }

    /**
     * Flips fullscreen and rearranges the IVS layout. Landscape sizes the video to the whole real
     * screen and anchors the controls to the container's bottom. Portrait keeps full width at one
     * third of the height, for example 2340 px tall gives 780 px, and anchors the controls to the
     * video view's bottom.
     */
    private fun changeLayoutOrientation() {
        fullscreen = !fullscreen
        if (fullscreen) {
            tvDesc.visibility = View.GONE
            setToolbarVisibility(false)
            //Hiding status bar
            this.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            fullscreenButton?.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_fullscreen_shrink
                )
            )
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            val size: Pair<Int, Int> = getRealScreenSize(this@ECourseVideoPlayerActivity)
            ivsplayerView.layoutParams.height = size.second
            ivsplayerView.layoutParams.width = size.first
            // The constraint set is cloned from the container's current state, so only the
            // controls' bottom anchor changes.
            val set = ConstraintSet()
            set.clone(flIVSPlayer)
            set.connect(player_controls.id, ConstraintSet.BOTTOM, flIVSPlayer.id, ConstraintSet.BOTTOM)
            set.applyTo(flIVSPlayer)
        } else {
            tvDesc.visibility = View.VISIBLE
            setToolbarVisibility(true)
            //Showing status bar
            this.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            fullscreenButton?.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_fullscreen_expand
                )
            )
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            val size: Pair<Int, Int> = getRealScreenSize(this@ECourseVideoPlayerActivity)
            ivsplayerView.layoutParams.height = size.second / 3
            ivsplayerView.layoutParams.width = size.first
            val set = ConstraintSet()
            set.clone(flIVSPlayer)
            set.connect(player_controls.id, ConstraintSet.BOTTOM, ivsplayerView.id, ConstraintSet.BOTTOM)
            set.applyTo(flIVSPlayer)
        }
    }

    /**
     * Reads the position only once, so the seek bar reflects the moment play was pressed.
     */
    private fun runPlayer() {
        runBlocking {
            // brings the seek bar in line with the current IVS playback position
            seek_bar?.progress = Utilities.getSecFromMiliSec(ivsPlayer.getCurrentPosition())
        }
    }

    /**
     * videoVM is created here, so this must run before onCreate touches videoVM.step.
     */
    private fun initialiseView() {
        clMain.setBackColor(Color.parseColor(PrefManager.backgroundColor))
        setScreenTitle("Video")
        setToolbar(false)
        videoVM = ViewModelProvider(this).get(VideoVM::class.java)
    }

    /**
     * The id is inserted straight into an embed iframe that is loaded as HTML data. JavaScript and
     * DOM storage are enabled for the embedded player, and any exception is only printed.
     */
    private fun initYoutubeView(videoID: String?) {
        try {
            val getVideoDisplayMarkup =
                "<iframe width=\"1280\" height=\"720\" src=\"https://www.youtube.com/embed/$videoID\" title=\"YouTube video player\" frameborder=\"0\" allow=\"accelerometer; autoplay; clipboard-write; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>"
            youtubewebview.loadData(getVideoDisplayMarkup, "text/html", null)
            youtubewebview.settings.javaScriptEnabled = (true)
            youtubewebview.settings.domStorageEnabled = (true)
            youtubewebview.settings.builtInZoomControls = (true)
            youtubewebview.settings.displayZoomControls = (false)
            youtubewebview.settings.loadWithOverviewMode = (true)
            youtubewebview.settings.useWideViewPort = (true)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * An empty or null URL returns an empty string, and a parsing exception also leaves that empty
     * string.
     */
    private fun getVideoId(videoUrl: String?): String? {
        var result: String? = ""
        try {
            if (!TextUtils.isEmpty(videoUrl))
                result = getYouTubeId(videoUrl!!)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return result
    }

    private fun getYouTubeId(youTubeUrl: String): String? {
        val youTubeId: String? = null
        // group 5 holds the video id
        val pattern =
            "^((?:https?:)?//)?((?:www|m)\\.)?((?:youtube\\.com|youtu.be|youtube-nocookie.com))(/(?:[\\w\\-]+\\?v=|feature=|watch\\?|e/|embed/|v/)?)([\\w\\-]+)(\\S+)?\$"
        val regex = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE)
        val matcher = regex.matcher(youTubeUrl)
        return if (matcher.matches()) {
            matcher.group(5)
        } else youTubeId
    }


    /**
     * Stops ExoPlayer playback when the activity leaves the foreground; the IVS stream is paused
     * in onStop instead.
     */
    override fun onPause() {
        super.onPause()
        if (exoMediaPlayer != null){
            exoMediaPlayer?.playWhenReady = false
        }
    }

    /**
     * Shows a cancelable dialog on any ExoPlayer error; playback is not retried here.
     */
    override fun onPlayerError(error: PlaybackException) {
        val alertDialogBuilder = AlertDialog.Builder(this)
// set title for alert dialog
        alertDialogBuilder.setTitle("Could not able to play video")
// set message for alert dialog
        alertDialogBuilder.setMessage("It seems that something is going wrong.\nPlease try again.")
        alertDialogBuilder.setCancelable(true)
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }

    override fun onLoadingChanged(isLoading: Boolean) {

    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {

    }

    /**
     * Releases whichever player exists, with ExoPlayer taking precedence; the IVS player is
     * reached through its view.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (exoMediaPlayer != null) {
            exoMediaPlayer!!.release()
        } else if (playerView != null) {
            val player = playerView?.player
            player?.release()
        }
    }

    /**
     * Cancels the job if it is still running, then pauses IVS only when its setup has run, as the
     * playerView check shows.
     */
    override fun onStop() {
        super.onStop()
        if (job != null) {
            if (job!!.isActive) {
                job?.cancel()
            }
        }
        if (playerView != null) {
            ivsPlayer?.pause()
        }
    }

    /**
     * Builds a new ExoPlayer for the URL and starts playing as soon as it is ready. Any URL
     * containing m3u8 anywhere is treated as HLS, and every other URL, such as an mp4 link, as a
     * progressive file.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private fun setUpExoPlayer(videoURl: String) {
        val trackSelector = DefaultTrackSelector(this)
        exoMediaPlayer = SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build()
        exoplayer.player = exoMediaPlayer
        exoplayer.keepScreenOn = true

        if (videoURl.contains("m3u8")) {
            val videoUtl = Uri.parse(videoURl)
            val mediaSource: MediaSource = buildMediaSource(videoUtl)!!
            exoMediaPlayer?.prepare(mediaSource)
        } else {
            val mediaItem = MediaItem.fromUri(videoURl.toUri())
            val dfs =
                DefaultDataSourceFactory(this, Util.getUserAgent(this, "ExoPlayer"))
            val mediaSource: MediaSource =
                ProgressiveMediaSource.Factory(dfs).createMediaSource(mediaItem)
            exoMediaPlayer?.setMediaSource(mediaSource)
            exoMediaPlayer?.prepare()
        }


        // The activity receives player events, which is how onPlayerError gets to show its dialog.
        exoMediaPlayer?.addListener(this)
        exoplayer.requestFocus()
        exoMediaPlayer?.playWhenReady = true

        (exoplayer.findViewById(R.id.exo_progress) as DefaultTimeBar).apply {
            // Recolors the time bar so the played part and the scrubber use the app's primary
            // color.
            setBackgroundColor(resources.getColor(R.color.transparent))
            setScrubberColor(Color.parseColor(PrefManager.primaryColor))
            setPlayedColor(Color.parseColor(PrefManager.primaryColor))
            setUnplayedColor(resources.getColor(R.color.grey))
            setBufferedColor(resources.getColor(R.color.card_back_trans))
        }
        // Replaces any earlier fullscreenButton with the one inside the ExoPlayer controls.
        fullscreenButton = exoplayer.findViewById(R.id.exo_fullscreen_icon)
        fullscreenButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Same toggle as changeLayoutOrientation, but it resizes the ExoPlayer view and
                // leaves the constraints alone.
                fullscreen = !fullscreen
                if (fullscreen) {
                    tvDesc.visibility = View.GONE
                    setToolbarVisibility(false)
                    //Hiding status bar
                    this@ECourseVideoPlayerActivity.window.addFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                    )
                    fullscreenButton!!.setImageDrawable(
                        ContextCompat.getDrawable(
                            this@ECourseVideoPlayerActivity,
                            R.drawable.ic_fullscreen_shrink
                        )
                    )
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    val size: Pair<Int, Int> =
                        getRealScreenSize(this@ECourseVideoPlayerActivity)
                    findViewById<com.google.android.exoplayer2.ui.PlayerView>(R.id.exoplayer).layoutParams.height =
                        size.second
                    findViewById<com.google.android.exoplayer2.ui.PlayerView>(R.id.exoplayer).layoutParams.width =
                        size.first
                } else {
                    tvDesc.visibility = View.VISIBLE
                    setToolbarVisibility(true)
                    //Showing status bar
                    this@ECourseVideoPlayerActivity.window.clearFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                    )
                    fullscreenButton!!.setImageDrawable(
                        ContextCompat.getDrawable(
                            this@ECourseVideoPlayerActivity,
                            R.drawable.ic_fullscreen_expand
                        )
                    )
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    val size: Pair<Int, Int> =
                        getRealScreenSize(this@ECourseVideoPlayerActivity)
                    // Portrait keeps the full width and one third of the real screen height.
                    findViewById<com.google.android.exoplayer2.ui.PlayerView>(R.id.exoplayer).layoutParams.height =
                        size.second / 3
                    findViewById<com.google.android.exoplayer2.ui.PlayerView>(R.id.exoplayer).layoutParams.width =
                        size.first
                }
            }
        })
    }


    /**
     * Wraps the URI in an HLS source, using the same user-agent data source as the progressive
     * path.
     */
    private fun buildMediaSource(uri: Uri): MediaSource? {
        val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(this, Util.getUserAgent(this, "ExoPlayer"))
        val mediaItem = MediaItem.Builder()
            .setUri(uri)
            .build()
        return HlsMediaSource.Factory(dataSourceFactory)
            .createMediaSource(mediaItem)
    }

}
