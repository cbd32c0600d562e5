/*
 * Wraps a listing list with a success flag and message; data may be null.
 */
package com.example.myapplication.data.api.models

data class ApiListingResponse(
    val success: Boolean,
    val message: String,
    val data: List<ApiListing>?
)
