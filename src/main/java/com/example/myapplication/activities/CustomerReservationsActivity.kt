/*
 * Fetches the signed-in user's reservations from the reservation API and shows them in a list,
 * with a total count and a count of confirmed ones. onCreate binds the views, wires the adapter
 * and listeners, then calls loadReservations. onResume calls it again, so the list is refetched
 * each time the screen returns. Each load passes through the loading state and ends in exactly one
 * of content, empty or error. From the error state, the retry button starts the same load again.
 */
package com.example.myapplication.activities

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.myapplication.R
import com.example.myapplication.adapters.CustomerReservationAdapter
import com.example.myapplication.data.api.NetworkClient
import com.example.myapplication.data.api.models.ApiReservation
import com.example.myapplication.data.session.SessionManager
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.launch

class CustomerReservationsActivity : AppCompatActivity() {
    
    private lateinit var recyclerViewReservations: RecyclerView
    private lateinit var layoutEmpty: LinearLayout
    private lateinit var layoutLoading: LinearLayout
    private lateinit var layoutError: LinearLayout
    private lateinit var textViewError: TextView
    private lateinit var buttonRetry: MaterialButton
    private lateinit var textViewTotalReservations: TextView
    private lateinit var textViewActiveReservations: TextView
    
    private lateinit var reservationAdapter: CustomerReservationAdapter
    private lateinit var sessionManager: SessionManager
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_reservations)
        
        sessionManager = SessionManager(this)
        
        // setupViews must run first, because the later setup steps and loadReservations read these
        // lateinit view fields and would throw if they were still unset.
        setupViews()
        setupRecyclerView()
        setupClickListeners()
        setupToolbar()
        // onResume runs right after onCreate and also calls loadReservations, so a fresh start
        // sends two requests.
        loadReservations()
    }
    
    private fun setupViews() {
        recyclerViewReservations = findViewById(R.id.recyclerViewReservations)
        layoutEmpty = findViewById(R.id.layoutEmpty)
        layoutLoading = findViewById(R.id.layoutLoading)
        layoutError = findViewById(R.id.layoutError)
        textViewError = findViewById(R.id.textViewError)
        buttonRetry = findViewById(R.id.buttonRetry)
        textViewTotalReservations = findViewById(R.id.textViewTotalReservations)
        textViewActiveReservations = findViewById(R.id.textViewActiveReservations)
    }
    
    private fun setupRecyclerView() {
        // Tapping a row only shows a short toast with its reservation code.
        reservationAdapter = CustomerReservationAdapter { reservation ->
            // Show the reservation code
            Toast.makeText(this, "Reservation: ${reservation.reservation_code}", Toast.LENGTH_SHORT).show()
        }
        
        recyclerViewReservations.apply {
            layoutManager = LinearLayoutManager(this@CustomerReservationsActivity)
            adapter = reservationAdapter
        }
    }
    
    private fun setupClickListeners() {
        buttonRetry.setOnClickListener {
            loadReservations()
        }
    }
    
    private fun setupToolbar() {
        findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
    }
    
    private fun loadReservations() {
        showLoadingState()
        
        // The coroutine is cancelled when the activity is destroyed, and lifecycleScope runs it on
        // the main thread, so the view updates below need no thread switch.
        lifecycleScope.launch {
            try {
                val authHeader = sessionManager.getAuthHeader()
                val response = NetworkClient.reservationApiService.getReservations(authHeader)
                
                // A success code with a null body or null data counts as a failure, which is why
                // the non-null assertions on the next line pass.
                if (response.isSuccessful && response.body()?.data != null) {
                    val reservations = response.body()!!.data!!
                    updateReservationsUI(reservations)
                } else {
                    showErrorState("Failed to load reservations")
                }
            } catch (e: Exception) {
                // Any thrown exception ends in the error state and shows its message, so an
                // exception without a message shows as "Error: null".
                showErrorState("Error: ${e.message}")
            }
        }
    }
    
    private fun updateReservationsUI(reservations: List<ApiReservation>) {
        // The adapter is updated even for an empty list, so rows from an earlier load are cleared.
        reservationAdapter.updateReservations(reservations)
        
        // Update stats
        textViewTotalReservations.text = reservations.size.toString()
        
        // Only the exact, case-sensitive status "confirmed" counts as active: statuses confirmed,
        // pending and confirmed give 3 total and 2 active.
        val activeCount = reservations.count { it.status == "confirmed" }
        textViewActiveReservations.text = activeCount.toString()
        
        if (reservations.isEmpty()) {
            showEmptyState()
        } else {
            showContentState()
        }
    }
    
    /**
     * Each show*State method sets all four containers, so only one is visible at a time, and any
     * new state needs to do the same.
     */
    private fun showLoadingState() {
        layoutLoading.visibility = View.VISIBLE
        layoutError.visibility = View.GONE
        layoutEmpty.visibility = View.GONE
        recyclerViewReservations.visibility = View.GONE
    }
    
    private fun showContentState() {
        layoutLoading.visibility = View.GONE
        layoutError.visibility = View.GONE
        layoutEmpty.visibility = View.GONE
        recyclerViewReservations.visibility = View.VISIBLE
    }
    
    private fun showEmptyState() {
        layoutLoading.visibility = View.GONE
        layoutError.visibility = View.GONE
        layoutEmpty.visibility = View.VISIBLE
        recyclerViewReservations.visibility = View.GONE
    }
    
    private fun showErrorState(message: String) {
        layoutLoading.visibility = View.GONE
        layoutError.visibility = View.VISIBLE
        layoutEmpty.visibility = View.GONE
        recyclerViewReservations.visibility = View.GONE
        textViewError.text = message
    }
    
    /**
     * Reloads whenever the activity comes back to the foreground, for example after an activity
     * opened on top of it finishes.
     */
    override fun onResume() {
        super.onResume()
        loadReservations()
    }
}
