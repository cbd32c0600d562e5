/*
 * Wraps a login reply whose user-and-token payload may be null.
 */
package com.example.myapplication.data.api.models

data class LoginResponse(
    val success: Boolean,
    val message: String,
    val data: LoginData?
)
