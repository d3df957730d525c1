/*
 * Toggles the current series' favourite state off the main thread. It then sets the favourite
 * icon, label and related-series adapter to match the outcome.
 */
package com.zaldevo.simplestreamingtvboxapp.activity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import com.zaldevo.simplestreamingtvboxapp.R
import com.zaldevo.simplestreamingtvboxapp.model.FavouriteDBModel

import java.util.ArrayList

import kotlin.jvm.internal.Ref

suspend fun SeriesInfoActivity.refreshSeriesFavouriteState() {
    val addOrRemove = Ref.ObjectRef<String>().apply { element = "" }
    val checkFavourite = Ref.ObjectRef<ArrayList<FavouriteDBModel>?>()

    // Database work runs on the IO dispatcher. The UI updates below run only after it returns,
    // back on the caller's context.
    withContext(Dispatchers.IO) {

        toggleSeriesFavourite(checkFavourite, this@refreshSeriesFavouriteState, addOrRemove)

    }
    // Any outcome other than "added" shows the add-to-favourite state.
    if (addOrRemove.element == "added") {
        binding?.ivAddToFav?.setImageResource(R.drawable.add_to_fav_heart)
        binding?.tvAddToFav?.text = getString(R.string.remove_fav)
    } else {
        binding?.ivAddToFav?.setImageResource(R.drawable.icon_add_to_fav)
        binding?.tvAddToFav?.text = getString(R.string.add_fav)
    }

    adapterRelatedSeries?.notifySingleStreamID(seriesID.toString())

}
