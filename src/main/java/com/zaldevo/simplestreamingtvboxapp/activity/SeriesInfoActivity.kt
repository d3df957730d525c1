/*
 * Shows one series from the values passed in its intent and lets the user mark or unmark it as a
 * favourite. onCreate fills the name, plot and cover straight from the extras. It then starts two
 * coroutines on lifecycleScope: showFavouriteState asks the local database, through isFavourite,
 * whether the series and category ids are marked, and loadRelatedSeries fetches the category's
 * series and builds the poster adapter. A click on the favourite button first updates the
 * favourite, then copies the resulting state to Firebase, but only when the app's storage mode is
 * Firebase. seriesID and categoryID are used by every lookup, so they are read from the intent
 * before any lookup starts.
 */
package com.zaldevo.simplestreamingtvboxapp.activity

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.google.firebase.database.FirebaseDatabase
import com.zaldevo.simplestreamingtvboxapp.R
import com.zaldevo.simplestreamingtvboxapp.adapter.SeriesPosterAdapter
import com.zaldevo.simplestreamingtvboxapp.databinding.ActivitySeriesInfoBinding
import com.zaldevo.simplestreamingtvboxapp.model.SeriesDBModel
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import com.zaldevo.simplestreamingtvboxapp.utils.Common

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One series (extras "series_id", "category_id", "series_name", "series_num", "series_cover",
 * "series_plot"): cover, name, plot, the favourite button and the other series of its category.
 */
class SeriesInfoActivity : BaseActivity() {
    var binding: ActivitySeriesInfoBinding? = null
    /**
     * Null when the extra is absent; every favourite lookup and the Firebase key use it as it is.
     */
    var seriesID: String? = null
    var categoryID: String? = null
    var title: String? = null
    var num: String? = null
    var context: Context? = null
    var adapterRelatedSeries: SeriesPosterAdapter? = null

    /**
     * The adapter is given this very list, and loadRelatedSeries clears and refills it before
     * building the adapter.
     */
    private val relatedSeries = ArrayList<SeriesDBModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySeriesInfoBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        context = this

        seriesID = intent.getStringExtra("series_id")
        categoryID = intent.getStringExtra("category_id")
        title = intent.getStringExtra("series_name")
        num = intent.getStringExtra("series_num")
        binding?.tvSeriesName?.text = title
        binding?.tvSeriesPlot?.text = intent.getStringExtra("series_plot")
        // The placeholder shows while the cover loads and stays when the load fails.
        Glide.with(this).load(intent.getStringExtra("series_cover"))
            .placeholder(R.drawable.shape_poster_placeholder)
            .error(R.drawable.shape_poster_placeholder)
            .into(binding!!.ivSeriesCover)

        // refreshSeriesFavouriteState toggles the favourite, then sets the icon and the label.
        binding?.btnAddToFav?.setOnClickListener {
            // Both calls run in one coroutine, in order: storeFavouriteInFirebase reads
            // isFavourite after the toggle, so Firebase gets the new state. Swapping the calls
            // would write the old state.
            lifecycleScope.launch(Dispatchers.Main) {
                refreshSeriesFavouriteState()
                storeFavouriteInFirebase()
            }
        }
        // Initial focus goes to the favourite button, so the D-pad acts on it first.
        binding?.btnAddToFav?.requestFocus()

        // Both calls only launch coroutines and return at once, so the favourite icon and the
        // related grid may fill in either order.
        showFavouriteState()
        loadRelatedSeries()
    }

    private fun showFavouriteState() {
        lifecycleScope.launch(Dispatchers.Main) {
            val favourite = isFavourite()
            if (favourite) {
                binding?.ivAddToFav?.setImageResource(R.drawable.add_to_fav_heart)
                binding?.tvAddToFav?.text = getString(R.string.remove_fav)
            } else {
                binding?.ivAddToFav?.setImageResource(R.drawable.icon_add_to_fav)
                binding?.tvAddToFav?.text = getString(R.string.add_fav)
            }
        }
    }

    private suspend fun isFavourite(): Boolean {
        val userId = Common.getUserID(this)
        // The query runs on the IO dispatcher. A non-empty result means favourite, while a null
        // handler or a null or empty result gives false.
        return withContext(Dispatchers.IO) {
            !Common.liveStreamDBHandler?.checkFavourite(seriesID, categoryID, "series", userId).isNullOrEmpty()
        }
    }

    /**
     * Series favourites live in the local database; in Firebase storage mode the user's "series"
     * node gets the same change, for the screens that read favourites from there.
     */
    private suspend fun storeFavouriteInFirebase() {
        // In any other storage mode nothing is written.
        if (Common.getAppStoragePreferenceMode(this) != AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
            return
        }
        val favourite = isFavourite()
        // The child key is the series id, under the user's "series" node. If favouritesNode
        // returns null, nothing is written or removed.
        val node = DashboardTVActivity.favouritesNode(
            FirebaseDatabase.getInstance().getReference(), DashboardTVActivity.FIREBASE_FAVOURITES_ROOT_NODE,
            Common.getUserID(this), "series"
        )?.child(seriesID.toString())
        // A favourite is stored with the current time in milliseconds as its value, and an
        // unmarked one is deleted.
        if (favourite) node?.setValue(System.currentTimeMillis()) else node?.removeValue()
    }

    /** The series of the same category, this one included, so that its favourite mark follows the button. */
    private fun loadRelatedSeries() {
        lifecycleScope.launch(Dispatchers.Main) {
            val series = withContext(Dispatchers.IO) {
                // A null handler or a null result leaves relatedSeries empty.
                Common.liveStreamDBHandler?.getAllSeriesStreamsWithCategoryId(categoryID, false)
            }
            relatedSeries.clear()
            series?.let { relatedSeries.addAll(it) }
            // The adapter gets a null Firebase reference, and its title ends with the count, for
            // example 12 series give the label followed by " (12)".
            adapterRelatedSeries = SeriesPosterAdapter(
                this@SeriesInfoActivity, relatedSeries, binding!!.posterBGColorPalleteView, 0, lifecycleScope,
                Common.liveStreamDBHandler, null, DashboardTVActivity.FIREBASE_FAVOURITES_ROOT_NODE,
                getString(R.string.series_info_related) + " (" + relatedSeries.size + ")"
            )
            binding?.rvRelatedSeries?.adapter = adapterRelatedSeries
        }
    }
}
