/*
 * Each method queues one request through PlaylistServer.enqueue, naming the API call in a lambda
 * and passing the caller's callbacks straight through. Apart from the prefs handle, the presenter
 * keeps no state between calls. Credentials and the OneStream bearer come from getters, so they
 * are read when each request's lambda runs rather than at construction, and a later login change
 * is picked up. Only the EPG method adds work of its own: it parses the body on a new thread and
 * posts the result back.
 */
package com.zaldevo.simplestreamingtvboxapp.presenter

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Xml
import com.zaldevo.simplestreamingtvboxapp.R
import com.zaldevo.simplestreamingtvboxapp.callback.CategoriesCallback
import com.zaldevo.simplestreamingtvboxapp.callback.LiveStreamCategoriesCallbackOneStream
import com.zaldevo.simplestreamingtvboxapp.callback.LiveStreamsCallback
import com.zaldevo.simplestreamingtvboxapp.callback.SeriesCallback
import com.zaldevo.simplestreamingtvboxapp.callback.VodStreamsCallback
import com.zaldevo.simplestreamingtvboxapp.callback.VodStreamsCallbackOneStream
import com.zaldevo.simplestreamingtvboxapp.model.EpgProgramme
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import com.zaldevo.simplestreamingtvboxapp.utils.Common
import org.xmlpull.v1.XmlPullParser
import java.io.Reader
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The import requests of ImportDataActivity, one method per step, for the current playlist: server
 * URL, username and password from the login prefs, the OneStream token from [Common]. Answers
 * arrive on the main looper: the parsed body, or a message on failure.
 */
class ImportDataPresenter(private val context: Context) {

    /**
     * Opened once per presenter; the getters below read from it on every request.
     */
    private val loginPrefs =
        context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)

    /**
     * Read each time a request is built; falls back to empty when nothing is stored.
     */
    private val username: String?
        get() = loginPrefs.getString(AppConst.LOGIN_PREF_USERNAME, "")

    private val password: String?
        get() = loginPrefs.getString(AppConst.LOGIN_PREF_PASSWORD, "")

    /**
     * Authorization value for the OneStream calls: a stored token abc gives "Bearer abc".
     */
    private val bearer: String
        get() = "Bearer " + Common.getOneStreamToken(context)

    /**
     * The three category calls share one endpoint and differ only in the action string they pass.
     */
    fun getLiveCategories(onSuccess: (List<CategoriesCallback>) -> Unit, onFailure: (String) -> Unit) =
        PlaylistServer.enqueue(context, { it.categories(username, password, "get_live_categories") }, onSuccess, onFailure)

    fun getLiveStreams(onSuccess: (List<LiveStreamsCallback>) -> Unit, onFailure: (String) -> Unit) =
        PlaylistServer.enqueue(context, { it.liveStreams(username, password) }, onSuccess, onFailure)

    fun getVodCategories(onSuccess: (List<CategoriesCallback>) -> Unit, onFailure: (String) -> Unit) =
        PlaylistServer.enqueue(context, { it.categories(username, password, "get_vod_categories") }, onSuccess, onFailure)

    fun getVodStreams(onSuccess: (List<VodStreamsCallback>) -> Unit, onFailure: (String) -> Unit) =
        PlaylistServer.enqueue(context, { it.vodStreams(username, password) }, onSuccess, onFailure)

    fun getSeriesCategories(onSuccess: (List<CategoriesCallback>) -> Unit, onFailure: (String) -> Unit) =
        PlaylistServer.enqueue(context, { it.categories(username, password, "get_series_categories") }, onSuccess, onFailure)

    fun getSeries(onSuccess: (List<SeriesCallback>) -> Unit, onFailure: (String) -> Unit) =
        PlaylistServer.enqueue(context, { it.series(username, password) }, onSuccess, onFailure)

    /** Downloads `xmltv.php` and parses its programmes (parsing runs off the main thread). */
    fun getEpg(onSuccess: (List<EpgProgramme>) -> Unit, onFailure: (String) -> Unit) {
        // Bound to the main looper, so the worker thread below can post its result back.
        val main = Handler(Looper.getMainLooper())
        // The success callback receives the raw body; parsing happens on a fresh thread, so that
        // callback returns at once.
        PlaylistServer.enqueue(
            context,
            { it.xmltv(username, password) },
            { body ->
                Thread {
                    // Any read or parse error, including an unparseable time, becomes null and
                    // thus a single failure message.
                    val programmes = try {
                        // use closes the reader whether parsing finishes or throws.
                        body.charStream().use { parseXmltv(it) }
                    } catch (e: Exception) {
                        null
                    }
                    // Both outcomes run on the main thread, not on the worker.
                    main.post {
                        if (programmes != null) {
                            onSuccess(programmes)
                        } else {
                            onFailure(context.getString(R.string.invalid_server_response))
                        }
                    }
                }.start()
            },
            onFailure
        )
    }

    /**
     * The OneStream calls send the bearer header instead of username and password.
     */
    fun getLiveCategoriesOneStream(
        onSuccess: (LiveStreamCategoriesCallbackOneStream) -> Unit,
        onFailure: (String) -> Unit
    ) = PlaylistServer.enqueue(context, { it.oneStreamLiveCategories(bearer) }, onSuccess, onFailure)

    fun getVodCategoriesOneStream(
        onSuccess: (LiveStreamCategoriesCallbackOneStream) -> Unit,
        onFailure: (String) -> Unit
    ) = PlaylistServer.enqueue(context, { it.oneStreamVodCategories(bearer) }, onSuccess, onFailure)

    fun getVodStreamsOneStream(
        onSuccess: (VodStreamsCallbackOneStream) -> Unit,
        onFailure: (String) -> Unit
    ) = PlaylistServer.enqueue(context, { it.oneStreamVodStreams(bearer) }, onSuccess, onFailure)

    /** Reads the `programme` elements of an XMLTV document; times are `yyyyMMddHHmmss Z`. */
    private fun parseXmltv(reader: Reader): List<EpgProgramme> {
        // Locale.US keeps parsing independent of the device locale; the Z part takes an offset, so
        // 12:00 +0100 becomes 11:00 UTC in millis.
        val timeFormat = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US)
        val programmes = ArrayList<EpgProgramme>()
        val parser = Xml.newPullParser()
        parser.setInput(reader)
        // The programme being filled; null outside a programme element, so stray title or desc
        // tags are ignored.
        var current: EpgProgramme? = null
        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                // nextText reads the element's text and moves to its end tag, so title and desc
                // get their contents in one step.
                when (parser.name) {
                    "programme" -> current = EpgProgramme().apply {
                        channelId = parser.getAttributeValue(null, "channel")
                        // A missing or malformed start or stop throws, which aborts the whole
                        // parse through getEpg's catch.
                        start = timeFormat.parse(parser.getAttributeValue(null, "start"))!!.time
                        stop = timeFormat.parse(parser.getAttributeValue(null, "stop"))!!.time
                    }
                    "title" -> current?.title = parser.nextText()
                    "desc" -> current?.description = parser.nextText()
                }
            } else if (event == XmlPullParser.END_TAG && parser.name == "programme") {
                // A programme is added only at its end tag, after its title and desc have been
                // read.
                current?.let { programmes.add(it) }
                current = null
            }
            event = parser.next()
        }
        // Empty when the document has no programme elements; getEpg still reports that as success.
        return programmes
    }
}
