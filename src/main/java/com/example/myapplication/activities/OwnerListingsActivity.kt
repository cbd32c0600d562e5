/*
 * Shows the signed-in owner's listings from the owner API, with total and published counters and
 * one of four view states: loading, content, empty or error. onCreate binds the views, wires the
 * adapter, buttons and toolbar, then loads, and onResume loads again, so on first start the fetch
 * runs twice. Every network call runs in lifecycleScope, which cancels it when the activity is
 * destroyed, and each sends the header from SessionManager. Creating a listing asks the server for
 * a new listing and opens the wizard with its id, while a confirmed delete is followed by a full
 * reload rather than a local row removal.
 */
package com.example.myapplication.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.myapplication.R
import com.example.myapplication.adapters.OwnerListingAdapter
import com.example.myapplication.data.api.NetworkClient
import com.example.myapplication.data.api.models.ApiListing
import com.example.myapplication.data.api.models.ApiResponse
import com.example.myapplication.data.session.SessionManager
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import kotlinx.coroutines.launch

class OwnerListingsActivity : AppCompatActivity() {

    /**
     * Built in onCreate before loadListings, because every API call reads its auth header.
     */
    private lateinit var sessionManager: SessionManager
    private lateinit var listingAdapter: OwnerListingAdapter

    // Views
    private lateinit var recyclerViewListings: RecyclerView
    /**
     * These three layouts and the RecyclerView are shown one at a time, and only the show*State
     * methods change their visibility.
     */
    private lateinit var layoutEmpty: LinearLayout
    private lateinit var layoutLoading: LinearLayout
    private lateinit var layoutError: LinearLayout
    private lateinit var textViewError: TextView
    private lateinit var buttonRetry: MaterialButton
    private lateinit var buttonCreateFirstListing: MaterialButton
    private lateinit var fabAddListing: FloatingActionButton
    private lateinit var textViewTotalListings: TextView
    private lateinit var textViewActiveListings: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_owner_listings)

        sessionManager = SessionManager(this)

        // Must run first: the later setup calls and loadListings touch these lateinit views, and
        // reading one before assignment throws UninitializedPropertyAccessException.
        setupViews()
        setupRecyclerView()
        setupClickListeners()
        setupToolbar()
        loadListings()
    }

    private fun setupViews() {
        recyclerViewListings = findViewById(R.id.recyclerViewListings)
        layoutEmpty = findViewById(R.id.layoutEmpty)
        layoutLoading = findViewById(R.id.layoutLoading)
        layoutError = findViewById(R.id.layoutError)
        textViewError = findViewById(R.id.textViewError)
        buttonRetry = findViewById(R.id.buttonRetry)
        buttonCreateFirstListing = findViewById(R.id.buttonCreateFirstListing)
        fabAddListing = findViewById(R.id.fabAddListing)
        textViewTotalListings = findViewById(R.id.textViewTotalListings)
        textViewActiveListings = findViewById(R.id.textViewActiveListings)
    }

    private fun setupRecyclerView() {
        // Tapping a row or its edit action only shows a toast, while delete goes through a
        // confirmation dialog first.
        listingAdapter = OwnerListingAdapter(
            onListingClick = { listing ->
                Toast.makeText(this, "Listing: ${listing.name}", Toast.LENGTH_SHORT).show()
            },
            onEditListing = { listing ->
                Toast.makeText(this, "Edit: ${listing.name}", Toast.LENGTH_SHORT).show()
            },
            onDeleteListing = { listing ->
                deleteListing(listing)
            }
        )

        recyclerViewListings.apply {
            layoutManager = LinearLayoutManager(this@OwnerListingsActivity)
            adapter = listingAdapter
        }
    }

    private fun setupClickListeners() {
        fabAddListing.setOnClickListener {
            startListingCreation()
        }

        buttonCreateFirstListing.setOnClickListener {
            startListingCreation()
        }

        buttonRetry.setOnClickListener {
            loadListings()
        }
    }

    private fun setupToolbar() {
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    /**
     * Asks the server to create a listing before the wizard opens, so the wizard receives an
     * existing id in the "listing_id" extra.
     */
    private fun startListingCreation() {
        lifecycleScope.launch {
            try {
                // Call the owner API to start listing creation
                val response = NetworkClient.ownerApiService.startListingCreation(sessionManager.getAuthHeader())

                // A null body or null data counts as failure even on a 2xx, which then falls to
                // the else branch, e.g. "Failed to start listing creation (200)".
                val listing = response.body()?.data

                if (response.isSuccessful && listing != null) {
                    // Navigate to the listing creation wizard with the listing ID
                    val intent = Intent(this@OwnerListingsActivity, ListingCreationWizardActivity::class.java)
                    intent.putExtra("listing_id", listing.id)
                    startActivity(intent)
                } else {
                    // Handle error
                    val errorMessage = when (response.code()) {
                        401 -> "Authentication failed. Please login again."
                        403 -> "Access denied. You don't have owner permissions."
                        // Parses the error body as ApiResponse to show its message; malformed JSON
                        // throws inside Gson and is reported by the catch block below.
                        422 -> "Validation error: ${Gson().fromJson(response.errorBody()?.string(), ApiResponse::class.java)?.message}"
                        else -> "Failed to start listing creation (${response.code()})"
                    }
                    Toast.makeText(this@OwnerListingsActivity, errorMessage, Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                // Handle network error
                val errorMessage = when {
                    // Case-sensitive substring checks on the exception message; a message matching
                    // neither, or a null message, falls to the generic text, e.g. "Error: null".
                    e.message?.contains("Unable to resolve host") == true ->
                        "Network error. Please check your internet connection."
                    e.message?.contains("timeout") == true ->
                        "Request timeout. Please try again."
                    else -> "Error: ${e.message}"
                }
                Toast.makeText(this@OwnerListingsActivity, errorMessage, Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun loadListings() {
        // Switches to the loading layout before the request starts, so a retry tap hides the error
        // layout at once.
        showLoadingState()

        lifecycleScope.launch {
            try {
                val response = NetworkClient.ownerApiService.getOwnerListings(sessionManager.getAuthHeader())

                if (response.isSuccessful) {
                    val listings = response.body()?.data

                    // A 2xx without data goes to the error state, not the empty state; only a
                    // non-null empty list counts as empty.
                    if (listings != null) {
                        updateListingsUI(listings)
                    } else {
                        showErrorState("No listings data received from server")
                    }
                } else {
                    // Handle different error codes
                    val errorMessage = when (response.code()) {
                        // Known status codes get fixed texts, and any other code, e.g. 502, is
                        // shown as "Failed to load listings (502)".
                        401 -> "Authentication failed. Please login again."
                        403 -> "Access denied. You don't have permission to view listings."
                        404 -> "Listings endpoint not found. API may not be implemented yet."
                        500 -> "Server error. Please try again later."
                        else -> "Failed to load listings (${response.code()})"
                    }
                    showErrorState(errorMessage)
                }
            } catch (e: Exception) {
                // Handle network error
                val errorMessage = when {
                    e.message?.contains("Unable to resolve host") == true -> "Network error. Please check your internet connection."
                    e.message?.contains("timeout") == true -> "Request timeout. Please try again."
                    else -> "Error: ${e.message}"
                }
                showErrorState(errorMessage)
            }
        }
    }

    private fun updateListingsUI(listings: List<ApiListing>) {
        listingAdapter.updateListings(listings)

        // Update stats
        textViewTotalListings.text = listings.size.toString()
        // Only status exactly "published" counts as active, e.g. statuses [published, draft,
        // published] give total 3 and active 2; an empty list shows 0 and 0.
        textViewActiveListings.text = listings.count { it.status == "published" }.toString()

        // Runs after the adapter and counters are updated, so the empty layout still shows
        // counters of 0.
        if (listings.isEmpty()) {
            showEmptyState()
        } else {
            showContentState()
        }
    }

    private fun deleteListing(listing: ApiListing) {
        // Nothing is sent until the user confirms; Cancel just closes the dialog.
        AlertDialog.Builder(this)
            .setTitle("Delete Listing")
            .setMessage("Are you sure you want to delete '${listing.name}'? This action cannot be undone.")
            .setPositiveButton("Delete") { _, _ ->
                performDeleteListing(listing)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun performDeleteListing(listing: ApiListing) {
        lifecycleScope.launch {
            try {
                val response = NetworkClient.ownerApiService.deleteListing(
                    sessionManager.getAuthHeader(),
                    listing.id
                )

                // On failure the list is left as it was; on success loadListings switches to the
                // loading layout and fetches the whole list again.
                if (response.isSuccessful) {
                    Toast.makeText(this@OwnerListingsActivity, "Listing deleted successfully", Toast.LENGTH_SHORT).show()
                    loadListings() // Reload the list
                } else {
                    Toast.makeText(this@OwnerListingsActivity, "Failed to delete listing", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(this@OwnerListingsActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Each show*State method sets all four containers, so exactly one of them stays visible
     * whatever state came before.
     */
    private fun showLoadingState() {
        layoutLoading.visibility = View.VISIBLE
        layoutError.visibility = View.GONE
        layoutEmpty.visibility = View.GONE
        recyclerViewListings.visibility = View.GONE
    }

    private fun showContentState() {
        layoutLoading.visibility = View.GONE
        layoutError.visibility = View.GONE
        layoutEmpty.visibility = View.GONE
        recyclerViewListings.visibility = View.VISIBLE
    }

    private fun showEmptyState() {
        layoutLoading.visibility = View.GONE
        layoutError.visibility = View.GONE
        layoutEmpty.visibility = View.VISIBLE
        recyclerViewListings.visibility = View.GONE
    }

    private fun showErrorState(message: String) {
        layoutLoading.visibility = View.GONE
        layoutError.visibility = View.VISIBLE
        layoutEmpty.visibility = View.GONE
        recyclerViewListings.visibility = View.GONE
        // The error text comes from loadListings, either a status-code message or an exception
        // message.
        textViewError.text = message
    }

    /**
     * Also runs right after onCreate, and again when returning from the wizard, so a listing
     * created there shows up without a manual retry.
     */
    override fun onResume() {
        super.onResume()
        // Reload listings when returning from other activities
        loadListings()
    }
}
