/*
 * Holds app-wide state and helpers in one object: database handlers and per-launch values assigned
 * from outside, paired getters and setters over one private SharedPreferences file, date
 * formatting and differences, and small view, toast and dialog helpers. Each preference pair reads
 * and writes the same key through prefs(), and apply() updates memory at once, so a getter sees a
 * value its setter has just written. The date helpers share the text form dd/MM/yyyy HH:mm:ss:
 * currentTimeValue and convertTimeStampValue(…, true) produce it, and
 * getTimeDifferenceBetweenTwoDates reads it back. The two dialog helpers build a titleless Dialog,
 * wire its buttons and move focus onto a button after showing it, so a remote's D-pad starts
 * there.
 */
package com.zaldevo.simplestreamingtvboxapp.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.bumptech.glide.Glide
import com.zaldevo.simplestreamingtvboxapp.R
import com.zaldevo.simplestreamingtvboxapp.activity.DashboardTVActivity
import com.zaldevo.simplestreamingtvboxapp.callback.OnBackClickListenerFromDialog
import com.zaldevo.simplestreamingtvboxapp.database.LiveStreamDBHandler
import com.zaldevo.simplestreamingtvboxapp.database.MultiUserDBHandler
import com.zaldevo.simplestreamingtvboxapp.model.PlaylistPictureFile
import java.io.File
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Common {
    /**
     * Every getter and setter below uses this one file name; renaming it would leave all stored
     * settings behind in the old file.
     */
    private const val PREFS = "commonPrefs"
    private const val DATE_FORMAT = "dd/MM/yyyy"
    /**
     * currentTimeValue writes this form and getTimeDifferenceBetweenTwoDates parses it, so
     * changing it alone would make earlier saved values fail to parse and report Int.MAX_VALUE.
     */
    private const val DATE_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss"

    /** Minimum number of channel entries per chunked EPG load. */
    const val chunkSize: Int = 50

    // Created once by BaseActivity.onCreate.
    @JvmField var liveStreamDBHandler: LiveStreamDBHandler? = null
    /**
     * Null until something assigns it; the getter below passes null on, so callers must handle it.
     */
    @JvmField var multiUserDBHandler: MultiUserDBHandler? = null
    /**
     * Stays empty until getDeviceName runs.
     */
    @JvmField var deviceName: String = ""
    /** The per-launch number that the panel md5 check hashes. */
    @JvmField var randomNumber: String? = null

    fun getLiveStreamDBHandler(): LiveStreamDBHandler? = liveStreamDBHandler

    fun getMultiUserDBHandler(): MultiUserDBHandler? = multiUserDBHandler

    /**
     * Rebuilt from Build on every call and cached in deviceName; for example, manufacturer "Maker"
     * and model "Box 2" give "Maker Box 2".
     */
    fun getDeviceName(): String {
        deviceName = Build.MANUFACTURER + " " + Build.MODEL
        return deviceName
    }

    fun getRandomNumber(): String? = randomNumber

    /**
     * Until this runs, randomNumber is null and getRandomNumber returns null.
     */
    fun setRandomNumber(number: String) {
        randomNumber = number
    }

    /**
     * Looked up on every call; Android returns the same SharedPreferences instance for a given
     * name within a process, so all these calls share one in-memory copy.
     */
    private fun prefs(context: Context): SharedPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun getSharedPref(context: Context): SharedPreferences = prefs(context)

    /** The MultiUserDBHandler row id of the current playlist; -1 when none. */
    fun getUserID(context: Context?): Int = if (context == null) -1 else prefs(context).getInt("userID", -1)

    fun setUserID(id: Int, context: Context) {
        // apply() changes memory at once and writes to disk later, so a read right after this sees
        // the new id, but a process kill before the write can lose it.
        prefs(context).edit().putInt("userID", id).apply()
    }

    /** One of AppConst.TYPE_*. */
    fun getCurrentAPPType(context: Context): String? = prefs(context).getString("currentAppType", "")

    /**
     * A null type removes the key, so the getter returns its default again.
     */
    fun setCurrentAPPType(type: String?, context: Context) {
        prefs(context).edit().putString("currentAppType", type).apply()
    }

    fun getOneStreamToken(context: Context): String? = prefs(context).getString("oneStreamToken", "")

    fun setOneStreamToken(token: String, context: Context) {
        prefs(context).edit().putString("oneStreamToken", token).apply()
    }

    /** True from the start of a user's import until it finishes: an import cut off by a kill runs again. */
    fun getAppImportPlaylistContentStatusAfterAppKilledInBGOnHomePress(context: Context, userId: String): Boolean =
        prefs(context).getBoolean("importKilled_$userId", false)

    /**
     * The key is per user: userId "7" uses importKilled_7, so one user's flag never touches
     * another's.
     */
    fun setAppImportPlaylistContentStatusAfterAppKilledInBGOnHomePress(context: Context, userId: String, status: Boolean) {
        prefs(context).edit().putBoolean("importKilled_$userId", status).apply()
    }

    /**
     * A null context reads as disabled rather than throwing.
     */
    fun checkAutoUpdateContentStatus(context: Context?): Boolean =
        context != null && prefs(context).getBoolean("autoUpdateContent", false)

    fun setAutoUpdateContentStatus(context: Context, status: Boolean) {
        prefs(context).edit().putBoolean("autoUpdateContent", status).apply()
    }

    /** With getAutoUpdateContentHoursOrDays: 6 or 12 "hours", 1 "day", 2 or 3 "days". */
    fun getAutoUpdateContentDuration(context: Context): Int = prefs(context).getInt("autoUpdateDuration", 1)

    /**
     * Stored without any check; pairing it with a sensible unit, such as 12 with "hours", is left
     * to the caller.
     */
    fun setAutoUpdateContentDuration(context: Context, value: Int) {
        prefs(context).edit().putInt("autoUpdateDuration", value).apply()
    }

    fun getAutoUpdateContentHoursOrDays(context: Context): String? = prefs(context).getString("autoUpdateUnit", "day")

    fun setAutoUpdateContentHoursOrDays(context: Context, unit: String) {
        prefs(context).edit().putString("autoUpdateUnit", unit).apply()
    }

    /**
     * A null context gives the local mode, the same as an unset preference.
     */
    fun getAppStoragePreferenceMode(context: Context?): String? =
        if (context == null) AppConst.APP_STORAGE_PREF_MODE_LOCAL
        else prefs(context).getString("appStorageMode", AppConst.APP_STORAGE_PREF_MODE_LOCAL)

    fun setAppStoragePreferenceMode(context: Context, mode: String) {
        prefs(context).edit().putString("appStorageMode", mode).apply()
    }

    /** "visible" or "hidden". */
    fun getCollapsibleSidebarMenuVisibilityStatus(context: Context): String? =
        prefs(context).getString("collapsibleSidebarMenu", "visible")

    /** "Panel data changed, fetch it again." */
    fun getSBPPanelAPIUpdateStatus(context: Context): Boolean = prefs(context).getBoolean("sbpPanelApiUpdate", false)

    fun setSBPPanelAPIUpdateStatus(context: Context, status: Boolean) {
        prefs(context).edit().putBoolean("sbpPanelApiUpdate", status).apply()
    }

    fun checkGooglePlayServicesAvailability(context: Context): Boolean = true

    /**
     * Reports whether the overlay permission is granted right now; no prompt is shown.
     */
    fun getDrawOverOtherAppsPermissionStatus(context: Context): Boolean = Settings.canDrawOverlays(context)

    /**
     * uiMode packs several bit fields; masking with UI_MODE_NIGHT_MASK isolates the night bits, so
     * a type bit such as television does not affect the comparison.
     */
    fun getNightMode(context: Context?): Boolean =
        context != null && (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

    /**
     * Each of the 16 digest bytes becomes two lowercase hex digits, so the result is always 32
     * characters; a negative byte is formatted as unsigned, so -1 becomes "ff".
     */
    fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }

    fun showToast(context: Context, message: String?) {
        // A null or empty message shows nothing.
        if (!message.isNullOrEmpty()) Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    fun showLongToast(context: Context, message: String) {
        if (message.isNotEmpty()) Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    /** Today as dd/MM/yyyy. */
    fun currentDateValue(): String = SimpleDateFormat(DATE_FORMAT, Locale.US).format(Date())

    /** Today and now as dd/MM/yyyy HH:mm:ss, the form convertTimeStampValue(…, true) gives. */
    fun currentTimeValue(): String = SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(Date())

    /**
     * Whole days from savedDate to currentDate. A date that does not parse gives Int.MAX_VALUE, so
     * an auto-update runs and writes a valid date again.
     */
    fun getDateDifference(format: SimpleDateFormat, savedDate: String?, currentDate: String): Int = try {
        // Both dates are parsed with the caller's format, and the millisecond gap is divided by
        // one day and rounded, so a daylight-saving hour does not cost a day: 71 hours gives 2.96,
        // which becomes 3. The result is negative when savedDate is later than currentDate.
        Math.round((format.parse(currentDate)!!.time - format.parse(savedDate ?: "")!!.time) / 86_400_000.0).toInt()
    } catch (e: Exception) {
        Int.MAX_VALUE
    }

    /** forComparison: dd/MM/yyyy HH:mm:ss (for getTimeDifferenceBetweenTwoDates); else a display text. */
    fun convertTimeStampValue(timestamp: Long, forComparison: Boolean): String =
        if (forComparison) SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(Date(timestamp))
        else SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault()).format(Date(timestamp))

    /** Whole hours between two dd/MM/yyyy HH:mm:ss values; Int.MAX_VALUE when one does not parse. */
    fun getTimeDifferenceBetweenTwoDates(from: String?, to: String?): Int = try {
        // Long division truncates toward zero, so 90 minutes gives 1 and 59 minutes gives 0; a
        // from later than to gives a negative count.
        val format = SimpleDateFormat(DATE_TIME_FORMAT, Locale.US)
        ((format.parse(to ?: "")!!.time - format.parse(from ?: "")!!.time) / 3_600_000L).toInt()
    } catch (e: Exception) {
        Int.MAX_VALUE
    }

    /** Parses OneStream's ISO-8601 createdAt (e.g. 2025-01-01T00:00:00); null when it does not parse. */
    fun convertOneStreamDateTimeStringToHumanReadableDate(dateTime: String?): Date? = try {
        // The pattern has no zone, so the text is read in the device's default time zone;
        // parse(String) stops at the end of the pattern, so trailing text such as a fraction or a
        // zone suffix is ignored.
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(dateTime ?: "")
    } catch (e: Exception) {
        null
    }

    /** The picture file of a playlist, one per (username, user id). */
    fun checkPlaylistPictureFileExists(context: Context, playlistName: String?, userID: Int): PlaylistPictureFile {
        // userID 3 with playlistName "demo" gives filesDir/playlist_pictures/3_demo.jpg, and the
        // string template writes a null name as "null"; nothing is created here.
        val file = File(context.filesDir, "playlist_pictures/${userID}_$playlistName.jpg")
        // Existence is checked only at this moment; the returned File may be written or deleted
        // afterwards.
        return PlaylistPictureFile(file.exists(), file)
    }

    /**
     * Trims, then parses: " 42 " gives 42, while null, "4.2" or a number beyond Int range give 0.
     */
    fun parseIntZero(text: String?): Int = text?.trim()?.toIntOrNull() ?: 0

    fun getTextSequenceFromHTML(html: String): CharSequence = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)

    fun getColorAccordingToTheme(context: Context?, attr: Int): Int {
        if (context == null) return 0
        val value = TypedValue()
        context.theme.resolveAttribute(attr, value, true)
        // resolveAttribute follows references, so an attribute that points at a colour resource
        // leaves its resourceId, and that colour is loaded for the current theme; a literal colour
        // leaves resourceId 0 and its ARGB value in data.
        return if (value.resourceId != 0) ContextCompat.getColor(context, value.resourceId) else value.data
    }

    fun isSelectedLocaleRTL(context: Context): Boolean =
        TextUtils.getLayoutDirectionFromLocale(context.resources.configuration.locales[0]) == View.LAYOUT_DIRECTION_RTL

    /** The pixel size of `value` dp. */
    fun convertDpToPixel(value: Int, context: Context): Int = (value * context.resources.displayMetrics.density).toInt()

    fun blockFocus(view: ViewGroup?) {
        // No child of the group can take focus until unBlockFocus runs.
        view?.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
    }

    fun unBlockFocus(view: ViewGroup?) {
        // Children can take focus again; the group itself gets focus only when none of them wants
        // it.
        view?.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
    }

    /** Focus comes back to the screen by itself once the failure toast shows; nothing to move. */
    fun changeNavigationFocus(context: Context) {
    }

    /** Common opens no progress loader of its own, so there is nothing to dismiss. */
    fun dismissProgressLoader() {
    }

    fun startDashboardAsFreshInstance(context: Context) {
        // CLEAR_TASK works only together with NEW_TASK; the pair finishes every activity in the
        // dashboard's task first, so Back does not return to earlier screens, and a non-Activity
        // context can also start it.
        context.startActivity(
            Intent(context, DashboardTVActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
    }

    /** A push message: its title, its HTML message and its image when `img` is neither "" nor "null". */
    fun showPushNotificationDataDialog(activity: Activity, title: String, message: String, img: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.custom_layout_push_notification_data)
        dialog.findViewById<TextView>(R.id.tv_push_title).text = title
        dialog.findViewById<TextView>(R.id.tv_push_message).text = getTextSequenceFromHTML(message)
        // Checks for the literal text "null" as well as an empty string, and keeps the image view
        // hidden in both cases.
        if (img != "" && img != "null") {
            val image = dialog.findViewById<ImageView>(R.id.iv_push_image)
            image.visibility = View.VISIBLE
            // Glide ties the load to the activity's lifecycle.
            Glide.with(activity).load(img).into(image)
        }
        val close = dialog.findViewById<View>(R.id.btn_push_close)
        close.setOnClickListener { dialog.dismiss() }
        dialog.show()
        // Focus is requested after show(), so the remote's first key press lands on Close.
        close.requestFocus()
    }

    /** Exit confirmation: Exit → onPositiveButtonClickedFromDialog; Cancel or BACK → onCancelButtonClickedFromDialog. */
    fun showAppExitDialog(activity: Activity, listener: OnBackClickListenerFromDialog) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.custom_layout_exit_app)
        val btnExit = dialog.findViewById<View>(R.id.btn_exit)
        val btnCancel = dialog.findViewById<View>(R.id.btn_cancel)
        val tvPositive = dialog.findViewById<TextView>(R.id.tv_positive_button)
        val tvNegative = dialog.findViewById<TextView>(R.id.tv_negative_button)
        dialog.findViewById<TextView>(R.id.container_top)?.text = activity.getString(R.string.exit_app_title)
        dialog.findViewById<TextView>(R.id.title_exit_app)?.text = activity.getString(R.string.exit_app_message)
        tvPositive?.text = activity.getString(R.string.exit_app_positive)
        tvNegative?.text = activity.getString(R.string.cancel)
        // One listener serves both buttons: it compares the view with btnExit to pick the matching
        // label, which is white while its button has focus and the theme's colorOnSurface
        // otherwise.
        val focusColours = View.OnFocusChangeListener { v, hasFocus ->
            (if (v == btnExit) tvPositive else tvNegative)?.setTextColor(
                if (hasFocus) ContextCompat.getColor(activity, R.color.white)
                else getColorAccordingToTheme(activity, com.google.android.material.R.attr.colorOnSurface)
            )
        }
        btnExit?.onFocusChangeListener = focusColours
        btnCancel?.onFocusChangeListener = focusColours
        // The Cancel button calls cancel(), which fires this same listener, so Cancel and BACK
        // both reach onCancelButtonClickedFromDialog once.
        dialog.setOnCancelListener { listener.onCancelButtonClickedFromDialog() }
        btnCancel?.setOnClickListener { dialog.cancel() }
        btnExit?.setOnClickListener {
            // dismiss() rather than cancel(), so the cancel listener does not also fire on Exit.
            dialog.dismiss()
            listener.onPositiveButtonClickedFromDialog()
        }
        dialog.show()
        // Focus starts on Cancel, so a first OK press closes the dialog rather than exiting.
        btnCancel?.requestFocus()
    }
}
