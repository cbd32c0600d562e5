package com.example.myapplication

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import com.example.myapplication.data.api.NetworkClient
import com.example.myapplication.data.api.models.ApiUser
import com.example.myapplication.data.session.SessionManager
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.Backend
import java.time.Duration

/** Class name of the activity that [activity] started last, or null. */
fun startedActivity(activity: Activity): String? = shadowOf(activity).nextStartedActivity?.component?.className

/**
 * Keeps a signed-in user of [role] as LoginActivity does, with a token the backend replacement
 * (started afresh) does not know.
 */
fun saveSession(role: String) {
    Backend.start()
    val user = ApiUser(1, "Test User", "test@example.com", null, role, role, true, "", "")
    SessionManager(RuntimeEnvironment.getApplication()).saveLoginSession("token", user)
}

/**
 * Signs [email] in through the app's own service and session, on the backend replacement started
 * afresh unless [keepBackend].
 */
fun signIn(email: String, keepBackend: Boolean = false) {
    if (!keepBackend) Backend.start()
    val login = runBlocking { NetworkClient.authApiService.login(mapOf("email" to email, "password" to "password")) }.body()!!.data!!
    SessionManager(RuntimeEnvironment.getApplication()).saveLoginSession(login.token, login.user)
}

/**
 * Runs the main looper, frames included, until [done] holds; the backend's answers arrive from
 * OkHttp's threads.
 */
fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(10)
    }
}

/** Taps [button] on [activity] and returns the intent of the screen it opens once the server has answered. */
fun nextScreen(activity: Activity, button: Int): Intent {
    activity.findViewById<View>(button).performClick()
    idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
    return shadowOf(activity).nextStartedActivity
}

/** Taps the toolbar's navigation (back) button. */
fun tapNavigation(toolbar: Toolbar) {
    (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
}
