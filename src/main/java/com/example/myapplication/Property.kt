/*
 * Holds the fields the property list adapters need to show one listing.
 */
package com.example.myapplication

data class Property(
    val id: Int,
    val title: String,
    val location: String,
    val price: Int,
    val rating: Float,
    val bedrooms: Int,
    val bathrooms: Int,
    val guests: Int,
    val imageUrl: String
)
