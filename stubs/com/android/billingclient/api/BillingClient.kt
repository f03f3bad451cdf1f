// Stand-in for Google Play Billing Library, which no registry here serves: a plain local store with
// just the members that rxbilling calls. An app that uses rxbilling brings the real library.
package com.android.billingclient.api

/**
 * A store that sells the products of [skuDetailsList] and answers at once, on the calling thread.
 * Nothing is bought until a caller adds to [purchases] or [purchaseHistory].
 */
class BillingClient(private val skuDetailsList: List<SkuDetails>) {

    val purchases: MutableList<Purchase> = mutableListOf()
    val purchaseHistory: MutableList<PurchaseHistoryRecord> = mutableListOf()

    annotation class SkuType {
        companion object {
            const val INAPP = "inapp"
            const val SUBS = "subs"
        }
    }

    object BillingResponseCode {
        const val OK = 0
        const val ITEM_UNAVAILABLE = 4
        const val DEVELOPER_ERROR = 5
    }

    /**
     * Unlike the Play Billing Library, whose client is abstract, made through newBuilder and must
     * be connected with startConnection before any query, this stub is built from a catalog list
     * and answers with no connection.
     */
    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        val result = resultFor(params.type)
        listener.onSkuDetailsResponse(result, listIfOk(result) {
            skuDetailsList.filter { it.type == params.type && it.sku in params.skusList }
        })
    }

    fun queryPurchases(@SkuType skuType: String): Purchase.PurchasesResult {
        val result = resultFor(skuType)
        return Purchase.PurchasesResult(result, listIfOk(result) {
            val skus = skusOf(skuType)
            purchases.filter { it.sku in skus }
        })
    }

    fun queryPurchaseHistoryAsync(@SkuType skuType: String, listener: PurchaseHistoryResponseListener) {
        val result = resultFor(skuType)
        listener.onPurchaseHistoryResponse(result, listIfOk(result) {
            val skus = skusOf(skuType)
            purchaseHistory.filter { it.sku in skus }
        })
    }

    fun loadRewardedSku(params: RewardLoadParams, listener: RewardResponseListener) {
        val result = resultFor(params.skuDetails.type)
        listener.onRewardResponse(
            if (result.responseCode != BillingResponseCode.OK || params.skuDetails in skuDetailsList) result
            else BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "${params.skuDetails.sku} is not sold")
        )
    }

    private fun resultFor(skuType: String) =
        if (skuType == SkuType.INAPP || skuType == SkuType.SUBS) BillingResult(BillingResponseCode.OK, "")
        else BillingResult(BillingResponseCode.DEVELOPER_ERROR, "Unknown SKU type: $skuType")

    private fun <T> listIfOk(result: BillingResult, list: () -> List<T>) =
        if (result.responseCode == BillingResponseCode.OK) list().toMutableList() else null

    private fun skusOf(skuType: String) = skuDetailsList.filter { it.type == skuType }.map { it.sku }
}

class BillingResult(val responseCode: Int, val debugMessage: String)

/**
 * The library's SkuDetails and Purchase are parsed from JSON strings (Purchase also takes a
 * signature). In this stub they take their fields directly.
 */
data class SkuDetails(val sku: String, val type: String, val price: String)

data class Purchase(val sku: String) {
    class PurchasesResult(val billingResult: BillingResult, val purchasesList: MutableList<Purchase>?)
}

data class PurchaseHistoryRecord(val sku: String)

class RewardLoadParams(val skuDetails: SkuDetails)

class SkuDetailsParams(val skusList: List<String>, val type: String) {

    class Builder {
        private lateinit var skusList: List<String>
        private lateinit var type: String

        fun setSkusList(skusList: List<String>) = apply { this.skusList = skusList }
        fun setType(@BillingClient.SkuType type: String) = apply { this.type = type }
        fun build() = SkuDetailsParams(skusList, type)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(result: BillingResult, skuDetailsList: MutableList<SkuDetails>?)
}

interface PurchaseHistoryResponseListener {
    fun onPurchaseHistoryResponse(result: BillingResult, purchases: MutableList<PurchaseHistoryRecord>?)
}

interface RewardResponseListener {
    fun onRewardResponse(result: BillingResult)
}
