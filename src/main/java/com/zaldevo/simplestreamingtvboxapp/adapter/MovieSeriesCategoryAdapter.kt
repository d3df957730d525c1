/*
 * Shows movie or series categories as rows with a name, an item count and an optional lock icon,
 * and passes row clicks to the dashboard activity. onCreateViewHolder inflates each row and
 * ViewHolder looks up its views once. onBindViewHolder works out the lock state from
 * AppConst.adultCategoryIDList and fills in the count, reading the favourites count on a coroutine
 * for the "-1" row. It then attaches the click and focus listeners. A click stores the row as the
 * selected one and calls loadCategory, which calls handleCategoryClick on the context only when
 * that context is a DashboardTVActivity.
 */
package com.zaldevo.simplestreamingtvboxapp.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView

import com.zaldevo.simplestreamingtvboxapp.R
import com.zaldevo.simplestreamingtvboxapp.activity.DashboardTVActivity
import com.zaldevo.simplestreamingtvboxapp.callback.CustomKeyboardCallbackListener
import com.zaldevo.simplestreamingtvboxapp.model.LiveStreamCategoryIdDBModel
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import com.zaldevo.simplestreamingtvboxapp.utils.Common

import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * adapterType "vod" counts movie favourites and any other value counts series favourites.
 * movieCategoryList is kept by reference, so updateDataSet clears and refills the same list object
 * the caller passed in.
 */
class MovieSeriesCategoryAdapter(
    val context: Context?,
    private var adapterType: String,
    private val movieCategoryList: ArrayList<LiveStreamCategoryIdDBModel>,
    private val liveStreamCustomCategoryID: String?,
    private val lifecycleScope: LifecycleCoroutineScope
) : RecyclerView.Adapter<MovieSeriesCategoryAdapter.ViewHolder>(), CustomKeyboardCallbackListener {

    /**
     * Set only by the row click listener. A selectedPosition of -1 means no row has been clicked
     * yet.
     */
    private var selectedHolder: ViewHolder? = null
    private var selectedPosition: Int = -1
    private var selectedCategoryIDParent = ""

    /**
     * The view is asserted non-null. Each field is nullable, so a missing id leaves it null and
     * the ?. calls below skip it.
     */
    inner class ViewHolder(view: View?) : RecyclerView.ViewHolder(view!!) {
        var tv_cat_name: TextView? = null
        var tv_cat_count: TextView? = null
        var containerLiveCategory: ConstraintLayout? = null
        var lockIcon: ImageView? = null
        var ivArrowIcon: ImageView? = null

        init {
            tv_cat_name = view!!.findViewById(R.id.tv_category_name)
            tv_cat_count = view!!.findViewById(R.id.tv_category_count)
            containerLiveCategory = view!!.findViewById(R.id.cl_live_category)
            lockIcon = view!!.findViewById(R.id.iv_lock_icon)
            ivArrowIcon = view!!.findViewById(R.id.iv_arrow_icon_right)
        }

    }

    override fun getItemCount(): Int {
        return movieCategoryList.size

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(context)
            .inflate(R.layout.layout_live_categories_adapter_multiscreen, parent, false)
        return ViewHolder(view)
    }

    /**
     * Everything is inside one try, so an exception stops binding at that step with nothing
     * reported, and the row keeps whatever it had already been given.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            //Lock Category Logic
            var lockOrUnlock = "false"
            // The loop adds "unblock" for each non-matching adult ID and stops at the first match
            // with "block". For example, adult IDs [5, 9] and category 9 give ["unblock",
            // "block"], so the lock is shown and lockOrUnlock becomes "true". If the adult list is
            // empty, lockOrUnlock stays "false".
            if (AppConst.adultCategoryIDList.isNotEmpty()) {
                val lockStatus = ArrayList<String>()
                for (x in 0 until AppConst.adultCategoryIDList.size) {
                    if (AppConst.adultCategoryIDList[x]?.categoryID == movieCategoryList[position].liveStreamCategoryID) {
                        lockStatus.add("block")
                        break
                    } else lockStatus.add("unblock")
                }

                if (lockStatus.contains("block")) {
                    lockOrUnlock = "true"
                    holder.lockIcon?.visibility = View.VISIBLE
                } else {
                    lockOrUnlock = "false"
                    holder.lockIcon?.visibility = View.GONE
                }
            } else {
                holder.lockIcon?.visibility = View.GONE
            }

            // Category Name
            val categoryName = movieCategoryList[position].liveStreamCategoryName ?: ""
            holder.tv_cat_name?.text = categoryName

            // Category Count
            if (movieCategoryList[position].liveStreamCategoryID == "-1") {
                if (adapterType == "vod") {
                    if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                        holder.tv_cat_count?.text = AppConst.movieFavouritesList.size.toString()
                    } else {
                        // The database count is read on the IO dispatcher and written to the view
                        // back on Main, unless the holder was bound to another row meanwhile. If
                        // the read throws, count stays "" and the count text is cleared.
                        lifecycleScope.launch(Dispatchers.Main) {
                            var count = ""
                            withContext(Dispatchers.IO) {
                                try {
                                    // A null handler makes favCount null, so the text becomes
                                    // "null ". The trailing space is part of the text in every
                                    // case.
                                    val favCount = Common.liveStreamDBHandler?.getFavouriteCount("vod", Common.getUserID(context!!))
                                    count = "$favCount "
                                } catch (e: Exception) {
                                }
                            }
                            if (holder.bindingAdapterPosition == position) holder.tv_cat_count?.text = count
                        }
                    }

                } else {
                    if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                        holder.tv_cat_count?.text = AppConst.seriesFavouritesList.size.toString()
                    } else {
                        // Uses the same IO-then-Main pattern as the vod branch, with "series" as
                        // the favourites type. The position check drops the result if the holder
                        // was recycled for another row.
                        lifecycleScope.launch(Dispatchers.Main) {
                            var count = ""
                            withContext(Dispatchers.IO) {
                                try {
                                    val favCount = Common.liveStreamDBHandler?.getFavouriteCount("series", Common.getUserID(context!!))
                                    count = "$favCount "
                                } catch (e: Exception) {
                                }
                            }
                            if (holder.bindingAdapterPosition == position) holder.tv_cat_count?.text = count
                        }
                    }
                }
            } else {
                // Ordinary categories show their stored liveStreamCounter directly, with no
                // database read.
                val categoryCount = movieCategoryList[position].liveStreamCounter.toString()
                holder.tv_cat_count?.text = categoryCount
            }

            // Category Click Callback
            holder.containerLiveCategory?.setOnClickListener {
                selectedHolder = holder
                selectedPosition = position
                if (context != null) {
                    loadCategory(
                        movieCategoryList[position].liveStreamCategoryID,
                        movieCategoryList[position].liveStreamCategoryName,
                        lockOrUnlock,
                        liveStreamCustomCategoryID,
                        movieCategoryList[position].liveStreamCounter,
                        position
                    )
                }
            }

            // Focus listener
            holder.containerLiveCategory?.onFocusChangeListener = OnFocusChangeAccountListener(holder)

            // The theme colour is reapplied on every bind, so a recycled holder that was focused
            // and turned white goes back to the theme colour.
            val selectedColor = Common.getColorAccordingToTheme(context, AppConst.selectedColour)
            holder.containerLiveCategory?.setBackgroundResource(R.drawable.selector_live_categories_multiscreen)
            holder.tv_cat_name?.setTextColor(selectedColor)
            holder.tv_cat_count?.setTextColor(selectedColor)

        } catch (e: Exception) {
        }
    }

    /**
     * An empty list is ignored, so this method can never clear the adapter. A non-empty list
     * replaces all rows, and notifyDataSetChanged rebinds every visible holder.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateDataSet(categoryList: ArrayList<LiveStreamCategoryIdDBModel>) {
        if (categoryList.isNotEmpty()) {
            this.movieCategoryList.clear()
            movieCategoryList.addAll(categoryList)
            notifyDataSetChanged()
        }
    }

    /**
     * Turns the focused row's name, count and arrow white, and restores the theme colour when
     * focus leaves.
     */
    inner class OnFocusChangeAccountListener(
        private val holder: ViewHolder?
    ) : View.OnFocusChangeListener {
        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {

                // context!! throws if the adapter was built with a null context, and that throw
                // happens inside the focus callback.
                holder?.tv_cat_name?.setTextColor(
                    ResourcesCompat.getColor(
                        context?.resources!!,
                        R.color.white,
                        null
                    )
                )
                holder?.tv_cat_count?.setTextColor(
                    ResourcesCompat.getColor(
                        context?.resources!!,
                        R.color.white,
                        null
                    )
                )
                // SRC_IN replaces the arrow's pixels with white while keeping the icon's alpha
                // shape.
                holder?.ivArrowIcon?.setColorFilter(
                    ResourcesCompat.getColor(
                        context?.resources!!,
                        R.color.white,
                        null
                    ), PorterDuff.Mode.SRC_IN
                )
            } else {
                // The single-argument setColorFilter uses SRC_ATOP for the arrow, while the
                // focused branch uses SRC_IN.
                val selectedColor =
                    Common.getColorAccordingToTheme(context, AppConst.selectedColour)
                holder?.tv_cat_name?.setTextColor(selectedColor)
                holder?.tv_cat_count?.setTextColor(selectedColor)
                holder?.ivArrowIcon?.setColorFilter(selectedColor)
            }
        }

    }

    /**
     * The keyboard callbacks are implemented with empty bodies, so cancel and submit events do
     * nothing here.
     */
    override fun onCancelButtonPressed() {

    }

    override fun onSubmitButtonPressed() {

    }

    /**
     * context is a val, so the when branch can smart-cast it and call handleCategoryClick
     * directly. With any other context type, the click has no effect. The activity receives
     * adapterType as the category kind.
     */
    private fun loadCategory(clickedCategoryID: String?, clickedCategryName: String?, clickedLockOrUnlock: String?, categoryType: String?, clickedLiveListCounter: Int?, selectedItemPosition: Int) {
        when (context) {
            is DashboardTVActivity -> {
                context.handleCategoryClick(clickedCategoryID, clickedCategryName, clickedLockOrUnlock, adapterType)
            }
        }
    }
}
