/*
 * Receives push messages and either shows them as a card drawn over other apps or, for two fixed
 * titles, treats them as a signal to refresh update status instead of showing anything.
 * handleIntent lets the library process each intent, then goes on only when this process is
 * neither foreground nor visible; onMessageReceived covers the other case. Each path sets
 * isViewNotificationClickedWhenAppForeground before calling showPushNotificationDialog, and
 * onOkClick later reads that flag to choose between a local broadcast and starting SplashActivity.
 * The card, its auto-dismiss countdown and removeWindow all share the countdownTimer field, so
 * removing a card also cancels its pending dismissal.
 */
package com.zaldevo.simplestreamingtvboxapp.notifications

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.TargetApi
import android.app.ActivityManager
import android.content.Intent
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.zaldevo.simplestreamingtvboxapp.R
import com.zaldevo.simplestreamingtvboxapp.activity.SplashActivity
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import com.zaldevo.simplestreamingtvboxapp.utils.Common
import com.zaldevo.simplestreamingtvboxapp.utils.CustomWorkManagerClass
import com.zaldevo.simplestreamingtvboxapp.utils.SmartersLog

import java.util.HashSet

class MyFirebaseMessagingService() : FirebaseMessagingService() {
    /**
     * Tag of the control that last gained focus, written by OnFocusChangeAccountListener.
     */
    private var selectedButton = ""
    /**
     * Set to true by onMessageReceived and to false by handleIntent; onOkClick reads it to decide
     * where the message content goes.
     */
    private var isViewNotificationClickedWhenAppForeground = false

    /**
     * 10 * 1000 gives 10,000 ms before the fade starts, and the 1,000 ms step makes onTick run
     * about once a second, ten times in all.
     */
    private var NOTIFICATION_AUTO_DISMISS_AFTER_MILLIS: Long = 10 * 1000
    private var NOTIFICATION_TIMER_STEP_COUNT: Long = 1 * 1000
    /**
     * Non-null from startAutoDismissTimer until removeWindow cancels it and clears it.
     */
    private var countdownTimer: CountDownTimer? = null
    /**
     * Each field is read null-safely, so a message without a notification part or a custombody
     * entry still reaches the card with empty strings.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        SmartersLog.e("firebasee", "onMessageReceived() called")
        try {
            var title = remoteMessage.notification?.title ?: ""
            var message = remoteMessage.notification?.body ?: ""
            // The custombody data entry is what later travels on as messageTextHTML, separate from
            // the visible body text.
            var customBody = remoteMessage.data["custombody"] ?: ""
            // A message without an image passes "" on.
            var image = remoteMessage.notification?.imageUrl?.toString() ?: ""

            // Either fixed title marks a control message that is never shown: the update status is
            // stored, and a local broadcast tells any registered receiver to reload announcements.
            if (title.equals("8333whmcssmarters156168514", ignoreCase = true)
                || title.equals("This app has been updated in the background.", ignoreCase = true)) {
                Common.setSBPPanelAPIUpdateStatus(this, true)
                val actionReceived = Intent(AppConst.ACTION_UPDATE_SBP_ANNOUNCEMENTS)
                actionReceived.action = AppConst.ACTION_UPDATE_SBP_ANNOUNCEMENTS
                LocalBroadcastManager.getInstance(this).sendBroadcast(actionReceived)
            } else {
                // Marks this card as coming from the foreground path, so OK broadcasts to the
                // running UI instead of launching a screen.
                isViewNotificationClickedWhenAppForeground = true
                SmartersLog.e("push_noti", "showing push notification dialog")
                showPushNotificationDialog(title, message, customBody, image)
            }
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * The token is only handed to the base class and is not stored or sent anywhere here.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }

    override fun handleIntent(intent: Intent) {
        super.handleIntent(intent)

        // getMyMemoryState fills in the importance of this process; FOREGROUND or VISIBLE yields
        // "foreground", and any other importance or any exception yields "".
        val currentProcessValue = try {
            val appProcessInfo = ActivityManager.RunningAppProcessInfo()
            ActivityManager.getMyMemoryState(appProcessInfo)
            if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) "foreground" else ""
        } catch (e: java.lang.Exception) {
            ""
        }

        try {
            // Foreground or visible processes stop here, so this path only builds a card while the
            // app is not in front.
            if (currentProcessValue.equals("foreground")) {
                return
            }
        } catch (e: java.lang.Exception) {
            return
        }

        SmartersLog.e("firebasee", "handleIntent() called")
        if (intent == null) return
        try {
            if (intent.extras == null) return
            if (intent.extras?.keySet() == null) return
            var title = ""
            var message = ""
            var customBody = ""
            var image = ""
            // The gcm.notification.* keys hold the notification fields in the raw intent extras;
            // keys are matched case-insensitively, and null values are skipped, so the field keeps
            // "".
            val extras = intent.extras?.keySet() ?: HashSet()
            val keys: Iterator<String> = extras.iterator()
            while (keys.hasNext()) {
                val key = keys.next()
                val value = intent.extras?.get(key)
                if (key.equals("gcm.notification.title", ignoreCase = true) && value != null) {
                    title = value.toString()
                } else if (key.equals("gcm.notification.body", ignoreCase = true) && value != null) {
                    message = value.toString()
                } else if (key.equals("custombody", ignoreCase = true) && value != null) {
                    customBody = value.toString()
                } else if (key.equals("gcm.notification.image", ignoreCase = true) && value != null) {
                    image = value.toString()
                }
            }

            // Only the background-update title is checked on this path, and instead of a broadcast
            // it enqueues a one-time CustomWorkManagerClass request through WorkManager.
            if (title.equals("This app has been updated in the background.", ignoreCase = true)) {
                Common.setSBPPanelAPIUpdateStatus(this, true)
                try {
                    val oneTimeRequestFetchUserSBPStatus = OneTimeWorkRequest.Builder(CustomWorkManagerClass::class.java).build()
                    WorkManager.getInstance(applicationContext).enqueue(oneTimeRequestFetchUserSBPStatus)
                } catch (e: java.lang.Exception) {
                }
            } else {
                // False makes OK start SplashActivity with the content, since the app was not in
                // front.
                isViewNotificationClickedWhenAppForeground = false
                showPushNotificationDialog(title, message, customBody, image)
            }
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Nothing happens below API 23 or without the draw-over-other-apps permission. Otherwise the
     * card is built in a task posted to the main looper, because views and WindowManager must be
     * touched on the UI thread.
     */
    @TargetApi(Build.VERSION_CODES.M)
    fun showPushNotificationDialog(title: String, message: String, messageTextHTML: String, image: String) {
        SmartersLog.e("push_noti", "inside showPushNotificationDialog()")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
            Handler(Looper.getMainLooper()).post {
                try {
                    val windowManager = getSystemService(WINDOW_SERVICE) as WindowManager

                    SmartersLog.e("push_noti", "creating push notification dialog")

                    // API 26 and later require TYPE_APPLICATION_OVERLAY; TYPE_PHONE is used before
                    // that. Without FLAG_NOT_FOCUSABLE the card can take key focus for D-pad and
                    // back-key handling, while FLAG_NOT_TOUCH_MODAL passes touches outside it to
                    // the windows behind.
                    val windowManagerLayoutParam = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        WindowManager.LayoutParams(
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                            PixelFormat.TRANSPARENT
                        )
                    } else {
                        WindowManager.LayoutParams(
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.TYPE_PHONE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                            PixelFormat.TRANSPARENT
                        )
                    }

                    // Anchors the card at the top end corner: 0 px from the end edge and 100 px
                    // down from the top.
                    windowManagerLayoutParam.gravity = Gravity.TOP or Gravity.END

                    windowManagerLayoutParam.x = 0

                    windowManagerLayoutParam.y = 100
                    // Declared before the wrapper so its key handler can capture them; they are
                    // assigned only after inflation.
                    var rootContainer:ConstraintLayout? = null
                    var notificationView: View? = null
                    var btnOK: TextView? = null

                    // Closes the notification window when the back key is released
                    val window = object : LinearLayout(this) {
                        // Other keys go to the default dispatch so D-pad navigation between the
                        // buttons still works; returning true consumes the back key.
                        override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
                            if (event != null && event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                                removeWindow(rootContainer, windowManager, notificationView)
                                return true
                            }

                            return super.dispatchKeyEvent(event)
                        }
                    }
                    // Inflating with the wrapper as root attaches the layout to it and returns the
                    // wrapper itself, so the view added to WindowManager is the one whose
                    // dispatchKeyEvent handles back.
                    notificationView = View.inflate(this, R.layout.layout_push_notification_tv, window)

                     rootContainer = notificationView?.findViewById(R.id.root_container)
                    var tvTitle = notificationView?.findViewById<TextView>(R.id.tv_title)
                    var tvMessage = notificationView?.findViewById<TextView>(R.id.tv_message)
                    btnOK = notificationView?.findViewById<TextView>(R.id.btn_ok)
                    var btnDismiss = notificationView?.findViewById<TextView>(R.id.btn_dismiss)
                    var optionsMenu = notificationView?.findViewById<LinearLayout>(R.id.options_menu)

                    // Focusable so the D-pad can move between the three controls; the listener
                    // then swaps their focused and unfocused styles.
                    btnOK?.isFocusable = true
                    btnDismiss?.isFocusable = true
                    optionsMenu?.isFocusable = true

                    tvTitle?.text = title
                    tvMessage?.text = message

                    btnOK?.onFocusChangeListener = OnFocusChangeAccountListener()
                    btnDismiss?.onFocusChangeListener = OnFocusChangeAccountListener()
                    optionsMenu?.onFocusChangeListener = OnFocusChangeAccountListener()

                    btnDismiss?.setOnClickListener {
                        removeWindow(rootContainer, windowManager, notificationView)
                    }

                    btnOK?.setOnClickListener {
                        // The custom body, not the displayed message, is what OK passes on.
                        onOkClick(rootContainer, windowManager, notificationView, title, messageTextHTML, image, it)
                    }

                    optionsMenu?.setOnClickListener {
                        SmartersLog.e("push_noti", "options menu clicked")
                        popupWindow(it, rootContainer, windowManager, notificationView)
                    }

                    // If addView fails, the error is swallowed and the code still requests focus
                    // and starts the countdown.
                    try {
                        windowManager.addView(notificationView, windowManagerLayoutParam)
                        SmartersLog.e("push_noti", "windowManager.addView called")
                    } catch (e: java.lang.Exception) {
                    }

                    // OK takes focus first, so a confirm press right away acts on it; the
                    // 10-second countdown starts only after the card is added.
                    btnOK?.requestFocus()
                    SmartersLog.e("push_noti", "btnOK?.requestFocus()")
                    startAutoDismissTimer(rootContainer,  windowManager, notificationView)
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Removes the card first, then either puts the content in static AppConst fields and
     * broadcasts ACTION_RECEIVE_NOTIFICATION_APP_FOREGROUND, or starts SplashActivity with the
     * content as extras.
     */
    private fun onOkClick(rootContainer: ConstraintLayout?, windowManager: WindowManager, notificationView: View?, title: String, messageTextHTML: String, image: String, it: View?) {
        removeWindow(rootContainer, windowManager, notificationView)

        if (isViewNotificationClickedWhenAppForeground) {
            try {
                // The broadcast intent carries no extras, so receivers must read the content from
                // these static fields.
                AppConst.NOTIFICATION_TITLE = title
                AppConst.NOTIFICATION_MESSAGE = messageTextHTML
                AppConst.NOTIFICATION_IMAGE = image
                val actionReceived = Intent(AppConst.ACTION_RECEIVE_NOTIFICATION_APP_FOREGROUND)
                actionReceived.action = AppConst.ACTION_RECEIVE_NOTIFICATION_APP_FOREGROUND
                LocalBroadcastManager.getInstance(this).sendBroadcast(actionReceived)
            } catch (e: java.lang.Exception) {
            }
        } else {
            launchSmartersProAndDisplayNotificationContent(title, messageTextHTML, image)
        }

    }

    /**
     * Replaces countdownTimer with a new countdown. Its finish fades rootContainer from alpha 1 to
     * 0 over 500 ms and then removes the card, so an untouched card disappears after about 10.5
     * seconds.
     */
    private fun startAutoDismissTimer(rootContainer:ConstraintLayout?,
                                      windowManager: WindowManager, notificationView: View?) {
        try {
            countdownTimer = object : CountDownTimer(NOTIFICATION_AUTO_DISMISS_AFTER_MILLIS, NOTIFICATION_TIMER_STEP_COUNT) {
                override fun onTick(millisUntilFinished: Long) {
                    try {
                        // Stops ticking if the field has already been cleared, which removeWindow
                        // does whenever a card is closed.
                        if (countdownTimer == null) {
                            this.cancel()
                        }
                    } catch (ex: Exception) {
                    }
                }

                override fun onFinish() {
                    try {
                        // Only the inner container fades; the window itself stays attached until
                        // the end or cancel callback calls removeWindow.
                        val objectAnimator = ObjectAnimator.ofFloat(rootContainer, "alpha", 1f, 0f)
                        objectAnimator.duration = 500

                        objectAnimator.addListener(object : Animator.AnimatorListener {
                            override fun onAnimationEnd(animation: Animator) {
                                removeWindow(rootContainer, windowManager, notificationView)
                            }
                            override fun onAnimationCancel(animation: Animator) {
                                removeWindow(rootContainer, windowManager, notificationView)
                            }
                            override fun onAnimationStart(animation: Animator) {
                            }

                            override fun onAnimationRepeat(animation: Animator) {
                            }
                        })
                        objectAnimator.start()
                    } catch(e: java.lang.Exception) {
                        println(e.message.toString())
                    }
                }
            }

           countdownTimer?.start()
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Cancels and clears the countdown before detaching, so a card closed by a button or the back
     * key gets no later fade. Because countdownTimer is a single field, this cancels whichever
     * countdown was started last. Exceptions from detaching are swallowed, so calling it again for
     * a card that is already gone changes nothing.
     */
    fun removeWindow(
        rootContainer: ConstraintLayout?,
        windowManager: WindowManager, notificationView: View?
    ) {
        try {
            countdownTimer?.cancel()
            countdownTimer = null
            windowManager.removeViewImmediate(notificationView)
            windowManager.removeView(notificationView)
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Opens the system overlay-permission screen for this package; FLAG_ACTIVITY_NEW_TASK is
     * required to start an activity from a Service context.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private fun launchSystemDialogForPermissionChange() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            } catch (e: java.lang.Exception) {
            }
        }
    }

    /**
     * Extras use the keys "title", "message" and "img"; the message value here is the custom body
     * passed in by onOkClick.
     */
    private fun launchSmartersProAndDisplayNotificationContent(title: String, message: String, image: String) {
        val intent = Intent(this, SplashActivity::class.java).putExtra("title", title).putExtra("message", message).putExtra("img", image)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    /**
     * Styles are chosen by each view's tag string. The casts assume the btn_ok and btn_dismiss
     * tags sit on TextViews, and the options_menu tag on a LinearLayout that contains icon_menu.
     */
    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
        override fun onFocusChange(view: View, hasFocus: Boolean) {
            if (hasFocus) {
                if (view.tag != null && view.tag == "btn_ok") {
                    selectedButton = "btn_ok"
                    view.setBackgroundResource(R.drawable.shape_window_notification_button_focused)
                    (view as TextView).setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                } else if (view.tag != null && view.tag == "btn_dismiss") {
                    selectedButton = "btn_dismiss"
                    view.setBackgroundResource(R.drawable.shape_window_notification_button_focused)
                    (view as TextView).setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                } else if (view.tag != null && view.tag == "options_menu") {
                    SmartersLog.e("push_noti", "current focus options_menu")
                    selectedButton = "options_menu"
                    view.setBackgroundResource(R.drawable.shape_window_options_menu_bg_focused)
                    (view as LinearLayout).findViewById<ImageView>(R.id.icon_menu).setColorFilter(ResourcesCompat.getColor(resources, R.color.white, null),
                        PorterDuff.Mode.SRC_IN)

                }
            } else {
                if (view.tag != null && view.tag == "btn_ok") {
                    view.setBackgroundResource(R.drawable.shape_window_notification_button_unfocused)
                    (view as TextView).setTextColor(ResourcesCompat.getColor(resources, R.color.black, null))
                } else if (view.tag != null && view.tag == "btn_dismiss") {
                    view.setBackgroundResource(R.drawable.shape_window_notification_button_unfocused)
                    (view as TextView).setTextColor(ResourcesCompat.getColor(resources, R.color.black, null))
                }else if (view.tag != null && view.tag == "options_menu") {
                    view.setBackgroundResource(R.drawable.shape_window_options_menu_bg_unfocused)
                    (view as LinearLayout).findViewById<ImageView>(R.id.icon_menu).setColorFilter(ResourcesCompat.getColor(resources, R.color.black, null),
                        PorterDuff.Mode.SRC_IN)
                }
            }
        }
    }

    /**
     * Shows a focusable popup of fixed dimension-resource size below the menu view, shifted 100 px
     * left and 10 px down. Its first option opens overlay-permission settings and then closes the
     * card; any failure is only logged.
     */
    private fun popupWindow(v: View, rootContainer: ConstraintLayout?, windowManager: WindowManager, notificationView: View?) {
        try {
            val layoutInflater = LayoutInflater.from(v.context)
            val view = layoutInflater.inflate(R.layout.custom_menu_notification_window, null)
            SmartersLog.e("push_noti", "popupView inflated")

            val width_pixels = resources.getDimensionPixelSize(R.dimen.notification_menu_popup_width)
            val height_pixels = resources.getDimensionPixelSize(R.dimen.notification_menu_popup_height)
            SmartersLog.e("push_noti", "setting width: $width_pixels")
            SmartersLog.e("push_noti", "setting height: $height_pixels")

            var popupWindow = PopupWindow(view, width_pixels, height_pixels, true)
            SmartersLog.e("push_noti", "popupView initialied")

            val tvOption1: TextView = view.findViewById(R.id.option1)
            tvOption1.setOnClickListener {
                try {
                    SmartersLog.e("push_noti", "option1 clicked")
                    launchSystemDialogForPermissionChange()
                    removeWindow(rootContainer, windowManager, notificationView)
                } catch (ex: Exception) {
                }
            }
            popupWindow.showAsDropDown(v, -100, 10, Gravity.CENTER)
            SmartersLog.e("push_noti", "popupWindow?.showAsDropDown called")
        } catch (e: Exception) {
            SmartersLog.e("push_noti", "inside exception")
            println("exception: ${e.message}")
        }
    }
}
