/*
 * Coil image-load listener: when the image request fails, the secondary channel-name text is made
 * visible; success changes nothing.
 */
package com.zaldevo.simplestreamingtvboxapp.fragment

import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import android.view.View
import android.widget.TextView

class AddToFavPopupRequestListener(private val tvChannelNameSecondary: TextView) : ImageRequest.Listener {
    override fun onError(request: ImageRequest, result: ErrorResult) {
        super.onError(request, result)
        // Any exception from setting visibility is swallowed, so a failed image load never throws
        // here.
        try {
            tvChannelNameSecondary.visibility = View.VISIBLE
        } catch (e: Exception) {
        }
    }

    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
        super.onSuccess(request, result)
    }
}
