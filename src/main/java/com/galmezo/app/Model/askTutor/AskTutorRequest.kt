/*
 * Question paired with an optional chat id; both nullable, and unlike the serializable models
 * here, it carries no @Serializable annotation.
 */
package com.galmezo.app.Model.askTutor

data class AskTutorRequest(
    val chatId: String?,
    val question: String?
)
