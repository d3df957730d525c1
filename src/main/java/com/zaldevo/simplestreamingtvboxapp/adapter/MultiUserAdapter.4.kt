package com.zaldevo.simplestreamingtvboxapp.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.transition.Fade
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.zaldevo.simplestreamingtvboxapp.R
import com.zaldevo.simplestreamingtvboxapp.activity.ImportDataActivity
import com.zaldevo.simplestreamingtvboxapp.activity.LoginActivity
import com.zaldevo.simplestreamingtvboxapp.activity.MultiUserActivity
import com.zaldevo.simplestreamingtvboxapp.interfaces.GetAppDNSInterface
import com.zaldevo.simplestreamingtvboxapp.interfaces.LoginInterface
import com.zaldevo.simplestreamingtvboxapp.interfaces.MainAsynListener
import com.zaldevo.simplestreamingtvboxapp.model.MultiUserDBModel
import com.zaldevo.simplestreamingtvboxapp.presenter.LoginPresenter
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import com.zaldevo.simplestreamingtvboxapp.utils.Common
import com.zaldevo.simplestreamingtvboxapp.utils.Common.checkAutoUpdateContentStatus
import com.zaldevo.simplestreamingtvboxapp.utils.Common.convertTimeStampValue
import com.zaldevo.simplestreamingtvboxapp.utils.Common.currentDateValue
import com.zaldevo.simplestreamingtvboxapp.utils.Common.currentTimeValue
import com.zaldevo.simplestreamingtvboxapp.utils.Common.getCurrentAPPType
import com.zaldevo.simplestreamingtvboxapp.utils.Common.getDateDifference
import com.zaldevo.simplestreamingtvboxapp.utils.Common.getTimeDifferenceBetweenTwoDates
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Lists saved accounts for the multi-user screen and runs the login for the chosen one. It
 * receives presenter callbacks through LoginInterface and GetAppDNSInterface, and routes to the
 * dashboard, import or login screen.
 */
class MultiUserAdapter(
    val context: Context,
    val settingsData: ArrayList<MultiUserDBModel>,
    val clMainContainer: ConstraintLayout,
    val ivLogo: ImageView?,
    val loginPreferencesSharedPref: SharedPreferences?,
) : RecyclerView.Adapter<MultiUserAdapter.ViewHolder>(), LoginInterface, MainAsynListener<String>,
    GetAppDNSInterface {

    /**
     * Rows whose type is "add_playlist" use VIEW_TYPE_ADD_PLAYLIST. Every other row, including one
     * whose lookup throws, uses VIEW_TYPE_PLAYLIST.
     */
    private val VIEW_TYPE_PLAYLIST = 0
    private val VIEW_TYPE_ADD_PLAYLIST = 1

    private var loginPresenter: LoginPresenter? = null
    var colorAccordingToTheme = 0
    /**
     * Kept so that each retry against the next server in the list reuses the same credentials.
     */
    private var currentUsername = String()
    private var currentPassword = String()
    private var customDialogDeleteUser: CustomDialogDeleteUser? = null

    private var serverList = ArrayList<String>()

    private var mRecyclerView: RecyclerView? = null

    var loginUser: TextView? = null
    var updatePlaylistPicture: TextView? = null
    var removePlaylistPicture: TextView? = null
    var deleteUser: TextView? = null

    override fun atStart() {
    }


    /**
     * Builds the per-account popup. The shadow is shown after the popup opens and hidden by its
     * dismiss listener, so each opening must end in a dismiss to clear it.
     */
    @SuppressLint("RestrictedApi")
    private fun popmenu(
        holder: ViewHolder, i: Int, accountDisplayName: String?, view: View,
        picturePath: String?, username: String?, password: String?, isRemovable: String?,
    ) {
        val popupView = LayoutInflater.from(context).inflate(
            R.layout.custom_popup_menu_layout_multiuser_adapter,
            null
        )
        val width = LinearLayout.LayoutParams.WRAP_CONTENT
        val height = LinearLayout.LayoutParams.WRAP_CONTENT
        val focusable = true // lets taps outside the popup also dismiss it
        val popupWindow = PopupWindow(popupView, width, height, focusable)

        popupWindow.setOnDismissListener {
            try {
                if (context is MultiUserActivity) {
                    (context as MultiUserActivity).hideShadowBehindPopupMenu()
                }
            } catch (_: Exception) {
            }
        }

        // These views are re-bound on every popup, so the fields always point at the most recent
        // popup's items.
        loginUser = popupView.findViewById(R.id.login_user)
        updatePlaylistPicture = popupView.findViewById(R.id.update_playlist_pic)
        removePlaylistPicture = popupView.findViewById(R.id.remove_playlist_pic)
        deleteUser = popupView.findViewById(R.id.delete_user)
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = true

        updatePlaylistPicture?.visibility = if (AppConst.ENABLE_PROFILE_PICTURE_FEATURE) View.VISIBLE else View.GONE
        removePlaylistPicture?.visibility = if (AppConst.ENABLE_PROFILE_PICTURE_FEATURE) View.VISIBLE else View.GONE

        removePlaylistPicture?.visibility = if (isRemovable == "true") View.VISIBLE else View.GONE

        // Reuses the row's own click handler, so logging in from the menu follows the same path as
        // selecting the row.
        loginUser?.setOnClickListener {
            holder.clContainer?.performClick()
            popupWindow.dismiss()
        }

        updatePlaylistPicture?.setOnClickListener {
            if (context is MultiUserActivity) {
                (context as MultiUserActivity).checkStoragePermissions()
            }
            popupWindow.dismiss()
        }

        removePlaylistPicture?.setOnClickListener {
            deletePlaylistPicture(picturePath)
            if (context is MultiUserActivity) {
                (context as MultiUserActivity).setMultiUserAdapter(false)
            }
            Common.showLongToast(context, context.getString(R.string.playlist_picture_removed_successfully))
            popupWindow.dismiss()
        }

        // The context is cast without a check, so this item only works when the adapter is hosted
        // by MultiUserActivity.
        deleteUser?.setOnClickListener {
            showDeleteUserDialog(context as MultiUserActivity, accountDisplayName, picturePath, username, password, i)
            popupWindow.dismiss()
        }

        loginUser?.onFocusChangeListener = OnFocusChangeAccountListenerPopupMenuItems()
        updatePlaylistPicture?.onFocusChangeListener = OnFocusChangeAccountListenerPopupMenuItems()
        removePlaylistPicture?.onFocusChangeListener = OnFocusChangeAccountListenerPopupMenuItems()
        deleteUser?.onFocusChangeListener = OnFocusChangeAccountListenerPopupMenuItems()

        // Gives D-pad focus to the first menu item as soon as the popup opens.
        loginUser?.requestFocus()

        popupWindow.showAsDropDown(view, 0, 0, Gravity.CENTER)
        try {
            if (context is MultiUserActivity) {
                (context as MultiUserActivity).showShadowBehindPopupMenu()
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Runs on the main looper after 200 ms. Each cleanup step has its own try, so a failure in the
     * loader or the shadow still lets navigation go ahead.
     */
    private fun proceedToDashboard() {
        val handler = Handler(Looper.getMainLooper())

        handler.postDelayed({
            try {
                dismissProgressLoader()
            } catch (_: Exception) {
            }
            try {
                (context as MultiUserActivity).hideShadowBehindDialog()
            } catch (_: Exception) {
            }
            if (context is MultiUserActivity) {
                Common.startDashboardAsFreshInstance(context)
                (context as MultiUserActivity).finish()
            }
        }, 200)
    }

    private fun proceedToImportActivity() {
        if (context is MultiUserActivity) {
            (context as MultiUserActivity).startActivity(
                Intent(
                    context,
                    ImportDataActivity::class.java
                )
            )
            (context as MultiUserActivity).finish()
        }
    }

    /**
     * Posted to the main looper so it can be called from a presenter callback on another thread.
     */
    private fun proceedToLoginActivity() {
        Handler(Looper.getMainLooper()).post {
            val slideUp = Fade()

            if (context is MultiUserActivity) {
                (context as MultiUserActivity).startActivity(
                    Intent(
                        context,
                        LoginActivity::class.java
                    )
                )
                (context as MultiUserActivity).finish()
            }
        }
    }

    private fun showDeleteUserDialog(
        activity: Activity, accountDisplayName: String?,
        picturePath: String?, username: String?, password: String?, position: Int,
    ) {
        customDialogDeleteUser = CustomDialogDeleteUser(
            activity, accountDisplayName, picturePath, username, password, position
        )
        // Not cancelable by back or an outside touch, so only the dialog's own actions close it
        // and fire the shadow-hiding dismiss listener.
        customDialogDeleteUser?.setCancelable(false)
        customDialogDeleteUser?.setCanceledOnTouchOutside(false)
        customDialogDeleteUser?.show()
        try {
            (context as MultiUserActivity).showShadowBehindDialog()
        } catch (_: Exception) {
        }
        customDialogDeleteUser?.setOnDismissListener {
            try {
                (context as MultiUserActivity).hideShadowBehindDialog()
            } catch (_: Exception) {
            }
        }
    }

    /**
     * For example, "a, b,c," splits to ["a"," b","c"] with the trailing empty dropped. "a" is
     * saved as the current server and [" b","c"] is passed on as fallbacks. A null or empty input
     * leaves serverList as it was, so an earlier list can still be used.
     */
    private fun storeServerUrls(serverUrls: String?) {
        if (!serverUrls.isNullOrEmpty()) {
            val tempList = serverUrls.split(",")
            serverList = ArrayList(tempList.dropLastWhile { it.isEmpty() })
        }

        if (serverList.size == 0) {
            onFinish()
            onFailed(context.resources.getString(R.string.please_check_portal))
        } else {
            try {
                val editor = loginPreferencesSharedPref?.edit()
                editor?.putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, serverList[0].trim())
                    ?.apply()
                // The head has just been saved as the active server, so only the remaining servers
                // go to the presenter.
                serverList.removeAt(0)
                if (getCurrentAPPType(context) == AppConst.TYPE_API) {
                    loginPresenter?.validateLoginMultiDns(
                        currentUsername, currentPassword, serverList
                    )
                } else if (getCurrentAPPType(context) == AppConst.TYPE_ONESTREAM_API) {
                    loginPresenter?.validateAndGetAuthTokenOneStream(
                        currentUsername, currentPassword, serverList
                    )
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Both dates use dd/MM/yyyy with Locale.US. A difference equal to autoRefreshContentDays
     * already triggers import, so 0 days means import on every login while auto-update is on.
     */
    private fun verifyLastUpdatedDate(autoUpdateContentTime: String?, autoRefreshContentDays: Int) {
        val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.US)
        val dateDifference =
            getDateDifference(sdf, autoUpdateContentTime, currentDateValue())
        if (checkAutoUpdateContentStatus(context)) {
            if (dateDifference >= autoRefreshContentDays) {
                proceedToImportActivity()
            } else {
                proceedToDashboard()
            }
        } else {
            proceedToDashboard()
        }
    }

    private fun verifyLastUpdatedTime(autoUpdateContentTime: String?, autoRefreshContentDays: Int) {
        val tempcurrentTimeValue = currentTimeValue()
        // Requires a non-null numeric timestamp. Null throws NullPointerException, and a
        // non-numeric value throws NumberFormatException.
        val importTime = convertTimeStampValue(autoUpdateContentTime!!.toLong(), true)
        val dateDifference = getTimeDifferenceBetweenTwoDates(importTime, tempcurrentTimeValue)
        if (checkAutoUpdateContentStatus(context)) {
            if (dateDifference >= autoRefreshContentDays) {
                proceedToImportActivity()
            } else {
                proceedToDashboard()
            }
        } else {
            proceedToDashboard()
        }
    }

    override fun getItemViewType(position: Int): Int {
        return try {
            if (settingsData[position].type != null && settingsData[position].type == "add_playlist") {
                VIEW_TYPE_ADD_PLAYLIST
            } else {
                VIEW_TYPE_PLAYLIST
            }
        } catch (_: Exception) {
            VIEW_TYPE_PLAYLIST
        }
    }

    override fun getItemCount(): Int {
        return settingsData.size
    }

    override fun magFailedtoLogin(s: String?) {
        loginFailed()
    }

    /**
     * Each failure takes the next server off the head of the list, saves it and retries. The
     * passed list shrinks in place until it is empty, and only then is the account reported
     * invalid.
     */
    override fun magFailedtoLoginMultiDNS(list: ArrayList<String>?, s: String?) {
        if (!list.isNullOrEmpty()) {
            try {
                val editor = loginPreferencesSharedPref?.edit()
                editor?.putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, list[0].trim())
                    ?.apply()
                list.removeAt(0)
                loginPresenter?.validateLoginMultiDns(
                    currentUsername, currentPassword, list
                )
            } catch (_: IOException) {
            }
        } else {
            onFinish()
            onFailed("Your Account is invalid or has expired !")
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecyclerView = recyclerView
    }

    override fun onDNSReceivedFailed(s: String?) {
        try {
            dismissProgressLoader()
            // A null message falls back to the generic could-not-connect text.
            Common.showToast(context, s ?: context.getString(R.string.could_not_connect))
        } catch (_: Exception) {
        }
    }
}
