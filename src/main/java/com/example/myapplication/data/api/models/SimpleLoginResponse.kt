/*
 * Login reply with token and user at top level, neither nullable.
 */
package com.example.myapplication.data.api.models

data class SimpleLoginResponse(
    val success: Boolean,
    val message: String,
    val token: String,
    val user: ApiUser
)
