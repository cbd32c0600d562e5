/*
 * Declares the owner endpoints: analytics, reservations with status updates and code scans, and
 * listings with a four-step creation flow and delete. Every call takes the full Authorization
 * header from the caller and returns the raw Response, so callers must check isSuccessful and the
 * body themselves. startListingCreation makes a draft, and its id is what the step calls and
 * deleteListing address by path. @JvmSuppressWildcards keeps Map<String, Any> bodies free of the ?
 * extends Object wildcard that Kotlin would otherwise emit, because Retrofit rejects wildcard
 * parameter types.
 */
package com.example.myapplication.data.api.services

import com.example.myapplication.data.api.models.ApiListing
import com.example.myapplication.data.api.models.ApiListingResponse
import com.example.myapplication.data.api.models.ApiOwnerAnalytics
import com.example.myapplication.data.api.models.ApiReservation
import com.example.myapplication.data.api.models.ApiReservationResponse
import com.example.myapplication.data.api.models.ApiResponse
import com.example.myapplication.data.api.models.ApiScanResult
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Owner endpoints. The wizard steps send the maps their activities build.
 */
@JvmSuppressWildcards
interface OwnerApiService {

    @GET("owner/analytics")
    suspend fun getOwnerAnalytics(@Header("Authorization") authHeader: String): Response<ApiResponse<ApiOwnerAnalytics>>

    @GET("owner/reservations")
    suspend fun getOwnerReservations(@Header("Authorization") authHeader: String): Response<ApiReservationResponse>

    /**
     * The new status goes in a string map body, and the updated reservation comes back wrapped in
     * ApiResponse.
     */
    @PUT("owner/reservations/{id}/status")
    suspend fun updateReservationStatus(
        @Header("Authorization") authHeader: String,
        @Path("id") reservationId: Int,
        @Body statusUpdate: Map<String, String>
    ): Response<ApiResponse<ApiReservation>>

    /**
     * The typed code goes in a string map for the given reservation id. ApiScanResult carries the
     * action and message that the scanner screen shows.
     */
    @POST("owner/reservations/{id}/scan")
    suspend fun scanReservationCode(
        @Header("Authorization") authHeader: String,
        @Path("id") reservationId: Int,
        @Body code: Map<String, String>
    ): Response<ApiResponse<ApiScanResult>>

    @GET("owner/listings")
    suspend fun getOwnerListings(@Header("Authorization") authHeader: String): Response<ApiListingResponse>

    /**
     * Takes no body. The returned ApiListing's id is what the four step calls need.
     */
    @POST("owner/listings")
    suspend fun startListingCreation(@Header("Authorization") authHeader: String): Response<ApiResponse<ApiListing>>

    @POST("owner/listings/{id}/step1")
    suspend fun storeStep1(
        @Header("Authorization") authHeader: String,
        @Path("id") listingId: Int,
        @Body stepData: Map<String, Any>
    ): Response<ApiResponse<ApiListing>>

    @POST("owner/listings/{id}/step2")
    suspend fun storeStep2(
        @Header("Authorization") authHeader: String,
        @Path("id") listingId: Int,
        @Body stepData: Map<String, Any>
    ): Response<ApiResponse<ApiListing>>

    @POST("owner/listings/{id}/step3")
    suspend fun storeStep3(
        @Header("Authorization") authHeader: String,
        @Path("id") listingId: Int,
        @Body stepData: Map<String, Any>
    ): Response<ApiResponse<ApiListing>>

    @POST("owner/listings/{id}/step4")
    suspend fun storeStep4(
        @Header("Authorization") authHeader: String,
        @Path("id") listingId: Int,
        @Body stepData: Map<String, Any>
    ): Response<ApiResponse<ApiListing>>

    /**
     * The response data is typed Any because it is not read as a specific model.
     */
    @DELETE("owner/listings/{id}")
    suspend fun deleteListing(
        @Header("Authorization") authHeader: String,
        @Path("id") listingId: Int
    ): Response<ApiResponse<Any>>
}
