/*
 * Builds an ordered list of favourite movie keys from a snapshot and refills the shared movie
 * favourites list from the local database on the IO dispatcher. It then builds a favourites row
 * without duplicate streams and refreshes the movies adapter. Keys without a timestamp come first,
 * followed by timestamped keys in ascending order. The shared list is cleared before the lookup,
 * so each call replaces its contents instead of adding to them.
 */
package com.zaldevo.simplestreamingtvboxapp.activity

import com.google.firebase.database.DataSnapshot
import com.zaldevo.simplestreamingtvboxapp.R
import com.zaldevo.simplestreamingtvboxapp.model.LiveStreamsDBModel
import com.zaldevo.simplestreamingtvboxapp.model.MoviesModelClass
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ViewAllVODActivity.loadMovieFavorites(moviesSnapshot: DataSnapshot) {
    //put everything in this list first
    val list: ArrayList<String> = ArrayList()

    //keys that carry a timestamp value, sorted by that value below
    val map: HashMap<String, Long> = hashMapOf()

    for (postSnapShot: DataSnapshot in moviesSnapshot.children) {

        // A Long value marks a timestamped key. Any other value, including null, sends the key
        // straight into the list, and keys already in the list are skipped.
        if (postSnapShot.getValue() != null && postSnapShot.getValue() is Long) {
            map[postSnapShot.key!!] = postSnapShot.value as Long
        } else {
            if (!list.contains(postSnapShot.key!!)) {
                list.add(postSnapShot.key!!)
            }
        }
    }

    if (map.isNotEmpty()) {
        // Example: the entries {a=30, b=10} sort by value to b, then a, so b is appended before a.
        val sortedMap = map.toList().sortedBy { (_, value) -> value }.toMap()

        // Keys without a timestamp stay first in snapshot order; the rest follow by timestamp.
        for (entry in sortedMap.entries) {
            list.add(entry.key)
        }
    }

    AppConst.movieFavouritesList.clear()
    withContext(Dispatchers.IO) {
        addFavouriteMovies(list)
    }

    if (AppConst.movieFavouritesList.isNotEmpty()) {
        AppConst.movieFavoritesRowShowing = true

        val favouritesRow = MoviesModelClass()
        favouritesRow.currentIndexPosition = 0
        favouritesRow.liveStreamCategoryID = "-1"
        favouritesRow.liveStreamCategoryName =
            getString(R.string.favorites_camel_case)
        val movieFavourites: ArrayList<LiveStreamsDBModel> =
            ArrayList<LiveStreamsDBModel>()
        for (s in AppConst.movieFavouritesList) {
            if (s != null) {
                var duplicate = false
                for (m in movieFavourites) {
                    // Streams are compared by streamId, so the first occurrence in the favourites
                    // list is kept and later copies are dropped.
                    if (m != null && m.streamId == s.streamId) {
                        duplicate = true
                    }
                }
                if (!duplicate) {
                    movieFavourites.add(s)
                }
            }
        }
        favouritesRow.moviesList.addAll(movieFavourites)
        allMoviesAdapter?.notifyDataSetChanged()
    } else {
        allMoviesAdapter?.notifyDataSetChanged()
    }
}
