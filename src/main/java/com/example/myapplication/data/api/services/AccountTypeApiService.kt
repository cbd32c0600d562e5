package com.example.myapplication.data.api.services

/**
 * NetworkClient creates this service; nothing calls it yet, so it declares no endpoints.
 */
interface AccountTypeApiService
