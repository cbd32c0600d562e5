/*
 * Holds one reservation: its code, dates kept as strings, price, status and guest contact; the
 * nested listing and user may be null.
 */
package com.example.myapplication.data.api.models

data class ApiReservation(
    val id: Int,
    val reservation_code: String,
    val user_id: Int,
    val listing_id: Int,
    val start_date: String,
    val end_date: String,
    val total_price: Double,
    val status: String,
    val guest_name: String,
    val guest_phone: String,
    val created_at: String,
    val updated_at: String,
    val listing: ApiListing?,
    val user: ApiUser?
)
