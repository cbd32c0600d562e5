/*
 * Custom LinearLayout that shows the current account mode and a drop-down list of the modes the
 * user may switch to. init inflates the layout and wires the clicks. loadAccountTypeInfo must then
 * be called to build an AccountTypeInfo from the SessionManager role and fill the view. Until then
 * accountTypeInfo stays null, and picking an option only shows a toast and toggles the list. A
 * header click or an option click ends in toggleExpansion, and a switch updates this view and
 * calls the listener. The code here writes nothing back to SessionManager.
 */
package com.example.myapplication.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.example.myapplication.R
import com.example.myapplication.data.api.models.AccountTypeInfo
import com.example.myapplication.data.session.SessionManager

/**
 * Account Type Switcher Component
 * Dropdown to switch between the account types available to the user
 */
class AccountTypeSwitcher @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private lateinit var sessionManager: SessionManager
    private lateinit var imageViewAccountType: ImageView
    private lateinit var textViewCurrentType: TextView
    private lateinit var textViewSwitchHint: TextView
    private lateinit var layoutAccountOptions: LinearLayout
    private lateinit var layoutCustomerOption: LinearLayout
    private lateinit var layoutOwnerOption: LinearLayout
    private lateinit var layoutAdminOption: LinearLayout
    private lateinit var layoutSupportOption: LinearLayout
    private lateinit var imageViewCustomerCheck: ImageView
    private lateinit var imageViewOwnerCheck: ImageView
    private lateinit var imageViewAdminCheck: ImageView
    private lateinit var imageViewSupportCheck: ImageView

    /**
     * This is flipped only by toggleExpansion, which sets the options list visibility and the hint
     * text from it.
     */
    private var isExpanded = false
    /**
     * This is null until loadAccountTypeInfo runs with a logged-in session. switchAccountType
     * compares against it and copies it.
     */
    private var accountTypeInfo: AccountTypeInfo? = null
    /**
     * This is called with the new mode key only after the view has been updated for that mode.
     */
    private var onAccountTypeChanged: ((String) -> Unit)? = null

    /**
     * initViews must run first, because setupClickListeners reads the lateinit views it assigns,
     * and reading them earlier would throw.
     */
    init {
        initViews()
        setupClickListeners()
    }

    private fun initViews() {
        // attachToRoot is true, so the inflated views become children of this component and the
        // findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.component_account_type_switcher, this, true)

        sessionManager = SessionManager(context)
        imageViewAccountType = findViewById(R.id.imageViewAccountType)
        textViewCurrentType = findViewById(R.id.textViewCurrentType)
        textViewSwitchHint = findViewById(R.id.textViewSwitchHint)
        layoutAccountOptions = findViewById(R.id.layoutAccountOptions)
        layoutCustomerOption = findViewById(R.id.layoutCustomerOption)
        layoutOwnerOption = findViewById(R.id.layoutOwnerOption)
        layoutAdminOption = findViewById(R.id.layoutAdminOption)
        layoutSupportOption = findViewById(R.id.layoutSupportOption)
        imageViewCustomerCheck = findViewById(R.id.imageViewCustomerCheck)
        imageViewOwnerCheck = findViewById(R.id.imageViewOwnerCheck)
        imageViewAdminCheck = findViewById(R.id.imageViewAdminCheck)
        imageViewSupportCheck = findViewById(R.id.imageViewSupportCheck)
    }

    private fun setupClickListeners() {
        // Toggle expansion when clicking the component
        setOnClickListener {
            toggleExpansion()
        }

        // Handle option clicks
        layoutCustomerOption.setOnClickListener {
            switchAccountType("customer")
        }

        layoutOwnerOption.setOnClickListener {
            switchAccountType("owner")
        }

        layoutAdminOption.setOnClickListener {
            switchAccountType("admin")
        }

        layoutSupportOption.setOnClickListener {
            switchAccountType("support")
        }
    }

    /**
     * Set callback for when account type changes
     */
    fun setOnAccountTypeChangedListener(listener: (String) -> Unit) {
        onAccountTypeChanged = listener
    }

    /**
     * Load account type information for the current user
     */
    fun loadAccountTypeInfo() {
        // Simulate loading account type info
        if (!sessionManager.isLoggedIn()) return

        // Mock data based on user role
        val currentRole = sessionManager.getUserRole() ?: "customer"
        // A null role defaults to "customer". For example, the role "owner" gives ["customer",
        // "owner"], so only those two option rows are shown, and current_type is "owner".
        val availableTypes = getAvailableTypesForRole(currentRole)

        val mockInfo = AccountTypeInfo(
            current_type = currentRole,
            available_types = availableTypes,
            role = currentRole
        )

        updateUI(mockInfo)
    }

    /**
     * Any role not listed, including "admin", gets only "customer". "superadmin" gets all four
     * modes, but it is then kept as current_type, which updateCurrentTypeDisplay shows as Customer
     * Mode and updateCheckMarks marks with no check.
     */
    private fun getAvailableTypesForRole(role: String): List<String> {
        return when (role) {
            "customer" -> listOf("customer")
            "owner" -> listOf("customer", "owner")
            "superadmin" -> listOf("customer", "owner", "admin", "support")
            "support" -> listOf("customer", "support")
            else -> listOf("customer")
        }
    }

    /**
     * Update UI based on account type info
     */
    private fun updateUI(info: AccountTypeInfo) {
        // The info is stored before the views are updated, so that a later switchAccountType
        // compares against, and copies, the info now being shown.
        accountTypeInfo = info

        // Update current type display
        updateCurrentTypeDisplay(info.current_type)

        // Show/hide options based on available types
        layoutCustomerOption.visibility = if ("customer" in info.available_types) VISIBLE else GONE
        // Each option row is visible only if its key is in available_types, so hidden modes cannot
        // be clicked.
        layoutOwnerOption.visibility = if ("owner" in info.available_types) VISIBLE else GONE
        layoutAdminOption.visibility = if ("admin" in info.available_types) VISIBLE else GONE
        layoutSupportOption.visibility = if ("support" in info.available_types) VISIBLE else GONE

        // Update check marks
        updateCheckMarks(info.current_type)
    }

    private fun updateCurrentTypeDisplay(currentType: String) {
        // Any type other than the four known keys falls back to the Customer label and icon.
        val (text, iconRes) = when (currentType) {
            "customer" -> "Customer Mode" to R.drawable.ic_customer
            "owner" -> "Owner Mode" to R.drawable.ic_owner
            "admin" -> "Admin Mode" to R.drawable.ic_admin
            "support" -> "Support Mode" to R.drawable.ic_support
            else -> "Customer Mode" to R.drawable.ic_customer
        }

        textViewCurrentType.text = text
        imageViewAccountType.setImageResource(iconRes)
    }

    /**
     * At most one check mark is visible, and none is visible if currentType is not one of the four
     * keys.
     */
    private fun updateCheckMarks(currentType: String) {
        imageViewCustomerCheck.visibility = if (currentType == "customer") VISIBLE else GONE
        imageViewOwnerCheck.visibility = if (currentType == "owner") VISIBLE else GONE
        imageViewAdminCheck.visibility = if (currentType == "admin") VISIBLE else GONE
        imageViewSupportCheck.visibility = if (currentType == "support") VISIBLE else GONE
    }

    private fun toggleExpansion() {
        isExpanded = !isExpanded
        layoutAccountOptions.visibility = if (isExpanded) VISIBLE else GONE
        textViewSwitchHint.text = if (isExpanded) "Tap to close" else "Tap to switch"
    }

    private fun switchAccountType(newType: String) {
        // Picking the mode already in use only toggles the list, with no toast, UI change or
        // callback.
        if (newType == accountTypeInfo?.current_type) {
            toggleExpansion()
            return
        }

        // Show feedback
        Toast.makeText(context, "Switching to $newType mode...", Toast.LENGTH_SHORT).show()

        // Update UI immediately
        accountTypeInfo?.let { info ->
            val updatedInfo = info.copy(current_type = newType)
            // copy changes only current_type, so available_types and role, and with them the
            // visible options, stay as they were loaded. The listener fires only when info has
            // been loaded.
            updateUI(updatedInfo)

            // Notify listener
            onAccountTypeChanged?.invoke(newType)
        }

        // The list is toggled after every switch, whether or not info was loaded. Since an option
        // can only be clicked while the list is open, this closes it.
        toggleExpansion()
    }
}
