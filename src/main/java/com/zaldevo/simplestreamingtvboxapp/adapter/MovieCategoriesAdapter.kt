/*
 * Shows movie categories as a vertical list of rows, each holding a title and a horizontal
 * d-pad-driven strip of posters backed by a MoviePosterAdapter. The row at index 0 with category
 * ID "-1" is the favorites row. The public methods add, replace in place or remove that row, then
 * notify the RecyclerView. They also call back into DashboardTVActivity so the top picks, continue
 * watching and per-stream sub-adapters refresh as well. categoriesList is owned by the caller and
 * changed in place, and AppConst.isMoviesFragmentResumedFrom and AppConst.moviesStreamIDsToNotify
 * act as shared global inputs. Each method updates the list before sending notifications, so
 * rebinding sees the new data.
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
import com.zaldevo.simplestreamingtvboxapp.model.MoviesModelClass
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import com.zaldevo.simplestreamingtvboxapp.utils.Common

import java.util.ArrayList

import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy

/**
 * categoriesList is held by reference, so changes made here also show in the caller's list, and
 * the reverse. liveStreamDBHandler and firebaseDBReference may be null and are only passed on to
 * each row's MoviePosterAdapter.
 */
class MovieCategoriesAdapter(
    private val context: Context,
    private val categoriesList: ArrayList<MoviesModelClass>,
    private val posterBGColorPalleteView: View,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val liveStreamDBHandler: LiveStreamDBHandler?,
    private val firebaseDBReference: DatabaseReference?,
    private val rootNode: String,
) : RecyclerView.Adapter<MovieCategoriesAdapter.ViewHolder>() {

    /**
     * The locale is checked each time a holder is created, so rows built after a locale change
     * pick up the other layout. viewType is ignored because all rows share one layout per
     * direction.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): ViewHolder {
        return if (Common.isSelectedLocaleRTL(context)){
            ViewHolder(LayoutInflater.from(context).inflate(R.layout.poster_layout_rtl, parent, false))
        }else{
            ViewHolder(LayoutInflater.from(context).inflate(R.layout.poster, parent, false))
        }
    }

    /**
     * The three views are looked up once per holder, so both layouts must define mainRecyclerView,
     * category_name and rootContainer, or inflation fails here.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mainRecyclerView: DpadRecyclerView = itemView.findViewById(R.id.mainRecyclerView)
        var categoryName: TextView = itemView.findViewById(R.id.category_name)
        var rootContainer: ConstraintLayout = itemView.findViewById(R.id.rootContainer)

    }

    /**
     * A row whose movie list is empty is collapsed to GONE rather than removed, so positions stay
     * aligned with categoriesList. Any exception, including a null moviesList hitting the !!, is
     * caught and ignored, and the holder keeps whatever state it had from its last bind.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // Recycled holders may have been hidden by an earlier empty row, so all three views
            // are set back to VISIBLE.
            if (categoriesList[position].moviesList!!.size > 0) {
                holder.rootContainer.visibility = View.VISIBLE
                holder.categoryName.visibility = View.VISIBLE
                holder.mainRecyclerView.visibility = View.VISIBLE
                if (Common.isSelectedLocaleRTL(context)) {
                    // The favorites row ("-1") shows the real size of its list, while other rows
                    // show the server-side counter, with null read as 0. For example, favorites
                    // with 4 movies reads 4, and a category with a null counter reads 0. The RTL
                    // string takes the count before the name.
                    val count =
                        if (categoriesList[position].liveStreamCategoryID == "-1")
                        categoriesList[position].moviesList!!.size else {
                            (categoriesList[position].liveStreamCounter ?: 0)
                        }
                    holder.categoryName.text = context.getString(R.string.vod_title_count_rtl, count.toString(),
                            categoriesList[position].liveStreamCategoryName)
                }
                else{
                    // Same count rule as the RTL branch, but this format string takes the name
                    // first and the count second.
                    val count =
                        if (categoriesList[position].liveStreamCategoryID == "-1")
                            categoriesList[position].moviesList!!.size else {
                            (categoriesList[position].liveStreamCounter ?: 0)
                        }
                    holder.categoryName.text = context.getString(R.string.vod_title_count,
                        categoriesList[position].liveStreamCategoryName, count.toString())
                }
                // A new strategy is set on every bind. It lays out half the strip's width as extra
                // space before the start, for example 960 px on a 1920 px wide row, and none after
                // the end.
                holder.mainRecyclerView.setExtraLayoutSpaceStrategy(object : ExtraLayoutSpaceStrategy {
                    override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int =
                        holder.mainRecyclerView.width/2

                    override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int =0
                })
                // A fresh poster adapter is built on every bind, starting at the category's stored
                // currentIndexPosition, which must be non-null. Its title always uses
                // liveStreamCounter, null as 0, even for the favorites row, where the header above
                // uses the list size.
                val moviePosterAdapter = MoviePosterAdapter(
                    context,
                    categoriesList[position].moviesList!!,
                    posterBGColorPalleteView,
                    categoriesList[position].currentIndexPosition!!, liveStreamDBHandler, lifecycleScope, firebaseDBReference, rootNode, categoriesList[position].liveStreamCategoryName+" ("+(categoriesList[position].liveStreamCounter ?: 0)+")")
                // The 35 passes through Common.convertDpToPixel with this context before it is
                // used as spacing.
                val vidSpace = Common.convertDpToPixel(35, context)
                // Focused posters are aligned against the minimum (start) edge, offset by the
                // converted 35 dp and placed with a 0.45 fraction of the parent.
                val parentAlignment = ParentAlignment(
                    ParentAlignment.Edge.MIN, vidSpace,
                    0.45f, true, false
                )
                holder.mainRecyclerView.setParentAlignment(parentAlignment, true)
                // One interpolator is shared by both callbacks, so every d-pad scroll in this row
                // uses the same linear curve.
                val interpolator = LinearInterpolator()
                holder.mainRecyclerView.setSmoothScrollBehavior(object : DpadRecyclerView.SmoothScrollByBehavior {
                    // The scroll always takes 200 ms, whatever the pixel distance or number of
                    // d-pad clicks, so long jumps move faster than short ones.
                    override fun configSmoothScrollByDuration(totalPixelsToScroll: Int, totalDpadClicks: Int): Int {
                        return 200
                    }

                    override fun configSmoothScrollByInterpolator(totalPixelsToScroll: Int, totalDpadClicks: Int): Interpolator? {
                        return interpolator
                    }
                })
                // D-pad focus cannot leave the strip past its first or last poster, so moving
                // beyond either end stays inside the row.
                holder.mainRecyclerView.setFocusOutAllowed(false, false)
                // The adapter is set last, after alignment, scroll behavior and focus rules are in
                // place for the first layout.
                holder.mainRecyclerView.setAdapter(moviePosterAdapter)
            } else {
                holder.rootContainer.visibility = View.GONE
                holder.categoryName.visibility = View.GONE
                holder.mainRecyclerView.visibility = View.GONE
            }
        } catch (e:Exception){

        }
    }

    override fun getItemCount(): Int {
        return categoriesList.size
    }
    /**
     * Only the first row with a matching category ID is refreshed. If no row matches, nothing
     * happens.
     */
    fun notifyRowWithCategoryID(categoryID: String) {
        for (i in 0 until categoriesList.size) {
            if (categoriesList[i].liveStreamCategoryID == categoryID) {
                notifyItemChanged(i)
                break
            }
        }
    }
    /**
     * Inserts the favorites row at the top or updates it in place, then uses status and from to
     * choose which sibling adapters in DashboardTVActivity to refresh. An empty categoriesList is
     * left as it is, so no favorites row can appear before categories have loaded.
     */
    fun addFavoritesInAdapter(favoriteMovieModelClass: MoviesModelClass, status: Int, from: String?, movieCatId: String?, streamID: String?) {
        if (categoriesList.size > 0) {
            // The favorites row has category ID "-1" and always sits at the top
            if (categoriesList[0].liveStreamCategoryID!! != "-1") {
                // Exceptions thrown while inserting or notifying are swallowed, so a failed
                // callback leaves the row inserted but sibling adapters possibly not refreshed.
                try {
                    categoriesList.add(0, favoriteMovieModelClass)
                    notifyItemInserted(0)
                    // status 1 marks the first time the favorites row appears. The activity is
                    // told, and top picks and continue watching are refreshed for the given stream
                    // ID.
                    if (status == 1) {
                        if (context is DashboardTVActivity) {
                            context.favoriteRowInsertedMoviesFirstTime(from)
                            context.notifyTopPicksAdapter(streamID.toString())
                            context.notifyMoviesContinueWatchingAdapterFavorites(streamID)
                        }
                    }
                    else {
                        // from names the screen that triggered the change. Those sources get a
                        // full refresh of this list and of the other carousel, while "popup"
                        // refreshes both carousels without a full rebind here.
                        when (from) {
                            "top_picks" -> {
                                notifyDataSetChanged()
                                if (context is DashboardTVActivity) {
                                    context.notifyMoviesContinueWatchingAdapter()
                                }
                            }
                            "continue_watching" -> {
                                notifyDataSetChanged()
                                if (context is DashboardTVActivity) {
                                    context.notifyTopPicksAdapter()
                                }
                            }
                            "popup" -> {
                                if (context is DashboardTVActivity) {
                                    context.favoriteRowInsertedMoviesFirstTime(from)
                                    context.notifyTopPicksAdapter()
                                    context.notifyMoviesContinueWatchingAdapter()
                                }
                            }
                            "resumed" -> {
                                (context as DashboardTVActivity).notifyTopPicksAdapter(streamID.toString())
                                (context as DashboardTVActivity).notifyMoviesContinueWatchingAdapterFavorites(streamID)
                                (context as DashboardTVActivity).favoriteRowInsertedMoviesFirstTime(from)
                            }
                            "updateFromfirebase" -> {
                                // For status 0 or 1, the IDs of all non-null favorites are
                                // gathered so top picks can refresh exactly those streams. A
                                // failure while collecting them leaves the list partly filled, and
                                // it is still sent.
                                if (status < 2) {
                                    val streamIDList = ArrayList<String>()
                                    try {
                                        if (favoriteMovieModelClass.moviesList!!.isNotEmpty()) {
                                            for (i in favoriteMovieModelClass.moviesList.indices) {
                                                if (favoriteMovieModelClass.moviesList[i] != null && favoriteMovieModelClass.moviesList[i].streamId != null)
                                                    streamIDList.add(
                                                        favoriteMovieModelClass.moviesList[i].streamId.toString()
                                                    )
                                            }
                                        }
                                    } catch (_: Exception) {

                                    }
                                    if (context is DashboardTVActivity) {
                                        context.notifyTopPicksAdapterAfterResume(streamIDList)
                                        context.favoriteRowInsertedMoviesFirstTime(from)
                                        context.notifyMoviesContinueWatchingAdapterFavorites(streamID)
                                        // The shared AppConst list is copied before it is passed
                                        // on, so the receiver gets its own list, separate from the
                                        // global one.
                                        if (AppConst.moviesStreamIDsToNotify.isNotEmpty()) {
                                            val streamIDsToNotify = ArrayList<String>()
                                            streamIDsToNotify.addAll(AppConst.moviesStreamIDsToNotify)
                                            context.notifySubAdapterWithStreamIDAfterResumeMovies(streamIDsToNotify)
                                        }
                                    }
                                } else {
                                    // status 2 or higher only triggers general refreshes of top
                                    // picks and continue watching, without per-stream IDs.
                                    if (context is DashboardTVActivity) {
                                        context.notifyTopPicksAdapter()
                                        context.notifyMoviesContinueWatchingAdapter()
                                        if (AppConst.moviesStreamIDsToNotify.isNotEmpty()) {
                                            val streamIDsToNotify = ArrayList<String>()
                                            streamIDsToNotify.addAll(AppConst.moviesStreamIDsToNotify)
                                            context.notifySubAdapterWithStreamIDAfterResumeMovies(streamIDsToNotify)
                                        }
                                    }
                                }
                            }
                            else -> {
                                // Any other from value refreshes top picks and continue watching
                                // for just the given stream ID.
                                if (context is DashboardTVActivity) {
                                    context.notifyTopPicksAdapter(streamID.toString())
                                    context.notifyMoviesContinueWatchingAdapterFavorites(streamID)
                                }
                            }
                        }
                    }
                } catch (_: Exception) {

                }
            } else {
                // The existing favorites object is changed in place, and its counter is reset to
                // the new list size. For example, 3 favorites gives a counter of 3, which matches
                // the count the header shows.
                val model = categoriesList[0]
                model.liveStreamCategoryName = favoriteMovieModelClass.liveStreamCategoryName
                model.liveStreamCategoryID = favoriteMovieModelClass.liveStreamCategoryID
                model.moviesList = favoriteMovieModelClass.moviesList
                model.liveStreamCounter = favoriteMovieModelClass.moviesList.size
                categoriesList[0] = model
                notifyItemChanged(0)
                // There is no else branch, so a from value not listed here, including null,
                // updates row 0 without refreshing other adapters.
                when (from) {
                    "continue_watching" -> {
                        notifyDataSetChanged()
                        if (context is  DashboardTVActivity) {
                            context.notifyTopPicksAdapter()
                        }
                    }
                    "top_picks" -> {
                        notifyDataSetChanged()
                        if (context is DashboardTVActivity) {
                            context.notifyMoviesContinueWatchingAdapter()
                        }
                    }
                    "popup" -> {
                        if (context is DashboardTVActivity) {
                            context.notifyTopPicksAdapter()
                            context.notifyMoviesContinueWatchingAdapter()
                        }
                    }
                    "" -> {
                        (context as DashboardTVActivity).notifyTopPicksAdapter(streamID.toString())
                        (context as DashboardTVActivity).notifyMoviesContinueWatchingAdapterFavorites(streamID)
                    }
                    "updateFromfirebase" -> {
                        // Failures in these callbacks are caught so that an update from firebase
                        // never throws out of this method.
                        try {
                            if (context is DashboardTVActivity) {
                                context.notifyTopPicksAdapter(streamID)
                                context.notifyMoviesContinueWatchingAdapterFavorites(streamID)
                            }
                            if (AppConst.moviesStreamIDsToNotify.isNotEmpty()) {
                                val streamIDsToNotify = ArrayList<String>()
                                streamIDsToNotify.addAll(AppConst.moviesStreamIDsToNotify)
                                (context as DashboardTVActivity).notifySubAdapterWithStreamIDAfterResumeMovies(streamIDsToNotify)
                            }
                        } catch(e:Exception){

                        }
                    }
                }
            }
        }
    }
    /**
     * Returns true only when a favorites row was at the top and has been removed, so the caller
     * can tell whether anything changed.
     */
    fun removeFavoriteRow():Boolean{
        if (categoriesList.size>0 && categoriesList[0].liveStreamCategoryID == "-1"){
            categoriesList.removeAt(0)
            notifyItemRemoved(0)
            return true
        }
        return false
    }
    /**
     * Removes the favorites row with an animated removal. Only status 1 reports the removed stream
     * ID to the activity.
     */
    fun removeFavoritesRowFromAdapter(status: Int, streamID: Int) {
        if (categoriesList.size>0 && categoriesList[0].liveStreamCategoryID == "-1"){
            categoriesList.removeAt(0)
            notifyItemRemoved(0)
            if (status == 1){
                (context as DashboardTVActivity).favoriteRowRemovedMovies(streamID)
            }
        }
    }
    /**
     * Same removal, but it rebinds every row instead of animating one removal.
     */
    fun removeFavoritesRowFromTopPicks(){
        if (categoriesList.size>0 && categoriesList[0].liveStreamCategoryID == "-1"){
            categoriesList.removeAt(0)
            notifyDataSetChanged()
        }
    }
    /**
     * Called on resume to make sure the favorites row is present and current.
     * AppConst.isMoviesFragmentResumedFrom selects the refresh path, with "search" and
     * "Top_Picks_Adapter" causing full refreshes. An empty list is left untouched.
     */
    fun updateAdapterAfterResume(ensureFavRowIsAdded: MoviesModelClass, status: Int, categoryID: String?, streamIdsList: ArrayList<String>) {
        if (categoriesList.size > 0) {
            if (categoriesList[0].liveStreamCategoryID!! != "-1") {
                categoriesList.add(0, ensureFavRowIsAdded)
                // These two sources only notify when the context is DashboardTVActivity. With any
                // other context, the row is inserted into the list without telling the
                // RecyclerView.
                if (AppConst.isMoviesFragmentResumedFrom == "search" || AppConst.isMoviesFragmentResumedFrom == "Top_Picks_Adapter"){
                    if (context is DashboardTVActivity) {
                        context.notifyTopPicksAdapterAfterResume(streamIdsList)
                        context.notifyMoviesContinueWatchingAdapter()
                        notifyDataSetChanged()
                    }
                }
                else {
                    // status 1 animates the insertion and refreshes the siblings and the row of
                    // the given category. categoryID must be non-null here.
                    if (status == 1) {
                        notifyItemInserted(0)
                        if (context is DashboardTVActivity) {
                            context.notifyTopPicksAdapter()
                            context.notifyMoviesContinueWatchingAdapter()
                            context.notifyMoviesRowWithCategoryID(categoryID!!)
                            context.favoriteRowInsertedMoviesFirstTime("")
                        }
                    } else {
                        // categoriesList[0] is now ensureFavRowIsAdded itself, so these
                        // assignments copy its fields onto the same object. The counter still
                        // becomes the list size.
                        val model = categoriesList[0]
                        model.liveStreamCategoryName =
                            ensureFavRowIsAdded.liveStreamCategoryName
                        model.liveStreamCategoryID = ensureFavRowIsAdded.liveStreamCategoryID
                        model.moviesList = ensureFavRowIsAdded.moviesList
                        model.liveStreamCounter = ensureFavRowIsAdded.moviesList.size
                        categoriesList[0] = model
                        // status 0 rebinds everything. Other values animate the insertion and
                        // refresh sub-adapters for streamIdsList.
                        if (status == 0) {
                            if (context is DashboardTVActivity) {
                                context.notifyTopPicksAdapter()
                                context.notifyMoviesContinueWatchingAdapter()
                                notifyDataSetChanged()
                            }
                        } else {
                            notifyItemInserted(0)
                            if (context is DashboardTVActivity) {
                                context.notifyTopPicksAdapter()
                                context.notifyMoviesContinueWatchingAdapter()
                                context.notifySubAdapterWithStreamIDAfterResumeMovies(
                                    streamIdsList
                                )
                            }
                        }
                    }
                }
            } else {
                // The favorites row already exists, so it is updated in place, with the counter
                // set to the new list size.
                val model = categoriesList[0]
                model.liveStreamCategoryName = ensureFavRowIsAdded.liveStreamCategoryName
                model.liveStreamCategoryID = ensureFavRowIsAdded.liveStreamCategoryID
                model.moviesList = ensureFavRowIsAdded.moviesList
                model.liveStreamCounter = ensureFavRowIsAdded.moviesList.size
                categoriesList[0] = model
                if (AppConst.isMoviesFragmentResumedFrom == "search" || AppConst.isMoviesFragmentResumedFrom == "Top_Picks_Adapter") {
                    (context as DashboardTVActivity).notifyTopPicksAdapterAfterResume(streamIdsList)
                    (context as DashboardTVActivity).notifyMoviesContinueWatchingAdapter()
                    notifyDataSetChanged()
                } else {
                    // status 0 refreshes row 0 and the row of categoryID, which must be non-null.
                    // Other statuses refresh only when the resume source is the empty string.
                    if (status == 0) {
                        if (context is DashboardTVActivity) {
                            notifyItemChanged(0)
                            context.notifyMoviesRowWithCategoryID(
                                categoryID!!
                            )
                        }
                    } else {
                        if (AppConst.isMoviesFragmentResumedFrom == "") {
                            if (context is DashboardTVActivity) {
                                notifyItemChanged(0)
                                context.notifyTopPicksAdapter()
                                context.notifyMoviesContinueWatchingAdapter()
                                context.notifySubAdapterWithStreamIDAfterResumeMovies(
                                    streamIdsList
                                )
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Inserts the favorites row or updates it in place after a change from top picks, then rebinds
     * all rows. An empty list is left unchanged.
     */
    fun updateAdapterFromTopPicks(ensureFavRowIsAdded: MoviesModelClass) {
        if (categoriesList.size > 0) {
            if (categoriesList[0].liveStreamCategoryID!! != "-1") {
                try {
                    categoriesList.add(0, ensureFavRowIsAdded)
                    notifyDataSetChanged()
                } catch (_: Exception) {

                }
            } else {
                val model = categoriesList[0]
                model.liveStreamCategoryName = ensureFavRowIsAdded.liveStreamCategoryName
                model.liveStreamCategoryID = ensureFavRowIsAdded.liveStreamCategoryID
                model.moviesList = ensureFavRowIsAdded.moviesList
                model.liveStreamCounter = ensureFavRowIsAdded.moviesList.size
                categoriesList[0] = model
                notifyDataSetChanged()
            }
        }
    }
    /**
     * Appends a page of categories and animates just the new range. For example, 10 existing rows
     * plus 5 new ones inserts positions 10 to 14. Any exception is swallowed, and in that case the
     * loader is not hidden.
     */
    fun addMoreData(list: ArrayList<MoviesModelClass>) {
        try{
            val previousIndex = categoriesList.size
            categoriesList.addAll(list)
            notifyItemRangeInserted(previousIndex, list.size)
            if (context is DashboardTVActivity){
                context.hideLoader()
            }
        }catch(_:Exception){}
    }
}
