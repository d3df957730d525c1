package com.zaldevo.simplestreamingtvboxapp.activity

import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import com.zaldevo.simplestreamingtvboxapp.utils.Common

fun ViewAllVODActivity.addFavouriteSeries(list: ArrayList<String>) {
    for (i in list.indices) {

        val series =
            Common.liveStreamDBHandler?.getSeriesStreamsWithSeriesId(list[i])!!

        // The seriesID goes through toString, so the series is added only when its seriesID text
        // equals the requested key.
        if (list[i] == series.seriesID.toString()) {
            AppConst.seriesFavouritesList.add(series)
        }

    }
}
