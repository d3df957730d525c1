package com.zaldevo.simplestreamingtvboxapp.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.firebase.database.DatabaseReference
import com.zaldevo.simplestreamingtvboxapp.R
import com.zaldevo.simplestreamingtvboxapp.activity.SeriesInfoActivity
import com.zaldevo.simplestreamingtvboxapp.activity.ViewAllVODActivity
import com.zaldevo.simplestreamingtvboxapp.database.LiveStreamDBHandler
import com.zaldevo.simplestreamingtvboxapp.model.SeriesDBModel
import com.zaldevo.simplestreamingtvboxapp.utils.Common

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One strip of series posters; a click opens the series' info screen. Also the related-series strip
 * of SeriesInfoActivity.
 */
class SeriesPosterAdapter(
    private val context: Context,
    private val seriesList: ArrayList<SeriesDBModel>,
    private val posterBGColorPalleteView: View,
    private val currentIndexPosition: Int,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val liveStreamDBHandler: LiveStreamDBHandler?,
    firebaseDBReference: DatabaseReference?,
    rootNode: String,
    private val categoryLabel: String
) : RecyclerView.Adapter<SeriesPosterAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivPoster: ImageView = itemView.findViewById<View>(R.id.iv_poster) as ImageView
        val ivFavourite: ImageView = itemView.findViewById<View>(R.id.iv_favourite) as ImageView
        val tvName: TextView = itemView.findViewById<View>(R.id.tv_poster_name) as TextView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_poster_item, parent, false))
        holder.ivFavourite.setImageResource(R.drawable.add_to_fav_heart)
        return holder
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        if (currentIndexPosition in 0 until seriesList.size) {
            recyclerView.scrollToPosition(currentIndexPosition)
        }
    }

    override fun getItemCount(): Int = seriesList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.contains(MoviePosterAdapter.PAYLOAD_FAVOURITE)) {
            showFavouriteState(holder, seriesList[position])
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val series = seriesList[position]
        holder.tvName.text = series.name
        holder.itemView.contentDescription = series.name + ", " + categoryLabel
        Glide.with(context).load(series.cover)
            .placeholder(R.drawable.shape_poster_placeholder)
            .error(R.drawable.shape_poster_placeholder)
            .into(holder.ivPoster)
        showFavouriteState(holder, series)
        holder.itemView.setOnClickListener { openSeriesInfo(series) }
        holder.itemView.setOnFocusChangeListener { view, hasFocus ->
            val scale = if (hasFocus) 1.08f else 1f
            view.animate().scaleX(scale).scaleY(scale).setDuration(150).start()
            val colour = MoviePosterAdapter.posterColour(series.name)
            if (context is ViewAllVODActivity) {
                context.onPosterFocusChanged(hasFocus, colour)
            } else if (hasFocus) {
                posterBGColorPalleteView.setBackgroundColor(colour)
            }
        }
    }

    /** Rebinds the favourite mark of the series with that id. */
    fun notifySingleStreamID(id: String) {
        notifyStreamIDs(listOf(id))
    }

    /** Rebinds only the favourite mark of the series whose id is in [streamIDs]. */
    fun notifyStreamIDs(streamIDs: Collection<String>) {
        for (i in seriesList.indices) {
            if (seriesList[i].seriesID in streamIDs) {
                notifyItemChanged(i, MoviePosterAdapter.PAYLOAD_FAVOURITE)
            }
        }
    }

    private fun showFavouriteState(holder: ViewHolder, series: SeriesDBModel) {
        lifecycleScope.launch(Dispatchers.Main) {
            // Series favourites are always toggled in the local database (SeriesInfoActivity).
            val favourite = withContext(Dispatchers.IO) {
                !liveStreamDBHandler?.checkFavourite(series.seriesID, series.categoryId, "series", Common.getUserID(context)).isNullOrEmpty()
            }
            // The holder may show another series by now.
            if (holder.bindingAdapterPosition in 0 until seriesList.size && seriesList[holder.bindingAdapterPosition] === series) {
                holder.ivFavourite.visibility = if (favourite) View.VISIBLE else View.GONE
            }
        }
    }

    private fun openSeriesInfo(series: SeriesDBModel) {
        context.startActivity(
            Intent(context, SeriesInfoActivity::class.java)
                .putExtra("series_id", series.seriesID)
                .putExtra("category_id", series.categoryId)
                .putExtra("series_name", series.name)
                .putExtra("series_num", series.num)
                .putExtra("series_cover", series.cover)
                .putExtra("series_plot", series.plot)
        )
    }
}
