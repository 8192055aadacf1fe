/*
 * Serializable record of detailed, short and transition strings plus a latex_used flag.
 */
package com.galmezo.app.Model.Snapshot

import kotlinx.serialization.Serializable

@Serializable
data class Steps(
    val detailed: String,
    val latex_used: Boolean,
    val short: String,
    val transition: String
)
