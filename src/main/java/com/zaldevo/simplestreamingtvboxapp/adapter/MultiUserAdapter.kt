/*
 * Shows the saved playlist profiles as a RecyclerView, plus an "add playlist" tile, and runs the
 * login that starts when a profile is picked. A click writes the profile's credentials into the
 * login preferences and into the mutable current* fields. It then calls LoginPresenter directly,
 * or first fetches the allowed DNS list through GetAppDNSPresenter, and both presenters answer
 * through the callback methods of this same class. A failed login walks a comma-separated server
 * list, storing its head as LOGIN_PREF_SERVER_URL_MAG before each retry. A successful login writes
 * the account details to preferences and leads to ImportDataActivity or the dashboard, while a
 * long press opens a popup menu for picture changes and deletion.
 */
package com.zaldevo.simplestreamingtvboxapp.adapter

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.palette.graphics.Palette
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.zaldevo.simplestreamingtvboxapp.R
import com.zaldevo.simplestreamingtvboxapp.WebServiceHandler.RavSharedPrefrences
import com.zaldevo.simplestreamingtvboxapp.activity.ImportDataActivity
import com.zaldevo.simplestreamingtvboxapp.activity.LoginActivity
import com.zaldevo.simplestreamingtvboxapp.activity.MultiUserActivity
import com.zaldevo.simplestreamingtvboxapp.callback.GetAppDNSCallback
import com.zaldevo.simplestreamingtvboxapp.callback.LoginCallback
import com.zaldevo.simplestreamingtvboxapp.callback.LoginCallbackOneStream
import com.zaldevo.simplestreamingtvboxapp.callback.LoginCallbackOneStreamAuthToken
import com.zaldevo.simplestreamingtvboxapp.interfaces.GetAppDNSInterface
import com.zaldevo.simplestreamingtvboxapp.interfaces.LoginInterface
import com.zaldevo.simplestreamingtvboxapp.interfaces.MainAsynListener
import com.zaldevo.simplestreamingtvboxapp.model.ImportStatusModel
import com.zaldevo.simplestreamingtvboxapp.model.MultiUserDBModel
import com.zaldevo.simplestreamingtvboxapp.presenter.GetAppDNSPresenter
import com.zaldevo.simplestreamingtvboxapp.presenter.LoginPresenter
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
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
import com.zaldevo.simplestreamingtvboxapp.utils.Common.checkAutoUpdateContentStatus
import com.zaldevo.simplestreamingtvboxapp.utils.Common.convertTimeStampValue
import com.zaldevo.simplestreamingtvboxapp.utils.Common.currentDateValue
import com.zaldevo.simplestreamingtvboxapp.utils.Common.currentTimeValue
import com.zaldevo.simplestreamingtvboxapp.utils.Common.getCurrentAPPType
import com.zaldevo.simplestreamingtvboxapp.utils.Common.getDateDifference
import com.zaldevo.simplestreamingtvboxapp.utils.Common.getTimeDifferenceBetweenTwoDates
import java.io.IOException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Adapter for the user profiles. The focus-change listener recolours the popup menu
// items and the view holder binds the profile views.
class MultiUserAdapter(
    context: Context,
    settingsData: ArrayList<MultiUserDBModel>,
    clMainContainer: ConstraintLayout,
    ivLogo: ImageView?,
    loginPreferencesSharedPref: SharedPreferences?,
    settingsPreferencesSharedPref: SharedPreferences?,
    lifecycleScope: LifecycleCoroutineScope
) : RecyclerView.Adapter<MultiUserAdapter.ViewHolder>(), LoginInterface, MainAsynListener<String>,
    GetAppDNSInterface {

    /**
     * Held as a plain Context but cast to MultiUserActivity for loaders, shadows, navigation and
     * dialogs. Navigation steps are guarded by an `is MultiUserActivity` check, so they do nothing
     * for any other context; the unguarded casts sit inside try blocks.
     */
    private val context: Context
    /**
     * Backing list for the grid, kept by reference. The caller's list and this adapter see the
     * same changes made by updateDataSet and deletePlaylist.
     */
    private val settingsData: ArrayList<MultiUserDBModel>
    /**
     * The most recent delete confirmation dialog, kept so deletePlaylist can dismiss it once the
     * deletion has finished.
     */
    private var customDialogDeleteUser: CustomDialogDeleteUser? = null
    /**
     * Dialog offering to retry a failed deletion; deletePlaylist dismisses it when a later attempt
     * ends.
     */
    private var customDialogPlaylistDeletionError: CustomDialogPlaylistDeletionError? = null
    /**
     * The popup menu views are reassigned on each popmenu call, and
     * OnFocusChangeAccountListenerPopupMenuItems reads these fields, so the recolouring applies to
     * the most recently opened menu.
     */
    private var deleteUser: TextView? = null
    private var loginUser: TextView? = null
    private var removePlaylistPicture: TextView? = null
    private var updatePlaylistPicture: TextView? = null
    /**
     * The selected* values are copied from CustomDialogDeleteUser when Yes is pressed, so that
     * Retry in CustomDialogPlaylistDeletionError can repeat deletePlaylist with the same
     * arguments.
     */
    private var selectedMagportal: String? = null
    private var selectedName: String? = null
    private var selectedPassword: String? = null
    private var selectedUsername: String? = null
    /**
     * Root layout whose background colour the tile focus listener animates towards a colour taken
     * from the focused profile's image.
     */
    private val clMainContainer: ConstraintLayout
    private val ivLogo: ImageView?
    private val loginPreferencesSharedPref: SharedPreferences?
    private val settingsPreferencesSharedPref: SharedPreferences?
    private val lifecycleScope: LifecycleCoroutineScope
    /**
     * Created anew in each ViewHolder init with this adapter as its callback; sequrityApi uses
     * whichever instance was created last.
     */
    private var getAppDNSPresenter: GetAppDNSPresenter? = null
    /**
     * Created in onItemClicked only when the profile has downloaded content. Until then every
     * `loginPresenter?.` call in the retry callbacks does nothing.
     */
    private var loginPresenter: LoginPresenter? = null
    private var mRecyclerView: RecyclerView? = null

    /**
     * Main-thread handler shared by every tile's focus listener. Each focus change clears all of
     * its pending work, so only the latest delayed colour transition can run.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Values returned by getItemViewType: 1 for a saved playlist, 2 for a model whose type is
     * "add_playlist".
     */
    private val VIEW_TYPE_PLAYLIST = 1
    private val VIEW_TYPE_ADD_PLAYLIST = 2
    /**
     * Text colour for unfocused popup menu items, resolved from the theme's colorOnSurface when
     * the adapter is built. It stays 0 if that lookup throws, and setColorAccordingToTheme can
     * replace it.
     */
    var colorAccordingToTheme = 0
        private set
    /**
     * current* hold the playlist being logged in. Clicks and long presses set them, and the
     * presenter callbacks and retries read them later, so they must be set before any presenter
     * call starts.
     */
    private var currentPlaylistName = ""
    private var currentUsername = ""
    private var currentPassword = ""
    private var currentServerURL = ""
    /**
     * List index of the playlist whose deletion Retry repeats; -1 until a deletion is confirmed.
     */
    private var selectedListPosition = -1
    /**
     * Comma-separated DNS list from the panel response. checkDNSAvailableInClientArea lowercases
     * and splits it, and loginFailed and storeServerUrls fall back on it.
     */
    private var urls = ""
    /**
     * Server URLs still to try. storeServerUrls replaces it only when given a non-empty string,
     * and the head is removed before each retry, so the list shrinks by one per attempt.
     */
    private var serverList = arrayListOf<String>()
    /**
     * Icon index strings "0" to "10", filled by arrangePlaylistImagesArray and indexed by
     * getPlaylistIconForCurrentUser.
     */
    private var playlistImagesList = ArrayList<String>()
    /**
     * Activation code of a code-based profile. It is written to LOGIN_PREF_ACTIVE_CODE and stored
     * with a new registration in validateloginMultiDNS.
     */
    private var activationCode = ""
    private var isPlaylistPictureArrayAlreadyDownloaded = false

    init {
        this.context = context
        this.settingsData = settingsData
        this.clMainContainer = clMainContainer
        this.ivLogo = ivLogo
        this.loginPreferencesSharedPref = loginPreferencesSharedPref
        this.settingsPreferencesSharedPref = settingsPreferencesSharedPref
        this.lifecycleScope = lifecycleScope
        // The lookup sits in a try block so that a theme without the attribute leaves the colour
        // at 0 instead of failing construction.
        try {
            colorAccordingToTheme = Common.getColorAccordingToTheme(context, com.google.android.material.R.attr.colorOnSurface)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Used inside coroutine blocks, where `this` is the coroutine scope instead of the adapter.
     */
    fun getContext(): Context = context

    fun getSettingsData(): ArrayList<MultiUserDBModel> = settingsData

    fun getLoginPreferencesSharedPref(): SharedPreferences? = loginPreferencesSharedPref

    /**
     * A token failure without a server list is treated like any failed login: loginFailed moves on
     * to the stored or hardcoded server URLs.
     */
    override fun validateOneStreamAuthTokenFailed(error: String?) {
        loginFailed()
    }

    /**
     * Binds either a playlist tile or the add tile. isFileExists tells the focus listener whether
     * to take its colour bitmap from the picture view ("true") or from the icon view.
     */
    @SuppressLint("DiscouragedApi")
    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        // Set to "true" only when a picture load is started below. Every other path, including the
        // add tile, keeps "false".
        var isFileExists = "false"
        if (getItemViewType(position) == VIEW_TYPE_PLAYLIST) {
            var name = settingsData[position].name
            val playlistIcon = settingsData[position].playlistIcon
            val loggedInUsing = settingsData[position].loggedInUsing
            val username = settingsData[position].username
            val password = settingsData[position].password
            val magportal = settingsData[position].magportal
            var playlistPicture = settingsData[position].playlistPicture
            var drawable: Drawable? = null
            var typedArrayProfileIconsPlaylist: TypedArray? = null
            var resIdIcon = 0

            // dp values are converted to pixels for the current density. For example, 10dp at
            // density 2.0 gives 20px on each side, and the top and bottom become 30px and 6px.
            try {
                val paddingHorizontal =
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, context.resources.displayMetrics).toInt()
                val paddingTop =
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, context.resources.displayMetrics).toInt()
                val paddingBottom =
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, context.resources.displayMetrics).toInt()
                holder.ivProfileIcon?.setPadding(paddingHorizontal, paddingTop, paddingHorizontal, paddingBottom)
            } catch (ignored: Exception) {
            }

            // Unfocused frame for the icon; the focus listener switches the image container
            // between this shape and the focused one.
            holder.ivProfileIcon?.setBackgroundResource(R.drawable.shape_multiuser_unfocused)

            // The label depends on the login type. A value matching none of the three branches
            // leaves the text view unchanged.
            if (loggedInUsing == AppConst.TYPE_API)
                holder.tvTitleUserType?.text = "Player API"
            else if (loggedInUsing == AppConst.TYPE_ONESTREAM_API)
                holder.tvTitleUserType?.text = "1-Stream"
            else if (loggedInUsing == AppConst.TYPE_CODES)
                holder.tvTitleUserType?.text = "Active Code"
            holder.tvTitleUserType?.visibility = View.VISIBLE
            holder.tvProfileName?.text = name

            // The stored icon string becomes an index into the profile_icons typed array. If
            // obtainTypedArray throws, the array stays null and the drawable below is null.
            try {
                resIdIcon = Common.parseIntZero(playlistIcon)
                typedArrayProfileIconsPlaylist = context.resources.obtainTypedArray(R.array.profile_icons)
            } catch (ignored: Exception) {
            }
            // Picks the drawable at resIdIcon in the profile_icons array, used when no picture is
            // shown.
            drawable = typedArrayProfileIconsPlaylist?.getDrawable(resIdIcon)

            // A picture replaces the icon only when the feature flag is on and the profile has a
            // non-empty picture path; otherwise the icon view is shown with the array drawable.
            if (AppConst.ENABLE_PROFILE_PICTURE_FEATURE) {
                if (!playlistPicture.isNullOrEmpty()) {
                    holder.ivPlaylistPicture?.visibility = View.VISIBLE
                    holder.ivProfileIcon?.visibility = View.GONE

                    // Disk and memory caching are both turned off, so a picture file rewritten at
                    // the same path is read again on each bind. The icon drawable and typed array
                    // are handed to ProfileImageListener in Ref holders together with the holder.
                    val requestBuilder = Glide.with(context)
                        .asBitmap()
                        .load(playlistPicture)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .listener(ProfileImageListener(holder, Ref.ObjectRef<Any?>().apply { element = drawable }, Ref.ObjectRef<Any?>().apply { element = typedArrayProfileIconsPlaylist }))
                    // The `!!` throws if the layout has no iv_playlist_picture view.
                    requestBuilder.into(holder.ivPlaylistPicture!!)
                    isFileExists = "true"
                } else {
                    holder.ivPlaylistPicture?.visibility = View.GONE
                    holder.ivProfileIcon?.visibility = View.VISIBLE
                    holder.ivProfileIcon?.setImageDrawable(drawable)
                    // The typed array is released once its drawable has been read. In the picture
                    // branch it is handed to the listener instead.
                    typedArrayProfileIconsPlaylist?.recycle()
                }
            } else {
                holder.ivPlaylistPicture?.visibility = View.GONE
                holder.ivProfileIcon?.visibility = View.VISIBLE
                holder.ivProfileIcon?.setImageDrawable(drawable)
                typedArrayProfileIconsPlaylist?.recycle()
            }

            // The listener captures this bind's values and position, so onItemClicked logs in with
            // the profile that was bound here.
            holder.clContainer?.setOnClickListener { view ->
                onItemClicked(username, password, magportal, name, loggedInUsing, position, view)
            }

            // A long press first makes this profile current: the fields, the DB row id and the app
            // type are set before the menu opens, so the picture and delete actions act on this
            // profile. The row id falls back to -1 when no DB handler exists.
            holder.clContainer?.setOnLongClickListener {
                currentUsername = username ?: ""
                currentPassword = password ?: ""
                currentServerURL = magportal ?: ""
                currentPlaylistName = name ?: ""

                val aid = Common.multiUserDBHandler?.getAutoIdLoggedInUser(
                    currentPlaylistName,
                    currentUsername,
                    currentPassword,
                    currentServerURL,
                    settingsData[position].loggedInUsing,
                    settingsData[position].magportal2
                ) ?: -1
                Common.setUserID(aid, context)

                // "true" makes the popup show its "remove picture" item. It stays "false" when the
                // feature is off or the file check fails.
                var pictureExists = "false"
                if (AppConst.ENABLE_PROFILE_PICTURE_FEATURE) {
                    // The activity is given the pressed model and its position.
                    if (context is MultiUserActivity) {
                        context.selectedUserOnLongClick = settingsData[position]
                        context.selectedItemPosition = position
                    }

                    try {
                        // The picture counts as present only when the helper reports it and its
                        // path is a regular file; a directory at that path gives "false".
                        val pictureFile =
                            Common.checkPlaylistPictureFileExists(context, settingsData[position].username, aid)
                        pictureExists = if (pictureFile.isFileExists && pictureFile.filePath.isFile) "true" else "false"
                    } catch (ignored: Exception) {
                        pictureExists = "false"
                    }
                }

                // Code-activated profiles are run as Player API logins with the global
                // CODE_ACTIVATOR flag set, and their code is written to preferences first. Other
                // profiles clear the flag and keep their own login type.
                val typeAPP: String
                if (settingsData[position].loggedInUsing.equals(AppConst.TYPE_CODES, ignoreCase = true)) {
                    AppConst.CODE_ACTIVATOR = true
                    activationCode = settingsData[position].activationCode ?: ""
                    loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_ACTIVE_CODE, activationCode)?.apply()
                    typeAPP = AppConst.TYPE_API
                } else {
                    AppConst.CODE_ACTIVATOR = false
                    typeAPP = settingsData[position].loggedInUsing ?: ""
                }
                Common.setCurrentAPPType(typeAPP, context)
                // Returning true consumes the long press, so no click, and therefore no login,
                // follows it.
                popmenu(holder, position, currentPlaylistName, it, currentUsername, currentPassword, currentServerURL, pictureExists)
                true
            }
        } else if (getItemViewType(position) == VIEW_TYPE_ADD_PLAYLIST) {
            holder.tvTitleUserType?.visibility = View.GONE
            holder.ivProfileIcon?.background = null
            holder.ivProfileIcon?.setImageDrawable(
                ContextCompat.getDrawable(context, R.drawable.box_add_playlist)
            )
            holder.tvProfileName?.text = context.resources.getString(R.string.add_playlist)

            // Opens LoginActivity to add a playlist.
            holder.clContainer?.setOnClickListener { view ->
                onLoginClicked(view)
            }
        }

        // Replaced on every bind so the listener holds this position and the picture flag of the
        // current contents.
        holder.clContainer?.onFocusChangeListener =
            OnFocusChangeAccountListener(holder, position, isFileExists)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.multi_user_adapter, parent, false)
        return ViewHolder(v)
    }

    /**
     * Left empty.
     */
    override fun onPostSuccess(response: String?, playlistSize: Int, isFailed: Boolean) {
    }

    /**
     * Walks the server list for OneStream token requests. For example, with [a, b] it stores a,
     * retries with [b], then stores b and retries with []. A failure with an empty or null list
     * ends with onFinish and the error message.
     */
    override fun validateOneStreamAuthTokenFailed(error: String?, serverList: ArrayList<String?>?) {
        try {
            if (serverList.isNullOrEmpty()) {
                onFinish()
                onFailed(error)
            } else {
                loginPreferencesSharedPref?.edit()
                    ?.putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, serverList[0]?.trim())
                    ?.apply()
                serverList.removeAt(0)
                loginPresenter?.validateAndGetAuthTokenOneStream(currentUsername, currentPassword, serverList)
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * clear() comes first because each ViewHolder init calls this, so the list stays at eleven
     * entries however many holders are created.
     */
    private fun arrangePlaylistImagesArray() {
        playlistImagesList.clear()
        playlistImagesList.add("0")
        playlistImagesList.add("1")
        playlistImagesList.add("2")
        playlistImagesList.add("3")
        playlistImagesList.add("4")
        playlistImagesList.add("5")
        playlistImagesList.add("6")
        playlistImagesList.add("7")
        playlistImagesList.add("8")
        playlistImagesList.add("9")
        playlistImagesList.add("10")
    }

    // Logs in only if the current server URL matches one of the comma-separated allowed DNS entries.
    private fun checkDNSAvailableInClientArea() {
        // The panel string is lowercased, split on commas, and trailing empty entries are dropped.
        // For example, "A.com,b.com," becomes ["a.com", "b.com"].
        var fetchedDNS = ArrayList<String>()
        if (urls != "" && urls.isNotEmpty()) {
            urls = urls.lowercase(Locale.getDefault())
            fetchedDNS = urls.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().toCollection(ArrayList())
        }
        val dnsURLsList = fetchedDNS
        var isApiLoginAllowed = false
        var allowedDNS = ""
        if (dnsURLsList.isNotEmpty()) {
            for (dns in dnsURLsList) {
                if (currentServerURL.contains(dns)) {
                    isApiLoginAllowed = true
                    allowedDNS = dns
                    break
                }
            }
            // No match, or an empty list, hands the panel list to storeServerUrls, which tries its
            // URLs one by one with the multi-DNS login.
            if (!isApiLoginAllowed) storeServerUrls(urls)
        } else storeServerUrls(urls)

        if (isApiLoginAllowed) {
            if (loginPreferencesSharedPref != null) {
                // The matched DNS entry itself, not the profile's full URL, becomes the server URL
                // used for the login.
                loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, allowedDNS)?.apply()
            }
            // Player API and activation-code profiles use the standard login, and OneStream
            // profiles first request an auth token. Any other type starts no request.
            if (Common.getCurrentAPPType(context) == AppConst.TYPE_API || Common.getCurrentAPPType(context) == AppConst.TYPE_CODES) {
                loginPresenter?.validateLogin(currentUsername, currentPassword)
            } else if (Common.getCurrentAPPType(context) == AppConst.TYPE_ONESTREAM_API) {
                loginPresenter?.validateAndGetAuthTokenOneStream(currentUsername, currentPassword)
            }
        }
    }

    /**
     * Chooses between a new import and the dashboard. An import left unfinished by the app being
     * killed goes back to import. Otherwise, with auto-update on, the age of the last completed
     * import decides, and with it off the dashboard opens.
     */
    private fun checkPlaylistImportStatus() {
        if (Common.getAppImportPlaylistContentStatusAfterAppKilledInBGOnHomePress(context, Common.getUserID(context).toString())) {
            proceedToImportActivity()
        } else {
            if (Common.checkAutoUpdateContentStatus(context)) {
                lifecycleScope.launch(Dispatchers.Main) {
                    var searching = true
                    var appImportedPlaylistStatusArr: ArrayList<ImportStatusModel>? = null
                    // The status list is read on the IO dispatcher through loadImportStatusList,
                    // which fills the Ref; its element is then copied out for the main-thread
                    // loop.
                    withContext(Dispatchers.IO) { appImportedPlaylistStatusArr = Ref.ObjectRef<ArrayList<ImportStatusModel>>().also { loadImportStatusList(it, this@MultiUserAdapter) }.element }
                    if (appImportedPlaylistStatusArr != null && appImportedPlaylistStatusArr?.size != 0) {
                        // The searching flag makes the loop act only on the first entry whose
                        // status is DOWNLOADED_STATUS.
                        for (i in 0 until (appImportedPlaylistStatusArr?.size)!!) {
                            if (searching) {
                                if (appImportedPlaylistStatusArr!![i].status.equals(AppConst.DOWNLOADED_STATUS)) {
                                    searching = false
                                    val lastUpdatedDate = (appImportedPlaylistStatusArr)!![i]?.date ?: ""
                                    val lastUpdatedTime = (appImportedPlaylistStatusArr)!![i]?.time ?: ""
                                    val typeString = Common.getAutoUpdateContentHoursOrDays(getContext())
                                    val daysHoursDuration = Common.getAutoUpdateContentDuration(getContext())
                                    // The auto-update unit chooses the check: "day"/"days"
                                    // compares the stored date, and "hour"/"hours" compares the
                                    // stored time value against the configured count.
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

    /**
     * Deletes a playlist's stored data on the IO dispatcher behind a progress loader. It clears
     * the login preferences only if this playlist is the one logged in and clears the settings
     * preferences in every case. It then removes the row if the DB no longer has the user.
     */
    private fun deletePlaylist(selectedName: String?, username: String?, password: String?, serverURL: String?, currentPosition: Int) {
        if (context is MultiUserActivity) {
            context.lifecycleScope.launch(Dispatchers.Main) {
                // The `!!` throws if no app type is stored; the long press always stores one
                // before the menu opens.
                val typeApp = Common.getCurrentAPPType(getContext())!!
                // The user id was set by the long press on this profile, so the deletion targets
                // that profile's data.
                val userId = Common.getUserID(getContext())
                (getContext() as MultiUserActivity).showProgressLoader((getContext() as Activity), getContext().getString(R.string.deleting_playlist))
                withContext(Dispatchers.IO) { deletePlaylistData(userId, typeApp, this@MultiUserAdapter, username ?: "") }
                var playlistName = getLoginPreferencesSharedPref()?.getString(AppConst.LOGIN_PREF_PLAYLIST_NAME, "")
                var currentUserName = getLoginPreferencesSharedPref()?.getString(AppConst.LOGIN_PREF_USERNAME, "")
                var currentPassword = getLoginPreferencesSharedPref()?.getString(AppConst.LOGIN_PREF_PASSWORD, "")
                var currentServerURL = getLoginPreferencesSharedPref()?.getString(AppConst.LOGIN_PREF_SERVER_URL_MAG, "")

                // The active login is treated as this playlist only when the name matches exactly,
                // the server URL contains the stored one, and the username and password match.
                if (selectedName != null && username != null
                    && password != null && serverURL != null
                    && selectedName == playlistName
                ) {
                    if (serverURL.contains(currentServerURL!!) && username == currentUserName && password == currentPassword) {
                        getLoginPreferencesSharedPref()?.edit()?.clear()?.apply()
                    }
                }
                // Settings preferences are cleared for every deletion, whichever playlist it was.
                settingsPreferencesSharedPref?.edit()?.clear()?.apply()
                // A result of 0 from checkUserExists counts as removed. Any other value, including
                // null from a missing DB handler, takes the error branch.
                val dbCheck=Common.multiUserDBHandler?.checkUserExists(userId)
                dismissProgressLoader()
                if (customDialogDeleteUser != null && customDialogDeleteUser?.isShowing!!) customDialogDeleteUser?.dismiss()
                if (customDialogPlaylistDeletionError != null && customDialogPlaylistDeletionError?.isShowing!!) customDialogPlaylistDeletionError?.dismiss()
                if (dbCheck == 0) {
                    // The row removal waits 1500ms on the main thread. The list entry is removed
                    // at the position captured at bind time, and the adapter is then told about
                    // the removal and the shifted range.
                    val mainLooper = Looper.getMainLooper()
                    val handler = Handler(mainLooper)
                    val runnable = Runnable {
                        getSettingsData().removeAt(currentPosition)
                        notifyItemRemoved(currentPosition)
                        notifyItemRangeChanged(currentPosition, getSettingsData().size)
                        notifyDataSetChanged()
                        Toast.makeText(getContext(), ((getContext() as MultiUserActivity).getResources().getString(R.string.item_deleted) + "  " + selectedName), Toast.LENGTH_SHORT).show()
                        try {
                            (getContext() as MultiUserActivity).hideShadowBehindDialog()
                        } catch (e: Exception) {
                        }
                    }
                    handler.postDelayed(runnable, 1500)
                } else {
                    if (customDialogPlaylistDeletionError != null && customDialogPlaylistDeletionError?.isShowing != true) {
                        customDialogPlaylistDeletionError = CustomDialogPlaylistDeletionError((getContext() as Activity))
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

    /**
     * popmenu passes the profile's username here, the same key the long press gives to
     * checkPlaylistPictureFileExists, together with the current user id.
     */
    internal fun deletePlaylistPicture(playlistName: String?) {
        try {
            // A null or empty name deletes nothing. Any exception during the check or delete is
            // swallowed.
            if (playlistName == null || playlistName.length == (0)) return
            if (Common.checkPlaylistPictureFileExists(context, playlistName, Common.getUserID(context)).isFileExists)
                (Common.checkPlaylistPictureFileExists(context, playlistName, Common.getUserID(context)).filePath).delete()
        } catch (e: Exception) {
        }
    }

    /**
     * Two separate try blocks, so a failure while dismissing the loader does not stop the shadow
     * from being hidden.
     */
    private fun dismissProgressLoader() {
        try {
            if (getContext() is MultiUserActivity) {
                (getContext() as MultiUserActivity).dismissProgressLoader()
            }
        } catch (e: Exception) {
        }
        try {
            if (getContext() is MultiUserActivity) {
                (getContext() as MultiUserActivity).hideShadowBehindDialog()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Keeps a running counter under "playlist_icon_index" in the PLAYLIST_ICON_PREFERENCES file.
     * Each call advances and saves it, then maps it to an icon string. For example, a stored 4
     * becomes 5 and returns "5", and any counter of 100 or more returns "1".
     */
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

        // With a stored counter, the next value is that counter plus one.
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
            // The `!!` throws if the DB handler is null. With three saved users, the counter
            // starts at 3 and the icon is "3".
            val allUsersList = Common.multiUserDBHandler?.getAllUsers()
            allUsers.addAll(allUsersList!!)
            if (!allUsers.isEmpty()) {
                playlistIconIndex = allUsers.size
            }
            playlistPreferencesSharedPref?.edit()?.putInt("playlist_icon_index", playlistIconIndex)
                ?.apply()
        }

        return if (playlistIconIndex < 100) {
            // Two-digit indexes reuse the icon of their last digit
            if (playlistIconIndex.toString().length > 1) {
                // For example, a counter of 12 gives the characters '1' and '2', and the result is
                // playlistImagesList[2], which is "2".
                val array = playlistIconIndex.toString().toCharArray()
                index = 0
                var result = ""
                while (index < array.size) {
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
     * Falls back to the multi-DNS list: the hardcoded URL string in hardcoded builds, otherwise
     * the DNS string the panel returned.
     */
    private fun loginFailed() {
        if (AppConst.HARDCODED) {
            storeServerUrls(AppConst.HARDCODED_URL)
        } else {
            storeServerUrls(urls)
        }
    }

    /**
     * Starts a login for a tapped profile. It shows the loader, writes credentials and the user
     * id, sets the app type, then after 400ms either logs in when downloaded content exists or
     * shows the no-content dialog.
     */
    private fun onItemClicked(
        username: String?,
        password: String?,
        serverURL: String?,
        playlistName: String?,
        appType: String?,
        pos: Int,
        view: View?
    ) {
        // The shadow and loader are shown at once; dismissProgressLoader, reached from the later
        // success and failure paths, removes them.
        try {
            (context as MultiUserActivity).showShadowBehindDialog()
        } catch (e: Exception) {
        }

        if (context is MultiUserActivity) {
            context.showProgressLoader(context as Activity, context.getString(R.string.loading_playlist))
        }

        currentUsername = username ?: ""
        currentPassword = password ?: ""
        currentServerURL = serverURL ?: ""
        currentPlaylistName = playlistName ?: ""

        // Credentials are in preferences before any request starts, so the presenter and the later
        // callbacks read this profile's values.
        loginPreferencesSharedPref?.edit()
            ?.putString(AppConst.LOGIN_PREF_USERNAME, currentUsername)?.apply()
        loginPreferencesSharedPref?.edit()
            ?.putString(AppConst.LOGIN_PREF_PASSWORD, currentPassword)?.apply()
        loginPreferencesSharedPref?.edit()
            ?.putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, currentServerURL)?.apply()

        // The DB row id comes from the same six fields used at registration; it is -1 if no DB
        // handler exists.
        val userId: Int = Common.multiUserDBHandler?.getAutoIdLoggedInUser(
            currentPlaylistName,
            currentUsername,
            currentPassword,
            currentServerURL,
            appType,
            settingsData[pos].magportal2
        ) ?: -1
        Common.setUserID(userId, context)

        // Code-activated profiles log in as Player API with the stored activation code, like in
        // the long-press handler.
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
            // OneStream profiles also store their URL under LOGIN_PREF_SERVER_URL in addition to
            // the MAG key.
            if (appType == AppConst.TYPE_ONESTREAM_API) {
                loginPreferencesSharedPref?.edit()
                    ?.putString(AppConst.LOGIN_PREF_SERVER_URL, serverURL)?.apply()
            }
            AppConst.CODE_ACTIVATOR = false
            Common.setCurrentAPPType(appType, context)
        }

        // Waits 400ms on the main thread, then checks the local status rows for this user id. One
        // row with DOWNLOADED_STATUS is enough to attempt the login.
        Handler(Looper.getMainLooper()).postDelayed({
            var statusList = Common.liveStreamDBHandler?.getdateDBStatus(userId)
            if (statusList == null) {
                statusList = ArrayList()
            }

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

                // A new presenter per click, with this adapter receiving its callbacks.
                loginPresenter = LoginPresenter(this, context)
                // Hardcoded builds call the presenter directly by login type. Other builds first
                // ask the panel for allowed DNS entries, and the login continues in
                // onDNSReceivedSuccessfully.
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
                // Without downloaded content no login is attempted; the dialog's Retry opens
                // ImportDataActivity.
                val dialog = CustomDialogNoContentAvailable(context as MultiUserActivity)
                dialog.setCanceledOnTouchOutside(false)
                dialog.setCancelable(false)
                dialog.show()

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

    /**
     * The view is not used; the add tile opens LoginActivity.
     */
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
     * Reached through onFinish, which posts it to the main thread.
     */
    private fun onFinishLoading() {
        try {
            (this.context as MultiUserActivity).hideShadowBehindDialog()
            dismissProgressLoader()
        } catch (e: Exception) { }
    }

    override fun atStart() {
    }


    /**
     * Builds the long-press menu for one tile. Its items log in, update or remove the picture, or
     * delete the playlist, and the shadow behind it is shown and hidden with it.
     */
    @SuppressLint("RestrictedApi")
    private fun popmenu(
        holder: ViewHolder, i: Int, accountDisplayName: String?, view: View,
        username: String?, password: String?, serverURL: String?, isRemovable: String?,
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
                    context.hideShadowBehindPopupMenu()
                }
            } catch (_: Exception) {
            }
        }

        loginUser = popupView.findViewById(R.id.login_user)
        updatePlaylistPicture = popupView.findViewById(R.id.update_playlist_pic)
        removePlaylistPicture = popupView.findViewById(R.id.remove_playlist_pic)
        deleteUser = popupView.findViewById(R.id.delete_user)
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = true

        updatePlaylistPicture?.visibility = if (AppConst.ENABLE_PROFILE_PICTURE_FEATURE) View.VISIBLE else View.GONE
        removePlaylistPicture?.visibility = if (AppConst.ENABLE_PROFILE_PICTURE_FEATURE) View.VISIBLE else View.GONE

        // This assignment overrides the feature-flag visibility above. pictureExists stays "false"
        // while the feature is off, so the remove item is hidden in that case too.
        removePlaylistPicture?.visibility = if (isRemovable == "true") View.VISIBLE else View.GONE

        // performClick runs the tile's own click listener, so logging in from the menu follows the
        // same onItemClicked path as a tap.
        loginUser?.setOnClickListener {
            holder.clContainer?.performClick()
            popupWindow.dismiss()
        }

        // The activity handles picking and storing a new picture, starting from its storage
        // permission check.
        updatePlaylistPicture?.setOnClickListener {
            if (context is MultiUserActivity) {
                context.checkStoragePermissions()
            }
            popupWindow.dismiss()
        }

        // After the file is deleted, the activity rebuilds its adapter so the tile shows the icon
        // again.
        removePlaylistPicture?.setOnClickListener {
            deletePlaylistPicture(username)
            if (context is MultiUserActivity) {
                context.setMultiUserAdapter(false)
            }
            Common.showLongToast(context, context.getString(R.string.playlist_picture_removed_successfully))
            popupWindow.dismiss()
        }

        // Only opens the confirmation; the deletion starts when Yes is pressed.
        deleteUser?.setOnClickListener {
            showDeleteUserDialog(context as MultiUserActivity, accountDisplayName, username, password, serverURL, i)
            popupWindow.dismiss()
        }

        // These listeners read the view fields assigned above, so the fields must be set before
        // focus can change.
        loginUser?.onFocusChangeListener = OnFocusChangeAccountListenerPopupMenuItems()
        updatePlaylistPicture?.onFocusChangeListener = OnFocusChangeAccountListenerPopupMenuItems()
        removePlaylistPicture?.onFocusChangeListener = OnFocusChangeAccountListenerPopupMenuItems()
        deleteUser?.onFocusChangeListener = OnFocusChangeAccountListenerPopupMenuItems()

        // Starts focus on the first item so the menu can be used with a D-pad.
        loginUser?.requestFocus()

        popupWindow.showAsDropDown(view, 0, 0, Gravity.CENTER)
        try {
            if (context is MultiUserActivity) {
                context.showShadowBehindPopupMenu()
            }
        } catch (_: Exception) {
        }
    }

    /**
     * After 200ms it removes the loader and shadow, then, only for a MultiUserActivity, starts the
     * dashboard as a fresh instance and finishes this screen.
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
                context.finish()
            }
        }, 200)
    }

    /**
     * Finishing the activity means the back key does not return to the profile list.
     */
    private fun proceedToImportActivity() {
        if (context is MultiUserActivity) {
            context.startActivity(
                Intent(
                    context,
                    ImportDataActivity::class.java
                )
            )
            context.finish()
        }
    }

    /**
     * Posted to the main thread so it can be reached from any callback thread.
     */
    private fun proceedToLoginActivity() {
        Handler(Looper.getMainLooper()).post {
            if (context is MultiUserActivity) {
                context.startActivity(
                    Intent(
                        context,
                        LoginActivity::class.java
                    )
                )
                context.finish()
            }
        }
    }

    /**
     * Opens the delete confirmation, which cannot be cancelled by back or outside taps, with the
     * shadow shown while it is open.
     */
    private fun showDeleteUserDialog(
        activity: Activity, accountDisplayName: String?,
        username: String?, password: String?, serverURL: String?, position: Int,
    ) {
        customDialogDeleteUser = CustomDialogDeleteUser(
            activity, accountDisplayName, username, password, serverURL, position
        )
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
     * Tries the next server. For example, "a,b,c" sets serverList to [a, b, c], stores a as the
     * server URL, and calls the multi-DNS login with [b, c]. A null or empty string keeps the
     * previous list, and an empty list ends with the "please check portal" error.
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
                serverList.removeAt(0)
                // Types other than Player API and OneStream still store the head URL and drop it,
                // but start no request.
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
     * Compares the last import date, in dd/MM/yyyy, with today. For example, a 3-day difference
     * with a 2-day setting opens the import, while 1 day opens the dashboard.
     */
    private fun verifyLastUpdatedDate(autoUpdateContentTime: String?, autoRefreshContentDays: Int) {
        val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.US)
        val dateDifference =
            getDateDifference(sdf, autoUpdateContentTime, currentDateValue())
        // Auto-update is checked again, so turning it off sends the user to the dashboard whatever
        // the difference.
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

    /**
     * The stored time must be a numeric timestamp: the `!!` and toLong() throw on null or text.
     * For example, a 5-hour difference against a setting of 6 opens the dashboard.
     */
    private fun verifyLastUpdatedTime(autoUpdateContentTime: String?, autoRefreshContentDays: Int) {
        val tempcurrentTimeValue = currentTimeValue()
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

    /**
     * A model whose type is "add_playlist" becomes the add tile. Any other type, a null type, or
     * an exception such as an index outside the list gives a playlist tile.
     */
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

    /**
     * A failed single-server login falls back on the server list through loginFailed.
     */
    override fun magFailedtoLogin(message: String?) {
        loginFailed()
    }

    /**
     * Same head-first retry as storeServerUrls, but over the list returned by the presenter. Once
     * that list is empty or null, the loader ends and the invalid-account message is shown.
     */
    override fun magFailedtoLoginMultiDNS(list: ArrayList<String>?, message: String?) {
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

    /**
     * Shows the panel's error text, or could_not_connect when it is null.
     */
    override fun onDNSReceivedFailed(s: String?) {
        try {
            dismissProgressLoader()
            Common.showToast(context, s ?: context.getString(R.string.could_not_connect))
        } catch (_: Exception) {
        }
    }

    /**
     * The new items are copied into a separate list first, because the argument may be this
     * adapter's own list, and clearing it before addAll would leave it empty. A null or empty
     * argument changes nothing, and only the row at pos is refreshed.
     */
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



    /**
     * Handles the single-server Player API result. On an Active account with auth 1, it stores the
     * account and server details and continues to the import-or-dashboard decision. Each other
     * outcome ends the loader with a message, except missing info, which moves on to the fallback
     * server list.
     */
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
                // auth must equal 1 and the status must read exactly "Active"; each failing case
                // has its own message below.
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

                        // Unset output format defaults to "ts". Because the time format is read
                        // with defaultTimeFormat as its fallback, it is rewritten only when an
                        // empty string was stored explicitly.
                        if (settingsPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_ALLOWED_FORMAT, "") == "")
                            settingsPreferencesSharedPref?.edit()
                                ?.putString(AppConst.LOGIN_PREF_ALLOWED_FORMAT, "ts")?.apply()


                        if (settingsPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_TIME_FORMAT, AppConst.defaultTimeFormat) == "")
                            settingsPreferencesSharedPref?.edit()
                                ?.putString(
                                    AppConst.LOGIN_PREF_TIME_FORMAT,
                                    AppConst.defaultTimeFormat
                                )?.apply()

                        // Marks the session as Player API and resets the shared home poster list
                        // and adult-block flag before deciding where to go.
                        Common.setCurrentAPPType(AppConst.TYPE_API,context)
                        AppConst.homeFragmentPosterList.clear()
                        AppConst.needToCheckAdultBlockStatus = true
                        checkPlaylistImportStatus()

                    } else {
                        // For example, a status of "Expired" is shown after the invalid_status
                        // text.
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



    /**
     * Left empty.
     */
    override fun reValidateLogin(
        callback: LoginCallback?,
        url: String?,
        position: Int,
        dns: ArrayList<String>?
    ) {

    }

    override fun stopLoader(message: String?) {

    }

    override fun stopLoaderMultiDNS(dns: ArrayList<String>?, message: String?) {

    }

    /**
     * Posted to the main thread because presenter callbacks may arrive on other threads; it shows
     * the message and then moves navigation focus.
     */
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

    /**
     * Posted to the main thread for the same reason as onFailed.
     */
    override fun onFinish() {

        Handler(Looper.getMainLooper()).post {
            onFinishLoading()
        }

    }

    override fun onPostError(id: Int) {

    }

    /**
     * Starts the panel DNS request; the answer comes back in onDNSReceivedSuccessfully or
     * onDNSReceivedFailed.
     */
    fun sequrityApi()
    {
        getAppDNSPresenter?.checkAndValidateDNSFromPanel()
    }

    /**
     * Checks the panel response before using its DNS list. The sc field must equal an MD5 built
     * from the panel username, salt, random number and the current year-month joined with "*". On
     * a match the list is stored and the login continues; on a mismatch the method returns without
     * further calls.
     */
    override fun onDNSReceivedSuccessfully(dnsResponse: GetAppDNSCallback?) {


        try {
            // A null or empty DNS list shows the suspended-status message and stops the login.
            if(dnsResponse==null || dnsResponse.dns==null|| dnsResponse.dns!!.isEmpty())
            {
                Common.showToast(context,context.getString(R.string.status_suspend))
                dismissProgressLoader()

                return
            } else {
                val sc = dnsResponse?.sc ?:""
                // The year-month uses the default locale and the current month, so the expected
                // key changes from one month to the next.
                val currentDateandTime = SimpleDateFormat("yyyy-MM")
                val date = currentDateandTime.format(Date())
                val keyHex =
                    Common.md5(AppConst.SBP_PANEL_API_USERNAME + "*" + AppConst.FIREBASE_SALT_RETURNED + "*" + Common.randomNumber + "*" + date)
                if (keyHex == sc) {
                    var urls = ""
                    val dns = dnsResponse?.dns
                    // Several entries are joined with commas into the format the splitters expect;
                    // a single entry is used as it is.
                    if (dns != null && dns.size > 1)
                        urls = dns.joinToString(",")
                    else
                        urls = dns?.get(0) ?: ""



                    // The list is saved through RavSharedPrefrences and then read back into the
                    // server URL preference.
                    val ravSharedPrefrences =
                        RavSharedPrefrences
                    ravSharedPrefrences.set_authurl(
                        context,
                        urls
                    )
                    loginPreferencesSharedPref?.edit()
                        ?.putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, ravSharedPrefrences.get_authurl(context))?.apply()

                    // The field must be set here because checkDNSAvailableInClientArea and
                    // loginFailed read it, not the local variable.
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

    /**
     * Lets code outside the adapter set the menu views that the popup focus listener recolours.
     */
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




    /**
     * Overrides the unfocused popup text colour resolved at construction.
     */
    fun setColorAccordingToTheme(backgroundDark: Int) {
        this.colorAccordingToTheme= backgroundDark
    }

    /**
     * Left empty.
     */
    override fun validateLoginActivation(result: String?, message: String?) {
    }

    override fun validateLoginActivationFailed(result: String?) {
    }


    // region  ###################################################################  OneStream API Login CallBack

    override fun validateLoginOneStreamAPI(oneStreamResponse: LoginCallbackOneStream?) {

        // Handles the OneStream login result. An Active account with auth 1 stores the details and
        // goes straight to the dashboard, without the import check.
        if (oneStreamResponse?.userInfo != null && oneStreamResponse.serverInfo != null) {

            // auth may arrive as a number or as another type. A string such as "1" is parsed,
            // while null or non-numeric text makes toInt() throw.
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

                    // The creation date is rewritten as, for example, "March 05, 2024" in the
                    // default locale.
                    val crDate = Common.convertOneStreamDateTimeStringToHumanReadableDate(crAt)
                    val dateFormatter: DateFormat =
                        SimpleDateFormat("MMMM dd, yyyy")
                    // Keeps the raw value when the date can't be parsed
                    val creationDate: String? =
                        if (crDate != null) dateFormatter.format(crDate).toString() else crAt

                    loginPreferencesSharedPref?.edit()
                        ?.putString(LOGIN_PREF_USERNAME, username)?.apply()
                    // The password comes from currentPassword, since this response is not read for
                    // one.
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
                    // The trial flag is stored as the text "N/A" for OneStream accounts.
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
                    // OneStream sessions open the dashboard directly and skip
                    // checkPlaylistImportStatus.
                    Common.setCurrentAPPType(TYPE_ONESTREAM_API, context)
                    proceedToDashboard()
                } else {
                    // Inactive accounts only dismiss the loader and show a toast; onFailed is not
                    // called.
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

    /**
     * A non-empty token is saved and used for the OneStream login itself. An empty or null token
     * only dismisses the loader.
     */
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

    // Handles the multi-DNS login response: stores the returned account and server details,
    // registers the playlist if it is new, or retries with the next server URL on failure.
    override fun validateloginMultiDNS(
        callback: LoginCallback?,
        responceTag: String?,
        serverUrl: ArrayList<String?>?
    ) {
        if (callback?.userLoginInfo != null && callback.serverInfo != null) {
            if (callback.userLoginInfo != null) {
                val auth = callback.userLoginInfo?.auth
                // Any auth other than 1 ends the loader, but shows a message only when the tag is
                // VALIDATE_LOGIN.
                if (auth == null || auth != 1) {
                    onFinish()
                    if (responceTag == AppConst.VALIDATE_LOGIN) {
                        onFailed(context.getString(R.string.invalid_details))
                    }
                } else if (callback.userLoginInfo?.status == "Active") {
                    val dbUsername = callback.userLoginInfo?.username
                    val dbPassword = callback.userLoginInfo?.password ?: ""
                    val dbServerPort = callback.serverInfo?.port
                    val dbServerUrl = callback.serverInfo?.url
                    val exp_date = callback.userLoginInfo?.expDate
                    val is_trial = callback.userLoginInfo?.isTrial
                    val active_connection = callback.userLoginInfo?.activeCons
                    val created_at = callback.userLoginInfo?.createdAt
                    val max_connections = callback.userLoginInfo?.maxConnections
                    val server_protocol = callback.serverInfo?.serverProtocal
                    val server_https_port = callback.serverInfo?.httpsPort
                    val server_rtmp_port = callback.serverInfo?.rtmpPort
                    val server_timezone = callback.serverInfo?.timezone
                    loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_USERNAME, dbUsername)?.apply()
                    loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_PASSWORD, dbPassword)?.apply()
                    loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_SERVER_PORT, dbServerPort)?.apply()
                    loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_SERVER_URL, dbServerUrl)?.apply()
                    loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_EXP_DATE, exp_date)?.apply()
                    loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_IS_TRIAL, is_trial)?.apply()
                    loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_ACTIVE_CONS, active_connection)?.apply()
                    loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_CREATE_AT, created_at)?.apply()
                    loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_MAX_CONNECTIONS, max_connections)?.apply()
                    loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_SERVER_PROTOCOL, server_protocol)?.apply()
                    loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_SERVER_HTTPS_PORT, server_https_port)?.apply()
                    loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_SERVER_RTMP_PORT, server_rtmp_port)?.apply()
                    loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_SERVER_TIME_ZONE, server_timezone)?.apply()
                    if (settingsPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_ALLOWED_FORMAT, "") == "") {
                        settingsPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_ALLOWED_FORMAT, "ts")?.apply()
                    }
                    if (settingsPreferencesSharedPref?.getString(
                            AppConst.LOGIN_PREF_TIME_FORMAT,
                            AppConst.defaultTimeFormat
                        ) == ""
                    ) {
                        settingsPreferencesSharedPref?.edit()?.putString(
                            AppConst.LOGIN_PREF_TIME_FORMAT,
                            AppConst.defaultTimeFormat
                        )?.apply()
                    }
                    Common.setCurrentAPPType(AppConst.TYPE_API, context)
                    // This is the server URL picked by storeServerUrls or
                    // checkDNSAvailableInClientArea, used as the registration key.
                    val currenturl = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_SERVER_URL_MAG, "")
                    // Called before the registration check, so the icon counter advances even for
                    // an already-registered playlist.
                    val playlist_icon = getPlaylistIconForCurrentUser()

                    // The `!!` throws if no DB handler exists. A false result means this playlist
                    // is new.
                    val checkexistornot = Common.getMultiUserDBHandler()?.checkregistration(
                        currentPlaylistName, currentUsername,
                        currentPassword, currenturl, AppConst.TYPE_API, dbServerUrl
                    )
                    // A new playlist is inserted, looked up to obtain its row id, made the current
                    // user, and then sent to ImportDataActivity to fetch its content.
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
                            currenturl,
                            AppConst.TYPE_API,
                            dbServerUrl
                        )!!
                        loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_PASSWORD, dbPassword)?.apply()
                        Common.setUserID(idOfUser, context)
                        loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_PLAYLIST_NAME, currentPlaylistName)?.apply()
                        loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_USERNAME, dbUsername)?.apply()
                        loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_ACTIVE_CODE, activationCode)?.apply()
                        loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_PLAYLIST_ICON, playlist_icon)?.apply()
                        // Posted to the main thread after the preference writes above.
                        Handler(Looper.getMainLooper()).post {
                            Common.getSharedPref(
                                context
                            )
                        }
                        onFinish()
                        if (context is MultiUserActivity) {
                            context.startActivity(
                                Intent(
                                    context,
                                    ImportDataActivity::class.java
                                )
                            )
                            context.finish()
                        }
                    } else {
                        // Already-registered playlists go through the usual import-or-dashboard
                        // decision.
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
                loginPreferencesSharedPref?.edit()
                    ?.putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, serverUrl[0]?.trim())
                    ?.apply()
                serverUrl.removeAt(0)
                loginPresenter?.validateLoginMultiDns(
                    currentUsername,
                    currentPassword,
                    serverUrl
                )
            } catch (ignored: IOException) {
            }
        } else {
            // No usable response and no server left to try.
            onFinish()
            onFailed(context.resources.getString(R.string.invalid_server_response))
        }
    }

    /**
     * Enlarges the focused tile, frames it and, with the colour effect on, fades the screen
     * background 300ms later towards the dominant colour of the tile's image. On focus loss the
     * tile shrinks back and gets its frame by view type.
     */
    inner class OnFocusChangeAccountListener(
        var holder: ViewHolder,
        var position: Int,
        val isPlaylistPictureUpdated: String
    ) : View.OnFocusChangeListener {
        @SuppressLint("ResourceType")
        override fun onFocusChange(view: View, hasFocus: Boolean) {

            // Removing all pending work first means a tile losing focus cancels the colour change
            // queued by a tile that was focused a moment earlier.
            handler.removeCallbacksAndMessages(null)
            if (hasFocus) {
                performScaleXAnimation(1.15f, view)
                performScaleYAnimation(1.15f, view)

                holder.containerImage?.setBackgroundResource(R.drawable.shape_multiuser_focused)

                // The bitmap comes from the picture view when a picture was loaded, otherwise from
                // the icon. A drawable that is not a BitmapDrawable throws on the cast, and the
                // bitmap stays null.
                var bitmap: Bitmap? = null
                try {
                    if (isPlaylistPictureUpdated == "true") {
                        bitmap = (holder.ivPlaylistPicture?.drawable as BitmapDrawable).bitmap
                    } else {
                        bitmap = (holder.ivProfileIcon?.drawable as BitmapDrawable).bitmap
                    }

                } catch (e: Exception) {
                }
                if (AppConst.useColorPickerEffect) {
                    if (bitmap != null) {
                        try {


                            // Palette runs asynchronously. The fade starts from the container's
                            // current colour, or transparent when its background is not a
                            // ColorDrawable, and ends at the dominant colour, using the given
                            // default when no dominant colour is found.
                            Palette.from(bitmap).generate { it ->
                                handler.postDelayed({
                                    // Check the background of clMainContainer
                                    val currentBackgroundColor =
                                        when (val currentBackground = clMainContainer.background) {
                                            is ColorDrawable -> currentBackground.color
                                            else -> Color.TRANSPARENT
                                        }
                                    // Perform the color transition with a delay of 300 milliseconds
                                    ObjectAnimator.ofObject(
                                        clMainContainer,
                                        "backgroundColor",
                                        ArgbEvaluator(),
                                        currentBackgroundColor,
                                        it?.getDominantColor(1)
                                    ).apply {
                                        duration = 300L
                                        start()
                                    }
                                }, 300)


                            }
                        } catch (e: Exception) {
                        }

                    } else {
                        // Without a bitmap, the target is the theme's primary50 palette colour,
                        // reached with the same 300ms delay and fade.
                        handler.postDelayed({
                            // Check the background of clMainContainer
                            val currentBackgroundColor =
                                when (val currentBackground = clMainContainer.background) {
                                    is ColorDrawable -> currentBackground.color
                                    else -> Color.TRANSPARENT
                                }


                            val palettenColorInt: Int = Common.getColorAccordingToTheme(context,
                                R.attr.md_ref_palette_primary50)
                            // Perform the color transition with a delay of 300 milliseconds
                            ObjectAnimator.ofObject(
                                clMainContainer,
                                "backgroundColor",
                                ArgbEvaluator(),
                                currentBackgroundColor,
                                palettenColorInt
                            ).apply {
                                duration = 300L
                                start()
                            }
                        }, 300)
                    }
                }
            } else {

                // The view type is looked up again from the stored position, so the add tile loses
                // its frame and a playlist tile returns to the unfocused shape.
                val viewType = getItemViewType(position)
                performScaleXAnimation(1.0f, view)
                performScaleYAnimation(1.0f, view)
                when (viewType) {
                    VIEW_TYPE_ADD_PLAYLIST -> {

                        holder.containerImage?.background = null

                    }

                    VIEW_TYPE_PLAYLIST -> {
                        holder.containerImage?.setBackgroundResource(R.drawable.shape_multiuser_unfocused)
                    }
                }
            }
        }

        /**
         * The X and Y scale animations run separately but with the same 300ms duration, so they
         * stay in step.
         */
        private fun performScaleXAnimation(scale: Float, view: View) {
            ObjectAnimator.ofFloat(view, "scaleX", scale).apply {
                duration = 300L
                start()
            }
        }

        private fun performScaleYAnimation(scale: Float, view: View) {
            ObjectAnimator.ofFloat(view, "scaleY", scale).apply {
                duration = 300L
                start()
            }
        }
    }

    /**
     * Shown when a profile has no downloaded content. Retry opens ImportDataActivity, and the
     * other button only closes the dialog.
     */
    inner class CustomDialogNoContentAvailable(private val context: Activity) :
        Dialog(context) {

        var btnRetry: LinearLayout? = null
        var btnLogout: LinearLayout? = null
        var tvLogout: TextView? = null
        var tvTitle: TextView? = null
        var tvMessage: TextView? = null
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_no_content_available)
            btnRetry = findViewById(R.id.btn_retry)
            btnLogout = findViewById(R.id.btn_logout)
            tvLogout = findViewById(R.id.tv_logout)
            tvTitle = findViewById(R.id.tv_title)
            tvMessage = findViewById(R.id.tv_message)
            tvLogout?.text = context.getString(R.string.cancel)
            tvMessage?.text = context.getString(R.string.need_todownload_playlists)
            tvMessage?.text = context.getString(R.string.playlist_is_empty)


            btnRetry?.requestFocus()

            // The dialog closes before navigating, so it does not stay attached to the finishing
            // activity.
            btnRetry?.setOnClickListener {
                dismiss()
                proceedToImportActivity()

            }
            btnLogout?.setOnClickListener {
                dismiss()
            }
        }

    }

    /**
     * Reuses the no-content layout with error text. Retry repeats deletePlaylist with the
     * adapter's selected* values stored when Yes was pressed.
     */
    inner class CustomDialogPlaylistDeletionError(private val context: Activity) :
        Dialog(context) {

        var btnRetry: LinearLayout? = null
        var btnLogout: LinearLayout? = null
        var tvLogout: TextView? = null
        var tvTitle: TextView? = null
        var tvMessage: TextView? = null
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_no_content_available)
            btnRetry = findViewById(R.id.btn_retry)
            btnLogout = findViewById(R.id.btn_logout)
            tvLogout = findViewById(R.id.tv_logout)
            tvTitle = findViewById(R.id.tv_title)
            tvMessage = findViewById(R.id.tv_message)
            tvLogout?.text = "Cancel"
            tvMessage?.text = "Unable to delete the playlist. Do you want to retry again?"
            tvTitle?.text = "Error"


            btnRetry?.requestFocus()

            btnRetry?.setOnClickListener {
                dismiss()
                deletePlaylist(selectedName, selectedUsername, selectedPassword, selectedMagportal,selectedListPosition)

            }
            btnLogout?.setOnClickListener {
                dismiss()
            }
        }

    }


    /**
     * Confirmation for deleting a playlist. Its constructor values are copied to the adapter's
     * selected* fields only when Yes is pressed.
     */
    inner class CustomDialogDeleteUser(
        private val activity: Activity, private val selected_name: String?,
        private val selected_username: String?,
        private val selected_password: String?,
        private val selected_magportal: String?,
        private val listPosition: Int,
    ) :
        Dialog(activity) {

        private var dialogTitle: TextView? = null
        private var dialogMessage: TextView? = null
        private var btnYes: LinearLayout? = null
        private var btnNo: LinearLayout? = null
        private var tvPositiveButton: TextView? = null
        private var tvNegativeButton: TextView? = null
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_exit_app)

            btnYes = findViewById(R.id.btn_exit)
            btnNo = findViewById(R.id.btn_cancel)
            tvPositiveButton = findViewById(R.id.tv_positive_button)
            tvNegativeButton = findViewById(R.id.tv_negative_button)
            dialogMessage = findViewById(R.id.title_exit_app)
            // The title is read from the view with id container_top.
            dialogTitle = findViewById(R.id.container_top)

            // A separate focus listener, defined inside this dialog, recolours its two button
            // labels.
            btnYes?.onFocusChangeListener =
                OnFocusChangeAccountListener()
            btnNo?.onFocusChangeListener =
                OnFocusChangeAccountListener()

            dialogMessage?.text = context.resources.getString(R.string.delete_message)
            tvPositiveButton?.text = context.resources.getString(R.string.yes)
            tvNegativeButton?.text = context.resources.getString(R.string.no)
            dialogTitle?.text = context.getString(R.string.delete_playlist)

            btnYes?.requestFocus()

            // The dialog stays open while the deletion runs; deletePlaylist dismisses it once the
            // result is known.
            btnYes?.setOnClickListener {
                try {


                    selectedName = selected_name
                    selectedUsername = selected_username
                    selectedPassword = selected_password
                    selectedMagportal = selected_magportal
                    selectedListPosition = listPosition

                    deletePlaylist(
                        selectedName, selectedUsername, selectedPassword, selectedMagportal,
                        selectedListPosition
                    )
                }catch (_:Exception){}
            }

            // Hides the shadow before dismissing; the dismiss listener set in showDeleteUserDialog
            // hides it as well.
            btnNo?.setOnClickListener {
                try {
                    (getContext() as MultiUserActivity).hideShadowBehindDialog()
                }catch (_:Exception){}
                dismiss()

            }
        }

        /**
         * Recognises the buttons by the view tags "btn_exit" and "btn_cancel". The focused label
         * turns white, and the unfocused one takes colorOnSurface, which is resolved again on each
         * focus loss.
         */
        inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                try {
                    if (hasFocus) {

                        if (view != null && view.tag == "btn_exit") {
                            tvPositiveButton?.setTextColor(
                                ResourcesCompat.getColor(
                                    context.resources,
                                    R.color.white,
                                    null
                                )
                            )

                        } else if (view != null && view.tag == "btn_cancel") {
                            tvNegativeButton?.setTextColor(
                                ResourcesCompat.getColor(
                                    context.resources,
                                    R.color.white,
                                    null
                                )
                            )
                        }
                    } else {
                        val colorAccordingToTheme =
                            Common.getColorAccordingToTheme(context, com.google.android.material.R.attr.colorOnSurface)

                        if (view != null && view.tag == "btn_exit") {
                            tvPositiveButton?.setTextColor(
                                colorAccordingToTheme
                            )
                        } else if (view != null && view.tag == "btn_cancel") {
                            tvNegativeButton?.setTextColor(
                                colorAccordingToTheme
                            )
                        }
                    }
                } catch (_: Exception) {
                }
            }
        }
    }

    // Focused menu items are drawn in white, unfocused ones in the theme colour.
    inner class OnFocusChangeAccountListenerPopupMenuItems : View.OnFocusChangeListener {
        /**
         * Views without a tag are ignored, and the login item must also be a TextView. A matching
         * item whose field is null is skipped.
         */
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            try {
                if (v == null || v.tag == null) {
                    return
                }
                if (v is TextView && v.tag == "login_user" && loginUser != null) {
                    if (hasFocus) {
                        loginUser!!.setTextColor(
                            ResourcesCompat.getColor(
                                context.resources,
                                R.color.white,
                                null
                            )
                        )
                    } else {
                        loginUser!!.setTextColor(colorAccordingToTheme)
                    }
                } else if (v.tag == "update_playlist_pic" && updatePlaylistPicture != null) {
                    if (hasFocus) {
                        updatePlaylistPicture!!.setTextColor(
                            ResourcesCompat.getColor(
                                context.resources,
                                R.color.white,
                                null
                            )
                        )
                    } else {
                        updatePlaylistPicture!!.setTextColor(colorAccordingToTheme)
                    }
                } else if (v.tag == "remove_playlist_pic" && removePlaylistPicture != null) {
                    if (hasFocus) {
                        removePlaylistPicture!!.setTextColor(
                            ResourcesCompat.getColor(
                                context.resources,
                                R.color.white,
                                null
                            )
                        )
                    } else {
                        removePlaylistPicture!!.setTextColor(colorAccordingToTheme)
                    }
                } else if (v.tag == "delete_user" && deleteUser != null) {
                    if (hasFocus) {
                        deleteUser!!.setTextColor(
                            ResourcesCompat.getColor(
                                context.resources,
                                R.color.white,
                                null
                            )
                        )
                    } else {
                        deleteUser!!.setTextColor(colorAccordingToTheme)
                    }
                }
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Looks up the tile's views once per holder. Its init also refills the icon index list and
     * replaces the adapter's GetAppDNSPresenter, so both depend on at least one holder having been
     * created.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(
        itemView
    ) {
        var ivProfileIcon: ImageView? = null
        var ivPlaylistPicture: ImageView? = null
        var containerImage: ConstraintLayout? = null
        var tvProfileName: TextView? = null
        var tvTitleUserType: TextView? = null
        var clContainer: ConstraintLayout? = null

        init {
            // The casts to ImageView, TextView and ConstraintLayout without `?` throw if the
            // layout lacks those ids. The picture view and image container may be missing.
            ivProfileIcon = itemView.findViewById<View>(R.id.iv_playlist_icon) as ImageView
            ivPlaylistPicture = itemView.findViewById<View>(R.id.iv_playlist_picture) as ImageView?
            containerImage = itemView.findViewById<View>(R.id.container_image) as ConstraintLayout?
            tvProfileName = itemView.findViewById<View>(R.id.tv_profile_name) as TextView
            tvTitleUserType = itemView.findViewById<View>(R.id.tv_title_user_type) as TextView
            clContainer = itemView.findViewById<View>(R.id.cl_container) as ConstraintLayout
            arrangePlaylistImagesArray()
            getAppDNSPresenter = GetAppDNSPresenter(this@MultiUserAdapter, context)
        }
    }

    /**
     * Constants and counters shared by all instances of the adapter.
     */
    companion object {
        const val PLAYLIST_PICTURE_ARRAY_TYPE = "PlaylistPictureArrayType"
        var imageUpdatedPosition = -1
        var removePictureForPosition = -1
        const val TITLE_VIEW_TYPE = 111
        const val DATA_VIEW_TYPE = 222
    }
}
