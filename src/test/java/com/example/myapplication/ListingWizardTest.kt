/*
 * Walks an owner's listing creation from OwnerListingsActivity through the four step screens in
 * Robolectric. Each screen is opened with the intent the previous one started, and the result is
 * checked through ownerApiService with the saved session's header. ownerListings() runs that
 * request in runBlocking and fails the test if the response has no body or data. Other tests check
 * that a refused step one leaves the draft unchanged and that every step screen closes with a
 * toast when started without a listing id.
 */
package com.example.myapplication

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.example.myapplication.activities.ListingCreationStep2Activity
import com.example.myapplication.activities.ListingCreationStep3Activity
import com.example.myapplication.activities.ListingCreationStep4Activity
import com.example.myapplication.activities.ListingCreationWizardActivity
import com.example.myapplication.activities.OwnerListingsActivity
import com.example.myapplication.data.api.NetworkClient
import com.example.myapplication.data.session.SessionManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ListingWizardTest {

    /**
     * Builds the screen from the given intent, so the extras set by the previous step, such as
     * listing_id and listing_type, are present in onCreate.
     */
    private fun <T : Activity> open(screen: Class<T>, intent: Intent): T = Robolectric.buildActivity(screen, intent).setup().get()

    private fun ownerListings() = runBlocking {
        NetworkClient.ownerApiService.getOwnerListings(SessionManager(RuntimeEnvironment.getApplication()).getAuthHeader())
    }.body()!!.data!!

    @Test
    fun aListingMadeThroughAllFourStepsIsPublished() {
        signIn("owner@test.com")
        val listings = open(OwnerListingsActivity::class.java, Intent())
        // The empty state must show first, so the listing made below is the owner's only one.
        idleUntil { listings.findViewById<View>(R.id.layoutEmpty).visibility == View.VISIBLE }
        // The intent returned for the add button carries the draft's listing_id, which is compared
        // with the stored listing at the end.
        val step1Intent = nextScreen(listings, R.id.fabAddListing)
        val step1 = open(ListingCreationWizardActivity::class.java, step1Intent)
        // Choosing the hotel tile shows its check mark, and the phone number then completes step
        // one.
        step1.findViewById<View>(R.id.layoutHotel).performClick()
        assertEquals(View.VISIBLE, step1.findViewById<View>(R.id.imageViewHotelCheck).visibility)
        step1.findViewById<EditText>(R.id.editTextPhone).setText("09170000000")
        val step2Intent = nextScreen(step1, R.id.buttonNext)
        // The chosen type travels to step two as listing_type.
        assertEquals("hotel", step2Intent.getStringExtra("listing_type"))
        val step3Intent = nextScreen(open(ListingCreationStep2Activity::class.java, step2Intent), R.id.buttonNext)
        val step4Intent = nextScreen(open(ListingCreationStep3Activity::class.java, step3Intent), R.id.buttonNext)
        // Finishing step four returns to OwnerListingsActivity and shows the success toast.
        val back = nextScreen(open(ListingCreationStep4Activity::class.java, step4Intent), R.id.buttonFinish)
        assertEquals(OwnerListingsActivity::class.java.name, back.component?.className)
        assertEquals("Listing created successfully!", ShadowToast.getTextOfLatestToast())

        // single() fails unless exactly one listing exists, which the empty start guarantees.
        val made = ownerListings().single()
        assertEquals(step1Intent.getIntExtra("listing_id", 0), made.id)
        // The status shows the listing was published. Name, city, price and three images come from
        // steps two to four without any input from the test.
        assertEquals(listOf("published", "hotel", "09170000000", "Beautiful Property", "Manila"),
            listOf(made.status, made.type, made.phone, made.name, made.city))
        assertEquals(2500.0, made.price)
        assertEquals(3, made.images!!.size)
    }

    @Test
    fun stepOneNeedsATypeAndAPhone() {
        signIn("host.user@rentals.example")
        // The draft is made directly through the API, so step one can be opened with its id
        // without the listings screen.
        val draft = runBlocking {
            NetworkClient.ownerApiService.startListingCreation(SessionManager(RuntimeEnvironment.getApplication()).getAuthHeader())
        }.body()!!.data!!
        val step1 = open(ListingCreationWizardActivity::class.java, Intent().putExtra("listing_id", draft.id))
        step1.findViewById<View>(R.id.buttonNext).performClick()
        assertEquals("Please select a listing type", ShadowToast.getTextOfLatestToast())
        step1.findViewById<View>(R.id.layoutStaycation).performClick()
        // A phone made only of spaces counts as missing, so the phone is trimmed before the check.
        step1.findViewById<EditText>(R.id.editTextPhone).setText("   ")
        step1.findViewById<View>(R.id.buttonNext).performClick()
        assertEquals("Please enter your contact phone number", ShadowToast.getTextOfLatestToast())
        // No screen was started and the draft's type is unchanged, so a refused step stores
        // nothing.
        assertEquals(null, shadowOf(step1).peekNextStartedActivity())
        assertEquals("", ownerListings().first { it.id == draft.id }.type)
    }

    @Test
    fun aStepWithoutAListingIdCloses() {
        // Only a saved owner session is set, and each screen is built without an intent, so there
        // is no listing_id.
        saveSession("owner")
        listOf(
            ListingCreationWizardActivity::class.java, ListingCreationStep2Activity::class.java,
            ListingCreationStep3Activity::class.java, ListingCreationStep4Activity::class.java
        ).forEach { screen ->
            val activity = Robolectric.buildActivity(screen).create().get()
            // create() alone is enough, because each step screen finishes during onCreate when
            // listing_id is missing.
            assertTrue(screen.simpleName, activity.isFinishing)
            assertEquals("Invalid listing", ShadowToast.getTextOfLatestToast())
        }
    }
}
