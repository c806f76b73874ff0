/*
 * Reads a flight query from the fragment arguments, starts a search in the view model, and redraws
 * the whole screen from each emitted state: the title, times and airports, the cabin tab prices
 * and a price-sorted cabin list. One-off events arrive on a separate flow. Each one shows a toast,
 * goes back with a message left in a back stack entry's saved state, or packs a bundle for the
 * order confirmation destination. Both flows are collected only while the view is at least
 * STARTED. Paddings captured in initViews are the base that system insets are added to.
 */
package com.dx.show.ui.fragments.home

import android.graphics.Typeface
import android.os.Bundle
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import app.logging.ClickUtils
import com.dx.show.app.adapter.LifeFlightDetailCabinAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.FlightCabinVO
import com.dx.show.app.data.model.entities.FlightConfirmVO
import com.dx.show.app.data.model.entities.FlightItemVO
import com.dx.show.app.viewmodel.LifeFlightDetailQuery
import com.dx.show.app.viewmodel.LifeFlightDetailUiState
import com.dx.show.app.viewmodel.FlightUiEvent
import com.dx.show.app.viewmodel.LifeFlightDetailViewModel
import com.dx.show.databinding.FragmentLifeFlightDetailBinding
import app.flight.format.extractTimeOfDay
import app.flight.format.effectivePrice
import app.flight.format.formatAircraftAndFlight
import app.flight.format.formatAircraftSimpleName
import app.flight.format.formatAirportTerminal
import app.flight.format.formatCabinName
import app.flight.format.formatDecimal
import app.flight.format.getMinSalePrice
import app.flight.format.loadIconImage
import app.flight.format.parseDateToMillis
import app.flight.format.resolveAircraftIcon
import app.flight.format.sortedCabinsByPrice
import java.util.Calendar
import kotlinx.coroutines.launch
import app.resources.ColorIds
import app.resources.ResourceIds
import app.resources.ResourceIds2
import app.toast.ToastHelper

/**
 * Shows one flight with its economy and business cabin prices, baggage rules and refund rule.
 * Choosing a cabin validates the fare and then opens the order confirmation page; validation
 * events may instead send the user back to the flight list with a message.
 */
class LifeFlightDetailFragment : BaseFragment<LifeFlightDetailViewModel, FragmentLifeFlightDetailBinding>() {

    /**
     * Tapping a cabin row sends it to the view model for validation; the outcome returns later as
     * an event handled in observeFlows, not as a return value.
     */
    private val cabinAdapter = LifeFlightDetailCabinAdapter { viewModel.validateCabin(it) }
    /**
     * Original layout padding, kept so each insets update adds to the XML value instead of piling
     * onto the previous inset.
     */
    private var headerPaddingTop: Int = 0
    private var listPaddingBottom: Int = 0

    override fun initViews(savedInstanceState: Bundle?) {
        // These reads must happen before observeInsets runs, or the stored base would already
        // include an inset.
        headerPaddingTop = binding.layoutHeader.paddingTop
        listPaddingBottom = binding.rvCabins.paddingBottom
        setupRecycler()
        setupClickListeners()
        observeFlows()
        observeInsets()

        // Without usable arguments only the missing-info text shows and no search starts;
        // otherwise the title is drawn from the query alone until a flight arrives.
        val query = parseArguments()
        if (query == null) {
            showStatusText(getString(ResourceIds2.flightInfoMissing))
        } else {
            bindTitle(query = query, flight = null)
            viewModel.search(query)
        }
    }

    override fun onDestroyView() {
        // The adapter lives as long as the fragment, so it is detached here to keep it from
        // holding on to the destroyed view.
        binding.rvCabins.adapter = null
        super.onDestroyView()
    }

    private fun setupRecycler() {
        binding.rvCabins.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = cabinAdapter
            // Animations are off because render resubmits the list on every state, including ones
            // where the cabins did not change.
            itemAnimator = null
        }
    }

    private fun setupClickListeners() {
        ClickUtils.setDebouncedClickListener(binding.layoutBack) { navigateUp() }
        ClickUtils.setDebouncedClickListener(binding.layoutEconomyCabin) { viewModel.selectCabin("economy") }
        ClickUtils.setDebouncedClickListener(binding.layoutBusinessCabin) { viewModel.selectCabin("business") }
        // The status text acts as a retry button only while the current state carries an error
        // message; taps at other times do nothing.
        ClickUtils.setDebouncedClickListener(binding.tvState) {
            if (viewModel.state.value.errorMessage != null) viewModel.retry()
        }
    }

    private fun observeInsets() {
        // For each insets value, the header gets its stored top padding plus the top inset and the
        // list its stored bottom padding plus the bottom inset.
        collectEventFlow { insets ->
            applyHeaderPadding(binding.layoutHeader, headerPaddingTop, insets.top)

            binding.rvCabins.setPadding(
                binding.rvCabins.paddingLeft,
                binding.rvCabins.paddingTop,
                binding.rvCabins.paddingRight,
                listPaddingBottom + insets.bottom,
            )
        }
    }

    private fun observeFlows() {
        // State and events are collected in separate coroutines because collect never returns, so
        // a second collect in the same block would never start.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { render(it) }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // PriceChanged steps back one screen, while ReturnToFlightList tries to pop
                // straight to the flight list and falls back to one step back.
                viewModel.events.collect { event ->
                    when (event) {
                        is FlightUiEvent.Toast -> ToastHelper.showToast(event.message, event.type)
                        FlightUiEvent.MissingFlightInfo -> {
                            ToastHelper.showToast(getString(ResourceIds2.flightInfoMissing), ToastType.Confirmation)
                        }
                        is FlightUiEvent.PriceChanged -> returnWithMessage(event.message)
                        is FlightUiEvent.ReturnToFlightList -> validateAndReturn(event.message)
                        is FlightUiEvent.FlightValidated -> openOrderConfirmPage(event.cabin, event.confirm)
                    }
                }
            }
        }
    }

    /**
     * Called for every state, so each view is set from the state alone and never from what the
     * previous render left.
     */
    private fun render(state: LifeFlightDetailUiState) {
        bindTitle(state.query, state.flight)

        val flight = state.flight
        val hasFlight = flight != null
        binding.layoutFlightContent.isVisible = hasFlight
        // Validation always shows the spinner, but loading shows it only while no flight is on
        // screen, so a reload keeps the current content visible.
        val showProgress = state.isValidating || (state.isLoading && !hasFlight)
        binding.progressLoading.isVisible = showProgress

        if (flight != null) {
            bindFlightInfo(flight, state.query)
            bindCabinPrices(flight, state.selectedCabin)
            // The list is rebuilt for the selected cabin type; an empty result hides the list and
            // shows the empty-cabin text instead.
            val cabins = flight.sortedCabinsByPrice(state.selectedCabin)
            cabinAdapter.submitItems(cabins)
            binding.rvCabins.isVisible = cabins.isNotEmpty()
            binding.tvCabinState.isVisible = cabins.isEmpty()
        }

        when {
            // The branches are checked in order, so loading beats error and error beats not-found;
            // once a flight exists, the else hides the status text.
            state.isLoading && flight == null -> binding.tvState.isVisible = false
            state.errorMessage != null && flight == null -> showStatusText(getString(ResourceIds2.flightLoadFailed))
            state.hasLoaded && flight == null -> showStatusText(getString(ResourceIds2.flightNotFound))
            // When there is no flight and none of the loading flags apply, the arguments are
            // parsed again so that a missing query still gets its message.
            flight == null && parseArguments() == null -> showStatusText(getString(ResourceIds2.flightInfoMissing))
            else -> binding.tvState.isVisible = false
        }
    }

    /**
     * Each end of the route falls back from the query city to the flight's airport name and then
     * to its code. For example, a blank arrival city with a null arrName and arrCode "ABC" gives
     * "ABC". If either end is still blank, the generic title shows and the arrow and arrival text
     * are hidden.
     */
    private fun bindTitle(query: LifeFlightDetailQuery?, flight: FlightItemVO?) {
        val fromCity = query?.departureCity.orEmpty()
            .ifBlank { flight?.depName.orEmpty() }
            .ifBlank { flight?.depCode.orEmpty() }
        val toCity = query?.arrivalCity.orEmpty()
            .ifBlank { flight?.arrName.orEmpty() }
            .ifBlank { flight?.arrCode.orEmpty() }
        val showRoute = fromCity.isNotBlank() && toCity.isNotBlank()

        binding.tvDepartureTitle.text = if (showRoute) fromCity else getString(ResourceIds2.flightDetailTitle)
        binding.ivTitleArrow.isVisible = showRoute
        binding.tvArrivalTitle.isVisible = showRoute
        binding.tvArrivalTitle.text = toCity
    }

    /**
     * A trip type of "RT" in any letter case shows round trip; any other value, or a null query,
     * shows one way.
     */
    private fun bindFlightInfo(flight: FlightItemVO, query: LifeFlightDetailQuery?) {
        (query?.tripType).orEmpty().let { tripType ->
            binding.tvTripType.text = getString(
                if (tripType.equals("RT", ignoreCase = true)) {
                    ResourceIds2.roundTrip
                } else {
                    ResourceIds2.oneWay
                },
            )
        }

        // A blank aircraft name gives a null content description rather than an empty one.
        binding.ivAirlineLogo.contentDescription = flight.formatAircraftSimpleName().ifBlank { null }
        binding.ivAirlineLogo.loadIconImage(flight.resolveAircraftIcon())
        // A blank flight name shows as "--"; an unparseable departure date leaves the date part
        // empty, because formatDate returns "".
        binding.tvFlightName.text = getString(
            ResourceIds2.flightNameWithDate,
            flight.formatAircraftAndFlight().ifBlank { "--" },
            formatDate(flight.depDatetime),
        )
        binding.tvDepartureTime.text = flight.depDatetime.extractTimeOfDay()
        binding.tvArrivalTime.text = flight.arrDatetime.extractTimeOfDay()
        binding.tvDepartureAirport.text = formatAirport(
            flight.depName,
            flight.depTerminal,
            query?.departureAirportName.orEmpty(),
            query?.departureTerminal.orEmpty(),
            flight.depCode,
        )
        binding.tvArrivalAirport.text = formatAirport(
            flight.arrName,
            flight.arrTerminal,
            query?.arrivalAirportName.orEmpty(),
            query?.arrivalTerminal.orEmpty(),
            flight.arrCode,
        )
        binding.tvDuration.text = flight.formatDuration().ifBlank { "--" }
        binding.tvFlightInfo.text = buildFlightSubtitle(flight).ifBlank { "--" }
    }

    /**
     * The flight's own name and terminal are used only when both are present. If either is blank,
     * each value comes from the query first and then from the flight's own value. Example: name
     * "East", terminal null, query name "", query terminal "T2" gives airport "East" and terminal
     * "T2".
     */
    private fun formatAirport(
        airportName: String?,
        terminal: String?,
        fallbackAirportName: String,
        fallbackTerminal: String,
        fallbackCode: String?,
    ): String {
        val airport = if (airportName.isNullOrBlank() || terminal.isNullOrBlank()) {
            fallbackAirportName.ifBlank { airportName.orEmpty() }
        } else {
            airportName
        }
        val finalTerminal = if (airportName.isNullOrBlank() || terminal.isNullOrBlank()) {
            fallbackTerminal.ifBlank { terminal.orEmpty() }
        } else {
            terminal
        }
        return formatAirportTerminal(airport, fallbackCode, finalTerminal)
    }

    /**
     * Each tab shows its cabin label with the lowest sale price for that class, or the unavailable
     * text when getMinSalePrice returns null, so formatPrice only ever gets non-null prices here.
     */
    private fun bindCabinPrices(flight: FlightItemVO, selectedCabin: String?) {
        val economyText = flight.getMinSalePrice("economy")?.let { formatPrice(it) }
            ?: getString(ResourceIds2.cabinPriceUnavailable)
        val businessText = flight.getMinSalePrice("business")?.let { formatPrice(it) }
            ?: getString(ResourceIds2.cabinPriceUnavailable)

        binding.tvEconomyCabin.text = getString(ResourceIds2.cabinPriceFormat, getString(ResourceIds2.economyCabin), economyText)
        binding.tvBusinessCabin.text = getString(ResourceIds2.cabinPriceFormat, getString(ResourceIds2.businessCabin), businessText)
        binding.tvEconomyCabin.styleCabinTab(selectedCabin == "economy")
        binding.tvBusinessCabin.styleCabinTab(selectedCabin == "business")
    }

    /**
     * The selected tab gets the selected colour and bold text; the other tab gets the normal
     * colour and normal weight.
     */
    private fun TextView.styleCabinTab(selected: Boolean) {
        setTextColor(ContextCompat.getColor(requireContext(), if (selected) ColorIds.cabinTabSelected else ColorIds.cabinTabNormal))
        setTypeface(Typeface.defaultFromStyle(if (selected) Typeface.BOLD else Typeface.NORMAL))
    }

    /**
     * Returns null when there is no bundle or both ids are blank; one non-blank id is enough. Trip
     * type defaults to "OW". Only an exact "business" keeps business, and every other value,
     * including blank, becomes economy. Missing counts default to one adult and no children.
     */
    private fun parseArguments(): LifeFlightDetailQuery? {
        val args = arguments ?: return null
        val selectionNo = args.getString("life_flight_detail_selection_no").orEmpty()
        val flightInfoId = args.getString("life_flight_detail_flight_info_id").orEmpty()
        if (selectionNo.isBlank() && flightInfoId.isBlank()) return null

        return LifeFlightDetailQuery(
            selectionNo = selectionNo,
            tripType = args.getString("life_flight_detail_trip_type").orEmpty().ifBlank { "OW" },
            flightInfoId = flightInfoId,
            flightParam = args.getString("life_flight_detail_flight_param").orEmpty(),
            selectedCabin = args.getString("life_flight_detail_selected_cabin").orEmpty().takeIf { it == "business" } ?: "economy",
            departureCity = args.getString("life_flight_detail_departure_city").orEmpty(),
            arrivalCity = args.getString("life_flight_detail_arrival_city").orEmpty(),
            departureAirportName = args.getString("life_flight_detail_departure_airport_name").orEmpty(),
            departureTerminal = args.getString("life_flight_detail_departure_terminal").orEmpty(),
            arrivalAirportName = args.getString("life_flight_detail_arrival_airport_name").orEmpty(),
            arrivalTerminal = args.getString("life_flight_detail_arrival_terminal").orEmpty(),
            adultNum = args.getInt("life_flight_detail_adult_num", 1),
            childNum = args.getInt("life_flight_detail_child_num", 0),
        )
    }

    /**
     * Both strings must contain a time-like part and parse to millis, or the result is null.
     * Example: departure 23:30 and arrival 01:10 on the same date give -80,400,000 ms; adding a
     * day gives 6,000,000 ms, which is 100 minutes.
     */
    private fun computeDurationMinutes(depDatetime: String?, arrDatetime: String?): Int? {
        val departure = depDatetime.orEmpty().trim()
        val arrival = arrDatetime.orEmpty().trim()
        if (!departure.matchesTime() || !arrival.matchesTime()) return null

        val depTimeValue = departure.parseDateToMillis() ?: return null
        val arrTimeValue = arrival.parseDateToMillis() ?: return null
        // An arrival not after departure is taken as landing on the next day.
        val diff = (arrTimeValue - depTimeValue).let { if (it <= 0) it + MILLIS_PER_DAY else it }
        // Even after adding a day, the gap stays non-positive only when arrival is more than a day
        // before departure.
        if (diff <= 0) return null
        // A gap under one minute truncates to 0 and is returned as null.
        return (diff / MILLIS_PER_MINUTE).toInt().takeIf { it > 0 }
    }

    /**
     * Works out a per-person base fare from the confirmed total. Example: total 1200 for two
     * adults, no children or infants, gives 600; an airport fee of 50 and no oil fee leave 550.
     * With no positive total, or a result of zero or less, it uses the cabin's effective price, or
     * 0.0 when that is null.
     */
    private fun computeTicketPrice(
        cabin: FlightCabinVO,
        confirm: FlightConfirmVO,
        query: LifeFlightDetailQuery,
    ): Double {
        val fallbackTicketPrice = cabin.effectivePrice() ?: 0.0
        // totalPayPrice is preferred; totalPrice is used only when the first is null or not
        // positive.
        val confirmTotal = listOf(confirm.totalPayPrice, confirm.totalPrice).firstOrNull { it != null && it > 0.0 }
            ?: return fallbackTicketPrice
        // Counts from the confirmation are taken as they are; only the query fallbacks are
        // clamped, and infants come from the confirmation alone.
        val participantCount = (confirm.adultNum ?: query.adultNum.coerceAtLeast(1)) +
            (confirm.childNum ?: query.childNum.coerceAtLeast(0)) +
            (confirm.infantNum ?: 0)
        // The clamp keeps a zero or negative head count from dividing by zero or flipping the
        // sign.
        val perPersonPrice = confirmTotal / participantCount.coerceAtLeast(1)
        return (perPersonPrice - (cabin.airportFee ?: 0.0) - (cabin.oilFee ?: 0.0)).takeIf { it > 0.0 } ?: fallbackTicketPrice
    }

    /**
     * A positive duration field wins; otherwise the duration is worked out from the two
     * date-times, and the result is empty when neither gives minutes.
     */
    private fun FlightItemVO.formatDuration(): String {
        duration?.takeIf { it > 0 }?.let { return formatMinutes(it) }
        return computeDurationMinutes(depDatetime, arrDatetime)?.let { formatMinutes(it) }.orEmpty()
    }

    /**
     * The parts are joined with " | " after blanks are dropped. The code-share part is added only
     * when isShare is exactly 1, and is the label followed by the carrier flight number if there
     * is one.
     */
    private fun buildFlightSubtitle(flight: FlightItemVO): String {
        val mealText = flight.getMealText()
        val shareText = if (flight.isShare == 1) {
            listOf(getString(ResourceIds2.codeShare), flight.carrierFlyNo.orEmpty().trim())
                .filter { it.isNotBlank() }
                .joinToString(" ")
        } else {
            ""
        }
        return listOf(shareText, mealText, flight.model.orEmpty().trim()).filter { it.isNotBlank() }.joinToString(" | ")
    }

    private fun FlightItemVO.getMealText(): String {
        // A null meal gives an empty string, so that part drops out of the subtitle; 999 has its
        // own text, and any other non-zero value shows meal included.
        return when (meal) {
            null -> ""
            0 -> getString(ResourceIds2.mealNone)
            999 -> getString(ResourceIds2.mealCode999)
            else -> getString(ResourceIds2.mealIncluded)
        }
    }

    /**
     * Hides the spinner and the content so only the message shows; in render it runs after the
     * visibility lines and overrides them.
     */
    private fun showStatusText(message: String) {
        binding.progressLoading.isVisible = false
        binding.layoutFlightContent.isVisible = false
        binding.tvState.isVisible = true
        binding.tvState.text = message
    }

    private fun formatPrice(price: Double?): String {
        return if (price == null) getString(ResourceIds2.priceUnavailable) else getString(ResourceIds2.priceFormat, price.formatDecimal())
    }

    /**
     * Calendar.MONTH starts at zero, hence the +1; the date is read in the device's default time
     * zone.
     */
    private fun formatDate(value: String?): String {
        val millis = value.parseDateToMillis() ?: return ""
        val calendar = Calendar.getInstance().apply { timeInMillis = millis }
        return getString(ResourceIds2.dateWithWeekday, calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), getWeekdayName(calendar.get(Calendar.DAY_OF_WEEK)))
    }

    /**
     * Example: 100 minutes gives hours-and-minutes text (1, 40), 120 gives hours only, 45 gives
     * minutes only, and zero or less gives "".
     */
    private fun formatMinutes(totalMinutes: Int): String {
        if (totalMinutes <= 0) return ""
        val hours = totalMinutes / 60
        val minutes = totalMinutes % 60
        return when {
            hours > 0 && minutes > 0 -> getString(ResourceIds2.durationHoursMinutes, hours, minutes)
            hours > 0 -> getString(ResourceIds2.durationHours, hours)
            else -> getString(ResourceIds2.durationMinutes, minutes)
        }
    }

    /**
     * Any value other than Monday to Saturday, including one outside the Calendar range, is shown
     * as Sunday.
     */
    private fun getWeekdayName(dayOfWeek: Int): String {
        return when (dayOfWeek) {
            Calendar.MONDAY -> getString(ResourceIds2.monday)
            Calendar.TUESDAY -> getString(ResourceIds2.tuesday)
            Calendar.WEDNESDAY -> getString(ResourceIds2.wednesday)
            Calendar.THURSDAY -> getString(ResourceIds2.thursday)
            Calendar.FRIDAY -> getString(ResourceIds2.friday)
            Calendar.SATURDAY -> getString(ResourceIds2.saturday)
            else -> getString(ResourceIds2.sunday)
        }
    }

    private companion object {
        /**
         * Used with containsMatchIn, so two digits, a colon and two digits anywhere in the string
         * pass, such as the time inside a full date-time.
         */
        val TIME_PATTERN = Regex("\\d{2}:\\d{2}")
        const val MILLIS_PER_DAY = 86400000L
        const val MILLIS_PER_MINUTE = 60000L
    }

    private fun String.matchesTime(): Boolean {
        return TIME_PATTERN.containsMatchIn(this)
    }

    /**
     * Reads the latest state when the validation event arrives. A missing flight or query shows a
     * toast and stays on this screen; a blank confirm id goes back with the refresh message. The
     * bundle keys must match the ones the order confirmation destination reads.
     */
    private fun openOrderConfirmPage(cabin: FlightCabinVO, confirm: FlightConfirmVO) {
        val state = viewModel.state.value
        val flight = state.flight
        if (flight == null) {
            ToastHelper.showToast(getString(ResourceIds2.flightInfoMissing), ToastType.Confirmation)
            return
        }
        val query = state.query
        if (query == null) {
            ToastHelper.showToast(getString(ResourceIds2.flightInfoMissing), ToastType.Confirmation)
            return
        }
        val confirmId = confirm.confirmId.orEmpty()
        if (confirmId.isBlank()) {
            returnWithMessage(getString(ResourceIds2.validateRefreshMessage))
            return
        }

        val arguments = Bundle().apply {
            putString(
                "life_flight_order_confirm_id",
                confirmId,
            )
            // Same city fallback chain as bindTitle, from query city to airport name to code.
            putString(
                "life_flight_order_departure_city",
                query.departureCity.ifBlank { flight.depName.orEmpty().ifBlank { flight.depCode.orEmpty() } },
            )
            putString(
                "life_flight_order_arrival_city",
                query.arrivalCity.ifBlank { flight.arrName.orEmpty().ifBlank { flight.arrCode.orEmpty() } },
            )
            putString("life_flight_order_trip_type", query.tripType.ifBlank { "OW" })
            putString(
                "life_flight_order_flight_name",
                flight.formatAircraftAndFlight(),
            )
            putString("life_flight_order_dep_datetime", flight.depDatetime.orEmpty())
            putString("life_flight_order_arr_datetime", flight.arrDatetime.orEmpty())
            putString(
                "life_flight_order_cabin_name",
                cabin.formatCabinName(requireContext(), state.selectedCabin),
            )
            putString("life_flight_order_refund_rule", cabin.tgqText.orEmpty())
            // putSerializable needs these rule objects to implement Serializable.
            putSerializable("life_flight_order_hand_baggage_rule", cabin.handBaggageRule)
            putSerializable("life_flight_order_consign_baggage_rule", cabin.consignBaggageRule)
            // The ticket price leaves out the airport and oil fees, which are passed separately
            // below.
            putDouble("life_flight_order_ticket_price", computeTicketPrice(cabin, confirm, query))
            putDouble("life_flight_order_airport_fee", cabin.airportFee ?: 0.0)
            putDouble("life_flight_order_oil_fee", cabin.oilFee ?: 0.0)
        }
        navigateCurrent(ResourceIds.orderConfirmDestination, arguments)
    }

    /**
     * A blank message is replaced by the default refresh text. It is stored in the previous back
     * stack entry's SavedStateHandle for that screen to read; with no previous entry it is
     * dropped, but the fragment still navigates up.
     */
    private fun returnWithMessage(message: String?) {
        val resultMessage = message.orEmpty().ifBlank { getString(ResourceIds2.validateRefreshMessage) }

        findNavController().previousBackStackEntry
            ?.savedStateHandle
            ?.set("life_flight_detail_validate_refresh_message", resultMessage)

        navigateUp()
    }

    /**
     * getBackStackEntry throws when the flight list is not on the back stack; runCatching turns
     * that into null and falls back to a one-step return. Otherwise the message goes onto that
     * entry, and the pop keeps the flight list itself (inclusive false). If the pop fails, the
     * fragment still returns one step.
     */
    private fun validateAndReturn(message: String?) {
        val resultMessage = message.orEmpty().ifBlank { getString(ResourceIds2.validateRefreshMessage) }
        val navController = findNavController()
        val previousBackStackEntry = runCatching {
            navController.getBackStackEntry(ResourceIds.flightListDestination)
        }.getOrNull()

        if (previousBackStackEntry == null) {
            returnWithMessage(resultMessage)
            return
        }

        previousBackStackEntry.savedStateHandle.set(
            "life_flight_detail_validate_refresh_message",
            resultMessage,
        )

        if (!navController.popBackStack(ResourceIds.flightListDestination, false)) {
            returnWithMessage(resultMessage)
        }
    }
}
