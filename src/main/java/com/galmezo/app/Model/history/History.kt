/*
 * Holds one serializable chat history record, with its conversations, owner and timestamps.
 */
package com.galmezo.app.Model.history

import kotlinx.serialization.Serializable

/**
 * JSON keys must match these property names exactly, including _id and __v.
 */
@Serializable
data class History(
    val _id:String,
    val chatName:String,
    val chatType:String,
    val conversations:List<String>,
    val user:String,
    val createdAt:String,
    val updatedAt:String,
    val __v:Int,
    val file:String,
    val worksheet:String

)
