package com.example.myapplication.data.api

import android.util.Log
import com.example.myapplication.config.AppConfig
import com.example.myapplication.data.api.services.AccountTypeApiService
import com.example.myapplication.data.api.services.AuthApiService
import com.example.myapplication.data.api.services.ListingApiService
import com.example.myapplication.data.api.services.MessageApiService
import com.example.myapplication.data.api.services.OwnerApiService
import com.example.myapplication.data.api.services.ReservationApiService
import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Built once, on first access. Every service below shares this one client and Retrofit instance.
 */
object NetworkClient {
    
    // Logging interceptor for debugging
    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        // BASIC logs each call's method, URL, status and size, but no headers or bodies, which
        // carry passwords, tokens and personal data.
        level = HttpLoggingInterceptor.Level.BASIC
    }
    
    // Debug interceptor to log all requests
    private val debugInterceptor = Interceptor { chain ->
        val request = chain.request()
        Log.d("NetworkClient", "Request URL: ${request.url}")
        Log.d("NetworkClient", "Request Method: ${request.method}")
        // Only the header names are logged, so the Authorization token stays out of the log.
        // Interceptors run in the order they were added, so the Accept and Content-Type headers
        // added later are missing from this log.
        Log.d("NetworkClient", "Request Headers: ${request.headers.names()}")
        
        val response = chain.proceed(request)
        Log.d("NetworkClient", "Response Code: ${response.code}")
        Log.d("NetworkClient", "Response Headers: ${response.headers.names()}")
        
        response
    }
    
    // OkHttp client with timeouts and logging
    private val okHttpClient = OkHttpClient.Builder()
        .addInterceptor(debugInterceptor)
        .addInterceptor(loggingInterceptor)
        .addInterceptor { chain ->
            val original = chain.request()
            // addHeader appends rather than replaces, so a request that already sets one of these
            // sends it twice.
            val requestBuilder = original.newBuilder()
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json")
            
            val request = requestBuilder.build()
            chain.proceed(request)
        }
        .connectTimeout(AppConfig.CONNECT_TIMEOUT, TimeUnit.SECONDS)
        .readTimeout(AppConfig.READ_TIMEOUT, TimeUnit.SECONDS)
        .writeTimeout(AppConfig.WRITE_TIMEOUT, TimeUnit.SECONDS)
        .build()
    
    // Gson instance with custom configuration
    private val gson = GsonBuilder()
        .setDateFormat(AppConfig.DATETIME_FORMAT)
        .create()
    
    // Retrofit instance
    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(AppConfig.BASE_URL)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()
    
    // Service instances
    val authApiService: AuthApiService = retrofit.create(AuthApiService::class.java)
    /**
     * All services share one OkHttp client, so they share its timeouts, headers and connection
     * pool.
     */
    val listingApiService: ListingApiService = retrofit.create(ListingApiService::class.java)
    val reservationApiService: ReservationApiService = retrofit.create(ReservationApiService::class.java)
    val messageApiService: MessageApiService = retrofit.create(MessageApiService::class.java)
    val accountTypeApiService: AccountTypeApiService = retrofit.create(AccountTypeApiService::class.java)
    val ownerApiService: OwnerApiService = retrofit.create(OwnerApiService::class.java)
}
