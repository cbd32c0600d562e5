/*
 * Tests the LoadingActivity splash. It must step through four messages on a fixed timer, then open
 * the launcher or the main screen depending on whether a session is stored. runSplash advances
 * Robolectric's main-looper clock one step at a time and checks that nothing is opened early. It
 * returns the activity so the caller can read which screen was started at the end.
 */
package com.example.myapplication

import android.os.Looper
import android.widget.TextView
import com.example.myapplication.activities.LauncherActivity
import com.example.myapplication.activities.LoadingActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashTest {

    private fun runSplash(): LoadingActivity {
        val activity = Robolectric.buildActivity(LoadingActivity::class.java).setup().get()
        val text = activity.findViewById<TextView>(R.id.textViewLoading)
        val shown = mutableListOf<String>()
        // Each round runs the due tasks, records the message and checks nothing has been started.
        // It then moves the fake clock on 1.5 s, so four rounds span 6 s.
        repeat(4) {
            shadowOf(Looper.getMainLooper()).idle()
            shown += text.text.toString()
            // peek does not consume the intent, so the caller's startedActivity still finds the
            // one recorded at the end.
            assertEquals(null, shadowOf(activity).peekNextStartedActivity())
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        }
        assertEquals(
            listOf("Initializing Habea...", "Connecting to server...", "Loading your properties...", "Almost ready..."),
            shown
        )
        return activity
    }

    @Test
    fun opensLauncherWithoutSession() {
        assertEquals(LauncherActivity::class.java.name, startedActivity(runSplash()))
    }

    @Test
    fun aSplashClosedBeforeItsEndOpensNothing() {
        val splash = Robolectric.buildActivity(LoadingActivity::class.java).setup()
        splash.pause().stop().destroy()
        // Seven seconds is past the 6 s the four steps take, so any start still scheduled after
        // destruction would have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))
        assertEquals(null, startedActivity(splash.get()))
    }

    @Test
    fun opensMainWithSession() {
        // Any stored session is enough here; the role does not affect which screen opens.
        saveSession("customer")
        assertEquals(MainActivity::class.java.name, startedActivity(runSplash()))
    }
}
