/*
 * Final screen of the listing creation flow. It checks the listing id from the intent, then on the
 * finish button posts the photo list for that listing. A successful response with data shows a
 * confirmation and jumps to the owner listings screen, clearing the flow's screens above it.
 * Failure or an exception keeps the user here with a toast, so the button can be tapped again.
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

class ListingCreationStep4Activity : AppCompatActivity() {
    
    private lateinit var sessionManager: SessionManager
    /**
     * Zero is the getIntExtra default, so a missing extra and an explicit 0 are treated the same.
     */
    private var listingId: Int = 0
    private var listingType: String = ""

    private lateinit var buttonFinish: MaterialButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_listing_creation_step4)

        listingId = intent.getIntExtra("listing_id", 0)
        listingType = intent.getStringExtra("listing_type") ?: ""
        
        // Finishing before sessionManager is set means nothing below may run on this path.
        if (listingId == 0) {
            Toast.makeText(this, "Invalid listing", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        sessionManager = SessionManager(this)

        // setupViews assigns buttonFinish, which setupClickListeners then uses, so these two calls
        // cannot be swapped.
        setupViews()
        setupClickListeners()
        setupToolbar()
    }

    private fun setupViews() {
        buttonFinish = findViewById(R.id.buttonFinish)
    }

    private fun setupClickListeners() {
        buttonFinish.setOnClickListener {
            saveStep4()
        }
    }

    private fun setupToolbar() {
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    private fun saveStep4() {
        lifecycleScope.launch {
            try {
                val authHeader = sessionManager.getAuthHeader()
                
                // Create step 4 data with placeholder photo names
                val stepData = mapOf(
                    "photos" to listOf("placeholder1.jpg", "placeholder2.jpg", "placeholder3.jpg")
                )
                
                // Runs inside lifecycleScope, so leaving the screen mid-request cancels the
                // coroutine, and neither toast nor navigation happens.
                val response = NetworkClient.ownerApiService.storeStep4(authHeader, listingId, stepData)
                
                // Requires both a 2xx status and non-null data in the body.
                if (response.isSuccessful && response.body()?.data != null) {
                    // A long toast is shown before navigating. It stays visible while the listings
                    // screen opens.
                    Toast.makeText(this@ListingCreationStep4Activity, "Listing created successfully!", Toast.LENGTH_LONG).show()
                    
                    // Navigate back to listings
                    val intent = Intent(this@ListingCreationStep4Activity, OwnerListingsActivity::class.java)
                    // With CLEAR_TOP, an existing OwnerListingsActivity in the task is brought
                    // forward and the step screens above it are removed. NEW_TASK lets the launch
                    // place it in a task.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intent)
                    // This screen is finished explicitly as well, so back from the listings screen
                    // cannot return to it.
                    finish()
                } else {
                    Toast.makeText(this@ListingCreationStep4Activity, "Failed to save step 4", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                // Exceptions from the header lookup or the call land here. The user stays on step
                // 4.
                Toast.makeText(this@ListingCreationStep4Activity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
