/*
 * Bundles one subscription product's id, name, description, price and billing period.
 */
package com.galmezo.app.screens.paywallScreen

data class SubscriptionInfo(
    val productId: String,
    val name: String,
    val description: String,
    val price: String,
    val billingPeriod: String
)
