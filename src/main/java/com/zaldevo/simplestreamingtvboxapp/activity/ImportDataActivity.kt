/*
 * Runs the playlist import in one coroutine on the main thread. Each step shows its label,
 * suspends until the presenter answers, then empties and refills the matching tables on the IO
 * dispatcher. The login type chooses the OneStream sequence or the Xtream one. The import flag in
 * Common is set before the first step and cleared after the last, then the last-added lists are
 * loaded and the dashboard replaces this activity.
 */
package com.zaldevo.simplestreamingtvboxapp.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.window.OnBackInvokedDispatcher
import androidx.annotation.StringRes
import androidx.lifecycle.lifecycleScope
import com.zaldevo.simplestreamingtvboxapp.R
import com.zaldevo.simplestreamingtvboxapp.database.LiveStreamDBHandler
import com.zaldevo.simplestreamingtvboxapp.databinding.ActivityImportDataBinding
import com.zaldevo.simplestreamingtvboxapp.model.LiveStreamsDBModel
import com.zaldevo.simplestreamingtvboxapp.model.SeriesDBModel
import com.zaldevo.simplestreamingtvboxapp.presenter.ImportDataPresenter
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import com.zaldevo.simplestreamingtvboxapp.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref

/**
 * Imports the current playlist's content into the database, step by step, then opens the
 * dashboard. A failed step shows its message and the import goes on with the next one. BACK is
 * swallowed meanwhile; the "import killed" flag stays set until the import is done.
 */
class ImportDataActivity : BaseActivity() {
    /**
     * Taken from Common in onCreate; the import functions read it through a local copy.
     */
    var liveStreamDBHandlerActivity: LiveStreamDBHandler? = null
    /**
     * Stays -1 until onCreate reads the current user.
     */
    var userID: Int = -1
    /**
     * Empty when Common has no app type; that runs the Xtream path.
     */
    var loginType: String = ""
    var isEmptyMovies: Boolean = true
    var lastAddedMoviesListXtreamCodes: ArrayList<LiveStreamsDBModel> = ArrayList()
    var lastAddedMoviesListOneStream: ArrayList<LiveStreamsDBModel> = ArrayList()
    var lastAddedSeriesListXtreamCodes: ArrayList<SeriesDBModel> = ArrayList()
    var lastAddedSeriesListOneStream: ArrayList<SeriesDBModel> = ArrayList()

    private var binding: ActivityImportDataBinding? = null
    private lateinit var presenter: ImportDataPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityImportDataBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        // Registered before the import starts, so BACK is handled from the first frame.
        onBackPressedDispatcher.addCallback(this, BackPressCallback())
        // With the manifest's enableOnBackInvokedCallback, API 33+ sends BACK to the platform dispatcher only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) onBackInvokedDispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT) { onBackPressedDispatcher.onBackPressed() }
        liveStreamDBHandlerActivity = Common.liveStreamDBHandler
        userID = Common.getUserID(this)
        loginType = Common.getCurrentAPPType(this) ?: ""
        presenter = ImportDataPresenter(this)
        // Set before any step and cleared only after the whole import, so a process ended
        // mid-import leaves it set.
        Common.setAppImportPlaylistContentStatusAfterAppKilledInBGOnHomePress(
            this,
            userID.toString(),
            true
        )
        lifecycleScope.launch(Dispatchers.Main) {
            // Any other type, including an empty one, runs the Xtream path.
            if (loginType == AppConst.TYPE_ONESTREAM_API) {
                importOneStream()
            } else {
                importXtream()
            }
            // Reached after all steps, failed or not, since a failed step returns instead of
            // throwing.
            binding?.tvImportStatus?.text = getString(R.string.import_finishing)
            Common.setAppImportPlaylistContentStatusAfterAppKilledInBGOnHomePress(
                this@ImportDataActivity,
                userID.toString(),
                false
            )
            // finish removes the import screen, so BACK from the dashboard does not run the import
            // again.
            startActivity(Intent(this@ImportDataActivity, DashboardTVActivity::class.java))
            finish()
        }
    }

    private suspend fun importXtream() {
        val db = liveStreamDBHandlerActivity
        // Each save empties this user's rows of that kind before adding, so a repeated import
        // replaces the rows instead of adding duplicates.
        step(R.string.import_live_categories, presenter::getLiveCategories) { list ->
            db?.makeEmptyLiveCategory(userID, loginType, "user")
            db?.addLiveCategories(list)
        }
        step(R.string.import_live_streams, presenter::getLiveStreams) { list ->
            db?.makeEmptyLiveStreams(userID, loginType, "user")
            db?.addLiveStreams(list)
            // The status is marked only after the rows are added.
            db?.updateImportStatus("live", AppConst.DOWNLOADED_STATUS)
        }
        step(R.string.import_vod_categories, presenter::getVodCategories) { list ->
            db?.makeEmptyMovieCategory(userID, loginType, "user")
            db?.addMovieCategories(list)
        }
        step(R.string.import_vod_streams, presenter::getVodStreams) { list ->
            importVodStreams(list, Ref.ObjectRef<Boolean?>())
        }
        step(R.string.import_series_categories, presenter::getSeriesCategories) { list ->
            db?.makeEmptySeriesCategories(userID, loginType, "user")
            db?.addSeriesCategories(list)
        }
        step(R.string.import_series, presenter::getSeries) { list ->
            db?.makeEmptySeriesStreams(userID, loginType, "user")
            db?.addSeriesStreams(list)
            db?.updateImportStatus("series", AppConst.DOWNLOADED_STATUS)
        }
        step(R.string.import_epg, presenter::getEpg) { list ->
            db?.makeEmptyEPGWithUserID(userID, loginType)
            db?.addEPG(list)
            db?.updateImportStatus("epg", AppConst.DOWNLOADED_STATUS)
        }
        // Runs even after failed steps, on whatever the tables hold.
        withContext(Dispatchers.IO) {
            loadLastAddedMovies()
            loadLastAddedSeries()
        }
    }

    /** The OneStream API serves live categories, VOD categories and VOD streams. */
    private suspend fun importOneStream() {
        val db = liveStreamDBHandlerActivity
        step(R.string.import_live_categories, presenter::getLiveCategoriesOneStream) { callback ->
            db?.makeEmptyLiveCategory(userID, loginType, "user")
            db?.addLiveCategoriesOneStream(callback.categoryList)
        }
        step(R.string.import_vod_categories, presenter::getVodCategoriesOneStream) { callback ->
            importVodCategoriesOneStream(callback)
        }
        step(R.string.import_vod_streams, presenter::getVodStreamsOneStream) { callback ->
            importVodStreamsOneStream(Ref.ObjectRef<Boolean?>(), callback)
        }
        withContext(Dispatchers.IO) {
            loadLastAddedMoviesOneStream()
            loadLastAddedSeriesOneStream()
        }
    }

    /**
     * One import step: shows [label], runs one presenter request and [save]s its answer on the IO
     * dispatcher, or shows the failure message.
     */
    private suspend fun <T> step(
        @StringRes label: Int,
        send: (onSuccess: (T) -> Unit, onFailure: (String) -> Unit) -> Unit,
        save: (T) -> Unit
    ) {
        binding?.tvImportStatus?.text = getString(label)
        // The coroutine waits until the presenter calls one of the two callbacks; a failure
        // resumes it with null.
        val data = suspendCoroutine<T?> { continuation ->
            send({ continuation.resume(it) }, { message ->
                val text = getString(R.string.import_step_failed, getString(label), message)
                binding?.tvImportStatus?.text = text
                Common.showToast(this, text)
                continuation.resume(null)
            })
        } ?: return
        // save runs off the main thread, and the next step starts only after it returns.
        withContext(Dispatchers.IO) { save(data) }
    }
}
