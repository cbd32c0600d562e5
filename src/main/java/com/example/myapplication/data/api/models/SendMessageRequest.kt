/*
 * Message body; Gson annotations map camelCase properties to snake_case JSON keys, and listingId
 * is optional.
 */
package com.example.myapplication.data.api.models

import com.google.gson.annotations.SerializedName

data class SendMessageRequest(
    @SerializedName("recipient_id") val recipientId: Int,
    @SerializedName("listing_id") val listingId: Int? = null,
    @SerializedName("content") val content: String
)
