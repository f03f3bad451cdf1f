/*
 * Runs each rxbilling call once against a client that sells the four products listed in main, with
 * the SKU type and SKUs taken from the command line. Every result or error is printed. Nothing is
 * bought, so the two purchase queries print empty lists.
 */
package fr.quaratra.rxbilling.example

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.RewardLoadParams
import com.android.billingclient.api.SkuDetails
import fr.quaratra.rxbilling.loadRewardedSkuAsync
import fr.quaratra.rxbilling.queryPurchaseHistoryAsync
import fr.quaratra.rxbilling.queryPurchasesAsync
import fr.quaratra.rxbilling.querySkuDetailsAsync
import fr.quaratra.rxbilling.querySkusDetailsAsync

/**
 * An app's use of rxbilling on the Billing Library stand-in: `Example <skuType> <sku>...`.
 */
fun main(args: Array<String>) {
    // With no arguments it stops after the usage line; with only a type, skus is empty and the
    // per-SKU loop does nothing.
    if (args.isEmpty()) return println("usage: Example <inapp|subs> <sku>...")
    val skuType = args[0]
    val skus = args.drop(1)
    val client = BillingClient(
        listOf(
            SkuDetails("coins_100", BillingClient.SkuType.INAPP, "0.99 EUR"),
            SkuDetails("coins_500", BillingClient.SkuType.INAPP, "3.99 EUR"),
            SkuDetails("remove_ads", BillingClient.SkuType.INAPP, "1.99 EUR"),
            SkuDetails("premium_monthly", BillingClient.SkuType.SUBS, "4.99 EUR")
        )
    )

    // Only SKUs that are both in the catalog and of skuType come back, so `Example inapp coins_100
    // premium_monthly` prints coins_100 alone.
    client.querySkusDetailsAsync(skus, skuType).subscribe({ list ->
        list.forEach { println("found ${it.sku}: ${it.price}") }
    }, ::printError)
    skus.forEach { sku ->
        client.querySkuDetailsAsync(sku, skuType)
            .flatMapCompletable { details ->
                println("details of ${details.sku}: ${details.price}")
                // These details come from the client's own catalog, so the load finds them there
                // and completes instead of failing with ITEM_UNAVAILABLE.
                client.loadRewardedSkuAsync(RewardLoadParams(details))
            }
            .subscribe({ println("rewarded SKU $sku loaded") }, ::printError)
    }
    client.queryPurchasesAsync(skuType).subscribe({ println("purchases: $it") }, ::printError)
    client.queryPurchaseHistoryAsync(skuType).subscribe({ println("purchase history: $it") }, ::printError)
}

/**
 * For example: "QuerySkuDetailsException: SKU details query failed with response code 5: Unknown
 * SKU type: games".
 */
private fun printError(error: Throwable) = println("${error.javaClass.simpleName}: ${error.message}")
