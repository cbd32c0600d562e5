/*
 * Pairs a month, kept as a string, with its earnings total.
 */
package com.example.myapplication.data.api.models

data class ApiMonthlyEarnings(
    val month: String,
    val earnings: Double
)
