/*
 * Holds a current account type, the available types and a role; Gson fills each field by its exact
 * snake_case name.
 */
package com.example.myapplication.data.api.models

data class AccountTypeInfo(
    val current_type: String,
    val available_types: List<String>,
    val role: String
)
