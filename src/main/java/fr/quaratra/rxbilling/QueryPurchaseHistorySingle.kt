@file:JvmName("RxBillingClient")
@file:JvmMultifileClass

package fr.quaratra.rxbilling

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import fr.quaratra.rxbilling.exception.QueryPurchaseHistoryException
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue
import io.reactivex.annotations.NonNull
import io.reactivex.annotations.SchedulerSupport

/**
 * Fetch the purchase history.
 * Returns a [Single] with the `List` of purchases requested or
 * an error of type [QueryPurchaseHistoryException] .
 *
 * @receiver [BillingClient]
 * @param [skuType] type used to fetch the purchase history by sku type
 * @return Returns a [Single] with the [List] of [PurchaseHistoryRecord] outputs
 *
 * @throws [QueryPurchaseHistoryException]
 * @see PurchaseHistoryRecord
 * @see BillingClient.queryPurchaseHistoryAsync
 */
@CheckReturnValue
@SchedulerSupport(SchedulerSupport.NONE)
@NonNull
fun BillingClient.queryPurchaseHistoryAsync(
    @BillingClient.SkuType skuType: String
): Single<List<PurchaseHistoryRecord>> {
    // Each subscription sends a new history query, and the Single emits on the thread that invokes
    // the listener.
    return Single.create { emitter ->
        queryPurchaseHistoryAsync(skuType, object : PurchaseHistoryResponseListener {

            override fun onPurchaseHistoryResponse(
                result: BillingResult, purchases: MutableList<PurchaseHistoryRecord>?
            ) {
                // Disposal only stops delivery. The query keeps running and its response is
                // discarded.
                if (!emitter.isDisposed) {
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        // A null list with OK is passed on unchanged. RxJava 2's emitter turns a
                        // null value into a NullPointerException error instead of a success.
                        emitter.onSuccess(purchases)
                    } else {
                        emitter.tryOnError(
                            QueryPurchaseHistoryException(result.responseCode, result.debugMessage)
                        )
                    }
                }
            }
        })
    }
}
