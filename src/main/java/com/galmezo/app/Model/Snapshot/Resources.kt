/*
 * Serializable record holding three required strings: favicon, name and url.
 */
package com.galmezo.app.Model.Snapshot

import kotlinx.serialization.Serializable

@Serializable
data class Resources(
    val favicon: String,
    val name: String,
    val url: String
)
