/*
 * Shows a property owner's dashboard. After checking the stored session, it binds views and wires
 * the buttons, bottom navigation and account type switcher. It then fetches owner analytics and
 * reservations from the owner API inside lifecycleScope. The two requests run in sequence with the
 * same auth header. The screen moves between three states (loading, content, error), and each
 * state hides the other two, including the container around the earnings text. The lateinit view
 * fields are filled by setupViews before any later step reads them, and the data is fetched again
 * on every resume and from the retry button.
 */
package com.example.myapplication.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.myapplication.MainActivity
import com.example.myapplication.R
import com.example.myapplication.adapters.OwnerReservationAdapter
import com.example.myapplication.components.AccountTypeSwitcher
import com.example.myapplication.data.api.NetworkClient
import com.example.myapplication.data.api.models.ApiOwnerAnalytics
import com.example.myapplication.data.api.models.ApiReservation
import com.example.myapplication.data.session.SessionManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.launch
import retrofit2.HttpException

class OwnerDashboardActivity : AppCompatActivity()
{
  
  /**
   * Created before the login check so it can answer isLoggedIn, and later supplies the auth header
   * for every request.
   */
  private lateinit var sessionManager : SessionManager
  private lateinit var accountTypeSwitcher : AccountTypeSwitcher
  
  // UI Components
  private lateinit var textViewTotalEarnings : TextView
  private lateinit var textViewTotalReservations : TextView
  private lateinit var textViewActiveReservations : TextView
  private lateinit var textViewPendingReservations : TextView
  private lateinit var recyclerViewRecentReservations : RecyclerView
  private lateinit var layoutLoading : LinearLayout
  private lateinit var layoutError : LinearLayout
  private lateinit var textViewError : TextView
  private lateinit var buttonRetry : MaterialButton
  private lateinit var buttonManageListings : MaterialButton
  private lateinit var buttonViewReservations : MaterialButton
  private lateinit var buttonAnalytics : MaterialButton
  private lateinit var buttonQrScanner : MaterialButton
  private lateinit var bottomNavigation : BottomNavigationView
  
  // Adapters
  private lateinit var reservationAdapter : OwnerReservationAdapter
  
  /**
   * When no session exists, the activity finishes before any view field is assigned. Because
   * finish() is called inside onCreate, Android skips onResume, so loadDashboardData never reaches
   * the unassigned lateinit fields.
   */
  override fun onCreate(savedInstanceState : Bundle?)
  {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_owner_dashboard)
    
    sessionManager = SessionManager(this)
    
    if (!sessionManager.isLoggedIn())
    {
      navigateToLogin()
      return
    }
    
    setupViews()
    setupRecyclerView()
    setupClickListeners()
    setupBottomNavigation()
    setupAccountTypeSwitcher()
    loadDashboardData()
  }
  
  /**
   * Must run before the other setup steps, which all read these lateinit fields.
   */
  private fun setupViews()
  {
    accountTypeSwitcher = findViewById(R.id.accountTypeSwitcher)
    textViewTotalEarnings = findViewById(R.id.textViewTotalEarnings)
    textViewTotalReservations = findViewById(R.id.textViewTotalReservations)
    textViewActiveReservations = findViewById(R.id.textViewActiveReservations)
    textViewPendingReservations = findViewById(R.id.textViewPendingReservations)
    recyclerViewRecentReservations = findViewById(R.id.recyclerViewRecentReservations)
    layoutLoading = findViewById(R.id.layoutLoading)
    layoutError = findViewById(R.id.layoutError)
    textViewError = findViewById(R.id.textViewError)
    buttonRetry = findViewById(R.id.buttonRetry)
    buttonManageListings = findViewById(R.id.buttonManageListings)
    buttonViewReservations = findViewById(R.id.buttonViewReservations)
    buttonAnalytics = findViewById(R.id.buttonAnalytics)
    buttonQrScanner = findViewById(R.id.buttonQrScanner)
    bottomNavigation = findViewById(R.id.bottomNavigation)
  }
  
  private fun setupRecyclerView()
  {
    // Tapping a row only shows that reservation's id in a toast.
    reservationAdapter = OwnerReservationAdapter { reservation ->
      // Handle reservation click
      Toast.makeText(this, "Reservation: ${reservation.id}", Toast.LENGTH_SHORT).show()
    }
    
    recyclerViewRecentReservations.apply {
      layoutManager = LinearLayoutManager(this@OwnerDashboardActivity)
      adapter = reservationAdapter
    }
  }
  
  private fun setupClickListeners()
  {
    buttonManageListings.setOnClickListener {
      startActivity(Intent(this, OwnerListingsActivity::class.java))
    }
    
    buttonViewReservations.setOnClickListener {
      Toast.makeText(this, "View Reservations - Coming Soon", Toast.LENGTH_SHORT).show()
    }
    
    buttonAnalytics.setOnClickListener {
      Toast.makeText(this, "Analytics - Coming Soon", Toast.LENGTH_SHORT).show()
    }
    
    // Opens the code scanner on top of the dashboard; on return, onResume reloads the data, so
    // changes made there appear here.
    buttonQrScanner.setOnClickListener {
      startActivity(Intent(this, ReservationCodeScannerActivity::class.java))
    }
    
    // Retry reruns the whole load from the loading state, repeating both requests.
    buttonRetry.setOnClickListener {
      loadDashboardData()
    }
  }
  
  private fun setupBottomNavigation()
  {
    // Returning true marks the tapped item as selected, while false (any unknown id) leaves the
    // selection unchanged. Listings opens a new activity on top, so this dashboard stays in the
    // back stack.
    bottomNavigation.setOnItemSelectedListener { item ->
      when (item.itemId) {
        R.id.nav_home -> true // Stay on dashboard
        R.id.nav_listings -> {
          startActivity(Intent(this, OwnerListingsActivity::class.java))
          true
        }
        R.id.nav_reservations -> {
          Toast.makeText(this, "Reservations - Coming Soon", Toast.LENGTH_SHORT).show()
          true
        }
        R.id.nav_profile -> {
          Toast.makeText(this, "Profile - Coming Soon", Toast.LENGTH_SHORT).show()
          true
        }
        else -> false
      }
    }
  }
  
  private fun setupAccountTypeSwitcher()
  {
    // Loads the switcher's current account info before the change listener is attached.
    accountTypeSwitcher.loadAccountTypeInfo()
    
    // Only "customer" leaves this screen: it opens MainActivity and finishes the dashboard, so
    // back does not return here. Every other value only shows a toast.
    accountTypeSwitcher.setOnAccountTypeChangedListener { newAccountType ->
      when (newAccountType) {
        "customer" -> {
          startActivity(Intent(this, MainActivity::class.java))
          finish()
        }
        "owner" -> {
          // Already in owner mode
          Toast.makeText(this, "Already in owner mode", Toast.LENGTH_SHORT).show()
        }
        "admin" -> {
          Toast.makeText(this, "Admin access not available", Toast.LENGTH_SHORT).show()
        }
        else -> {
          Toast.makeText(this, "Switched to $newAccountType mode", Toast.LENGTH_SHORT).show()
        }
      }
    }
  }
  
  /**
   * finish() removes the dashboard, so pressing back on the login screen does not return to it.
   */
  private fun navigateToLogin()
  {
    val intent = Intent(this, LoginActivity::class.java)
    startActivity(intent)
    finish()
  }
  
  /**
   * Analytics are requested first, and a failed analytics reply throws before reservations are
   * requested at all. A successful reply whose body or data is null skips that UI update but still
   * lets the load continue. The catch also receives network errors thrown by the suspend calls,
   * and their message is appended to the error text.
   */
  private fun loadDashboardData()
  {
    showLoadingState()
    
    lifecycleScope.launch {
      try {
        val authHeader = sessionManager.getAuthHeader()
        
        // Load analytics data
        val analyticsResponse = NetworkClient.ownerApiService.getOwnerAnalytics(authHeader)
        if (analyticsResponse.isSuccessful) {
          if (analyticsResponse.body()?.data != null) {
            val analytics = analyticsResponse.body()!!.data!!
            updateAnalyticsUI(analytics)
          }
        } else throw HttpException(analyticsResponse)
        
        // Load recent reservations
        val reservationsResponse = NetworkClient.ownerApiService.getOwnerReservations(authHeader)
        if (reservationsResponse.isSuccessful) {
          if (reservationsResponse.body()?.data != null) {
            val reservations = reservationsResponse.body()!!.data!!
            updateReservationsUI(reservations)
          }
        } else throw HttpException(reservationsResponse)
        
        // Reached only when both replies were successful; an unsuccessful one, such as an expired
        // session, throws HttpException, which switches to the error layout below.
        showContentState()
        
      } catch (e: Exception) {
        showErrorState("Failed to load dashboard data: ${e.message}")
      }
    }
  }
  
  /**
   * Earnings get a peso sign and two decimals, so 1234.5 becomes ₱1234.50. String.format uses the
   * device's default locale, so the decimal separator can differ. The counts are shown through
   * toString.
   */
  private fun updateAnalyticsUI(analytics: ApiOwnerAnalytics)
  {
    textViewTotalEarnings.text = "₱${String.format("%.2f", analytics.total_earnings)}"
    textViewTotalReservations.text = analytics.total_reservations.toString()
    textViewActiveReservations.text = analytics.active_reservations.toString()
    textViewPendingReservations.text = analytics.pending_reservations.toString()
  }
  
  /**
   * take(5) keeps the server's order, so which five appear depends on how the reply is sorted. A
   * list of three shows all three, and an empty list passes an empty list to the adapter.
   */
  private fun updateReservationsUI(reservations: List<ApiReservation>)
  {
    // Show only the first 5 reservations
    val recentReservations = reservations.take(5)
    reservationAdapter.updateReservations(recentReservations)
  }
  
  private fun updateReservationStatus(reservation: ApiReservation, newStatus: String)
  {
    lifecycleScope.launch {
      try {
        val authHeader = sessionManager.getAuthHeader()
        val statusUpdate = mapOf("status" to newStatus)
        
        val response = NetworkClient.ownerApiService.updateReservationStatus(
          authHeader, reservation.id, statusUpdate
        )
        
        if (response.isSuccessful) {
          Toast.makeText(this@OwnerDashboardActivity, "Reservation status updated", Toast.LENGTH_SHORT).show()
          loadDashboardData() // Refresh data
        } else {
          Toast.makeText(this@OwnerDashboardActivity, "Failed to update status", Toast.LENGTH_SHORT).show()
        }
        
      } catch (e: Exception) {
        Toast.makeText(this@OwnerDashboardActivity, "Error updating status: ${e.message}", Toast.LENGTH_SHORT).show()
      }
    }
  }
  
  /**
   * Each state method sets the loading layout, the error layout and the content container. The
   * container is found as the parent of the earnings text, and the is View check leaves it
   * untouched if that parent is not a View.
   */
  private fun showLoadingState()
  {
    layoutLoading.visibility = View.VISIBLE
    layoutError.visibility = View.GONE
    findViewById<View>(R.id.textViewTotalEarnings).parent.let {
      if (it is View) it.visibility = View.GONE
    }
  }
  
  private fun showContentState()
  {
    layoutLoading.visibility = View.GONE
    layoutError.visibility = View.GONE
    findViewById<View>(R.id.textViewTotalEarnings).parent.let {
      if (it is View) it.visibility = View.VISIBLE
    }
  }
  
  /**
   * The message replaces any earlier error text, and the content stays hidden until a later load
   * succeeds.
   */
  private fun showErrorState(message: String)
  {
    layoutLoading.visibility = View.GONE
    layoutError.visibility = View.VISIBLE
    textViewError.text = message
    findViewById<View>(R.id.textViewTotalEarnings).parent.let {
      if (it is View) it.visibility = View.GONE
    }
  }
  
  /**
   * This also runs right after onCreate, so a fresh start calls loadDashboardData from both
   * methods, and each call launches its own coroutine.
   */
  override fun onResume()
  {
    super.onResume()
    // Refresh data when returning to this activity
    loadDashboardData()
  }
}
