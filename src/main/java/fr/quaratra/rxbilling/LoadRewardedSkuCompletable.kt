@file:JvmName("RxBillingClient")
@file:JvmMultifileClass

package fr.quaratra.rxbilling

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.RewardLoadParams
import com.android.billingclient.api.RewardResponseListener
import fr.quaratra.rxbilling.exception.LoadRewardedSkuException
import io.reactivex.Completable
import io.reactivex.annotations.CheckReturnValue
import io.reactivex.annotations.NonNull
import io.reactivex.annotations.SchedulerSupport

/**
 * Initiate an async rewarded SKU load and return a [Completable].
 *
 * It emits an error of type [LoadRewardedSkuException] if the rewarded SKU load fails.
 *
 * @receiver [BillingClient]
 * @param [params] The parameters wrapper [RewardLoadParams] for this request
 *
 * @throws [LoadRewardedSkuException]
 */
@CheckReturnValue
@SchedulerSupport(SchedulerSupport.NONE)
@NonNull
fun BillingClient.loadRewardedSkuAsync(params: RewardLoadParams): Completable {
    // Each subscription starts its own load, and the Completable finishes on whatever thread calls
    // the listener.
    return Completable.create { emitter ->
        loadRewardedSku(params, object : RewardResponseListener {

            override fun onRewardResponse(result: BillingResult) {
                // Disposing only stops delivery. The pending load is never cancelled, so a late
                // response is dropped here.
                if (!emitter.isDisposed) {
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        emitter.onComplete()
                    } else {
                        // Every non-OK code fails with that code and debug message. tryOnError
                        // skips the global error handler if disposal races this call.
                        emitter.tryOnError(
                            LoadRewardedSkuException(result.responseCode, result.debugMessage)
                        )
                    }
                }
            }
        })
    }
}
