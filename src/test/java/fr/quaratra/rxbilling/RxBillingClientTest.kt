/*
 * Runs each rxbilling extension of BillingClient through RxJava test consumers against one catalog
 * of two in-app products and one subscription. Results are filtered by SKU type. Unknown SKUs or
 * types end in the call's own exception class, carrying the billing response code and debug
 * message. Purchases only count once added to the client's lists. JUnit 5 makes a new instance for
 * each test, so purchases added in one test never reach another.
 */
package fr.quaratra.rxbilling

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode.DEVELOPER_ERROR
import com.android.billingclient.api.BillingClient.BillingResponseCode.ITEM_UNAVAILABLE
import com.android.billingclient.api.BillingClient.SkuType.Companion.INAPP
import com.android.billingclient.api.BillingClient.SkuType.Companion.SUBS
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.RewardLoadParams
import com.android.billingclient.api.SkuDetails
import fr.quaratra.rxbilling.exception.LoadRewardedSkuException
import fr.quaratra.rxbilling.exception.QueryPurchaseHistoryException
import fr.quaratra.rxbilling.exception.QuerySkuDetailsException
import fr.quaratra.rxbilling.exception.RetrievePurchasesException
import io.reactivex.observers.BaseTestConsumer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class RxBillingClientTest {

    private val coins = SkuDetails("coins", INAPP, "0.99 EUR")
    private val gems = SkuDetails("gems", INAPP, "1.99 EUR")
    private val premium = SkuDetails("premium", SUBS, "4.99 EUR")
    private val client = BillingClient(listOf(coins, gems, premium))

    /**
     * assertError passes only if the consumer failed with a single error of class E, so the cast
     * holds. Being reified is what lets E::class.java be read inside this inline function.
     */
    private inline fun <reified E : Throwable> BaseTestConsumer<*, *>.error(): E =
        assertError(E::class.java).errors().single() as E

    @Test
    fun `querySkusDetailsAsync gives the catalog details of the asked type`() {
        // The asked order does not matter: premium drops out for being SUBS and unknown for being
        // absent. The result keeps catalog order, coins before gems, although gems was asked
        // first.
        client.querySkusDetailsAsync(listOf("gems", "premium", "unknown", "coins"), INAPP).test()
            .assertResult(listOf(coins, gems))
    }

    @Test
    fun `querySkuDetailsAsync gives one sku's details and fails on an unknown sku`() {
        client.querySkuDetailsAsync("premium", SUBS).test().assertResult(premium)
        // An SKU missing from the catalog leaves an empty details list, which the single-SKU call
        // reports as DEVELOPER_ERROR with this message rather than emitting anything.
        with(client.querySkuDetailsAsync("unknown", INAPP).test().error<QuerySkuDetailsException>()) {
            assertEquals(DEVELOPER_ERROR to "Empty list of SKUs", responseCode to debugMessage)
        }
    }

    @Test
    fun `queryPurchasesAsync gives the purchases of the asked type`() {
        client.queryPurchasesAsync(INAPP).test().assertResult(emptyList())
        // Purchases are kept when their SKU is one of the catalog SKUs of the asked type, so
        // premium (SUBS) is left out and the added order stays.
        client.purchases += listOf(Purchase("coins"), Purchase("premium"), Purchase("gems"))
        client.queryPurchasesAsync(INAPP).test().assertResult(listOf(Purchase("coins"), Purchase("gems")))
    }

    @Test
    fun `queryPurchaseHistoryAsync gives the history records of the asked type`() {
        client.queryPurchaseHistoryAsync(SUBS).test().assertResult(emptyList())
        // coins is an in-app SKU in the catalog, so a SUBS query keeps only premium.
        client.purchaseHistory += listOf(PurchaseHistoryRecord("coins"), PurchaseHistoryRecord("premium"))
        client.queryPurchaseHistoryAsync(SUBS).test().assertResult(listOf(PurchaseHistoryRecord("premium")))
    }

    @Test
    fun `loadRewardedSkuAsync completes for catalog details only`() {
        client.loadRewardedSkuAsync(RewardLoadParams(gems)).test().assertResult()
        // unsold has a valid type but is not in the catalog, so the load answers ITEM_UNAVAILABLE.
        // SkuDetails is a data class, so that catalog check compares sku, type and price together.
        val unsold = SkuDetails("unsold", INAPP, "2.99 EUR")
        with(client.loadRewardedSkuAsync(RewardLoadParams(unsold)).test().error<LoadRewardedSkuException>()) {
            assertEquals(ITEM_UNAVAILABLE, responseCode)
        }
    }

    @Test
    fun `an unknown sku type fails each single with its own exception`() {
        // The type is checked before any lookup, so even coins, which is in the catalog, fails.
        // Each call wraps the same DEVELOPER_ERROR in its own exception class.
        val expected = DEVELOPER_ERROR to "Unknown SKU type: games"
        with(client.querySkusDetailsAsync(listOf("coins"), "games").test().error<QuerySkuDetailsException>()) {
            assertEquals(expected, responseCode to debugMessage)
        }
        with(client.querySkuDetailsAsync("coins", "games").test().error<QuerySkuDetailsException>()) {
            assertEquals(expected, responseCode to debugMessage)
        }
        with(client.queryPurchasesAsync("games").test().error<RetrievePurchasesException>()) {
            assertEquals(expected, responseCode to debugMessage)
        }
        with(client.queryPurchaseHistoryAsync("games").test().error<QueryPurchaseHistoryException>()) {
            assertEquals(expected, responseCode to debugMessage)
        }
    }
}
