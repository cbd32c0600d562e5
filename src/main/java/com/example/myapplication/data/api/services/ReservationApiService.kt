/*
 * Declares the reservations fetch. Callers pass the full Authorization value, as
 * SessionManager.getAuthHeader() builds it.
 */
package com.example.myapplication.data.api.services

import com.example.myapplication.data.api.models.ApiReservationResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header

interface ReservationApiService {

    @GET("reservations")
    suspend fun getReservations(@Header("Authorization") authHeader: String): Response<ApiReservationResponse>
}
