/*
 * Carries sign-up fields; phone and role may be omitted, with role defaulting to customer.
 */
package com.example.myapplication.data.api.models

data class RegisterRequest(
    val name: String,
    val email: String,
    val password: String,
    val password_confirmation: String,
    val phone: String? = null,
    val role: String = "customer" // Default role
)
