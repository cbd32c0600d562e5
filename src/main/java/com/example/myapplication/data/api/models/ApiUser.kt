/*
 * Holds one user's account record and derives from its role the account types that user may pick.
 */
package com.example.myapplication.data.api.models

data class ApiUser(
    val id: Int,
    val name: String,
    val email: String,
    val phone: String?,
    val role: String,
    val account_type: String,
    val is_approved: Boolean,
    val created_at: String,
    val updated_at: String
) {
    fun getAvailableAccountTypes(): List<String> {
        // Matching is exact and case-sensitive, so any unlisted role, e.g. "Admin", gets only
        // customer.
        return when (role) {
            "admin" -> listOf("customer", "owner", "admin", "support")
            "support" -> listOf("customer", "support")
            "owner" -> listOf("customer", "owner")
            else -> listOf("customer")
        }
    }
}
