/*
 * Collects the first wizard step for an existing listing: a listing type, chosen by tapping one of
 * three rows, and a contact phone number. The listing id comes from the launching intent, and the
 * screen closes at once if it is missing. Row taps store the type in selectedType and move the
 * single visible check mark. The Next button validates both inputs and then sends them, with the
 * session's auth header, to the owner API's step-1 endpoint in a lifecycle-bound coroutine. A
 * response that succeeds and carries data opens step 2 with the same id and type; anything else
 * shows a toast.
 */
package com.example.myapplication.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.myapplication.R
import com.example.myapplication.data.api.NetworkClient
import com.example.myapplication.data.session.SessionManager
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.launch

class ListingCreationWizardActivity : AppCompatActivity() {
    
    private lateinit var sessionManager: SessionManager
    
    private lateinit var layoutStaycation: LinearLayout
    private lateinit var layoutHotel: LinearLayout
    private lateinit var layoutLongTerm: LinearLayout
    private lateinit var imageViewStaycationCheck: ImageView
    private lateinit var imageViewHotelCheck: ImageView
    private lateinit var imageViewLongTermCheck: ImageView
    private lateinit var editTextPhone: TextInputEditText
    private lateinit var buttonNext: MaterialButton
    
    /**
     * Zero means no id was passed, so onCreate rejects it; a real listing must have a nonzero id.
     */
    private var listingId: Int = 0
    /**
     * Stays empty until a row is tapped, and validateStep1 reads empty as "no choice yet"; the
     * rows set one of "staycation", "hotel" or "long_term", which is sent to the server and
     * forwarded to step 2.
     */
    private var selectedType: String = ""
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_listing_creation_wizard)
        
        listingId = intent.getIntExtra("listing_id", 0)
        if (listingId == 0) {
            Toast.makeText(this, "Invalid listing", Toast.LENGTH_SHORT).show()
            // The return keeps setup from running on a screen that is closing; no listeners exist
            // yet, so the unbound lateinit views are never read.
            finish()
            return
        }
        
        sessionManager = SessionManager(this)
        
        // setupViews must run before setupClickListeners, because the listeners attach to the
        // lateinit views it binds, and reading an unbound one throws.
        setupViews()
        setupClickListeners()
        setupToolbar()
    }
    
    private fun setupViews() {
        layoutStaycation = findViewById(R.id.layoutStaycation)
        layoutHotel = findViewById(R.id.layoutHotel)
        layoutLongTerm = findViewById(R.id.layoutLongTerm)
        imageViewStaycationCheck = findViewById(R.id.imageViewStaycationCheck)
        imageViewHotelCheck = findViewById(R.id.imageViewHotelCheck)
        imageViewLongTermCheck = findViewById(R.id.imageViewLongTermCheck)
        editTextPhone = findViewById(R.id.editTextPhone)
        buttonNext = findViewById(R.id.buttonNext)
    }
    
    private fun setupClickListeners() {
        layoutStaycation.setOnClickListener {
            selectListingType("staycation")
        }
        
        layoutHotel.setOnClickListener {
            selectListingType("hotel")
        }
        
        layoutLongTerm.setOnClickListener {
            selectListingType("long_term")
        }
        
        buttonNext.setOnClickListener {
            if (validateStep1()) {
                saveStep1()
            }
        }
    }
    
    private fun setupToolbar() {
        val toolbar: MaterialToolbar = findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }
    
    private fun selectListingType(type: String) {
        // All three checks are cleared before one is shown, so at most one is visible; a type
        // outside the three cases would be stored with no check shown.
        selectedType = type
        
        // Hide all checks
        imageViewStaycationCheck.visibility = View.GONE
        imageViewHotelCheck.visibility = View.GONE
        imageViewLongTermCheck.visibility = View.GONE
        
        // Show selected check
        when (type) {
            "staycation" -> imageViewStaycationCheck.visibility = View.VISIBLE
            "hotel" -> imageViewHotelCheck.visibility = View.VISIBLE
            "long_term" -> imageViewLongTermCheck.visibility = View.VISIBLE
        }
    }
    
    /**
     * Checks stop at the first failure, so only one toast appears; for example, with a type chosen
     * and a phone of "   ", the trim leaves it empty and the phone toast shows.
     */
    private fun validateStep1(): Boolean {
        if (selectedType.isEmpty()) {
            Toast.makeText(this, "Please select a listing type", Toast.LENGTH_SHORT).show()
            return false
        }
        
        val phone = editTextPhone.text.toString().trim()
        if (phone.isEmpty()) {
            Toast.makeText(this, "Please enter your contact phone number", Toast.LENGTH_SHORT).show()
            return false
        }
        
        return true
    }
    
    private fun saveStep1() {
        // The phone is read again with the same trim as validation, so the value sent matches what
        // passed the check.
        val phone = editTextPhone.text.toString().trim()
        
        // lifecycleScope cancels the request if the activity is destroyed, so the response
        // handling cannot run on a finished screen.
        lifecycleScope.launch {
            try {
                val authHeader = sessionManager.getAuthHeader()
                val stepData = mapOf(
                    "type" to selectedType,
                    "phone" to phone
                )
                
                val response = NetworkClient.ownerApiService.storeStep1(authHeader, listingId, stepData)
                // Both a successful HTTP status and a non-null data field are required; a success
                // status whose body has null data goes to the failure toast.
                if (response.isSuccessful && response.body()?.data != null) {
                    // Proceed to step 2
                    val intent = Intent(this@ListingCreationWizardActivity, ListingCreationStep2Activity::class.java)
                    intent.putExtra("listing_id", listingId)
                    intent.putExtra("listing_type", selectedType)
                    // This screen is not finished, so pressing back from step 2 returns here with
                    // the selection and phone still filled in.
                    startActivity(intent)
                } else {
                    Toast.makeText(this@ListingCreationWizardActivity, "Failed to save step 1", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(this@ListingCreationWizardActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
