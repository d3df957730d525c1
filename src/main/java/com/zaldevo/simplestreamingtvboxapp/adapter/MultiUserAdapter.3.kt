package com.zaldevo.simplestreamingtvboxapp.adapter

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zaldevo.simplestreamingtvboxapp.R
import com.zaldevo.simplestreamingtvboxapp.activity.MultiUserActivity
import com.zaldevo.simplestreamingtvboxapp.interfaces.GetAppDNSInterface
import com.zaldevo.simplestreamingtvboxapp.interfaces.LoginInterface
import com.zaldevo.simplestreamingtvboxapp.interfaces.MainAsynListener
import com.zaldevo.simplestreamingtvboxapp.model.MultiUserDBModel
import com.zaldevo.simplestreamingtvboxapp.presenter.LoginPresenter
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import com.zaldevo.simplestreamingtvboxapp.utils.Common
import java.util.ArrayList

class MultiUserAdapter(
    private val context: Context,
    private val settingsData: ArrayList<MultiUserDBModel>,
    private val loginPreferencesSharedPref: SharedPreferences?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), LoginInterface,
    MainAsynListener<String>, GetAppDNSInterface {

    private var currentPlaylistName = ""
    private var currentUsername = ""
    private var currentPassword = ""
    private var currentServerURL = ""
    private var playlistImagesList = ArrayList<String>()
    private var loginPresenter: LoginPresenter? = null
    private var urls = ""
    private var activationCode = ""

    private fun getPlaylistIconForCurrentUser(): String {
        var index = -1
        val playlistPreferencesSharedPref =
            context.getSharedPreferences(
                AppConst.PLAYLIST_ICON_PREFERENCES,
                Context.MODE_PRIVATE
            )
        val lastUsedIndex = playlistPreferencesSharedPref?.getInt("playlist_icon_index", -1)

        var playlistIconIndex: Int
        val allUsers = ArrayList<MultiUserDBModel>()

        // A stored index is advanced by one and written back, so each call hands out the next icon
        // in turn.
        if (lastUsedIndex != -1) {
            val adapterPosition = playlistPreferencesSharedPref?.getInt("playlist_icon_index", -1)
            if (adapterPosition != null) {
                playlistIconIndex = adapterPosition.plus(1)
            } else {
                playlistIconIndex = index.plus(1)
            }
            playlistPreferencesSharedPref?.edit()?.putInt("playlist_icon_index", playlistIconIndex)
                ?.apply()
        } else {
            // No index stored yet: start after the users already saved
            playlistIconIndex = allUsers.size
            // With no saved users the index stays 0; otherwise it starts at the number of saved
            // users.
            val allUsersList = Common.multiUserDBHandler?.getAllUsers()
            allUsers.addAll(allUsersList!!)
            if (!allUsers.isEmpty()) {
                playlistIconIndex = allUsers.size
            }
            playlistPreferencesSharedPref?.edit()?.putInt("playlist_icon_index", playlistIconIndex)
                ?.apply()
        }

        // Indexes of 100 and above never look up the list; they get the fixed icon "1".
        return if (playlistIconIndex < 100) {
            // Two-digit indexes reuse the icon of their last digit
            if (playlistIconIndex.toString().length > 1) {
                val array = playlistIconIndex.toString().toCharArray()
                index = 0
                var result = ""
                while (index < array.size) {
                    // Only the second digit is read on every pass, so an index of 23 gives the
                    // icon at position 3 and 10 gives position 0.
                    result = playlistImagesList[Integer.parseInt("" + array[1])]
                    index++
                }
                result
            } else {
                playlistImagesList[playlistIconIndex]
            }
        } else {
            "1"
        }
    }

    /**
     * Hardcoded builds always retry with the built-in URL rather than the stored urls.
     */
    private fun loginFailed() {
        if (AppConst.HARDCODED) {
            storeServerUrls(AppConst.HARDCODED_URL)
        } else {
            storeServerUrls(urls)
        }
    }

    private fun onItemClicked(
        username: String?,
        password: String?,
        serverURL: String?,
        playlistName: String?,
        appType: String?,
        pos: Int,
        view: View?
    ) {
        // Outside a MultiUserActivity the cast throws and is ignored, so no shadow is shown.
        try {
            (context as MultiUserActivity).showShadowBehindDialog()
        } catch (e: Exception) {
        }

        if (context is MultiUserActivity) {
            context.showProgressLoader(context as Activity, context.getString(R.string.loading_playlist))
        }

        // Null arguments are kept as empty strings, so the preferences and the user lookup never
        // receive null.
        currentUsername = username ?: ""
        currentPassword = password ?: ""
        currentServerURL = serverURL ?: ""
        currentPlaylistName = playlistName ?: ""

        loginPreferencesSharedPref?.edit()
            ?.putString(AppConst.LOGIN_PREF_USERNAME, currentUsername)?.apply()
        loginPreferencesSharedPref?.edit()
            ?.putString(AppConst.LOGIN_PREF_PASSWORD, currentPassword)?.apply()
        loginPreferencesSharedPref?.edit()
            ?.putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, currentServerURL)?.apply()

        // Falls back to -1 when the database handler is null, and that id is still saved as the
        // current user.
        val userId: Int = Common.multiUserDBHandler?.getAutoIdLoggedInUser(
            currentPlaylistName,
            currentUsername,
            currentPassword,
            currentServerURL,
            appType,
            settingsData[pos].magportal2
        ) ?: -1
        Common.setUserID(userId, context)

        // Activation-code logins always switch to TYPE_API, whatever appType the row holds, and
        // set the global CODE_ACTIVATOR flag before the delayed check reads state.
        if (settingsData[pos].loggedInUsing.equals(
                AppConst.TYPE_CODES,
                ignoreCase = true
            )
        ) {
            AppConst.CODE_ACTIVATOR = true
            activationCode = settingsData[pos].activationCode
            loginPreferencesSharedPref?.edit()
                ?.putString(AppConst.LOGIN_PREF_ACTIVE_CODE, activationCode)?.apply()

            Common.setCurrentAPPType(AppConst.TYPE_API, context)
        } else {
            if (appType == AppConst.TYPE_ONESTREAM_API) {
                loginPreferencesSharedPref?.edit()
                    ?.putString(AppConst.LOGIN_PREF_SERVER_URL, serverURL)?.apply()
            }
            AppConst.CODE_ACTIVATOR = false
            Common.setCurrentAPPType(appType, context)
        }

        // This runs 400 ms later on the main looper and reads settingsData[pos] again, so the list
        // must still hold that position by then.
        Handler(Looper.getMainLooper()).postDelayed({
            var statusList = Common.liveStreamDBHandler?.getdateDBStatus(userId)
            if (statusList == null) {
                statusList = ArrayList()
            }

            // Any single row with DOWNLOADED_STATUS counts as available; a null or empty status
            // list leads to the no-content dialog.
            var isDataAvailable = false
            if (statusList.isNotEmpty()) {
                for (statusModel in statusList) {
                    if (statusModel.status == AppConst.DOWNLOADED_STATUS) {
                        isDataAvailable = true
                    }
                }
            }

            if (isDataAvailable) {
                loginPreferencesSharedPref?.edit()
                    ?.putString(
                        AppConst.LOGIN_PREF_PLAYLIST_ICON,
                        settingsData[pos].playlistIcon
                    )?.apply()
                loginPreferencesSharedPref?.edit()
                    ?.putString(AppConst.LOGIN_PREF_PLAYLIST_NAME, playlistName)?.apply()

                loginPresenter = LoginPresenter(this, context)
                // In hardcoded mode only the OneStream and API types start a login request; any
                // other type sends nothing from here.
                if (AppConst.HARDCODED) {
                    if (appType == AppConst.TYPE_ONESTREAM_API) {
                        loginPresenter?.validateAndGetAuthTokenOneStream(
                            currentUsername,
                            currentPassword
                        )
                    } else if (appType == AppConst.TYPE_API) {
                        loginPresenter?.validateLogin(currentUsername, currentPassword)
                    }

                } else {
                    sequrityApi()
                }
            } else {
                loginPreferencesSharedPref?.edit()
                    ?.putString(AppConst.LOGIN_PREF_USERNAME, currentUsername)?.apply()
                loginPreferencesSharedPref?.edit()
                    ?.putString(AppConst.LOGIN_PREF_PASSWORD, currentPassword)?.apply()
                loginPreferencesSharedPref?.edit()
                    ?.putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, currentServerURL)?.apply()

                dismissProgressLoader()
                val dialog = CustomDialogNoContentAvailable(context as MultiUserActivity)
                dialog.setCanceledOnTouchOutside(false)
                dialog.setCancelable(false)
                dialog.show()

                // Hides the shadow that is shown just after the dialog opens.
                dialog.setOnDismissListener { _ ->
                    try {
                        (this.context as MultiUserActivity).hideShadowBehindDialog()
                    } catch (e: Exception) { }
                }
                try {
                    (this.context as MultiUserActivity).showShadowBehindDialog()
                } catch (e: Exception) {
                }
            }
        }, 400)
    }

    private fun onLoginClicked(view: View?) {
        proceedToLoginActivity()
    }

    private fun onFailedMessage(message: String?) {
        try {
            Common.showToast(context, message ?: "")
        } catch (e: Exception) {
        }
    }

    /**
     * Both steps share one try, so the loader is dismissed only when the context is a
     * MultiUserActivity.
     */
    private fun onFinishLoading() {
        try {
            (this.context as MultiUserActivity).hideShadowBehindDialog()
            dismissProgressLoader()
        } catch (e: Exception) { }
    }
}
