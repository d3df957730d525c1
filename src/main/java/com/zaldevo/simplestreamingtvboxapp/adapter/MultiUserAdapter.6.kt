package com.zaldevo.simplestreamingtvboxapp.adapter

import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.zaldevo.simplestreamingtvboxapp.R
import com.zaldevo.simplestreamingtvboxapp.callback.LoginCallbackOneStream
import com.zaldevo.simplestreamingtvboxapp.callback.LoginCallbackOneStreamAuthToken
import com.zaldevo.simplestreamingtvboxapp.interfaces.GetAppDNSInterface
import com.zaldevo.simplestreamingtvboxapp.interfaces.LoginInterface
import com.zaldevo.simplestreamingtvboxapp.interfaces.MainAsynListener
import com.zaldevo.simplestreamingtvboxapp.presenter.LoginPresenter
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst.LOGIN_PREF_ACTIVE_CONS
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst.LOGIN_PREF_ALLOWED_FORMAT
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst.LOGIN_PREF_CREATE_AT
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst.LOGIN_PREF_EXP_DATE
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst.LOGIN_PREF_IS_TRIAL
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst.LOGIN_PREF_MAX_CONNECTIONS
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst.LOGIN_PREF_PASSWORD
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst.LOGIN_PREF_SERVER_TIME_ZONE
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst.LOGIN_PREF_TIME_FORMAT
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst.LOGIN_PREF_USERNAME
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst.TYPE_ONESTREAM_API
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst.defaultTimeFormat
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst.homeFragmentPosterList
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst.needToCheckAdultBlockStatus
import com.zaldevo.simplestreamingtvboxapp.utils.Common
import java.text.DateFormat
import java.text.SimpleDateFormat

class MultiUserAdapter(private val context: Context) :
    RecyclerView.Adapter<MultiUserAdapter.ViewHolder>(), LoginInterface, MainAsynListener<String>,
    GetAppDNSInterface {

    private var loginPresenter: LoginPresenter? = null
    private val loginPreferencesSharedPref: SharedPreferences?
    private val settingsPreferencesSharedPref: SharedPreferences?
    private var currentPassword: String

    override fun validateLoginActivation(result: String?, message: String?) {
    }

    override fun validateLoginActivationFailed(result: String?) {
    }


    // region  ###################################################################  OneStream API Login CallBack

    override fun validateLoginOneStreamAPI(oneStreamResponse: LoginCallbackOneStream?) {

        if (oneStreamResponse?.userInfo != null && oneStreamResponse.serverInfo != null) {

            val auth = oneStreamResponse.userInfo?.auth
            val authInt = if (auth is Number) {
                auth.toInt()
            } else {
                auth.toString().toInt() // Convert to String first if it's not a number
            }


            if (authInt == 1) {
                if (oneStreamResponse.userInfo?.status == "Active") {
                    val username = oneStreamResponse.userInfo?.username
                    val expDate = oneStreamResponse.userInfo?.expireAt
                    val activeCon = oneStreamResponse.userInfo?.activeConnections
                    val crAt = oneStreamResponse.userInfo?.createdAt
                    val maxCon = oneStreamResponse.userInfo?.maxConnections
                    val timeZone = oneStreamResponse.serverInfo?.timeZone

                    val crDate = Common.convertOneStreamDateTimeStringToHumanReadableDate(crAt)
                    val dateFormatter: DateFormat =
                        SimpleDateFormat("MMMM dd, yyyy")
                    // Keeps the raw value when the date can't be parsed
                    val creationDate: String? =
                        if (crDate != null) dateFormatter.format(crDate).toString() else crAt

                    loginPreferencesSharedPref?.edit()
                        ?.putString(LOGIN_PREF_USERNAME, username)?.apply()
                    loginPreferencesSharedPref?.edit()
                        ?.putString(LOGIN_PREF_PASSWORD, currentPassword)?.apply()
                    loginPreferencesSharedPref?.edit()
                        ?.putString(LOGIN_PREF_EXP_DATE, expDate)?.apply()
                    loginPreferencesSharedPref?.edit()
                        ?.putString(LOGIN_PREF_ACTIVE_CONS, activeCon)?.apply()
                    loginPreferencesSharedPref?.edit()
                        ?.putString(LOGIN_PREF_CREATE_AT, creationDate)?.apply()
                    loginPreferencesSharedPref?.edit()
                        ?.putString(LOGIN_PREF_MAX_CONNECTIONS, maxCon)?.apply()
                    loginPreferencesSharedPref?.edit()
                        ?.putString(LOGIN_PREF_SERVER_TIME_ZONE, timeZone)?.apply()
                    loginPreferencesSharedPref?.edit()
                        ?.putString(LOGIN_PREF_IS_TRIAL, "N/A")?.apply()

                    if (settingsPreferencesSharedPref?.getString(LOGIN_PREF_ALLOWED_FORMAT, "")
                            .equals("")
                    ) {
                        settingsPreferencesSharedPref?.edit()
                            ?.putString(LOGIN_PREF_ALLOWED_FORMAT, "ts")
                            ?.apply()
                    }

                    var savedTimeFormat = settingsPreferencesSharedPref?.getString(
                        LOGIN_PREF_TIME_FORMAT,
                        defaultTimeFormat
                    )

                    if (savedTimeFormat == "") {
                        settingsPreferencesSharedPref?.edit()
                            ?.putString(
                                LOGIN_PREF_TIME_FORMAT,
                                defaultTimeFormat
                            )
                            ?.apply()
                    }

                    homeFragmentPosterList.clear()
                    needToCheckAdultBlockStatus = true
                    Common.setCurrentAPPType(TYPE_ONESTREAM_API, context)
                    proceedToDashboard()
                } else {
                    dismissProgressLoader()
                    Common.showToast(
                        context,
                        context.resources.getString(R.string.your_account_is_invalid_or_has_expired)
                    )
                }

            } else {
                onFinish()
                Toast.makeText(
                    context,
                    context.getString(R.string.invalid_playlist_credentials),
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else {
            onFinish()
            onFailed(context.getString(R.string.invalid_server_response))
        }

    }

    override fun validateOneStreamAuthTokenSuccess(loginCallbackOneStreamAuthToken: LoginCallbackOneStreamAuthToken?) {
        try {
            val getOneStreamLoginAuthTokenResponse =
                loginCallbackOneStreamAuthToken?.authTokenOneStream
            if (getOneStreamLoginAuthTokenResponse.isNullOrEmpty()) {
                dismissProgressLoader()
            } else {
                Common.setOneStreamToken(getOneStreamLoginAuthTokenResponse, context)
                loginPresenter?.validateLoginOneStream(getOneStreamLoginAuthTokenResponse)
            }
        } catch (ignore: Exception) {
        }
    }

    // endregion  ###################################################################  OneStream API Login CallBack

}
