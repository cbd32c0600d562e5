/*
 * Tests OwnerListingsActivity against the stub backend. It covers the listing rows and totals,
 * delete with its confirmation dialog, the empty state that starts a new listing, and the error
 * shown for a refused session with its retry. open() builds the screen and waits until loading
 * ends, whether the load succeeded or failed. row() then scrolls a listing into view by name so
 * its bound item view can be inspected and tapped. The owner listings call returns drafts as well
 * as published listings, unlike the customer listings call.
 */
package com.example.myapplication

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.example.myapplication.activities.ListingCreationWizardActivity
import com.example.myapplication.activities.OwnerListingsActivity
import com.example.myapplication.adapters.OwnerListingAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OwnerListingsTest {

    /**
     * Set by open(), which every test must call first. list is only valid for the activity built
     * by that call.
     */
    private lateinit var activity: OwnerListingsActivity
    private lateinit var list: RecyclerView

    private fun open() {
        activity = Robolectric.buildActivity(OwnerListingsActivity::class.java).setup().get()
        list = activity.findViewById(R.id.recyclerViewListings)
        // Loading is hidden after both success and failure, so this one wait serves every test.
        idleUntil { activity.findViewById<View>(R.id.layoutLoading).visibility == View.GONE }
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Looks up the position by name, then scrolls so the RecyclerView binds a holder there. An
     * unknown name gives position -1, no holder is ever bound, and idleUntil times out after ten
     * seconds.
     */
    private fun row(title: String): View {
        idleUntil { list.adapter!!.itemCount > 0 }
        val position = (list.adapter as OwnerListingAdapter).currentList.indexOfFirst { it.name == title }
        list.scrollToPosition(position)
        idleUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun showsTheOwnersListingsWithPriceStatusAndDate() {
        signIn("host.user@rentals.example")
        open()
        // The total includes the draft, so the four listings and three active ones differ by the
        // draft row checked below.
        assertEquals("4", text(R.id.textViewTotalListings))
        assertEquals("3", text(R.id.textViewActiveListings))
        val apartment = row("Hillside Apartment")
        assertEquals("Baguio, Benguet", apartment.findViewById<TextView>(R.id.textViewLocation).text)
        assertEquals("₱18000 / month", apartment.findViewById<TextView>(R.id.textViewPrice).text)
        assertEquals("Published", apartment.findViewById<TextView>(R.id.textViewStatus).text)
        assertEquals("Created Apr 02, 2026", apartment.findViewById<TextView>(R.id.textViewCreatedAt).text)
        assertEquals("₱2500 / night", row("Seaside Studio").findViewById<TextView>(R.id.textViewPrice).text)
        assertEquals("Draft", row("Riverside Loft").findViewById<TextView>(R.id.textViewStatus).text)
        apartment.performClick()
        assertEquals("Listing: Hillside Apartment", ShadowToast.getTextOfLatestToast())
        apartment.findViewById<View>(R.id.buttonEdit).performClick()
        assertEquals("Edit: Hillside Apartment", ShadowToast.getTextOfLatestToast())
        // The toolbar's back arrow must finish the screen.
        tapNavigation(activity.findViewById<Toolbar>(R.id.toolbar))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun deletesOnlyAfterConfirmingThenReloads() {
        signIn("host.user@rentals.example")
        open()
        row("Riverside Loft").findViewById<View>(R.id.buttonDelete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Runs all queued main-thread work, so any reaction to the cancel would happen before the
        // count is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("4", text(R.id.textViewTotalListings))

        row("Riverside Loft").findViewById<View>(R.id.buttonDelete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits on the total rather than the list, because the reload finishes asynchronously.
        idleUntil { text(R.id.textViewTotalListings) == "3" }
        assertEquals("Listing deleted successfully", ShadowToast.getTextOfLatestToast())
        assertEquals(3, list.adapter!!.itemCount)
    }

    @Test
    fun anOwnerWithoutListingsSeesTheEmptyStateAndCanStartOne() {
        // This owner has no listings, so the empty layout shows with a zero total.
        signIn("owner@test.com")
        open()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layoutEmpty).visibility)
        assertEquals("0", text(R.id.textViewTotalListings))
        // The button first asks the backend for a new draft, so nextScreen waits until the wizard
        // intent is recorded.
        val wizard = nextScreen(activity, R.id.buttonCreateFirstListing)
        assertEquals(ListingCreationWizardActivity::class.java.name, wizard.component?.className)
        // The backend gives the draft the highest existing listing id plus one, so the id passed
        // on is at least 1 even when there are no listings.
        assertTrue(wizard.getIntExtra("listing_id", 0) > 0)
    }

    @Test
    fun aRefusedLoadShowsTheErrorAndRetryReloads() {
        // The unknown token makes the backend answer 401 "Unauthenticated."; the screen is
        // expected to show its own message instead.
        saveSession("owner")
        open()
        // open() already waited out the failed load, so the error is checked without a further
        // wait.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layoutError).visibility)
        assertEquals("Authentication failed. Please login again.", text(R.id.textViewError))
        signIn("host.user@rentals.example")
        activity.findViewById<View>(R.id.buttonRetry).performClick()
        // After retry with a valid session the list becomes visible once the reload ends.
        idleUntil { list.visibility == View.VISIBLE }
        assertEquals("4", text(R.id.textViewTotalListings))
    }
}
