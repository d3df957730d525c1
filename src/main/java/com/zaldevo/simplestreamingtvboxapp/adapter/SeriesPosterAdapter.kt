package com.zaldevo.simplestreamingtvboxapp.adapter

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.lifecycle.LifecycleCoroutineScope

import com.google.firebase.database.DatabaseReference
import com.zaldevo.simplestreamingtvboxapp.activity.SeriesInfoActivity
import com.zaldevo.simplestreamingtvboxapp.database.LiveStreamDBHandler
import com.zaldevo.simplestreamingtvboxapp.model.SeriesDBModel
import com.zaldevo.simplestreamingtvboxapp.utils.Common

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * One strip of series posters; a click opens the series' info screen. Also the related-series strip
 * of SeriesInfoActivity. [firebaseDBReference] and [rootNode] go unused: series favourites are
 * toggled in SeriesInfoActivity.
 */
class SeriesPosterAdapter(
    context: Context,
    seriesList: ArrayList<SeriesDBModel>,
    posterBGColorPalleteView: View,
    currentIndexPosition: Int,
    lifecycleScope: LifecycleCoroutineScope,
    private val liveStreamDBHandler: LiveStreamDBHandler?,
    firebaseDBReference: DatabaseReference?,
    rootNode: String,
    categoryLabel: String
) : PosterAdapter<SeriesDBModel>(
    context, seriesList, posterBGColorPalleteView, currentIndexPosition, lifecycleScope, categoryLabel
) {

    override fun idOf(item: SeriesDBModel): String? = item.seriesID

    override fun nameOf(item: SeriesDBModel): String? = item.name

    override fun pictureOf(item: SeriesDBModel): String? = item.cover

    override fun onPosterClick(holder: ViewHolder, item: SeriesDBModel) {
        openSeriesInfo(item)
    }

    /** Series favourites are always toggled in the local database (SeriesInfoActivity). */
    override suspend fun isFavourite(item: SeriesDBModel): Boolean =
        withContext(Dispatchers.IO) {
            !liveStreamDBHandler?.checkFavourite(item.seriesID, item.categoryId, "series", Common.getUserID(context)).isNullOrEmpty()
        }

    /** Rebinds the favourite mark of the series with that id. */
    fun notifySingleStreamID(id: String) {
        notifyStreamIDs(listOf(id))
    }

    private fun openSeriesInfo(series: SeriesDBModel) {
        context.startActivity(
            Intent(context, SeriesInfoActivity::class.java)
                .putExtra("series_id", series.seriesID)
                .putExtra("category_id", series.categoryId)
                .putExtra("series_name", series.name)
                .putExtra("series_num", series.num)
                .putExtra("series_cover", series.cover)
                .putExtra("series_plot", series.plot)
        )
    }
}
