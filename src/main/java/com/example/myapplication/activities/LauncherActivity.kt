/*
 * Sends the user on to MainActivity, straight away when the session reports a login, or otherwise
 * when the open button is tapped. In both cases the launcher finishes itself.
 */
package com.example.myapplication.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.example.myapplication.MainActivity
import com.example.myapplication.R
import com.example.myapplication.data.session.SessionManager

class LauncherActivity : AppCompatActivity() {
    
    private lateinit var sessionManager: SessionManager
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launcher)
        
        sessionManager = SessionManager(this)
        // The layout and button are set up before the login check, so this work is done even when
        // the activity leaves at once.
        setupButtons()
        
        // If already logged in, go directly to main app
        if (sessionManager.isLoggedIn()) {
            navigateToMain()
        }
    }
    
    private fun setupButtons() {
        findViewById<Button>(R.id.buttonOpenApp).setOnClickListener {
            navigateToMain()
        }
    }
    
    private fun navigateToMain() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        // Finishing removes the launcher from the back stack, so Back from MainActivity does not
        // return here.
        finish()
    }
}
