package com.zaldevo.simplestreamingtvboxapp.adapter

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zaldevo.simplestreamingtvboxapp.activity.SettingsActivity
import com.zaldevo.simplestreamingtvboxapp.model.SettingsSubOptionsModel

/**
 * Rows of the player settings list, drawn like the general ones. The context must be the hosting
 * [SettingsActivity]: a click hands the row's key to it.
 */
class PlayerSettingsAdapter(
    private val context: Context,
    private val list: MutableList<SettingsSubOptionsModel>
) : RecyclerView.Adapter<GeneralSettingsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GeneralSettingsAdapter.ViewHolder {
        return GeneralSettingsAdapter.ViewHolder.create(context, parent)
    }

    override fun onBindViewHolder(holder: GeneralSettingsAdapter.ViewHolder, position: Int) {
        holder.bind(list[position], context as SettingsActivity)
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
