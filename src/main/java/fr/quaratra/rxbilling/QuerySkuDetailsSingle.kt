@file:JvmName("RxBillingClient")
@file:JvmMultifileClass

package fr.quaratra.rxbilling

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import fr.quaratra.rxbilling.exception.QuerySkuDetailsException
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue
import io.reactivex.annotations.NonNull
import io.reactivex.annotations.SchedulerSupport

/**
 * Fetch all the SKUs (for example, product id "sku1" etc) available for purchase in the Google Play install.
 * For each, we get the corresponding product's details, such as price and description.
 * Returns a [Single] with the list of [SkuDetails] or an error of type [QuerySkuDetailsException].
 *
 * @param [skusList] list of product ids (for example, "sku1").
 * @param [skuType] type used to fetch skus details by sku type
 * @receiver [BillingClient]
 * @return Returns a [Single] with the list of [SkuDetails]
 *
 * @see querySkuDetailsAsync
 * @see SkuDetails
 */
@CheckReturnValue
@SchedulerSupport(SchedulerSupport.NONE)
@NonNull
fun BillingClient.querySkusDetailsAsync(
    skusList: List<String>,
    @BillingClient.SkuType skuType: String
): Single<List<SkuDetails>> {
    // Params are built inside create, so each subscription builds its own. A builder exception
    // becomes onError rather than a throw from this function.
    return Single.create { emitter ->
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skusList)
            .setType(skuType)
            .build()

        querySkuDetailsAsync(params, object : SkuDetailsResponseListener {

            override fun onSkuDetailsResponse(
                result: BillingResult, skuDetailsList: MutableList<SkuDetails>?
            ) {
                // Disposal only drops the response. The query itself continues.
                if (!emitter.isDisposed) {
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        // A null list with OK reaches onSuccess unchanged, and RxJava 2's emitter
                        // reports it as a NullPointerException.
                        emitter.onSuccess(skuDetailsList)
                    } else {
                        emitter.tryOnError(
                            QuerySkuDetailsException(result.responseCode, result.debugMessage)
                        )
                    }
                }
            }
        })
    }
}

/**
 * Fetch a SKU (for example, product id "sku1" etc) available for purchase in the Google Play install.
 * We get the corresponding product's details, such as price and description.
 * Returns a [Single] with the sku or an error of type [QuerySkuDetailsException].
 *
 * @param [sku] product id (for example, "sku1").
 * @param [skuType] type used to fetch skus details by sku type
 * @receiver [BillingClient]
 * @return Returns a [Single] with the [SkuDetails]
 *
 * @see querySkuDetailsAsync
 * @see SkuDetails
 */
@CheckReturnValue
@SchedulerSupport(SchedulerSupport.NONE)
@NonNull
fun BillingClient.querySkuDetailsAsync(
    sku: String,
    @BillingClient.SkuType skuType: String
): Single<SkuDetails> {
    // Queries a one-element list. An empty OK result fails with DEVELOPER_ERROR, because a throw
    // inside map becomes the Single's onError. If several details come back, only the first is
    // kept.
    return querySkusDetailsAsync(
        listOf(sku), skuType
    ).map { list ->
        list.firstOrNull()
            ?: throw QuerySkuDetailsException(
                BillingClient.BillingResponseCode.DEVELOPER_ERROR, "Empty list of SKUs"
            )
    }
}
