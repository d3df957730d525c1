package com.zaldevo.simplestreamingtvboxapp.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.zaldevo.simplestreamingtvboxapp.R
import com.zaldevo.simplestreamingtvboxapp.interfaces.GetAppDNSInterface
import com.zaldevo.simplestreamingtvboxapp.interfaces.LoginInterface
import com.zaldevo.simplestreamingtvboxapp.interfaces.MainAsynListener
import com.zaldevo.simplestreamingtvboxapp.presenter.GetAppDNSPresenter

// Adapter for the user profiles. The focus-change listener recolours the popup menu
// items and the view holder binds the profile views.
class MultiUserAdapter(

    private val isTablet: Boolean,
    private val isParentalControlNeedToUse: Boolean,
    private val list: ArrayList<MultiUserModel?>,

    private val isDeletedMode: Boolean,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    LoginInterface, MainAsynListener<String?>,
    GetAppDNSInterface {

    private val sharedPreferenceManager = SharedPreferenceManager(context)
    private var getAppDNSPresenter: GetAppDNSPresenter? = null
    var loginUser: TextView? = null
    private var isPlaylistPictureArrayAlreadyDownloaded = false

    // Focused menu items are drawn in white, unfocused ones in the theme colour.
    inner class OnFocusChangeAccountListenerPopupMenuItems : View.OnFocusChangeListener {
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            // Any exception from recolouring is swallowed, so a focus change can never crash the
            // menu.
            try {
                // The tag identifies which menu item gained or lost focus, so untagged views are
                // ignored.
                if (v == null || v.tag == null) {
                    return
                }
                // The colour is applied to the stored reference rather than to v. Only this branch
                // also requires v to be a TextView; the others match on the tag alone.
                if (v is TextView && v.tag == "login_user" && loginUser != null) {
                    if (hasFocus) {
                        loginUser!!.setTextColor(
                            ResourcesCompat.getColor(
                                context.resources,
                                R.color.white,
                                null
                            )
                        )
                    } else {
                        loginUser!!.setTextColor(colorAccordingToTheme)
                    }
                } else if (v.tag == "update_playlist_pic" && updatePlaylistPicture != null) {
                    if (hasFocus) {
                        updatePlaylistPicture!!.setTextColor(
                            ResourcesCompat.getColor(
                                context.resources,
                                R.color.white,
                                null
                            )
                        )
                    } else {
                        updatePlaylistPicture!!.setTextColor(colorAccordingToTheme)
                    }
                } else if (v.tag == "remove_playlist_pic" && removePlaylistPicture != null) {
                    if (hasFocus) {
                        removePlaylistPicture!!.setTextColor(
                            ResourcesCompat.getColor(
                                context.resources,
                                R.color.white,
                                null
                            )
                        )
                    } else {
                        removePlaylistPicture!!.setTextColor(colorAccordingToTheme)
                    }
                } else if (v.tag == "delete_user" && deleteUser != null) {
                    if (hasFocus) {
                        deleteUser!!.setTextColor(
                            ResourcesCompat.getColor(
                                context.resources,
                                R.color.white,
                                null
                            )
                        )
                    } else {
                        deleteUser!!.setTextColor(colorAccordingToTheme)
                    }
                }
            } catch (ignored: Exception) {
            }
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(
        itemView
    ) {
        var ivProfileIcon: ImageView? = null
        var ivPlaylistPicture: ImageView? = null
        var containerImage: ConstraintLayout? = null
        var tvProfileName: TextView? = null
        var tvTitleUserType: TextView? = null
        var clContainer: ConstraintLayout? = null

        init {
            // The non-null casts here throw if the layout lacks the view, while the nullable casts
            // below leave the field null instead.
            ivProfileIcon = itemView.findViewById<View>(R.id.iv_playlist_icon) as ImageView
            ivPlaylistPicture = itemView.findViewById<View>(R.id.iv_playlist_picture) as ImageView?
            containerImage = itemView.findViewById<View>(R.id.container_image) as ConstraintLayout?
            tvProfileName = itemView.findViewById<View>(R.id.tv_profile_name) as TextView
            tvTitleUserType = itemView.findViewById<View>(R.id.tv_title_user_type) as TextView
            clContainer = itemView.findViewById<View>(R.id.cl_container) as ConstraintLayout
            // This runs once for every view holder created, not once per adapter.
            arrangePlaylistImagesArray()
            // Each new holder replaces the adapter-wide presenter, so only the most recently
            // created one is kept.
            getAppDNSPresenter = GetAppDNSPresenter(this@MultiUserAdapter, context)
        }
    }

    companion object {
        const val PLAYLIST_PICTURE_ARRAY_TYPE = "PlaylistPictureArrayType"
        /**
         * -1 means no position is pending. Being in the companion object, this value is shared by
         * every adapter instance.
         */
        var imageUpdatedPosition = -1
        var removePictureForPosition = -1
        /**
         * These two view types must stay distinct so that title rows and data rows are never
         * recycled into each other.
         */
        const val TITLE_VIEW_TYPE = 111
        const val DATA_VIEW_TYPE = 222
    }
}
