/*
 * Serializable answer record. Its snake_case property names have no @SerialName, so they are
 * written as the JSON keys.
 */
package com.galmezo.app.Model.Snapshot

import kotlinx.serialization.Serializable

@Serializable
data class Answer(
    val action: String,
    val category: String,
    val chat_id: String,
    val explanation: String,
    val final_answer: String,
    val follow_ups: List<String>,
    val main_step: String,
    val model: String,
    val option_choice: String,
    val question: String,
    val resources: List<Resources>,
    val steps: List<Steps>,
    val subject: String
)
