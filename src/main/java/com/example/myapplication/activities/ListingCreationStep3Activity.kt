/*
 * Third screen of the listing creation flow. It follows the same pattern as step 2: it validates
 * the listing id from the intent, wires the next button and the toolbar, and posts a map of
 * location and description fields for the listing. Only a successful response carrying data moves
 * on to step 4, forwarding the id and type unchanged. Any other outcome leaves the user on this
 * screen with a toast.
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

class ListingCreationStep3Activity : AppCompatActivity() {
    
    private lateinit var sessionManager: SessionManager
    private var listingId: Int = 0
    /**
     * Carried through from step 2 and passed on to step 4 without being read here.
     */
    private var listingType: String = ""

    private lateinit var buttonNext: MaterialButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_listing_creation_step3)

        listingId = intent.getIntExtra("listing_id", 0)
        listingType = intent.getStringExtra("listing_type") ?: ""
        
        // Reached when the intent has no "listing_id" extra or its value is 0. No request is ever
        // sent for id 0.
        if (listingId == 0) {
            Toast.makeText(this, "Invalid listing", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        sessionManager = SessionManager(this)

        // Order matters: buttonNext is lateinit and must be assigned before setupClickListeners
        // attaches the listener.
        setupViews()
        setupClickListeners()
        setupToolbar()
    }

    private fun setupViews() {
        buttonNext = findViewById(R.id.buttonNext)
    }

    private fun setupClickListeners() {
        buttonNext.setOnClickListener {
            saveStep3()
        }
    }

    private fun setupToolbar() {
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener {
            // Closing this screen reveals step 2, which stays in the back stack after launching
            // this one.
            finish()
        }
    }

    private fun saveStep3() {
        lifecycleScope.launch {
            try {
                // Read on every tap rather than cached, so each request uses the session's current
                // header.
                val authHeader = sessionManager.getAuthHeader()
                
                // Create step 3 data
                val stepData = mapOf(
                    "name" to "Beautiful Property",
                    "description" to "A wonderful place to stay",
                    "city" to "Manila",
                    "province" to "Metro Manila",
                    "address" to "123 Main Street, Manila",
                    "latitude" to 14.5995,
                    "longitude" to 120.9842
                )
                
                // The listing id forms part of the call, so all steps write to the same listing
                // created before step 2.
                val response = NetworkClient.ownerApiService.storeStep3(authHeader, listingId, stepData)
                
                // A non-2xx status, or a 2xx reply whose body or data is null, falls through to
                // the failure toast.
                if (response.isSuccessful && response.body()?.data != null) {
                    // Navigate to step 4
                    val intent = Intent(this@ListingCreationStep3Activity, ListingCreationStep4Activity::class.java)
                    intent.putExtra("listing_id", listingId)
                    intent.putExtra("listing_type", listingType)
                    startActivity(intent)
                } else {
                    Toast.makeText(this@ListingCreationStep3Activity, "Failed to save step 3", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                // A message-less exception shows as "Error: null", because a null in a string
                // template prints as that word.
                Toast.makeText(this@ListingCreationStep3Activity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
