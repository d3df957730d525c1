/*
 * Binds each item of one strip to a poster holder and keeps the favourite heart in step with
 * storage. onBindViewHolder sets the name, picture, click and focus handling, then
 * showFavouriteState runs isFavourite in a coroutine and sets the heart only if the holder still
 * shows that item. When a favourite changes elsewhere, notifyStreamIDs issues PAYLOAD_FAVOURITE
 * changes, and the payload overload then redoes only the heart. Subclasses supply the item fields,
 * the favourite check and the click action.
 */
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
import com.zaldevo.simplestreamingtvboxapp.R
import com.zaldevo.simplestreamingtvboxapp.activity.ViewAllVODActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * One strip of posters (name, picture, favourite mark); the focused poster tints the screen's
 * background. [MoviePosterAdapter] and [SeriesPosterAdapter] say what a poster shows, whether it is
 * a favourite and what a click does.
 */
abstract class PosterAdapter<T>(
    protected val context: Context,
    private val items: ArrayList<T>,
    private val posterBGColorPalleteView: View,
    private val currentIndexPosition: Int,
    protected val lifecycleScope: LifecycleCoroutineScope,
    private val categoryLabel: String
) : RecyclerView.Adapter<PosterAdapter.ViewHolder>() {

    /**
     * Views are looked up once per holder; subclasses reach ivFavourite directly to flip the heart
     * after a click.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivPoster: ImageView = itemView.findViewById(R.id.iv_poster)
        val ivFavourite: ImageView = itemView.findViewById(R.id.iv_favourite)
        val tvName: TextView = itemView.findViewById(R.id.tv_poster_name)
    }

    /** The stream id of a movie, the series id of a series. */
    protected abstract fun idOf(item: T): String?

    protected abstract fun nameOf(item: T): String?

    protected abstract fun pictureOf(item: T): String?

    protected abstract suspend fun isFavourite(item: T): Boolean

    /**
     * Receives the holder too, so a subclass can update that row's views itself.
     */
    protected abstract fun onPosterClick(holder: ViewHolder, item: T)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_poster_item, parent, false))
        // The drawable is set once per holder; binding only toggles its visibility.
        holder.ivFavourite.setImageResource(R.drawable.add_to_fav_heart)
        return holder
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // A negative or too large index skips the scroll, so an empty strip never scrolls.
        if (currentIndexPosition in 0 until items.size) {
            recyclerView.scrollToPosition(currentIndexPosition)
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Any other payload, or none, falls through to the full bind.
        if (payloads.contains(PAYLOAD_FAVOURITE)) {
            showFavouriteState(holder, items[position])
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.tvName.text = nameOf(item)
        holder.itemView.contentDescription = nameOf(item) + ", " + categoryLabel
        // A failed load shows the same placeholder shape as the one shown while loading.
        Glide.with(context).load(pictureOf(item))
            .placeholder(R.drawable.shape_poster_placeholder)
            .error(R.drawable.shape_poster_placeholder)
            .into(holder.ivPoster)
        showFavouriteState(holder, item)
        // The listener captures this item; the next bind of the holder replaces it.
        holder.itemView.setOnClickListener { onPosterClick(holder, item) }
        holder.itemView.setOnFocusChangeListener { view, hasFocus ->
            val scale = if (hasFocus) 1.08f else 1f
            // A focused poster grows by 8% over 150 ms and shrinks back when focus leaves.
            view.animate().scaleX(scale).scaleY(scale).setDuration(150).start()
            // The colour is recomputed from the name on every focus change.
            posterFocusChanged(hasFocus, posterColour(nameOf(item)))
        }
    }

    /** Rebinds only the favourite mark of the posters whose id is in [streamIDs]. */
    fun notifyStreamIDs(streamIDs: Collection<String>) {
        // Every index whose id is in the set is notified, so repeated ids in the strip all
        // refresh; ids absent from this strip do nothing.
        for (i in items.indices) {
            if (idOf(items[i]) in streamIDs) {
                notifyItemChanged(i, PAYLOAD_FAVOURITE)
            }
        }
    }

    private fun posterFocusChanged(hasFocus: Boolean, colour: Int) {
        // ViewAllVODActivity hears both gaining and losing focus; elsewhere only a gain recolours
        // the view, so it keeps the last focused poster's colour.
        if (context is ViewAllVODActivity) {
            context.onPosterFocusChanged(hasFocus, colour)
        } else if (hasFocus) {
            posterBGColorPalleteView.setBackgroundColor(colour)
        }
    }

    private fun showFavouriteState(holder: ViewHolder, item: T) {
        // A check is launched on every bind, so quick rebinds can leave several running; the
        // position check below stops an outdated one from setting the wrong heart.
        lifecycleScope.launch(Dispatchers.Main) {
            val favourite = isFavourite(item)
            // The holder may show another poster by now.
            if (holder.bindingAdapterPosition in 0 until items.size && items[holder.bindingAdapterPosition] === item) {
                holder.ivFavourite.visibility = if (favourite) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * posterColour masks off the sign bit so the hue stays in 0 to 360: "A" hashes to 65 and gives
     * hue 65, while a null name hashes "" to 0 and gives hue 0.
     */
    companion object {
        /**
         * A change carrying this tag rebinds only the heart, keeping the picture and listeners.
         */
        const val PAYLOAD_FAVOURITE = "favourite"

        /** A dim colour picked from the title, so that each poster tints the background its own way. */
        fun posterColour(name: String?): Int =
            Color.HSVToColor(floatArrayOf(((name ?: "").hashCode() and 0x7fffffff) % 360f, 0.6f, 0.45f))
    }
}
