/*
 * Stand-in for the Kotlin Android Extensions' synthetic view properties (the Gradle plugin that
 * makes them is not part of a Maven build): the views of activity_ecourse_video_player that
 * ECourseVideoPlayerActivity uses, looked up in the activity.
 */
package kotlinx.android.synthetic.main.activity_ecourse_video_player

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import com.amazonaws.ivs.player.PlayerView
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ui.widget.RobotoRegularTextView

val Activity.clMain: ConstraintLayout
    get() = findViewById<ConstraintLayout>(R.id.clMain)!!

val Activity.exoplayer: com.google.android.exoplayer2.ui.PlayerView
    get() = findViewById<com.google.android.exoplayer2.ui.PlayerView>(R.id.exoplayer)!!

val Activity.flIVSPlayer: ConstraintLayout
    get() = findViewById<ConstraintLayout>(R.id.flIVSPlayer)!!

val Activity.ivsplayerView: PlayerView
    get() = findViewById<PlayerView>(R.id.ivsplayerView)!!

val Activity.pbPlayer: ProgressBar
    get() = findViewById<ProgressBar>(R.id.pbPlayer)!!

val Activity.play_button_view: ImageView
    get() = findViewById<ImageView>(R.id.play_button_view)!!

val Activity.player_controls: View
    get() = findViewById<View>(R.id.player_controls)!!

val Activity.seek_bar: SeekBar
    get() = findViewById<SeekBar>(R.id.seek_bar)!!

val Activity.tvDesc: RobotoRegularTextView
    get() = findViewById<RobotoRegularTextView>(R.id.tvDesc)!!

val Activity.youtubewebview: WebView
    get() = findViewById<WebView>(R.id.youtubewebview)!!
