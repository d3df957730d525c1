/*
 * Shows the saved user profiles as a wrapping grid of cards that always ends with an add-playlist
 * card, and runs the dialogs around that grid. onCreate sets the theme-dependent visuals and opens
 * the two preference stores. It then calls setMultiUserAdapter, which copies rows from the
 * multi-user database handler on the IO dispatcher and hands them to MultiUserAdapter on Main.
 * While the screen is resumed, the local broadcast playlist_picture_updated_success reruns that
 * build. Opening the files chooser goes through checkStoragePermissions, and back presses open an
 * exit dialog whose buttons call back into this activity.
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
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.window.OnBackInvokedDispatcher
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DefaultItemAnimator
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.zaldevo.simplestreamingtvboxapp.R
import com.zaldevo.simplestreamingtvboxapp.adapter.MultiUserAdapter
import com.zaldevo.simplestreamingtvboxapp.callback.OnBackClickListenerFromDialog
import com.zaldevo.simplestreamingtvboxapp.databinding.ActivityMultiuserBinding
import com.zaldevo.simplestreamingtvboxapp.model.MultiUserDBModel
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import com.zaldevo.simplestreamingtvboxapp.utils.Common
import com.zaldevo.simplestreamingtvboxapp.utils.FilesChooserDialog
import java.util.Random
import kotlin.system.exitProcess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements OnBackClickListenerFromDialog so that Common.showAppExitDialog, which receives this
 * activity twice, can report the exit and cancel buttons back to onPositiveButtonClickedFromDialog
 * and onCancelButtonClickedFromDialog.
 */
class MultiUserActivity : BaseActivity(), OnBackClickListenerFromDialog {
    /**
     * Every view access goes through safe calls on this property, so while it is null those calls
     * simply do nothing.
     */
    var binding: ActivityMultiuserBinding? = null
    /**
     * Filled by deviceVersion with the release string and a version-code field name.
     */
    private var reqString: String? = null
    var progressDialog: CustomDialogProgressLoader? = null
    private lateinit var context: Context
    private var version: String? = null
    private var loginPreferencesSharedPref: SharedPreferences? = null
    private var settingsPreferencesSharedPref: SharedPreferences? = null
    var adapterMultiUser: MultiUserAdapter? = null
    private var multiUserList = ArrayList<MultiUserDBModel>()
    /**
     * Sent to the adapter together with the refreshed list whenever the grid is rebuilt after the
     * first load.
     */
    var selectedItemPosition = 0
    /**
     * The profile that is handed to the files chooser; it stays an empty model until something
     * assigns it.
     */
    var selectedUserOnLongClick: MultiUserDBModel = MultiUserDBModel()
    /**
     * Used on API 33 and above, where READ_MEDIA_IMAGES is asked for through a multi-permission
     * request that returns a map of permission names to grant results.
     */
    private val requestPermissionLauncherTiramisu =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissions ->
            try {
                // A grant opens the chooser and returns at once; an exception from reading the map
                // is swallowed and falls through to the denial handling below.
                if (permissions != null && permissions[Manifest.permission.READ_MEDIA_IMAGES] == true) {
                    showFilesChooserDialog()
                    return@registerForActivityResult
                }
            } catch (e: Exception) {
            }
            // The rationale check is true while the system still lets the app explain and ask
            // again, which leads to the justification dialog; otherwise only a long toast is
            // shown.
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES)) {
                val list = arrayListOf<String>(getString(R.string.photos))
                showPermissionsJustificationDialog(list)
            } else if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES)) {
                Common.showLongToast(
                    this@MultiUserActivity,
                    getString(R.string.storage_permissions_required)
                )
            } else {
                val list = arrayListOf<String>(getString(R.string.photos))
                showPermissionsJustificationDialog(list)
            }
        }

    /**
     * Used below API 33, with the same grant, rationale and toast flow as above but for
     * READ_EXTERNAL_STORAGE and the files-and-media label.
     */
    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            showFilesChooserDialog()
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            val list = arrayListOf<String>(getString(R.string.files_and_media))
            showPermissionsJustificationDialog(list)
        } else if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Common.showLongToast(
                this@MultiUserActivity,
                getString(R.string.storage_permissions_required)
            )
        } else {
            val list = arrayListOf<String>(getString(R.string.files_and_media))
            showPermissionsJustificationDialog(list)
        }
    }

    /**
     * The binding is inflated before any view is touched, and context is assigned before
     * appVersionName, which reads the lateinit context and would throw if it ran first.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMultiuserBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        context = this@MultiUserActivity

        try {
            // The night-mode check picks which of the two logo drawables is shown, and any failure
            // leaves the logo from the layout in place.
            if (Common.getNightMode(this)) {
                binding?.ivLogo?.setImageResource(R.drawable.logo_multi_user_import_screen)
            } else {
                binding?.ivLogo?.setImageResource(R.drawable.logo_multi_user_import_screen_dark)
            }
        } catch (e: Exception) {
        }
        if (AppConst.useCustomAppBackgrounds) {
            binding?.clMainContainer?.setBackgroundResource(R.drawable.custom_bg)
        }
        if (!AppConst.useColorPickerEffect) {
            binding?.backgroundOverlay?.visibility = View.GONE
        }
        appVersionName()
        deviceVersion()
        Common.deviceName
        // Stores a new random number in Common each time the screen is created.
        GetRandomNumber()
        binding?.rvMultiuser?.isNestedScrollingEnabled = false
        // Both preference stores are opened before the grid is built because MultiUserAdapter
        // receives them in its constructor.
        this.loginPreferencesSharedPref = getSharedPreferences(
            AppConst.LOGIN_SHARED_PREFERENCE,
            MODE_PRIVATE
        )
        this.settingsPreferencesSharedPref = getSharedPreferences(
            AppConst.SETTINGS_SHARED_PREFERENCE,
            MODE_PRIVATE
        )
        setMultiUserAdapter(true)
        handleBackPress()
        // Any notification dialog passed in the intent is scheduled last, after the grid build has
        // been launched.
        checkIntentDataAndShow()
    }

    private fun checkIntentDataAndShow() {
        /* Shows a dialog with the title, message and optional image passed in the intent extras */
        try {
            if (intent != null) {
                // Both title and message extras must be present; img is optional and stays empty
                // when missing or null.
                if (intent.hasExtra("title") && intent.hasExtra(
                        "message"
                    )
                ) {
                    var message = ""
                    var title = ""
                    var imgTitle = ""
                    if (intent.getStringExtra("title") != null) {
                        title = intent.getStringExtra("title")!!
                    }
                    if (intent.getStringExtra("message") != null) {
                        message = intent.getStringExtra("message")!!
                    }
                    if (intent.hasExtra("img") && intent.getStringExtra(
                            "img"
                        ) != null
                    ) {
                        imgTitle = intent.getStringExtra("img")!!
                    }
                    // If either the title or the message is empty, nothing is shown; otherwise the
                    // dialog is posted on the main looper to run 500 ms later.
                    if (title.isNotEmpty() && message.isNotEmpty()) {
                        Handler(Looper.getMainLooper()).postDelayed(
                            {
                                Common.showPushNotificationDataDialog(
                                    this@MultiUserActivity,
                                    title,
                                    message,
                                    imgTitle
                                )
                            }, 500
                        )
                    }
                }
            }
        } catch (ignored: Exception) {
        }
    }

    /*
    Function to handle back press, shows the app exit dialog
     */
    private fun handleBackPress() {
        // From API 33 the back gesture goes through OnBackInvokedDispatcher; older versions use an
        // AndroidX callback that is enabled from the start and tied to this activity's lifecycle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT
            ) {
                showAppExitDialog()
            }
        } else {
            onBackPressedDispatcher.addCallback(
                this,
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {

                        showAppExitDialog()
                    }
                }
            )
        }
    }

    /**
     * The shadow is shown first; onCancelButtonClickedFromDialog hides it again if the user stays
     * on this screen.
     */
    private fun showAppExitDialog() {
        showShadowBehindDialog()
        Common.showAppExitDialog(this, this)
    }

    /**
     * Reads the version name through context, so it must run after onCreate assigns context; if
     * the package lookup fails, version stays null.
     */
    fun appVersionName() {
        val pInfo: PackageInfo
        try {
            pInfo =
                context.packageManager.getPackageInfo(packageName, 0)
            version = pInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * From API 30 the chooser is opened with chooseDirectoryNew, and older versions call
     * chooseDirectory with an extra leading argument; both pass the lifecycle scope and
     * selectedUserOnLongClick, and any exception means no chooser appears.
     */
    private fun showFilesChooserDialog() {
        try {
            val filesChooserDialog = FilesChooserDialog(this)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                filesChooserDialog.chooseDirectoryNew(
                    "multi-user",
                    lifecycleScope,
                    selectedUserOnLongClick
                )
                return
            }
            filesChooserDialog.chooseDirectory(
                "",
                "multi-user",
                lifecycleScope,
                selectedUserOnLongClick
            )
        } catch (e: Exception) {
        }
    }

    /**
     * The dismiss listener is set after show, so the shadow is hidden however the dialog closes,
     * including from its own cancel button.
     */
    private fun showPermissionsJustificationDialog(list: ArrayList<String>) {
        val dialog: Dialog = CustomDialogPermissionsRequired(this, list)
        dialog.show()
        dialog.setOnDismissListener { hideShadowBehindDialog() }
        showShadowBehindDialog()
    }

    /**
     * Below API 23 there are no runtime permissions and the chooser opens at once. From 23 to 32
     * READ_EXTERNAL_STORAGE is checked, and from 33 READ_MEDIA_IMAGES. If the permission is
     * already granted the chooser opens directly; otherwise the matching launcher asks for it and
     * its callback continues the flow.
     */
    fun checkStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    when {
                        ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.READ_MEDIA_IMAGES
                        ) == PackageManager.PERMISSION_GRANTED -> {

                            // You can use the API that requires the permission.
                            showFilesChooserDialog()

                        }
                        else -> {
                            // You can directly ask for the permission.
                            requestPermissionLauncherTiramisu.launch(
                                arrayOf(
                                    Manifest.permission.READ_MEDIA_IMAGES
                                )
                            )
                        }
                    }
                } else {
                    when {
                        ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ) == PackageManager.PERMISSION_GRANTED -> {

                            // You can use the API that requires the permission.
                            showFilesChooserDialog()

                        }
                        else -> {
                            // You can directly ask for the permission.
                            requestPermissionLauncher.launch(
                                Manifest.permission.READ_EXTERNAL_STORAGE
                            )
                        }
                    }

                }
            } catch (e: Exception) {
            }
        } else showFilesChooserDialog()
    }

    /**
     * nextInt(8378600) returns 0 to 8378599, so after adding 10000 the stored value lies between
     * 10000 and 8388599 and is saved as a string.
     */
    fun GetRandomNumber() {
        val r = Random()
        val randomNumber = r.nextInt(8378600) + 10000
        Common.setRandomNumber(randomNumber.toString())
    }

    /**
     * Reflects over the public fields of Build.VERSION_CODES, takes the field at index SDK_INT and
     * joins its name to the release string with one space.
     */
    fun deviceVersion() {
        reqString = Build.VERSION.RELEASE+ " " + Build.VERSION_CODES::class.java.fields.get(
            Build.VERSION.SDK_INT
        ).name
    }

    /**
     * Finishes this activity and then ends the whole process with status 0, so nothing else in the
     * app remains running.
     */
    override fun onPositiveButtonClickedFromDialog() {
        finish()
        exitProcess(0)

    }

    /**
     * Cancelling the exit dialog only removes the shadow that showAppExitDialog put up.
     */
    override fun onCancelButtonClickedFromDialog() {
        hideShadowBehindDialog()
    }

    /**
     * viewDialogShadow2 is used for popup menus and is separate from viewDialogShadow, which is
     * used for dialogs, so the two can be toggled independently.
     */
    fun hideShadowBehindPopupMenu() {
        binding?.viewDialogShadow2?.visibility = View.GONE
    }

    fun showShadowBehindPopupMenu() {
        binding?.viewDialogShadow2?.visibility = View.VISIBLE
    }

    fun showShadowBehindDialog() {
        binding?.viewDialogShadow?.visibility = View.VISIBLE
    }

    fun hideShadowBehindDialog() {
        binding?.viewDialogShadow?.visibility = View.GONE
    }

    /**
     * Unregistering here pairs with the registration in onResume, so picture updates are only
     * handled while the screen is resumed; the try swallows the error if the receiver was never
     * registered.
     */
    override fun onPause() {
        super.onPause()
        try {
            Common.dismissProgressLoader()
        } catch (ignored: Exception) {
        }
        try {
            LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(localBroadcastReceiverUpdatePlaylistPicture)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Registering on each resume means a picture changed on another screen is picked up once this
     * broadcast arrives, by rebuilding the list.
     */
    override fun onResume() {
        super.onResume()
        try {
            LocalBroadcastManager.getInstance(this).registerReceiver(
                localBroadcastReceiverUpdatePlaylistPicture,
                IntentFilter("playlist_picture_updated_success")
            )
        } catch (ignored: Exception) {
        }
    }

    //region ** get currently focused view
    fun returnCurrentlyFocusedView(): View? {
        // May return null when no view in the window has focus.
        return currentFocus
    }
    //endregion

    //region ** set users data to multi user adapter
    fun setMultiUserAdapter(
        isFirstTime: Boolean
    ) {
        // The user rows are snapshotted on the calling thread before the coroutine starts, and the
        // forced unwrap throws if the handler or its user list is null.
        val tempUsersList = ArrayList<MultiUserDBModel>()
        tempUsersList.addAll(Common.getMultiUserDBHandler()?.allUsers!!)
        lifecycleScope.launch(Dispatchers.Main) {
            // The rows are built off the main thread in a list of their own; the adapter's list is
            // only replaced back on Main, so overlapping refreshes neither mix nor double it.
            val loadedUsers = ArrayList<MultiUserDBModel>()
            withContext(Dispatchers.IO) {
                try {
                    for(user in tempUsersList) {
                        // Each row is copied into a fresh model, and a row whose copy throws is
                        // skipped without stopping the others.
                        val multiUser = MultiUserDBModel()
                        try {
                            multiUser.name = user.name
                            multiUser.username = user.username
                            multiUser.password = user.password
                            multiUser.magportal = user.magportal
                            multiUser.magportal2 = user.magportal2
                            multiUser.loggedInUsing = user.loggedInUsing
                            multiUser.type = user.type
                            multiUser.playlistIcon = user.playlistIcon
                            if (AppConst.ENABLE_PROFILE_PICTURE_FEATURE) {
                                // The id falls back to -1 when there is no database handler and is
                                // then used to look up the picture file.
                                val autoId = Common.getMultiUserDBHandler()?.getAutoIdLoggedInUser(
                                    user.name,
                                    user.username,
                                    user.password,
                                    user.magportal,
                                    user.loggedInUsing,
                                    user.magportal2
                                ) ?: -1
                                // The path is kept only when the lookup reports that the file
                                // exists and its path is a regular file; otherwise the picture is
                                // an empty string. The lookup is called once for each of these
                                // checks.
                                multiUser.playlistPicture =
                                    if (Common.checkPlaylistPictureFileExists(
                                            this@MultiUserActivity,
                                            user.username,
                                            autoId
                                        ).isFileExists
                                        && Common.checkPlaylistPictureFileExists(
                                            this@MultiUserActivity,
                                            user.username,
                                            autoId
                                        ).filePath.isFile
                                    ) Common.checkPlaylistPictureFileExists(
                                        this@MultiUserActivity,
                                        user.username,
                                        autoId
                                    ).filePath.path else ""
                            } else multiUser.playlistPicture = ""
                            loadedUsers.add(multiUser)
                        } catch (ignored: Exception) {
                        }
                    }
                } catch (ignored: Exception) {
                }
            }
            // Clearing and refilling keeps the same list object that was handed to the adapter
            // when it was created.
            multiUserList.clear()
            multiUserList.addAll(loadedUsers)
            // Add dummy object to end of items
            val multiUser = MultiUserDBModel(
                "",
                "",
                "",
                "",
                "add_playlist",
                "",
                "",
                "",
                "box_add_playlist",
                "",
                ""
            )
            // The placeholder marked add_playlist and box_add_playlist is always appended last;
            // for example, three saved users give four items, with the add card at index 3.
            multiUserList.add(multiUser)
            // Only the first call creates the adapter and layout manager; later calls just push
            // the new list into the existing adapter.
            if (isFirstTime) {
                //Setting up data to recycler view
                try {
                    // Any exception while wiring the grid is swallowed, which leaves the recycler
                    // without an adapter and adapterMultiUser null.
                    adapterMultiUser = MultiUserAdapter(
                        this@MultiUserActivity,
                        multiUserList,
                        binding?.clMainContainer!!,
                        binding?.ivLogo,
                        loginPreferencesSharedPref,
                        settingsPreferencesSharedPref,
                        lifecycleScope
                    )
                    // Items are laid out in rows that wrap onto new lines and are centred on both
                    // axes, so the cards fill as many rows as the screen width needs.
                    val flexboxLayoutManager = FlexboxLayoutManager(this@MultiUserActivity)
                    flexboxLayoutManager.setJustifyContent(JustifyContent.CENTER)
                    flexboxLayoutManager.setAlignItems(AlignItems.CENTER)
                    flexboxLayoutManager.setFlexDirection(FlexDirection.ROW)
                    flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP)
                    binding?.rvMultiuser?.layoutManager = flexboxLayoutManager
                    binding?.rvMultiuser?.itemAnimator = DefaultItemAnimator()
                    binding?.rvMultiuser?.adapter = adapterMultiUser
                } catch (e: Exception) {
                }
            } else if (adapterMultiUser != null) {
                // A refresh happens only when an adapter exists and reports at least one item, and
                // it passes selectedItemPosition together with the list.
                if (adapterMultiUser?.itemCount!! > 0) {
                    adapterMultiUser?.updateDataSet(multiUserList, selectedItemPosition)
                }
            }
        }
    }

    /*
    Reloads the users list when a playlist picture is updated
     */
    private val localBroadcastReceiverUpdatePlaylistPicture: BroadcastReceiver
            = object : BroadcastReceiver() {
        // Every matching broadcast rebuilds the grid through the path that keeps the existing
        // adapter.
        override fun onReceive(context: Context, intent: Intent) {
            setMultiUserAdapter(false)
        }
    }

    /**
     * Explains a denied storage or media permission by listing the needed permission labels and
     * the steps for granting them in system settings; only its cancel button is shown.
     */
    class CustomDialogPermissionsRequired : Dialog {
        private val activity: Activity
        var btnCancel: LinearLayout? = null
        var btnExit: LinearLayout? = null
        var tvPositiveButton: TextView? = null
        var tvNegativeButton: TextView? = null
        var tvTitle: TextView? = null
        var tvMessage: TextView? = null
        var tvInstructions: TextView? = null
        private val permissionList: ArrayList<String>

        /**
         * The activity is kept for the dialog and the label list is stored for building the
         * message in onCreate.
         */
        constructor(activity: Activity,permissionList: ArrayList<String>) : super(activity) {
            this.activity = activity
            this.permissionList = permissionList
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // The view lookups run only in onCreate, after setContentView, so the view fields stay
            // null until the dialog is first shown.
            setContentView(R.layout.custom_layout_storage_permissions_required)
            btnExit = findViewById(R.id.btn_exit)
            btnCancel = findViewById(R.id.btn_cancel)
            tvPositiveButton = findViewById(R.id.tv_positive_button)
            tvNegativeButton = findViewById(R.id.tv_negative_button)
            tvTitle = findViewById(R.id.tv_title)
            tvMessage = findViewById(R.id.tv_message)
            tvInstructions = findViewById(R.id.tv_instructions)
            tvTitle?.text = context.getString(R.string.permission_required)
            val stringBuilder =  StringBuilder()
            // Each label becomes its own line made of an arrow, the label and a newline; an empty
            // list leaves the builder empty, and the result fills the summary string resource.
            if(permissionList.isNotEmpty()) {
                for (permission in permissionList){
                    stringBuilder.append("-> $permission").append("\n")
                }
            }
            val permissionsSubstring = stringBuilder.toString()
            val summary: String = context.getString(
                R.string.app_requires_below_permissions_to_read_photos_from_device,
                permissionsSubstring
            )

            // The steps are joined from five string resources with the app name and a literal
            // bold-close and line-break markup in between, and the result is rendered as HTML by
            // Common.getTextSequenceFromHTML.
            val instructions: String =
                        context.getString(R.string._1_open_tv_b_settings_b_br) +
                        context.getString(R.string._2_navigate_to_b_apps_b_br) +
                        context.getString(R.string._3_select_b )+
                        context.getString(R.string.app_name) + ".</b><br>" +
                        context.getString(R.string._4_navigate_to_b_permissions_b_br) +
                        context.getString(R.string._5_allow_required_permission_s)

            tvMessage?.text = summary
            tvInstructions?.text = Common.getTextSequenceFromHTML(instructions)
            // The exit button is hidden and focus goes to cancel, so a remote's select key hits
            // cancel first; the click dismisses the dialog, which fires the activity's dismiss
            // listener.
            btnExit?.visibility = View.GONE
            btnCancel?.onFocusChangeListener = OnFocusChangeAccountListener()
            btnCancel?.requestFocus()

            //Canceling Dialog
            btnCancel?.setOnClickListener { dismiss() }
        }

        /**
         * The button is matched by its view tag, btn_exit or btn_cancel, from the layout; a
         * focused button's label turns white, and an unfocused one uses the theme foreground
         * colour. Here it is attached only to the cancel button.
         */
        inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                try {
                    if (hasFocus) {
                        val color = ResourcesCompat.getColor(context.resources, R.color.white, null)
                        if (v != null && v.tag == "btn_exit") {
                            tvPositiveButton?.setTextColor(color)
                        } else if (v != null && v.tag == "btn_cancel") {
                            tvNegativeButton?.setTextColor(color)
                        }
                    } else {
                        val color = Common.getColorAccordingToTheme(context, AppConst.FOREGROUND)
                        if (v != null && v.tag == "btn_exit") {
                            tvPositiveButton?.setTextColor(color)
                        } else if (v != null && v.tag == "btn_cancel") {
                            tvNegativeButton?.setTextColor(color)
                        }
                    }
                } catch (ignored: Exception) {
                }
            }
        }
    }

    /**
     * Creates a new loader each time, makes it ignore cancel and outside touches, and adds a
     * BackKeyListener after showing it; any failure is swallowed and no loader appears.
     */
    fun showProgressLoader(activity: Activity, message: String) {
        try {
            progressDialog = CustomDialogProgressLoader(activity, message)
            progressDialog!!.setCancelable(false)
            progressDialog?.setCanceledOnTouchOutside(false)
            progressDialog?.show()
            progressDialog?.setOnKeyListener(BackKeyListener())
        } catch (ignored: Exception) {
        }
    }

    /**
     * Dismisses only when a loader exists and is still showing, so calling this twice or before
     * any show does nothing.
     */
    fun dismissProgressLoader() {
        try {
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * When the message is empty, the text from the custom_progress_loader layout is left as it is.
     */
    class CustomDialogProgressLoader(activity: Activity, val message: String) :
        Dialog(activity) {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_progress_loader)
            val tvMessage = findViewById<TextView>(R.id.progress_message)
            if (message.isNotEmpty()) {
                tvMessage.text = message
            }
        }
    }

}
