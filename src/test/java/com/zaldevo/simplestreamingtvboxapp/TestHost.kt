package com.zaldevo.simplestreamingtvboxapp

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.startup.InitializationProvider
import com.google.firebase.provider.FirebaseInitProvider
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import com.zaldevo.simplestreamingtvboxapp.utils.Common
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowViewRootImpl
import stubserver.StubServer

/**
 * The host's part that Robolectric leaves out (the manifest's content providers, a TV device, the
 * manifest's back-callback flag), the stand-in playlist server, and the ways a user or the
 * system drives the screens, shared by the tests and the start command.
 */
object TestHost {
    val server: StubServer by lazy { StubServer.start() }

    val app: Application get() = RuntimeEnvironment.getApplication()

    fun start(tv: Boolean = true) {
        // Statics outlive an application between tests: each test starts from a fresh install.
        Common.liveStreamDBHandler = null
        Common.multiUserDBHandler = null
        listOf(AppConst.movieFavouritesList, AppConst.seriesFavouritesList, AppConst.liveFavouritesList).forEach { it.clear() }
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "${app.packageName}.firebaseinitprovider")
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, tv)
        ShadowApplication.setEnableOnBackInvokedCallback(true)
    }

    /** Runs the main looper (and waits for background work) until [done] holds. */
    fun idleUntil(timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting on the main looper" }
            Thread.sleep(20)
        }
    }

    /** Runs the main looper for [ms] of real time, advancing its clock too. */
    fun runFor(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    /** [idleUntil] with the looper clock moving, so delayed posts run. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            runFor(40)
        }
    }

    /** Starts the activity the app asked for last, as the system would. */
    fun startNext(): Activity {
        val intent = checkNotNull(shadowOf(app).nextStartedActivity) { "no activity was started" }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<out Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The login preferences, where the app keeps the current playlist's account. */
    fun loginPrefs(context: Context) =
        context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)

    /** Types [form] (field id to text) into the add-playlist screen, presses its add button and waits for the panel's answer. */
    fun submitPlaylist(login: Activity, form: Map<Int, String>) {
        form.forEach { (id, text) -> login.findViewById<EditText>(id).setText(text) }
        ShadowToast.reset()
        login.findViewById<View>(R.id.bt_add_playlist).performClick()
        idleUntil { ShadowToast.getLatestToast() != null }
    }

    /**
     * BACK as API 33+ delivers it with the manifest flag: down and up through the view root, which has the focus
     * back once the dialogs closed. The Activity's own default (ignored by Robolectric) would leave the screen.
     */
    fun pressBack(activity: Activity) {
        val root = activity.window.decorView.viewRootImpl
        val activityDefault = Activity::class.java.getDeclaredField("mDefaultBackCallback").apply { isAccessible = true }.get(activity)
        check(root.onBackInvokedDispatcher.topCallback !== activityDefault) { "BACK leaves ${activity.javaClass.simpleName}" }
        Shadow.extract<ShadowViewRootImpl>(root).callWindowFocusChanged(true)
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            val time = SystemClock.uptimeMillis()
            root.dispatchInputEvent(KeyEvent(time, time, action, KeyEvent.KEYCODE_BACK, 0))
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The visible texts of an activity's window, in layout order. */
    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    fun texts(view: View): List<String> =
        textViews(view).map { it.text.ifEmpty { it.hint ?: "" }.toString() }.filter { it.isNotBlank() }

    /** The visible text views below [view], in layout order. */
    private fun textViews(view: View): List<TextView> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { textViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The visible view showing [text] below [view]. */
    fun find(view: View, text: String): View? = textViews(view).firstOrNull { it.text.toString() == text }

    /** Clicks the view showing [text] below [root] (or its clickable ancestor). */
    fun click(root: View, text: String) {
        var view: View? = find(root, text) ?: throw AssertionError("no \"$text\" in ${texts(root)}")
        while (!view!!.hasOnClickListeners()) view = view.parent as View
        view.performClick()
    }

    /** Waits until [activity] shows all of [wanted]; returns its texts. */
    fun shows(activity: Activity, vararg wanted: String): List<String> {
        runCatching { idleUntil(5000) { texts(activity).containsAll(wanted.toList()) } }
        return texts(activity).also { assertTrue("$it lacks ${wanted.toList()}", it.containsAll(wanted.toList())) }
    }

    /** Waits until [view] shows the drawable [res]. */
    fun assertIcon(res: Int, view: ImageView) {
        val shown = { view.drawable?.let { shadowOf(it).createdFromResId } }
        runCatching { idleUntil(5000) { shown() == res } }
        assertEquals(app.resources.getResourceEntryName(res), shown()?.let { app.resources.getResourceEntryName(it) })
    }
}
