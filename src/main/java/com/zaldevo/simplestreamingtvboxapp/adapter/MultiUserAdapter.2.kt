package com.zaldevo.simplestreamingtvboxapp.adapter

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.zaldevo.simplestreamingtvboxapp.R
import com.zaldevo.simplestreamingtvboxapp.activity.MultiUserActivity
import com.zaldevo.simplestreamingtvboxapp.interfaces.GetAppDNSInterface
import com.zaldevo.simplestreamingtvboxapp.interfaces.LoginInterface
import com.zaldevo.simplestreamingtvboxapp.interfaces.MainAsynListener
import com.zaldevo.simplestreamingtvboxapp.model.ImportStatusModel
import com.zaldevo.simplestreamingtvboxapp.presenter.LoginPresenter
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import com.zaldevo.simplestreamingtvboxapp.utils.Common
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MultiUserAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>, LoginInterface, MainAsynListener<String>, GetAppDNSInterface {
    private val context: Context
    private val loginPreferencesSharedPref: SharedPreferences?
    private val settingsPreferencesSharedPref: SharedPreferences?
    private var loginPresenter: LoginPresenter? = null
    private var customDialogDeleteUser: CustomDialogDeleteUser? = null
    private val lifecycleScope: LifecycleCoroutineScope
    private val handler: Handler
    private lateinit var currentUsername: String
    private lateinit var currentPassword: String
    private lateinit var currentServerURL: String
    private lateinit var urls: String
    private var customDialogPlaylistDeletionError: CustomDialogPlaylistDeletionError? = null

    // Logs in only if the current server URL matches one of the comma-separated allowed DNS entries.
    private fun checkDNSAvailableInClientArea() {
        var fetchedDNS = ArrayList<String>()
        if (urls != "" && urls.isNotEmpty()) {
            urls = urls.lowercase(Locale.getDefault())
            // Entries are lowercased, and trailing empty entries are dropped, so "a.com,b.com,"
            // gives two entries.
            fetchedDNS = urls.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().toCollection(ArrayList())
        }
        val dnsURLsList = fetchedDNS
        var isApiLoginAllowed = false
        var allowedDNS = ""
        if (dnsURLsList.isNotEmpty()) {
            for (dns in dnsURLsList) {
                // Substring match, and the first entry found wins, so list order decides which
                // entry is stored as the allowed DNS.
                if (currentServerURL.contains(dns)) {
                    isApiLoginAllowed = true
                    allowedDNS = dns
                    break
                }
            }
            // No match, or no entries at all: the raw list is stored and no login is attempted.
            if (!isApiLoginAllowed) storeServerUrls(urls)
        } else storeServerUrls(urls)

        if (isApiLoginAllowed) {
            if (loginPreferencesSharedPref != null) {
                // Stores the matched DNS entry itself, not the full server URL.
                loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, allowedDNS)?.apply()
            }
            // App types other than these three start no login from here.
            if (Common.getCurrentAPPType(context) == AppConst.TYPE_API || Common.getCurrentAPPType(context) == AppConst.TYPE_CODES) {
                loginPresenter?.validateLogin(currentUsername, currentPassword)
            } else if (Common.getCurrentAPPType(context) == AppConst.TYPE_ONESTREAM_API) {
                loginPresenter?.validateAndGetAuthTokenOneStream(currentUsername, currentPassword)
            }
        }
    }

    private fun checkPlaylistImportStatus() {
        // A pending import from a killed background session overrides the auto-update check.
        if (Common.getAppImportPlaylistContentStatusAfterAppKilledInBGOnHomePress(context, Common.getUserID(context).toString())) {
            proceedToImportActivity()
        } else {
            if (Common.checkAutoUpdateContentStatus(context)) {
                lifecycleScope.launch(Dispatchers.Main) {
                    var b = true
                    var appImportedPlaylistStatusArr: ArrayList<ImportStatusModel>? = null
                    // Only the status load runs on IO. The date and time checks below run on Main.
                    withContext(Dispatchers.IO) { appImportedPlaylistStatusArr = Common.loadImportStatus(context) }
                    if (appImportedPlaylistStatusArr != null && appImportedPlaylistStatusArr?.size != 0) {
                        for (i in 0 until (appImportedPlaylistStatusArr?.size)!!) {
                            // Acts as a break: only the first entry with downloaded status is
                            // checked. If no entry has that status, nothing further happens.
                            if (b) {
                                if (appImportedPlaylistStatusArr!![i].status.equals(AppConst.DOWNLOADED_STATUS)) {
                                    b = false
                                    val lastUpdatedDate = (appImportedPlaylistStatusArr)!![i]?.date ?: ""
                                    val lastUpdatedTime = (appImportedPlaylistStatusArr)!![i]?.time ?: ""
                                    val typeString = Common.getAutoUpdateContentHoursOrDays(getContext())
                                    val daysHoursDuration = Common.getAutoUpdateContentDuration(getContext())
                                    // Units other than day(s) or hour(s) lead to no navigation.
                                    if (typeString.equals("day") || typeString.equals("days")) {
                                        verifyLastUpdatedDate(lastUpdatedDate, daysHoursDuration)
                                    } else if (typeString.equals("hour") || typeString.equals("hours")) {
                                        verifyLastUpdatedTime(lastUpdatedTime, daysHoursDuration)
                                    }
                                }
                            }
                        }
                    } else proceedToImportActivity()
                }
            } else proceedToDashboard()
        }
    }

    private fun deletePlaylist(selectedUserName: String?, username: String?, password: String?, serverURL: String?, currentPosition: Int) {
        // Any other context makes this a no-op.
        if (context is MultiUserActivity) {
            (context as MultiUserActivity).lifecycleScope.launch(Dispatchers.Main) {
                val typeApp = Common.getCurrentAPPType(getContext())!!
                val userId = Common.getUserID(getContext())
                (getContext() as MultiUserActivity).showProgressLoader((getContext() as Activity), getContext().getString(R.string.deleting_playlist))
                // Preferences are read only after the data deletion has finished.
                withContext(Dispatchers.IO) { deletePlaylistData(userId, typeApp, this@MultiUserAdapter, username) }
                var playlistName = getLoginPreferencesSharedPref()?.getString(AppConst.LOGIN_PREF_PLAYLIST_NAME, "")
                var currentUserName = getLoginPreferencesSharedPref()?.getString(AppConst.LOGIN_PREF_USERNAME, "")
                var currentPassword = getLoginPreferencesSharedPref()?.getString(AppConst.LOGIN_PREF_PASSWORD, "")
                var currentServerURL = getLoginPreferencesSharedPref()?.getString(AppConst.LOGIN_PREF_SERVER_URL_MAG, "")

                if (selectedUserName != null && username != null
                    && password != null && serverURL != null
                    && selectedUserName == playlistName
                ) {
                    // Login preferences are cleared only when the deleted playlist is the one
                    // currently logged in: same name, same username and password, and a URL
                    // containing the stored server URL.
                    if (serverURL.contains(currentServerURL!!) && username == currentUserName && password == currentPassword) {
                        getLoginPreferencesSharedPref()?.edit()?.clear()?.apply()
                    }
                }
                // Settings preferences are cleared on every deletion, whether or not it was the
                // active playlist.
                settingsPreferencesSharedPref?.edit()?.clear()?.apply()
                val dbCheck=Common.multiUserDBHandler?.checkUserExists(userId)
                dismissProgressLoader()
                if (customDialogDeleteUser != null && customDialogDeleteUser?.isShowing!!) customDialogDeleteUser?.dismiss()
                if (customDialogPlaylistDeletionError != null && customDialogPlaylistDeletionError?.isShowing!!) customDialogPlaylistDeletionError?.dismiss()
                // Zero means the user record is gone, so the row is removed. Any other value leads
                // to the error-dialog branch.
                if (dbCheck == 0) {
                    val mainLooper = Looper.getMainLooper()
                    val handler = Handler(mainLooper)
                    val runnable = Runnable {
                        getSettingsData().removeAt(currentPosition)
                        notifyItemRemoved(currentPosition)
                        // Rebinds the rows after the removed one so their positions stay current.
                        notifyItemRangeChanged(currentPosition, getSettingsData().size)
                        notifyDataSetChanged()
                        Toast.makeText(getContext(), ((getContext() as MultiUserActivity).getResources().getString(R.string.item_deleted) + "  " + selectedUserName), Toast.LENGTH_SHORT).show()
                        try {
                            (getContext() as MultiUserActivity).hideShadowBehindDialog()
                        } catch (e: Exception) {
                        }
                    }
                    // The row is removed 1.5 s later, using the captured position, so that index
                    // must still point to the same item then.
                    handler.postDelayed(runnable, 1500)
                } else {
                    // A new dialog is created only when a previous one exists and is not showing.
                    // The old instance is replaced.
                    if (customDialogPlaylistDeletionError != null && customDialogPlaylistDeletionError?.isShowing != true) {
                        customDialogPlaylistDeletionError = CustomDialogPlaylistDeletionError((getContext() as Activity))
                        // Not cancellable, so the shadow is hidden only through the dismiss
                        // listener.
                        customDialogPlaylistDeletionError?.setCanceledOnTouchOutside(false)
                        customDialogPlaylistDeletionError?.setCancelable(false)
                        customDialogPlaylistDeletionError?.show()
                        customDialogPlaylistDeletionError?.setOnDismissListener(DialogInterface.OnDismissListener {
                            try {
                                (getContext() as MultiUserActivity).hideShadowBehindDialog()
                            } catch (e: Exception) {
                            }
                        })
                        try {
                            (getContext() as MultiUserActivity).showShadowBehindDialog()
                        } catch (e: Exception) {
                        }
                    }
                }
            }
        }
    }

    internal fun deletePlaylistPicture(playlistPicturePath: String?) {
        try {
            // A null or empty path deletes nothing. Any exception during the check or delete is
            // swallowed.
            if (playlistPicturePath == null || playlistPicturePath?.length == (0)) return
            if (Common.checkPlaylistPictureFileExists(context, playlistPicturePath, Common.getUserID(context)).isFileExists)
                (Common.checkPlaylistPictureFileExists(context, playlistPicturePath, Common.getUserID(context)).filePath).delete()
        } catch (e: Exception) {
        }
    }

    private fun dismissProgressLoader() {
        try {
            if (getContext() is MultiUserActivity) {
                (getContext() as MultiUserActivity).dismissProgressLoader()
            }
        } catch (e: Exception) {
        }
        // A separate try block, so the shadow is still hidden if dismissing the loader throws.
        try {
            if (getContext() is MultiUserActivity) {
                (getContext() as MultiUserActivity).hideShadowBehindDialog()
            }
        } catch (e: Exception) {
        }
    }

}
