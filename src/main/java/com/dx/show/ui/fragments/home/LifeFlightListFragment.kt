/*
 * Shows one-way flight search results for a route and day, with a seven-day date strip and a date
 * picker dialog that both show per-day prices from a fare calendar. initViews takes the search
 * query from the view model's current state, or else from the fragment arguments, builds the
 * strip, and starts a search only when the view model has no query yet. Every uiState emission
 * goes through render, which refreshes the route, the flight rows, the strip prices, an open
 * picker and the skeleton or message area. Picking a day in the strip or the picker starts a new
 * search for that day's midnight. Calendar data and strip tabs are matched through "yyyy-MM-dd"
 * string keys.
 */
package com.dx.show.ui.fragments.home

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.logging.setDebouncedClickListener
import com.dx.show.app.adapter.LifeFlightDateAdapter
import com.dx.show.app.adapter.LifeFlightListAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.FlightCalendarDayVO
import com.dx.show.app.data.model.entities.FlightItemVO
import com.dx.show.app.viewmodel.LifeFlightListUiState
import com.dx.show.app.viewmodel.LifeFlightListViewModel
import com.dx.show.app.viewmodel.LifeFlightSearchQuery
import com.dx.show.app.viewmodel.UiEffect
import com.dx.show.databinding.FragmentLifeFlightListBinding
import app.moments.model.LifeFlightDateTabItem
import decoration.DateColumnWidthDecoration
import app.flight.format.formatDecimal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch
import app.resources.DimenIds
import app.resources.LayoutIds2
import app.resources.ResourceIds
import app.resources.ResourceIds2
import app.toast.ToastHelper

/**
 * dateItems is the one list of strip tabs. updateWeekStrip, updateDateItems and updateSelection
 * each replace it and resubmit it to dateAdapter.
 */
class LifeFlightListFragment : BaseFragment<LifeFlightListViewModel, FragmentLifeFlightListBinding>() {
    /**
     * The adapters are fields, so they outlive each view. onDestroyView detaches them from their
     * RecyclerViews.
     */
    private val dateAdapter = LifeFlightDateAdapter(::selectDateFromStrip)
    private val flightAdapter = LifeFlightListAdapter(::openFlightDetail)
    /**
     * Stays empty until updateWeekStrip runs, and updateDateItems does nothing while it is empty.
     */
    private var dateItems: List<LifeFlightDateTabItem> = emptyList()
    private var cabin = "economy"
    /**
     * Both paddings are copied from the inflated layout in initViews so that inset padding is
     * added to the layout values instead of piling up on each emission.
     */
    private var headerPaddingTop = 0
    private var listBottomPadding = 0

    private fun observeInsets() {
        collectEventFlow { insets ->
            applyHeaderPadding(binding.layoutHeader, headerPaddingTop, insets.top)
            with(binding.rvFlights) {
                updatePadding(bottom = listBottomPadding + insets.bottom)
            }
        }
    }

    private fun setupClicks() {
        binding.layoutBack.setDebouncedClickListener {
            navigateUp()
        }
        binding.layoutCalendar.setDebouncedClickListener {
            showDatePicker()
        }
        // A tap on the message retries only while an error is shown; taps on the empty-list or
        // invalid-search text do nothing.
        binding.tvState.setDebouncedClickListener {
            if (viewModel.uiState.value.errorMessage != null) {
                viewModel.retrySearch()
            }
        }
    }

    /**
     * Each flow gets its own coroutine because collect suspends until cancelled. repeatOnLifecycle
     * cancels both collectors when the view drops below STARTED and starts them again when it
     * returns.
     */
    private fun observeViewModel() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { render(it) }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // One-off effects from the view model; only toasts are handled.
                viewModel.events.collect { effect ->
                    when (effect) {
                        is UiEffect.Toast -> ToastHelper.showToast(effect.message, effect.type)
                    }
                }
            }
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // The paddings must be read before observeInsets starts changing them.
        headerPaddingTop = binding.layoutHeader.paddingTop
        listBottomPadding = binding.rvFlights.paddingBottom
        setupRecyclerViews()
        registerDatePickerResult()
        collectSavedMessages()
        setupClicks()
        observeViewModel()
        observeInsets()
        // A non-null query means the view model already holds a search, for example when the view
        // is rebuilt. Reusing it keeps a later chosen date over the argument date and, through the
        // check below, avoids searching again.
        val existingQuery = viewModel.uiState.value.query
        val query = existingQuery ?: readArguments()
        // With no usable query the message is shown and the route, strip and search are skipped.
        if (query == null) {
            showState(getString(ResourceIds2.flightSearchInvalid))
            return
        }
        showRoute(query)
        cabin = query.selectedCabin
        updateWeekStrip(query.dateMillis)
        if (existingQuery == null) viewModel.search(query)
    }

    private fun setupRecyclerViews() {
        binding.rvDates.apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            adapter = dateAdapter
            itemAnimator = null
            // Keeps a single decoration if this setup runs again on the same RecyclerView.
            if (itemDecorationCount == 0) {
                addItemDecoration(
                    DateColumnWidthDecoration {
                        // Uses the calendar button's width once it has been laid out; before
                        // layout the width is 0 and the dimension resource is used instead.
                        binding.layoutCalendar.width.takeIf { width -> width > 0 }
                            ?: resources.getDimensionPixelSize(DimenIds.dateTabWidth)
                    }
                )
            }
        }
        binding.rvFlights.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = flightAdapter
            itemAnimator = null
        }
    }

    private fun registerDatePickerResult() {
        // The picker is shown on childFragmentManager in showDatePicker, so its result is listened
        // for on that same manager, bound to the view lifecycle.
        childFragmentManager.setFragmentResultListener(
            "life_plane_date_picker_request",
            viewLifecycleOwner
        ) { _, bundle ->
            val query = viewModel.uiState.value.query
            // If the bundle has no start date, the current query date or tomorrow is used. The
            // result is then clamped so a day before today is never searched.
            val selectedDateMillis = bundle.getLong(
                "life_plane_date_picker_start_millis",
                query?.dateMillis ?: getTomorrowMillis()
            )
                .coerceAtLeast(getTodayMillis())
            selectDateFromPicker(selectedDateMillis)
        }
    }

    private fun collectSavedMessages() {
        // Without a current back stack entry there is nothing to observe, and no refresh messages
        // are handled.
        val handle = findNavController().currentBackStackEntry?.savedStateHandle ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The detail screen can leave a message in this entry's saved state. It is cleared
                // after handling so that restarting collection does not show the toast or retry
                // the search again.
                handle.getStateFlow<String?>("life_flight_detail_validate_refresh_message", null).collect { message ->
                    val refreshMessage = message.orEmpty().trim()
                    if (refreshMessage.isBlank()) return@collect
                    ToastHelper.showToast(refreshMessage, ToastType.Confirmation)
                    handle.set("life_flight_detail_validate_refresh_message", null)
                    viewModel.retrySearch()
                }
            }
        }
    }

    private fun render(state: LifeFlightListUiState) {
        state.query?.let { query ->
            showRoute(query)
            cabin = query.selectedCabin
        }
        flightAdapter.submitItems(state.flights)
        // The calendar counts as resolved only when it has loaded, is not loading and has no
        // error. Only then do days without a price get the "no ticket" label.
        val hasResolvedCalendar = state.hasLoadedCalendar &&
            !state.isCalendarLoading &&
            state.calendarErrorMessage == null
        updateDateItems(state.calendarDays, hasResolvedCalendar)
        updatePicker(state, hasResolvedCalendar)

        val hasFlights = state.flights.isNotEmpty()
        // The skeleton appears only while loading with nothing to show, so flights already listed
        // stay visible during a reload.
        val shouldShowSkeleton = (state.isLoading || state.isResolvingAirportNames) && !hasFlights
        renderSnapshotLoading(binding.layoutFlightSkeleton, LayoutIds2.flightListSkeleton, shouldShowSkeleton)
        binding.rvFlights.isVisible = hasFlights
        // The spinner is always hidden; the skeleton is the loading indicator here.
        binding.progressLoading.visibility = View.GONE

        // The first matching branch wins. For example, an error with no flights shows the
        // load-failure text even if hasLoaded is also true.
        when {
            shouldShowSkeleton -> {
                binding.tvState.visibility = View.GONE
            }
            state.errorMessage != null && !hasFlights -> {
                showState(getString(ResourceIds2.flightLoadFailed))
            }
            state.hasLoaded && !hasFlights -> {
                showState(getString(ResourceIds2.flightListEmpty))
            }
            // The arguments are parsed again on each render to tell an invalid search apart from
            // one that has not started.
            !hasFlights && readArguments() == null -> {
                showState(getString(ResourceIds2.flightSearchInvalid))
            }
            else -> binding.tvState.visibility = View.GONE
        }
    }

    private fun showState(text: String) {
        binding.progressLoading.visibility = View.GONE
        binding.rvFlights.visibility = View.GONE
        binding.tvState.visibility = View.VISIBLE
        binding.tvState.text = text
    }

    private fun showRoute(query: LifeFlightSearchQuery) {
        binding.tvDepartureCity.text = query.departureCity
        binding.tvArrivalCity.text = query.arrivalCity
    }

    /**
     * Returns null when there are no arguments or when either airport code is blank. Blank
     * calendar codes and city names fall back to the codes. A missing or non-positive date becomes
     * tomorrow, and a blank cabin becomes "economy".
     */
    private fun readArguments(): LifeFlightSearchQuery? {
        val args = arguments ?: return null
        val departureCity = args.getString("life_flight_departure_city").orEmpty()
        val departureCode = args.getString("life_flight_departure_code").orEmpty()
        val departureCalendarCode = args.getString("life_flight_departure_calendar_code").orEmpty()
            .ifBlank { departureCode }
        val departureCalendarCodeType = args.getString("life_flight_departure_calendar_code_type").orEmpty()
        val arrivalCity = args.getString("life_flight_arrival_city").orEmpty()
        val arrivalCode = args.getString("life_flight_arrival_code").orEmpty()
        val arrivalCalendarCode = args.getString("life_flight_arrival_calendar_code").orEmpty()
            .ifBlank { arrivalCode }
        val arrivalCalendarCodeType = args.getString("life_flight_arrival_calendar_code_type").orEmpty()
        if (departureCode.isBlank() || arrivalCode.isBlank()) return null
        return LifeFlightSearchQuery(
            departureCity = departureCity.ifBlank { departureCode },
            departureCode = departureCode,
            departureCalendarCode = departureCalendarCode,
            departureCalendarCodeType = departureCalendarCodeType,
            arrivalCity = arrivalCity.ifBlank { arrivalCode },
            arrivalCode = arrivalCode,
            arrivalCalendarCode = arrivalCalendarCode,
            arrivalCalendarCodeType = arrivalCalendarCodeType,
            dateMillis = args.getLong("life_flight_date_millis").takeIf { it > 0L } ?: getTomorrowMillis(),
            selectedCabin = args.getString("life_flight_selected_cabin").orEmpty().ifBlank { "economy" }
        )
    }

    private fun updateWeekStrip(selectedDateMillis: Long) {
        val selectedStart = startOfDay(selectedDateMillis)
        // Seven days starting one day before the selection, but never before today
        val firstDate = (selectedStart - 86400000L).coerceAtLeast(getTodayMillis())
        // New tabs start with empty price text; prices are filled in by the updateDateItems call
        // below.
        dateItems = (0 until 7).map { index ->
            val dateMillis = firstDate + index * 86400000L
            LifeFlightDateTabItem(
                dateMillis = dateMillis,
                dateText = SimpleDateFormat("MM-dd", Locale.US).format(Date(dateMillis)),
                hintText = formatDayLabel(dateMillis),
                priceText = "",
                selected = dateMillis == selectedStart
            )
        }
        dateAdapter.submitItems(dateItems)
        // Prices are applied from the current state because the tabs were just rebuilt without
        // them and render may not run again soon.
        val state = viewModel.uiState.value
        updateDateItems(
            state.calendarDays,
            state.hasLoadedCalendar &&
                !state.isCalendarLoading &&
                state.calendarErrorMessage == null
        )
        scrollToSelectedDate()
    }

    private fun formatDayLabel(dateMillis: Long): String {
        // The whole-day difference from today's midnight is 0 for today and 1 for tomorrow; any
        // other offset falls through to a weekday name.
        val offset = ((startOfDay(dateMillis) - getTodayMillis()) / 86400000L).toInt()
        return when (offset) {
            0 -> getString(ResourceIds2.today)
            1 -> getString(ResourceIds2.tomorrow)
            else -> {
                val calendar = Calendar.getInstance().apply { timeInMillis = dateMillis }
                // Weekday names use the default calendar, and the final branch covers Sunday.
                when (calendar.get(Calendar.DAY_OF_WEEK)) {
                    Calendar.MONDAY -> getString(ResourceIds2.monday)
                    Calendar.TUESDAY -> getString(ResourceIds2.tuesday)
                    Calendar.WEDNESDAY -> getString(ResourceIds2.wednesday)
                    Calendar.THURSDAY -> getString(ResourceIds2.thursday)
                    Calendar.FRIDAY -> getString(ResourceIds2.friday)
                    Calendar.SATURDAY -> getString(ResourceIds2.saturday)
                    else -> getString(ResourceIds2.sunday)
                }
            }
        }
    }

    private fun updatePicker(state: LifeFlightListUiState, hasResolvedCalendar: Boolean) {
        updateDatePicker(state.calendarDays, hasResolvedCalendar)
    }

    /**
     * A tab's price comes from the price map. Failing that, it shows "no ticket" if its key falls
     * between the smallest and largest calendar dates once the calendar is resolved; otherwise it
     * stays blank.
     */
    private fun updateDateItems(
        calendarDays: List<FlightCalendarDayVO>,
        hasResolvedCalendar: Boolean
    ) {
        if (dateItems.isEmpty()) return
        val priceMap = buildPriceMap(calendarDays, includeNoTicket = true)
        val dateRange = getDateRange(calendarDays)
        val noTicketText = getString(ResourceIds2.noTicket)
        val updated = dateItems.map { item ->
            val dateKey = formatDateKey(item.dateMillis)
            item.copy(
                priceText = priceMap[dateKey] ?: if (isDateInRange(dateKey, calendarDays, dateRange, hasResolvedCalendar)) {
                    noTicketText
                } else {
                    ""
                }
            )
        }
        // The tabs are compared by value, so a render that changes no price does not resubmit the
        // list.
        if (updated == dateItems) return
        dateItems = updated
        dateAdapter.submitItems(updated)
    }

    /**
     * Only the selected flag changes, and the days are compared by their midnight.
     */
    private fun updateSelection(selectedDateMillis: Long, scrollToSelected: Boolean) {
        val selectedStart = startOfDay(selectedDateMillis)
        val updated = dateItems.map { item ->
            item.copy(selected = startOfDay(item.dateMillis) == selectedStart)
        }
        dateItems = updated
        dateAdapter.submitItems(updated)
        if (scrollToSelected) {
            scrollToSelectedDate()
        }
    }

    /**
     * Updates only a picker that is already showing. Its "no ticket" text stays null until the
     * calendar is resolved.
     */
    private fun updateDatePicker(calendarDays: List<FlightCalendarDayVO>, hasResolvedCalendar: Boolean) {
        val dateRange = getDateRange(calendarDays)
        val dialog = childFragmentManager.findFragmentByTag("LifePlaneDatePickerDialog")
            as? LifePlaneDatePickerDialogFragment
            ?: return
        val priceMap = buildPriceMap(calendarDays, true)
        val noTicketText = getString(ResourceIds2.noTicket)
        dialog.updateCalendar(
            priceMap = priceMap,
            noTicketText = noTicketText.takeIf { hasResolvedCalendar },
            rangeStartDate = dateRange?.first,
            rangeEndDate = dateRange?.second
        )
    }

    private fun showDatePicker() {
        // The tag check stops a second picker from opening while one is already showing.
        if (childFragmentManager.findFragmentByTag("LifePlaneDatePickerDialog") != null) return
        val state = viewModel.uiState.value
        val selectedDateMillis = state.query?.dateMillis ?: getTomorrowMillis()
        val priceMap = buildPriceMap(state.calendarDays, includeNoTicket = true)
        val noTicketText = resolveNoTicketMessage(state)
        val dateRange = getDateRange(state.calendarDays)
        LifePlaneDatePickerDialogFragment.newInstance(
            initialStartDateMillis = selectedDateMillis,
            priceMap = priceMap,
            noTicketText = noTicketText,
            rangeStartDate = dateRange?.first,
            rangeEndDate = dateRange?.second
        ).show(childFragmentManager, "LifePlaneDatePickerDialog")
    }

    /**
     * Does nothing without a query or when the tapped day is already the search day. The highlight
     * moves at once, before results arrive, and the strip is not scrolled because the tab is
     * already in view.
     */
    private fun selectDateFromStrip(item: LifeFlightDateTabItem) {
        val query = viewModel.uiState.value.query ?: return
        val selectedDateMillis = startOfDay(item.dateMillis)
        if (selectedDateMillis == startOfDay(query.dateMillis)) return
        updateSelection(selectedDateMillis, false)
        viewModel.search(query.copy(dateMillis = selectedDateMillis))
    }

    /**
     * The strip is rebuilt around the picked day even when it equals the current day, since that
     * day may be outside the current seven tabs. A search starts only when the day changes.
     */
    private fun selectDateFromPicker(dateMillis: Long) {
        val query = viewModel.uiState.value.query ?: return
        val selectedDateMillis = startOfDay(dateMillis)
        updateWeekStrip(selectedDateMillis)
        if (selectedDateMillis == startOfDay(query.dateMillis)) return
        viewModel.search(query.copy(dateMillis = selectedDateMillis))
    }

    /**
     * Does nothing when no tab is selected. Otherwise the scroll is posted so it runs after the
     * newly submitted list is laid out.
     */
    private fun scrollToSelectedDate() {
        val selectedIndex = dateItems.indexOfFirst { it.selected }
        if (selectedIndex < 0) return
        binding.rvDates.post {
            binding.rvDates.smoothScrollToPosition(selectedIndex)
        }
    }

    /**
     * Compares strings. This matches date order because both keys are zero-padded "yyyy-MM-dd".
     */
    private fun isDateInRange(
        dateKey: String,
        calendarDays: List<FlightCalendarDayVO>,
        dateRange: Pair<String, String>?,
        hasResolvedCalendar: Boolean
    ): Boolean {
        if (!hasResolvedCalendar) return false
        val minDate = dateRange?.first ?: return false
        val maxDate = dateRange.second ?: return false
        return dateKey >= minDate && dateKey <= maxDate
    }

    private fun resolveNoTicketMessage(state: LifeFlightListUiState): String? {
        val hasResolvedCalendar = state.hasLoadedCalendar &&
            !state.isCalendarLoading &&
            state.calendarErrorMessage == null
        return getString(ResourceIds2.noTicket).takeIf { hasResolvedCalendar }
    }

    /**
     * Keys are the normalized calendar dates, and blank dates are skipped. A positive price
     * becomes the currency sign from the literal plus the formatted number. A null or zero price
     * becomes the "no ticket" text when includeNoTicket is true, and is dropped otherwise. If two
     * days share a key, toMap keeps the later one.
     */
    private fun buildPriceMap(
        calendarDays: List<FlightCalendarDayVO>,
        includeNoTicket: Boolean
    ): Map<String, String> {
        val noTicketText = getString(ResourceIds2.noTicket)
        return calendarDays.mapNotNull { day ->
            val dateKey = day.date.normalizeDate()
            if (dateKey.isBlank()) return@mapNotNull null
            val price = day.price?.takeIf { it > 0.0 }
            val priceText = price?.let { "\u00a5${it.formatDecimal()}" }
                ?: noTicketText.takeIf { includeNoTicket }
            priceText?.let { dateKey to it }
        }.toMap()
    }

    /**
     * Returns null when no day has a usable date; otherwise the smallest and largest keys by
     * string order.
     */
    private fun getDateRange(calendarDays: List<FlightCalendarDayVO>): Pair<String, String>? {
        val dateKeys = calendarDays.mapNotNull { day ->
            day.date.normalizeDate().takeIf { it.isNotBlank() }
        }
        val minDate = dateKeys.minOrNull() ?: return null
        val maxDate = dateKeys.maxOrNull() ?: return null
        return minDate to maxDate
    }

    private fun formatDateKey(dateMillis: Long): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(dateMillis))

    /**
     * Keeps the first ten trimmed characters, so a value with a time after its date gives the same
     * key that formatDateKey builds.
     */
    private fun String?.normalizeDate(): String = orEmpty().trim().take(10)

    /**
     * Does nothing without a query. The detail screen is always opened as a one-way trip for one
     * adult and no children.
     */
    private fun openFlightDetail(item: FlightItemVO) {
        val query = viewModel.uiState.value.query ?: return
        navigateCurrent(
            destinationId = ResourceIds.lifeFlightDetailFragment,
            args = Bundle().apply {
                putString("life_flight_detail_departure_city", query.departureCity)
                putString("life_flight_detail_arrival_city", query.arrivalCity)
                putString("life_flight_detail_departure_airport_name", item.depName.orEmpty())
                putString("life_flight_detail_departure_terminal", item.depTerminal.orEmpty())
                putString("life_flight_detail_arrival_airport_name", item.arrName.orEmpty())
                putString("life_flight_detail_arrival_terminal", item.arrTerminal.orEmpty())
                putString("life_flight_detail_selected_cabin", query.selectedCabin)
                putString("life_flight_detail_selection_no", item.selectionNo.orEmpty())
                putString("life_flight_detail_trip_type", "OW")
                putString("life_flight_detail_flight_info_id", item.flightInfoId.orEmpty())
                putString("life_flight_detail_flight_param", item.flightParam.orEmpty())
                putInt("life_flight_detail_adult_num", 1)
                putInt("life_flight_detail_child_num", 0)
            }
        )
    }

    /**
     * The adapters are fields that outlive the view, so they are detached before the view is
     * destroyed.
     */
    override fun onDestroyView() {
        binding.rvDates.adapter = null
        binding.rvFlights.adapter = null
        super.onDestroyView()
    }

    companion object {
        /**
         * Midnight of the given instant in the device's default time zone.
         */
        private fun startOfDay(dateMillis: Long): Long {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = dateMillis
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            return calendar.timeInMillis
        }

        /**
         * Midnight today plus one calendar day.
         */
        private fun getTomorrowMillis(): Long {
            val calendar = todayCalendar()
            calendar.add(Calendar.DAY_OF_MONTH, 1)
            return calendar.timeInMillis
        }

        private fun todayCalendar(): Calendar = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

        private fun getTodayMillis(): Long = todayCalendar().timeInMillis
    }
}
