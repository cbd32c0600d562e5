/*
 * Declares the listings fetch. The caller supplies the whole Authorization value, such as
 * SessionManager.getAuthHeader().
 */
package com.example.myapplication.data.api.services

import com.example.myapplication.data.api.models.ApiListingResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header

interface ListingApiService {

    @GET("listings")
    suspend fun getListings(@Header("Authorization") authHeader: String): Response<ApiListingResponse>
}
