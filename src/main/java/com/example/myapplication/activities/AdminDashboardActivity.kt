/*
 * Shows an admin dashboard with a welcome line, four platform counters, a recent-reservations list
 * and a bottom navigation bar, switching one of four panels (loading, error, empty, list) into
 * view at a time. onCreate looks up the views, wires the adapter and listeners, then starts a
 * load, and onResume starts another. Each load shows the loading panel and launches a coroutine
 * that asks SessionManager for an auth header, then fills the welcome line and counters and shows
 * the list. If anything in that coroutine throws, the error panel shows instead, and its retry
 * button reruns the same load.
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
import com.example.myapplication.adapters.OwnerReservationAdapter
import com.example.myapplication.components.AccountTypeSwitcher
import com.example.myapplication.data.session.SessionManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.launch

/**
 * Admin Dashboard Activity with bottom navigation and platform analytics
 */
class AdminDashboardActivity : AppCompatActivity() {

    /**
     * Created in onCreate before any setup step, and read later for the auth header and the user's
     * name.
     */
    private lateinit var sessionManager: SessionManager

    // UI Components
    private lateinit var textViewWelcome: TextView
    private lateinit var textViewTotalUsers: TextView
    private lateinit var textViewTotalListings: TextView
    private lateinit var textViewTotalReservations: TextView
    private lateinit var textViewPendingApprovals: TextView
    private lateinit var recyclerViewRecentReservations: RecyclerView
    private lateinit var layoutEmpty: LinearLayout
    private lateinit var layoutLoading: LinearLayout
    private lateinit var layoutError: LinearLayout
    private lateinit var textViewError: TextView
    private lateinit var buttonRetry: MaterialButton

    // Bottom Navigation
    private lateinit var bottomNavigation: BottomNavigationView

    // Account Type Switcher
    private lateinit var accountTypeSwitcher: AccountTypeSwitcher

    // Adapter
    private lateinit var reservationAdapter: OwnerReservationAdapter

    /**
     * Order matters: setupViews must run first because every later step reads its lateinit view
     * fields, and reading one before assignment throws UninitializedPropertyAccessException.
     * loadDashboardData runs last because it changes the visibility of those views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_dashboard)

        sessionManager = SessionManager(this)

        setupViews()
        setupRecyclerView()
        setupBottomNavigation()
        setupAccountTypeSwitcher()
        setupClickListeners()
        loadDashboardData()
    }

    /**
     * Must run after setContentView, because the ids are looked up in the inflated
     * activity_admin_dashboard layout.
     */
    private fun setupViews() {
        textViewWelcome = findViewById(R.id.textViewWelcome)
        textViewTotalUsers = findViewById(R.id.textViewTotalUsers)
        textViewTotalListings = findViewById(R.id.textViewTotalListings)
        textViewTotalReservations = findViewById(R.id.textViewTotalReservations)
        textViewPendingApprovals = findViewById(R.id.textViewPendingApprovals)
        recyclerViewRecentReservations = findViewById(R.id.recyclerViewRecentReservations)
        layoutEmpty = findViewById(R.id.layoutEmpty)
        layoutLoading = findViewById(R.id.layoutLoading)
        layoutError = findViewById(R.id.layoutError)
        textViewError = findViewById(R.id.textViewError)
        buttonRetry = findViewById(R.id.buttonRetry)
        bottomNavigation = findViewById(R.id.bottomNavigation)
        accountTypeSwitcher = findViewById(R.id.accountTypeSwitcher)
    }

    private fun setupRecyclerView() {
        // A tapped reservation only shows a toast with its id; no screen is opened.
        reservationAdapter = OwnerReservationAdapter { reservation ->
            Toast.makeText(this, "Reservation: ${reservation.id}", Toast.LENGTH_SHORT).show()
        }
        recyclerViewRecentReservations.layoutManager = LinearLayoutManager(this)
        recyclerViewRecentReservations.adapter = reservationAdapter
    }

    private fun setupBottomNavigation() {
        // Returning true marks the tapped item as selected. Unknown ids return false, so the
        // selection stays where it was. No item opens another screen.
        bottomNavigation.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_home -> {
                    // Already on dashboard
                    true
                }
                R.id.nav_manage -> {
                    Toast.makeText(this, "Admin Management", Toast.LENGTH_SHORT).show()
                    true
                }
                R.id.nav_analytics -> {
                    Toast.makeText(this, "Analytics", Toast.LENGTH_SHORT).show()
                    true
                }
                R.id.nav_profile -> {
                    true
                }
                else -> false
            }
        }
    }

    private fun setupAccountTypeSwitcher() {
        accountTypeSwitcher.loadAccountTypeInfo()
        // Account info is loaded before the listener is attached. Every type other than "admin"
        // gets the same message, and no type switches screens.
        accountTypeSwitcher.setOnAccountTypeChangedListener { newType ->
            when (newType) {
                "admin" -> {
                    // Already on admin dashboard
                    Toast.makeText(this, "Already in admin mode", Toast.LENGTH_SHORT).show()
                }
                "owner" -> {
                    Toast.makeText(this, "Admin mode required for platform management", Toast.LENGTH_SHORT).show()
                }
                "customer" -> {
                    Toast.makeText(this, "Admin mode required for platform management", Toast.LENGTH_SHORT).show()
                }
                else -> {
                    Toast.makeText(this, "Admin mode required for platform management", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun setupClickListeners() {
        // Retry reruns the whole load, so the loading panel replaces the error panel first.
        buttonRetry.setOnClickListener {
            loadDashboardData()
        }
    }

    private fun loadDashboardData() {
        showLoadingState()

        // The coroutine belongs to lifecycleScope and is cancelled when the activity is destroyed.
        // Any exception from the session call or the UI update lands in the catch. A null message
        // produces the text "Error: null".
        lifecycleScope.launch {
            try {
                // Get auth header
                sessionManager.getAuthHeader()

                // For now, show mock data
                updateDashboardUI()

            } catch (e: Exception) {
                showErrorState("Error: ${e.message}")
            }
        }
    }

    /**
     * If getUserName returns null, the welcome line reads "Welcome, Admin!". The counters are
     * fixed strings, and the content state is shown at the end.
     */
    private fun updateDashboardUI() {
        // Update welcome message
        val userName = sessionManager.getUserName() ?: "Admin"
        textViewWelcome.text = "Welcome, $userName!"

        // Update platform statistics with mock data
        textViewTotalUsers.text = "1,234"
        textViewTotalListings.text = "567"
        textViewTotalReservations.text = "890"
        textViewPendingApprovals.text = "12"

        // Show content
        showContentState()
    }

    /**
     * Each show*State method makes exactly one of the four views VISIBLE and sets the others to
     * GONE, so hidden panels also take no space.
     */
    private fun showLoadingState() {
        layoutLoading.visibility = View.VISIBLE
        layoutError.visibility = View.GONE
        layoutEmpty.visibility = View.GONE
        recyclerViewRecentReservations.visibility = View.GONE
    }

    private fun showContentState() {
        layoutLoading.visibility = View.GONE
        layoutError.visibility = View.GONE
        layoutEmpty.visibility = View.GONE
        recyclerViewRecentReservations.visibility = View.VISIBLE
    }

    private fun showEmptyState() {
        layoutLoading.visibility = View.GONE
        layoutError.visibility = View.GONE
        layoutEmpty.visibility = View.VISIBLE
        recyclerViewRecentReservations.visibility = View.GONE
    }

    /**
     * The message is written after the panels switch, so the error panel shows the new text.
     */
    private fun showErrorState(message: String) {
        layoutLoading.visibility = View.GONE
        layoutError.visibility = View.VISIBLE
        layoutEmpty.visibility = View.GONE
        recyclerViewRecentReservations.visibility = View.GONE
        textViewError.text = message
    }

    /**
     * onResume also runs right after onCreate, so a fresh launch starts two loads back to back.
     * Each later return to this activity shows the loading panel again, then the content.
     */
    override fun onResume() {
        super.onResume()
        // Refresh data when returning to activity
        loadDashboardData()
    }
}
