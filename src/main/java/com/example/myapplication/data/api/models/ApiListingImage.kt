/*
 * Links an image path to its listing through listing_id, with a sort_order value.
 */
package com.example.myapplication.data.api.models

data class ApiListingImage(
    val id: Int,
    val listing_id: Int,
    val path: String,
    val sort_order: Int
)
