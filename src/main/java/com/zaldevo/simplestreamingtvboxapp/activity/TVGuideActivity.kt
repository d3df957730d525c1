/*
 * Runs a TV guide screen. It loads live-stream categories from a local database on a background
 * thread and puts two synthetic entries in front of them: "All" with id "0" and "Favourites" with
 * id "-1". It then picks a starting category and shows an EpgFragment tagged "epg_fragment".
 * Almost every other method finds that fragment by its tag and delegates to it, so they only act
 * once the fragment transaction has run. Key and back handling branch on whether the fragment's
 * player is full screen: if it is, the fragment gets the keys; if not, the activity runs its own
 * back order and throttles vertical DPAD presses.
 */
package com.zaldevo.simplestreamingtvboxapp.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.window.OnBackInvokedDispatcher
import androidx.lifecycle.lifecycleScope

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.zaldevo.simplestreamingtvboxapp.R
import com.zaldevo.simplestreamingtvboxapp.databinding.ActivityTvguideBinding
import com.zaldevo.simplestreamingtvboxapp.fragment.EpgFragment
import com.zaldevo.simplestreamingtvboxapp.model.LiveStreamCategoryIdDBModel
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import com.zaldevo.simplestreamingtvboxapp.utils.Common

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TVGuideActivity : BaseActivity() {
    private var binding: ActivityTvguideBinding? = null
    /**
     * Raw category list from the database, with the two synthetic entries inserted at its front
     * after a successful load.
     */
    private var liveListDetail: ArrayList<LiveStreamCategoryIdDBModel?>? = null
    /**
     * After a load this points to the same list object as liveListDetail, not a copy; it stays
     * null when the load fails before the assignment.
     */
    var liveListDetailAvailable: ArrayList<LiveStreamCategoryIdDBModel?>? = null
    var shouldBlockLeftRightDPADEvent: Boolean = false
    /**
     * Reset to false both on creation and whenever the user changes category.
     */
    var isChannelPlaying: Boolean = false
    private var loginSharedPreferences: SharedPreferences? = null
    var ref: DatabaseReference? = null

    //DPAD Click pause implementation
    private val DpadPauseTime: Int = 250
    /**
     * Time of the last accepted DPAD up or down press. Both keys share it, so a down press 200 ms
     * after an accepted up press is also swallowed.
     */
    private var DPADLastPressTime: Long = 0

    /**
     * Current category selection; passed to EpgFragment.newInstance and overwritten by
     * handleCategoryClick.
     */
    private var liveStreamSelectedCategoryID: String? = null
    private var liveStreamSelectedCategoryName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTvguideBinding.inflate(layoutInflater)
        setContentView(binding?.root)

        loginSharedPreferences =
            getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)

        isChannelPlaying = false

        // If the Firebase instance cannot be obtained, the exception is dropped and ref stays
        // null.
        try {
            ref = FirebaseDatabase.getInstance().getReference()
        } catch (_: Exception) {
        }

        AppConst.shouldAnimateFragmentOnResume = false

        // Only launches a coroutine and returns at once, so the fragment does not exist yet when
        // the back callback below is registered; until it does, fullScreen() returns false.
        loadCategoriesFromDB()

        handleBackPress()
    }

    private fun handleBackPress() {
        // Below API 33 no callback is registered here, so back reaches this class only as
        // KEYCODE_BACK in onKeyDown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT
            ) {
                // In full screen the fragment handles back itself; otherwise the activity's
                // sidebar/focus/finish order applies.
                if (fullScreen()) {
                    onBackPressInActivity()
                } else {
                    backPressed()
                }
            }
        }
    }

    private fun loadCategoriesFromDB() {
        // The database work runs on IO, and the selection and fragment transaction run back on
        // Main after withContext returns.
        lifecycleScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                try {
                    // Clears the list from any earlier load; on the first call it is still null,
                    // so this does nothing.
                    liveListDetailAvailable?.clear()
                    // If the handler is null, this sets liveListDetail to null, and the safe-call
                    // inserts below then do nothing.
                    liveListDetail = Common.getLiveStreamDBHandler()?.allliveCategories
                    // The !! throws when the handler or the count is null; the catch swallows it
                    // and skips the rest of the block, so liveListDetailAvailable keeps its
                    // earlier value.
                    val liveStreamsCount = Common.getLiveStreamDBHandler()?.getStreamsCount("live")!!
                    val allCategory = LiveStreamCategoryIdDBModel()
                    val favouriteCategory = LiveStreamCategoryIdDBModel()

                    allCategory.liveStreamCategoryID = "0"
                    allCategory.liveStreamCategoryName = this@TVGuideActivity.resources.getString(R.string.all)
                    allCategory.liveStreamCounter = liveStreamsCount

                    favouriteCategory.liveStreamCategoryID = "-1"
                    favouriteCategory.liveStreamCategoryName =
                        this@TVGuideActivity.resources.getString(R.string.favourites)
                    favouriteCategory.liveStreamCounter = AppConst.liveFavouritesList.size

                    // Fixed layout afterwards: index 0 is All, index 1 is Favourites, and database
                    // categories start at index 2. For example, [News, Sports] becomes [All,
                    // Favourites, News, Sports].
                    liveListDetail?.add(0, allCategory)
                    liveListDetail?.add(1, favouriteCategory)
                    liveListDetailAvailable = liveListDetail
                } catch (_: java.lang.Exception) {
                }
            }
            // For the M3U app type this method never loads the fragment, so none of the delegating
            // calls find it.
            if (Common.getCurrentAPPType(this@TVGuideActivity) != AppConst.TYPE_M3U) {
                // A null or empty list, as left by a failed load, shows no guide at all.
                if (liveListDetailAvailable != null && !liveListDetailAvailable!!.isEmpty()) {
                    // More than two entries means at least one real category exists, and the first
                    // one is chosen. With only the two synthetic entries, "All" (id "0") is
                    // chosen.
                    if (liveListDetailAvailable!!.size > 2) {
                        liveStreamSelectedCategoryID = liveListDetailAvailable?.get(2)?.liveStreamCategoryID
                        liveStreamSelectedCategoryName =
                            liveListDetailAvailable?.get(2)?.liveStreamCategoryName
                    } else {
                        liveStreamSelectedCategoryID = liveListDetailAvailable?.get(0)?.liveStreamCategoryID
                        liveStreamSelectedCategoryName =
                            liveListDetailAvailable?.get(0)?.liveStreamCategoryName
                    }

                    loadEPGFragment()
                }
            }
        }
    }

    private fun loadEPGFragment() {
        // The "epg_fragment" tag is the key every lookup in this class uses. commit() is
        // asynchronous, so a lookup made just after this may still find nothing.
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.fragment_container,
                EpgFragment.newInstance(
                    liveStreamSelectedCategoryID,
                    liveStreamSelectedCategoryName
                ), "epg_fragment"
            )
            .commit()
    }

    /**
     * The new selection is stored even if the fragment is missing. In that case the cast of null
     * throws, the exception is swallowed, and the fragment is not told.
     */
    fun handleCategoryClick(liveStreamSelectedCategoryID: String?, liveStreamSelectedCategoryName: String?) {
        this.liveStreamSelectedCategoryID = liveStreamSelectedCategoryID
        this.liveStreamSelectedCategoryName = liveStreamSelectedCategoryName
        isChannelPlaying = false
        try {
            val epgFragment =
                supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment
            epgFragment.userChangedCategory(liveStreamSelectedCategoryID, liveStreamSelectedCategoryName)
        } catch (_: Exception) {
        }
    }

    /**
     * Has no try block; it is only called from backPressed, whose catch covers a missing fragment.
     */
    private fun resetFocusToTop() {
        val epgFragment =
            supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment
        epgFragment.resetFocusToTop()
    }

    /**
     * Needs the fragment to be present: a null lookup makes the non-null cast throw, and nothing
     * here catches it.
     */
    fun autoScrollToCurrentProgram() {
        val epgFragment =
            supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment
        // Closes the options sidebar, passing false, before scrolling to the programme.
        epgFragment.hideOptionsSidebar(false)
        epgFragment.autoScrollToBestProgramme()
    }

    /**
     * Returns false when the fragment is absent or the lookup fails.
     */
    fun checkLoaderisVisible(): Boolean {
        try {
            val epgFragment =
                supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment
            return epgFragment.checkLoaderisVisible()
        } catch (_: Exception) {
        }
        return false
    }

    /**
     * Priority order: close an open sidebar, then let the fragment reset focus to the top, and
     * only then finish. If the fragment is absent, back finishes at once.
     */
    private fun backPressed() {
        try {
            if (supportFragmentManager != null && supportFragmentManager.findFragmentByTag("epg_fragment") != null) {
                val epgFragment =
                    supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment
                if (epgFragment.checkSidebarIsOpen()) {
                    epgFragment.hideOptionsSidebar(true)
                } else {
                    if (epgFragment.shouldResetFocusToTop()) {
                        resetFocusToTop()
                    } else {
                        finish()
                    }
                }
            } else {
                finish()
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Used for back while the player is full screen; a missing fragment makes it do nothing.
     */
    fun onBackPressInActivity() {
        try {
            val epgFragment =
                supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment
            epgFragment.onBackPress()
        } catch (_: Exception) {
        }
    }

    /**
     * Like showShadowBehindDialog, this has no catch, so the fragment must already be attached.
     */
    fun hideShadowBehindDialog() {
        val fragment =
            supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment
        fragment.hideShadowBehindDialog()
    }

    fun showShadowBehindDialog() {
        val fragment =
            supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment
        fragment.showShadowBehindDialog()
    }

    /**
     * Returns false when the fragment is absent, so key and back handling then take the
     * non-full-screen path.
     */
    fun fullScreen(): Boolean {
        try {
            val epgFragment =
                supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment
            return epgFragment.isPlayerInFullScreen()
        } catch (_: Exception) {
        }
        return false
    }

    /**
     * Key-up events never reach super. Outside full screen, and when the fragment lookup fails,
     * every key-up is reported as consumed.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (fullScreen()) {
            try {
                val epgFragment =
                    supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment
                return epgFragment.onKeyUp(keyCode, event)
            } catch (_: Exception) {
                return true
            }
        }
        return true
    }

    @SuppressLint("GestureBackNavigation")
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // In full screen the fragment's result is returned. If its lookup throws, control falls
        // through to super.onKeyDown at the end of the method.
        if (fullScreen()) {
            try {
                val epgFragment =
                    supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment
                return epgFragment.onKeyDown(keyCode, event)
            } catch (_: Exception) {
            }
        } else {
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    // Has no return, so after backPressed runs the event still goes on to
                    // super.onKeyDown at the end of the method.
                    backPressed()
                }

                KeyEvent.KEYCODE_DPAD_UP -> {
                    // Throttle: a press less than 250 ms after the last accepted one is consumed
                    // without moving focus. A press at t=1000 is accepted, one at t=1200 is
                    // dropped, and one at t=1260 is accepted.
                    return if (System.currentTimeMillis() - DPADLastPressTime < DpadPauseTime) {
                        true
                    } else {
                        DPADLastPressTime = System.currentTimeMillis()
                        // Returning false lets the default focus search handle the accepted up
                        // press.
                        false
                    }
                }

                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    return if (System.currentTimeMillis() - DPADLastPressTime < DpadPauseTime) {
                        true
                    } else {
                        DPADLastPressTime = System.currentTimeMillis()
                        try {
                            // From the day or time-of-day filter, down sends focus straight to the
                            // programme grid and consumes the event instead of using default focus
                            // search.
                            if (currentFocus != null && currentFocus!!.id == R.id.programguide_day_filter) {
                                val fragment =
                                    supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment?
                                if (fragment!!.programGuideGrid != null) {
                                    fragment.programGuideGrid.requestFocus()
                                }
                                return true
                            } else if (currentFocus != null && currentFocus!!.id == R.id.programguide_time_of_day_filter) {
                                val fragment =
                                    supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment?
                                if (fragment!!.programGuideGrid != null) {
                                    fragment.programGuideGrid.requestFocus()
                                }
                                return true
                            }
                        } catch (_: Exception) {
                        }
                        // Any other focused view, or an exception in the lookup, leaves down to
                        // the default navigation.
                        false
                    }
                }

                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    try {
                        // The empty branches act as a whitelist: only the jump-to-live, day-filter
                        // and time-of-day controls go on; any other focused view returns false.
                        if (currentFocus != null && currentFocus!!.id == R.id.cl_jump_to_live) {
                        } else if (currentFocus != null && currentFocus!!.id == R.id.cl_day_filter) {
                        } else if (currentFocus != null && currentFocus!!.id == R.id.cl_time_of_day) {
                        } else {
                            return false
                        }
                        // In a left-to-right locale, left from these controls closes an open
                        // sidebar. In a right-to-left locale the press is still consumed but
                        // closes nothing.
                        if (!Common.isSelectedLocaleRTL(this@TVGuideActivity)) {
                            val epgFragment =
                                supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment?
                            if (epgFragment!!.checkSidebarIsOpen()) {
                                epgFragment.hideOptionsSidebar(true)
                            }
                        }
                        // The event is consumed for the three whitelisted controls whether or not
                        // a sidebar was closed.
                        return true
                    } catch (_: Exception) {
                    }
                    return false
                }

                // Mirrors the left-key case: here the sidebar is closed only in a right-to-left
                // locale.
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    try {
                        if (currentFocus != null && currentFocus!!.id == R.id.cl_jump_to_live) {
                        } else if (currentFocus != null && currentFocus!!.id == R.id.cl_day_filter) {
                        } else if (currentFocus != null && currentFocus!!.id == R.id.cl_time_of_day) {
                        } else {
                            return false
                        }
                        if (Common.isSelectedLocaleRTL(this@TVGuideActivity)) {
                            val epgFragment =
                                supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment?
                            if (epgFragment!!.checkSidebarIsOpen()) {
                                epgFragment.hideOptionsSidebar(true)
                            }
                        }
                        return true
                    } catch (_: Exception) {
                    }
                    return false
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    fun shouldBlockLeftRightDPADEvent(shouldBlockLeftRightDPADEvent: Boolean) {
        this.shouldBlockLeftRightDPADEvent = shouldBlockLeftRightDPADEvent
    }

    /**
     * The !! throws a NullPointerException when the fragment is absent; nothing here catches it.
     */
    fun showProgramGuideDateDialog() {
        val epgFragment =
            supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment?
        epgFragment!!.showEPGDaysDialog()
    }

    fun showProgramGuideTimeOfDayDialog() {
        val epgFragment =
            supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment?
        epgFragment!!.showEPGTimeOfDayDialog()
    }

    /**
     * Reads and writes pass straight through to the fragment. The getter returns 0 when the
     * fragment is missing, and the setter then discards the value.
     */
    var currentlySelectedEPGDaysFilterIndex: Int
        get() {
            var index = 0
            try {
                val epgFragment =
                    supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment?
                index = epgFragment!!.currentlySelectedEPGDaysFilterIndex
            } catch (_: Exception) {
            }
            return index
        }
        set(value) {
            try {
                val epgFragment =
                    supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment?
                epgFragment!!.currentlySelectedEPGDaysFilterIndex = value
            } catch (_: java.lang.Exception) {
            }
        }

    /**
     * Same pass-through as the days index, with the same defaults: 0 on read and a dropped value
     * on write when the fragment is absent.
     */
    var currentlySelectedEPGTimeOfDayFilterIndex: Int
        get() {
            var index = 0
            try {
                val epgFragment =
                    supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment?
                index = epgFragment!!.currentlySelectedEPGTimeOfDayFilterIndex
            } catch (_: java.lang.Exception) {
            }
            return index
        }
        set(value) {
            try {
                val epgFragment =
                    supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment?
                epgFragment!!.currentlySelectedEPGTimeOfDayFilterIndex = value
            } catch (_: java.lang.Exception) {
            }
        }

    /**
     * Has no catch, unlike the index properties, so a missing fragment makes the !! throw to the
     * caller.
     */
    fun getProgramGuideSelectedDate(): String {
        val epgFragment =
            supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment?
        return epgFragment!!.programGuideSelectedDate
    }

    fun getProgramGuideSelectedTimeOfDay(): String {
        val epgFragment =
            supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment?
        return epgFragment!!.programGuideSelectedTimeOfDay
    }

    companion object {
        const val SELECTED_CATEGORY_ID: String = "SELECTED_CATEGORY_ID"
        const val SELECTED_CATEGORY_NAME: String = "SELECTED_CATEGORY_NAME"
    }
}
