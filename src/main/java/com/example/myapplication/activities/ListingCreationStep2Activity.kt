/*
 * Second screen of the listing creation flow. It reads the listing id and type from the launching
 * intent and closes at once if the id is missing. When the next button is tapped, it sends a map
 * of step fields for that listing to the owner API. A response with data opens step 3 with the
 * same id and type. A failed response or a thrown exception only shows a toast and keeps the user
 * here.
 */
package com.example.myapplication.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.myapplication.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.example.myapplication.data.api.NetworkClient
import com.example.myapplication.data.session.SessionManager
import kotlinx.coroutines.launch

class ListingCreationStep2Activity : AppCompatActivity() {
    
    private lateinit var sessionManager: SessionManager
    /**
     * Zero doubles as "missing": getIntExtra falls back to it, and onCreate rejects it as an
     * invalid listing.
     */
    private var listingId: Int = 0
    /**
     * Only forwarded to step 3. An absent extra becomes an empty string.
     */
    private var listingType: String = ""

    private lateinit var buttonNext: MaterialButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_listing_creation_step2)

        listingId = intent.getIntExtra("listing_id", 0)
        listingType = intent.getStringExtra("listing_type") ?: ""
        
        // Returning here leaves sessionManager and buttonNext uninitialised. This is harmless only
        // because no listener or coroutine exists yet to touch them.
        if (listingId == 0) {
            Toast.makeText(this, "Invalid listing", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        sessionManager = SessionManager(this)

        // setupViews must run before setupClickListeners, because the listener goes on the
        // lateinit button that setupViews assigns.
        setupViews()
        setupClickListeners()
        setupToolbar()
    }

    private fun setupViews() {
        buttonNext = findViewById(R.id.buttonNext)
    }

    private fun setupClickListeners() {
        buttonNext.setOnClickListener {
            saveStep2()
        }
    }

    private fun setupToolbar() {
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    private fun saveStep2() {
        // Each tap launches its own coroutine and request. The coroutine runs on the main thread
        // and is cancelled when the activity is destroyed, so the toasts and startActivity need no
        // thread switch.
        lifecycleScope.launch {
            try {
                val authHeader = sessionManager.getAuthHeader()
                
                // Create step 2 data
                val stepData = mapOf(
                    "guests" to 2,
                    "room_type" to "studio",
                    "beds" to listOf("queen"),
                    "toilet_bath" to "private",
                    "amenities" to listOf("wifi", "air_conditioning"),
                    "safety" to listOf("smoke_alarm"),
                    "price_per_night" to 2500.0
                )
                
                val response = NetworkClient.ownerApiService.storeStep2(authHeader, listingId, stepData)
                
                // Both a 2xx status and a non-null data field are required. A 2xx reply without
                // data shows the failure toast.
                if (response.isSuccessful && response.body()?.data != null) {
                    // Navigate to step 3
                    val intent = Intent(this@ListingCreationStep2Activity, ListingCreationStep3Activity::class.java)
                    intent.putExtra("listing_id", listingId)
                    intent.putExtra("listing_type", listingType)
                    // This screen is not finished here, so pressing back on step 3 returns to it.
                    startActivity(intent)
                } else {
                    Toast.makeText(this@ListingCreationStep2Activity, "Failed to save step 2", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(this@ListingCreationStep2Activity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
