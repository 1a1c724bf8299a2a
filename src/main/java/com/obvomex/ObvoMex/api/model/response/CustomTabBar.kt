/*
 * Holds the tab bar setup: icon URLs and titles for the home, feed, message board, activity and
 * profile tabs, plus a flag that hides icon text. Building an instance starts a background thread
 * that downloads each non-empty icon URL in turn. Each decoded bitmap goes into the matching
 * volatile field, so code reading those fields sees null until that icon has loaded.
 */
package com.obvomex.ObvoMex.api.model.response

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import java.io.IOException
import java.net.URL

data class CustomTabBar(var home_icon : String="",
                        @Volatile var homeIconBitmap : Bitmap? = null,
                        var home_title : String="",
                        var feed_icon :String ="",
                        @Volatile var feedIconBitmap: Bitmap? = null,
                        var message_board_icon: String = "",
                        @Volatile var messageBoardIconBitmap : Bitmap? = null,
                        var activity_icon : String = "",
                        @Volatile var activityIconBitmap : Bitmap? = null,
                        var activity_title : String = "",
                        var profile_icon : String="",
                        @Volatile var profileIconBitmap : Bitmap? = null,
                        var profile_title : String = "",
                        var hide_icon_text : Boolean = false){
    /**
     * Runs on every construction, copy() included, so each instance starts its own download
     * thread, and the constructor returns without waiting for it.
     */
    init{
        // Load the tab icons in the background
        var thread = Thread(Runnable {
            // One try block covers all five downloads, so a bad URL or a failed connection also
            // skips the icons after it; a MalformedURLException is an IOException, so it is caught
            // here.
            try {
            if(!TextUtils.isEmpty(home_icon)){
                val url = URL(home_icon)
                // use closes the stream after decoding, and decodeStream returns null when the
                // data is not an image.
                homeIconBitmap = url.openConnection().getInputStream().use { BitmapFactory.decodeStream(it) }
            }
            if(!TextUtils.isEmpty(feed_icon)){
                val url = URL(feed_icon)
                feedIconBitmap = url.openConnection().getInputStream().use { BitmapFactory.decodeStream(it) }
            }
            if(!TextUtils.isEmpty(message_board_icon)){
                val url = URL(message_board_icon)
                messageBoardIconBitmap = url.openConnection().getInputStream().use { BitmapFactory.decodeStream(it) }
            }
            if(!TextUtils.isEmpty(activity_icon)){
                val url = URL(activity_icon)
                activityIconBitmap = url.openConnection().getInputStream().use { BitmapFactory.decodeStream(it) }
            }
            if(!TextUtils.isEmpty(profile_icon)){
                val url = URL(profile_icon)
                profileIconBitmap = url.openConnection().getInputStream().use { BitmapFactory.decodeStream(it) }
            }
            } catch (e: IOException) {
            e.printStackTrace()
        }
        })
    
        thread.start()
    }
    
    fun isHideIconText(): Boolean = hide_icon_text
}
