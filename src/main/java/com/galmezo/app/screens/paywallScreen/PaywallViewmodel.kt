/*
 * Drives a subscription paywall on Google Play Billing: on creation it connects a BillingClient,
 * queries two subscription products, turns them into SubscriptionInfo items for the UI and
 * preselects the monthly one. The UI observes LiveData for connection status, offered
 * subscriptions, the current selection and a PurchaseState, and calls initiatePurchase with an
 * Activity to open the Play purchase sheet. Finished purchases come back through the client's
 * purchase listener into processPurchases, which sends each token to the backend through
 * APiRepository and acknowledges it with Play. initiatePurchase only works after the product query
 * has filled the stored ProductDetails list.
 */
package com.galmezo.app.screens.paywallScreen

import android.app.Activity
import android.app.Application
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.galmezo.app.Model.VerifyGoogle.VerifyGoogleRequest
import com.galmezo.app.MyApp
import com.galmezo.app.data.APiRepository

import kotlinx.coroutines.launch

class PaywallViewmodel(
    private val application : Application,private val aPiRepository: APiRepository
) : ViewModel() {

    companion object {
        /**
         * Builds the ViewModel from the Application stored under APPLICATION_KEY; the cast
         * requires the app's Application class to be MyApp, and the repository is taken from its
         * container.
         */
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                val application = this[APPLICATION_KEY] as MyApp
                val aPiRepository = application.container.aPiRepository
                PaywallViewmodel(
                    application = application,
                    aPiRepository = aPiRepository
                )
            }
        }
    }

    private val TAG = "PaywallViewModel"

    /**
     * Filled from the product query callback, which runs off the main thread, so it is updated
     * with postValue rather than value.
     */
    private val _availableSubscriptions = MutableLiveData<List<SubscriptionInfo>>()
    val availableSubscriptions: LiveData<List<SubscriptionInfo>> = _availableSubscriptions

    private val _isBillingConnected = MutableLiveData<Boolean>()
    val isBillingConnected: LiveData<Boolean> = _isBillingConnected

    /**
     * Null until selectProduct is called or a successful product query preselects the monthly
     * subscription.
     */
    private val _selectedSubscription = MutableLiveData<SubscriptionInfo?>()
    val selectedSubscription: LiveData<SubscriptionInfo?> = _selectedSubscription

    // Store ProductDetails for purchase flow
    private val _productDetailsList = MutableLiveData<List<ProductDetails>>()
    /**
     * Raw Play product objects are kept beside the display list because launching the billing flow
     * needs ProductDetails, not SubscriptionInfo.
     */
    val productDetailsList: LiveData<List<ProductDetails>> = _productDetailsList

    init {
        Log.d(TAG, "ViewModel initialized")
    }

    /**
     * Property initializers and init blocks run top to bottom, so this client exists before the
     * init block below starts the connection. The listener receives purchase updates after
     * launchBillingFlow; non-OK results and null lists are ignored here and do not change
     * purchaseState.
     */
    private val billingClient: BillingClient = BillingClient.newBuilder(application)
        .enablePendingPurchases()
        .setListener { billingResult, purchases ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                processPurchases(purchases)
            }
        }
        .build()

    init {
        connectToBillingService()
    }

    // Purchase state to track purchase progress
    sealed class PurchaseState {
        /**
         * Processing is set both when a flow is launched and when Play reports a purchase as
         * pending; Success is set only after the backend call completes without throwing.
         */
        object Idle : PurchaseState()
        data class Success(val purchase: Purchase) : PurchaseState()
        data class Error(val message: String) : PurchaseState()
        object Processing : PurchaseState()
    }

    private val _purchaseState = MutableLiveData<PurchaseState>()
    val purchaseState: LiveData<PurchaseState> = _purchaseState

    /**
     * Each purchase in the batch is handled on its own; states other than PURCHASED and PENDING,
     * such as UNSPECIFIED_STATE, match no branch and have no effect.
     */
    private fun processPurchases(purchases: List<Purchase>) {
        for (purchase in purchases) {
            when (purchase.purchaseState) {
                Purchase.PurchaseState.PURCHASED -> {
                    handlePurchaseSuccess(purchase)
                }
                Purchase.PurchaseState.PENDING -> {
                    _purchaseState.value = PurchaseState.Processing
                }
            }
        }
    }

    private fun handlePurchaseSuccess(purchase: Purchase) {
        try {
            // Verify purchase with backend
            val purchaseToken = purchase.purchaseToken
            // A purchase with no product ids sends an empty productId to the backend.
            val productId = purchase.products.firstOrNull() ?: ""

            // Verification runs in a coroutine, so this call returns at once and the
            // acknowledgement below is sent without waiting for the backend result; a false result
            // sets no state.
            verifyPurchaseWithBackend(purchaseToken, productId){ result ->
                if (result) {
                    // Update purchase state
                    _purchaseState.value = PurchaseState.Success(purchase)
                }

            }

            // Acknowledge the purchase
            acknowledgePurchase(purchase)
        } catch (e: Exception) {
            // Only synchronous failures land here, because backend errors are caught inside the
            // verification coroutine.
            Log.e(TAG, "Purchase handling error", e)
            _purchaseState.value = PurchaseState.Error("Purchase handling failed: ${e.message}")
        }
    }

    /**
     * Runs on viewModelScope, so the request is cancelled if the ViewModel is cleared, and
     * onFinished runs on the main dispatcher, which lets callers set LiveData with value. Any
     * exception reports false; any returned response, whatever its content, reports true.
     */
    fun verifyPurchaseWithBackend(purchaseToken: String, productId: String, onFinished:(Boolean)->Unit) {
        viewModelScope.launch {
            try {
                val requestData = VerifyGoogleRequest(
                    purchaseToken = purchaseToken,
                    productId = productId
                )
                val response = aPiRepository.verifyGoogle(request = requestData)
                Log.d("verifyPurchaseWithBackend","response" + response)
                onFinished(true)

            } catch (e: Exception) {
                onFinished(false)
                Log.d("verifyPurchaseWithBackend","error" + e.message)
            }
        }
    }

    /**
     * Play requires purchases to be acknowledged; the outcome is only logged, with no retry and no
     * change to purchaseState.
     */
    private fun acknowledgePurchase(purchase: Purchase) {
        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()

        billingClient.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                Log.d(TAG, "Purchase acknowledged successfully")
            } else {
                Log.e(TAG, "Purchase acknowledgement failed: ${billingResult.debugMessage}")
            }
        }
    }


    /**
     * Checks run in order: client connected, ProductDetails for the subscription's productId
     * present from the last query, then an offer token. Each failed check sets an Error and
     * returns before anything is launched.
     */
    fun initiatePurchase(activity: Activity, subscription: SubscriptionInfo) {
        if (!billingClient.isReady) {
            Log.e(TAG, "Billing client not ready")
            _purchaseState.value = PurchaseState.Error("Billing service not connected")
            return
        }

        val productDetails = _productDetailsList.value?.find {
            it.productId == subscription.productId
        } ?: run {
            Log.e(TAG, "Product details not found for ${subscription.productId}")
            _purchaseState.value = PurchaseState.Error("Product not available")
            return
        }

        // Only the first subscription offer is used, so when a product has several base plans or
        // offers, the first one listed is the one bought.
        val offerToken = productDetails.subscriptionOfferDetails?.firstOrNull()?.offerToken ?: run {
            Log.e(TAG, "No offer token found for ${subscription.productId}")
            _purchaseState.value = PurchaseState.Error("Subscription offer not available")
            return
        }

        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(
                listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .setOfferToken(offerToken)
                        .build()
                )
            )
            .build()

        try {
            // Processing is set before launching. An OK launch result only means the sheet opened;
            // the final outcome arrives later through the client's purchase listener.
            _purchaseState.value = PurchaseState.Processing
            val billingResult = billingClient.launchBillingFlow(activity, billingFlowParams)

            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                _purchaseState.value = PurchaseState.Error(
                    "Failed to launch billing flow: ${billingResult.debugMessage}"
                )
            }
        } catch (e: Exception) {
            Log.e(TAG, "Purchase initiation error", e)
            _purchaseState.value = PurchaseState.Error("Purchase initiation failed: ${e.message}")
        }
    }


    fun selectProduct(subscription: SubscriptionInfo) {
        _selectedSubscription.value = subscription
    }

    /**
     * Both callbacks can arrive off the main thread, hence postValue. A successful setup triggers
     * the product query, while a disconnect only marks the client as disconnected; reconnecting is
     * left to refreshSubscriptions.
     */
    private fun connectToBillingService() {
        Log.d(TAG, "Connecting to billing service")
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "Billing service connected successfully")
                    _isBillingConnected.postValue(true)
                    fetchAvailableSubscriptions()
                } else {
                    Log.e(TAG, "Billing service connection failed")
                    _isBillingConnected.postValue(false)
                }
            }

            override fun onBillingServiceDisconnected() {
                Log.d(TAG, "Billing service disconnected")
                _isBillingConnected.postValue(false)
            }
        })
    }

    /**
     * Queries both subscription products in one request. queryProductDetailsAsync returns at once
     * and its callback runs later, so the try only catches errors raised while starting the query,
     * not while handling its result.
     */
    fun fetchAvailableSubscriptions() {
        viewModelScope.launch {
            val productList = listOf(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId("answerai_yearly")
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build(),
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId("galmezo_monthly")
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build()
            )

            val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build()

            try {
                billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsList ->
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        // The whole product list is posted once per item inside map. Each item
                        // becomes a SubscriptionInfo priced from the first pricing phase of its
                        // first offer, falling back to "N/A". billingPeriod is Play's ISO 8601
                        // duration, for example P1M for one month or P1Y for one year.
                        val subscriptions = productDetailsList!!.map { productDetails ->
                            // Store the ProductDetails for purchase
                            _productDetailsList.postValue(productDetailsList)

                            SubscriptionInfo(
                                productId = productDetails.productId,
                                name = productDetails.title,
                                description = productDetails.description,
                                price = productDetails.subscriptionOfferDetails?.firstOrNull()
                                    ?.pricingPhases?.pricingPhaseList?.firstOrNull()
                                    ?.formattedPrice ?: "N/A",
                                billingPeriod = productDetails.subscriptionOfferDetails?.firstOrNull()
                                    ?.pricingPhases?.pricingPhaseList?.firstOrNull()
                                    ?.billingPeriod ?: "N/A"
                            )
                        }

                        Log.d(TAG, "Fetched Subscriptions: ${subscriptions.size}")
                        subscriptions.forEach {
                            Log.d(TAG, "Subscription: ${it.name}, Price: ${it.price}, Period: ${it.billingPeriod}, id: ${it.productId}}")
                        }

                        _availableSubscriptions.postValue(subscriptions)

                        // Preselects the monthly product when the query returns it; otherwise the
                        // previous selection is kept.
                        subscriptions.find { it.productId == "galmezo_monthly" }?.let { defaultSubscription ->
                            _selectedSubscription.postValue(defaultSubscription)
                        }
                    } else {
                        Log.e(TAG, "Failed to fetch subscriptions: ${billingResult.debugMessage}")
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error fetching subscriptions", e)
            }
        }
    }

    /**
     * Lets the UI retry. A ready client re-queries the products, while a disconnected one
     * reconnects first, and a successful reconnect runs the query itself.
     */
    fun refreshSubscriptions() {
        if (billingClient.isReady) {
            fetchAvailableSubscriptions()
        } else {
            connectToBillingService()
        }
    }
}
