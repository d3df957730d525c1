/*
 * Fills the given reference with the series for the selected category. The category ID "-1" gives
 * the favourite series, and any other ID gives that category's series streams from the local
 * database.
 */
package com.zaldevo.simplestreamingtvboxapp.activity

import com.zaldevo.simplestreamingtvboxapp.model.SeriesDBModel
import com.zaldevo.simplestreamingtvboxapp.utils.Common
import kotlin.jvm.internal.Ref

fun ViewAllVODActivity.loadSeries(seriesList: Ref.ObjectRef<ArrayList<SeriesDBModel>?>) {
    seriesList.element =
        if (currentlySelectedCategoryID == "-1") {
            getFavouriteSeriesFromDB()
        } else {
            Common.liveStreamDBHandler?.getAllSeriesStreamsWithCategoryId(
                currentlySelectedCategoryID,
                false
            )!!
        }
}
