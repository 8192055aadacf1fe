/*
 * Holds a purchase token and product id together as one kotlinx-serializable value.
 */
package com.galmezo.app.Model.VerifyGoogle

import kotlinx.serialization.Serializable

@Serializable
data class VerifyGoogleRequest(
    val purchaseToken: String,
    val productId: String
)
