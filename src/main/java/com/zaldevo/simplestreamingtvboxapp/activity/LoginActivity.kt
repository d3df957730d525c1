/*
 * Checks the form, stores the typed values, picks a random number for this submit and asks the
 * panel for its DNS list. onDNSReceivedSuccessfully checks the reply's hash and matches the typed
 * URL against the list before asking the presenter to log in. validateLogin checks the account,
 * stores the server and account details, registers the playlist once in the multi-user database
 * and makes it current before opening the import. Each failure goes through showFailure, which
 * hides the progress and enables the button again.
 */
package com.zaldevo.simplestreamingtvboxapp.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import com.zaldevo.simplestreamingtvboxapp.R
import com.zaldevo.simplestreamingtvboxapp.callback.GetAppDNSCallback
import com.zaldevo.simplestreamingtvboxapp.callback.LoginCallback
import com.zaldevo.simplestreamingtvboxapp.callback.LoginCallbackOneStream
import com.zaldevo.simplestreamingtvboxapp.callback.LoginCallbackOneStreamAuthToken
import com.zaldevo.simplestreamingtvboxapp.databinding.ActivityLoginBinding
import com.zaldevo.simplestreamingtvboxapp.interfaces.GetAppDNSInterface
import com.zaldevo.simplestreamingtvboxapp.interfaces.LoginInterface
import com.zaldevo.simplestreamingtvboxapp.presenter.GetAppDNSPresenter
import com.zaldevo.simplestreamingtvboxapp.presenter.LoginPresenter
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import com.zaldevo.simplestreamingtvboxapp.utils.Common
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The "add playlist" form (Xtream-style API). Submitting runs the panel DNS check first, as the
 * splash screen does; only a panel reply that passes the check leads to the login call. A
 * successful login stores the playlist and opens the import.
 */
class LoginActivity : BaseActivity(), LoginInterface, GetAppDNSInterface {
    private var binding: ActivityLoginBinding? = null
    /**
     * Holds the typed login values, then the matched server URL and the account details.
     */
    private var loginPreferencesSharedPref: SharedPreferences? = null
    /**
     * Read only to give the allowed format and time format a value on the first login.
     */
    private var settingsPreferencesSharedPref: SharedPreferences? = null
    private var loginPresenter: LoginPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        loginPreferencesSharedPref =
            getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        settingsPreferencesSharedPref =
            getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        loginPresenter = LoginPresenter(this, this)
        binding?.btAddPlaylist?.setOnClickListener { submit() }
        binding?.etPlaylistName?.requestFocus()
    }

    /**
     * Each read trims the current field text, so the values are always taken fresh.
     */
    private val playlistName: String
        get() = binding?.etPlaylistName?.text?.toString()?.trim() ?: ""
    private val username: String
        get() = binding?.etUsername?.text?.toString()?.trim() ?: ""
    private val password: String
        get() = binding?.etPassword?.text?.toString()?.trim() ?: ""
    private val serverUrl: String
        get() = binding?.etServerUrl?.text?.toString()?.trim() ?: ""

    private fun submit() {
        // The first empty field in form order picks the message; with both username and password
        // empty, only the username is reported.
        val emptyField = when {
            playlistName.isEmpty() -> R.string.login_empty_playlist_name
            username.isEmpty() -> R.string.login_empty_username
            password.isEmpty() -> R.string.login_empty_password
            serverUrl.isEmpty() -> R.string.login_empty_server_url
            else -> null
        }
        if (emptyField != null) {
            Common.showToast(this, getString(emptyField))
            return
        }
        // Stored before the DNS check. The server URL saved here is replaced by the matched panel
        // entry once the check passes.
        loginPreferencesSharedPref?.edit()
            ?.putString(AppConst.LOGIN_PREF_PLAYLIST_NAME, playlistName)
            ?.putString(AppConst.LOGIN_PREF_USERNAME, username)
            ?.putString(AppConst.LOGIN_PREF_PASSWORD, password)
            ?.putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, serverUrl)
            ?.apply()
        Common.setCurrentAPPType(AppConst.TYPE_API, this)
        // nextInt(8378600) plus 10000 gives a number from 10000 to 8388599, which is part of the
        // expected `sc` hash.
        Common.setRandomNumber((SecureRandom().nextInt(8378600) + 10000).toString())
        // The progress stays until a failure or the presenter's onFinish hides it.
        showProgress(true)
        GetAppDNSPresenter(this, this).checkAndValidateDNSFromPanel()
    }

    private fun showProgress(show: Boolean) {
        binding?.pbLogin?.visibility = if (show) View.VISIBLE else View.GONE
        binding?.btAddPlaylist?.isEnabled = !show
    }

    private fun showFailure(message: String?) {
        showProgress(false)
        Common.showToast(this, message)
    }

    override fun onDNSReceivedFailed(message: String?) {
        // The presenter's message is not shown; every DNS failure shows the same text.
        showFailure(getString(R.string.could_not_connect))
    }

    /**
     * The reply counts only when its `sc` is the md5 of the panel username, the salt, this
     * launch's random number and the month, as on the splash screen. Then the typed URL must
     * contain one of the panel's DNS entries, which becomes the server to log in to.
     */
    override fun onDNSReceivedSuccessfully(callback: GetAppDNSCallback?) {
        val dnsList = callback?.dns
        if (dnsList.isNullOrEmpty()) {
            showFailure(getString(R.string.could_not_connect))
            return
        }
        // The parts are joined with "*" in this order: username, salt, random number, then year
        // and month as yyyy-MM in the device's default time zone. A reply hashed with another
        // month's text fails.
        val expected = Common.md5(
            AppConst.SBP_PANEL_API_USERNAME + "*" + AppConst.FIREBASE_SALT_RETURNED + "*" +
                    Common.getRandomNumber() + "*" + SimpleDateFormat("yyyy-MM").format(Date())
        )
        if (expected != callback?.sc) {
            showFailure(getString(R.string.could_not_connect))
            return
        }
        // Joining and splitting again also separates entries that hold several comma-separated
        // hosts, and lowercases all of them; ["A.com", "b.net,"] gives ["a.com", "b.net", ""].
        val panelDns = dnsList.joinToString(",").lowercase(Locale.getDefault()).split(",")
        // Trailing empty entries are cut, so the example keeps ["a.com", "b.net"]. A list of only
        // empty entries keeps nothing and cannot match. The first entry found in the typed URL
        // wins.
        val matched = panelDns.take(panelDns.indexOfLast { it.isNotEmpty() } + 1)
            .firstOrNull { serverUrl.contains(it) }
        if (matched == null) {
            showFailure(getString(R.string.invalid_playlist_credentials))
            return
        }
        // The matched panel entry, not the typed URL, becomes the server URL in the login
        // preferences.
        loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, matched)
            ?.apply()
        loginPresenter?.validateLogin(username, password)
    }

    override fun atStart() {
        showProgress(true)
    }

    override fun onFinish() {
        showProgress(false)
    }

    override fun onFailed(message: String?) {
        showFailure(message)
    }

    override fun magFailedtoLogin(message: String?) {
        showFailure(message)
    }

    override fun magFailedtoLoginMultiDNS(dns: ArrayList<String>?, message: String?) {
        showFailure(message)
    }

    override fun stopLoader(message: String?) {
    }

    override fun stopLoaderMultiDNS(dns: ArrayList<String>?, message: String?) {
    }

    override fun reValidateLogin(
        data: LoginCallback?,
        url: String?,
        position: Int,
        dns: ArrayList<String>?
    ) {
    }

    override fun validateLoginActivation(result: String?, message: String?) {
    }

    override fun validateLoginActivationFailed(message: String?) {
    }

    override fun validateLoginOneStreamAPI(data: LoginCallbackOneStream?) {
    }

    override fun validateOneStreamAuthTokenSuccess(data: LoginCallbackOneStreamAuthToken?) {
    }

    override fun validateOneStreamAuthTokenFailed(message: String?) {
        showFailure(message)
    }

    override fun validateOneStreamAuthTokenFailed(message: String?, servers: ArrayList<String>?) {
        showFailure(message)
    }

    /**
     * An active account (`auth` 1, status "Active") is stored like the splash screen stores it,
     * saved as a playlist (once) and made the current user; then the import starts.
     */
    override fun validateLogin(data: LoginCallback?, mode: String?) {
        val userLoginInfo = data?.userLoginInfo
        val serverInfo = data?.serverInfo
        val errorMessage = when {
            // Checked in order: a missing block first, then auth, then status.
            userLoginInfo == null || serverInfo == null -> R.string.invalid_server_response
            userLoginInfo.auth != 1 -> R.string.invalid_details
            userLoginInfo.status != "Active" -> R.string.your_account_is_invalid_or_has_expired
            else -> null
        }
        if (errorMessage != null) {
            showFailure(getString(errorMessage))
            return
        }
        // The password falls back to an empty string when the reply has none.
        loginPreferencesSharedPref?.edit()
            ?.putString(AppConst.LOGIN_PREF_USERNAME, userLoginInfo?.username)
            ?.putString(AppConst.LOGIN_PREF_PASSWORD, userLoginInfo?.password ?: "")
            ?.putString(AppConst.LOGIN_PREF_ACTIVE_CODE, "")
            ?.putString(AppConst.LOGIN_PREF_SERVER_PORT, serverInfo?.port)
            ?.putString(AppConst.LOGIN_PREF_SERVER_URL, serverInfo?.url)
            ?.putString(AppConst.LOGIN_PREF_EXP_DATE, userLoginInfo?.expDate)
            ?.putString(AppConst.LOGIN_PREF_IS_TRIAL, userLoginInfo?.isTrial)
            ?.putString(AppConst.LOGIN_PREF_ACTIVE_CONS, userLoginInfo?.activeCons)
            ?.putString(AppConst.LOGIN_PREF_CREATE_AT, userLoginInfo?.createdAt)
            ?.putString(AppConst.LOGIN_PREF_MAX_CONNECTIONS, userLoginInfo?.maxConnections)
            ?.putString(AppConst.LOGIN_PREF_SERVER_PROTOCOL, serverInfo?.serverProtocal)
            ?.putString(AppConst.LOGIN_PREF_SERVER_HTTPS_PORT, serverInfo?.httpsPort)
            ?.putString(AppConst.LOGIN_PREF_SERVER_RTMP_PORT, serverInfo?.rtmpPort)
            ?.putString(AppConst.LOGIN_PREF_SERVER_TIME_ZONE, serverInfo?.timezone)
            ?.apply()
        // "ts" becomes the allowed format only when none is stored, or an empty one is.
        if (settingsPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_ALLOWED_FORMAT, "") == "") {
            settingsPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_ALLOWED_FORMAT, "ts")
                ?.apply()
        }
        // Replaces a stored empty time format with the default.
        if (settingsPreferencesSharedPref?.getString(
                AppConst.LOGIN_PREF_TIME_FORMAT,
                AppConst.defaultTimeFormat
            ) == ""
        ) {
            settingsPreferencesSharedPref?.edit()
                ?.putString(AppConst.LOGIN_PREF_TIME_FORMAT, AppConst.defaultTimeFormat)?.apply()
        }

        val multiUserDBHandler = Common.getMultiUserDBHandler()
        val dbServerUrl = serverInfo?.url
        // Computed from the count before this playlist is added; 13 saved playlists give icon "3".
        val playlistIcon = ((multiUserDBHandler?.getAllUsers()?.size ?: 0) % 10).toString()
        // The playlist is added only when it is not already registered with the same name,
        // credentials, URLs and type.
        if (multiUserDBHandler?.checkregistration(
                playlistName, username, password, serverUrl, AppConst.TYPE_API, dbServerUrl
            ) != true
        ) {
            multiUserDBHandler?.addmultiusers(
                playlistName, username, password, serverUrl, dbServerUrl,
                AppConst.TYPE_API, playlistIcon, ""
            )
        }
        // Falls back to -1 when no handler is available.
        val userId = multiUserDBHandler?.getAutoIdLoggedInUser(
            playlistName, username, password, serverUrl, AppConst.TYPE_API, dbServerUrl
        ) ?: -1
        Common.setUserID(userId, this)
        Common.setCurrentAPPType(AppConst.TYPE_API, this)
        loginPreferencesSharedPref?.edit()
            ?.putString(AppConst.LOGIN_PREF_PLAYLIST_NAME, playlistName)
            ?.putString(
                AppConst.LOGIN_PREF_PLAYLIST_ICON,
                multiUserDBHandler?.getUserDetails(userId)?.playlistIcon ?: playlistIcon
            )
            ?.apply()
        startActivity(Intent(this, ImportDataActivity::class.java))
        // The form closes; the import opens the dashboard when it is done.
        finish()
    }
}
