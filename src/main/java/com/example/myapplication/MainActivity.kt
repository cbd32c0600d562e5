/*
 * Serves as the customer home screen. On creation it sends users without a session to login, and
 * sends admin, support and owner roles to their dashboards, before it builds any views. For
 * everyone else it binds the views, sets up a two-column grid and a horizontal nearby list, wires
 * the bottom navigation and the account type switcher, and then fetches listings. The fetch runs
 * in a coroutine tied to the activity lifecycle. It turns each API listing into a Property and
 * submits the same list to both adapters.
 */
package com.example.myapplication

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.myapplication.activities.AdminDashboardActivity
import com.example.myapplication.activities.CustomerReservationsActivity
import com.example.myapplication.activities.LoginActivity
import com.example.myapplication.activities.OwnerDashboardActivity
import com.example.myapplication.adapters.PropertyAdapter
import com.example.myapplication.adapters.PropertyHorizontalAdapter
import com.example.myapplication.components.AccountTypeSwitcher
import com.example.myapplication.data.api.NetworkClient
import com.example.myapplication.data.api.models.ApiListing
import com.example.myapplication.data.session.SessionManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {

    private lateinit var sessionManager: SessionManager
    private lateinit var recyclerViewProperties: RecyclerView
    private lateinit var recyclerViewNearby: RecyclerView
    private lateinit var bottomNavigation: BottomNavigationView
    private lateinit var accountTypeSwitcher: AccountTypeSwitcher

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_main)

        sessionManager = SessionManager(this)

        // Check if user is logged in
        if (!sessionManager.isLoggedIn()) {
            // Returning here skips every setup call, so the lateinit fields stay unassigned and no
            // listings are fetched; finishing keeps Back from reopening this screen.
            navigateToLogin()
            return
        }

        // Redirect admins, support staff and owners to their dashboards
        when (sessionManager.getUserRole()) {
            "support", "admin" -> {
                // The role check runs before setupViews, so a redirected user never triggers the
                // listing request; a null role or any other value falls through to the customer
                // screen.
                val intent = Intent(this, AdminDashboardActivity::class.java)
                startActivity(intent)
                finish()
                return
            }
            "owner" -> {
                val intent = Intent(this, OwnerDashboardActivity::class.java)
                startActivity(intent)
                finish()
                return
            }
        }

        // Order matters: setupViews assigns the lateinit fields the next three calls read, and
        // loadProperties finds its adapters through safe casts, so without setupRecyclerViews
        // first the results would be silently dropped.
        setupViews()
        setupRecyclerViews()
        setupBottomNavigation()
        setupAccountTypeSwitcher()
        loadProperties()

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.appBarLayout)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Only the app bar gets the status bar and side insets; bottom padding stays 0.
            // Returning the insets unconsumed lets other views still receive them.
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, 0)
            insets
        }
    }

    private fun setupViews() {
        recyclerViewProperties = findViewById(R.id.recyclerViewProperties)
        recyclerViewNearby = findViewById(R.id.recyclerViewNearby)
        bottomNavigation = findViewById(R.id.bottomNavigation)
        accountTypeSwitcher = findViewById(R.id.accountTypeSwitcher)
    }

    private fun setupRecyclerViews() {
        // Main properties grid
        recyclerViewProperties.layoutManager = GridLayoutManager(this, 2)
        // All three callbacks only show a toast with the property title.
        recyclerViewProperties.adapter = PropertyAdapter(
            onPropertyClick = { property ->
                Toast.makeText(this, "Property: ${property.title}", Toast.LENGTH_SHORT).show()
            },
            onEditClick = { property ->
                Toast.makeText(this, "Edit: ${property.title}", Toast.LENGTH_SHORT).show()
            },
            onDeleteClick = { property ->
                Toast.makeText(this, "Delete: ${property.title}", Toast.LENGTH_SHORT).show()
            }
        )

        // Nearby horizontal list
        recyclerViewNearby.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recyclerViewNearby.adapter = PropertyHorizontalAdapter { property ->
            Toast.makeText(this, "Property: ${property.title}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun setupBottomNavigation() {
        // Returning true marks the tapped item as selected, and false for unknown ids leaves the
        // selection unchanged.
        bottomNavigation.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_home -> {
                    true
                }
                R.id.nav_bookings -> {
                    // Navigate to customer reservations
                    val intent = Intent(this, CustomerReservationsActivity::class.java)
                    // Unlike the owner switch, this activity is not finished, so Back returns to
                    // the home screen.
                    startActivity(intent)
                    true
                }
                R.id.nav_search -> {
                    true
                }
                R.id.nav_profile -> {
                    true
                }
                else -> false
            }
        }
    }

    /**
     * The info is loaded before the listener is attached.
     */
    private fun setupAccountTypeSwitcher() {
        // Load account type information
        accountTypeSwitcher.loadAccountTypeInfo()
        
        // Set listener for account type changes
        accountTypeSwitcher.setOnAccountTypeChangedListener { newType ->
            when (newType) {
                "owner" -> {
                    // Navigate to owner dashboard
                    val intent = Intent(this, OwnerDashboardActivity::class.java)
                    startActivity(intent)
                    // Only a switch to owner leaves this screen; every other value just shows a
                    // toast.
                    finish()
                }
                "admin" -> {
                    Toast.makeText(this, "Admin access not available from customer mode", Toast.LENGTH_SHORT).show()
                }
                "customer" -> {
                    // Already in customer mode
                    Toast.makeText(this, "Already in customer mode", Toast.LENGTH_SHORT).show()
                }
                else -> {
                    Toast.makeText(this, "Switched to $newType mode", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun loadProperties() {
        // lifecycleScope cancels the request when the activity is destroyed and resumes on the
        // main thread, so the toasts and list updates below run on the UI thread.
        lifecycleScope.launch {
            try {
                val authHeader = sessionManager.getAuthHeader()
                val response = NetworkClient.listingApiService.getListings(authHeader)
                // A successful response with an empty data list still goes through and clears both
                // lists, while a null body or null data counts as a failure.
                if (response.isSuccessful && response.body()?.data != null) {
                    // The check above guarantees that both the body and its data are non-null.
                    val apiListings: List<ApiListing> = response.body()!!.data!!
                    val properties = apiListings.map { apiListing ->
                        convertApiListingToProperty(apiListing)
                    }
                    (recyclerViewProperties.adapter as? PropertyAdapter)?.submitList(properties)
                    (recyclerViewNearby.adapter as? PropertyHorizontalAdapter)?.submitList(properties)
                } else {
                    Toast.makeText(this@MainActivity, "Failed to load properties", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                // Any exception thrown by the request or the conversion ends here and is shown as
                // a message instead of crashing the activity.
                Toast.makeText(this@MainActivity, "Network error: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Missing optional fields become neutral values: no details gives an empty map, a null rating
     * becomes 0, and no images gives an empty URL.
     */
    private fun convertApiListingToProperty(apiListing: ApiListing): Property {
        val details = apiListing.details ?: emptyMap()
        // Gson reads every JSON number in details as a Double, so counts are read as numbers. A
        // missing key or a value that is not a number gives 0 here rather than an error.
        val pricePerNight = details["price_per_night"] as? Double ?: 0.0
        val bedrooms = (details["bedrooms"] as? Number)?.toInt() ?: 0
        val bathrooms = (details["bathrooms"] as? Number)?.toInt() ?: 0
        val maxGuests = (details["max_guests"] as? Number)?.toInt() ?: 0

        return Property(
            id = apiListing.id,
            title = apiListing.name,
            location = "${apiListing.city}, ${apiListing.province}",
            price = pricePerNight.toInt(),
            rating = (apiListing.average_rating ?: 0.0).toFloat(),
            bedrooms = bedrooms,
            bathrooms = bathrooms,
            guests = maxGuests,
            imageUrl = apiListing.images?.firstOrNull()?.path ?: ""
        )
    }

    private fun navigateToLogin() {
        val intent = Intent(this, LoginActivity::class.java)
        startActivity(intent)
        // Finishing removes this activity from the back stack, so Back from login does not return
        // here.
        finish()
    }
}
