/*
 * Serializable wrapper whose only field is one feedback string.
 */
package com.galmezo.app.Model.feedback

import kotlinx.serialization.Serializable

@Serializable
data class FeedBackRequest(val feedback: String)
