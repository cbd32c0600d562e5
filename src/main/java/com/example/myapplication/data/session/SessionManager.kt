/*
 * Stores the login token and user fields under AppConfig keys in one private SharedPreferences
 * file and reads them back for the rest of the app. saveLoginSession writes all five values in one
 * apply(), so they are committed together without blocking the caller. isLoggedIn checks only the
 * token.
 */
package com.example.myapplication.data.session

import android.content.Context
import android.content.SharedPreferences
import com.example.myapplication.config.AppConfig
import com.example.myapplication.data.api.models.ApiUser

/**
 * Keeps the signed-in user in the app's SharedPreferences; a stored token means a session exists.
 */
class SessionManager(context: Context) {

    private val preferences: SharedPreferences =
        context.getSharedPreferences(AppConfig.PREF_NAME, Context.MODE_PRIVATE)

    fun saveLoginSession(token: String, user: ApiUser) {
        preferences.edit()
            .putString(AppConfig.AUTH_TOKEN_KEY, token)
            .putInt(AppConfig.USER_ID_KEY, user.id)
            .putString(AppConfig.USER_EMAIL_KEY, user.email)
            .putString(AppConfig.USER_NAME_KEY, user.name)
            .putString(AppConfig.USER_ROLE_KEY, user.role)
            .apply()
    }

    fun isLoggedIn(): Boolean = preferences.getString(AppConfig.AUTH_TOKEN_KEY, null) != null

    fun getUserRole(): String? = preferences.getString(AppConfig.USER_ROLE_KEY, null)

    fun getUserName(): String? = preferences.getString(AppConfig.USER_NAME_KEY, null)

    /**
     * With no token stored, getString returns its empty default and the Bearer prefix is still
     * added, so callers always get a non-null value.
     */
    fun getAuthHeader(): String = "Bearer ${preferences.getString(AppConfig.AUTH_TOKEN_KEY, "")}"
}
