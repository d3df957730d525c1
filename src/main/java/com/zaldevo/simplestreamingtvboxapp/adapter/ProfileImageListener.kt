/*
 * Switches a playlist row between its loaded picture and a fallback icon when a Glide bitmap
 * request ends. On success the picture view is shown and the icon hidden. On failure the icon is
 * shown with a drawable taken from a shared reference, and the icon TypedArray is recycled.
 * Exceptions from these view changes are ignored.
 */
package com.zaldevo.simplestreamingtvboxapp.adapter

import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import kotlin.jvm.internal.Ref

internal class ProfileImageListener(
    private val holder: MultiUserAdapter.ViewHolder,
    private val drawable: Ref.ObjectRef<Any?>,
    private val profileIcons: Ref.ObjectRef<Any?>
) : RequestListener<Bitmap> {
    override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        try {
            holder.ivPlaylistPicture?.visibility = View.VISIBLE
            holder.ivProfileIcon?.visibility = View.GONE
        } catch (_: Exception) {}
        // Returning false lets Glide go on and deliver the bitmap to the target itself.
        return false
    }

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
        try {
            holder.ivPlaylistPicture?.visibility = View.GONE
            holder.ivProfileIcon?.visibility = View.VISIBLE
            holder.ivProfileIcon?.setImageDrawable(drawable.element as? Drawable)
            (profileIcons.element as? TypedArray)?.recycle()
        } catch (_: Exception) {}
        // False also lets Glide pass the failure on to the target's own error handling.
        return false
    }
}
