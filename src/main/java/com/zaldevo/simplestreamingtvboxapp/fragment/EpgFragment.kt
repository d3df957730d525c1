/*
 * Feeds the program-guide grid of its base class with channels and programmes read from the local
 * stream database. It keeps the chosen day and time-of-day as indices into the companion tables.
 * `setupResults` turns `map` into grid rows cut to that time window, and keeps `displayedChannels`
 * aligned with the rows so `selectedRowPosition` leads back to a channel. Every load and
 * favourites reload goes through `enqueue`, so they run on the main thread one after another.
 * Favourites live either under a Firebase node, watched by a value listener, or in the local
 * database. A change refreshes the sidebar, the Favourites count in the category list, and, inside
 * that category, the whole grid.
 */
package com.zaldevo.simplestreamingtvboxapp.fragment

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.zaldevo.simplestreamingtvboxapp.R
import com.zaldevo.simplestreamingtvboxapp.activity.DashboardTVActivity
import com.zaldevo.simplestreamingtvboxapp.activity.TVGuideActivity
import com.zaldevo.simplestreamingtvboxapp.model.EpgProgramme
import com.zaldevo.simplestreamingtvboxapp.model.FavouriteDBModel
import com.zaldevo.simplestreamingtvboxapp.model.LiveStreamCategoryIdDBModel
import com.zaldevo.simplestreamingtvboxapp.model.LiveStreamsDBModel
import com.zaldevo.simplestreamingtvboxapp.tvGuideFiles.ProgramGuideFragment
import com.zaldevo.simplestreamingtvboxapp.tvGuideFiles.ProgramGuideSchedule
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import com.zaldevo.simplestreamingtvboxapp.utils.Common
import kotlin.jvm.internal.Ref
import kotlin.reflect.KMutableProperty0
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The TV guide of one live category ("0" = all channels, "-1" = favourites): one row per
 * channel with the programmes of the chosen day and time of day, a category list, and an options
 * sidebar opened by clicking a programme.
 */
class EpgFragment : ProgramGuideFragment<EpgProgramme>() {

    var tvAddToFav: TextView? = null
    /**
     * The favourite button adds the selected channel only while this equals "add"; any other value
     * makes it remove the channel.
     */
    var addOrRemoveFavorite: String = "add"
    var favIcon: ImageView? = null

    /** Channels of the current category, in DB order. */
    var liveListDetailAvailable: ArrayList<LiveStreamsDBModel> = ArrayList()
    var loadChannelsWithCondition: String = AppConst.default_EPG_TIMELINE_OPTION
    /**
     * Set back to true when channels are reset, and set to false once the chunked load reaches the
     * last channel or all channels are loaded at once.
     */
    var isMoreEPGDataAvailable: Boolean = true

    /** Channel stream id → its programmes of the selected day. */
    var map: MutableMap<String, List<ProgramGuideSchedule<EpgProgramme>>> = HashMap()
    var tempMap: MutableMap<String, List<ProgramGuideSchedule<EpgProgramme>>> = HashMap()

    /**
     * The day offset from today, 0 to `EPG_DAYS` - 1; 0 is today.
     */
    var currentlySelectedEPGDaysFilterIndex: Int = 0
    /**
     * Index into both `TIME_OF_DAY_LABELS` and `TIME_OF_DAY_HOURS`; 0 is all day.
     */
    var currentlySelectedEPGTimeOfDayFilterIndex: Int = 0

    val programGuideSelectedDate: String
        get() = dayLabel(currentlySelectedEPGDaysFilterIndex)

    val programGuideSelectedTimeOfDay: String
        get() = getString(TIME_OF_DAY_LABELS[currentlySelectedEPGTimeOfDayFilterIndex])

    private var liveStreamCategoryId: String? = null
    private var liveStreamCategoryName: String? = null

    /** Channels of the rows shown, in row order. */
    private val displayedChannels = ArrayList<LiveStreamsDBModel>()

    /** Next channel index of the chunked load ([loadEPGFromDBWithCondition]). */
    private var nextChannelIndex = 0

    private var rvCategories: RecyclerView? = null
    private var categoryAdapter: CategoryAdapter? = null
    private var optionsSidebar: View? = null
    private var viewDialogShadow: View? = null
    private var ivChannelLogo: ImageView? = null
    private var tvChannelNameSecondary: TextView? = null
    private var tvSidebarDayFilter: TextView? = null
    private var tvSidebarTimeOfDay: TextView? = null
    private var tvSelectedChannelName: TextView? = null
    private var tvSelectedProgrammeTitle: TextView? = null
    private var tvSelectedProgrammeTime: TextView? = null
    private var tvSelectedProgrammeDescription: TextView? = null

    /** The programme that had focus when the sidebar opened. */
    private var focusBeforeSidebar: View? = null
    /**
     * Created on the first Loading state and reused after that.
     */
    private var progressLoader: Dialog? = null
    /**
     * Held so `onDestroyView` can unregister it from the same node.
     */
    private var liveFavouritesListener: ValueEventListener? = null

    /** Loads and favourite reloads run one after another: they share the channel list and maps. */
    private var lastJob: Job? = null

    /**
     * Used for each programme's start in the full-EPG list; the end uses `timeFormat` without the
     * day.
     */
    private val dayTimeFormat = SimpleDateFormat("EEE dd/MM HH:mm", Locale.getDefault())

    /**
     * Throws if the fragment is detached or hosted by any other activity.
     */
    private val tvGuideActivity: TVGuideActivity
        get() = requireActivity() as TVGuideActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The values come from the bundle written by `newInstance`.
        liveStreamCategoryId = arguments?.getString(TVGuideActivity.SELECTED_CATEGORY_ID)
        liveStreamCategoryName = arguments?.getString(TVGuideActivity.SELECTED_CATEGORY_NAME)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_epg, container, false)
        val guideContainer = root.findViewById<FrameLayout>(R.id.guide_container)
        // The base class's guide view is nested inside this fragment's own layout, and that outer
        // layout is what gets returned.
        guideContainer.addView(super.onCreateView(inflater, guideContainer, savedInstanceState))

        rvCategories = root.findViewById(R.id.rv_epg_categories)
        optionsSidebar = root.findViewById(R.id.ll_options_sidebar)
        viewDialogShadow = root.findViewById(R.id.view_dialog_shadow)
        ivChannelLogo = root.findViewById(R.id.iv_channel_logo)
        tvChannelNameSecondary = root.findViewById(R.id.tv_channel_name_secondary)
        tvSidebarDayFilter = root.findViewById(R.id.tv_sidebar_day_filter)
        tvSidebarTimeOfDay = root.findViewById(R.id.tv_sidebar_time_of_day)
        tvAddToFav = root.findViewById(R.id.tv_add_to_fav)
        favIcon = root.findViewById(R.id.iv_fav_icon)
        tvSelectedChannelName = root.findViewById(R.id.tv_selected_channel_name)
        tvSelectedProgrammeTitle = root.findViewById(R.id.tv_selected_programme_title)
        tvSelectedProgrammeTime = root.findViewById(R.id.tv_selected_programme_time)
        tvSelectedProgrammeDescription = root.findViewById(R.id.tv_selected_programme_description)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is set before any favourites count is computed, since that count ends in
        // `notifyItemChanged` on it.
        categoryAdapter = CategoryAdapter()
        rvCategories?.layoutManager = LinearLayoutManager(context)
        rvCategories?.adapter = categoryAdapter

        programGuideDayFilter.setOnClickListener { showEPGDaysDialog() }
        programGuideTimeOfDayFilter.setOnClickListener { showEPGTimeOfDayDialog() }
        view.findViewById<View>(R.id.cl_jump_to_live).setOnClickListener { jumpToLive() }
        view.findViewById<View>(R.id.cl_day_filter).setOnClickListener { showEPGDaysDialog() }
        view.findViewById<View>(R.id.cl_time_of_day).setOnClickListener { showEPGTimeOfDayDialog() }
        view.findViewById<View>(R.id.cl_add_to_fav).setOnClickListener { addOrRemoveFavourite() }
        view.findViewById<View>(R.id.cl_full_epg).setOnClickListener { showFullEpg() }
        updateFilterLabels()

        // In Firebase mode the listener's first data event also updates the count. Otherwise the
        // count is read once from the database.
        if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
            listenToLiveFavourites()
        } else {
            lifecycleScope.launch(Dispatchers.Main) { updateFavouritesCount() }
        }
        // The first load resets the channels, so the chunk cursor starts at the first channel.
        loadAndSetupEPGInAdapter(selectedDate(), true, true)
    }

    override fun onDestroyView() {
        // The listener is removed while the activity's database reference is still reachable, so
        // no callbacks arrive for a destroyed view.
        liveFavouritesListener?.let { liveFavouritesNode()?.removeEventListener(it) }
        liveFavouritesListener = null
        progressLoader?.dismiss()
        super.onDestroyView()
    }

    /**
     * Loads the channels (when [resetChannels] or none are held) and the EPG of [localDate], then
     * shows them; after any load or reload still running.
     */
    fun loadAndSetupEPGInAdapter(localDate: LocalDate, showLoading: Boolean, resetChannels: Boolean = false): Job =
        enqueue {
            // A reset empties both maps and sets the chunk cursor back to 0, so the next chunked
            // load starts from the first channel of the new category.
            if (resetChannels) {
                ProgramGuideFragment.setShouldListenToFocusChangeEvent(false)
                liveListDetailAvailable.clear()
                map.clear()
                tempMap.clear()
                nextChannelIndex = 0
                isMoreEPGDataAvailable = true
            }
            LoadAndSetupEpgTask(showLoading, this@EpgFragment, localDate).load()
        }

    /**
     * Chains coroutines. Each new job first joins the one launched before it, and `lastJob` is
     * replaced right away on the main thread, so the next caller waits for this job. For example,
     * a time-of-day change made while a day reload runs only re-filters once the reload has
     * finished. All jobs are in `lifecycleScope`, so they are cancelled with the fragment's
     * lifecycle.
     */
    private fun enqueue(block: suspend CoroutineScope.() -> Unit): Job {
        val previous = lastJob
        val job = lifecycleScope.launch(Dispatchers.Main) {
            previous?.join()
            block()
        }
        lastJob = job
        return job
    }

    fun userChangedCategory(categoryId: String?, categoryName: String?) {
        liveStreamCategoryId = categoryId
        liveStreamCategoryName = categoryName
        // Rebinding every category row moves the activated highlight to the new category.
        categoryAdapter?.notifyDataSetChanged()
        hideOptionsSidebar(false)
        // The focused row goes back to the top, because the old position may not exist in the new
        // category.
        selectedRowPosition = 0
        loadAndSetupEPGInAdapter(selectedDate(), true, true)
    }

    /** Fills [liveListDetailAvailable] for the current category; called on IO. */
    fun loadChannelsFromDB() {
        // "-1" is the Favourites category. Every other id, "0" included, is passed on to the
        // database query for live streams.
        val channels: List<LiveStreamsDBModel>? = when (liveStreamCategoryId) {
            "-1" -> favouriteChannels()
            else -> Common.liveStreamDBHandler?.getAllLiveStreasWithCategoryId(liveStreamCategoryId, "live", false)
        }
        liveListDetailAvailable.clear()
        // A null result leaves the list empty.
        if (channels != null) liveListDetailAvailable.addAll(channels)
    }

    private fun favouriteChannels(): List<LiveStreamsDBModel> {
        if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
            // A copy, so later changes to the shared list do not alter the channels of this load.
            return ArrayList(AppConst.liveFavouritesList)
        }
        val handler = Common.liveStreamDBHandler ?: return emptyList()
        return handler.getAllFavourites("live", Common.getUserID(context)).mapNotNull { favourite ->
            val streamId = favourite.streamID ?: return@mapNotNull null
            // Favourites without a stream id are dropped. So is any lookup whose stream id differs
            // from the favourite's.
            handler.getSingleLiveMovieInfoFromDB(streamId, "live").takeIf { it.streamId == streamId }
        }
    }

    /** The next [Common.chunkSize] channels with their EPG of the selected day; called on IO. */
    fun loadEPGFromDBWithCondition(): Map<String, List<ProgramGuideSchedule<EpgProgramme>>> {
        val chunk = HashMap<String, List<ProgramGuideSchedule<EpgProgramme>>>()
        // Each call takes the next slice, up to `chunkSize` channels. If `chunkSize` were 50 with
        // 120 channels, calls cover 0–50, 50–100 and 100–120, and the third call clears
        // `isMoreEPGDataAvailable`. With no channels, the first call returns an empty map and
        // clears the flag.
        val end = minOf(nextChannelIndex + Common.chunkSize, liveListDetailAvailable.size)
        putSchedulesOfDay(liveListDetailAvailable.subList(nextChannelIndex, end), selectedDate(), chunk)
        nextChannelIndex = end
        if (end >= liveListDetailAvailable.size) isMoreEPGDataAvailable = false
        return chunk
    }

    /** Every channel's EPG of [localDate] into [map]; called on IO. */
    fun loadEPGFromDBAllChannels(localDate: LocalDate) {
        // Replaces the whole map, unlike the chunked load, which returns only the new slice.
        map.clear()
        putSchedulesOfDay(liveListDetailAvailable, localDate, map)
        isMoreEPGDataAvailable = false
    }

    /** Each of [channels]' programmes of [localDate] into [into], by stream id; channels sharing an EPG id read it once. */
    private fun putSchedulesOfDay(
        channels: List<LiveStreamsDBModel>,
        localDate: LocalDate,
        into: MutableMap<String, List<ProgramGuideSchedule<EpgProgramme>>>
    ) {
        // The window runs from local midnight of the day for 24 hours, in the device's time zone.
        val from = millisAt(localDate, 0)
        val to = millisAt(localDate, 24)
        // Scoped to one call, so channels sharing an EPG id hit the database once per load.
        // Channels with no EPG id get no programmes.
        val cache = HashMap<String, List<EpgProgramme>>()
        for (channel in channels) {
            val epgChannelId = channel.epgChannelId
            val programmes = if (epgChannelId.isNullOrEmpty()) emptyList() else cache.getOrPut(epgChannelId) {
                Common.liveStreamDBHandler?.getEPG(num = epgChannelId) ?: emptyList()
            }
            into[channel.streamId.toString()] = programmes.filter { it.stop > from && it.start < to }
                .map { ProgramGuideSchedule(it.start, it.start, it.stop, it.title, it) }
        }
    }

    /** Puts the channels of [map] into the grid, limited to the selected time of day. */
    fun setupResults(localDate: LocalDate, shouldShowLoadingIndicator: Boolean) {
        // For example, index 2 maps to hours 12 to 18, giving noon to 18:00 of the date. Index 4
        // (night) is 0 to 6 of that same date.
        val hours = TIME_OF_DAY_HOURS[currentlySelectedEPGTimeOfDayFilterIndex]
        val from = millisAt(localDate, hours.first)
        val to = millisAt(localDate, hours.second)
        val rows = ArrayList<Pair<String?, List<ProgramGuideSchedule<EpgProgramme>>>>()
        displayedChannels.clear()
        // Used for a loaded channel that has nothing in the window, so its row still spans the
        // whole window.
        val filler = ProgramGuideSchedule<EpgProgramme>(-1L, from, to, getString(R.string.guide_no_information), null)
        for (channel in liveListDetailAvailable) {
            // Channels not in `map` get no row, for example those beyond the chunks loaded so far.
            // `displayedChannels` is only added to here, so it stays in row order.
            val schedules = map[channel.streamId.toString()] ?: continue
            val shown = schedules.filter { it.endsAtMillis > from && it.startsAtMillis < to }
            displayedChannels.add(channel)
            rows.add(Pair(channel.name, if (shown.isEmpty()) listOf(filler) else shown))
        }
        setRows(rows)
        updateFilterLabels()
        // No rows shows the error state with a "no channels" text instead of an empty grid.
        if (rows.isEmpty()) {
            setErrorText(getString(R.string.guide_no_channels))
            setState(State.Error)
        } else {
            setState(State.Content)
            // Only loads that showed the loading indicator scroll the grid to a programme.
            if (shouldShowLoadingIndicator) autoScrollToBestProgramme()
        }
    }

    override fun setState(state: State) {
        super.setState(state)
        // The dialog cannot be cancelled. Any state other than Loading dismisses it.
        if (state == State.Loading) {
            if (progressLoader == null) {
                progressLoader = Dialog(requireContext()).apply {
                    setContentView(ProgressBar(context))
                    window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    setCancelable(false)
                    setOnKeyListener(ProgressLoaderKeyListener())
                }
            }
            progressLoader?.show()
        } else {
            progressLoader?.dismiss()
        }
    }

    fun checkLoaderisVisible(): Boolean = progressLoader?.isShowing == true

    /**
     * Null when the row position is outside the displayed channels, for example when the grid is
     * empty.
     */
    private fun selectedChannel(): LiveStreamsDBModel? = displayedChannels.getOrNull(selectedRowPosition)

    override fun onScheduleSelected(schedule: ProgramGuideSchedule<EpgProgramme>?) {
        val channel = selectedChannel() ?: return
        tvSelectedChannelName?.text = channel.name
        tvSelectedProgrammeTitle?.text = schedule?.title
        // A null schedule clears the time. The filler has no programme, so its description comes
        // out null.
        tvSelectedProgrammeTime?.text = schedule?.let { timeRange(it) } ?: ""
        tvSelectedProgrammeDescription?.text = schedule?.program?.description
        refreshFavouriteIcon(channel)
    }

    private fun refreshFavouriteIcon(channel: LiveStreamsDBModel) {
        lifecycleScope.launch(Dispatchers.Main) {
            ScheduleSelectedTask(
                Ref.ObjectRef<Any?>().apply { element = "" },
                this@EpgFragment,
                Ref.ObjectRef<Any?>().apply { element = channel.streamId },
                Ref.ObjectRef<Any?>().apply { element = channel.categoryId }
            ).load()
        }
    }

    override fun onScheduleClicked(schedule: ProgramGuideSchedule<EpgProgramme>?) {
        super.onScheduleClicked(schedule)
        showOptionsSidebar()
    }

    private fun showOptionsSidebar() {
        val channel = selectedChannel() ?: return
        // Saved before any sidebar view takes focus, so `hideOptionsSidebar` can return it.
        focusBeforeSidebar = view?.findFocus()
        tvChannelNameSecondary?.text = channel.name
        tvChannelNameSecondary?.visibility = View.GONE
        // Throws if the layout has no secondary name view.
        val secondaryName = tvChannelNameSecondary!!
        ivChannelLogo?.load(channel.streamIcon) { listener(AddToFavPopupRequestListener(secondaryName)) }
        lifecycleScope.launch(Dispatchers.Main) {
            updateAddToFavButton(channel, Ref.ObjectRef<String>().apply { element = "" })
        }
        optionsSidebar?.visibility = View.VISIBLE
        // Focus moves into the sidebar, to its first option.
        optionsSidebar?.findViewById<View>(R.id.cl_jump_to_live)?.requestFocus()
    }

    /** Closes the sidebar; with [restoreFocus] the programme that opened it gets focus back. */
    fun hideOptionsSidebar(restoreFocus: Boolean) {
        // Does nothing when the sidebar is already closed.
        if (optionsSidebar?.visibility != View.VISIBLE) return
        // Focus is handed back before the sidebar goes away, so it does not drift elsewhere from
        // the disappearing buttons.
        if (restoreFocus) focusBeforeSidebar?.requestFocus()
        optionsSidebar?.visibility = View.GONE
        focusBeforeSidebar = null
    }

    fun checkSidebarIsOpen(): Boolean = optionsSidebar?.visibility == View.VISIBLE

    /** Today and all day, reloading if another day or time of day is shown; then the programme airing now. */
    private fun jumpToLive() {
        // Another day or time of day means the grid must be reloaded for today and all day. The
        // channels are kept.
        if (currentlySelectedEPGDaysFilterIndex != 0 || currentlySelectedEPGTimeOfDayFilterIndex != 0) {
            currentlySelectedEPGDaysFilterIndex = 0
            currentlySelectedEPGTimeOfDayFilterIndex = 0
            hideOptionsSidebar(false)
            loadAndSetupEPGInAdapter(selectedDate(), true)
        } else {
            tvGuideActivity.autoScrollToCurrentProgram()
        }
    }

    private fun addOrRemoveFavourite() {
        val channel = selectedChannel() ?: return
        // Read once here, so the branch below acts on the label shown at the moment of the click.
        val add = addOrRemoveFavorite == "add"
        if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
            // The favourites listener reloads AppConst.liveFavouritesList and the views.
            val node = liveFavouritesNode()?.child(channel.streamId.toString())
            if (add) node?.setValue(System.currentTimeMillis()) else node?.removeValue()
            return
        }
        val userId = Common.getUserID(requireContext())
        lifecycleScope.launch(Dispatchers.Main) {
            // The database write runs on IO, and the UI refresh runs back on the main thread once
            // it is done.
            withContext(Dispatchers.IO) {
                if (add) {
                    val favourite = FavouriteDBModel()
                    favourite.categoryID = channel.categoryId
                    favourite.streamID = channel.streamId
                    favourite.name = channel.name
                    favourite.num = channel.num
                    favourite.userID = userId
                    Common.liveStreamDBHandler?.addToFavourite(favourite, "live")
                } else {
                    Common.liveStreamDBHandler?.deleteFavourite(channel.streamId, userId)
                }
            }
            onFavouritesChanged(channel)
        }
    }

    /** Label, heart and Favourites count after a change; the Favourites category is reloaded. */
    private suspend fun onFavouritesChanged(channel: LiveStreamsDBModel?) {
        if (channel != null) {
            updateAddToFavButton(channel, Ref.ObjectRef<String>().apply { element = "" })
            refreshFavouriteIcon(channel)
        }
        updateFavouritesCount()
        // Inside Favourites, the channel list itself has changed, so the category is reloaded as
        // if chosen again. That also closes the sidebar and focuses the top row.
        if (liveStreamCategoryId == "-1") {
            userChangedCategory(liveStreamCategoryId, liveStreamCategoryName)
        }
    }

    private suspend fun updateFavouritesCount() {
        // Firebase mode counts the in-memory list; local mode asks the database on IO.
        val count = if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
            AppConst.liveFavouritesList.size
        } else {
            val userId = Common.getUserID(context)
            withContext(Dispatchers.IO) {
                Common.liveStreamDBHandler?.getFavouriteCount("live", userId) ?: 0
            }
        }
        val categories = tvGuideActivity.liveListDetailAvailable ?: return
        // The category with id "-1" gets the count. If the activity has no such category, nothing
        // changes.
        val index = categories.indexOfFirst { it?.liveStreamCategoryID == "-1" }
        if (index < 0) return
        categories[index]?.liveStreamCounter = count
        categoryAdapter?.notifyItemChanged(index)
    }

    private fun liveFavouritesNode(): DatabaseReference? =
        DashboardTVActivity.favouritesNode(
            tvGuideActivity.ref, DashboardTVActivity.FIREBASE_FAVOURITES_ROOT_NODE, Common.getUserID(context), "live"
        )

    /** Firebase mode: keeps [AppConst.liveFavouritesList] in the order the favourites were added. */
    private fun listenToLiveFavourites() {
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val pairs = ArrayList<Pair<String, Long>>()
                for (child in snapshot.children) {
                    val key = child.key ?: continue
                    // Values that are not numbers sort as 0.
                    pairs.add(Pair(key, (child.value as? Number)?.toLong() ?: 0L))
                }
                val keys = ArrayList<String?>()
                for (pair in pairs.sortedWith(LiveFavouritesComparator())) {
                    keys.add(pair.first)
                }
                // The reload is queued behind any running load, because both use the shared
                // channel list and maps.
                enqueue {
                    LiveFavouritesReloadTask(keys).load()
                    onFavouritesChanged(selectedChannel())
                }
            }

            override fun onCancelled(error: DatabaseError) {
            }
        }
        // Stored before registering, so `onDestroyView` can always remove what was added.
        liveFavouritesListener = listener
        liveFavouritesNode()?.addValueEventListener(listener)
    }

    private fun showFullEpg() {
        val channel = selectedChannel() ?: return
        lifecycleScope.launch(Dispatchers.Main) {
            val available = Ref.ObjectRef<String>()
            val list = Ref.ObjectRef<Any?>()
            withContext(Dispatchers.IO) { loadEpg(channel.epgChannelId, available, list) }
            @Suppress("UNCHECKED_CAST")
            val programmes = if (available.element == "true") list.element as ArrayList<EpgProgramme>? else null
            val lines = programmes?.map {
                // Each line is the start with its day, the end time, two spaces and the title.
                dayTimeFormat.format(Date(it.start)) + " - " + timeFormat.format(Date(it.stop)) + "  " + it.title
            }
            val builder = AlertDialog.Builder(requireContext()).setTitle(channel.name)
            if (lines.isNullOrEmpty()) {
                builder.setMessage(R.string.guide_no_epg)
            } else {
                builder.setItems(lines.toTypedArray(), null)
            }
            showDialog(builder)
        }
    }

    fun showEPGDaysDialog() {
        // Labels cover today plus six more days. A new day needs that day's EPG, so the data is
        // reloaded from the database.
        showFilterDialog(R.string.guide_select_day, Array(EPG_DAYS) { dayLabel(it) }, ::currentlySelectedEPGDaysFilterIndex) {
            loadAndSetupEPGInAdapter(selectedDate(), true)
        }
    }

    fun showEPGTimeOfDayDialog() {
        val labels = Array(TIME_OF_DAY_LABELS.size) { getString(TIME_OF_DAY_LABELS[it]) }
        showFilterDialog(R.string.guide_select_time_of_day, labels, ::currentlySelectedEPGTimeOfDayFilterIndex) {
            // The time of day only narrows `map`, so rows are rebuilt without reading the
            // database. This is queued so it runs after any pending load.
            enqueue { setupResults(selectedDate(), true) }
        }
    }

    /** A choice of [labels] for the filter [index]; another choice than the current one is stored, then [reload] runs. */
    private fun showFilterDialog(title: Int, labels: Array<String>, index: KMutableProperty0<Int>, reload: () -> Unit) {
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(getString(title))
            .setSingleChoiceItems(labels, index.get()) { dialog, which ->
                dialog.dismiss()
                // Picking the current choice only closes the dialog. A different one is stored
                // through the property reference, so one dialog serves both filters.
                if (which != index.get()) {
                    index.set(which)
                    hideOptionsSidebar(false)
                    updateFilterLabels()
                    reload()
                }
            }
        showDialog(builder)
    }

    private fun showDialog(builder: AlertDialog.Builder) {
        showShadowBehindDialog()
        // The shadow stays up exactly as long as the dialog.
        builder.setOnDismissListener { hideShadowBehindDialog() }
        builder.show()
    }

    private fun updateFilterLabels() {
        val day = getString(R.string.guide_day_label, programGuideSelectedDate)
        val timeOfDay = getString(R.string.guide_time_of_day_label, programGuideSelectedTimeOfDay)
        programGuideDayFilter.text = day
        programGuideTimeOfDayFilter.text = timeOfDay
        tvSidebarDayFilter?.text = day
        tvSidebarTimeOfDay?.text = timeOfDay
    }

    /**
     * Read at each call, so index 0 follows the clock past midnight.
     */
    private fun selectedDate(): LocalDate = LocalDate.now().plusDays(currentlySelectedEPGDaysFilterIndex.toLong())

    private fun dayLabel(index: Int): String =
        if (index == 0) getString(R.string.guide_today)
        else LocalDate.now().plusDays(index.toLong())
            .format(DateTimeFormatter.ofPattern("EEE d MMM", Locale.getDefault()))

    /**
     * `hour` may be 24, which gives the start of the next day.
     */
    private fun millisAt(localDate: LocalDate, hour: Int): Long =
        localDate.atStartOfDay(ZoneId.systemDefault()).plusHours(hour.toLong()).toInstant().toEpochMilli()

    fun resetFocusToTop() {
        // Row 0 is selected before scrolling, so the grid scrolls to that row's best programme.
        selectedRowPosition = 0
        autoScrollToBestProgramme()
    }

    /** True when a channel row below the first has focus. */
    fun shouldResetFocusToTop(): Boolean = focusedRowPosition() > 0

    fun showShadowBehindDialog() {
        viewDialogShadow?.visibility = View.VISIBLE
    }

    fun hideShadowBehindDialog() {
        viewDialogShadow?.visibility = View.GONE
    }

    /** The guide has no channel preview, so nothing is ever in full screen. */
    fun isPlayerInFullScreen(): Boolean = false

    fun onBackPress() {
    }

    /**
     * Never consumes a key.
     */
    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean = false

    fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean = false

    private inner class CategoryAdapter : RecyclerView.Adapter<CategoryHolder>() {
        /**
         * Read from the activity on each call, so the rows follow that list after any notify.
         */
        private fun categories(): ArrayList<LiveStreamCategoryIdDBModel?> =
            tvGuideActivity.liveListDetailAvailable ?: ArrayList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryHolder =
            CategoryHolder(LayoutInflater.from(parent.context).inflate(R.layout.epg_category_item, parent, false))

        override fun onBindViewHolder(holder: CategoryHolder, position: Int) {
            val category = categories()[position]
            holder.name.text = getString(
                R.string.vod_title_count,
                category?.liveStreamCategoryName,
                (category?.liveStreamCounter ?: 0).toString()
            )
            // Marks the category currently shown.
            holder.name.isActivated = category?.liveStreamCategoryID == liveStreamCategoryId
            holder.name.setOnClickListener {
                // Clicks are ignored while the loading dialog is up.
                if (!checkLoaderisVisible()) {
                    tvGuideActivity.handleCategoryClick(category?.liveStreamCategoryID, category?.liveStreamCategoryName)
                }
            }
        }

        override fun getItemCount(): Int = categories().size
    }

    private class CategoryHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_epg_category_name)
    }

    companion object {
        private const val EPG_DAYS = 7
        private val TIME_OF_DAY_LABELS = intArrayOf(
            R.string.guide_all_day, R.string.guide_morning, R.string.guide_afternoon,
            R.string.guide_evening, R.string.guide_night
        )
        /**
         * Start and end hours of the selected date, paired index by index with
         * `TIME_OF_DAY_LABELS`.
         */
        private val TIME_OF_DAY_HOURS = arrayOf(0 to 24, 6 to 12, 12 to 18, 18 to 24, 0 to 6)

        fun newInstance(categoryId: String?, categoryName: String?): EpgFragment {
            val fragment = EpgFragment()
            // `onCreate` reads these back as the starting category.
            fragment.arguments = Bundle().apply {
                putString(TVGuideActivity.SELECTED_CATEGORY_ID, categoryId)
                putString(TVGuideActivity.SELECTED_CATEGORY_NAME, categoryName)
            }
            return fragment
        }
    }
}
