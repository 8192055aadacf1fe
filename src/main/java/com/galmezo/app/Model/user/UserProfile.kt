package com.galmezo.app.Model.user

import kotlinx.serialization.Serializable

/**
 * subscription may be null, but with no default its key must still be present.
 */
@Serializable
data class UserProfile( // data class to represent the structure of the JSON object
    val userId: String, // user ID
    val id:String,
    val email:String,
    val privacyPolicy: Boolean,
    val balance: Int, // user's balance
    val subscription: Boolean?,
    val paymentMethod:String,

)
