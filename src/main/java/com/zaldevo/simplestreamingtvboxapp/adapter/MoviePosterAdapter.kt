/*
 * Supplies movie data to the shared poster strip and turns a poster click into a favourite toggle.
 * PosterAdapter calls idOf, nameOf and pictureOf while binding, and isFavourite to show the heart.
 * onPosterClick runs toggleFavourite, which reads the current state, writes the opposite to
 * Firebase or to LiveStreamDBHandler, and then flips the holder's heart. The storage mode is read
 * from preferences on every call, so a mode switch takes effect without recreating the adapter.
 */
package com.zaldevo.simplestreamingtvboxapp.adapter

import android.content.Context
import android.view.View

import androidx.lifecycle.LifecycleCoroutineScope

import com.google.firebase.database.DatabaseReference
import com.zaldevo.simplestreamingtvboxapp.activity.DashboardTVActivity
import com.zaldevo.simplestreamingtvboxapp.database.LiveStreamDBHandler
import com.zaldevo.simplestreamingtvboxapp.model.FavouriteDBModel
import com.zaldevo.simplestreamingtvboxapp.model.LiveStreamsDBModel
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import com.zaldevo.simplestreamingtvboxapp.utils.Common

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One strip of movie posters. A click adds the movie to the favourites (type "vod") or removes it:
 * in the local database, or in Firebase storage mode under the user's "vod" node, whose listener
 * then refreshes the screens.
 */
class MoviePosterAdapter(
    context: Context,
    moviesList: ArrayList<LiveStreamsDBModel>,
    posterBGColorPalleteView: View,
    currentIndexPosition: Int,
    private val liveStreamDBHandler: LiveStreamDBHandler?,
    lifecycleScope: LifecycleCoroutineScope,
    private val firebaseDBReference: DatabaseReference?,
    private val rootNode: String,
    categoryLabel: String
) : PosterAdapter<LiveStreamsDBModel>(
    context, moviesList, posterBGColorPalleteView, currentIndexPosition, lifecycleScope, categoryLabel
) {

    /**
     * notifyStreamIDs matches against these ids, so a refresh for movies must pass stream ids.
     */
    override fun idOf(item: LiveStreamsDBModel): String? = item.streamId

    override fun nameOf(item: LiveStreamsDBModel): String? = item.name

    override fun pictureOf(item: LiveStreamsDBModel): String? = item.streamIcon

    override fun onPosterClick(holder: ViewHolder, item: LiveStreamsDBModel) {
        toggleFavourite(holder, item)
    }

    /**
     * Checked on each call rather than cached, so isFavourite and toggleFavourite always agree on
     * the current mode.
     */
    private fun isFirebaseMode(): Boolean =
        Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE

    /** Firebase mode reads the favourites list that the screen's listener keeps; local mode the database. */
    override suspend fun isFavourite(item: LiveStreamsDBModel): Boolean =
        if (isFirebaseMode()) {
            // Matches on streamId only; the category is not compared in this mode.
            AppConst.movieFavouritesList.any { it.streamId == item.streamId }
        } else {
            withContext(Dispatchers.IO) {
                // A null handler yields null, which counts as not a favourite; the category must
                // equal the one stored with the favourite for a match.
                !liveStreamDBHandler?.checkFavourite(item.streamId, item.categoryId, "vod", Common.getUserID(context)).isNullOrEmpty()
            }
        }

    private fun toggleFavourite(holder: ViewHolder, movie: LiveStreamsDBModel) {
        lifecycleScope.launch(Dispatchers.Main) {
            val userId = Common.getUserID(context)
            // The toggle direction comes from the state read now, not from the heart currently
            // shown.
            val wasFavourite = isFavourite(movie)
            if (isFirebaseMode()) {
                // The child key is the stream id; the value written is the current time in
                // milliseconds.
                val node = DashboardTVActivity.favouritesNode(firebaseDBReference, rootNode, userId, "vod")
                    ?.child(movie.streamId.toString())
                if (wasFavourite) node?.removeValue() else node?.setValue(System.currentTimeMillis())
            } else {
                withContext(Dispatchers.IO) {
                    // Deletion goes by stream id and user only, while adding stores the movie's
                    // category so checkFavourite can find the row again.
                    if (wasFavourite) {
                        liveStreamDBHandler?.deleteFavourite(movie.streamId, userId)
                    } else {
                        val favourite = FavouriteDBModel()
                        favourite.categoryID = movie.categoryId
                        favourite.streamID = movie.streamId
                        favourite.name = movie.name
                        favourite.num = movie.num
                        favourite.userID = userId
                        liveStreamDBHandler?.addToFavourite(favourite, "vod")
                    }
                }
                // Hosts other than the dashboard get no refresh call, only the heart change below.
                if (context is DashboardTVActivity) {
                    context.refreshMovieFavourites(movie.streamId)
                }
            }
            // On the local path this runs after the write has finished; in Firebase mode the write
            // is only started, so the heart changes before the server confirms it.
            holder.ivFavourite.visibility = if (wasFavourite) View.GONE else View.VISIBLE
        }
    }
}
