package com.example.myapplication

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.Backend
import java.time.Duration

/**
 * The app's start, not a test: Robolectric hosts the app as a device would, from the manifest's
 * MAIN/LAUNCHER activity, against the backend replacement in stubs/, and each screen reached is
 * printed with the texts it shows.
 * Run with: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        Backend.start()
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val screen = Class.forName(intent.component!!.className) as Class<Activity>
            // As on a device, an activity that finishes in onCreate is not started or resumed.
            val controller = Robolectric.buildActivity(screen, intent).create()
            if (!controller.get().isFinishing) controller.start().postCreate(null).resume().visible()
            val activity = controller.get()
            println("== ${screen.name}")
            val shown = mutableSetOf<String>()
            for (step in 1..100) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(20)
                texts(activity.window.decorView).filter { shown.add(it) }.forEach { println("   $it") }
                if (shadowOf(activity).peekNextStartedActivity() != null) break
            }
            intent = shadowOf(activity).nextStartedActivity
        }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
