/*
 * Shows the premium offer screen, filling its texts from the server and using the BillingProcessor
 * for price, purchase and restore. onCreate picks the content id from the user language, starts
 * billing, wires the buttons and launches the content request. The request runs on an IO
 * coroutine, and its view updates switch back to the main thread. Billing callbacks arrive on this
 * activity as its IBillingHandler, and the price is filled only once onBillingInitialized fires.
 * onActivityResult passes results to bp first, and onDestroy releases bp and cancels the request
 * job.
 */
package com.fenberel.view

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.fenberel.R
import com.fenberel.data.dao.PremiumContents
import com.fenberel.data.retrofit.ApiClient
import com.fenberel.objects.UserDatas
import com.fenberel.util.visible
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.premium_layout.*
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException

class PremiumActivity : AppCompatActivity(), BillingProcessor.IBillingHandler {
    /**
     * Assigned and initialized in onCreate; onBillingInitialized, onActivityResult and onDestroy
     * all read it, so it must be set before any of them run.
     */
    lateinit var bp: BillingProcessor
    // Id of the premium content entry to show; "2" is the Turkish one
    var contentIdForLang = "1"
    // Cancelled in onDestroy, so a late answer no longer reaches the closed screen.
    private val contentJob = Job()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.premium_layout)
        // Compared as an exact string, so any other locale value keeps the default id "1".
        if (UserDatas.userLanguage == "tr_TR"){
            contentIdForLang = "2"
        }
        bp = BillingProcessor(this, "android.test.purchased" ,this)
        // The price text is not set here but in onBillingInitialized, once billing reports that it
        // is ready.
        bp.initialize()
        buy_button.setOnClickListener {
            bp.purchase(this,"android.test.purchased")
        }
        restore_button.setOnClickListener {
            bp.loadOwnedPurchasesFromGoogle()
        }
        close_dialog.setOnClickListener {
            finish()
        }
        // Called after contentIdForLang is decided above, so the id check on the response uses the
        // language choice.
        getPremiumContent()
    }

    private fun getPremiumContent() {
        val apiService = ApiClient.apiClient
        // A request that fails, e.g. with no route to the server, is logged and the layout's own
        // texts stay.
        val onFailure = CoroutineExceptionHandler { _, e -> Logger.e(e.message.toString()) }
        // The request runs on IO, and the views may only be touched inside the Main block below.
        CoroutineScope(Dispatchers.IO + contentJob).launch(onFailure) {
            val response = apiService.getPremiumContent()
            withContext(Dispatchers.Main) {
                try {
                    if (response.isSuccessful) {
                        val premiumContents : PremiumContents?= response.body()
                        // Nothing changes unless the returned entry's id matches; for example, a
                        // tr_TR user (id "2") who receives entry "1" keeps the layout's defaults.
                        if (premiumContents != null && premiumContents.id == contentIdForLang) {
                            premium_title.text = premiumContents.premiumTitle
                            premium_p1.text = premiumContents.premiumP1
                            premium_p2.text = premiumContents.premiumP2
                            premium_p3.text = premiumContents.premiumP3
                            // An empty fourth or fifth paragraph leaves its row as the layout set
                            // it; only non-empty ones are filled and made visible.
                            if (premiumContents.premiumP4 != ""){
                                premium_p4.text = premiumContents.premiumP4
                                premium_p4_layout.visible()
                            }
                            if (premiumContents.premiumP5 != ""){
                                premium_p5.text = premiumContents.premiumP5
                                premium_p5_layout.visible()
                            }
                            buy_button.text = premiumContents.premiumButtonText}
                    }
                } catch (e: HttpException) {
                    Logger.e(e.message.toString())
                } catch (e: Throwable) {
                    Logger.e(e.message.toString())
                }
            }
        }
    }

    override fun onBillingInitialized() {
        Logger.i("Billing is initialized")
        val productList = bp.getPurchaseListingDetails("android.test.purchased")
        price_section.text = getString(R.string.premium_price_text, productList.priceText)
    }

    override fun onPurchaseHistoryRestored() {
        Logger.i("Sub is restored")
    }

    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        // The purchase is only logged, and no premium state is stored here.
        Logger.i("Subbed, ${productId}, ${details?.purchaseInfo?.purchaseData?.purchaseToken}")
    }

    override fun onBillingError(errorCode: Int, error: Throwable?) {
        Logger.i("Billing Error: $errorCode ${error?.localizedMessage}")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // handleActivityResult returns false for results that are not billing results, and those
        // go to the default handling.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        // Releases the connection opened by bp.initialize in onCreate.
        bp.release()
        contentJob.cancel()
        super.onDestroy()
    }
}
