/*
 * Shows a timed series of status messages and then routes the user: a logged-in session goes to
 * MainActivity, anything else to LauncherActivity. A single Runnable reposts itself on a
 * main-looper Handler and advances a captured index. Once the list runs out, it navigates and
 * finishes this screen. onDestroy shares the Handler to drop any pending posts.
 */
package com.example.myapplication.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.example.myapplication.MainActivity
import com.example.myapplication.R
import com.example.myapplication.data.session.SessionManager

class LoadingActivity : AppCompatActivity() {
    
    private lateinit var sessionManager: SessionManager
    
    private lateinit var progressBar: ProgressBar
    private lateinit var textViewLoading: TextView
    
    /**
     * Bound to the main looper, so the posted runnable can set textViewLoading directly.
     */
    private val handler = Handler(Looper.getMainLooper())
    
    private val loadingMessages = listOf(
        "Initializing Habea...",
        "Connecting to server...",
        "Loading your properties...",
        "Almost ready..."
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loading)
        
        sessionManager = SessionManager(this)
        
        setupViews()
        startLoadingSequence()
    }
    
    private fun setupViews() {
        progressBar = findViewById(R.id.progressBar)
        textViewLoading = findViewById(R.id.textViewLoading)
    }
    
    private fun startLoadingSequence() {
        // Show loading messages sequentially
        var messageIndex = 0
        val messageRunnable = object : Runnable {
            override fun run() {
                if (messageIndex < loadingMessages.size) {
                    textViewLoading.text = loadingMessages[messageIndex]
                    messageIndex++
                    handler.postDelayed(this, 1500) // Show each message for 1.5 seconds
                } else {
                    // After showing all messages, navigate to next screen
                    navigateToNextScreen()
                }
            }
        }
        handler.post(messageRunnable)
    }
    
    private fun navigateToNextScreen() {
        // The login state is read only when the sequence ends, not in onCreate.
        val intent = if (sessionManager.isLoggedIn()) {
            Intent(this, MainActivity::class.java)
        } else {
            Intent(this, LauncherActivity::class.java)
        }
        startActivity(intent)
        // Finishing removes the loading screen from the back stack, so back from the next screen
        // does not replay it.
        finish()
    }
    
    override fun onDestroy() {
        // A screen left or rotated before the sequence ends posts nothing more and opens nothing.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
