/*
 * Carries one listing as the API sends it; coordinates, phones, price, rating, details and images
 * may each be null, so callers must check them.
 */
package com.example.myapplication.data.api.models

/**
 * Timestamps stay raw strings and details is an untyped map, so any parsing is left to callers.
 */
data class ApiListing(
    val id: Int,
    val name: String,
    val description: String,
    val city: String,
    val province: String,
    val address: String,
    val latitude: Double?,
    val longitude: Double?,
    val type: String,
    val status: String,
    val phone: String?,
    val alt_phone: String?,
    val price: Double?,
    val user_id: Int,
    val average_rating: Double?,
    val total_reviews: Int?,
    val created_at: String,
    val updated_at: String,
    val details: Map<String, Any>?,
    val images: List<ApiListingImage>?
)
