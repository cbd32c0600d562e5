/*
 * Pairs a success flag and message with a nullable reservation list.
 */
package com.example.myapplication.data.api.models

data class ApiReservationResponse(
    val success: Boolean,
    val message: String,
    val data: List<ApiReservation>?
)
