/*
 * Marker interface with no members, used as the listener type that Billing stores per token.
 */
package com.obvomex.ObvoMex.billing

interface BillingStateListener
