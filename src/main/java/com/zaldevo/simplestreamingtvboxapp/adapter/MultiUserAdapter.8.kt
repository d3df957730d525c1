package com.zaldevo.simplestreamingtvboxapp.adapter

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.palette.graphics.Palette
import androidx.recyclerview.widget.RecyclerView
import com.zaldevo.simplestreamingtvboxapp.R
import com.zaldevo.simplestreamingtvboxapp.activity.MultiUserActivity
import com.zaldevo.simplestreamingtvboxapp.interfaces.GetAppDNSInterface
import com.zaldevo.simplestreamingtvboxapp.interfaces.LoginInterface
import com.zaldevo.simplestreamingtvboxapp.interfaces.MainAsynListener
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import com.zaldevo.simplestreamingtvboxapp.utils.Common

class MultiUserAdapter(private val context: Context, private val handler: Handler) :
    RecyclerView.Adapter<MultiUserAdapter.ViewHolder>(), LoginInterface,
    MainAsynListener<String>,
    GetAppDNSInterface {

    private var selectedName: String? = null
    private var selectedUsername: String? = null
    private var selectedPassword: String? = null
    private var selectedMagportal: String? = null
    private var selectedListPosition: Int = 0
    var colorAccordingToTheme: Int = 0
        private set

    inner class OnFocusChangeAccountListener(
        var holder: ViewHolder,
        var position: Int,
        val isPlaylistPictureUpdated: String
    ) : View.OnFocusChangeListener {
        @SuppressLint("ResourceType")
        override fun onFocusChange(view: View, hasFocus: Boolean) {

            // This clears every pending callback on the shared handler, not just this listener's.
            // A colour fade queued for an item that has since lost focus is dropped before it can
            // run.
            handler.removeCallbacksAndMessages(null)
            if (hasFocus) {
                performScaleXAnimation(1.15f, view)
                performScaleYAnimation(1.15f, view)

                holder.containerImage?.setBackgroundResource(R.drawable.shape_multiuser_focused)

                var bitmap: Bitmap? = null
                try {
                    if (isPlaylistPictureUpdated == "true") {
                        // A null or non-BitmapDrawable drawable throws here. The catch below
                        // leaves bitmap null, which sends the flow to the theme-colour branch.
                        // Only the exact string "true" picks the playlist picture; any other value
                        // uses the profile icon.
                        bitmap = (holder.ivPlaylistPicture?.drawable as BitmapDrawable).bitmap
                    } else {
                        bitmap = (holder.ivProfileIcon?.drawable as BitmapDrawable).bitmap
                    }

                } catch (e: Exception) {
                }
                // With the colour effect off, focus only scales the item and swaps its frame; the
                // container background is left as it is.
                if (AppConst.useColorPickerEffect) {
                    if (bitmap != null) {
                        try {


                            val builder = Palette.from(bitmap)
                            val targetColor = builder
                            // Palette generation is asynchronous. The fade is posted 300 ms after
                            // the swatches arrive, so a focus change within that window cancels it
                            // at the removeCallbacksAndMessages call above.
                            targetColor.generate { it ->
                                handler.postDelayed({
                                    // Check the background of clMainContainer
                                    val currentBackgroundColor =
                                        when (val currentBackground = clMainContainer.background) {
                                            is ColorDrawable -> currentBackground.color
                                            else -> Color.TRANSPARENT
                                        }
                                    // Perform the color transition with a delay of 300 milliseconds
                                    ObjectAnimator.ofObject(
                                        clMainContainer,
                                        "backgroundColor",
                                        ArgbEvaluator(),
                                        currentBackgroundColor,
                                        it?.getDominantColor(1)
                                    ).apply {
                                        duration = 300L
                                        start()
                                    }
                                }, 300)


                            }
                        } catch (e: Exception) {
                        }

                    } else {
                        // No usable bitmap, so the container fades to the theme's primary50 colour
                        // instead of a colour taken from the picture.
                        handler.postDelayed({
                            // Check the background of clMainContainer
                            val currentBackgroundColor =
                                when (val currentBackground = clMainContainer.background) {
                                    is ColorDrawable -> currentBackground.color
                                    else -> Color.TRANSPARENT
                                }


                            val palettenColorInt: Int = Common.getColorAccordingToTheme(context,
                                R.attr.md_ref_palette_primary50)
                            // Perform the color transition with a delay of 300 milliseconds
                            ObjectAnimator.ofObject(
                                clMainContainer,
                                "backgroundColor",
                                ArgbEvaluator(),
                                currentBackgroundColor,
                                palettenColorInt
                            ).apply {
                                duration = 300L
                                start()
                            }
                        }, 300)
                    }
                }
            } else {

                // On focus loss, the item scales back to 1.0. View type 2 drops its frame
                // entirely, and type 1 returns to the unfocused shape. Any other type keeps
                // whatever background it already has.
                val viewType = getItemViewType(position)
                performScaleXAnimation(1.0f, view)
                performScaleYAnimation(1.0f, view)
                when (viewType) {
                    2 -> {

                        holder.containerImage?.background = null

                    }

                    1 -> {
                        holder.containerImage?.setBackgroundResource(R.drawable.shape_multiuser_unfocused)
                    }
                }
            }
        }

        private fun performScaleXAnimation(scale: Float, view: View) {
            // With a single target value, the animator starts from the view's current scale. An
            // interrupted grow or shrink therefore continues from where it stopped instead of
            // jumping.
            ObjectAnimator.ofFloat(view, "scaleX", scale).apply {
                duration = 300L
                start()
            }
        }

        private fun performScaleYAnimation(scale: Float, view: View) {
            ObjectAnimator.ofFloat(view, "scaleY", scale).apply {
                duration = 300L
                start()
            }
        }
    }

    /**
     * Shown when a playlist has no content. Retry leads to the import screen, and the second
     * button only closes the dialog.
     */
    inner class CustomDialogNoContentAvailable(private val context: Activity) :
        Dialog(context) {

        var btnRetry: LinearLayout? = null
        var btnLogout: LinearLayout? = null
        var tvLogout: TextView? = null
        var tvTitle: TextView? = null
        var tvMessage: TextView? = null
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_no_content_available)
            btnRetry = findViewById(R.id.btn_retry)
            btnLogout = findViewById(R.id.btn_logout)
            tvLogout = findViewById(R.id.tv_logout)
            tvTitle = findViewById(R.id.tv_title)
            tvMessage = findViewById(R.id.tv_message)
            tvLogout?.text = context.getString(R.string.cancel)
            tvMessage?.text = context.getString(R.string.need_todownload_playlists)
            tvMessage?.text = context.getString(R.string.playlist_is_empty)


            btnRetry?.requestFocus()

            btnRetry?.setOnClickListener {
                dismiss()
                proceedToImportActivity()

            }
            btnLogout?.setOnClickListener {
                dismiss()
            }
        }

    }

    /**
     * Reuses the no-content layout with fixed English text. Retry repeats the last deletion using
     * the adapter fields filled by the delete dialog.
     */
    inner class CustomDialogPlaylistDeletionError(private val context: Activity) :
        Dialog(context) {

        var btnRetry: LinearLayout? = null
        var btnLogout: LinearLayout? = null
        var tvLogout: TextView? = null
        var tvTitle: TextView? = null
        var tvMessage: TextView? = null
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_no_content_available)
            btnRetry = findViewById(R.id.btn_retry)
            btnLogout = findViewById(R.id.btn_logout)
            tvLogout = findViewById(R.id.tv_logout)
            tvTitle = findViewById(R.id.tv_title)
            tvMessage = findViewById(R.id.tv_message)
            tvLogout?.text = "Cancel"
            tvMessage?.text = "Unable to delete the playlist. Do you want to retry again?"
            tvTitle?.text = "Error"


            btnRetry?.requestFocus()

            btnRetry?.setOnClickListener {
                dismiss()
                // These fields hold the arguments of the most recent Yes press in the delete
                // dialog. The retry works after that dialog is gone, but it only ever repeats that
                // one attempt.
                deletePlaylist(selectedName, selectedUsername, selectedPassword, selectedMagportal,selectedListPosition)

            }
            btnLogout?.setOnClickListener {
                dismiss()
            }
        }

    }


    /**
     * Confirmation dialog for deleting a playlist, carrying the entry's name, username, password,
     * portal and list position.
     */
    inner class CustomDialogDeleteUser(
        private val c: Activity, private val selected_name: String?,
        private val selected_username: String?,
        private val selected_password: String?,
        private val selected_magportal: String?,
        private val listPosition: Int,
    ) :
        Dialog(c) {

        private var dialogTitle: TextView? = null
        private var dialogMessage: TextView? = null
        private var btnYes: LinearLayout? = null
        private var btnNo: LinearLayout? = null
        private var tvPositiveButton: TextView? = null
        private var tvNegativeButton: TextView? = null
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_exit_app)

            btnYes = findViewById(R.id.btn_exit)
            btnNo = findViewById(R.id.btn_cancel)
            tvPositiveButton = findViewById(R.id.tv_positive_button)
            tvNegativeButton = findViewById(R.id.tv_negative_button)
            dialogMessage = findViewById(R.id.title_exit_app)
            dialogTitle = findViewById(R.id.container_top)

            btnYes?.onFocusChangeListener =
                OnFocusChangeAccountListener()
            btnNo?.onFocusChangeListener =
                OnFocusChangeAccountListener()

            dialogMessage?.text = context.resources.getString(R.string.delete_message)
            tvPositiveButton?.text = context.resources.getString(R.string.yes)
            tvNegativeButton?.text = context.resources.getString(R.string.no)
            dialogTitle?.text = context.getString(R.string.delete_playlist)

            btnYes?.requestFocus()

            btnYes?.setOnClickListener {
                try {


                    // The selection is copied into adapter fields so the deletion-error dialog can
                    // retry with the same values.
                    selectedName = selected_name
                    selectedUsername = selected_username
                    selectedPassword = selected_password
                    selectedMagportal = selected_magportal
                    selectedListPosition = listPosition

                    deletePlaylist(
                        selectedName, selectedUsername, selectedPassword, selectedMagportal,
                        selectedListPosition
                    )
                }catch (_:Exception){}
            }

            btnNo?.setOnClickListener {
                try {
                    // getContext() returns the dialog's context. If it is not a MultiUserActivity,
                    // the cast fails and is swallowed, so dismiss still runs.
                    val context = getContext()
                    (context as MultiUserActivity).hideShadowBehindDialog()
                }catch (_:Exception){}
                dismiss()

            }
        }

        /**
         * Switches button text colour by view tag: white while focused, the theme colour once
         * focus leaves. Views whose tag is neither "btn_exit" nor "btn_cancel" are left unchanged.
         */
        inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                try {
                    if (hasFocus) {

                        if (view != null && view.tag == "btn_exit") {
                            tvPositiveButton?.setTextColor(
                                ResourcesCompat.getColor(
                                    context.resources,
                                    R.color.white,
                                    null
                                )
                            )

                        } else if (view != null && view.tag == "btn_cancel") {
                            tvNegativeButton?.setTextColor(
                                ResourcesCompat.getColor(
                                    context.resources,
                                    R.color.white,
                                    null
                                )
                            )
                        }
                    } else {
                        // This local shadows the adapter property of the same name, so the
                        // property is never updated here.
                        var colorAccordingToTheme: Int = 0
                        colorAccordingToTheme =
                            Common.getColorAccordingToTheme(context, c3.a_2.i)

                        if (view != null && view.tag == "btn_exit") {
                            tvPositiveButton?.setTextColor(
                                colorAccordingToTheme
                            )
                        } else if (view != null && view.tag == "btn_cancel") {
                            tvNegativeButton?.setTextColor(
                                colorAccordingToTheme
                            )
                        }
                    }
                } catch (_: Exception) {
                }
            }
        }
    }

}
