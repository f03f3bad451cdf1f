package fr.quaratra.rxbilling.exception

/**
 * Error of [fr.quaratra.rxbilling.queryPurchasesAsync]: the purchases query answered
 * [responseCode] with [debugMessage].
 */
class RetrievePurchasesException(val responseCode: Int, val debugMessage: String) :
    Exception("Purchases query failed with response code $responseCode: $debugMessage")
