/*
 * Checks in Robolectric that the admin dashboard, once loading ends, greets the signed-in admin,
 * shows the four platform figures and makes the recent-reservations list visible. It then drives
 * the bottom navigation and the account-type switcher through the toasts they show. Finally it
 * taps retry and checks that the data loads again. Everything runs in one test, in this order:
 * sign in, build through setup, wait for layoutLoading to be gone, then interact.
 */
package com.example.myapplication

import android.view.View
import android.widget.TextView
import com.example.myapplication.activities.AdminDashboardActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AdminDashboardTest {

    @Test
    fun welcomesTheAdminWithTheFiguresTabsAndSwitcher() {
        signIn("admin@rentals.example")
        val activity = Robolectric.buildActivity(AdminDashboardActivity::class.java).setup().get()
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        idleUntil { activity.findViewById<View>(R.id.layoutLoading).visibility == View.GONE }
        assertEquals("Welcome, Admin User!", text(R.id.textViewWelcome))
        // The figures are compared as displayed text, so the first must appear with its grouping
        // comma.
        assertEquals(listOf("1,234", "567", "890", "12"),
            listOf(R.id.textViewTotalUsers, R.id.textViewTotalListings, R.id.textViewTotalReservations, R.id.textViewPendingApprovals).map(::text))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.recyclerViewRecentReservations).visibility)

        val navigation = activity.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        // Setting selectedItemId calls the selection listener as a tap would, so each item's toast
        // can be read straight after.
        navigation.selectedItemId = R.id.nav_manage
        assertEquals("Admin Management", ShadowToast.getTextOfLatestToast())
        navigation.selectedItemId = R.id.nav_analytics
        assertEquals("Analytics", ShadowToast.getTextOfLatestToast())

        assertEquals("Admin Mode", text(R.id.textViewCurrentType))
        activity.findViewById<View>(R.id.accountTypeSwitcher).performClick()
        // Picking customer mode shows a switching toast and then a refusal. showedToast checks the
        // first, and the latest toast is the second.
        activity.findViewById<View>(R.id.layoutCustomerOption).performClick()
        assertTrue(ShadowToast.showedToast("Switching to customer mode..."))
        assertEquals("Admin mode required for platform management", ShadowToast.getTextOfLatestToast())

        // Retry reloads, so the same wait on layoutLoading is needed before the welcome is read
        // again.
        activity.findViewById<View>(R.id.buttonRetry).performClick()
        idleUntil { activity.findViewById<View>(R.id.layoutLoading).visibility == View.GONE }
        assertEquals("Welcome, Admin User!", text(R.id.textViewWelcome))
    }
}
