/*
 * Feeds Firebase Cloud Messaging messages to MyFirebaseMessagingService in two ways. Messages go
 * through onMessageReceived while the app is in front, or through handleIntent with the process
 * marked as cached. The tests check the overlay popup the service adds to the window manager and
 * what its OK button does. In front, OK sends a local broadcast and leaves the content in
 * AppConst's notification fields. In the background, OK starts SplashActivity with the content as
 * extras. Control titles show no popup: they set the panel update flag and then either broadcast
 * or enqueue CustomWorkManagerClass, which clears the flag.
 */
package com.zaldevo.simplestreamingtvboxapp

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.os.Process
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.google.firebase.messaging.RemoteMessage
import com.zaldevo.simplestreamingtvboxapp.activity.SplashActivity
import com.zaldevo.simplestreamingtvboxapp.notifications.MyFirebaseMessagingService
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import com.zaldevo.simplestreamingtvboxapp.utils.Common
import com.zaldevo.simplestreamingtvboxapp.utils.CustomWorkManagerClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class PushTest {
    @Before
    fun setUp() {
        TestHost.start()
        // Overlay permission is granted so the service is allowed to add its popup window.
        ShadowSettings.setCanDrawOverlays(true)
    }

    private val app get() = TestHost.app
    private val image get() = TestHost.server.baseUrl + "/poster.png"
    /**
     * JUnit creates a new instance per test, so lazy gives each test one service created after
     * setUp.
     */
    private val svc by lazy { Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get() }

    /** The overlay windows (screens left open by other tests may have windows too). */
    private fun popups(): List<View> = Shadow.extract<ShadowWindowManagerImpl>(svc.getSystemService(Context.WINDOW_SERVICE))
        .views.filter { it.findViewById<View>(R.id.btn_ok) != null }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Registers a receiver for the action and returns a check of whether it arrived. Local
     * broadcasts reach the receiver through the main looper, so the check is read after idle().
     */
    private fun receiverOf(action: String): () -> Boolean {
        var received = false
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { received = true }
        }, IntentFilter(action))
        return { received }
    }

    private fun inFront(title: String, vararg data: Pair<String, String>) {
        // The notification keys are added as message data, followed by any extra pairs given.
        val message = RemoteMessage.Builder("1@fcm.googleapis.com").addData("gcm.n.e", "1").addData("gcm.n.title", title)
        data.forEach { (key, value) -> message.addData(key, value) }
        svc.onMessageReceived(message.build())
        // Idling the main looper lets the popup and any broadcast take effect before the test
        // checks them.
        idle()
    }

    /** The process in the background (Robolectric runs it in front); FCM calls handleIntent on a worker thread. */
    private fun inBackground(title: String, vararg extras: Pair<String, String>) {
        // The app's only process entry has CACHED importance, so the service treats the app as not
        // in front.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(
            RunningAppProcessInfo(app.packageName, Process.myPid(), arrayOf(app.packageName))
                .apply { importance = RunningAppProcessInfo.IMPORTANCE_CACHED }))
        // A receive intent whose message id is built from the title, so messages with different
        // titles get different ids.
        val intent = Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("google.message_id", "0:$title")
            .putExtra("gcm.n.e", "1").putExtra("gcm.notification.title", title)
        extras.forEach { (key, value) -> intent.putExtra(key, value) }
        // handleIntent runs on a new thread that is joined at once, so it runs off the main thread
        // but finishes before the checks.
        svc.let { s -> Thread { s.handleIntent(intent) }.run { start(); join() } }
        idle()
    }

    @Test
    fun foregroundMessageShowsThePopupAndOkHandsItOn() {
        val received = receiverOf(AppConst.ACTION_RECEIVE_NOTIFICATION_APP_FOREGROUND)
        inFront("News", "gcm.n.body" to "Body text", "gcm.n.image" to image, "custombody" to "<b>More</b>")
        // Exactly one popup must exist.
        val popup = popups().single()
        assertEquals(listOf("News", "Body text"), TestHost.texts(popup).take(2))
        popup.findViewById<View>(R.id.btn_ok).performClick()
        idle()
        // OK both sent the foreground broadcast and removed the popup.
        assertTrue(received() && popups().isEmpty())
        // The message field takes custombody, not the visible body text.
        assertEquals(listOf("News", "<b>More</b>", image),
            listOf(AppConst.NOTIFICATION_TITLE, AppConst.NOTIFICATION_MESSAGE, AppConst.NOTIFICATION_IMAGE))
    }

    @Test
    fun backgroundMessageOkOpensTheSplashWithItsContent() {
        inBackground("News", "gcm.notification.body" to "Body text", "gcm.notification.image" to image, "custombody" to "<b>More</b>")
        val popup = popups().single()
        assertEquals(listOf("News", "Body text"), TestHost.texts(popup).take(2))
        popup.findViewById<View>(R.id.btn_ok).performClick()
        // In the background, OK starts the splash screen.
        val next = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, next.component?.className)
        // The splash receives title, custombody and image as the extras title, message and img.
        assertEquals(listOf("News", "<b>More</b>", image), listOf("title", "message", "img").map { next.getStringExtra(it) })
    }

    @Test
    fun controlTitlesSetTheUpdateFlagAndBroadcastOrEnqueueTheWorker() {
        // The current instance is saved so that finally can restore it for later tests.
        val previous = WorkManagerImpl.getInstance()
        // Both executors run each task inline, so enqueued work finishes within the call that
        // enqueues it.
        val config = Configuration.Builder().setExecutor { it.run() }.setTaskExecutor { it.run() }.build()
        // With this delegate installed, WorkManager.getInstance returns the inline-running
        // instance.
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, WorkManagerTaskExecutor(config.taskExecutor), true))
        try {
            val announced = receiverOf(AppConst.ACTION_UPDATE_SBP_ANNOUNCEMENTS)
            // A control title received in front shows no popup; it broadcasts the announcement
            // update and sets the update flag.
            inFront("8333WHMCSsmarters156168514")
            assertTrue(announced() && Common.getSBPPanelAPIUpdateStatus(app))

            // This title received in the background enqueues the worker instead.
            inBackground("This app has been updated in the background.")
            val work = WorkManager.getInstance(app).getWorkInfosByTag(CustomWorkManagerClass::class.java.name).get()
            // Exactly one piece of work is tagged with the worker's class name, and it has
            // succeeded.
            assertEquals(listOf(WorkInfo.State.SUCCEEDED), work.map { it.state })
            assertFalse(Common.getSBPPanelAPIUpdateStatus(app)) // cleared by the worker
            assertTrue(popups().isEmpty())
        } finally {
            WorkManagerImpl.setDelegate(previous)
        }
    }
}
