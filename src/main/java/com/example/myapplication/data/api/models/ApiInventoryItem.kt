/*
 * Holds one inventory item of a listing; description may be null, and the timestamps stay plain
 * strings.
 */
package com.example.myapplication.data.api.models

data class ApiInventoryItem(
    val id: Int,
    val listing_id: Int,
    val name: String,
    val description: String?,
    val quantity: Int,
    val condition: String,
    val created_at: String,
    val updated_at: String
)
