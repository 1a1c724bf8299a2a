/*
 * Carries three donation reward-coin settings: two flags and a coin amount.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex

data class RewardPointsInfo(
    var override_reward_coin_on_donation: Boolean,
    var hide_reward_coin_on_donation: Boolean,
    var reward_coin_on_donation: Double
)
