package com.zaldevo.simplestreamingtvboxapp.activity

import B5.Y_2
import B5.i_2

import com.zaldevo.simplestreamingtvboxapp.R_2
import com.zaldevo.simplestreamingtvboxapp.model.FavouriteDBModel

import java.util.ArrayList

import kotlin.jvm.internal.Ref

suspend fun SeriesInfoActivity.refreshSeriesFavouriteState() {
    val addOrRemove = Ref.ObjectRef<String>().apply { element = "" }
    val checkFavourite = Ref.ObjectRef<ArrayList<FavouriteDBModel>?>()

    // The label update below reads addOrRemove, so the toggle must finish inside this block first.
    i_2.g(Y_2.b()) {

        toggleSeriesFavourite(checkFavourite, this@refreshSeriesFavouriteState, addOrRemove)

    }
    // "added" means the series is now a favourite, so offer removal. An empty string or "removed"
    // falls to the else branch.
    if (addOrRemove.element == "added") {
        binding?.ivAddToFav?.setImageResource(R_2.drawable.add_to_fav_heart)
        binding?.tvAddToFav?.text = getString(R_2.string.remove_fav)
    } else {
        binding?.ivAddToFav?.setImageResource(R_2.drawable.icon_add_to_fav)
        binding?.tvAddToFav?.text = getString(R_2.string.add_fav)
    }

    // Refreshes this series' entry in the related list so its favourite mark matches.
    adapterRelatedSeries?.notifySingleStreamID(seriesID.toString())

}
