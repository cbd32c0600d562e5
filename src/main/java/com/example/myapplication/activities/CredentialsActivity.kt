/*
 * Shows a screen that lists sign-in accounts when the app runs as a debuggable build, or a fixed
 * notice otherwise, plus a button that opens LoginActivity.
 */
package com.example.myapplication.activities

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.example.myapplication.R

class CredentialsActivity : AppCompatActivity() {
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_credentials)
        
        setupViews()
    }
    
    private fun setupViews() {
        // The debug test masks the flags with FLAG_DEBUGGABLE. Because an infix `and` binds
        // tighter than `!=`, it reads as (flags and FLAG_DEBUGGABLE) != 0.
        val credentialsText = findViewById<TextView>(R.id.textCredentials)
        val loginButton = findViewById<Button>(R.id.buttonGoToLogin)
        
        // Accounts and passwords are listed in debuggable builds only, never in a shipped one.
        credentialsText.text = if (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            getCredentialsText()
        } else {
            "Test accounts are listed in debug builds only."
        }
        
        // Each tap starts a new LoginActivity without finishing this one, so pressing back returns
        // here.
        loginButton.setOnClickListener {
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
        }
    }
    
    /**
     * trimIndent strips the shared leading indentation and the blank first and last lines, so the
     * text starts at its heading.
     */
    private fun getCredentialsText(): String {
        return """
        📋 HABEA ACCOUNT CREDENTIALS
        
        🏠 OWNER ACCOUNT
        Email: host.user@rentals.example
        Password: password
        Role: Owner (Pre-approved)
        Wallet: ₱15,000
        
        👤 CUSTOMER ACCOUNT  
        Email: guest.user@rentals.example
        Password: password
        Role: Customer
        Points: 3,200
        Wallet: ₱8,000
        
        🧪 TEST ACCOUNTS
        
        Test Owner:
        Email: owner@test.com
        Password: password
        Role: Owner (Pre-approved)
        
        Test Customer:
        Email: customer@test.com
        Password: password
        Role: Customer
        Points: 1,000
        Wallet: ₱5,000
        
        Admin:
        Email: admin@rentals.example
        Password: password
        Role: Admin
        
        💡 TIP: Use any of these accounts to test different user roles and features in the app!
        """.trimIndent()
    }
}
