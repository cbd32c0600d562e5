package com.example.myapplication.config

object AppConfig {
    /**
     * Keep the trailing slash. Retrofit rejects a base URL without one, and endpoint paths resolve
     * relative to it. The system property app.base_url, when set, names another server.
     */
    val BASE_URL: String = System.getProperty("app.base_url") ?: "https://app-backend.example/api/"
    
    
    // Image base URL for serving images
    const val IMAGE_BASE_URL = "https://app-backend.example/storage"

    // API Configuration
    const val API_VERSION = "v1"
    /**
     * NetworkClient reads these three values as seconds.
     */
    const val CONNECT_TIMEOUT = 30L
    const val READ_TIMEOUT = 30L
    const val WRITE_TIMEOUT = 30L
    
    // Pagination
    const val DEFAULT_PAGE_SIZE = 20
    const val MAX_PAGE_SIZE = 100
    
    // Image Upload
    const val PROPERTY_IMAGE_SIZE = 400
    const val PROFILE_IMAGE_SIZE = 200
    
    // QR Code
    const val QR_CODE_SIZE = 256
    const val QR_CODE_FORMAT = "PNG"
    
    // Date/Time Format
    const val DATE_FORMAT = "yyyy-MM-dd"
    /**
     * NetworkClient's Gson reads and writes Date fields with this pattern, so server timestamps
     * must match it.
     */
    const val DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss"
    const val DISPLAY_DATE_FORMAT = "MMM dd, yyyy"
    const val DISPLAY_DATETIME_FORMAT = "MMM dd, yyyy HH:mm"
    
    // Currency
    const val CURRENCY_CODE = "PHP"
    const val CURRENCY_SYMBOL = "\u20b1"
    
    // Feature Flags
    const val ENABLE_PUSH_NOTIFICATIONS = true
    const val ENABLE_QR_SCANNING = true
    const val ENABLE_ANALYTICS = true
    const val ENABLE_OFFLINE_MODE = false
    const val USE_LOCAL_DATABASE = false
    
    // Shared Preferences Keys
    const val PREF_NAME = "habea_preferences"
    const val AUTH_TOKEN_KEY = "auth_token"
    const val USER_ID_KEY = "user_id"
    const val USER_EMAIL_KEY = "user_email"
    const val USER_NAME_KEY = "user_name"
    const val USER_ROLE_KEY = "user_role"
    
    // Validation Rules
    const val MIN_PASSWORD_LENGTH = 8
    const val MAX_NAME_LENGTH = 255
    const val MAX_DESCRIPTION_LENGTH = 1000
    
    // Loyalty Points
    const val POINTS_PER_BOOKING = 100
    const val POINTS_PER_REVIEW = 50
    const val POINTS_PER_REFERRAL = 200
}
