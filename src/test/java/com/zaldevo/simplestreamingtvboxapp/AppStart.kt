package com.zaldevo.simplestreamingtvboxapp

import android.app.Activity
import android.content.Intent
import com.zaldevo.simplestreamingtvboxapp.activity.LoginActivity
import com.zaldevo.simplestreamingtvboxapp.activity.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The start command (`mvn test -Pstart`): runs the app on its host, Robolectric, as a TV box
 * launches it, follows each screen it opens and prints the screen with its texts. On the login
 * screen it types the stand-in server's address and a playlist and submits it, as a user would.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        TestHost.start()
        println("Stand-in playlist server: ${TestHost.server.baseUrl}")
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java, launcherIntent()).setup().get()
        show(activity)
        while (true) {
            TestHost.runFor(2500)
            if (shadowOf(TestHost.app).peekNextStartedActivity() == null) break
            activity = TestHost.startNext()
            show(activity)
        }
        if (activity is LoginActivity) {
            val typed = mapOf(R.id.et_playlist_name to "My playlist", R.id.et_username to "demo",
                R.id.et_password to "demo123", R.id.et_server_url to TestHost.server.baseUrl)
            println("-- Typed: ${typed.values.joinToString(" | ")}, pressed the add button")
            TestHost.submitPlaylist(activity, typed)
            println("-- Message: ${ShadowToast.getTextOfLatestToast()}")
            show(activity)
        }
        TestHost.server.stop()
    }

    private fun launcherIntent() = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)

    private fun show(activity: Activity) {
        println("== Screen: ${activity.javaClass.simpleName}")
        TestHost.texts(activity).forEach { println("   $it") }
    }
}
