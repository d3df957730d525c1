package com.zaldevo.simplestreamingtvboxapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zaldevo.simplestreamingtvboxapp.R
import com.zaldevo.simplestreamingtvboxapp.activity.SettingsActivity
import com.zaldevo.simplestreamingtvboxapp.model.SettingsSubOptionsModel

import java.util.ArrayList

/**
 * Rows of the general settings list. The context must be the hosting [SettingsActivity]: a click
 * hands the row's key to it.
 */
class GeneralSettingsAdapter(
    private val context: Context,
    private val list: ArrayList<SettingsSubOptionsModel>
) : RecyclerView.Adapter<GeneralSettingsAdapter.ViewHolder>() {

    /**
     * One settings row (icon, title, status); [PlayerSettingsAdapter] uses it too.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val ivIcon: ImageView = view.findViewById(R.id.iv_settings_sub_option_icon)
        private val tvTitle: TextView = view.findViewById(R.id.tv_settings_sub_option_title)
        private val tvStatus: TextView = view.findViewById(R.id.tv_settings_sub_option_status)

        fun bind(option: SettingsSubOptionsModel, settingsActivity: SettingsActivity) {
            ivIcon.setImageResource(option.icon)
            tvTitle.text = option.title
            tvStatus.text = option.status
            itemView.setOnClickListener { settingsActivity.openSettingsSubScreen(option.key) }
        }

        companion object {
            fun create(context: Context, parent: ViewGroup): ViewHolder = ViewHolder(
                LayoutInflater.from(context).inflate(R.layout.settings_sub_option_item, parent, false)
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder.create(context, parent)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(list[position], context as SettingsActivity)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /** -1 when no row has this key. */
    fun getPositionOfKey(key: String): Int {
        return list.indexOfFirst { it.key == key }
    }

    /**
     * Shows [status] on the row with [key]. The change carries a payload, so the row keeps its
     * view (and its focus) instead of being swapped by a change animation.
     */
    fun updateStatus(key: String, status: String) {
        val position = getPositionOfKey(key)
        if (position == -1) return
        val option = list[position]
        list[position] = SettingsSubOptionsModel(option.title, option.icon, option.key, status)
        notifyItemChanged(position, status)
    }
}
