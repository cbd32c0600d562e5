/*
 * Holds one listing's total earnings and reservation count, keyed by listing id and title.
 */
package com.example.myapplication.data.api.models

data class ApiEarningsByListing(
    val listing_id: Int,
    val listing_title: String,
    val total_earnings: Double,
    val reservation_count: Int
)
