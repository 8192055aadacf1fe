/*
 * Converts between the stored integer and the enum in both directions. getReactionRawValue gives
 * the integer to send, and fromInt reads one back, where null, 0 or a value such as 2 all give
 * none.
 */
package com.galmezo.app.screens.Snapshot

/**
 * The reaction as the server stores it in Snapshot.reaction; a missing or unknown value is none.
 */
enum class AnswerReaction(private val rawValue: Int) {
    LIKE(1),
    DISLIKE(-1),
    none(0);

    fun getReactionRawValue(): Int {
        return rawValue
    }

    companion object {
        fun fromInt(value: Int?): AnswerReaction {
            return entries.firstOrNull { it.rawValue == value } ?: none
        }
    }
}
