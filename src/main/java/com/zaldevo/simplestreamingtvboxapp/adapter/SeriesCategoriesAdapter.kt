/*
 * Builds the vertical list of series category rows for a TV dashboard. Each row shows a title with
 * a count and hosts a horizontally scrolling DpadRecyclerView of posters, backed by its own
 * SeriesPosterAdapter. The adapter edits one mutable list of SeriesModelClass in place. Row 0 may
 * be a favorites row, marked by category ID "-1", and most public methods add, overwrite or remove
 * that row. Several of them then tell the hosting DashboardTVActivity to refresh its top picks,
 * continue-watching and sub adapters. Which refreshes run depends on a caller-supplied origin
 * string or mode, and on the shared AppConst.isSeriesFragmentResumedFrom and
 * AppConst.seriesStreamIDsToNotify values.
 */
package com.zaldevo.simplestreamingtvboxapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.database.DatabaseReference
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.ParentAlignment
import com.zaldevo.simplestreamingtvboxapp.R
import com.zaldevo.simplestreamingtvboxapp.activity.DashboardTVActivity
import com.zaldevo.simplestreamingtvboxapp.database.LiveStreamDBHandler
import com.zaldevo.simplestreamingtvboxapp.model.SeriesModelClass
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import com.zaldevo.simplestreamingtvboxapp.utils.Common

import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy

/**
 * categoriesList is mutated directly, so the caller's list sees every add and remove.
 * posterBGColorPalleteView, lifecycleScope, the two database handles and rootNode are only handed
 * on unchanged to each row's SeriesPosterAdapter. Several methods cast context to
 * DashboardTVActivity without checking its type.
 */
class SeriesCategoriesAdapter(
    private val context: Context,
    private val categoriesList: ArrayList<SeriesModelClass>,
    private val posterBGColorPalleteView: View,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val liveStreamDBHandler: LiveStreamDBHandler?,
    private val firebaseDBReference: DatabaseReference?,
    private val rootNode: String
) :
    RecyclerView.Adapter<SeriesCategoriesAdapter.ViewHolder>() {

    /**
     * Looks the three views up once per inflated row. Both poster and poster_layout_rtl must
     * contain these IDs, because each found view is assigned to a non-null property.
     */
    inner class ViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        var mainRecyclerView: DpadRecyclerView
        var categoryName: TextView
        var rootContainer: ConstraintLayout

        init {
            mainRecyclerView = itemview.findViewById(R.id.mainRecyclerView);
            categoryName = itemview.findViewById(R.id.category_name);
            rootContainer = itemview.findViewById(R.id.rootContainer);
        }
    }

    /**
     * Any exception during binding is swallowed. The holder then keeps whatever a recycled row
     * last showed, for example its old title or poster adapter.
     */
    public override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // A row with no series collapses to GONE rather than being removed, so it still counts
            // in getItemCount. Both branches set all three visibilities, because a recycled holder
            // may still carry the state of another row.
            if (categoriesList.get(position).seriesList.size > 0) {
                holder.rootContainer.visibility = View.VISIBLE
                holder.categoryName.visibility = View.VISIBLE
                holder.mainRecyclerView.visibility = View.VISIBLE
                // In RTL locales a different format string is used, and the count is passed before
                // the name.
                if (Common.isSelectedLocaleRTL(context)) {
                    // The favorites row counts its loaded list, while other rows show the stored
                    // liveStreamCounter, with 0 when it is null. For example, a category with 12
                    // loaded posters and a counter of 40 is titled with 40.
                    val count: Int = if (categoriesList.get(position).liveStreamCategoryID.equals("-1")) {
                        categoriesList.get(position).seriesList.size
                    } else {
                        categoriesList.get(position).liveStreamCounter ?: 0
                    }
                    holder.categoryName.text =
                        context.getString(R.string.vod_title_count_rtl, count.toString(),
                            categoriesList.get(position).liveStreamCategoryName);
                } else {
                    val count: Int = if (categoriesList.get(position).liveStreamCategoryID.equals("-1")) {
                        categoriesList.get(position).seriesList.size
                    } else {
                        categoriesList.get(position).liveStreamCounter ?: 0
                    }
                    // The LTR format takes the name first and the count second, the reverse of the
                    // RTL argument order.
                    holder.categoryName.text =
                        context.getString(R.string.vod_title_count,
                            categoriesList.get(position).liveStreamCategoryName, count.toString());
                }
                // The start side gets extra layout space of half the row's width, and the end side
                // gets none. Width is read each time layout asks, so a 1920 px row lays out an
                // extra 960 px before the visible area.
                holder.mainRecyclerView.setExtraLayoutSpaceStrategy(object : ExtraLayoutSpaceStrategy {
                    override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                        return holder.mainRecyclerView.width / 2
                    }

                    override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                        return 0
                    }
                })
                // A new poster adapter is built on every bind, so a row that scrolls off and back
                // rebuilds its posters. currentIndexPosition is force-unwrapped, and a null one
                // jumps to the catch after the title is already set. The last argument labels the
                // row as name plus counter, e.g. "Drama (40)".
                val seriesPosterAdapter = SeriesPosterAdapter(
                    context,
                    categoriesList.get(position).seriesList,
                    posterBGColorPalleteView,
                    categoriesList.get(position).currentIndexPosition!!,
                    lifecycleScope,
                    liveStreamDBHandler,
                    firebaseDBReference,
                    rootNode,
                    categoriesList.get(position).liveStreamCategoryName + " (" + (categoriesList.get(position).liveStreamCounter ?: 0) + ")"
                )
                val spacing = 35
                // The 35 dp offset is converted to pixels for the device density before it goes
                // into the alignment.
                val spacingInPixels = Common.convertDpToPixel(spacing, context)
                val mainAlignment = ParentAlignment.Edge.MIN
                val parentAlignment = ParentAlignment(mainAlignment, spacingInPixels, 0.45f, true, false)

                holder.mainRecyclerView.setParentAlignment(parentAlignment, true)
                // One interpolator instance serves every scroll of this row. Every smooth scroll
                // lasts 200 ms whatever dx and dy are, so longer jumps move faster.
                val interpolator = LinearInterpolator()
                holder.mainRecyclerView.setSmoothScrollBehavior(object :
                    DpadRecyclerView.SmoothScrollByBehavior {
                    override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator? {
                        return interpolator
                    }

                    override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                        return 200
                    }
                })
                // Keeps D-pad focus from leaving the row past its first or last poster.
                holder.mainRecyclerView.setFocusOutAllowed(false, false)
                // The adapter is attached only after the layout strategy, alignment and scroll
                // behaviour are set.
                holder.mainRecyclerView.adapter = seriesPosterAdapter;
            } else {
                holder.rootContainer.visibility = View.GONE;
                holder.categoryName.visibility = View.GONE;
                holder.mainRecyclerView.visibility = View.GONE;
            }

        } catch (e: Exception) {

        }

    }

    /**
     * viewType is ignored, and the locale alone picks the layout when each holder is inflated.
     * onBindViewHolder checks the locale again on its own to pick the title format.
     */
    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemview: View
        if (Common.isSelectedLocaleRTL(context)) {
            itemview =
                LayoutInflater.from(context).inflate(R.layout.poster_layout_rtl, parent, false);
            return ViewHolder(itemview)
        } else {
            itemview = LayoutInflater.from(context).inflate(R.layout.poster, parent, false);
            return ViewHolder(itemview)
        }
    }


    /**
     * Appends a page of category rows and announces them as one range. For example, with 10 rows
     * and 5 new ones, positions 10 to 14 are inserted. The loader is hidden only when context is a
     * DashboardTVActivity. Any exception is swallowed.
     */
    public fun addMoreData(newSeriesList: ArrayList<SeriesModelClass>) {
        try {
            // Must be read before addAll. Reading it after would start the inserted range at the
            // new size.
            val previousSize = itemCount;
            categoriesList.addAll(newSeriesList)
            notifyItemRangeInserted(previousSize, newSeriesList.size);
            if (context is DashboardTVActivity) {
                context.hideLoader()
            }
        } catch (e: Exception) {

        }
    }

    public override fun getItemCount(): Int {
        return categoriesList.size

    }

    /**
     * Refreshes only the first row whose category ID matches. If nothing matches, nothing happens.
     */
    fun notifyRowWithCategoryID(categoryID: String) {
        for (i in categoriesList.indices) {
            if (categoriesList[i].liveStreamCategoryID.equals(categoryID)) {
                notifyItemChanged(i)
                break
            }
        }
    }

    /**
     * Puts a new favorites model into row 0. If row 0 is already favorites, its fields are
     * overwritten and the row is rebound. Otherwise the model is inserted at 0. fromwhere, and in
     * the insert path also mode, then decide which activity lists refresh. An empty categoriesList
     * is left untouched, so favorites never becomes the only row here.
     */
    fun addFavoritesInAdapter(
        favoriteSeriesModelClass: SeriesModelClass,
        mode: Int,
        fromwhere: String?,
        seriesCatId: String?,
        seriesID: String?
    ) {
        if (categoriesList.size > 0) {
            // The favorites row is the first row and has category ID "-1"
            if (categoriesList[0].liveStreamCategoryID!!.equals("-1")) {
                // smc is the same object as row 0, so the field writes themselves change the row.
                // The counter is set to the new list size so the title shows the real favorites
                // count.
                val smc = categoriesList[0]
                smc.liveStreamCategoryName = favoriteSeriesModelClass.liveStreamCategoryName
                smc.liveStreamCategoryID = favoriteSeriesModelClass.liveStreamCategoryID
                smc.seriesList = favoriteSeriesModelClass.seriesList
                smc.liveStreamCounter = favoriteSeriesModelClass.seriesList.size
                categoriesList[0] = smc
                notifyItemChanged(0)
                // An empty origin casts context directly, so in that case context must be a
                // DashboardTVActivity. Any origin not listed here, including null, updates row 0
                // and triggers no other refresh.
                when (fromwhere) {
                    "" -> {
                        (context as DashboardTVActivity).notifyTopPicksAdapter(seriesID.toString())
                        (context as DashboardTVActivity).notifySeriesContinueWatchingAdapterFavorites(
                            seriesID
                        )
                    }
                    "popup" -> {
                        if (context is DashboardTVActivity) {
                            context.notifyTopPicksAdapter()
                            context.notifySeriesContinueWatchingAdapter()

                        }
                    }
                    "top_picks" -> {
                        // A top-picks origin redraws this whole adapter and then only the
                        // continue-watching list, since top picks started the change.
                        notifyDataSetChanged()
                        if (context is DashboardTVActivity) {
                            context.notifySeriesContinueWatchingAdapter()
                        }
                    }
                    "continue_watching" -> {
                        // The mirror case: continue-watching started the change, so only top picks
                        // is refreshed besides this adapter.
                        notifyDataSetChanged()
                        if (context is DashboardTVActivity) {
                            context.notifyTopPicksAdapter()
                        }
                    }
                    "updateFromfirebase" -> {
                        try {
                            if (context is DashboardTVActivity) {
                                context.notifyTopPicksAdapter(seriesID)
                                context.notifySeriesContinueWatchingAdapterFavorites(
                                    seriesID
                                )
                            }
                            // The pending series stream IDs are copied into a new list, so the
                            // activity receives a snapshot separate from the shared AppConst
                            // collection.
                            if (AppConst.seriesStreamIDsToNotify.isNotEmpty()) {
                                val streamIDs = ArrayList<String>();
                                streamIDs.addAll(AppConst.seriesStreamIDsToNotify)
                                (context as DashboardTVActivity).notifySubAdapterWithStreamIDAfterResumeSeries(
                                    streamIDs
                                )
                            }
                        } catch (e: Exception) {

                        }
                    }
                }
            } else {
                try {
                    // The favorites row is new here, so it is inserted at position 0 and the other
                    // rows move down by one.
                    categoriesList.add(0, favoriteSeriesModelClass)
                    notifyItemInserted(0)
                    // Mode 1 wins over every origin. It reports that the favorites row appeared
                    // for the first time, refreshes both lists for seriesID and returns. A null
                    // seriesID is passed to notifyTopPicksAdapter as the text "null".
                    if (mode == 1) {
                        if (context is DashboardTVActivity) {
                            context.favoriteRowInsertedSeriesFirstTime(
                                fromwhere
                            )
                            context.notifyTopPicksAdapter(seriesID.toString())
                            context.notifySeriesContinueWatchingAdapterFavorites(
                                seriesID
                            )
                        }
                        return
                    }
                    if (fromwhere == "top_picks") {
                        notifyDataSetChanged()
                        if (context is DashboardTVActivity)
                            context.notifySeriesContinueWatchingAdapter()
                        return
                    } else if (fromwhere == "continue_watching") {
                        notifyDataSetChanged()
                        if (context is DashboardTVActivity) {
                            context.notifyTopPicksAdapter()
                        }
                        return
                    } else if (fromwhere == "updateFromfirebase") {
                        // Mode 1 has already returned, so this branch only sees modes 0 and below.
                        // It sends top picks the IDs of every non-null favorite with a seriesID.
                        // Modes 2 and above do a plain refresh instead. Both paths forward any
                        // pending AppConst stream IDs.
                        if (mode < 2) {
                            val streamIDList = ArrayList<String>()
                            try {
                                if (favoriteSeriesModelClass.seriesList.isNotEmpty()) {
                                    for (model in favoriteSeriesModelClass.seriesList) {
                                        if (model != null && model.seriesID != null) {
                                            streamIDList.add(model.seriesID.toString())
                                        }
                                    }
                                }
                            } catch (e: Exception) {

                            }
                            (context as DashboardTVActivity).notifyTopPicksAdapterAfterResume(
                                streamIDList
                            )
                            (context as DashboardTVActivity).favoriteRowInsertedSeriesFirstTime(
                                fromwhere
                            )
                            (context as DashboardTVActivity).notifySeriesContinueWatchingAdapterFavorites(
                                seriesID
                            )
                            if (AppConst.seriesStreamIDsToNotify.isNotEmpty()) {
                                val streamIDs = ArrayList<String>();
                                streamIDs.addAll(AppConst.seriesStreamIDsToNotify)
                                (context as DashboardTVActivity).notifySubAdapterWithStreamIDAfterResumeSeries(
                                    streamIDs
                                )
                            }
                        } else {
                            (context as DashboardTVActivity).notifyTopPicksAdapter()
                            (context as DashboardTVActivity).notifySeriesContinueWatchingAdapter()
                            if (AppConst.seriesStreamIDsToNotify.isNotEmpty()) {
                                val streamIDs = ArrayList<String>();
                                streamIDs.addAll(AppConst.seriesStreamIDsToNotify)
                                (context as DashboardTVActivity).notifySubAdapterWithStreamIDAfterResumeSeries(
                                    streamIDs
                                )
                            }
                        }

                        return
                    } else if (fromwhere == "popup") {
                        if (context is DashboardTVActivity) {
                            context.favoriteRowInsertedSeriesFirstTime(
                                fromwhere
                            )
                            context.notifyTopPicksAdapter()

                            context.notifySeriesContinueWatchingAdapter()
                            return
                        }
                    } else if (fromwhere == "resumed") {
                        (context as DashboardTVActivity).notifyTopPicksAdapter(seriesID.toString())
                        (context as DashboardTVActivity).notifySeriesContinueWatchingAdapterFavorites(
                            seriesID
                        )

                        (context as DashboardTVActivity).favoriteRowInsertedSeriesFirstTime(
                            fromwhere
                        )
                        // The "resumed" origin refreshes both lists for seriesID and reports the
                        // first insertion, as mode 1 does, but in a different order.
                        return
                    } else {
                        (context as DashboardTVActivity).notifyTopPicksAdapter(seriesID.toString())
                        (context as DashboardTVActivity).notifySeriesContinueWatchingAdapterFavorites(
                            seriesID
                        )
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Removes row 0 only if it is the favorites row, and does not notify the activity. The return
     * value tells the caller whether a row was removed.
     */
    fun removeFavoriteRow(): Boolean {
        return if (categoriesList.size > 0) {
            if (categoriesList[0].liveStreamCategoryID.equals("-1")) {
                categoriesList.removeAt(0)
                notifyItemRemoved(0)
                true
            } else {
                false
            }
        } else {
            false
        }
    }

    /**
     * Applies favorites after the dashboard resumes. Only the "search" and "Top_Picks_Adapter"
     * origins, and mode 0 in the insert path, reach the full refresh at the end. Every other
     * branch returns early with its own notifications.
     */
    fun updateAdapterAfterResume(
        favoriteSeriesModelClass: SeriesModelClass,
        mode: Int,
        masterCategoryID: String?,
        streamIDList: ArrayList<String>
    ) {
        when {
            categoriesList.size > 0 -> {
                if (categoriesList[0].liveStreamCategoryID!!.equals("-1")) {
                    val smc = categoriesList[0]
                    smc.liveStreamCategoryName = favoriteSeriesModelClass.liveStreamCategoryName
                    smc.liveStreamCategoryID = favoriteSeriesModelClass.liveStreamCategoryID
                    smc.seriesList = favoriteSeriesModelClass.seriesList
                    smc.liveStreamCounter = favoriteSeriesModelClass.seriesList.size
                    categoriesList[0] = smc
                    // For these two origins, only top picks is told here. The change to row 0 is
                    // then covered by the full refresh at the end of the method.
                    if (AppConst.isSeriesFragmentResumedFrom == "search" || AppConst.isSeriesFragmentResumedFrom == "Top_Picks_Adapter") {
                        (context as DashboardTVActivity).notifyTopPicksAdapterAfterResume(
                            streamIDList
                        )
                    } else if (mode == 0) {
                        // In mode 0, masterCategoryID must be non-null, because it is
                        // force-unwrapped before the matching category row is refreshed.
                        if (context is DashboardTVActivity) {
                            notifyItemChanged(0)
                            context.notifySeriesRowWithCategoryID(
                                masterCategoryID!!
                            )
                        }
                        return
                    } else {
                        // In the remaining modes, refreshes happen only when no resume origin is
                        // recorded. Otherwise row 0's data has changed but nothing is notified.
                        if (AppConst.isSeriesFragmentResumedFrom == "" && context is DashboardTVActivity) {
                            notifyItemChanged(0)
                            context.notifyTopPicksAdapter()
                            context.notifySeriesContinueWatchingAdapter()
                            context.notifySubAdapterWithStreamIDAfterResumeSeries(
                                streamIDList
                            )
                        }
                        return
                    }
                } else {
                    // The model is inserted before any notification. Which notify call announces
                    // it depends on the branch below.
                    categoriesList.add(0, favoriteSeriesModelClass)
                    if (AppConst.isSeriesFragmentResumedFrom == "search" || AppConst.isSeriesFragmentResumedFrom == "Top_Picks_Adapter") {
                        if (context !is DashboardTVActivity) {
                            return
                        }
                        context.notifyTopPicksAdapterAfterResume(
                            streamIDList
                        )
                    } else if (mode == 1) {
                        notifyItemInserted(0)
                        if (context is DashboardTVActivity) {
                            context.notifyTopPicksAdapter()
                            context.notifySeriesContinueWatchingAdapter()
                            context.notifySeriesRowWithCategoryID(
                                masterCategoryID!!
                            )
                            context.favoriteRowInsertedSeriesFirstTime("")
                        }
                        return
                    } else {
                        // smc is the model just inserted, so copying its own fields back only
                        // recalculates liveStreamCounter. For example, a model holding 7 series
                        // with a null counter ends up with a counter of 7.
                        val smc = categoriesList[0]
                        smc.liveStreamCategoryName = favoriteSeriesModelClass.liveStreamCategoryName
                        smc.liveStreamCategoryID = favoriteSeriesModelClass.liveStreamCategoryID
                        smc.seriesList = favoriteSeriesModelClass.seriesList
                        smc.liveStreamCounter = favoriteSeriesModelClass.seriesList.size
                        categoriesList[0] = smc
                        // Mode 0 does not announce the insert here. It falls through to
                        // notifyDataSetChanged at the end. Any other mode announces the insert
                        // itself and returns.
                        when (mode) {
                            0 -> {
                                if (context !is DashboardTVActivity) {
                                    return
                                }
                                context.notifyTopPicksAdapter()

                            }
                            else -> {
                                notifyItemInserted(0)
                                if (context !is DashboardTVActivity) {
                                    return
                                }
                                context.notifyTopPicksAdapter()
                                context.notifySeriesContinueWatchingAdapter()
                                context.notifySubAdapterWithStreamIDAfterResumeSeries(
                                    streamIDList
                                )
                                return
                            }
                        }
                    }
                }
                (context as DashboardTVActivity).notifySeriesContinueWatchingAdapter()
                // The full redraw covers a row 0 insert or overwrite that no earlier notify call
                // announced.
                notifyDataSetChanged()
            }
        }
    }


    /**
     * Removes the favorites row with an item-removed notification. Only mode 1 also reports the
     * removal to the activity, passing masterCategoryID, and it casts context without a type
     * check. If row 0 is not favorites, nothing happens.
     */
    fun removeFavoritesRowFromAdapter(mode: Int, masterCategoryID: Int) {
        if (categoriesList.size > 0) {
            if (categoriesList[0].liveStreamCategoryID.equals("-1")) {
                categoriesList.removeAt(0)
                notifyItemRemoved(0)
                if (mode == 1) {
                    (context as DashboardTVActivity).favoriteRowRemovedSeries(masterCategoryID)
                }
            }
        }
    }

    /**
     * Like removeFavoriteRow, but it redraws the whole list instead of announcing one removal, and
     * it returns nothing.
     */
    fun removeFavoritesRowFromTopPicks() {
        if (categoriesList.size > 0) {
            if (categoriesList[0].liveStreamCategoryID.equals("-1")) {
                categoriesList.removeAt(0)
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Overwrites or inserts the favorites row as addFavoritesInAdapter does, but always redraws
     * the whole list and never calls the activity. An empty list is ignored, and row 0's ID must
     * be non-null.
     */
    fun updateAdapterFromTopPicks(favoriteSeriesModelClass: SeriesModelClass) {
        if (categoriesList.size > 0) {
            if (categoriesList[0].liveStreamCategoryID!!.equals("-1")) {
                val smc = categoriesList[0]
                smc.liveStreamCategoryName = favoriteSeriesModelClass.liveStreamCategoryName
                smc.liveStreamCategoryID = favoriteSeriesModelClass.liveStreamCategoryID
                smc.seriesList = favoriteSeriesModelClass.seriesList
                smc.liveStreamCounter = favoriteSeriesModelClass.seriesList.size
                categoriesList[0] = smc
                notifyDataSetChanged()
            } else {
                try {
                    categoriesList.add(0, favoriteSeriesModelClass)
                    notifyDataSetChanged()
                } catch (e: Exception) {

                }
            }
        }
    }

}
