package com.example.myapplication.data.api.models

// Reservation Request Model
data class CreateReservationRequest(
    val listing_id: Int,
    val start_date: String,
    val end_date: String,
    val guest_name: String,
    val guest_phone: String,
    val total_price: Double
)
