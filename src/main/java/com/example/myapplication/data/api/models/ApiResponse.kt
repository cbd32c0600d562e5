/*
 * Wraps a success flag and message around an optional payload of type T.
 */
package com.example.myapplication.data.api.models

data class ApiResponse<T>(
    val success: Boolean,
    val message: String,
    val data: T?
)
