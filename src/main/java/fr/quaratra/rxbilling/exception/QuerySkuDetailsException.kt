package fr.quaratra.rxbilling.exception

/**
 * Error of [fr.quaratra.rxbilling.querySkusDetailsAsync] or
 * [fr.quaratra.rxbilling.querySkuDetailsAsync]: the SKU details query answered
 * [responseCode] with [debugMessage].
 */
class QuerySkuDetailsException(val responseCode: Int, val debugMessage: String) :
    Exception("SKU details query failed with response code $responseCode: $debugMessage")
