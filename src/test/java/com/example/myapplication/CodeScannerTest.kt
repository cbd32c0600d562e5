/*
 * Drives ReservationCodeScannerActivity in Robolectric: a signed-in owner enters codes, and the
 * activity answers with a snackbar and keeps recent scans in a ScanResultAdapter list. scan() is
 * the shared step. It waits for the scan button to be enabled again, reads the snackbar, then
 * idles past the snackbar's display time so the next scan finds its own. The tests cover checking
 * one code in and then out, with the guest afterwards seeing that reservation as completed. They
 * also cover showing a UTC scan time in the device zone, refusing blank, short and unknown codes,
 * and keeping ten entries in the recent list.
 */
package com.example.myapplication

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.myapplication.activities.CustomerReservationsActivity
import com.example.myapplication.activities.ReservationCodeScannerActivity
import com.example.myapplication.adapters.ScanResultAdapter
import com.example.myapplication.data.api.models.ApiScanResult
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class CodeScannerTest {

    /**
     * Set by open(). Each test calls signIn first, so the activity is created with that session.
     */
    private lateinit var activity: ReservationCodeScannerActivity

    private fun open() {
        activity = Robolectric.buildActivity(ReservationCodeScannerActivity::class.java).setup().get()
    }

    /** Enters [code], taps Process Code and returns the snackbar's text, then lets the snackbar go. */
    private fun scan(code: String): String {
        activity.findViewById<EditText>(R.id.editTextReservationCode).setText(code)
        activity.findViewById<View>(R.id.buttonScanCode).performClick()
        // idleUntil is given the scan button's enabled state, which this helper treats as the end
        // of the request.
        idleUntil { activity.findViewById<View>(R.id.buttonScanCode).isEnabled }
        // Half a second on the main looper lets the snackbar appear before its text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // The snackbar lives in the decor view, not the activity layout, so it is found by
        // Material's snackbar_text id.
        val text = activity.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text
        // Four more seconds let this snackbar time out, so the next scan() reads only its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        return text.toString()
    }

    private fun scans() = activity.findViewById<RecyclerView>(R.id.recyclerViewRecentScans)

    @Test
    fun aConfirmedReservationChecksInThenOut() {
        signIn("host.user@rentals.example")
        open()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layoutEmpty).visibility)
        // The first scan of a confirmed code checks in. The empty state then hides and the code
        // field is cleared.
        assertEquals("✅ Check-in successful!", scan("k7q2m9xa"))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layoutEmpty).visibility)
        assertEquals("", activity.findViewById<EditText>(R.id.editTextReservationCode).text.toString())
        // The same code in upper case checks out, so codes match without regard to case, and the
        // row shows the upper-case form.
        assertEquals("✅ Check-out successful!", scan("K7Q2M9XA"))
        // The newest scan is at position 0. Scrolling there and waiting makes sure its holder
        // exists before it is read.
        scans().scrollToPosition(0)
        idleUntil { scans().findViewHolderForAdapterPosition(0) != null }
        val latest = scans().findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Check-out", latest.findViewById<TextView>(R.id.textViewAction).text)
        assertEquals("K7Q2M9XA", latest.findViewById<TextView>(R.id.textViewReservationCode).text)
        assertEquals("Guest User", latest.findViewById<TextView>(R.id.textViewGuestName).text)
        assertEquals("Seaside Studio", latest.findViewById<TextView>(R.id.textViewPropertyTitle).text)
        // Newest first: the check-out comes before the check-in in the adapter's list.
        assertEquals(listOf("checkout", "checkin"), (scans().adapter as ScanResultAdapter).currentList.map { it.action })

        // Signing in as the guest with keepBackend = true, the guest's first reservation must now
        // read Completed after the check-out.
        signIn("guest.user@rentals.example", keepBackend = true)
        val reservations = Robolectric.buildActivity(CustomerReservationsActivity::class.java).setup().get()
        val list = reservations.findViewById<RecyclerView>(R.id.recyclerViewReservations)
        idleUntil { list.findViewHolderForAdapterPosition(0) != null }
        assertEquals("Completed", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.textViewStatus).text)
    }

    @Test
    fun aUtcScanTimeShowsInTheDevicesZone() {
        val zone = TimeZone.getDefault()
        // Fixes the zone at UTC+8 and restores it in finally, so other tests keep the JVM's zone.
        // 06:08:13.987654Z plus eight hours is 14:08, with the seconds and fraction dropped.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Manila"))
        try {
            // The holder is created and bound directly on a FrameLayout parent, with no activity
            // or backend involved.
            val holder = ScanResultAdapter().onCreateViewHolder(FrameLayout(RuntimeEnvironment.getApplication()), 0)
            holder.bind(ApiScanResult("checkin", "Checked in.", "2026-12-17T06:08:13.987654Z", "K7Q2M9XA", "Guest User", "Seaside Studio"))
            assertEquals("Dec 17, 2026 14:08", holder.itemView.findViewById<TextView>(R.id.textViewTimestamp).text)
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun refusesEmptyShortAndUnknownCodes() {
        signIn("host.user@rentals.example")
        open()
        // Only spaces count as empty, so the code is trimmed before it is checked.
        assertEquals("Please enter a reservation code", scan("  "))
        // Seven characters fail the eight-character rule.
        assertEquals("Reservation code must be 8 characters", scan("K7Q2M9X"))
        // A well-formed code that the backend does not know gets the not-found message.
        assertEquals("Reservation code not found or not authorized", scan("ZZZZZZZZ"))
        // None of the three refusals adds to the recent list, and loading is hidden again.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layoutEmpty).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layoutLoading).visibility)
    }

    @Test
    fun keepsTheTenNewestScans() {
        signIn("host.user@rentals.example")
        open()
        scan("R2N5V8QE")
        // Each of the ten scans of this code is refused as invalid.
        repeat(10) { assertEquals("❌ Invalid scan", scan("X3B6Z9TU")) }
        // Eleven scans leave ten rows, so the list is capped at ten.
        assertEquals(10, scans().adapter!!.itemCount)
        scans().scrollToPosition(0)
        idleUntil { scans().findViewHolderForAdapterPosition(0) != null }
        // The newest row at the top is one of the invalid scans.
        assertEquals("Invalid", scans().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.textViewAction).text)
    }
}
