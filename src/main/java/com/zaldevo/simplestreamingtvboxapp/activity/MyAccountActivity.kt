/*
 * Shows the logged-in account's details (display name, expiry date, trial flag and connection
 * counts) and lets the user replace or remove a playlist picture that stands in for the profile
 * icon. onCreate reads the login preferences, draws the icon or stored picture through
 * setPlaylistIcon, and then loads the user record on the IO dispatcher to choose between the
 * activation code and the username as the shown name. The "more options" button opens a popup:
 * "update" passes through checkStoragePermissions and one of two permission launchers before
 * FilesChooserDialog receives currentPlaylist, while "remove" deletes the picture file and redraws
 * the icon. A local broadcast receiver, registered in onResume and unregistered in onPause,
 * redraws the icon when a picture update is announced. Focus listeners turn text and icons white
 * on focus and back to the theme foreground colour on blur, and two overlay views dim the screen
 * behind the popup and behind the permission dialog.
 */
package com.zaldevo.simplestreamingtvboxapp.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.window.OnBackInvokedDispatcher

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.zaldevo.simplestreamingtvboxapp.R
import com.zaldevo.simplestreamingtvboxapp.databinding.ActivityMyAccountBinding
import com.zaldevo.simplestreamingtvboxapp.model.MultiUserDBModel
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import com.zaldevo.simplestreamingtvboxapp.utils.Common
import com.zaldevo.simplestreamingtvboxapp.utils.FilesChooserDialog

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MyAccountActivity : BaseActivity() {
    /**
     * Set to this in onCreate; showPopupMenu's inflater and the theme colour lookup read it, so
     * both depend on onCreate having run.
     */
    private var context: Context? = null
    private var binding: ActivityMyAccountBinding? = null
    private var loginSharedPreferences: SharedPreferences? = null
    /**
     * Login username read in onCreate, or an empty string when the key is missing; it is the
     * playlist name for picture file lookups and the fallback display name.
     */
    private var username: String = ""
    /**
     * Theme foreground colour, fetched once in onCreate; the activity's blur handlers restore it,
     * and it stays 0 until onCreate sets it.
     */
    private var colorAccordingToTheme: Int = 0
    /**
     * Latest popup, kept so the back handler can dismiss it; each showPopupMenu call replaces it
     * with a new instance.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * Index into R.array.profile_icons, parsed from the stored playlist icon preference; it stays
     * 0 when parsing throws.
     */
    private var drawablePositionInt: Int = 0
    /**
     * Popup item views, reassigned every time the popup is built; loginUser and deleteUser are
     * hidden on this screen.
     */
    var loginUser: TextView? = null
    var updatePlaylistPicture: TextView? = null
    var removePlaylistPicture: TextView? = null
    var deleteUser: TextView? = null
    /**
     * Starts as an empty model and is replaced once the IO lookup in onCreate finishes;
     * FilesChooserDialog gets whatever value is here at click time, so a choice made before the
     * lookup completes passes the empty model.
     */
    private var currentPlaylist = MultiUserDBModel()
    /**
     * Set to false when "update" is chosen and to true when "remove" is chosen or the
     * justification dialog closes.
     */
    var shouldHideDialogShadow: Boolean = true

    /**
     * Android 13+ result for the READ_MEDIA_IMAGES request: a granted entry opens the chooser and
     * returns early, and every other outcome falls through to the denial handling below.
     */
    private val requestPermissionLauncherTiramisu =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissions ->
            try {
                // An exception while reading the result map is swallowed, so it is treated like a
                // denial.
                if (permissions != null) {
                    if (permissions[Manifest.permission.READ_MEDIA_IMAGES] == true) {
                        showFilesChooserDialog()
                        return@registerForActivityResult
                    }
                }
            } catch (e: Exception) {
            }
            var permissionList = ArrayList<String>()
            // Rationale is offered after an earlier ordinary denial, and then the justification
            // dialog lists the "photos" permission.
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES)) {
                permissionList = arrayListOf(getString(R.string.photos))
                showPermissionsJustificationDialog(permissionList)
            } else if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES)) {
                // When no rationale is offered, only a long toast asks for storage permission
                // here, unlike the pre-13 callback, which shows the dialog in this case.
                Common.showLongToast(
                    this,
                    getString(R.string.storage_permissions_required)
                )
            } else {
                permissionList = arrayListOf(getString(R.string.photos))
                showPermissionsJustificationDialog(permissionList)
            }
        }

    /**
     * Android 11 (R) and newer call chooseDirectoryNew, while older versions call chooseDirectory
     * with an extra empty first argument; both pass "account-info", lifecycleScope and
     * currentPlaylist. Any exception is swallowed, so on failure no chooser appears and no message
     * is shown.
     */
    private fun showFilesChooserDialog() {
        try {
            val filesChooserDialog = FilesChooserDialog(this)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                filesChooserDialog.chooseDirectoryNew(
                    "account-info",
                    lifecycleScope,
                    currentPlaylist
                )
            } else {
                filesChooserDialog.chooseDirectory(
                    "",
                    "account-info",
                    lifecycleScope,
                    currentPlaylist
                )
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Runs when "playlist_picture_updated_success" is broadcast locally while the activity is
     * resumed; it raises the shared change flag and redraws the icon so a new picture appears at
     * once.
     */
    private val localBroadcastReceiverUpdatePlaylistPicture: BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                AppConst.shouldNotifyAboutPlaylistPictureChange = true
                setPlaylistIcon()
            }
        }


    /**
     * Below API 23 there are no runtime permissions, so the chooser opens directly. Android 13+
     * checks READ_MEDIA_IMAGES through the multi-permission launcher, and older versions check
     * READ_EXTERNAL_STORAGE through the single launcher. When the permission is already held, the
     * chooser opens synchronously, and exceptions are swallowed.
     */
    private fun checkStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.READ_MEDIA_IMAGES
                        ) !=
                        PackageManager.PERMISSION_GRANTED
                    ) {
                        // The launch is asynchronous; returning keeps the chooser from opening
                        // before the user answers, since the launcher callback opens it on grant.
                        requestPermissionLauncherTiramisu.launch(arrayOf(Manifest.permission.READ_MEDIA_IMAGES))
                        return
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ) !=
                        PackageManager.PERMISSION_GRANTED
                    ) {
                        // i.e. if the permission is not granted, we launch the allow permission dialog using ActivityResultLauncher
                        requestPermissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
                        // Same reason as the Android 13+ branch: the chooser opens later from
                        // requestPermissionLauncher's callback.
                        return
                    }
                }

                // storage permission is already granted, so we show the dialog for files chooser
                showFilesChooserDialog()
            } catch (e: Exception) {
            }
        } else {
            showFilesChooserDialog()
        }
    }


    /**
     * Pre-13 result for READ_EXTERNAL_STORAGE: a grant opens the chooser, and a denial leads to
     * the justification dialog listing "files and media".
     */
    private val requestPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean ->
            if (isGranted) {
                //permission granted
                // we show the dialog for files chooser
                showFilesChooserDialog()
            } else {
                // not granted
                // so we check whether we should show rationale dialog or not
                var permissionList = ArrayList<String>()

                // Rationale is offered after an ordinary earlier denial, so the dialog explains
                // why the permission is needed.
                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    permissionList = arrayListOf(getString(R.string.files_and_media))
                    showPermissionsJustificationDialog(permissionList)
                } else {
                    // This re-check gives the same answer as the outer one, so execution continues
                    // to the else branch, which still shows the justification dialog.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        Common.showLongToast(
                            this,
                            getString(R.string.storage_permissions_required)
                        )
                    } else {
                        permissionList = arrayListOf(getString(R.string.files_and_media))
                        showPermissionsJustificationDialog(permissionList)
                    }
                }
            }
        }

    /**
     * Shows the dialog first and then dims the screen with viewDialogShadow2; the dismiss listener
     * is set after show(), but dismissal only happens on a later user action, so it is still
     * caught and hides the shadow through hideShadowBehindDialog.
     */
    private fun showPermissionsJustificationDialog(permissionList: ArrayList<String>) {
        val dialog = CustomDialogPermissionsRequired(this, permissionList)
        dialog.show()
        dialog.setOnDismissListener {
            hideShadowBehindDialog()
        }
        showShadowBehindDialog()
    }

    /**
     * Nested, not inner, dialog that lists the missing permissions and walks through granting them
     * in the TV settings; only Cancel stays visible, and it just closes the dialog.
     */
    class CustomDialogPermissionsRequired(
        private val activity: Activity,
        private val permissionList: ArrayList<String>
    ) :
        Dialog(activity) {
        var btnExit: LinearLayout? = null
        var btnCancel: LinearLayout? = null
        var tvPositiveButton: TextView? = null
        var tvNegativeButton: TextView? = null
        var tvTitle: TextView? = null
        var tvMessage: TextView? = null
        var tvInstructions: TextView? = null
        /**
         * Fills the views from the constructor's list when the dialog is first shown, hides the
         * exit button and puts focus on Cancel.
         */
        public override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_storage_permissions_required)
            btnExit = findViewById(R.id.btn_exit)
            btnCancel = findViewById(R.id.btn_cancel)
            tvPositiveButton = findViewById(R.id.tv_positive_button)
            tvNegativeButton = findViewById(R.id.tv_negative_button)
            tvTitle = findViewById(R.id.tv_title)
            tvMessage = findViewById(R.id.tv_message)
            tvInstructions = findViewById(R.id.tv_instructions)

            tvTitle?.text = context.getString(R.string.permission_required)
            // Each permission becomes "-> name" on its own line, so ["Photos"] gives "->
            // Photos\n"; an empty list leaves the builder empty and the message placeholder blank.
            val stringBuilder = StringBuilder()

            // if the list of permissions is not empty
            if (permissionList.isNotEmpty()) {
                // we show the permission in the form of a bulleted text
                permissionList.forEach { permission ->
                    stringBuilder.append("-> $permission")
                    stringBuilder.append("\n")
                }
            }

            // The builder is passed as the format argument for the message's placeholder, so the
            // bulleted list ends up inside the translated sentence.
            val message = context.getString(
                R.string.app_requires_below_permissions_to_read_photos_from_device,
                stringBuilder
            )

            // Steps are joined from string resources with the app name in step 3; the literal
            // closes a bold tag and adds a line break, so the result is HTML and is rendered
            // through Common.getTextSequenceFromHTML.
            val instructions = context.getString(R.string._1_open_tv_b_settings_b_br) +
                    context.getString(R.string._2_navigate_to_b_apps_b_br) +
                    context.getString(R.string._3_select_b) +
                    context.getString(R.string.app_name) + ".</b><br>" +
                    context.getString(R.string._4_navigate_to_b_permissions_b_br) +
                    context.getString(R.string._5_allow_required_permission_s)

            tvMessage?.text = message
            tvInstructions?.text = Common.getTextSequenceFromHTML(instructions)

            // The exit/positive action is hidden, so Cancel is the only button the user can reach.
            btnExit?.visibility = View.GONE

            // The listener is attached before requestFocus, so the initial focus already turns the
            // Cancel label white.
            btnCancel?.onFocusChangeListener = OnFocusChangeAccountListener()


            btnCancel?.requestFocus()
            // Cancel button click of custom layout
            btnCancel?.setOnClickListener {
                dismiss()
            }
        }

        /**
         * Recolours the button label according to the focused view's tag ("btn_exit" or
         * "btn_cancel", which must match the layout): white on focus, theme foreground on blur.
         * Views without those tags are ignored, and exceptions are swallowed.
         */
        inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                try {
                    if (hasFocus) {
                        if (v != null && v.tag == "btn_exit") {
                            tvPositiveButton?.setTextColor(
                                ResourcesCompat.getColor(
                                    context.resources,
                                    R.color.white,
                                    null
                                )
                            )
                        } else if (v != null && v.tag == "btn_cancel") {
                            tvNegativeButton?.setTextColor(
                                ResourcesCompat.getColor(
                                    context.resources,
                                    R.color.white,
                                    null
                                )
                            )
                        }
                    } else {

                        // As a nested class, the dialog cannot read the activity's cached
                        // colorAccordingToTheme, so it looks the colour up again on every blur.
                        val checkColorAccordingToTheme =
                            Common.getColorAccordingToTheme(context, AppConst.FOREGROUND)


                        if (v != null && v.tag == "btn_exit") {
                            tvPositiveButton?.setTextColor(checkColorAccordingToTheme)
                        } else if (v != null && v.tag == "btn_cancel") {
                            tvNegativeButton?.setTextColor(checkColorAccordingToTheme)

                        }
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Builds a new popup on each call, anchored below v, shifted 100 dp left and 5 px down. The
     * popup is focusable (the true argument), so D-pad keys go to its items. The remove item
     * appears only when a picture file exists and is a regular file, and the screen is dimmed
     * until the popup is dismissed.
     */
    private fun showPopupMenu(v: View) {
        // Inflated without a parent, so the popup's size comes from the WRAP_CONTENT values passed
        // to PopupWindow below.
        val popupView: View =
            LayoutInflater.from(context)
                .inflate(R.layout.custom_popup_menu_layout_multiuser_adapter, null)

        // Creating the PopupWindow
        popupWindow = PopupWindow(
            popupView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, true
        )

        // Hide shadow behind popup menu
        popupWindow?.setOnDismissListener {
            // Every way of closing the popup, including outside touches and back, passes through
            // here, so the dimming overlay never stays behind.
            hideShadowBehindPopupMenu()
        }

        // Some code to initialize the views in the popup's layout
        loginUser = popupView.findViewById(R.id.login_user)
        updatePlaylistPicture = popupView.findViewById(R.id.update_playlist_pic)
        removePlaylistPicture = popupView.findViewById(R.id.remove_playlist_pic)
        deleteUser = popupView.findViewById(R.id.delete_user)

        loginUser?.visibility = View.GONE
        deleteUser?.visibility = View.GONE

        // Set a transparent background for the popup window to ensure it looks good
        popupWindow?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Together with the transparent background, touches outside close the popup and fire the
        // dismiss listener.
        popupWindow?.isOutsideTouchable = true
        // Show the remove option only when a playlist picture exists
        try {
            // The file check runs twice, once for the exists flag and once for filePath.isFile,
            // and both must be true; any exception hides the remove option.
            if (Common.checkPlaylistPictureFileExists(
                    context = this,
                    playlistName = username,
                    userID = Common.getUserID(this)
                ).isFileExists &&
                Common.checkPlaylistPictureFileExists(
                    context = this,
                    playlistName = username,
                    userID = Common.getUserID(this)
                ).filePath.isFile
            ) {
                // Remove is offered only when a real file exists that deletePlaylistPicture can
                // delete.
                removePlaylistPicture?.visibility = View.VISIBLE
            } else {
                removePlaylistPicture?.visibility = View.GONE
            }
        } catch (exception: Exception) {
            removePlaylistPicture?.visibility = View.GONE
        }
        // The permission check starts before the popup closes, so a permission dialog or the
        // chooser can open while the popup's dismiss listener clears the popup shadow.
        updatePlaylistPicture?.setOnClickListener {
            checkStoragePermissions()
            shouldHideDialogShadow = false
            popupWindow?.dismiss()
        }

        // Deletes the stored picture, which schedules the icon redraw and toast inside
        // deletePlaylistPicture, then closes the popup.
        removePlaylistPicture?.setOnClickListener {
            // delete playlist picture and update the profile icon
            deletePlaylistPicture(
                playlistName = username,
                userID = Common.getUserID(this)
            )
            shouldHideDialogShadow = true
            popupWindow?.dismiss()
        }

        // Both items share one listener class that tells them apart by view tag.
        updatePlaylistPicture?.onFocusChangeListener = OnFocusChangeAccountListenerPopupMenuItems()
        removePlaylistPicture?.onFocusChangeListener = OnFocusChangeAccountListenerPopupMenuItems()


        // Focus starts on "update", so a D-pad user lands on the first item right away.
        updatePlaylistPicture?.requestFocus()
        // 100 dp is converted to pixels with the screen density, for example 200 px at density
        // 2.0; it is negated below so the popup opens to the left of the anchor's left edge, while
        // the 5 vertical offset is in raw pixels.
        val rightOffset = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            100f,
            resources.displayMetrics
        )
        popupWindow?.showAsDropDown(
            v,
            -rightOffset.toInt(),
            5,
            Gravity.CENTER
        )

        // Show shadow behind popup menu
        showShadowBehindPopupMenu()
    }

    /**
     * Takes the default drawable at drawablePositionInt from R.array.profile_icons. When the
     * picture feature is on and a picture file exists, Glide loads that file into ivProfileImage
     * and the icon is hidden; otherwise the icon view shows the drawable and the image view is
     * hidden. The TypedArray is recycled at the end.
     */
    private fun setPlaylistIcon() {
        // Obtain the TypedArray from resources
        val drawableArray = resources.obtainTypedArray(R.array.profile_icons)

        // Read before the branch, so it is fetched even when Glide shows the picture instead.
        val drawable = drawableArray.getDrawable(drawablePositionInt)

        if (AppConst.ENABLE_PROFILE_PICTURE_FEATURE) {
            if (Common.checkPlaylistPictureFileExists(
                    context = this,
                    playlistName = username,
                    userID = Common.getUserID(this)
                ).isFileExists
            ) {
                binding?.ivProfileIcon?.visibility = View.GONE
                binding?.ivProfileImage?.visibility = View.VISIBLE
                // Disk and memory caching are disabled, so a replaced file at the same path is
                // decoded fresh instead of showing the earlier bitmap.
                Glide.with(this)
                    .asBitmap()
                    .load(
                        Common.checkPlaylistPictureFileExists(
                            context = this,
                            playlistName = username,
                            userID = Common.getUserID(this)
                        ).filePath.path
                    )
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .listener(
                        object : RequestListener<Bitmap> {
                            // Returning false from both callbacks leaves Glide to handle the
                            // target itself: it sets the bitmap on success and any error drawable
                            // on failure.
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Bitmap>?,
                                isFirstResource: Boolean
                            ): Boolean {
                                return false
                            }

                            override fun onResourceReady(
                                resource: Bitmap?,
                                model: Any?,
                                target: Target<Bitmap>?,
                                dataSource: DataSource?,
                                isFirstResource: Boolean
                            ): Boolean {
                                return false
                            }

                        }
                    )
                    .into(binding?.ivProfileImage!!)
            } else {
                binding?.ivProfileIcon?.visibility = View.VISIBLE
                binding?.ivProfileImage?.visibility = View.GONE
                binding?.ivProfileIcon?.setImageDrawable(drawable)
            }
        } else {
            binding?.ivProfileIcon?.visibility = View.VISIBLE
            binding?.ivProfileImage?.visibility = View.GONE
            binding?.ivProfileIcon?.setImageDrawable(drawable)
        }
        // Recycle the TypedArray
        drawableArray.recycle()
    }

    /**
     * Does nothing for a null or empty playlist name or when no file exists. Otherwise it deletes
     * the file, raises the shared change flag, schedules a redraw and shows a success toast; the
     * toast is not tied to the result of delete(), and exceptions are swallowed silently.
     */
    private fun deletePlaylistPicture(playlistName: String?, userID: Int) {
        try {
            if (!playlistName.isNullOrEmpty()) {
                if (Common.checkPlaylistPictureFileExists(
                        context = this,
                        playlistName = playlistName,
                        userID = Common.getUserID(this)
                    ).isFileExists
                ) {
                    Common.checkPlaylistPictureFileExists(
                        context = this,
                        playlistName = playlistName,
                        userID = Common.getUserID(this)
                    ).filePath.delete()
                    AppConst.shouldNotifyAboutPlaylistPictureChange = true
                    // The redraw runs 250 ms later on the main looper; by then the file check in
                    // setPlaylistIcon finds no file and falls back to the built-in icon.
                    Handler(Looper.getMainLooper()).postDelayed({
                        setPlaylistIcon()
                    }, 250)
                    Common.showLongToast(
                        this,
                        getString(R.string.playlist_picture_removed_successfully)
                    )
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Only the three-dot button gets a click handler here; the back button's handler is set in
     * onCreate.
     */
    private fun setupClickListeners() {
        binding?.btMoreOptions?.setOnClickListener { v ->
            showPopupMenu(v)
        }
    }

    /**
     * Recolours the popup items by tag ("update_playlist_pic" or "remove_playlist_pic", matching
     * the popup layout): white on focus, the activity's cached theme colour on blur. Exceptions
     * are swallowed.
     */
    inner class OnFocusChangeAccountListenerPopupMenuItems : View.OnFocusChangeListener {
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            try {
                if (hasFocus) {
                    if (v != null && v.tag == "update_playlist_pic") {
                        updatePlaylistPicture?.setTextColor(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.white,
                                null
                            )
                        )
                    } else if (v != null && v.tag == "remove_playlist_pic") {
                        removePlaylistPicture?.setTextColor(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.white,
                                null
                            )
                        )
                    }
                } else {
                    if (v != null && v.tag == "update_playlist_pic") {
                        updatePlaylistPicture?.setTextColor(colorAccordingToTheme)
                    } else if (v != null && v.tag == "remove_playlist_pic") {
                        removePlaylistPicture?.setTextColor(colorAccordingToTheme)

                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Branches on the view given at construction, not on the callback's v;
     * setupFocusChangeListener builds one instance per view, so the two are the same. A null view
     * or a null tag means nothing is recoloured.
     */
    inner class OnFocusChangeAccountListener(private val view: View?) :
        View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (view != null && view.tag != null) {
                if (hasFocus) {
                    if (view.tag == "bt_back") {
                        binding?.btBack?.setTextColor(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.white,
                                null
                            )
                        )
                    } else if (view.tag == "bt_more_options") {
                        // SRC_IN keeps the icon's shape and alpha but replaces its colour, so the
                        // three-dot icon turns solid white.
                        binding?.ivMoreOptions?.setColorFilter(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.white,
                                null
                            ), PorterDuff.Mode.SRC_IN
                        )
                    } else if (view.tag == "container_update_playlist_pic") {
                        // Container tags recolour both the label and its icon so the whole row
                        // looks focused.
                        binding?.tvEditPlaylistPic?.setTextColor(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.white,
                                null
                            )
                        )
                        binding?.ivEditPlaylistPic?.setColorFilter(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.white,
                                null
                            ), PorterDuff.Mode.SRC_IN
                        )
                    } else if (view.tag == "container_delete_playlist_pic") {
                        binding?.tvRemovePlaylistPic?.setTextColor(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.white,
                                null
                            )
                        )
                        binding?.ivRemovePlaylistPic?.setColorFilter(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.white,
                                null
                            ), PorterDuff.Mode.SRC_IN
                        )
                    }
                } else {
                    // On blur, each branch restores the cached theme colour, which mirrors the
                    // focus branch above.
                    if (view.tag == "bt_back") {
                        binding?.btBack?.setTextColor(colorAccordingToTheme)
                    } else if (view.tag == "bt_more_options") {
                        binding?.ivMoreOptions?.setColorFilter(
                            colorAccordingToTheme,
                            PorterDuff.Mode.SRC_IN
                        )
                    } else if (view.tag == "container_update_playlist_pic") {
                        binding?.tvEditPlaylistPic?.setTextColor(colorAccordingToTheme)
                        binding?.ivEditPlaylistPic?.setColorFilter(
                            colorAccordingToTheme,
                            PorterDuff.Mode.SRC_IN
                        )
                    } else if (view.tag == "container_delete_playlist_pic") {
                        binding?.tvRemovePlaylistPic?.setTextColor(colorAccordingToTheme)
                        binding?.ivRemovePlaylistPic?.setColorFilter(
                            colorAccordingToTheme,
                            PorterDuff.Mode.SRC_IN
                        )
                    }
                }
            }
        }
    }

    /**
     * Each of the four views gets its own listener instance carrying that view, which the tag
     * checks read.
     */
    private fun setupFocusChangeListener() {
        binding?.btBack?.onFocusChangeListener = OnFocusChangeAccountListener(binding?.btBack)
        binding?.btMoreOptions?.onFocusChangeListener =
            OnFocusChangeAccountListener(binding?.btMoreOptions)
        binding?.containerUpdatePlaylistPic?.onFocusChangeListener =
            OnFocusChangeAccountListener(binding?.containerUpdatePlaylistPic)
        binding?.containerDeletePlaylistPic?.onFocusChangeListener =
            OnFocusChangeAccountListener(binding?.containerDeletePlaylistPic)
    }

    /**
     * The order matters: context must be set before the colour lookup, and username and
     * drawablePositionInt before setPlaylistIcon. Focus listeners are attached before btBack gets
     * focus, so the first highlight is applied.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMyAccountBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        this.context = this

        if (AppConst.useCustomAppBackgrounds) {
            // The custom background replaces the layout's default only when the global switch is
            // on.
            binding?.background?.setBackgroundResource(R.drawable.custom_bg);
        }

        loginSharedPreferences =
            getSharedPreferences(
                AppConst.LOGIN_SHARED_PREFERENCE,
                Context.MODE_PRIVATE
            )
        // A missing key or a null preferences object both yield an empty username.
        username = loginSharedPreferences?.getString(AppConst.LOGIN_PREF_USERNAME, "") ?: ""

        colorAccordingToTheme =
            Common.getColorAccordingToTheme(context, AppConst.FOREGROUND)

        if (AppConst.ENABLE_PROFILE_PICTURE_FEATURE) {
            // The popup exists only to manage the picture, so its button is hidden when the
            // picture feature is off.
            binding?.btMoreOptions?.visibility = View.VISIBLE
        } else {
            binding?.btMoreOptions?.visibility = View.GONE
        }

        // The stored icon index is kept as a string; it becomes drawablePositionInt below, and a
        // parse exception leaves the index at 0.
        val playlistIcon = loginSharedPreferences?.getString(
            AppConst.LOGIN_PREF_PLAYLIST_ICON,
            ""
        )!!
        try {
            drawablePositionInt = Common.parseIntZero(playlistIcon)
        } catch (e: Exception) {
        }

        setupFocusChangeListener()

        //set playlist icon
        setPlaylistIcon()

        setupClickListeners()

        // Initial D-pad focus is on back; its focus listener is already attached, so the text
        // turns white at once.
        binding?.btBack?.requestFocus()

        // The user record is read on the IO dispatcher, and an exception becomes null; the code
        // after withContext runs back on lifecycleScope's main thread, so the view can be updated
        // directly.
        lifecycleScope.launch {
            val userDetails: MultiUserDBModel? =
                withContext(Dispatchers.IO) {
                    try {
                        Common.multiUserDBHandler?.getUserDetails(
                            Common.getUserID(this@MyAccountActivity)
                        )
                    } catch (exception: Exception) {
                        null
                    }
                }

            // A missing record falls back to an empty model, so later reads of currentPlaylist
            // still see a non-null object.
            currentPlaylist = userDetails ?: MultiUserDBModel()

            // Accounts that logged in with codes show their activation code as the name; all
            // others show the stored username.
            val playlistName = if (currentPlaylist.loggedInUsing == AppConst.TYPE_CODES) {
                currentPlaylist.activationCode
            } else {
                username
            }
            binding?.username?.text = playlistName
        }

        // Expiry is stored as a string of epoch seconds; an empty value shows the "unlimited"
        // text.
        val exp = loginSharedPreferences?.getString(AppConst.LOGIN_PREF_EXP_DATE, "") ?: ""

        if (exp.isNotEmpty()) {
            // Starts at -1, but a parse exception leaves it there and the date is still formatted
            // from that value.
            var expiryTimestamp = -1
            try {
                expiryTimestamp = Common.parseIntZero(exp)
            } catch (e: Exception) {
            }
            // The Int is multiplied by 1000L, so the product is a Long and cannot overflow;
            // "86400" gives 86,400,000 ms, shown as "January 02, 1970" in UTC. Locale.US keeps
            // English month names, while the time zone is the device default.
            val expirationDate =
                SimpleDateFormat("MMMM dd, yyyy", Locale.US).format(
                    Date(expiryTimestamp * 1000L)
                )
            binding?.expiryDate?.text = expirationDate
        } else {
            binding?.expiryDate?.text = resources.getString(R.string.unlimited)
        }

        // "0" shows as no and "1" as yes; any other stored value, including the "N/A" default for
        // a missing key, is shown as it is.
        var isTrial =
            loginSharedPreferences?.getString(AppConst.LOGIN_PREF_IS_TRIAL, "N/A") ?: "N/A"

        binding?.isTrial?.let {
            if (isTrial == "0") {
                isTrial = getString(R.string.no)
            } else if (isTrial == "1") {
                isTrial = getString(R.string.yes)
            }
            binding?.isTrial?.text = isTrial
        }

        // Connection counts are shown as stored, with "N/A" when the key is missing.
        binding?.activeConnections?.let {
            val activeConnections =
                loginSharedPreferences?.getString(
                    AppConst.LOGIN_PREF_ACTIVE_CONS,
                    "N/A"
                ) ?: "N/A"
            binding?.activeConnections?.text = activeConnections
        }

        binding?.maxConnections?.let {
            val maxConnections =
                loginSharedPreferences?.getString(
                    AppConst.LOGIN_PREF_MAX_CONNECTIONS,
                    "N/A"
                ) ?: "N/A"
            binding?.maxConnections?.text = maxConnections
        }

        // On back button click of toolbar
        binding?.btBack?.setOnClickListener {
            // Back presses reach this too through performClick in checkPopupMenuVisibility, so
            // closing the screen happens in one place.
            finish()
        }
        AppConst.shouldAnimateFragmentOnResume = false

        // Registered last, after the back button has its click handler, because the callback
        // relies on that handler.
        handleBackPress()
    }

    /**
     * A back press first closes an open popup; only when no popup is showing does it click the
     * back button and finish the activity.
     */
    private fun checkPopupMenuVisibility() {
        if (popupWindow != null && popupWindow!!.isShowing) {
            popupWindow?.dismiss()
        } else {
            binding?.btBack?.performClick()
        }
    }

    /**
     * Android 13+ registers with OnBackInvokedDispatcher at default priority; older versions add a
     * lifecycle-bound OnBackPressedCallback that is always enabled.
     */
    private fun handleBackPress() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT
            ) {
                checkPopupMenuVisibility()
            }
        } else {
            onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    checkPopupMenuVisibility()
                }
            })
        }
    }


    /**
     * Hides any progress loader and unregisters the picture receiver; exceptions are swallowed, so
     * a failed unregister is silent.
     */
    override fun onPause() {
        super.onPause()
        try {
            Common.dismissProgressLoader()
        } catch (exception: Exception) {
        }
        try {
            // Paired with the registration in onResume, so picture broadcasts are handled only
            // while the screen is in the foreground.
            LocalBroadcastManager
                .getInstance(this).unregisterReceiver(
                    this.localBroadcastReceiverUpdatePlaylistPicture
                )
        } catch (e: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            // The action string must match the one the sender broadcasts, or the icon will not
            // refresh.
            LocalBroadcastManager
                .getInstance(this).registerReceiver(
                    this.localBroadcastReceiverUpdatePlaylistPicture,
                    IntentFilter(
                        "playlist_picture_updated_success"
                    )
                )
        } catch (e: Exception) {
        }
    }

    /**
     * The popup uses viewDialogShadow and the permission dialog uses viewDialogShadow2, so closing
     * one does not clear the other's dimming.
     */
    private fun showShadowBehindPopupMenu() {
        binding?.viewDialogShadow?.visibility = View.VISIBLE
    }

    private fun hideShadowBehindPopupMenu() {
        binding?.viewDialogShadow?.visibility = View.GONE
    }

    fun showShadowBehindDialog() {
        binding?.viewDialogShadow2?.visibility = View.VISIBLE
    }

    /**
     * Also resets shouldHideDialogShadow to true whenever the dialog closes.
     */
    fun hideShadowBehindDialog() {
        shouldHideDialogShadow = true
        binding?.viewDialogShadow2?.visibility = View.GONE
    }

    /**
     * Makes the back and three-dot buttons focusable again and moves focus to the three-dot
     * button.
     */
    fun requestFocusOnThreeDots() {
        binding?.btMoreOptions?.isFocusable = true
        binding?.btBack?.isFocusable = true

        binding?.btMoreOptions?.requestFocus()
    }
}
