/*
 * Takes an email and password, posts them to the auth endpoint through NetworkClient, and on a
 * successful response with data stores the token and user in SessionManager, then opens
 * MainActivity and finishes. onCreate must create the SessionManager and look up the views before
 * any click, because login() reads those lateinit fields. A refused login shows the server's
 * message read from the error body, or a fixed text if that cannot be read. Any exception from the
 * call becomes a network-error toast. A second button opens CredentialsActivity without logging
 * in.
 */
package com.example.myapplication.activities

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.myapplication.MainActivity
import com.example.myapplication.R
import com.example.myapplication.data.api.NetworkClient
import com.example.myapplication.data.api.models.LoginResponse
import com.example.myapplication.data.session.SessionManager
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import kotlinx.coroutines.launch

/**
 * Signs the user in with email and password and keeps the session, then opens the main app.
 */
class LoginActivity : AppCompatActivity() {

    private lateinit var sessionManager: SessionManager
    private lateinit var editTextEmail: EditText
    private lateinit var editTextPassword: EditText
    private lateinit var buttonLogin: MaterialButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        sessionManager = SessionManager(this)

        setupViews()
        setupClickListeners()
    }

    private fun setupViews() {
        editTextEmail = findViewById(R.id.editTextEmail)
        editTextPassword = findViewById(R.id.editTextPassword)
        buttonLogin = findViewById(R.id.buttonLogin)
    }

    private fun setupClickListeners() {
        buttonLogin.setOnClickListener {
            login()
        }

        findViewById<MaterialButton>(R.id.buttonShowAccounts).setOnClickListener {
            startActivity(Intent(this, CredentialsActivity::class.java))
        }
    }

    private fun login() {
        // The email is trimmed but the password is not, so any spaces in a password are sent as
        // typed.
        val email = editTextEmail.text.toString().trim()
        val password = editTextPassword.text.toString()

        // An email of only spaces is empty after the trim and is refused here, before any request
        // is made.
        if (email.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "Please enter your email and password", Toast.LENGTH_SHORT).show()
            return
        }

        // lifecycleScope cancels the request if the activity is destroyed, and it runs the toasts
        // and startActivity on the main thread.
        lifecycleScope.launch {
            try {
                val response = NetworkClient.authApiService.login(mapOf("email" to email, "password" to password))
                val loginData = response.body()?.data

                // Both checks are needed. A 2xx reply whose body lacks data goes to the else
                // branch, where errorBody() is null and the fixed "Login failed" text is shown.
                if (response.isSuccessful && loginData != null) {
                    sessionManager.saveLoginSession(loginData.token, loginData.user)
                    startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                    // finish() takes the login screen off the back stack, so Back from
                    // MainActivity does not return here.
                    finish()
                } else {
                    // A refused login comes back as an error body that carries the server's message.
                    val message = runCatching {
                        // If the error body is missing or is not LoginResponse JSON, fromJson
                        // returns null or throws, and runCatching turns either case into the fixed
                        // text.
                        Gson().fromJson(response.errorBody()?.string(), LoginResponse::class.java).message
                    }.getOrNull() ?: "Login failed"
                    Toast.makeText(this@LoginActivity, message, Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(this@LoginActivity, "Network error: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
