package com.example.myapplication

import android.app.Activity
import com.example.myapplication.data.api.models.ApiUser
import com.example.myapplication.data.session.SessionManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Class name of the activity that [activity] started last, or null. */
fun startedActivity(activity: Activity): String? = shadowOf(activity).nextStartedActivity?.component?.className

/** Keeps a signed-in user of [role] as LoginActivity does. */
fun saveSession(role: String) {
    val user = ApiUser(1, "Test User", "test@example.com", null, role, role, true, "", "")
    SessionManager(RuntimeEnvironment.getApplication()).saveLoginSession("token", user)
}
