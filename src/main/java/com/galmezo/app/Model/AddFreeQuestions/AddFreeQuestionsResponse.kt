/*
 * Result body holding a status code and message, either of which may be null.
 */
package com.galmezo.app.Model.AddFreeQuestions

data class AddFreeQuestionsResponse(
    val statusCode: Int?,
    val message: String?
)
