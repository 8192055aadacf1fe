// Stand-in for Google Play Billing (com.android.billingclient.api), a billing service that needs
// the Play Store: only the members the app calls. The store's listing below is this stand-in's
// data. A purchase flow answers unpaid (user cancelled) unless a test has called
// approveNextPurchase(); then the purchases listener gets that one purchase as PURCHASED with a
// new token. Acknowledged tokens are kept in acknowledgedTokens.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.UUID

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    var isReady = false
        private set
    private val main = Handler(Looper.getMainLooper())

    /**
     * Marks the client ready and reports OK at once without reaching any store. The real client
     * binds to the Play Store service, can fail setup, and may later call
     * onBillingServiceDisconnected, which this stub never calls.
     */
    fun startConnection(stateListener: BillingClientStateListener) {
        isReady = true
        main.post { stateListener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK)) }
    }

    fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        // Looks up the fixed listing in the companion instead of asking Google Play. The product
        // type is ignored, and unknown IDs are dropped without an error.
        val found = params.products.mapNotNull { product -> listing.find { it.productId == product.productId } }
        main.post { listener.onProductDetailsResponse(BillingResult(BillingResponseCode.OK), found) }
    }

    /**
     * Shows no purchase screen and always returns OK. The activity and the offer token are
     * ignored.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val productId = params.productDetailsParamsList.first().productDetails.productId
        if (approved) {
            approved = false
            val purchase = Purchase(Purchase.PurchaseState.PURCHASED, UUID.randomUUID().toString(), listOf(productId))
            main.post { listener.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), listOf(purchase)) }
        } else {
            main.post { listener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED, "User cancelled"), null) }
        }
        return BillingResult(BillingResponseCode.OK)
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        // Accepts any token, even one that was never purchased, whereas Google Play checks the
        // token before it acknowledges it.
        acknowledgedTokens += params.purchaseToken
        main.post { listener.onAcknowledgePurchaseResponse(BillingResult(BillingResponseCode.OK)) }
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null

        /**
         * Does nothing here, while the real builder refuses to build unless this was called.
         */
        fun enablePendingPurchases() = this
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun build() = BillingClient(requireNotNull(listener))
    }

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
    }

    object ProductType {
        const val SUBS = "subs"
    }

    companion object {
        private val listing = listOf(
            ProductDetails("answerai_yearly", "Yearly", "A year of questions", "$59.99", "P1Y"),
            ProductDetails("galmezo_monthly", "Monthly", "A month of questions", "$9.99", "P1M")
        )

        @Volatile
        private var approved = false
        val acknowledgedTokens: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()

        /** Test hook: the next purchase flow is paid instead of cancelled. */
        fun approveNextPurchase() {
            approved = true
        }

        @JvmStatic
        fun newBuilder(context: Context) = Builder()
    }
}

class BillingResult(val responseCode: Int, val debugMessage: String = "")

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

fun interface ProductDetailsResponseListener {
    fun onProductDetailsResponse(billingResult: BillingResult, productDetailsList: List<ProductDetails>)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}

class ProductDetails(val productId: String, val title: String, val description: String, price: String, billingPeriod: String) {
    val subscriptionOfferDetails: List<SubscriptionOfferDetails>? =
        listOf(SubscriptionOfferDetails("$productId-offer", PricingPhases(listOf(PricingPhase(price, billingPeriod)))))

    class SubscriptionOfferDetails(val offerToken: String, val pricingPhases: PricingPhases)
    class PricingPhases(val pricingPhaseList: List<PricingPhase>)
    class PricingPhase(val formattedPrice: String, val billingPeriod: String)
}

class Purchase(val purchaseState: Int, val purchaseToken: String, val products: List<String>) {
    object PurchaseState {
        const val PURCHASED = 1
        const val PENDING = 2
    }
}

class QueryProductDetailsParams private constructor(val products: List<Product>) {
    class Builder internal constructor() {
        private var products = listOf<Product>()
        fun setProductList(products: List<Product>) = apply { this.products = products }
        fun build() = QueryProductDetailsParams(products)
    }

    class Product private constructor(val productId: String, val productType: String) {
        class Builder internal constructor() {
            private var productId = ""
            private var productType = ""
            fun setProductId(productId: String) = apply { this.productId = productId }
            fun setProductType(productType: String) = apply { this.productType = productType }
            fun build() = Product(productId, productType)
        }

        companion object {
            @JvmStatic
            fun newBuilder() = Builder()
        }
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(val productDetailsParamsList: List<ProductDetailsParams>) {
    class Builder internal constructor() {
        private var list = listOf<ProductDetailsParams>()
        fun setProductDetailsParamsList(list: List<ProductDetailsParams>) = apply { this.list = list }
        fun build() = BillingFlowParams(list)
    }

    class ProductDetailsParams private constructor(val productDetails: ProductDetails, val offerToken: String) {
        class Builder internal constructor() {
            private var productDetails: ProductDetails? = null
            private var offerToken = ""
            fun setProductDetails(productDetails: ProductDetails) = apply { this.productDetails = productDetails }
            fun setOfferToken(offerToken: String) = apply { this.offerToken = offerToken }
            fun build() = ProductDetailsParams(requireNotNull(productDetails), offerToken)
        }

        companion object {
            @JvmStatic
            fun newBuilder() = Builder()
        }
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams private constructor(val purchaseToken: String) {
    class Builder internal constructor() {
        private var purchaseToken = ""
        fun setPurchaseToken(purchaseToken: String) = apply { this.purchaseToken = purchaseToken }
        fun build() = AcknowledgePurchaseParams(purchaseToken)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
