/*
 * Drives LoginActivity under Robolectric against the local stub backend, which is restarted before
 * each test so that accounts and issued tokens never carry over from one test to the next. Each
 * test types into the two fields and taps the button through login(). Tests that need a server
 * reply then wait with idleUntil, because replies come back on OkHttp threads. They check the
 * toasts, the next started screen, the stored session and what was logged. Two tests cover the
 * credentials screen: it lists the seeded accounts, and it shows no passwords once the app is
 * marked as not debuggable.
 */
package com.example.myapplication

import android.content.pm.ApplicationInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.example.myapplication.activities.CredentialsActivity
import com.example.myapplication.activities.LoginActivity
import com.example.myapplication.data.api.NetworkClient
import com.example.myapplication.data.session.SessionManager
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import stubs.Backend
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    private lateinit var activity: LoginActivity

    @Before
    fun setUp() {
        // Reloads the seed data, clears every issued token and points the base-address property at
        // the server before the activity is built, so every test starts with the same accounts and
        // nobody signed in.
        Backend.start()
        // setup() takes the activity through create, start and resume, so its views and click
        // listeners are ready when the tests type and tap.
        activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    }

    /**
     * Sets both fields before the tap because the click handler reads them at that moment. It
     * never waits; callers decide what to wait for.
     */
    private fun login(email: String, password: String) {
        activity.findViewById<EditText>(R.id.editTextEmail).setText(email)
        activity.findViewById<EditText>(R.id.editTextPassword).setText(password)
        activity.findViewById<Button>(R.id.buttonLogin).performClick()
    }

    @Test
    fun signsInKeepsTheUserAndOpensMain() {
        login("guest.user@rentals.example", "password")
        // The activity finishes only after the login reply is handled, so waiting on isFinishing
        // covers the network round trip without a fixed sleep.
        idleUntil { activity.isFinishing }
        // startedActivity consumes the recorded intent. A second call would see the next intent or
        // null, not this one again.
        assertEquals(MainActivity::class.java.name, startedActivity(activity))
        val session = SessionManager(activity)
        assertTrue(session.isLoggedIn())
        assertEquals("customer", session.getUserRole())
        assertEquals("Guest User", session.getUserName())
        // Reads the preferences file directly (mode 0 is private) to check the id and email that
        // SessionManager stores but these asserts cannot reach through its getters.
        val preferences = activity.getSharedPreferences("habea_preferences", 0)
        assertEquals(2, preferences.getInt("user_id", 0))
        assertEquals("guest.user@rentals.example", preferences.getString("user_email", null))
        // The stub backend issues a random UUID token, so the header only has to be "Bearer "
        // followed by eight or more characters, not a fixed value.
        assertTrue(session.getAuthHeader().matches(Regex("Bearer .{8,}")))
    }

    @Test
    fun refusesAnEmptyFieldBeforeAnyCall() {
        // No idling happens before the assert, so the toast must appear synchronously during the
        // click. That shows the empty password is refused before any request is sent.
        login("guest.user@rentals.example", "")
        assertEquals("Please enter your email and password", ShadowToast.getTextOfLatestToast())
        login("", "password")
        // Exactly two toasts means the empty email was refused in the same way and nothing else
        // was toasted.
        assertEquals(2, ShadowToast.shownToastCount())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun wrongPasswordShowsTheServersMessageAndStays() {
        login("guest.user@rentals.example", "wrong")
        // The wrong password reaches the backend, which answers 401 with this exact message. The
        // test requires the app to show the server's text as is, after the reply arrives.
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Invalid email or password.", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        assertFalse(SessionManager(activity).isLoggedIn())
    }

    @Test
    fun testAccountsOpenFromLoginAndLeadBack() {
        activity.findViewById<Button>(R.id.buttonShowAccounts).performClick()
        // Robolectric only records the started intent, so the credentials screen is built
        // separately below to inspect its text.
        assertEquals(CredentialsActivity::class.java.name, startedActivity(activity))
        val accounts = Robolectric.buildActivity(CredentialsActivity::class.java).setup().get()
        val text = accounts.findViewById<TextView>(R.id.textCredentials).text.toString()
        listOf("host.user@rentals.example", "guest.user@rentals.example", "owner@test.com", "customer@test.com", "admin@rentals.example")
            .forEach { assertTrue(it, text.contains(it)) }
        accounts.findViewById<Button>(R.id.buttonGoToLogin).performClick()
        assertEquals(LoginActivity::class.java.name, startedActivity(accounts))
    }

    @Test
    fun aShippedBuildListsNoPasswords() {
        // Clears only the debuggable bit. The test relies on the credentials screen built next
        // reading this same ApplicationInfo and hiding its passwords.
        activity.applicationInfo.flags = activity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE.inv()
        val accounts = Robolectric.buildActivity(CredentialsActivity::class.java).setup().get()
        val text = accounts.findViewById<TextView>(R.id.textCredentials).text.toString()
        assertFalse(text, text.contains("Password"))
    }

    @Test
    fun theLogHoldsNoPasswordOrToken() {
        val log = mutableListOf<String>()
        // A java.util.logging handler that collects every record sent to the logger named after
        // OkHttpClient.
        val okHttpLog = object : Handler() {
            override fun publish(record: LogRecord) { log += record.message }
            override fun flush() {}
            override fun close() {}
        }
        Logger.getLogger(OkHttpClient::class.java.name).addHandler(okHttpLog)
        login("guest.user@rentals.example", "password")
        idleUntil { activity.isFinishing }
        val token = SessionManager(activity).getAuthHeader().removePrefix("Bearer ")
        // Makes an authenticated request so the token and a request path both pass through the
        // HTTP stack where logging could record them.
        runBlocking { NetworkClient.reservationApiService.getReservations("Bearer $token") }
        // Detaches the handler before asserting, because the logger is global and would otherwise
        // keep feeding this list in later tests.
        Logger.getLogger(OkHttpClient::class.java.name).removeHandler(okHttpLog)
        // Adds android.util.Log output, which Robolectric's ShadowLog captures, so both logging
        // routes are searched.
        log += ShadowLog.getLogs().map { it.msg }
        // Requires the request path to appear, so an empty log cannot pass the checks below.
        assertTrue(log.any { it.contains("/api/reservations") })
        // The quoted key matches the password field of the JSON login body. The token is searched
        // for in full.
        assertFalse(log.any { it.contains("\"password\"") || it.contains(token) })
    }
}
