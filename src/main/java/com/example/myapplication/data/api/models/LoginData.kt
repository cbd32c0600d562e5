/*
 * Pairs the logged-in user with the token returned alongside them.
 */
package com.example.myapplication.data.api.models

data class LoginData(
    val user: ApiUser,
    val token: String
)
