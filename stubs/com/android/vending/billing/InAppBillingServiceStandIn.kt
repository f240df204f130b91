/*
 * Stand-in for the store's in-app billing service, which no store provides here. It answers
 * unpaid: billing is supported, every product asked for is listed with a price, nothing is owned
 * and every buy request is refused. The host binds it for the billing intent.
 */
package com.android.vending.billing

import android.os.Bundle
import org.json.JSONObject

class InAppBillingServiceStandIn : IInAppBillingService.Stub() {

    companion object {
        const val PRICE = "$1.99"
        private const val RESULT_OK = 0
        private const val RESULT_ERROR = 6
        private const val RESULT_ITEM_NOT_OWNED = 8
    }

    override fun isBillingSupported(apiVersion: Int, packageName: String?, type: String?) = RESULT_OK

    override fun isBillingSupportedExtraParams(apiVersion: Int, packageName: String?, type: String?, extraParams: Bundle?) =
        RESULT_OK

    /**
     * Every product gets its own id as title and the same fixed price of 1.99 USD (1,990,000
     * micros), unlike the Play service, which reads these from the store listing.
     */
    override fun getSkuDetails(apiVersion: Int, packageName: String?, type: String?, skusBundle: Bundle?): Bundle {
        val details = skusBundle?.getStringArrayList("ITEM_ID_LIST").orEmpty().map { productId ->
            JSONObject()
                .put("productId", productId)
                .put("type", type)
                .put("title", productId)
                .put("price", PRICE)
                .put("price_currency_code", "USD")
                .put("price_amount_micros", 1_990_000L)
                .toString()
        }
        return response(RESULT_OK).apply { putStringArrayList("DETAILS_LIST", ArrayList(details)) }
    }

    override fun getPurchases(apiVersion: Int, packageName: String?, type: String?, continuationToken: String?) =
        noPurchases()

    override fun getPurchaseHistory(
        apiVersion: Int, packageName: String?, type: String?, continuationToken: String?, extraParams: Bundle?
    ) = noPurchases()

    /**
     * Only RESPONSE_CODE 6 is returned and no BUY_INTENT PendingIntent, so no purchase screen can
     * open; Play's service returns a BUY_INTENT on success.
     */
    override fun getBuyIntent(
        apiVersion: Int, packageName: String?, sku: String?, type: String?, developerPayload: String?
    ) = response(RESULT_ERROR)

    override fun getBuyIntentToReplaceSkus(
        apiVersion: Int, packageName: String?, oldSkus: MutableList<String>?, newSku: String?, type: String?,
        developerPayload: String?
    ) = response(RESULT_ERROR)

    override fun getBuyIntentExtraParams(
        apiVersion: Int, packageName: String?, sku: String?, type: String?, developerPayload: String?,
        extraParams: Bundle?
    ) = response(RESULT_ERROR)

    override fun consumePurchase(apiVersion: Int, packageName: String?, purchaseToken: String?) = RESULT_ITEM_NOT_OWNED

    override fun stub(apiVersion: Int, packageName: String?, type: String?) = RESULT_OK

    private fun noPurchases() = response(RESULT_OK).apply {
        putStringArrayList("INAPP_PURCHASE_DATA_LIST", ArrayList())
        putStringArrayList("INAPP_DATA_SIGNATURE_LIST", ArrayList())
    }

    private fun response(code: Int) = Bundle().apply { putInt("RESPONSE_CODE", code) }
}
