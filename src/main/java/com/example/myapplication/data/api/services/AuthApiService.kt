/*
 * Declares the login POST. The credentials map is the body, and the raw Response keeps error
 * bodies readable.
 */
package com.example.myapplication.data.api.services

import com.example.myapplication.data.api.models.LoginResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface AuthApiService {

    @POST("auth/login")
    suspend fun login(@Body credentials: Map<String, String>): Response<LoginResponse>
}
