package com.zaldevo.simplestreamingtvboxapp.activity

import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.window.OnBackInvokedDispatcher

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment

import com.zaldevo.simplestreamingtvboxapp.R
import com.zaldevo.simplestreamingtvboxapp.databinding.ActivitySettingsBinding
import com.zaldevo.simplestreamingtvboxapp.fragment.AutoUpdateContentFragment
import com.zaldevo.simplestreamingtvboxapp.fragment.GeneralSettingsFragment
import com.zaldevo.simplestreamingtvboxapp.fragment.PlayerSettingsFragment
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst

/**
 * A section list ("General", "Player") on the left and, on the right, a container showing the
 * selected section's list or the auto-update screen opened from the general list.
 *
 * Keys: focusing a section shows its list; RIGHT or a click on a section moves focus into its list.
 * LEFT or BACK inside a list returns to the section list; inside the auto-update screen they return
 * to its row of the general list, and only while [setShouldNavigateBetweenScreens] allows it (BACK
 * otherwise finishes). BACK on the section list finishes. Focus never leaves the container by
 * UP, DOWN or RIGHT.
 */
class SettingsActivity : BaseActivity() {

    var settingsSharedPrefs: SharedPreferences? = null
    var sharedPrefs: SharedPreferences? = null

    private var binding: ActivitySettingsBinding? = null
    private var generalSettingsFragment: GeneralSettingsFragment? = null
    private var playerSettingsFragment: PlayerSettingsFragment? = null
    private var autoUpdateContentFragment: AutoUpdateContentFragment? = null

    /** The section whose list is shown, or was shown before the auto-update screen opened. */
    private var selectedSection: Fragment? = null
    private var shownFragment: Fragment? = null
    private var shouldNavigateBetweenScreens = true

    /** Set while the container changes, so that focus landing on a section then is not acted on. */
    private var switchingScreens = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate: fragments the FragmentManager restores read them too.
        settingsSharedPrefs = getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, MODE_PRIVATE)
        sharedPrefs = settingsSharedPrefs
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding?.root)

        val general = supportFragmentManager.findFragmentByTag(TAG_GENERAL) as? GeneralSettingsFragment
            ?: GeneralSettingsFragment()
        val player = supportFragmentManager.findFragmentByTag(TAG_PLAYER) as? PlayerSettingsFragment
            ?: PlayerSettingsFragment()
        generalSettingsFragment = general
        playerSettingsFragment = player
        autoUpdateContentFragment =
            supportFragmentManager.findFragmentByTag(TAG_AUTO_UPDATE_CONTENT) as? AutoUpdateContentFragment

        binding?.tvSettingsGeneral?.let { section ->
            section.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) showSection(general) }
            section.setOnClickListener { enterSection(general) }
        }
        binding?.tvSettingsPlayer?.let { section ->
            section.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) showSection(player) }
            section.setOnClickListener { enterSection(player) }
        }
        handleBackPress()

        showSection(general)
        binding?.tvSettingsGeneral?.requestFocus()
    }

    /**
     * Called by AutoUpdateContentFragment after each change: [status] goes on the general row of
     * the auto-update screen; [shouldLeave] closes that screen (the choice is complete).
     */
    fun updateAutoUpdateContentSettings(status: String, shouldLeave: Boolean) {
        generalSettingsFragment?.generalSettingsAdapter?.updateStatus(AUTO_UPDATE_CONTENT_KEY, status)
        if (shouldLeave) {
            leaveAutoUpdateContent()
        }
    }

    fun setShouldNavigateBetweenScreens(value: Boolean) {
        shouldNavigateBetweenScreens = value
    }

    /**
     * Opens the sub-screen a settings row names. Only the auto-update screen exists; other keys do
     * nothing.
     */
    fun openSettingsSubScreen(key: String) {
        if (key != AUTO_UPDATE_CONTENT_KEY) return
        val fragment = autoUpdateContentFragment ?: AutoUpdateContentFragment()
        autoUpdateContentFragment = fragment
        shouldNavigateBetweenScreens = true
        switchTo(fragment, TAG_AUTO_UPDATE_CONTENT) { fragment.requestFocusFirstItem() }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN && handleDpadKey(event.keyCode)) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * True when the key is consumed here. Focus is read from the decor view (Robolectric's
     * currentFocus stays null).
     */
    private fun handleDpadKey(keyCode: Int): Boolean {
        val focused = window.decorView.findFocus() ?: return false
        val container = binding?.flSettingsContainer ?: return false
        if (!isInside(focused, container)) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && isInside(focused, binding?.llSettingsSections)) {
                enterSection(if (focused == binding?.tvSettingsPlayer) playerSettingsFragment else generalSettingsFragment)
                return true
            }
            return false
        }
        return when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                navigateBack()
                true
            }
            KeyEvent.KEYCODE_DPAD_UP -> !isInside(focused.focusSearch(View.FOCUS_UP), container)
            KeyEvent.KEYCODE_DPAD_DOWN -> !isInside(focused.focusSearch(View.FOCUS_DOWN), container)
            KeyEvent.KEYCODE_DPAD_RIGHT -> !isInside(focused.focusSearch(View.FOCUS_RIGHT), container)
            else -> false
        }
    }

    /**
     * BACK reaches [onBackKey] both through the platform dispatcher (API 33+, the manifest enables
     * it) and through the AndroidX one (older APIs, and direct onBackPressed calls).
     */
    private fun handleBackPress() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT
            ) {
                onBackKey()
            }
        }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onBackKey()
            }
        })
    }

    private fun onBackKey() {
        val focused = window.decorView.findFocus()
        if (focused == null || !isInside(focused, binding?.flSettingsContainer) || !navigateBack()) {
            finish()
        }
    }

    /**
     * One step out of the container's screen: the auto-update screen returns to the general list,
     * a section's list to the section list. False (nothing done) while navigation is not allowed.
     */
    private fun navigateBack(): Boolean {
        if (!shouldNavigateBetweenScreens) return false
        if (shownFragment === autoUpdateContentFragment) {
            leaveAutoUpdateContent()
        } else if (selectedSection === playerSettingsFragment) {
            binding?.tvSettingsPlayer?.requestFocus()
        } else {
            binding?.tvSettingsGeneral?.requestFocus()
        }
        return true
    }

    private fun leaveAutoUpdateContent() {
        val general = generalSettingsFragment ?: return
        switchTo(general, TAG_GENERAL) {
            val position = general.generalSettingsAdapter?.getPositionOfKey(AUTO_UPDATE_CONTENT_KEY) ?: -1
            val row = general.binding?.rvGeneralSettings?.findViewHolderForAdapterPosition(position)?.itemView
            if (row == null || !row.requestFocus()) {
                general.requestFocusFirstItem()
            }
        }
    }

    /** Shows the section's list while focus stays on the section list. */
    private fun showSection(section: Fragment?) {
        if (section == null || switchingScreens) return
        selectedSection = section
        binding?.tvSettingsGeneral?.isSelected = section === generalSettingsFragment
        binding?.tvSettingsPlayer?.isSelected = section === playerSettingsFragment
        if (shownFragment !== section) {
            switchTo(section, if (section === playerSettingsFragment) TAG_PLAYER else TAG_GENERAL)
        }
    }

    private fun enterSection(section: Fragment?) {
        showSection(section)
        shouldNavigateBetweenScreens = true
        when (section) {
            is GeneralSettingsFragment -> section.requestFocusFirstItem()
            is PlayerSettingsFragment -> section.requestFocusFirstItem()
        }
    }

    /**
     * Shows [fragment] in the container, runs [moveFocus] while the screen left is still visible,
     * then hides the other screens: hiding a focused view would throw focus to the section list.
     */
    private fun switchTo(fragment: Fragment, tag: String, moveFocus: () -> Unit = {}) {
        switchingScreens = true
        try {
            val showTransaction = supportFragmentManager.beginTransaction()
            if (fragment.isAdded) {
                showTransaction.show(fragment)
            } else {
                showTransaction.add(R.id.fl_settings_container, fragment, tag)
            }
            showTransaction.commitNow()
            moveFocus()

            if (shownFragment === autoUpdateContentFragment && fragment !== autoUpdateContentFragment) {
                autoUpdateContentFragment?.hideBackNavigation()
            }
            val hideTransaction = supportFragmentManager.beginTransaction()
            listOfNotNull(generalSettingsFragment, playerSettingsFragment, autoUpdateContentFragment)
                .filter { it !== fragment && it.isAdded && !it.isHidden }
                .forEach { hideTransaction.hide(it) }
            hideTransaction.commitNow()
            shownFragment = fragment
        } finally {
            switchingScreens = false
        }
    }

    private fun isInside(view: View?, ancestor: View?): Boolean {
        var current: Any? = view
        while (current is View) {
            if (current === ancestor) return true
            current = current.parent
        }
        return false
    }

    companion object {
        private const val AUTO_UPDATE_CONTENT_KEY = "fragment_auto_update_content"
        private const val TAG_GENERAL = "general_settings"
        private const val TAG_PLAYER = "player_settings"
        private const val TAG_AUTO_UPDATE_CONTENT = "auto_update_content"
    }
}
