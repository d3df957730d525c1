package com.zaldevo.simplestreamingtvboxapp.adapter

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zaldevo.simplestreamingtvboxapp.R
import com.zaldevo.simplestreamingtvboxapp.WebServiceHandler.RavSharedPrefrences
import com.zaldevo.simplestreamingtvboxapp.callback.GetAppDNSCallback
import com.zaldevo.simplestreamingtvboxapp.callback.LoginCallback
import com.zaldevo.simplestreamingtvboxapp.interfaces.GetAppDNSInterface
import com.zaldevo.simplestreamingtvboxapp.interfaces.LoginInterface
import com.zaldevo.simplestreamingtvboxapp.interfaces.MainAsynListener
import com.zaldevo.simplestreamingtvboxapp.model.MultiUserDBModel
import com.zaldevo.simplestreamingtvboxapp.presenter.GetAppDNSPresenter
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import com.zaldevo.simplestreamingtvboxapp.utils.Common
import java.text.SimpleDateFormat
import java.util.Date

class MultiUserAdapter(
    private val context: Context,
    private val settingsData: ArrayList<MultiUserDBModel>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>()
    , LoginInterface , MainAsynListener<String>, GetAppDNSInterface {

    private var updatePlaylistPicture: TextView?=null
    private var removePlaylistPicture: TextView?=null
    private var deleteUser: TextView?=null
    private var loginUser: TextView?=null


    private var colorAccordingToTheme = 0
    private var urls: String = ""
    private var activationCode: String = ""


    private val loginPreferencesSharedPref: SharedPreferences?
    private val settingsPreferencesSharedPref: SharedPreferences?


    private var getAppDNSPresenter: GetAppDNSPresenter?=null



    fun updateDataSet(settingsData: ArrayList<MultiUserDBModel>?, pos: Int) {
        try {

            if (settingsData != null) {
                if (settingsData.isNotEmpty()) {
                    val localDataSet = ArrayList<MultiUserDBModel>()
                    localDataSet.addAll(settingsData)
                    this.settingsData.clear()
                    this.settingsData.addAll(localDataSet)
                    notifyItemChanged(pos)
                }
            }
        }catch (e:Exception)
        {

        }
    }



    override fun validateLogin(userLoginCallBack: LoginCallback?, name: String?) {

        if (userLoginCallBack?.userLoginInfo == null || userLoginCallBack.serverInfo == null) {
            loginFailed()

        } else {
            var userName: String? = ""
            var password: String? = ""
            var status: String? = ""
            var port: String? = ""
            var url: String? = ""
            var expDate: String? = ""
            var isTrial: String? = ""
            var activeCon: String? = ""
            var createdAt: String? = ""
            var maxCon: String? = ""
            var allowedOutputFormat: List<String>? = null
            var timeStamp: String? = ""
            var message = ""
            var serverProtocol: String? = ""
            var httpsPort: String? = ""
            var rtmpPort: String? = ""
            var timezone: String? = ""

            if (userLoginCallBack.userLoginInfo != null) {
                if (userLoginCallBack.userLoginInfo?.auth==1) {
                    status = userLoginCallBack.userLoginInfo?.status
                    if (status == "Active") {
                        userName = userLoginCallBack.userLoginInfo?.username
                        password = userLoginCallBack.userLoginInfo?.password
                        port = userLoginCallBack.serverInfo?.port
                        url = userLoginCallBack.serverInfo?.url
                        expDate = userLoginCallBack.userLoginInfo?.expDate
                        isTrial = userLoginCallBack.userLoginInfo?.isTrial
                        activeCon = userLoginCallBack.userLoginInfo?.activeCons
                        createdAt = userLoginCallBack.userLoginInfo?.createdAt
                        maxCon = userLoginCallBack.userLoginInfo?.maxConnections
                        allowedOutputFormat =
                            userLoginCallBack.userLoginInfo?.allowedOutputFormats
                        serverProtocol = userLoginCallBack.serverInfo?.serverProtocal
                        httpsPort = userLoginCallBack.serverInfo?.httpsPort
                        rtmpPort = userLoginCallBack.serverInfo?.rtmpPort
                        timezone = userLoginCallBack.serverInfo?.timezone
                        if (!allowedOutputFormat.isNullOrEmpty())
                            timeStamp = allowedOutputFormat[0]



                        loginPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_USERNAME, userName)?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_PASSWORD, password)?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_ACTIVE_CODE, activationCode)?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_SERVER_PORT, port)?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_SERVER_URL, url)?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_EXP_DATE, expDate)?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_IS_TRIAL, isTrial)?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_ACTIVE_CONS, activeCon)?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_CREATE_AT, createdAt)?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_MAX_CONNECTIONS, maxCon)?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_SERVER_PROTOCOL, serverProtocol)?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_SERVER_HTTPS_PORT, httpsPort)?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_SERVER_RTMP_PORT, rtmpPort)?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_SERVER_TIME_ZONE, timezone)?.apply()

                        if (settingsPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_ALLOWED_FORMAT, "") == "")
                            settingsPreferencesSharedPref?.edit()
                                ?.putString(AppConst.LOGIN_PREF_ALLOWED_FORMAT, "ts")?.apply()


                        if (settingsPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_TIME_FORMAT, AppConst.defaultTimeFormat) == "")
                            settingsPreferencesSharedPref?.edit()
                                ?.putString(
                                    AppConst.LOGIN_PREF_TIME_FORMAT,
                                    AppConst.defaultTimeFormat
                                )?.apply()

                        Common.setCurrentAPPType(AppConst.TYPE_API,context)
                        AppConst.homeFragmentPosterList.clear()
                        AppConst.needToCheckAdultBlockStatus = true
                        checkPlaylistImportStatus()

                    } else {
                        message = context.resources.getString(R.string.invalid_status) + " " + status
                        onFinish()
                        onFailed(message)

                    }
                } else {
                    onFinish()
                    val invalid_login =
                        context.resources.getString(R.string.invalid_playlist_credentials)
                    onFailed(invalid_login)
                }
            } else {
                onFinish()
                onFailed(context.resources.getString(R.string.invalid_server_response))
            }

        }
    }



    override fun reValidateLogin(
        userLoginCallBack: LoginCallback?,
        dns: String?,
        position: Int,
        android_usernames: ArrayList<String>?
    ) {

    }

    override fun stopLoader(urls: String?) {

    }

    override fun stopLoaderMultiDNS(android_usernames: ArrayList<String>?, urls: String?) {

    }

    override fun onFailed(msg: String?) {

        Handler(Looper.getMainLooper()).post {
            if(context!=null)
            {
            Common.showToast(context,msg)
            Common.changeNavigationFocus(
                context
            )
        }
        }

    }

    override fun onFinish() {

        Handler(Looper.getMainLooper()).post {
        }

    }

    override fun onPostError(id: Int) {

    }

    fun sequrityApi()
    {
        getAppDNSPresenter?.checkAndValidateDNSFromPanel()
    }

    override fun onDNSReceivedSuccessfully(dnsResponse: GetAppDNSCallback?) {


        try {
            if(dnsResponse==null || dnsResponse.dns==null|| dnsResponse.dns!!.isEmpty())
            {
                Common.showToast(context,context.getString(R.string.status_suspend))
                dismissProgressLoader()

                return
            } else {
                val sc = dnsResponse?.sc ?:""
                val currentDateandTime = SimpleDateFormat("yyyy-MM")
                val date = currentDateandTime.format(Date())
                val keyHex =
                    Common.md5(AppConst.SBP_PANEL_API_USERNAME + "*" + AppConst.FIREBASE_SALT_RETURNED + "*" + Common.randomNumber + "*" + date)
                if (keyHex == sc) {
                    var urls = ""
                    val dns = dnsResponse?.dns
                    if (dns != null && dns.size > 1)
                        urls = dns.joinToString(",")
                    else
                        urls = dns?.get(0) ?: ""



                    val ravSharedPrefrences =
                        RavSharedPrefrences
                    ravSharedPrefrences.set_authurl(
                        context,
                        urls
                    )
                    loginPreferencesSharedPref?.edit()
                        ?.putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, ravSharedPrefrences.get_authurl(context))?.apply()

                    this.urls = urls

                    checkDNSAvailableInClientArea()


                }

            }
        }catch (e:Exception)
        {
            Common.showToast(context,context.getString(R.string.status_suspend))
            dismissProgressLoader()
        }
    }

    fun setDeleteUser(delete: TextView?) {
        this.deleteUser= delete
    }


    fun setLoginUser(login: TextView?) {
        this.loginUser= login
    }


    fun setRemovePlaylistPicture(removePlaylistPicture: TextView?) {
        this.removePlaylistPicture= removePlaylistPicture
    }


    fun setUpdatePlaylistPicture(update: TextView?) {
        this.updatePlaylistPicture= update
    }




    fun setColorAccordingToTheme(backgroundDark: Int) {
        this.colorAccordingToTheme= backgroundDark
    }

}
