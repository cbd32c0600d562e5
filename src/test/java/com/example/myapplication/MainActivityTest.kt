/*
 * Checks how MainActivity routes by the stored session's role, and checks the customer home. The
 * home covers two property lists, item click toasts, the bookings tab and the account-type
 * switcher. saveSession stores a token the freshly started backend does not know, so any load in
 * that state is refused with 401. signIn instead logs a seeded account in through the app's own
 * service, so loads succeed. Every open() builds a new activity that reads whichever session was
 * saved just before it.
 */
package com.example.myapplication

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.myapplication.activities.AdminDashboardActivity
import com.example.myapplication.activities.CustomerReservationsActivity
import com.example.myapplication.activities.LoginActivity
import com.example.myapplication.activities.OwnerDashboardActivity
import com.example.myapplication.adapters.PropertyAdapter
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Builds and resumes a new activity on each call. That lets the role loop below see each
     * freshly saved session.
     */
    private fun open(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun withoutSessionOpensLoginAndCloses() {
        val activity = open()
        assertEquals(LoginActivity::class.java.name, startedActivity(activity))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun routesEachRoleToItsScreen() {
        // Admin and support share one dashboard and owner has its own. Each redirect must also
        // finish MainActivity so it does not stay behind.
        mapOf(
            "admin" to AdminDashboardActivity::class.java.name,
            "support" to AdminDashboardActivity::class.java.name,
            "owner" to OwnerDashboardActivity::class.java.name
        ).forEach { (role, screen) ->
            saveSession(role)
            val activity = open()
            assertEquals(role, screen, startedActivity(activity))
            assertTrue(activity.isFinishing)
        }
        // A customer is the one role that stays here, so nothing is started and the activity keeps
        // running.
        saveSession("customer")
        val activity = open()
        assertFalse(activity.isFinishing)
        assertEquals(null, startedActivity(activity))
    }

    @Test
    fun customerHomeShowsThePublishedListings() {
        // Uses signIn because the listings request needs a token the backend knows. The backend's
        // listings call returns only listings whose status is published.
        signIn("customer@test.com")
        val activity = open()
        val grid = activity.findViewById<RecyclerView>(R.id.recyclerViewProperties)
        val nearby = activity.findViewById<RecyclerView>(R.id.recyclerViewNearby)
        // Waits for a bound view at position 0 of the grid and position 1 of the nearby list,
        // since both rows are clicked below and replies arrive off the main thread.
        idleUntil { grid.findViewHolderForAdapterPosition(0) != null && nearby.findViewHolderForAdapterPosition(1) != null }
        assertEquals(listOf(3, 3), listOf(grid.adapter!!.itemCount, nearby.adapter!!.itemCount))
        // Finds the listing by title in the adapter's list rather than by position, so this check
        // does not depend on order.
        val apartment = (grid.adapter as PropertyAdapter).currentList.first { it.title == "Hillside Apartment" }
        assertEquals(listOf(2, 1, 4), listOf(apartment.bedrooms, apartment.bathrooms, apartment.guests))
        assertEquals("Baguio, Benguet", apartment.location)
        val studio = grid.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Seaside Studio", studio.findViewById<TextView>(R.id.textTitle).text)
        assertEquals("₱2500 / night", studio.findViewById<TextView>(R.id.textPrice).text)
        assertEquals("1 bedrooms", studio.findViewById<TextView>(R.id.textBedrooms).text)
        // On the customer home both the row tap and its delete button are expected only to toast
        // with the title.
        studio.performClick()
        assertEquals("Property: Seaside Studio", ShadowToast.getTextOfLatestToast())
        studio.findViewById<View>(R.id.buttonDelete).performClick()
        assertEquals("Delete: Seaside Studio", ShadowToast.getTextOfLatestToast())
        nearby.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("Property: Garden Hotel Room", ShadowToast.getTextOfLatestToast())

        // Setting selectedItemId fires the navigation listener as a tap would.
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.nav_bookings
        assertEquals(CustomerReservationsActivity::class.java.name, startedActivity(activity))
    }

    @Test
    fun aRefusedLoadToasts() {
        // The unknown token makes the backend answer 401. The app is expected to show its own
        // generic toast, not the server's message.
        saveSession("customer")
        open()
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Failed to load properties", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun switcherShowsCustomerModeAndExpands() {
        saveSession("customer")
        val activity = open()
        val switcher = activity.findViewById<View>(R.id.accountTypeSwitcher)
        assertEquals("Customer Mode", activity.findViewById<TextView>(R.id.textViewCurrentType).text)
        // With a customer session the owner option stays hidden, so only the customer choice can
        // be offered.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layoutOwnerOption).visibility)
        switcher.performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layoutAccountOptions).visibility)
        assertEquals("Tap to close", activity.findViewById<TextView>(R.id.textViewSwitchHint).text)
        // Picking the mode already in use only closes the options, without the switching toast.
        activity.findViewById<View>(R.id.layoutCustomerOption).performClick()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layoutAccountOptions).visibility)
        assertFalse(ShadowToast.showedToast("Switching to customer mode..."))
    }
}
