/*
 * Holds one listing's earnings total and reservation count, keyed by listing_id.
 */
package com.example.myapplication.data.api.models

data class ApiListingEarnings(
    val listing_id: Int,
    val listing_title: String,
    val total_earnings: Double,
    val reservation_count: Int
)
