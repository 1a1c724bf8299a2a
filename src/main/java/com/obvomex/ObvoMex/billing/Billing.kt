/*
 * Keeps a billing state listener for each request token in a map, and also remembers the most
 * recently added listener as the single current one. Adding a listener sets both. Removing one
 * deletes only that token's map entry.
 */
package com.obvomex.ObvoMex.billing

import android.app.Activity
import android.os.Handler
import android.os.Looper

class Billing(private var hostActivity: Activity) {
    private val handler = Handler(Looper.getMainLooper())
    private var billingListener : BillingStateListener? = null
    private val requestTokenBillingListener = hashMapOf<Int, BillingStateListener>()
    private var serviceBound = false

    val isServiceBound: Boolean
        get() = serviceBound

    fun addListener(
        requestToken : Int,
        billingListener: BillingStateListener
    ) {
        this.requestTokenBillingListener[requestToken] = billingListener
        this.billingListener = billingListener
    }

    fun removeListener(requestToken: Int) {
        this.requestTokenBillingListener.remove(requestToken)
        // The current listener is cleared even if listeners for other tokens remain in the map.
        this.billingListener = null
    }
}
