@file:JvmName("RxBillingClient")
@file:JvmMultifileClass

package fr.quaratra.rxbilling

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import fr.quaratra.rxbilling.exception.RetrievePurchasesException
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue
import io.reactivex.annotations.NonNull
import io.reactivex.annotations.SchedulerSupport

/**
 * Returns purchases details for currently owned items bought within your app.
 * Returns a [Single] with the `List` of purchases or
 * an error of type `RetrievePurchasesException` .
 *
 * @receiver [BillingClient]
 * @param [skuType] type used to fetch purchases by sku type
 * @return Returns a [Single] with the [List] of [Purchase] outputs
 *
 * @throws [RetrievePurchasesException]
 * @see Purchase
 * @see BillingClient.queryPurchases
 */
@CheckReturnValue
@SchedulerSupport(SchedulerSupport.NONE)
@NonNull
fun BillingClient.queryPurchasesAsync(
    @BillingClient.SkuType skuType: String
): Single<List<Purchase>> {
    return Single.create { emitter ->
        if (emitter.isDisposed) return@create

        // queryPurchases answers synchronously, so subscribe blocks the subscribing thread until
        // it returns.
        val result = queryPurchases(skuType)

        // Checked again because the caller may dispose while queryPurchases runs. The check above
        // only skips the call.
        if (!emitter.isDisposed) {
            if (result.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // A null purchasesList with OK becomes a NullPointerException error in RxJava 2.
                emitter.onSuccess(result.purchasesList)
            } else {
                emitter.tryOnError(
                    RetrievePurchasesException(
                        result.billingResult.responseCode,
                        result.billingResult.debugMessage
                    )
                )
            }
        }
    }
}
