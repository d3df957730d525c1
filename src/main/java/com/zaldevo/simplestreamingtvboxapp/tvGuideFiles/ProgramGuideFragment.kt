package com.zaldevo.simplestreamingtvboxapp.tvGuideFiles

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zaldevo.simplestreamingtvboxapp.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One programme of a channel row. [program] is null for the filler item of a channel without EPG.
 */
data class ProgramGuideSchedule<T>(
    val id: Long,
    val startsAtMillis: Long,
    val endsAtMillis: Long,
    val title: String?,
    val program: T?
)

/**
 * A plain guide grid: a vertical list of channel rows, each a horizontal list of its programmes
 * in time order, under a day filter and a time-of-day filter.
 */
abstract class ProgramGuideFragment<T> : Fragment() {

    enum class State { Loading, Content, Error }

    lateinit var programGuideGrid: RecyclerView
        private set
    lateinit var programGuideDayFilter: TextView
        private set
    lateinit var programGuideTimeOfDayFilter: TextView
        private set
    private lateinit var programGuideError: TextView

    /** Channel name and programmes of each row. */
    private val rows = ArrayList<Pair<String?, List<ProgramGuideSchedule<T>>>>()
    private val rowAdapter = RowAdapter()

    /** Row of the programme that last got focus or a click. */
    var selectedRowPosition: Int = 0
        protected set

    /** Row whose best programme takes focus when it is next bound; -1 for none. */
    private var pendingFocusRow = -1

    protected val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_program_guide, container, false)
        programGuideGrid = view.findViewById(R.id.programguide_grid)
        programGuideDayFilter = view.findViewById(R.id.programguide_day_filter)
        programGuideTimeOfDayFilter = view.findViewById(R.id.programguide_time_of_day_filter)
        programGuideError = view.findViewById(R.id.programguide_error)
        programGuideGrid.layoutManager = LinearLayoutManager(context)
        programGuideGrid.adapter = rowAdapter
        return view
    }

    /** A programme got focus (once focus listening is on) or a click. */
    abstract fun onScheduleSelected(schedule: ProgramGuideSchedule<T>?)

    /** A programme was clicked. */
    open fun onScheduleClicked(schedule: ProgramGuideSchedule<T>?) {
        onScheduleSelected(schedule)
    }

    /** Shows the grid for [State.Content] and the error text for [State.Error]; subclasses show their loader for [State.Loading]. */
    open fun setState(state: State) {
        programGuideGrid.visibility = if (state == State.Content) View.VISIBLE else View.INVISIBLE
        programGuideError.visibility = if (state == State.Error) View.VISIBLE else View.GONE
    }

    fun setErrorText(text: String) {
        programGuideError.text = text
    }

    fun setRows(newRows: List<Pair<String?, List<ProgramGuideSchedule<T>>>>) {
        rows.clear()
        rows.addAll(newRows)
        if (selectedRowPosition >= rows.size) selectedRowPosition = 0
        rowAdapter.notifyDataSetChanged()
    }

    /** Adapter position of the row holding focus, or -1. */
    fun focusedRowPosition(): Int {
        val child = programGuideGrid.focusedChild ?: return -1
        return programGuideGrid.getChildAdapterPosition(child)
    }

    /**
     * Scrolls every row to the programme airing now (the first not yet ended) and focuses it in
     * the selected row.
     */
    fun autoScrollToBestProgramme() {
        if (rows.isEmpty()) return
        pendingFocusRow = selectedRowPosition
        programGuideGrid.scrollToPosition(selectedRowPosition)
        rowAdapter.notifyDataSetChanged()
    }

    /** "HH:mm - HH:mm" of [schedule]; empty for the filler item. */
    protected fun timeRange(schedule: ProgramGuideSchedule<T>): String =
        if (schedule.program == null) "" else
            timeFormat.format(Date(schedule.startsAtMillis)) + " - " + timeFormat.format(Date(schedule.endsAtMillis))

    private fun bestIndex(schedules: List<ProgramGuideSchedule<T>>): Int {
        val now = System.currentTimeMillis()
        val index = schedules.indexOfFirst { it.endsAtMillis > now }
        return if (index >= 0) index else maxOf(schedules.size - 1, 0)
    }

    private inner class RowAdapter : RecyclerView.Adapter<RowHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder =
            RowHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.programguide_channel_row, parent, false)
            )

        override fun onBindViewHolder(holder: RowHolder, position: Int) {
            val (name, schedules) = rows[position]
            holder.channelName.text = name
            val best = bestIndex(schedules)
            holder.scheduleAdapter.rowPosition = position
            holder.scheduleAdapter.schedules = schedules
            holder.scheduleAdapter.focusPosition = if (position == pendingFocusRow) best else -1
            if (position == pendingFocusRow) pendingFocusRow = -1
            holder.scheduleAdapter.notifyDataSetChanged()
            holder.schedules.scrollToPosition(best)
        }

        override fun getItemCount(): Int = rows.size
    }

    private inner class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val channelName: TextView = view.findViewById(R.id.programguide_channel_name)
        val schedules: RecyclerView = view.findViewById(R.id.programguide_row_programmes)
        val scheduleAdapter = ScheduleAdapter()

        init {
            schedules.layoutManager =
                LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
            schedules.adapter = scheduleAdapter
        }
    }

    private inner class ScheduleAdapter : RecyclerView.Adapter<ScheduleHolder>() {
        var rowPosition = 0
        var schedules: List<ProgramGuideSchedule<T>> = emptyList()
        var focusPosition = -1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScheduleHolder =
            ScheduleHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.programguide_schedule_item, parent, false)
            )

        override fun onBindViewHolder(holder: ScheduleHolder, position: Int) {
            val schedule = schedules[position]
            val row = rowPosition
            holder.title.text = schedule.title
            holder.time.text = timeRange(schedule)
            holder.itemView.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    selectedRowPosition = row
                    if (shouldListenToFocusChangeEvent) onScheduleSelected(schedule)
                }
            }
            holder.itemView.setOnClickListener {
                selectedRowPosition = row
                onScheduleClicked(schedule)
            }
            if (position == focusPosition) {
                focusPosition = -1
                holder.itemView.post { holder.itemView.requestFocus() }
            }
        }

        override fun getItemCount(): Int = schedules.size
    }

    private class ScheduleHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.programguide_item_title)
        val time: TextView = view.findViewById(R.id.programguide_item_time)
    }

    companion object {
        private var shouldListenToFocusChangeEvent = false

        /** Focus changes reach [onScheduleSelected] only while this is on (all data loaded). */
        fun setShouldListenToFocusChangeEvent(value: Boolean) {
            shouldListenToFocusChangeEvent = value
        }
    }
}
