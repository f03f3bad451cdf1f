package fr.quaratra.rxbilling.exception

/**
 * Error of [fr.quaratra.rxbilling.loadRewardedSkuAsync]: the rewarded SKU load answered
 * [responseCode] with [debugMessage].
 */
class LoadRewardedSkuException(val responseCode: Int, val debugMessage: String) :
    Exception("Rewarded SKU load failed with response code $responseCode: $debugMessage")
