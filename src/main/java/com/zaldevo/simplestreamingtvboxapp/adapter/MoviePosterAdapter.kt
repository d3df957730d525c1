package com.zaldevo.simplestreamingtvboxapp.adapter

import android.content.Context
import android.graphics.Color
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
import com.zaldevo.simplestreamingtvboxapp.activity.DashboardTVActivity
import com.zaldevo.simplestreamingtvboxapp.activity.ViewAllVODActivity
import com.zaldevo.simplestreamingtvboxapp.database.LiveStreamDBHandler
import com.zaldevo.simplestreamingtvboxapp.model.FavouriteDBModel
import com.zaldevo.simplestreamingtvboxapp.model.LiveStreamsDBModel
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import com.zaldevo.simplestreamingtvboxapp.utils.Common

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One strip of movie posters. A click adds the movie to the favourites (type "vod") or removes it:
 * in the local database, or in Firebase storage mode under the user's "vod" node, whose listener
 * then refreshes the screens.
 */
class MoviePosterAdapter(
    private val context: Context,
    private val moviesList: ArrayList<LiveStreamsDBModel>,
    private val posterBGColorPalleteView: View,
    private val currentIndexPosition: Int,
    private val liveStreamDBHandler: LiveStreamDBHandler?,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val firebaseDBReference: DatabaseReference?,
    private val rootNode: String,
    private val categoryLabel: String
) : RecyclerView.Adapter<MoviePosterAdapter.ViewHolder>() {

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
        if (currentIndexPosition in 0 until moviesList.size) {
            recyclerView.scrollToPosition(currentIndexPosition)
        }
    }

    override fun getItemCount(): Int = moviesList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.contains(PAYLOAD_FAVOURITE)) {
            showFavouriteState(holder, moviesList[position])
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val movie = moviesList[position]
        holder.tvName.text = movie.name
        holder.itemView.contentDescription = movie.name + ", " + categoryLabel
        Glide.with(context).load(movie.streamIcon)
            .placeholder(R.drawable.shape_poster_placeholder)
            .error(R.drawable.shape_poster_placeholder)
            .into(holder.ivPoster)
        showFavouriteState(holder, movie)
        holder.itemView.setOnClickListener { toggleFavourite(holder, movie) }
        holder.itemView.setOnFocusChangeListener { view, hasFocus ->
            val scale = if (hasFocus) 1.08f else 1f
            view.animate().scaleX(scale).scaleY(scale).setDuration(150).start()
            posterFocusChanged(hasFocus, posterColour(movie.name))
        }
    }

    /** Rebinds only the favourite mark of the posters whose stream id is in [streamIDs]. */
    fun notifyStreamIDs(streamIDs: Collection<String>) {
        for (i in moviesList.indices) {
            if (moviesList[i].streamId in streamIDs) {
                notifyItemChanged(i, PAYLOAD_FAVOURITE)
            }
        }
    }

    private fun posterFocusChanged(hasFocus: Boolean, colour: Int) {
        if (context is ViewAllVODActivity) {
            context.onPosterFocusChanged(hasFocus, colour)
        } else if (hasFocus) {
            posterBGColorPalleteView.setBackgroundColor(colour)
        }
    }

    private fun showFavouriteState(holder: ViewHolder, movie: LiveStreamsDBModel) {
        lifecycleScope.launch(Dispatchers.Main) {
            val favourite = isFavourite(movie)
            // The holder may show another movie by now.
            if (holder.bindingAdapterPosition in 0 until moviesList.size && moviesList[holder.bindingAdapterPosition] === movie) {
                holder.ivFavourite.visibility = if (favourite) View.VISIBLE else View.GONE
            }
        }
    }

    private fun isFirebaseMode(): Boolean =
        Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE

    /** Firebase mode reads the favourites list that the screen's listener keeps; local mode the database. */
    private suspend fun isFavourite(movie: LiveStreamsDBModel): Boolean =
        if (isFirebaseMode()) {
            AppConst.movieFavouritesList.any { it.streamId == movie.streamId }
        } else {
            withContext(Dispatchers.IO) {
                !liveStreamDBHandler?.checkFavourite(movie.streamId, movie.categoryId, "vod", Common.getUserID(context)).isNullOrEmpty()
            }
        }

    private fun toggleFavourite(holder: ViewHolder, movie: LiveStreamsDBModel) {
        lifecycleScope.launch(Dispatchers.Main) {
            val userId = Common.getUserID(context)
            val wasFavourite = isFavourite(movie)
            if (isFirebaseMode()) {
                val node = DashboardTVActivity.favouritesNode(firebaseDBReference, rootNode, userId, "vod")
                    ?.child(movie.streamId.toString())
                if (wasFavourite) node?.removeValue() else node?.setValue(System.currentTimeMillis())
            } else {
                withContext(Dispatchers.IO) {
                    if (wasFavourite) {
                        liveStreamDBHandler?.deleteFavourite(movie.streamId, userId)
                    } else {
                        val favourite = FavouriteDBModel()
                        favourite.categoryID = movie.categoryId
                        favourite.streamID = movie.streamId
                        favourite.name = movie.name
                        favourite.num = movie.num
                        favourite.userID = userId
                        liveStreamDBHandler?.addToFavourite(favourite, "vod")
                    }
                }
                if (context is DashboardTVActivity) {
                    context.refreshMovieFavourites(movie.streamId)
                }
            }
            holder.ivFavourite.visibility = if (wasFavourite) View.GONE else View.VISIBLE
        }
    }

    companion object {
        const val PAYLOAD_FAVOURITE = "favourite"

        /** A dim colour picked from the title, so that each poster tints the background its own way. */
        fun posterColour(name: String?): Int =
            Color.HSVToColor(floatArrayOf(((name ?: "").hashCode() and 0x7fffffff) % 360f, 0.6f, 0.45f))
    }
}
