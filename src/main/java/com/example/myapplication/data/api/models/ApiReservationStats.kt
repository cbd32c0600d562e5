/*
 * Holds reservation counts for four statuses: pending, confirmed, cancelled, completed.
 */
package com.example.myapplication.data.api.models

data class ApiReservationStats(
    val pending: Int,
    val confirmed: Int,
    val cancelled: Int,
    val completed: Int
)
