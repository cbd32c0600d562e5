/*
 * Tests OwnerDashboardActivity. It covers the redirect without a session, and the figures and
 * recent reservations computed by the backend from the owner's reservations. It also covers the
 * screens or toasts behind each button and tab, switching modes, and the error state with its
 * retry. signIn with the host account gives an owner whose listings have reservations. saveSession
 * gives an owner role with a token the backend refuses, so every load fails with 401.
 */
package com.example.myapplication

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.myapplication.activities.LoginActivity
import com.example.myapplication.activities.OwnerDashboardActivity
import com.example.myapplication.activities.OwnerListingsActivity
import com.example.myapplication.activities.ReservationCodeScannerActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OwnerDashboardTest {

    private fun open(): OwnerDashboardActivity = Robolectric.buildActivity(OwnerDashboardActivity::class.java).setup().get()

    /**
     * Converts the CharSequence to String so equality with the expected strings holds.
     */
    private fun text(activity: OwnerDashboardActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun withoutSessionOpensLoginAndCloses() {
        // As on a device, an activity that finishes in onCreate is not resumed.
        val activity = Robolectric.buildActivity(OwnerDashboardActivity::class.java).create().get()
        // Starts the login screen and finishes from onCreate, with no resume needed for either.
        assertEquals(LoginActivity::class.java.name, startedActivity(activity))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun showsTheOwnersFiguresAndFiveNewestReservations() {
        signIn("host.user@rentals.example")
        val activity = open()
        val recent = activity.findViewById<RecyclerView>(R.id.recyclerViewRecentReservations)
        // Waits for both a bound first row and the end of loading, so neither the figures nor the
        // list is read half-loaded.
        idleUntil { recent.findViewHolderForAdapterPosition(0) != null && activity.findViewById<View>(R.id.layoutLoading).visibility == View.GONE }
        // In the backend, earnings sum total_price over the owner's confirmed, checked-in and
        // completed reservations. A pending one adds nothing here.
        assertEquals("₱17600.00", text(activity, R.id.textViewTotalEarnings))
        // Total counts every reservation on the owner's listings, active counts confirmed plus
        // checked-in, and pending counts pending only.
        assertEquals(listOf("6", "2", "2"), listOf(R.id.textViewTotalReservations, R.id.textViewActiveReservations, R.id.textViewPendingReservations).map { text(activity, it) })
        // The backend sorts the owner's reservations by created_at, newest first. The screen is
        // expected to keep only five, so position 0 is the newest.
        assertEquals(5, recent.adapter!!.itemCount)
        val newest = recent.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Code: M8J4L1SD", newest.findViewById<TextView>(R.id.textViewReservationCode).text)
        assertEquals("Test Customer", newest.findViewById<TextView>(R.id.textViewGuestName).text)
        assertEquals("Garden Hotel Room", newest.findViewById<TextView>(R.id.textViewPropertyTitle).text)
        assertEquals("Jan 15, 2027 - Jan 17, 2027", newest.findViewById<TextView>(R.id.textViewDates).text)
        assertEquals("Pending", newest.findViewById<TextView>(R.id.textViewStatus).text)
    }

    @Test
    fun buttonsAndTabsOpenTheirScreensOrToast() {
        signIn("host.user@rentals.example")
        val activity = open()
        // Each startedActivity call consumes the intent, so each assert sees only the screen
        // opened by the click just before it.
        activity.findViewById<View>(R.id.buttonManageListings).performClick()
        assertEquals(OwnerListingsActivity::class.java.name, startedActivity(activity))
        activity.findViewById<View>(R.id.buttonQrScanner).performClick()
        assertEquals(ReservationCodeScannerActivity::class.java.name, startedActivity(activity))
        activity.findViewById<View>(R.id.buttonViewReservations).performClick()
        // These two buttons open nothing yet and only toast.
        assertEquals("View Reservations - Coming Soon", ShadowToast.getTextOfLatestToast())
        activity.findViewById<View>(R.id.buttonAnalytics).performClick()
        assertEquals("Analytics - Coming Soon", ShadowToast.getTextOfLatestToast())
        val navigation = activity.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        // Of the tabs only listings opens a screen. Reservations and profile only toast.
        navigation.selectedItemId = R.id.nav_listings
        assertEquals(OwnerListingsActivity::class.java.name, startedActivity(activity))
        navigation.selectedItemId = R.id.nav_reservations
        assertEquals("Reservations - Coming Soon", ShadowToast.getTextOfLatestToast())
        navigation.selectedItemId = R.id.nav_profile
        assertEquals("Profile - Coming Soon", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun switchingToCustomerModeOpensHome() {
        // A second owner account. The switcher must offer the customer option and hide the admin
        // option for it.
        signIn("owner@test.com")
        val activity = open()
        assertEquals("Owner Mode", text(activity, R.id.textViewCurrentType))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layoutCustomerOption).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layoutAdminOption).visibility)
        activity.findViewById<View>(R.id.accountTypeSwitcher).performClick()
        // Choosing the mode already in use just closes the options and starts nothing.
        activity.findViewById<View>(R.id.layoutOwnerOption).performClick()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layoutAccountOptions).visibility)
        assertEquals(null, startedActivity(activity))

        activity.findViewById<View>(R.id.accountTypeSwitcher).performClick()
        // Switching to customer mode toasts, relabels the switcher, opens MainActivity and
        // finishes the dashboard.
        activity.findViewById<View>(R.id.layoutCustomerOption).performClick()
        assertTrue(ShadowToast.showedToast("Switching to customer mode..."))
        assertEquals("Customer Mode", text(activity, R.id.textViewCurrentType))
        assertEquals(MainActivity::class.java.name, startedActivity(activity))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aRefusedSessionShowsTheErrorAndRetryReloads() {
        // The token is unknown, so the backend answers 401 to the dashboard's requests.
        saveSession("owner")
        val activity = open()
        val error = activity.findViewById<View>(R.id.layoutError)
        idleUntil { error.visibility == View.VISIBLE }
        // The expected text carries the HTTP status line, not the backend's JSON message.
        assertEquals("Failed to load dashboard data: HTTP 401 Unauthorized", text(activity, R.id.textViewError))
        // The earnings view's parent holds the figures, and it must be hidden while the error
        // shows.
        assertEquals(View.GONE, (activity.findViewById<View>(R.id.textViewTotalEarnings).parent as View).visibility)
        // Restarts the backend and saves a valid token into the same session. Retry passes only if
        // it rereads the session.
        signIn("host.user@rentals.example")
        activity.findViewById<View>(R.id.buttonRetry).performClick()
        idleUntil { activity.findViewById<View>(R.id.layoutLoading).visibility == View.GONE }
        assertEquals(View.GONE, error.visibility)
        assertEquals("₱17600.00", text(activity, R.id.textViewTotalEarnings))
    }
}
