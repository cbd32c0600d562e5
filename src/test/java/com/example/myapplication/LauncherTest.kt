/*
 * Checks LauncherActivity in two cases. Without a session, the open button starts MainActivity and
 * finishes the launcher. With a saved session, MainActivity is started during setup with no tap.
 */
package com.example.myapplication

import android.widget.Button
import com.example.myapplication.activities.LauncherActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LauncherTest {

    @Test
    fun openAppOpensMain() {
        val activity = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        activity.findViewById<Button>(R.id.buttonOpenApp).performClick()
        assertEquals(MainActivity::class.java.name, startedActivity(activity))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun goesOnByItselfWithSession() {
        saveSession("customer")
        val activity = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, startedActivity(activity))
    }
}
