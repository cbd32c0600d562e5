/*
 * Lets a signed-in owner type an 8-character reservation code, finds that code among the owner's
 * reservations fetched from the API, then posts a scan for the matching reservation and shows the
 * outcome. A button click runs processReservationCode, which validates the input and calls
 * findReservationByCode. That method fetches and matches the reservation, then hands it to
 * processScan, which calls the scan endpoint and passes the result to handleScanResult. The
 * loading state is turned on before the fetch and turned off on every exit path. recentScans is
 * the in-memory history, newest first and capped at ten, and the adapter and empty-state views are
 * refreshed from it after each scan.
 */
package com.example.myapplication.activities

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.myapplication.R
import com.example.myapplication.adapters.ScanResultAdapter
import com.example.myapplication.data.api.NetworkClient
import com.example.myapplication.data.api.models.ApiReservation
import com.example.myapplication.data.api.models.ApiScanResult
import com.example.myapplication.data.session.SessionManager
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.launch

class ReservationCodeScannerActivity : AppCompatActivity() {

    /**
     * Supplies the auth header for both API calls; it is created in onCreate before any click
     * listener can fire.
     */
    private lateinit var sessionManager: SessionManager

    // UI Components
    private lateinit var editTextReservationCode: EditText
    private lateinit var buttonScanCode: MaterialButton
    private lateinit var recyclerViewRecentScans: RecyclerView
    private lateinit var layoutEmpty: LinearLayout
    private lateinit var layoutLoading: LinearLayout
    private lateinit var snackbarResult: View

    // Data
    private val recentScans = mutableListOf<ApiScanResult>()

    // Adapters
    private lateinit var scanResultAdapter: ScanResultAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reservation_code_scanner)

        sessionManager = SessionManager(this)

        // setupViews must run first, because the later setup steps read the lateinit views it
        // assigns, and setupRecyclerView's updateEmptyState touches layoutEmpty.
        setupViews()
        setupRecyclerView()
        setupClickListeners()
        setupToolbar()
    }

    private fun setupViews() {
        editTextReservationCode = findViewById(R.id.editTextReservationCode)
        buttonScanCode = findViewById(R.id.buttonScanCode)
        recyclerViewRecentScans = findViewById(R.id.recyclerViewRecentScans)
        layoutEmpty = findViewById(R.id.layoutEmpty)
        layoutLoading = findViewById(R.id.layoutLoading)
        snackbarResult = findViewById(R.id.snackbarResult)
    }

    private fun setupRecyclerView() {
        scanResultAdapter = ScanResultAdapter()
        recyclerViewRecentScans.apply {
            layoutManager = LinearLayoutManager(this@ReservationCodeScannerActivity)
            adapter = scanResultAdapter
        }

        // At startup recentScans is empty, so this shows the empty layout and hides the list.
        updateEmptyState()
    }

    private fun setupClickListeners() {
        buttonScanCode.setOnClickListener {
            processReservationCode()
        }
    }

    private fun setupToolbar() {
        findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
    }

    private fun processReservationCode() {
        // Input is trimmed and uppercased before checking, so " ab12cd34 " becomes "AB12CD34".
        val reservationCode = editTextReservationCode.text.toString().trim().uppercase()

        if (reservationCode.isEmpty()) {
            showError("Please enter a reservation code")
            return
        }

        // Only the length is checked, after trimming; "AB12CD3" (7 characters) is rejected, but
        // any 8 characters pass.
        if (reservationCode.length != 8) {
            showError("Reservation code must be 8 characters")
            return
        }

        // First, try to find the reservation by code
        findReservationByCode(reservationCode)
    }

    private fun findReservationByCode(code: String) {
        showLoadingState()

        // The network calls suspend inside lifecycleScope, so the UI thread is not blocked, and
        // the work is cancelled if the activity is destroyed.
        lifecycleScope.launch {
            try {
                // Get all owner reservations and find the one with matching code
                val reservationsResponse = NetworkClient.ownerApiService.getOwnerReservations(sessionManager.getAuthHeader())
                // The owner's full reservation list is fetched and searched locally. The match is
                // exact string equality against the uppercased input.
                if (reservationsResponse.isSuccessful && reservationsResponse.body()?.data != null) {
                    val reservation = reservationsResponse.body()!!.data!!.find {
                        it.reservation_code == code
                    }

                    if (reservation != null) {
                        // Loading stays visible here on purpose; processScan hides it when its own
                        // request finishes.
                        processScan(reservation)
                    } else {
                        showError("Reservation code not found or not authorized")
                        hideLoadingState()
                    }
                } else {
                    showError("Failed to load reservations")
                    hideLoadingState()
                }
            } catch (e: Exception) {
                showError("Error: ${e.message}")
                hideLoadingState()
            }
        }
    }

    private fun processScan(reservation: ApiReservation) {
        lifecycleScope.launch {
            try {
                // The non-null assertion on reservation_code holds, because this reservation was
                // chosen by equality with a non-empty code. The code is sent as a one-entry map
                // under "code".
                val response = NetworkClient.ownerApiService.scanReservationCode(
                    sessionManager.getAuthHeader(),
                    reservation.id,
                    mapOf("code" to reservation.reservation_code!!)
                )

                if (response.isSuccessful && response.body()?.data != null) {
                    val scanResult = response.body()!!.data!!
                    handleScanResult(reservation, scanResult)
                } else {
                    showError("Failed to process reservation code")
                }
            } catch (e: Exception) {
                showError("Error processing code: ${e.message}")
            } finally {
                // Hides loading after success, an unsuccessful response or an exception alike,
                // ending the state begun in findReservationByCode.
                hideLoadingState()
            }
        }
    }

    /**
     * The timestamp is the device's clock in UTC, which the 'Z' marks. SSSSSS pads
     * milliseconds to six digits, so 45 ms prints as "000045".
     */
    private fun handleScanResult(reservation: ApiReservation, scanResult: ApiScanResult) {
        // Create a scan record for the adapter
        val scanRecord = ApiScanResult(
            scanResult.action,
            scanResult.message,
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'", Locale.getDefault())
                .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date()),
            reservation.reservation_code,
            reservation.guest_name,
            reservation.listing?.name ?: "Property"
        )

        // Add to recent scans
        recentScans.add(0, scanRecord) // Add to beginning of list
        // With ten entries, adding one at index 0 gives eleven, and removeAt(10) drops the oldest.
        // One removal is enough, since each call adds one record.
        if (recentScans.size > 10) { // Keep only last 10 scans
            recentScans.removeAt(recentScans.size - 1)
        }

        // Update UI
        scanResultAdapter.updateScans(recentScans)
        // Runs after the adapter update, so the first successful scan switches the screen from the
        // empty layout to the list.
        updateEmptyState()

        // Clear input
        editTextReservationCode.text?.clear()

        // Show success message based on action
        val successMessage = when (scanResult.action) {
            "checkin" -> "✅ Check-in successful!"
            "checkout" -> "✅ Check-out successful!"
            "invalid" -> "❌ Invalid scan"
            else -> scanResult.message
        }

        // Action values other than the three listed fall back to the server's message text.
        showSuccess(successMessage)
    }

    private fun updateEmptyState() {
        val isEmpty = recentScans.isEmpty()
        layoutEmpty.visibility = if (isEmpty) View.VISIBLE else View.GONE
        recyclerViewRecentScans.visibility = if (isEmpty) View.GONE else View.VISIBLE
    }

    /**
     * Disabling the button prevents starting a second lookup while one is in flight;
     * hideLoadingState restores both the enabled state and the label.
     */
    private fun showLoadingState() {
        layoutLoading.visibility = View.VISIBLE
        buttonScanCode.isEnabled = false
        buttonScanCode.text = "Processing..."
    }

    private fun hideLoadingState() {
        layoutLoading.visibility = View.GONE
        buttonScanCode.isEnabled = true
        buttonScanCode.text = "Process Code"
    }

    /**
     * Anchored on the content root, like showError; the two differ only in background tint.
     */
    private fun showSuccess(message: String) {
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
            .setBackgroundTint(getColor(R.color.habea_emerald_primary))
            .show()
    }

    private fun showError(message: String) {
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
            .setBackgroundTint(getColor(R.color.habea_red_primary))
            .show()
    }
}
