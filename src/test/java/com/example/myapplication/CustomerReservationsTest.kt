/*
 * Checks CustomerReservationsActivity in Robolectric in three cases. A guest with reservations
 * sees counts and formatted rows. A user without reservations sees the empty state. A failed load
 * shows an error, and retry clears it once a working session is in place. Each test builds the
 * activity through setup, then waits with idleUntil for the state it checks before reading any
 * text.
 */
package com.example.myapplication

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.example.myapplication.activities.CustomerReservationsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CustomerReservationsTest {

    private fun open(): CustomerReservationsActivity =
        Robolectric.buildActivity(CustomerReservationsActivity::class.java).setup().get()

    private fun text(activity: CustomerReservationsActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun showsTheUsersReservationsWithCounts() {
        signIn("guest.user@rentals.example")
        val activity = open()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerViewReservations)
        // The test waits for both the list's visibility and a bound first row, because the row is
        // read right after.
        idleUntil { list.visibility == View.VISIBLE && list.findViewHolderForAdapterPosition(0) != null }
        assertEquals("3", text(activity, R.id.textViewTotalReservations))
        assertEquals("1", text(activity, R.id.textViewActiveReservations))
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Code: K7Q2M9XA", row.findViewById<TextView>(R.id.textViewReservationCode).text)
        assertEquals("Seaside Studio", row.findViewById<TextView>(R.id.textViewPropertyTitle).text)
        // Row dates come out as MMM dd, yyyy joined by a dash, and the total has two decimals
        // without grouping.
        assertEquals("Dec 20, 2026 - Dec 22, 2026", row.findViewById<TextView>(R.id.textViewDates).text)
        assertEquals("₱5000.00", row.findViewById<TextView>(R.id.textViewTotalPrice).text)
        assertEquals("Confirmed", row.findViewById<TextView>(R.id.textViewStatus).text)

        // Tapping the toolbar's navigation icon must finish the activity.
        tapNavigation(activity.findViewById<Toolbar>(R.id.toolbar))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun noReservationsShowsTheEmptyState() {
        // An account with no reservations, so the total reads 0 and the loading layout is gone.
        signIn("owner@test.com")
        val activity = open()
        idleUntil { activity.findViewById<View>(R.id.layoutEmpty).visibility == View.VISIBLE }
        assertEquals("0", text(activity, R.id.textViewTotalReservations))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layoutLoading).visibility)
    }

    @Test
    fun aFailedLoadShowsTheErrorAndRetryReloads() {
        // Only saveSession runs here, with no signIn, and the first load must end in the error
        // layout with its message.
        saveSession("customer")
        val activity = open()
        val error = activity.findViewById<View>(R.id.layoutError)
        idleUntil { error.visibility == View.VISIBLE }
        assertEquals("Failed to load reservations", text(activity, R.id.textViewError))
        // signIn runs before retry, so the second load, in the same activity, shows the list,
        // hides the error and counts three reservations.
        signIn("customer@test.com")
        activity.findViewById<View>(R.id.buttonRetry).performClick()
        idleUntil { activity.findViewById<View>(R.id.recyclerViewReservations).visibility == View.VISIBLE }
        assertEquals(View.GONE, error.visibility)
        assertEquals("3", text(activity, R.id.textViewTotalReservations))
    }
}
