/*
 * Carries a scan's action and message; the timestamp, reservation code, guest name and title may
 * be null.
 */
package com.example.myapplication.data.api.models

data class ApiScanResult(
    val action: String,
    val message: String,
    val timestamp: String?,
    val reservation_code: String?,
    val guest_name: String?,
    val title: String?
)
