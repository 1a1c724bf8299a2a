/*
 * A self-reposting Runnable that, on each run, reads the seek bar, writes elapsed and remaining
 * time into two TextViews, and advances the bar by LOOP_DURATION. It then reports to
 * GamificationHandler when the client's award type is ON_LISTENING_OF_X_PERCENT_OF_SONG. Finally
 * it schedules itself again on bar.mHandler after LOOP_DURATION. The text reflects the progress
 * read at the start of the run, before the increment.
 */
package com.obvomex.ObvoMex.ui.activity.spotifyactivity

import android.util.Log
import android.view.View
import android.widget.TextView

import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.enums.GamificationAwardType
import com.obvomex.ObvoMex.ui.spotifycomponents.TrackComponent
import com.obvomex.ObvoMex.utils.gamification.GamificationHandler

class TrackProgressBarSeekRunnable(private val bar: PlayerActivity.TrackProgressBar) : Runnable {
    override fun run() {
        //Get the progress of the seekBar
        val progress = bar.mSeekBar.progress
        Log.e("###track progress", "" + progress)
        //Translate the progress to minutes and seconds
        val progressInSecs = progress / 1000
        // For example, progress 75000 gives 75, then 75 / 60 = 1 and 75 % 60 = 15, displayed as
        // "1:15".
        val hours = progressInSecs / 60
        val minutes = progressInSecs % 60

        //Display the current elapsed time
        val trackPosView = bar.playerActivity.findViewById<View>(R.id.playedOffset)
        if (trackPosView != null) {
            (trackPosView as TextView).text = String.format("%01d%s%02d", hours, ":", minutes)
        }

        //Find out how long until the end of the track and
        //translate into minutes and seconds
        val durationInSecs = (bar.mSeekBar.max - progress) / 1000
        val secsRemaining = durationInSecs / 60
        val minsRemaining = durationInSecs % 60
        //Display the time remaining
        val trackDurView = bar.playerActivity.findViewById<View>(R.id.trackDuration)
        if (trackDurView != null) {
            (trackDurView as TextView).text =
                String.format("%s%01d%s%02d", "-", secsRemaining, ":", minsRemaining)
        }

        //Increment the progress of the track
        bar.mSeekBar.progress = bar.LOOP_DURATION + progress

        // The !! throws if the session has no client.
        val appClient = AppSession.getInstance().obvoMexClient!!
        if(appClient.gamification_award_type == GamificationAwardType.ON_LISTENING_OF_X_PERCENT_OF_SONG.value){
            // While the progress read at the start of the run is under 300, every run clears the
            // data and restarts monitoring for the current track's uri with the bar's max.
            if(progress < 300){
                GamificationHandler.getInstance().clearData()
                Log.e("###moniter ", "##moniter")
                GamificationHandler.getInstance().moniterSongProgress(
                    (bar.playerActivity.trackList[bar.playerActivity.playPosition] as TrackComponent).trackUri,
                    "Spotify", bar.mSeekBar.max
                )
            }else{
                // This receives the progress after this run's increment, not the value read at the
                // start.
                GamificationHandler.getInstance().onUpdateSong(bar.mSeekBar.progress)
            }
        }
        // If mHandler is null, the loop ends after this run.
        bar.mHandler?.postDelayed(this, bar.LOOP_DURATION.toLong())
    }
}
