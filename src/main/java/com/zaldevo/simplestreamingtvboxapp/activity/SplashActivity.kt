/*
 * Runs the TV launch screen. It checks that the device is a TV, shows a logo or a splash video,
 * and after a delay sends the user to the login, multi-user, import or dashboard screen. For one
 * stored account it logs in again with the saved credentials, either directly through
 * LoginPresenter or, when AppConst.HARDCODED is false, only after GetAppDNSPresenter returns a
 * verified panel DNS list that picks the server. Results come back through the LoginInterface and
 * GetAppDNSInterface callbacks, which save account details to the login preferences and choose the
 * next screen. Any failure shows a toast and falls back to LoginActivity.
 */
package com.zaldevo.simplestreamingtvboxapp.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.UiModeManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.window.OnBackInvokedDispatcher
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import com.zaldevo.simplestreamingtvboxapp.R
import com.zaldevo.simplestreamingtvboxapp.WebServiceHandler.RavSharedPrefrences
import com.zaldevo.simplestreamingtvboxapp.callback.GetAppDNSCallback
import com.zaldevo.simplestreamingtvboxapp.callback.LoginCallback
import com.zaldevo.simplestreamingtvboxapp.callback.LoginCallbackOneStream
import com.zaldevo.simplestreamingtvboxapp.callback.LoginCallbackOneStreamAuthToken
import com.zaldevo.simplestreamingtvboxapp.databinding.ActivitySplashBinding
import com.zaldevo.simplestreamingtvboxapp.interfaces.GetAppDNSInterface
import com.zaldevo.simplestreamingtvboxapp.interfaces.LoginInterface
import com.zaldevo.simplestreamingtvboxapp.model.ImportStatusModel
import com.zaldevo.simplestreamingtvboxapp.model.MultiUserDBModel
import com.zaldevo.simplestreamingtvboxapp.presenter.GetAppDNSPresenter
import com.zaldevo.simplestreamingtvboxapp.presenter.LoginPresenter
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import com.zaldevo.simplestreamingtvboxapp.utils.Common
import com.zaldevo.simplestreamingtvboxapp.utils.SmartersLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException
import java.security.SecureRandom
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref

@SuppressLint("CustomSplashScreen")
class SplashActivity : BaseActivity(), LoginInterface, GetAppDNSInterface {
    private var version: String? = null
    private var mAuth: FirebaseAuth? = null
    private var reqString: String? = null
    /**
     * Delay in milliseconds before checkUserLoginStatus runs. proceedUserAhead sets it to 0 when
     * the splash video ends, so routing starts at once, and back to 1700 when the video cannot be
     * shown.
     */
    private var SPLASH_DISPLAY_LENGTH = 1700
    lateinit var context: Context
    private var serverList: ArrayList<String> = ArrayList()
    private var firstMdkey: String? = null
    private var username: String? = null
    private var password: String? = null
    private var loginPresenter: LoginPresenter? = null
    private var serverURL: String? = null
    /**
     * Set to false by videoLayoutVisible so the authorization container stays hidden over the
     * video. videoLayoutHide sets it back to true.
     */
    private var shouldDisplayPlayListAuthorizingMessage: Boolean = true
    private var activationCode = ""
    /**
     * Accounts loaded by checkUserLoginStatus. When multi-user mode is off, only the first entry
     * is logged in again.
     */
    private var allUsers: ArrayList<MultiUserDBModel> = ArrayList()
    private var binding: ActivitySplashBinding? = null
    private var settingsPreferencesSharedPref: SharedPreferences? = null
    /**
     * Starts as true and is overwritten in onCreate by the leanback and UI-mode checks.
     */
    private var isDeviceTypeTV: Boolean = true
    /**
     * Created in authorizeLastLoggedInUser and null before that, so sequrityApi does nothing if it
     * is called earlier.
     */
    private var getAppDNSPresenter: GetAppDNSPresenter? = null
    private var loginPreferencesSharedPref: SharedPreferences? = null
    /**
     * Database id of the account being logged in again. It stays -1 when the multi-user handler is
     * null. It is passed to Common.setUserID only after a successful login.
     */
    private var loggedInUserID = -1

    /**
     * Title passed in the launch intent, forwarded to the next screen
     */
    private var intentTitle: String = ""

    /**
     * Message passed in the launch intent, forwarded to the next screen
     */
    private var intentMessage: String = ""

    /**
     * Image URL passed in the launch intent, forwarded to the next screen
     */
    private var intentImageUrl: String = ""
    /**
     * Shows the message and returns to the login screen. The message must not be null here.
     */
    override fun validateOneStreamAuthTokenFailed(customMessage: String?) {
        loginFailedOnSuccessRsponse(customMessage!!)
    }

    /**
     * Tries the auth-token request again on the next server in previousApi. The first entry is
     * saved as the MAG server URL and removed, and the shorter list goes back to the presenter, so
     * each failure uses up one entry. For example, with [a, b] a failure saves a and calls the
     * presenter with [b]. The next failure saves b and calls it with []. The one after that
     * reaches loginFailedOnSuccessRsponse.
     */
    override fun validateOneStreamAuthTokenFailed(
        customMessage: String?,
        previousApi: ArrayList<String>?,
    ) {
        try {
            if (previousApi != null && previousApi.isNotEmpty()) {
                loginPreferencesSharedPref?.edit()?.putString(
                    AppConst.LOGIN_PREF_SERVER_URL_MAG,
                    previousApi[0]?.trim()
                )?.apply()
                previousApi.removeAt(0)
                loginPresenter?.validateAndGetAuthTokenOneStream(
                    username,
                    password,
                    previousApi
                )
            } else {
                loginFailedOnSuccessRsponse(customMessage!!)
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Playback offset the splash video seeks to once it is prepared. At 0 the video plays from the
     * start; any other value pauses it and schedules the login check instead.
     */
    var position = 0

    /**
     * The token is stored with Common.setOneStreamToken before validateLoginOneStream uses it. A
     * null or empty token is reported as an invalid server response, which leads back to the login
     * screen through onFailed.
     */
    override fun validateOneStreamAuthTokenSuccess(data: LoginCallbackOneStreamAuthToken?) {
        try {
            val authToken = data?.authTokenOneStream
            if (!authToken.isNullOrEmpty()) {
                Common.setOneStreamToken(authToken, context)
                loginPresenter?.validateLoginOneStream(authToken)
            } else {
                val errorMessage = resources.getString(R.string.invalid_server_response)
                onFailed(errorMessage)
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Logs in one stored account again without user input. Both presenters are created here, so
     * every later callback and sequrityApi depend on this having run. The user id is looked up by
     * all of the account's identifying fields. A missing username or password sends the user
     * straight to LoginActivity.
     */
    private fun authorizeLastLoggedInUser(model: MultiUserDBModel?) {
        getAppDNSPresenter = GetAppDNSPresenter(this, context)
        val userLoggedInUsing = model?.loggedInUsing
        loginPresenter = LoginPresenter(this, context)
        loggedInUserID = Common.getMultiUserDBHandler()
            ?.getAutoIdLoggedInUser(
                model?.name,
                model?.username,
                model?.password,
                model?.magportal,
                model?.loggedInUsing,
                model?.magportal2
            ) ?: -1
        val username = model?.username ?: ""
        val password = model?.password ?: ""
        if (username.isEmpty() || password.isEmpty()) {
            proceedToLoginScreen()
        } else {
            // While a splash video plays, this flag is false and the container stays hidden.
            if (shouldDisplayPlayListAuthorizingMessage) {
                binding?.containerCheckAuthorization?.visibility = View.VISIBLE
            }
            this.username = username
            this.password = password
            this.serverURL = model?.magportal
            // Activation-code accounts are validated as API accounts. The code is stored now and
            // saved again by validateLogin on success, and the app type is switched to TYPE_API.
            if (userLoggedInUsing == AppConst.TYPE_CODES) {
                this.activationCode = model?.activationCode ?: ""
                loginPreferencesSharedPref?.edit()?.putString(
                    AppConst.LOGIN_PREF_ACTIVE_CODE,
                    this.activationCode
                )?.apply()
                Common.setCurrentAPPType(AppConst.TYPE_API, this)
            } else {
                Common.setCurrentAPPType(userLoggedInUsing, this)
            }
            // The portal is saved as the MAG server URL before any request.
            // checkDNSAvailableInClientArea may later replace it with the matching panel DNS
            // entry.
            loginPreferencesSharedPref?.edit()?.putString(
                AppConst.LOGIN_PREF_SERVER_URL_MAG,
                this.serverURL
            )?.apply()
            // Requests start 250 ms later on the main thread. With AppConst.HARDCODED, the saved
            // server is used directly, and OneStream accounts fetch a token first. Otherwise
            // sequrityApi asks the panel for its DNS list, and login waits for
            // onDNSReceivedSuccessfully.
            Handler(Looper.getMainLooper()).postDelayed({
                if (AppConst.HARDCODED) {
                    if (userLoggedInUsing == AppConst.TYPE_ONESTREAM_API) {
                        loginPresenter?.validateAndGetAuthTokenOneStream(
                            this.username,
                            this.password
                        )
                    } else {
                        loginPresenter?.validateLogin(this.username, this.password)
                    }
                } else {
                    sequrityApi()
                }
            }, 250)
        }
    }

    /**
     * nextInt(8378600) returns 0..8378599, so the stored value falls in 10000..8388599.
     * onDNSReceivedSuccessfully reads it back through Common.getRandomNumber as part of the hash
     * it compares, and onCreate calls this before any routing.
     */
    fun GetRandomNumber() {
        val random = SecureRandom()
        val no: Int = random.nextInt(8378600) + 10000
        Common.setRandomNumber(no.toString())
    }

    private fun checkDNSAvailableInClientArea(panelDNS: String) {
        var availableDNSList: ArrayList<String> = ArrayList()
        if (panelDNS.isNotEmpty()) {
            val defaultLocale = Locale.getDefault()
            val dnsLowercase = panelDNS.lowercase(defaultLocale)
            // split keeps empty pieces, so "a,,b," gives a, "", b, "". Only the trailing empties
            // are removed below. If every piece is empty, indexOfLast returns -1, take(0) gives an
            // empty list, and the method ends in failure.
            val dnsList = dnsLowercase.split(",")

            //Get the last index of the non-empty elements
            val lastNonEmptyIndex = dnsList.indexOfLast { it.isNotEmpty() }

            //Subset of the list up to and including the last non-empty index
            availableDNSList = ArrayList(dnsList.take(lastNonEmptyIndex + 1))
        }
        if (availableDNSList.isNotEmpty()) {
            availableDNSList.forEach { availableDns ->
                if (serverURL?.contains(availableDns) == true) {
                    loginPreferencesSharedPref?.edit()?.putString(
                        AppConst.LOGIN_PREF_SERVER_URL_MAG,
                        availableDns
                    )?.apply()
                    // An app type other than the three listed stops here with no request and no
                    // change of screen.
                    when (Common.getCurrentAPPType(context)) {
                        //When the current user has logged in using API Account
                        AppConst.TYPE_API -> {
                            loginPresenter?.validateLogin(username, password)
                        }
                        //When the current user has logged in using OneStream-API Account
                        AppConst.TYPE_ONESTREAM_API -> {
                            loginPresenter?.validateAndGetAuthTokenOneStream(username, password)
                        }
                        //When the current user has logged in using Activation Code or TRIAL Code
                        AppConst.TYPE_CODES -> {
                            loginPresenter?.validateLogin(username, password)
                        }
                        else -> {
                            return
                        }
                    }
                    // This is a non-local return out of the inline forEach. Only the first
                    // matching entry is used, and the failure below is skipped.
                    return
                }
            }
        }
        // Reached only when no entry matched or the list was empty.
        onFinish()
        onFailed(getString(R.string.invalid_playlist_credentials))
    }

    /**
     * Title and message are copied only when both extras are present, and the image is read only
     * in that case too, so an image on its own is ignored. The copied values are forwarded by
     * every proceedTo method except proceedToImportActivity.
     */
    private fun checkIntentData() {
        try {
            if (intent != null) {
                if (intent.hasExtra("title") && intent.hasExtra("message")) {
                    intentTitle = intent.getStringExtra("title") ?: ""
                    intentMessage = intent.getStringExtra("message") ?: ""
                    if (intent.hasExtra("img")) {
                        intentImageUrl = intent.getStringExtra("img") ?: ""
                    }
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * After an API login, decides between importing content again and opening the dashboard. An
     * import for this user that was interrupted in the background wins outright. Otherwise, with
     * auto-update on, the import status rows are read off the main thread, and the first
     * DOWNLOADED row's date or time is compared with the configured interval.
     */
    private fun checkPlaylistImportStatus() {
        if (Common.getAppImportPlaylistContentStatusAfterAppKilledInBGOnHomePress(
                context,
                Common.getUserID(context).toString()
            )
        ) {
            proceedToImportActivity()
        } else {
            if (Common.checkAutoUpdateContentStatus(context)) {
                lifecycleScope.launch(Dispatchers.Main) {
                    // Reads the list that loadImportStatus leaves in the ObjectRef's element, on
                    // the IO dispatcher. A null result is handled the same as an empty one below.
                    val getImportStatusListFromDatabase = withContext(Dispatchers.IO) {
                        Ref.ObjectRef<ArrayList<ImportStatusModel>>().also { loadImportStatus(it, this@SplashActivity) }.element
                    }
                    if (getImportStatusListFromDatabase != null && getImportStatusListFromDatabase.isNotEmpty()) {
                        val getDownloadedList = getImportStatusListFromDatabase.firstOrNull {
                            it.status == AppConst.DOWNLOADED_STATUS
                        }
                        var getDownloadedDate = ""
                        var getDownloadedTime = ""
                        // No entry with DOWNLOADED_STATUS counts as never imported; a unit that is
                        // neither day(s) nor hour(s) keeps the content and opens the dashboard.
                        if (getDownloadedList != null) {
                            getDownloadedDate = getDownloadedList.date ?: ""
                            getDownloadedTime = getDownloadedList.time ?: ""
                            // Example: unit "days" with value 3 imports again once the saved date
                            // is at least 3 days old, and otherwise opens the dashboard.
                            val hoursOrDays = Common.getAutoUpdateContentHoursOrDays(context)
                            val value = Common.getAutoUpdateContentDuration(context)
                            when (hoursOrDays) {
                                "day", "days" -> verifyLastUpdatedDate(
                                    getDownloadedDate,
                                    value
                                )

                                "hour", "hours" -> verifyLastUpdatedTime(
                                    getDownloadedTime,
                                    value
                                )

                                else -> proceedToDashboard()
                            }
                        } else {
                            proceedToImportActivity()
                        }
                    } else {
                        proceedToImportActivity()
                    }
                }
            } else {
                // With auto-update off, the dashboard opens without reading any import status.
                proceedToDashboard()
            }
        }
    }

    /**
     * Runs on every onStart. It signs in anonymously only when there is no current Firebase user,
     * and also when getting the instance throws.
     */
    private fun checkSignIn() {
        try {
            mAuth = FirebaseAuth.getInstance()
            val currentUser = mAuth?.currentUser
            if (currentUser == null) {
                signInAnonymously()
            }
        } catch (e: Exception) {
            signInAnonymously()
        }
    }

    /**
     * Routes by the stored accounts. No accounts, including a null database handler, goes to
     * login. Multi-user mode goes to the account picker. Otherwise the first stored account is
     * logged in again.
     */
    private fun checkUserLoginStatus() {
        try {
            allUsers = Common.getMultiUserDBHandler()?.allUsers ?: arrayListOf()
            if (allUsers.isNotEmpty()) {
                if (AppConst.MULTIUSER_ACTIVE) {
                    //If the Multiuser is Active and Users have already logged in using multiple accounts
                    if (allUsers.size <= 0) {
                        proceedToLoginScreen()
                    } else {
                        proceedToMultiUserScreen()
                    }
                } else {
                    //If the Multiuser is Inactive
                    authorizeLastLoggedInUser(allUsers[0])
                }
            } else {
                proceedToLoginScreen()
            }
        } catch (e: Exception) {

        }
    }

    /**
     * context is lateinit and read by most methods, so it is set before any of them run. Device
     * details and the random number are prepared first. Non-TV devices see only the exit dialog
     * and never reach routing. TV devices read the launch extras before proceedUserAhead schedules
     * routing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        context = this

        try {
            if (Common.getNightMode(this)) {
                binding?.ivLogo?.setImageResource(R.drawable.logo_splash)
            } else {
                binding?.ivLogo?.setImageResource(R.drawable.logo_splash_dark)
            }
        } catch (e: Exception) {

        }

        //Change the App Background
        if (AppConst.useCustomAppBackgrounds) {
            binding?.background?.setBackgroundResource(R.drawable.custom_bg)
        }

        appVersionName()
        deviceVersion()
        Common.getDeviceName()
        GetRandomNumber()
        try {
            // Leanback support marks a TV. If it is absent, the UI mode is checked as a second
            // test.
            isDeviceTypeTV =
                packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
        } catch (e: Exception) {

        }
        if (!isDeviceTypeTV) {
            //Additional Check on the SplashScreen to see Whether the Device is a TV
            val uiModeManager = this.getSystemService(UI_MODE_SERVICE) as UiModeManager
            isDeviceTypeTV =
                uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
        }
        if (!isDeviceTypeTV) {
            alertUserOnMobileDevice(this)
        } else {
            checkIntentData()
            proceedUserAhead()
        }
        handleBackPress()
        subscribeFCMPushNotificationToTopic()
    }

    private fun handleBackPress() {
        // On Android 13 and later, an empty callback consumes back presses so the splash screen
        // stays. Older versions register BackPressCallback with the dispatcher for this activity's
        // lifecycle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT
            ) {

            }
        } else {
            onBackPressedDispatcher.addCallback(this, BackPressCallback())
        }
    }

    /**
     * Checks the user login status after ``SPLASH_DISPLAY_LENGTH`` milliseconds
     */
    private fun initcontrol() {
        // The delay is read when the call is made, so SPLASH_DISPLAY_LENGTH must be set before
        // calling for the new value to apply.
        Handler(
            Looper.getMainLooper()

        ).postDelayed(
            { checkUserLoginStatus() },
            SPLASH_DISPLAY_LENGTH.toLong()
        )
    }

    /**
     * A custom Function to Initialize All the required Shared Preferences
     */
    private fun initializePrefs() {
        // Keeps the authorization container hidden until authorizeLastLoggedInUser shows it.
        binding?.containerCheckAuthorization?.visibility = View.GONE
        //Login Shared Preference
        loginPreferencesSharedPref =
            getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        //SettingsActivity Shared Preference
        settingsPreferencesSharedPref =
            getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, MODE_PRIVATE)
    }

    /**
     * Shows the message (if any) and returns the user to the login screen
     */
    private fun loginFailedOnSuccessRsponse(customMessage: String) {
        // Posting to the main looper keeps the toast and view changes on the main thread whatever
        // thread the caller is on. An empty message skips the toast and leaves the container as it
        // was, but the login screen still opens.
        Handler(Looper.getMainLooper()).post {
            try {
                if (customMessage.isNotEmpty()) {
                    Common.showToast(context, customMessage)
                    binding?.containerCheckAuthorization?.visibility = View.GONE
                }
                proceedToLoginScreen()
            } catch (e: Exception) {

            }
        }
    }

    /**
     * A Function used to PROCEED TO DASHBOARDACTIVITY FOR TV if all the conditions are met
     */
    private fun proceedToDashboard() {
        // Finishing after the start means back from the dashboard does not return to the splash
        // screen.
        val intent = Intent(context, DashboardTVActivity::class.java)
        startActivity(
            intent.putExtra(AppConst.INTENT_TITLE, intentTitle)
                .putExtra(AppConst.INTENT_MESSAGE, intentMessage)
                .putExtra(AppConst.INTENT_IMAGE, intentImageUrl)
        )
        finish()
    }

    /**
     * A Function used to PROCEED TO IMPORTDATAACTIVITY if all the conditions are met
     */
    private fun proceedToImportActivity() {
        // Unlike the other destinations, no notification extras are forwarded here.
        startActivity(Intent(context, ImportDataActivity::class.java))
        finish()
    }


    /**
     * A Function used to PROCEED TO LOGINACTIVITY if all the required conditions are met
     */
    private fun proceedToLoginScreen() {
        val intent = Intent(context, LoginActivity::class.java)
        startActivity(
            intent.putExtra(AppConst.INTENT_TITLE, intentTitle)
                .putExtra(AppConst.INTENT_MESSAGE, intentMessage)
                .putExtra(AppConst.INTENT_IMAGE, intentImageUrl)
        )
        finish()
    }

    /**
     * A Function used to PROCEED TO MULTIUSERACTIVITY If any user has logged in using multiple
     * accounts
     */
    private fun proceedToMultiUserScreen() {
        val intent = Intent(context, MultiUserActivity::class.java)
        startActivity(
            intent.putExtra(AppConst.INTENT_TITLE, intentTitle)
                .putExtra(AppConst.INTENT_MESSAGE, intentMessage)
                .putExtra(AppConst.INTENT_IMAGE, intentImageUrl)
        )
        finish()
    }

    /**
     * Initializes the preferences and either plays the splash video or schedules the login check
     */
    private fun proceedUserAhead() {
        // Preferences are set up here, before any delayed routing or login callback can write to
        // them.
        binding?.llTagline?.visibility = View.GONE
        initializePrefs()
        if (AppConst.SPLASH_SCREEN_VIDEO) {
            try {
                // If showing the video throws, the logo is shown instead and the normal 1700 ms
                // delay is scheduled.
                videoLayoutVisible()
            } catch (e: Exception) {
                videoLayoutHide()
                SPLASH_DISPLAY_LENGTH = 1700
                initcontrol()
            }
            // When the video ends, the delay drops to 0, so routing follows the last frame
            // straight away.
            binding?.videoSplash?.setOnCompletionListener {
                SPLASH_DISPLAY_LENGTH = 0
                initcontrol()
            }

            binding?.videoSplash?.setOnPreparedListener {
                binding?.videoSplash?.seekTo(position)
                if (position == 0) {
                    binding?.videoSplash?.start()
                } else {
                    binding?.videoSplash?.pause()
                    initcontrol()
                }
            }
        } else {
            videoLayoutHide()
            initcontrol()
        }

        // Stores AppConst.SALT through RavSharedPrefrences on every launch that reaches this
        // method.
        RavSharedPrefrences.set_salt(this, AppConst.SALT);
    }

    /**
     * Signs in to Firebase anonymously
     */
    private fun signInAnonymously() {
        // The success result goes to AnonymousSignInListener. A failure is ignored, and routing
        // continues either way.
        mAuth?.signInAnonymously()?.addOnSuccessListener(this) {
            AnonymousSignInListener(it)
        }?.addOnFailureListener(this) {

        }
    }

    /**
     * A Method to Subscribe Push Notification from Fire Base Console Panel
     */
    private fun subscribeFCMPushNotificationToTopic() {
        // Subscribes to the "all" topic on every launch, including on non-TV devices. Only a
        // failed task is logged.
        FirebaseMessaging.getInstance().subscribeToTopic("all").addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                SmartersLog.e("SplashActivity", task.toString())
            }
        }
    }

    /**
     * A Function to Compare Date from the differences of current date & saved date
     * @param getLastSavedDate date of the last downloaded playlist import
     * @param value Duration set by the user to Auto Update from the Auto Update
     * Settings in SettingsActivity
     */
    private fun verifyLastUpdatedDate(getLastSavedDate: String, value: Int) {
        // Dates are parsed as dd/MM/yyyy in the US locale. If Common.getDateDifference returns 3
        // and value is 3, the import screen opens; a difference of 2 opens the dashboard. The
        // auto-update setting is checked again at this point.
        val formatterDate = SimpleDateFormat("dd/MM/yyyy", Locale.US)
        val differenceFromSavedDateAndCurrentDate =
            Common.getDateDifference(formatterDate, getLastSavedDate, Common.currentDateValue())
        //If the difference between these dates(Saved & Current) reaches the set duration then
        //proceed with Auto-update functionality
        if (Common.checkAutoUpdateContentStatus(context) && differenceFromSavedDateAndCurrentDate >= value) {
            proceedToImportActivity()
        } else {
            proceedToDashboard()
        }
    }

    /**
     * A Function to compute and check the difference in downloaded time of the playlist
     * <p> The downloaded timestamp is converted in order to be compared with the current time</p>
     *
     * @param getLastSavedTimeStamp timestamp of the last downloaded playlist import
     * @param value Duration set by the user to Auto Update from the Auto Update
     */
    private fun verifyLastUpdatedTime(getLastSavedTimeStamp: String, value: Int) {
        // The saved time is parsed as a Long, so a value that is not a number throws
        // NumberFormatException here.
        val savedTimeToDateValue =
            Common.convertTimeStampValue(getLastSavedTimeStamp.toLong(), true)
        val currentTime = Common.currentTimeValue()
        val differenceFromSavedTimeAndCurrentTime =
            Common.getTimeDifferenceBetweenTwoDates(savedTimeToDateValue, currentTime)
        //If the difference between these times(Saved & Current) reaches the set duration then
        //proceed with Auto-update functionality
        if (Common.checkAutoUpdateContentStatus(context) && differenceFromSavedTimeAndCurrentTime >= value) {
            proceedToImportActivity()
        } else {
            proceedToDashboard()
        }
    }

    /**
     * Checks Firebase sign-in each time the activity becomes visible, after onCreate has already
     * scheduled routing.
     */
    override fun onStart() {
        super.onStart()
        checkSignIn()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun atStart() {

    }

    override fun onFinish() {

    }

    /**
     * A null message becomes empty, which skips the toast but still opens the login screen.
     */
    override fun stopLoader(customMessage: String?) {
        loginFailedOnSuccessRsponse(customMessage ?: "")
    }

    override fun stopLoaderMultiDNS(
        multiDns: ArrayList<String>?,
        customMessage: String?
    ) {

    }

    /**
     * Every login failure goes through this method, so all of them end on the login screen.
     */
    override fun onFailed(customMessage: String?) {
        loginFailedOnSuccessRsponse(customMessage ?: "")
    }

    override fun magFailedtoLogin(customMessage: String?) {
        loginFailedOnSuccessRsponse(customMessage ?: "")
    }

    /**
     * Walks the DNS list the same way as the OneStream token fallback, but through
     * validateLoginMultiDns. For example, [x, y] saves x and tries again with [y]. An empty or
     * null list shows the message and opens login.
     */
    override fun magFailedtoLoginMultiDNS(dns: ArrayList<String>?, customMessage: String?) {
        try {
            if (dns != null && dns.isNotEmpty()) {
                try {
                    loginPreferencesSharedPref?.edit()?.putString(
                        AppConst.LOGIN_PREF_SERVER_URL_MAG,
                        dns[0]?.trim()
                    )?.apply()

                    dns.removeAt(0)
                    loginPresenter?.validateLoginMultiDns(
                        username,
                        password,
                        dns
                    )
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            } else {
                loginFailedOnSuccessRsponse(customMessage ?: "")
            }
        } catch (e: Exception) {

        }
    }

    override fun reValidateLogin(
        data: LoginCallback?,
        url: String?,
        time: Int,
        previousApi: ArrayList<String>?
    ) {

    }

    /**
     * Turns the API login response into either saved account details or an error string id. Null
     * user or server info gives an invalid server response. auth 1 with status Active saves every
     * field and returns after the import check. auth 1 with any other status gives the expired
     * message. Any other auth value shows invalid details only in VALIDATE_LOGIN mode and
     * otherwise returns with no change.
     */
    override fun validateLogin(data: LoginCallback?, mode: String?) {
        val serverInfo = data?.serverInfo
        val userLoginInfo = data?.userLoginInfo
        val errorMessage = if (userLoginInfo == null || serverInfo == null) {
            R.string.invalid_server_response
        } else {
            if (userLoginInfo.auth == 1) {
                if (data.userLoginInfo?.status == "Active") {
                    val username1 = data.userLoginInfo?.username
                    val password1 = data.userLoginInfo?.password ?: ""
                    val port = data.serverInfo?.port
                    val myURL = data.serverInfo?.url
                    val expDate = data.userLoginInfo?.expDate
                    val isTrial = data.userLoginInfo?.isTrial
                    val activeCons = data.userLoginInfo?.activeCons
                    val createdAt = data.userLoginInfo?.createdAt
                    val maxConnections = data.userLoginInfo?.maxConnections
                    val serverProtocol = data.serverInfo?.serverProtocal
                    val httpsPort = data.serverInfo?.httpsPort
                    val rtmpPort = data.serverInfo?.rtmpPort
                    val timezone = data.serverInfo?.timezone
                    loginPreferencesSharedPref?.edit()
                        ?.putString(AppConst.LOGIN_PREF_USERNAME, username1)
                        ?.apply()

                    loginPreferencesSharedPref?.edit()
                        ?.putString(AppConst.LOGIN_PREF_PASSWORD, password1)
                        ?.apply()

                    loginPreferencesSharedPref?.edit()
                        ?.putString(AppConst.LOGIN_PREF_ACTIVE_CODE, this.activationCode)
                        ?.apply()
                    loginPreferencesSharedPref?.edit()
                        ?.putString(AppConst.LOGIN_PREF_SERVER_PORT, port)
                        ?.apply()
                    loginPreferencesSharedPref?.edit()
                        ?.putString(AppConst.LOGIN_PREF_SERVER_URL, myURL)
                        ?.apply()
                    loginPreferencesSharedPref?.edit()
                        ?.putString(AppConst.LOGIN_PREF_EXP_DATE, expDate)
                        ?.apply()
                    loginPreferencesSharedPref?.edit()
                        ?.putString(AppConst.LOGIN_PREF_IS_TRIAL, isTrial)
                        ?.apply()
                    loginPreferencesSharedPref?.edit()
                        ?.putString(AppConst.LOGIN_PREF_ACTIVE_CONS, activeCons)
                        ?.apply()
                    loginPreferencesSharedPref?.edit()
                        ?.putString(AppConst.LOGIN_PREF_CREATE_AT, createdAt)
                        ?.apply()
                    loginPreferencesSharedPref?.edit()
                        ?.putString(AppConst.LOGIN_PREF_MAX_CONNECTIONS, maxConnections)
                        ?.apply()
                    loginPreferencesSharedPref?.edit()
                        ?.putString(AppConst.LOGIN_PREF_SERVER_PROTOCOL, serverProtocol)
                        ?.apply()
                    loginPreferencesSharedPref?.edit()
                        ?.putString(AppConst.LOGIN_PREF_SERVER_HTTPS_PORT, httpsPort)
                        ?.apply()
                    loginPreferencesSharedPref?.edit()
                        ?.putString(AppConst.LOGIN_PREF_SERVER_RTMP_PORT, rtmpPort)
                        ?.apply()
                    loginPreferencesSharedPref?.edit()
                        ?.putString(AppConst.LOGIN_PREF_SERVER_TIME_ZONE, timezone)
                        ?.apply()
                    // Only an empty stored stream format is replaced with ts; a format the user
                    // already chose is kept.
                    if (settingsPreferencesSharedPref?.getString(
                            AppConst.LOGIN_PREF_ALLOWED_FORMAT,
                            ""
                        ) == ""
                    ) {
                        settingsPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_ALLOWED_FORMAT, "ts")
                            ?.apply()
                    }
                    // getString falls back to defaultTimeFormat when the key is missing, so this
                    // only rewrites a key stored as an empty string.
                    with(
                        settingsPreferencesSharedPref?.getString(
                            AppConst.LOGIN_PREF_TIME_FORMAT,
                            AppConst.defaultTimeFormat
                        )
                    ) {
                        if (this == "")
                            settingsPreferencesSharedPref?.edit()
                                ?.putString(
                                    AppConst.LOGIN_PREF_TIME_FORMAT,
                                    AppConst.defaultTimeFormat
                                )
                                ?.apply()
                    }
                    // Only a successful login records loggedInUserID. The type is set to TYPE_API
                    // here even for activation-code accounts.
                    Common.setUserID(loggedInUserID, context)
                    Common.setCurrentAPPType(AppConst.TYPE_API, context)
                    checkPlaylistImportStatus()
                    return
                } else {
                    R.string.your_account_is_invalid_or_has_expired
                }
            } else {
                if (mode == AppConst.VALIDATE_LOGIN)
                    R.string.invalid_details
                else
                    return
            }
        }
        loginFailedOnSuccessRsponse(getString(errorMessage))
    }

    override fun validateLoginActivation(realData: String?, mode: String?) {

    }

    override fun validateLoginActivationFailed(customMessage: String?) {

    }

    /**
     * Password and server URL come from this activity's fields, not from the response. createdAt
     * is reformatted when Common can parse it and is otherwise stored as received. Trial status is
     * stored as N/A. On success the cached home posters are cleared and the dashboard opens
     * directly, without the import check.
     */
    override fun validateLoginOneStreamAPI(
        data: LoginCallbackOneStream?
    ) {
        val errorMessage = if (data?.userInfo != null && data.serverInfo != null) {
            if (data.userInfo?.auth == 1) {
                if (data.userInfo?.status == "Active") {
                    val username1 = data.userInfo?.username
                    val password1 = this.password
                    val serverURL1 = this.serverURL
                    val expDate = data.userInfo?.expireAt
                    val activeCons = data.userInfo?.activeConnections
                    val createdAt = data.userInfo?.createdAt
                    val maxConnections = data.userInfo?.maxConnections
                    val timezone = data.serverInfo?.timeZone
                    val date: Date? = Common.convertOneStreamDateTimeStringToHumanReadableDate(
                        createdAt
                    )
                    // No locale is given, so the month name follows the device's default locale.
                    val format: DateFormat = SimpleDateFormat("MMMM dd, yyyy")
                    val dateString: String?
                    if (date != null) {
                        dateString = format.format(date)
                    } else {
                        dateString = createdAt
                    }

                    loginPreferencesSharedPref?.edit()
                        ?.putString(AppConst.LOGIN_PREF_USERNAME, username1)
                        ?.apply()

                    loginPreferencesSharedPref?.edit()
                        ?.putString(AppConst.LOGIN_PREF_PASSWORD, password1)
                        ?.apply()

                    loginPreferencesSharedPref?.edit()
                        ?.putString(AppConst.LOGIN_PREF_SERVER_URL, serverURL1)
                        ?.apply()
                    loginPreferencesSharedPref?.edit()
                        ?.putString(AppConst.LOGIN_PREF_EXP_DATE, expDate)
                        ?.apply()

                    loginPreferencesSharedPref?.edit()
                        ?.putString(AppConst.LOGIN_PREF_ACTIVE_CONS, activeCons)
                        ?.apply()
                    loginPreferencesSharedPref?.edit()
                        ?.putString(AppConst.LOGIN_PREF_CREATE_AT, dateString)
                        ?.apply()
                    loginPreferencesSharedPref?.edit()
                        ?.putString(AppConst.LOGIN_PREF_MAX_CONNECTIONS, maxConnections)
                        ?.apply()
                    loginPreferencesSharedPref?.edit()
                        ?.putString(AppConst.LOGIN_PREF_SERVER_TIME_ZONE, timezone)
                        ?.apply()

                    if (settingsPreferencesSharedPref?.getString(
                            AppConst.LOGIN_PREF_ALLOWED_FORMAT,
                            ""
                        ) == ""
                    ) {
                        settingsPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_ALLOWED_FORMAT, "ts")
                            ?.apply()
                    }
                    with(
                        settingsPreferencesSharedPref?.getString(
                            AppConst.LOGIN_PREF_TIME_FORMAT,
                            AppConst.defaultTimeFormat
                        )
                    ) {
                        if (this == "")
                            settingsPreferencesSharedPref?.edit()
                                ?.putString(
                                    AppConst.LOGIN_PREF_TIME_FORMAT,
                                    AppConst.defaultTimeFormat
                                )
                                ?.apply()
                    }

                    loginPreferencesSharedPref?.edit()
                        ?.putString(
                            AppConst.LOGIN_PREF_IS_TRIAL,
                            "N/A"
                        )
                        ?.apply()
                    AppConst.homeFragmentPosterList.clear()
                    Common.setUserID(loggedInUserID, context)
                    Common.setCurrentAPPType(AppConst.TYPE_ONESTREAM_API, context)
                    proceedToDashboard()
                    return
                } else {
                    onFinish()
                    context.getString(R.string.your_account_is_invalid_or_has_expired)
                }
            } else {
                onFinish()
                context.getString(R.string.invalid_playlist_credentials)
            }
        } else {
            onFinish()
            resources.getString(R.string.invalid_server_response)
        }
        onFailed(errorMessage)
    }

    /**
     * Every DNS failure shows the could-not-connect message, whatever message the presenter
     * passed.
     */
    override fun onDNSReceivedFailed(customMessage: String?) {
        onFinish()
        onFailed(context.getString(R.string.could_not_connect))
    }

    /**
     * Accepts the panel DNS list only when sc equals Common.md5 of the panel username, the salt,
     * the stored random number and the current year-month, joined by "*". On a mismatch the method
     * returns with no message and no navigation. A null callback, an empty list or any exception
     * shows could-not-connect.
     */
    override fun onDNSReceivedSuccessfully(callback: GetAppDNSCallback?) {
        try {
            if (callback != null) {
                if (!callback.dns.isNullOrEmpty()) {
                    val status_code = callback.sc ?: ""
                    // Uses the device's default locale and clock, so the hashed string changes at
                    // each month boundary.
                    val sdf = SimpleDateFormat("yyyy-MM")
                    val monthDate = sdf.format(Date())

                    val encripted_text = Common.md5(
                        AppConst.SBP_PANEL_API_USERNAME + "*" + AppConst.FIREBASE_SALT_RETURNED + "*" + Common.getRandomNumber() + "*" + monthDate
                    )

                    if (encripted_text == status_code) {
                        val dnsList = callback.dns ?: ArrayList()
                        //Check whether the MultiDNS or MultiUserFunctionality is Active
                        var panelAvailableDNS: String = ""
                        // With multi-user or multi-DNS on, all entries are joined for matching.
                        // Otherwise only the first entry is considered.
                        if (AppConst.MULTIUSER_ACTIVE || AppConst.MULTIDNS_ACTIVE) {
                            panelAvailableDNS = if (dnsList.size > 1) {
                                dnsList.joinToString(",")
                            } else {
                                dnsList[0]
                            }
                        } else {
                            panelAvailableDNS = dnsList[0]
                        }
                        checkDNSAvailableInClientArea(panelAvailableDNS)
                    }
                    return
                }
            }
            onFinish()
            onFailed(context.getString(R.string.could_not_connect))
        } catch (e: Exception) {
            onFinish()
            onFailed(context.getString(R.string.could_not_connect))
        }
    }


    /**
     * Writes the current epoch milliseconds under lastUpdateTime in the AppPrefs file of the given
     * context, not in the login preferences.
     */
    fun saveLastUpdateTime(context: Context) {
        val sharedPreferences =
            context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putLong("lastUpdateTime", System.currentTimeMillis())
        editor.apply()
    }

    /**
     * Starts the panel DNS check. Its result arrives in onDNSReceivedSuccessfully or
     * onDNSReceivedFailed.
     */
    fun sequrityApi() {
        getAppDNSPresenter?.checkAndValidateDNSFromPanel()
    }

    /**
     * activity must not be null. The dialog cannot be cancelled by touch. A released back key
     * closes both the dialog and this activity, and returning false lets the dialog handle the key
     * as well.
     */
    fun alertUserOnMobileDevice(activity: Activity?) {
        val dialog = CustomDialogAlertUserAboutMobileDevice(activity!!)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        dialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
                if (event.action == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss()
                        finish()
                    }
                }
                return false
            }
        })
    }

    /**
     * The exit button is hidden and the cancel button, labelled Exit and given focus, closes the
     * dialog and finishes the activity passed in.
     */
    inner class CustomDialogAlertUserAboutMobileDevice(private val activity: Activity) :
        Dialog(activity) {
        var btnExit: LinearLayout? = null
        var btnCancel: LinearLayout? = null
        var tvPositiveButton: TextView? = null
        var tvNegativeButton: TextView? = null
        var tvTitle: TextView? = null
        var tvMessage: TextView? = null

        @SuppressLint("SetTextI18n")
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_show_alert_dialog_mobile)
            btnExit = findViewById(R.id.btn_exit)
            btnCancel = findViewById(R.id.btn_cancel)
            tvPositiveButton = findViewById(R.id.tv_positive_button)
            tvNegativeButton = findViewById(R.id.tv_negative_button)
            tvTitle = findViewById(R.id.container_top)
            tvMessage = findViewById(R.id.title_exit_app)
            tvTitle?.text = "Alert!"
            tvMessage?.text = "For Best user experience, " +
                    getString(R.string.app_name) +
                    " app is designed for TV devices specifically. It is not optimized for touch screen devices(Mobile/Tablet)."
            tvNegativeButton?.text = "Exit"
            btnExit?.visibility = View.GONE
            btnCancel?.requestFocus()

            btnExit?.setOnClickListener { dismiss() }
            btnCancel?.setOnClickListener {
                dismiss()
                activity.finish()
            }
        }
    }

    /**
     * Saves the installed versionName in version. If the package is not found, only the stack
     * trace is printed.
     */
    fun appVersionName() {
        try {
            val pInfo = this.packageManager.getPackageInfo(this.packageName, 0)
            version = pInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Uses the SDK level as an index into the fields of Build.VERSION_CODES and joins that field's
     * name with the release string in reqString.
     */
    fun deviceVersion() {
        val release = Build.VERSION.RELEASE
        val apiLevel = Build.VERSION.SDK_INT
        val fields = Build.VERSION_CODES::class.java.fields
        val codeName = fields[apiLevel].name
        reqString = "$release $codeName"
    }

    /**
     * Shows the logo and lets the authorization container appear during login.
     */
    fun videoLayoutHide() {
        shouldDisplayPlayListAuthorizingMessage = true
        binding?.videoSplash?.visibility = View.GONE
        binding?.ivLogo?.visibility = View.VISIBLE
    }

    /**
     * Shows the video over the logo and keeps the authorization container hidden while it plays.
     */
    fun videoLayoutVisible() {
        shouldDisplayPlayListAuthorizingMessage = false
        binding?.videoSplash?.visibility = View.VISIBLE
        binding?.ivLogo?.visibility = View.GONE
    }
}
