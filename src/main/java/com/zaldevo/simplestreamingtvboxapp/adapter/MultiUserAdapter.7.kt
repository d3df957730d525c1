package com.zaldevo.simplestreamingtvboxapp.adapter

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.zaldevo.simplestreamingtvboxapp.R
import com.zaldevo.simplestreamingtvboxapp.activity.ImportDataActivity
import com.zaldevo.simplestreamingtvboxapp.activity.MultiUserActivity
import com.zaldevo.simplestreamingtvboxapp.callback.LoginCallback
import com.zaldevo.simplestreamingtvboxapp.interfaces.GetAppDNSInterface
import com.zaldevo.simplestreamingtvboxapp.interfaces.LoginInterface
import com.zaldevo.simplestreamingtvboxapp.interfaces.MainAsynListener
import com.zaldevo.simplestreamingtvboxapp.presenter.LoginPresenter
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import com.zaldevo.simplestreamingtvboxapp.utils.Common
import java.io.IOException

class MultiUserAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), LoginInterface,
    MainAsynListener<String>, GetAppDNSInterface {
    /**
     * While either of these is null, every read and write through it below is skipped without
     * error.
     */
    private var loginPreferencesSharedPref: SharedPreferences? = null
    private var settingsPreferencesSharedPref: SharedPreferences? = null
    /**
     * These four must be assigned before a login response arrives. Reading one while unset throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var currentPlaylistName : String
    private lateinit var currentUsername : String
    private lateinit var currentPassword : String
    private lateinit var activationCode : String

    private var loginPresenter: LoginPresenter? = null

    // Handles the multi-DNS login response: stores the returned account and server details,
    // registers the playlist if it is new, or retries with the next server URL on failure.
    override fun validateloginMultiDNS(
        callback: LoginCallback?,
        responceTag: String?,
        serverUrl: ArrayList<String?>?
    ) {
        // Both parts must be present. A response missing either one is treated as a failure on
        // this server and moves on to the next URL in the list.
        if (callback?.userLoginInfo != null && callback.serverInfo != null) {
            if (callback.userLoginInfo != null) {
                val auth = callback.userLoginInfo?.auth
                // Only an auth value of exactly 1 passes, and null counts as a failure. The error
                // message is shown only for the VALIDATE_LOGIN tag; other tags just finish.
                if (auth == null || auth != 1) {
                    onFinish()
                    if (responceTag == AppConst.VALIDATE_LOGIN) {
                        onFailed(context.getString(R.string.invalid_details))
                    }
                } else if (callback.userLoginInfo?.status == "Active") {
                    val dbUsername = callback.userLoginInfo?.username
                    // This defaults to an empty string, so the password written to preferences and
                    // to the playlist record is never null.
                    val dbPassword = callback.userLoginInfo?.password ?: ""
                    val dbServerPort = callback.serverInfo?.port
                    val dbServerUrl = callback.serverInfo?.url
                    val exp_date = callback.userLoginInfo?.expDate
                    val is_trial = callback.userLoginInfo?.isTrial
                    val active_connection = callback.userLoginInfo?.activeCons
                    val create_a_t = callback.userLoginInfo?.createdAt
                    val max_connectio = callback.userLoginInfo?.maxConnections
                    val server_protOcol = callback.serverInfo?.serverProtocal
                    val server_https_port = callback.serverInfo?.httpsPort
                    val server_rtmp_port = callback.serverInfo?.rtmpPort
                    val server_timezone = callback.serverInfo?.timezone
                    val editor3 = loginPreferencesSharedPref?.edit()
                    editor3?.putString(AppConst.LOGIN_PREF_USERNAME, dbUsername)?.apply()
                    val editor4 = loginPreferencesSharedPref?.edit()
                    editor4?.putString(AppConst.LOGIN_PREF_PASSWORD, dbPassword)?.apply()
                    val editor5 = loginPreferencesSharedPref?.edit()
                    editor5?.putString(AppConst.LOGIN_PREF_SERVER_PORT, dbServerPort)?.apply()
                    val editor6 = loginPreferencesSharedPref?.edit()
                    editor6?.putString(AppConst.LOGIN_PREF_SERVER_URL, dbServerUrl)?.apply()
                    val editor7 = loginPreferencesSharedPref?.edit()
                    editor7?.putString(AppConst.LOGIN_PREF_EXP_DATE, exp_date)?.apply()
                    val editor8 = loginPreferencesSharedPref?.edit()
                    editor8?.putString(AppConst.LOGIN_PREF_IS_TRIAL, is_trial)?.apply()
                    val editor9 = loginPreferencesSharedPref?.edit()
                    editor9?.putString(AppConst.LOGIN_PREF_ACTIVE_CONS, active_connection)?.apply()
                    val editor10 = loginPreferencesSharedPref?.edit()
                    editor10?.putString(AppConst.LOGIN_PREF_CREATE_AT, create_a_t)?.apply()
                    val editor11 = loginPreferencesSharedPref?.edit()
                    editor11?.putString(AppConst.LOGIN_PREF_MAX_CONNECTIONS, max_connectio)?.apply()
                    val editor12 = loginPreferencesSharedPref?.edit()
                    editor12?.putString(AppConst.LOGIN_PREF_SERVER_PROTOCOL, server_protOcol)?.apply()
                    val editor13 = loginPreferencesSharedPref?.edit()
                    editor13?.putString(AppConst.LOGIN_PREF_SERVER_HTTPS_PORT, server_https_port)
                        ?.apply()
                    val editor14 = loginPreferencesSharedPref?.edit()
                    editor14?.putString(AppConst.LOGIN_PREF_SERVER_RTMP_PORT, server_rtmp_port)?.apply()
                    val editor15 = loginPreferencesSharedPref?.edit()
                    editor15?.putString(AppConst.LOGIN_PREF_SERVER_TIME_ZONE, server_timezone)?.apply()
                    // "ts" is written only when the key is missing or empty, so an existing choice
                    // is kept.
                    if (settingsPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_ALLOWED_FORMAT, "") == "") {
                        val editor16 = settingsPreferencesSharedPref?.edit()
                        editor16?.putString(AppConst.LOGIN_PREF_ALLOWED_FORMAT, "ts")?.apply()
                    }
                    // A missing key returns defaultTimeFormat, so this write happens only when the
                    // value read back is empty.
                    if (settingsPreferencesSharedPref?.getString(
                            AppConst.LOGIN_PREF_TIME_FORMAT,
                            AppConst.defaultTimeFormat
                        ) == ""
                    ) {
                        val editor17 = settingsPreferencesSharedPref?.edit()
                        editor17?.putString(
                            AppConst.LOGIN_PREF_TIME_FORMAT,
                            AppConst.defaultTimeFormat
                        )?.apply()
                    }
                    Common.setCurrentAPPType(AppConst.TYPE_API, context)
                    val currenturl = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_SERVER_URL_MAG, "")
                    val playlist_icon = getPlaylistIconForCurrentUser()

                    // A playlist with the same name, credentials, URL, type and server URL is not
                    // inserted again. It goes to the import status check instead.
                    val checkexistornot = Common.getMultiUserDBHandler()?.checkregistration(
                        currentPlaylistName, currentUsername,
                        currentPassword, currenturl, AppConst.TYPE_API, dbServerUrl
                    )
                    // This throws a NullPointerException if the database handler is unavailable,
                    // because the null result is forced.
                    if (!checkexistornot!!) {

                        // insert data
                        Common.getMultiUserDBHandler()?.addmultiusers(
                            currentPlaylistName,
                            dbUsername,
                            dbPassword,
                            currenturl,
                            dbServerUrl,
                            AppConst.TYPE_API,
                            playlist_icon,
                            activationCode
                        )

                        val idOfUser: Int = Common.getMultiUserDBHandler()?.getAutoIdLoggedInUser(
                            currentPlaylistName,
                            dbUsername,
                            dbPassword,
                            dbServerUrl,
                            AppConst.TYPE_API,
                            dbServerUrl
                        )!!
                        loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_PASSWORD, dbPassword)?.apply()
                        // This stores the id looked up for the row just inserted.
                        Common.setUserID(idOfUser, context)
                        loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_PLAYLIST_NAME, currentPlaylistName)?.apply()
                        loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_USERNAME, dbUsername)?.apply()
                        loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_ACTIVE_CODE, activationCode)?.apply()
                        loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_PLAYLIST_ICON, playlist_icon)?.apply()
                        // This is queued on the main thread rather than called here. When this
                        // callback already runs on the main thread, it executes only after this
                        // method returns.
                        Handler(Looper.getMainLooper()).post {
                            Common.getSharedPref(
                                context
                            )
                        }
                        onFinish()
                        // Navigation happens only when the adapter was built with a
                        // MultiUserActivity. With any other context the login data is still
                        // stored, but the screen does not change.
                        if (context is MultiUserActivity) {
                            context.startActivity(
                                Intent(
                                    context,
                                    ImportDataActivity::class.java
                                )
                            )
                            (context as MultiUserActivity).finish()
                        }
                    } else {
                        checkPlaylistImportStatus()
                    }
                } else {
                    onFinish()
                    onFailed(context.getString(R.string.your_account_is_invalid_or_has_expired))
                }
            } else {
                onFinish()
                onFailed(context.getString(R.string.invalid_server_response))
            }
        } else if (serverUrl != null && serverUrl.size > 0) {
            // Retry the login with the next server URL in the list
            try {
                // The URL is saved before it is removed, so a later successful response reads it
                // back below as currenturl. Trimming drops surrounding whitespace.
                loginPreferencesSharedPref?.edit()
                    ?.putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, serverUrl[0]?.trim())
                    ?.apply()
                // This consumes the caller's list from the front. Each failed attempt shortens it
                // by one, and once it is empty the final branch reports an invalid server
                // response.
                serverUrl.removeAt(0)
                loginPresenter?.validateLoginMultiDns(
                    currentUsername,
                    currentPassword,
                    serverUrl
                )
            } catch (ignored: IOException) {
            }
        } else {
            onFinish()
            onFailed(context.resources.getString(R.string.invalid_server_response))
        }
    }
}
