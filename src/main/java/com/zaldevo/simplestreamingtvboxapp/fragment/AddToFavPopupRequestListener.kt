package com.zaldevo.simplestreamingtvboxapp.fragment

import S1.e_2
import S1.g_2
import S1.r_2
import android.view.View
import android.widget.TextView

class AddToFavPopupRequestListener(private val tvChannelNameSecondary: TextView) : g_2.b_2 {
    override fun onError(request: g_2, result: e_2) {
        super.onError(request, result)
        try {
            // When the request fails, the secondary channel name is shown; any exception from the
            // view is ignored.
            tvChannelNameSecondary.visibility = View.VISIBLE
        } catch (e: Exception) {
        }
    }

    override fun onSuccess(request: g_2, result: r_2) {
        super.onSuccess(request, result)
    }
}
