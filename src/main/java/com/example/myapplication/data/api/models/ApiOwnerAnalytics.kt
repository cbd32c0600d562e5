/*
 * Holds an owner's summary figures: earnings total, reservation counts, and earnings lists broken
 * down per month and per listing.
 */
package com.example.myapplication.data.api.models

data class ApiOwnerAnalytics(
    val total_earnings: Double,
    val total_reservations: Int,
    val active_reservations: Int,
    val pending_reservations: Int,
    val monthly_earnings: List<ApiMonthlyEarnings>,
    val earnings_by_listing: List<ApiEarningsByListing>
)
