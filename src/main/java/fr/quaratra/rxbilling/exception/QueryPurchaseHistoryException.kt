package fr.quaratra.rxbilling.exception

/**
 * Error of [fr.quaratra.rxbilling.queryPurchaseHistoryAsync]: the purchase history query answered
 * [responseCode] with [debugMessage].
 */
class QueryPurchaseHistoryException(val responseCode: Int, val debugMessage: String) :
    Exception("Purchase history query failed with response code $responseCode: $debugMessage")
