/*
 * Lists every movie or series of one category in a six-column poster grid, and in Firebase storage
 * mode keeps the favourite marks in step with the user's Firebase favourites. onCreate reads the
 * extras and calls loadCategory. loadCategory loads the list on the IO dispatcher, copies it into
 * moviesList or seriesList and builds the matching poster adapter over that list. Only in Firebase
 * mode does it then attach attachFavouritesListener's listener. Each Firebase change rebuilds the
 * shared AppConst favourites lists. When the category id is "-1", the grid's own list is replaced
 * with them, and the adapter redraws it because it holds the same list object. onDestroy detaches
 * the listener and cancels the background fade that onPosterFocusChanged runs.
 */
package com.zaldevo.simplestreamingtvboxapp.activity

import android.animation.Animator
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.zaldevo.simplestreamingtvboxapp.R
import com.zaldevo.simplestreamingtvboxapp.adapter.MoviePosterAdapter
import com.zaldevo.simplestreamingtvboxapp.adapter.SeriesPosterAdapter
import com.zaldevo.simplestreamingtvboxapp.databinding.ActivityViewAllVodBinding
import com.zaldevo.simplestreamingtvboxapp.model.LiveStreamsDBModel
import com.zaldevo.simplestreamingtvboxapp.model.SeriesDBModel
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import com.zaldevo.simplestreamingtvboxapp.utils.Common

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * All the movies or series of one category (extras "category_id", "category_name", "adapter_type"
 * = "vod" or "series") in a poster grid; category "-1" shows the favourites.
 */
class ViewAllVODActivity : BaseActivity() {
    var binding: ActivityViewAllVodBinding? = null
    var currentlySelectedCategoryID: String? = null
    /**
     * Typed as the base adapter because it holds either a SeriesPosterAdapter or a
     * MoviePosterAdapter, depending on adapterType.
     */
    var allMoviesAdapter: RecyclerView.Adapter<*>? = null

    private var categoryName: String? = null
    /**
     * Every check compares with "series", so any other value, including a missing extra, is
     * handled as movies.
     */
    private var adapterType: String = "vod"
    private var firebaseDBReference: DatabaseReference? = null
    /**
     * Kept so that onDestroy removes the same listener from the same node it was added to.
     */
    private var favouritesNode: DatabaseReference? = null
    private var favouritesListener: ValueEventListener? = null
    /**
     * The fade in progress; onPosterFocusChanged cancels it before starting the next one, and
     * onDestroy cancels it too.
     */
    private var posterBGAnimator: Animator? = null
    /**
     * The adapters are built over these lists, so clearing and refilling them and then calling
     * notifyDataSetChanged updates the grid without a new adapter.
     */
    private val moviesList = ArrayList<LiveStreamsDBModel>()
    private val seriesList = ArrayList<SeriesDBModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityViewAllVodBinding.inflate(layoutInflater)
        setContentView(binding?.root)

        currentlySelectedCategoryID = intent.getStringExtra("category_id")
        categoryName = intent.getStringExtra("category_name")
        adapterType = intent.getStringExtra("adapter_type") ?: "vod"
        // If getting the instance throws, the reference stays null and is passed to the adapters
        // as null.
        try {
            firebaseDBReference = FirebaseDatabase.getInstance().getReference()
        } catch (_: Exception) {
        }

        binding?.tvCategoryTitle?.text = categoryName
        binding?.rvAllPosters?.layoutManager = GridLayoutManager(this, 6)
        loadCategory()
    }

    override fun onDestroy() {
        favouritesListener?.let { favouritesNode?.removeEventListener(it) }
        posterBGAnimator?.cancel()
        super.onDestroy()
    }

    private fun isFirebaseMode(): Boolean =
        Common.getAppStoragePreferenceMode(this) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE

    private fun loadCategory() {
        lifecycleScope.launch(Dispatchers.Main) {
            binding?.pbLoader?.visibility = View.VISIBLE
            val background = binding!!.posterBGColorPalleteView
            if (adapterType == "series") {
                // The Ref holder carries loadSeries' result out of the IO block; if loadSeries
                // sets nothing, element stays null and the list stays empty.
                val series = Ref.ObjectRef<ArrayList<SeriesDBModel>?>()
                withContext(Dispatchers.IO) { loadSeries(series) }
                seriesList.clear()
                series.element?.let { seriesList.addAll(it) }
                allMoviesAdapter = SeriesPosterAdapter(
                    this@ViewAllVODActivity, seriesList, background, 0, lifecycleScope,
                    Common.liveStreamDBHandler, firebaseDBReference, DashboardTVActivity.FIREBASE_FAVOURITES_ROOT_NODE,
                    categoryLabel(seriesList.size)
                )
            } else {
                val movies = Ref.ObjectRef<ArrayList<LiveStreamsDBModel>?>()
                withContext(Dispatchers.IO) { loadMovies(movies) }
                moviesList.clear()
                movies.element?.let { moviesList.addAll(it) }
                allMoviesAdapter = MoviePosterAdapter(
                    this@ViewAllVODActivity, moviesList, background, 0, Common.liveStreamDBHandler,
                    lifecycleScope, firebaseDBReference, DashboardTVActivity.FIREBASE_FAVOURITES_ROOT_NODE,
                    categoryLabel(moviesList.size)
                )
            }
            // The loader is hidden and the count shown only after the adapter is in place.
            binding?.rvAllPosters?.adapter = allMoviesAdapter
            binding?.pbLoader?.visibility = View.GONE
            showCount()
            binding?.rvAllPosters?.requestFocus()
            // The listener is attached after the list is filled, so its first update replaces a
            // loaded list instead of being overwritten by the load.
            if (isFirebaseMode()) {
                attachFavouritesListener()
            }
        }
    }

    /**
     * For example, name "Action" and 24 items give vod_title_count formatted with "Action" and
     * "24".
     */
    private fun categoryLabel(count: Int): String = getString(R.string.vod_title_count, categoryName, count.toString())

    private fun showCount() {
        val count = if (adapterType == "series") seriesList.size else moviesList.size
        binding?.tvCategoryTitle?.text = categoryLabel(count)
        // Zero items, for example an empty favourites list, show the no-content text instead of a
        // blank grid.
        binding?.tvNoContent?.visibility = if (count == 0) View.VISIBLE else View.GONE
    }

    /**
     * Firebase storage mode: follows the user's favourites node of this type. It keeps
     * AppConst.movieFavouritesList / seriesFavouritesList (the posters' favourite marks) and, in
     * the favourites category, the grid itself.
     */
    private fun attachFavouritesListener() {
        // Any adapter type other than "series" follows the "vod" node.
        val type = if (adapterType == "series") "series" else "vod"
        favouritesNode = DashboardTVActivity.favouritesNode(
            firebaseDBReference, DashboardTVActivity.FIREBASE_FAVOURITES_ROOT_NODE, Common.getUserID(this), type
        )
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                if (adapterType == "series") {
                    // Only the child keys are taken from the snapshot before the coroutine starts.
                    val keys = ArrayList<String>()
                    for (child in snapshot.children) {
                        child.key?.let { keys.add(it) }
                    }
                    lifecycleScope.launch(Dispatchers.Main) {
                        // Cleared on the main thread before addFavouriteSeries refills it on IO.
                        // The favourites category then copies the refilled list into seriesList.
                        AppConst.seriesFavouritesList.clear()
                        withContext(Dispatchers.IO) { addFavouriteSeries(keys) }
                        if (currentlySelectedCategoryID == "-1") {
                            seriesList.clear()
                            seriesList.addAll(AppConst.seriesFavouritesList)
                            showCount()
                        }
                        // For series the adapter is notified in every category, so favourite marks
                        // refresh even outside the favourites category.
                        allMoviesAdapter?.notifyDataSetChanged()
                    }
                } else {
                    lifecycleScope.launch(Dispatchers.Main) {
                        // Awaited before the copy, so moviesList receives the list as it stands
                        // after this call.
                        loadMovieFavorites(snapshot)
                        if (currentlySelectedCategoryID == "-1") {
                            moviesList.clear()
                            moviesList.addAll(AppConst.movieFavouritesList)
                            showCount()
                            // For movies the adapter is notified here only in the favourites
                            // category.
                            allMoviesAdapter?.notifyDataSetChanged()
                        }
                    }
                }
            }

            override fun onCancelled(error: DatabaseError) {
            }
        }
        favouritesListener = listener
        // A value listener is called with the current data and then on every change under the
        // node. A null node attaches nothing, but favouritesListener is still kept.
        favouritesNode?.addValueEventListener(listener)
    }

    /** Firebase mode: the list its listener keeps; local mode: the user's "vod" favourites. */
    fun getFavouriteMoviesFromDB(): ArrayList<LiveStreamsDBModel> {
        if (isFirebaseMode()) {
            // A copy, so callers can change their list without touching the shared one.
            return ArrayList(AppConst.movieFavouritesList)
        }
        return DashboardTVActivity.localFavouriteMovies(Common.getUserID(this))
    }

    /** Firebase mode: the list its listener keeps; local mode: the user's "series" favourites. */
    fun getFavouriteSeriesFromDB(): ArrayList<SeriesDBModel> {
        if (isFirebaseMode()) {
            return ArrayList(AppConst.seriesFavouritesList)
        }
        return DashboardTVActivity.localFavouriteSeries(Common.getUserID(this))
    }

    /** The posters' focus fades the category background in (poster colour) and out. */
    fun onPosterFocusChanged(hasFocus: Boolean, colour: Int) {
        // Without a binding there is no view to fade.
        val view = binding?.posterBGColorPalleteView ?: return
        // Cancelling a fade-out ends it, which clears the background before the new colour is set.
        posterBGAnimator?.cancel()
        // On focus gain the colour is set at once, and alpha fades from its current value to 0.35,
        // so quick moves between posters continue from where the last fade stopped.
        val animator = if (hasFocus) {
            view.setBackgroundColor(colour)
            ObjectAnimator.ofFloat(view, View.ALPHA, view.alpha, 0.35f)
        } else {
            // On focus loss alpha fades to 0, and FocusChangeAnimationEndListener handles the end
            // of the fade.
            ObjectAnimator.ofFloat(view, View.ALPHA, view.alpha, 0f).also {
                it.addListener(FocusChangeAnimationEndListener(this))
            }
        }
        // Both fades take 300 ms.
        animator.duration = 300
        posterBGAnimator = animator
        animator.start()
    }
}
