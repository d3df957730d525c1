package com.zaldevo.simplestreamingtvboxapp.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.zaldevo.simplestreamingtvboxapp.R
import com.zaldevo.simplestreamingtvboxapp.activity.MultiUserActivity
import com.zaldevo.simplestreamingtvboxapp.interfaces.GetAppDNSInterface
import com.zaldevo.simplestreamingtvboxapp.interfaces.LoginInterface
import com.zaldevo.simplestreamingtvboxapp.interfaces.MainAsynListener
import com.zaldevo.simplestreamingtvboxapp.model.MultiUserDBModel
import com.zaldevo.simplestreamingtvboxapp.presenter.GetAppDNSPresenter
import com.zaldevo.simplestreamingtvboxapp.presenter.LoginPresenter
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import com.zaldevo.simplestreamingtvboxapp.utils.Common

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

    val context: Context
    val settingsData: ArrayList<MultiUserDBModel>
    private var customDialogDeleteUser: CustomDialogDeleteUser? = null
    private var customDialogPlaylistDeletionError: CustomDialogPlaylistDeletionError? = null
    private var deleteUser: TextView? = null
    private var loginUser: TextView? = null
    private var removePlaylistPicture: TextView? = null
    private var updatePlaylistPicture: TextView? = null
    private var selectedMagportal: String? = null
    private var selectedName: String? = null
    private var selectedPassword: String? = null
    private var selectedUsername: String? = null
    private val clMainContainer: ConstraintLayout
    private val ivLogo: ImageView?
    val loginPreferencesSharedPref: SharedPreferences?
    private val settingsPreferencesSharedPref: SharedPreferences?
    private val lifecycleScope: LifecycleCoroutineScope
    private var getAppDNSPresenter: GetAppDNSPresenter? = null
    private var loginPresenter: LoginPresenter? = null
    private var mRecyclerView: RecyclerView? = null

    private val handler = Handler(Looper.getMainLooper())
    private val VIEW_TYPE_PLAYLIST = 1
    private val VIEW_TYPE_ADD_PLAYLIST = 2
    var colorAccordingToTheme = 0
        private set
    private var currentPlaylistName = ""
    private var currentUsername = ""
    private var currentPassword = ""
    private var currentServerURL = ""
    private var selectedListPosition = -1
    private var urls = ""
    private var serverList = arrayListOf<String>()
    private var playlistImagesList = ArrayList<String>()
    private var activationCode = ""

    init {
        this.context = context
        this.settingsData = settingsData
        this.clMainContainer = clMainContainer
        this.ivLogo = ivLogo
        this.loginPreferencesSharedPref = loginPreferencesSharedPref
        this.settingsPreferencesSharedPref = settingsPreferencesSharedPref
        this.lifecycleScope = lifecycleScope
        try {
            // If the theme colour can't be read, the value stays 0.
            colorAccordingToTheme = Common.getColorAccordingToTheme(context, c3.a_2.i)
        } catch (ignored: Exception) {
        }
    }

    /**
     * This overload has no server list to fall back on, so any auth-token failure is treated as a
     * failed login.
     */
    override fun validateOneStreamAuthTokenFailed(error: String?) {
        loginFailed()
    }

    @SuppressLint("DiscouragedApi")
    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        // A "true"/"false" string, not a Boolean, because the focus listener takes it in this
        // form.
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

            try {
                // dp to px scaled by screen density. At density 2.0, 10dp gives 20px; toInt()
                // truncates fractions.
                val paddingHorizontal =
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, context.resources.displayMetrics).toInt()
                val paddingTop =
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, context.resources.displayMetrics).toInt()
                val paddingBottom =
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, context.resources.displayMetrics).toInt()
                holder.ivProfileIcon?.setPadding(paddingHorizontal, paddingTop, paddingHorizontal, paddingBottom)
            } catch (ignored: Exception) {
            }

            holder.ivProfileIcon?.setBackgroundResource(R.drawable.shape_multiuser_unfocused)

            if (loggedInUsing == AppConst.TYPE_API)
                holder.tvTitleUserType?.text = "Player API"
            else if (loggedInUsing == AppConst.TYPE_ONESTREAM_API)
                holder.tvTitleUserType?.text = "1-Stream"
            else if (loggedInUsing == AppConst.TYPE_CODES)
                holder.tvTitleUserType?.text = "Active Code"
            holder.tvTitleUserType?.visibility = View.VISIBLE
            holder.tvProfileName?.text = name

            try {
                resIdIcon = Common.parseIntZero(playlistIcon)
                typedArrayProfileIconsPlaylist = context.resources.obtainTypedArray(R.array.profile_icons)
            } catch (ignored: Exception) {
            }
            // The drawable is taken before any recycle() call, so it stays usable afterwards. If
            // obtainTypedArray throws, the array is null and the drawable is null.
            drawable = typedArrayProfileIconsPlaylist?.getDrawable(resIdIcon)

            if (AppConst.ENABLE_PROFILE_PICTURE_FEATURE) {
                if (!playlistPicture.isNullOrEmpty()) {
                    holder.ivPlaylistPicture?.visibility = View.VISIBLE
                    holder.ivProfileIcon?.visibility = View.GONE

                    // Disk and memory caching are off, so a picture replaced at the same path is
                    // read again instead of served from cache.
                    val requestBuilder = Glide.with(context)
                        .asBitmap()
                        .load(playlistPicture)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .listener(object : RequestListener<Bitmap> {
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Bitmap>?,
                                isFirstResource: Boolean
                            ): Boolean {
                                // Fall back to the profile icon when the picture can't be loaded
                                holder.ivPlaylistPicture?.visibility = View.GONE
                                holder.ivProfileIcon?.visibility = View.VISIBLE
                                holder.ivProfileIcon?.setImageDrawable(drawable)
                                // Each display path recycles the TypedArray once. On the Glide
                                // path this waits for the load callback rather than happening at
                                // bind time.
                                typedArrayProfileIconsPlaylist?.recycle()
                                return false
                            }

                            override fun onResourceReady(
                                resource: Bitmap?,
                                model: Any?,
                                target: Target<Bitmap>?,
                                dataSource: DataSource?,
                                isFirstResource: Boolean
                            ): Boolean {
                                typedArrayProfileIconsPlaylist?.recycle()
                                return false
                            }
                        })
                    requestBuilder.into(holder.ivPlaylistPicture!!)
                    // This is set as soon as the request starts, before the load succeeds or
                    // fails, and it is passed to the focus listener.
                    isFileExists = "true"
                } else {
                    holder.ivPlaylistPicture?.visibility = View.GONE
                    holder.ivProfileIcon?.visibility = View.VISIBLE
                    holder.ivProfileIcon?.setImageDrawable(drawable)
                    typedArrayProfileIconsPlaylist?.recycle()
                }
            } else {
                holder.ivPlaylistPicture?.visibility = View.GONE
                holder.ivProfileIcon?.visibility = View.VISIBLE
                holder.ivProfileIcon?.setImageDrawable(drawable)
                typedArrayProfileIconsPlaylist?.recycle()
            }

            // The position is captured at bind time, and the long-click handler indexes
            // settingsData with it. The list must not change without rebinding, or the wrong entry
            // is used.
            holder.clContainer?.setOnClickListener { view ->
                onBindViewHolderLambda3(this, username, password, magportal, name, loggedInUsing, position, view)
            }

            holder.clContainer?.setOnLongClickListener {
                currentUsername = username ?: ""
                currentPassword = password ?: ""
                currentServerURL = magportal ?: ""
                currentPlaylistName = name ?: ""

                // The auto ID is -1 when the DB handler is null or returns null. That value is
                // still passed to setUserID and to the picture lookup below.
                val aid = Common.multiUserDBHandler?.getAutoIdLoggedInUser(
                    currentPlaylistName,
                    currentUsername,
                    currentPassword,
                    currentServerURL,
                    settingsData[position].loggedInUsing,
                    settingsData[position].magportal2
                ) ?: -1
                Common.setUserID(aid, context)

                var pictureExists = "false"
                if (AppConst.ENABLE_PROFILE_PICTURE_FEATURE) {
                    // The selection is handed to the activity only when the picture feature is on
                    // and the context is MultiUserActivity.
                    if (context is MultiUserActivity) {
                        (context).setSelectedUserOnLongClick(settingsData[position])
                        (context).setSelectedItemPosition(position)
                    }

                    try {
                        val pictureFile =
                            Common.checkPlaylistPictureFileExists(context, settingsData[position].username, aid)
                        // A picture counts only if the lookup reports it exists and the path is a
                        // regular file. Any exception during the check leaves "false".
                        pictureExists = if (pictureFile.isFileExists && pictureFile.filePath.isFile) "true" else "false"
                    } catch (ignored: Exception) {
                        pictureExists = "false"
                    }
                }

                val common = Common
                val typeAPP: String
                // Code-activated playlists run as Player API. The activation code is saved to
                // preferences, and the global CODE_ACTIVATOR flag is set on every long click, so
                // it always reflects the last playlist pressed.
                if (settingsData[position].loggedInUsing.equals(AppConst.TYPE_CODES, ignoreCase = true)) {
                    AppConst.CODE_ACTIVATOR = true
                    activationCode = settingsData[position].activationCode ?: ""
                    loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_ACTIVE_CODE, activationCode)?.apply()
                    typeAPP = AppConst.TYPE_API
                } else {
                    AppConst.CODE_ACTIVATOR = false
                    typeAPP = settingsData[position].loggedInUsing ?: ""
                }
                common.setCurrentAPPType(typeAPP, context)
                popmenu(holder, position, currentPlaylistName, it, currentUsername, currentPassword, currentServerURL, pictureExists)
                true
            }
        } else if (getItemViewType(position) == VIEW_TYPE_ADD_PLAYLIST) {
            // Both view types inflate the same layout. This branch hides the type label and clears
            // the playlist background.
            holder.tvTitleUserType?.visibility = View.GONE
            holder.ivProfileIcon?.background = null
            holder.ivProfileIcon?.setImageDrawable(
                ContextCompat.getDrawable(context, R.drawable.box_add_playlist)
            )
            holder.tvProfileName?.text = context.resources.getString(R.string.add_playlist)

            holder.clContainer?.setOnClickListener { view ->
                onBindViewHolderLambda4(this, view)
            }
        }

        // Both view types get a focus listener. The add-playlist item always passes "false".
        holder.clContainer?.onFocusChangeListener =
            OnFocusChangeAccountListener(holder, position, isFileExists)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.multi_user_adapter, parent, false)
        return ViewHolder(v)
    }

    override fun onPostSuccess(response: String?, playlistSize: Int, isFailed: Boolean) {
    }

    override fun validateOneStreamAuthTokenFailed(error: String?, serverList: ArrayList<String?>?) {
        try {
            if (serverList.isNullOrEmpty()) {
                onFinish()
                onFailed(error)
            } else {
                loginPreferencesSharedPref?.edit()
                    ?.putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, serverList[0]?.trim())
                    ?.apply()
                // Retry loop: the first server is saved as the MAG server URL, removed, and the
                // rest are retried. Each failure comes back here with one server fewer. An empty
                // or null list ends the loop with onFinish() and onFailed().
                serverList.removeAt(0)
                loginPresenter?.validateAndGetAuthTokenOneStream(currentUsername, currentPassword, serverList)
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Clearing first means repeated calls leave exactly eleven entries, "0" through "10".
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

}
