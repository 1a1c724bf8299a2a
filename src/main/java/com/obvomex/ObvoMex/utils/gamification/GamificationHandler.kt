package com.obvomex.ObvoMex.utils.gamification

import com.obvomex.ObvoMex.AppDelegate
import com.obvomex.ObvoMex.AppSession

/**
 * Coins for listening: a song (app audio player or Spotify) is watched from its start, and once
 * the listened position reaches the client's threshold percent of its length, the user earns the
 * client's listen_to_song coins, once per song start. Changing songs switches awarding off until
 * the next song is watched.
 */
class GamificationHandler private constructor() {

    private var songId: String? = null
    private var source: String? = null
    private var duration = 0
    private var awardingCoin = false

    companion object {
        private val instance = GamificationHandler()

        @JvmStatic
        fun getInstance(): GamificationHandler = instance
    }

    fun setAwardingCoin(awardingCoin: Boolean) {
        this.awardingCoin = awardingCoin
    }

    fun clearData() {
        songId = null
        source = null
        duration = 0
    }

    /** Starts watching a song of this length (ms) from the given player ("AAP" or "Spotify"). */
    fun moniterSongProgress(songId: String?, source: String, duration: Int) {
        this.songId = songId
        this.source = source
        this.duration = duration
        awardingCoin = true
    }

    /** The listened position (ms): at the threshold, the coins are awarded once. */
    fun onUpdateSong(position: Int) {
        if (!awardingCoin || songId == null || duration <= 0) return
        val client = AppSession.getInstance().obvoMexClient ?: return
        val coins = client.coin_earned?.listen_to_song ?: return
        if (client.isCoinsDisabled || position.toLong() * 100 < duration.toLong() * client.gamification_threshold_percent) return
        awardingCoin = false
        AppDelegate.rewardCoins(coins, 0, "audiotrack", source ?: "", false, false, 8, AppDelegate.getAppContext())
    }
}
