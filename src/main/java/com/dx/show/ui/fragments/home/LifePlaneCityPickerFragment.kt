/*
 * Lists the cities or airports that can be picked for a flight search, drawn from a view model's
 * state. With a blank keyword, the region's airports become letter headers followed by city chips
 * in a four-column grid. With a keyword, the search results become full-width airport rows with
 * the keyword highlighted. Tab taps and search text only go to the view model, and the state and
 * event observers run while the view is started. A pick writes the four departure or arrival
 * fields of CacheConfig, sets an empty fragment result under REQUEST_KEY, and navigates up, so
 * whoever listens has to read CacheConfig.
 */
package com.dx.show.ui.fragments.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.data.cache.FlightAirportEntity
import app.logging.setDebouncedClickListener
import app.resources.ColorIds
import com.dx.show.R
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.data.model.CacheConfig
import com.dx.show.app.data.model.entities.AirportVO
import com.dx.show.app.data.repository.AirportRepository
import com.dx.show.app.viewmodel.LifePlaneCityPickerUiState
import com.dx.show.app.viewmodel.LifePlaneCityPickerViewModel
import com.dx.show.databinding.FragmentLifePlaneCityPickerBinding
import com.dx.show.databinding.ItemLifePlaneAirportSearchResultBinding
import kotlinx.coroutines.launch

/**
 * Picks the departure or arrival city of the flight search (ARG_DEPARTURE): the cities of the
 * domestic or international region from the local airport copy, or the airports a keyword finds.
 * The pick is kept in CacheConfig, where LifePlaneFragment reads its form.
 */
class LifePlaneCityPickerFragment : BaseFragment<LifePlaneCityPickerViewModel, FragmentLifePlaneCityPickerBinding>() {
    /**
     * A fragment field, so it outlives the view; it is an inner class so its rows can call pick
     * and the fragment's view helpers.
     */
    private val adapter = CityAdapter()

    enum class FlightRegion(val regionType: Int) {
        DOMESTIC(0),
        INTERNATIONAL(1);

        companion object {
            /**
             * An unknown region type falls back to DOMESTIC; for example, from(5) gives DOMESTIC.
             */
            fun from(regionType: Int): FlightRegion = entries.firstOrNull { it.regionType == regionType } ?: DOMESTIC
        }
    }

    /** One choice: [code] is searched, [calendarCode] with [calendarCodeType] prices the calendar. */
    data class CityOption(
        val displayName: String,
        val code: String,
        val calendarCode: String,
        val calendarCodeType: String,
        val detail: String = "",
        val isLocated: Boolean = false
    )

    /**
     * Each kind has its own view type in CityAdapter: Header 0, City 1, Airport 2.
     */
    sealed class CityListItem {
        data class Header(val title: String) : CityListItem()
        data class City(val city: CityOption) : CityListItem()
        data class Airport(val airport: CityOption) : CityListItem()
    }

    override fun initViews(savedInstanceState: Bundle?) {
        binding.layoutBack.setDebouncedClickListener { navigateUp() }
        binding.tabStart.setDebouncedClickListener { viewModel.selectRegion(FlightRegion.DOMESTIC.regionType) }
        binding.tabEnd.setDebouncedClickListener { viewModel.selectRegion(FlightRegion.INTERNATIONAL.regionType) }
        // Every text change sends the full trimmed-or-not text; blank text switches the list back
        // to cities in renderState.
        binding.etSearch.doAfterTextChanged { viewModel.updateKeyword(it?.toString().orEmpty()) }
        // City chips take one of four spans, so four fit in a row, while headers and airport rows
        // take all four. A position outside the list also gets four.
        binding.rvCities.layoutManager = GridLayoutManager(requireContext(), 4).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int =
                    if (adapter.currentList.getOrNull(position) is CityListItem.City) 1 else 4
            }
        }
        binding.rvCities.adapter = adapter
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { CityStateObserver(this@LifePlaneCityPickerFragment).run() }
                launch { CityEventObserver(this@LifePlaneCityPickerFragment).run() }
            }
        }
        // The local copy is filled from the server when it is empty or out of date.
        viewLifecycleOwner.lifecycleScope.launch { runCatching { AirportRepository.syncAirports() } }
    }

    fun selectRegion(region: FlightRegion) {
        // The selected tab gets the selected color and the other tab the normal color. The width
        // sync is posted to the tab layout with whether domestic is selected.
        val selected = ContextCompat.getColor(requireContext(), ColorIds.tabSelected)
        val normal = ContextCompat.getColor(requireContext(), ColorIds.tabUnselected)
        binding.tabStart.setTextColor(if (region == FlightRegion.DOMESTIC) selected else normal)
        binding.tabEnd.setTextColor(if (region == FlightRegion.INTERNATIONAL) selected else normal)
        binding.layoutTabs.post(ButtonWidthSync(region == FlightRegion.DOMESTIC, this))
    }

    fun renderState(state: LifePlaneCityPickerUiState) {
        // Whitespace-only keywords count as blank, so "  " shows the city grid and not search
        // results.
        val items = if (state.keyword.isBlank()) cityItems(state.airports) else airportItems(state.searchAirports)
        // The keyword is set before submitList so that rows bound for the new list use the new
        // keyword for highlighting.
        adapter.keyword = state.keyword
        adapter.submitList(items)
        // The status text shows only when the list is empty and loading has started or finished.
        // Loading wins over an error, and an error wins over the empty text.
        binding.tvState.visibility = if (items.isEmpty() && (state.hasLoaded || state.isLoading)) View.VISIBLE else View.GONE
        binding.tvState.text = when {
            state.isLoading -> getString(R.string.flight_city_loading)
            state.errorMessage != null -> state.errorMessage
            else -> getString(R.string.flight_city_empty)
        }
    }

    /** One chip per city under its index letter; a city's first airport is the one searched. */
    private fun cityItems(airports: List<FlightAirportEntity>): List<CityListItem> =
        airports.distinctBy { it.cityKey }.groupBy { it.sortLetter }.flatMap { (letter, cities) ->
            listOf<CityListItem>(CityListItem.Header(letter)) + cities.map { entity ->
                CityListItem.City(
                    CityOption(
                        displayName = entity.displayName,
                        code = entity.iataCode,
                        calendarCode = entity.cityCode.ifBlank { entity.iataCode },
                        calendarCodeType = if (entity.cityCode.isBlank()) "airport" else "city"
                    )
                )
            }
        }

    /**
     * Airports whose trimmed IATA code is blank are dropped. The name falls back from the Chinese
     * city name to the English one and then to the code; the detail falls back from the Chinese
     * airport name to the English one and may end up empty.
     */
    private fun airportItems(airports: List<AirportVO>): List<CityListItem> = airports.mapNotNull { airport ->
        val code = airport.iataCode.orEmpty().trim().ifBlank { return@mapNotNull null }
        CityListItem.Airport(
            CityOption(
                displayName = airport.cityNameCn.orEmpty().ifBlank { airport.cityNameEn.orEmpty() }.ifBlank { code },
                code = code,
                calendarCode = code,
                calendarCodeType = "airport",
                detail = airport.airportNameCn.orEmpty().ifBlank { airport.airportNameEn.orEmpty() }
            )
        )
    }

    private fun pick(city: CityOption) {
        // Without ARG_DEPARTURE the pick fills the departure fields.
        if (requireArguments().getBoolean(ARG_DEPARTURE, true)) {
            CacheConfig.lifePlaneDepartureCity = city.displayName
            CacheConfig.lifePlaneDepartureCode = city.code
            CacheConfig.lifePlaneDepartureCalendarCode = city.calendarCode
            CacheConfig.lifePlaneDepartureCalendarCodeType = city.calendarCodeType
        } else {
            CacheConfig.lifePlaneArrivalCity = city.displayName
            CacheConfig.lifePlaneArrivalCode = city.code
            CacheConfig.lifePlaneArrivalCalendarCode = city.calendarCode
            CacheConfig.lifePlaneArrivalCalendarCodeType = city.calendarCodeType
        }
        // The result bundle is empty; it only signals that a pick happened.
        parentFragmentManager.setFragmentResult(REQUEST_KEY, Bundle.EMPTY)
        navigateUp()
    }

    fun dpToPx(value: Int): Int = convertDpToPx(requireContext(), value)

    /**
     * Rows are the same item when itemIdentityCheck says so, and their contents match by data
     * class equality.
     */
    private inner class CityAdapter : ListAdapter<CityListItem, RecyclerView.ViewHolder>(
        object : DiffUtil.ItemCallback<CityListItem>() {
            override fun areItemsTheSame(oldItem: CityListItem, newItem: CityListItem) = itemIdentityCheck(oldItem, newItem)
            override fun areContentsTheSame(oldItem: CityListItem, newItem: CityListItem) = oldItem == newItem
        }
    ) {
        // Only airport rows use this for highlighting; city chips ignore it.
        var keyword = ""

        override fun getItemViewType(position: Int): Int = when (getItem(position)) {
            is CityListItem.Header -> 0
            is CityListItem.City -> 1
            is CityListItem.Airport -> 2
        }

        // Header and chip holders are plain holders whose itemView is itself the text view, which
        // onBindViewHolder casts to TextView.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
            0 -> object : RecyclerView.ViewHolder(createHeaderTextView(parent)) {}
            1 -> object : RecyclerView.ViewHolder(createChipView(parent.context)) {}
            else -> AirportHolder(ItemLifePlaneAirportSearchResultBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }

        // Click listeners are set again on every bind, so a recycled row always picks the item it
        // now shows.
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (val item = getItem(position)) {
                is CityListItem.Header -> (holder.itemView as TextView).text = item.title
                is CityListItem.City -> (holder.itemView as TextView).apply {
                    bindCityView(item.city)
                    setDebouncedClickListener { pick(item.city) }
                }
                is CityListItem.Airport -> (holder as AirportHolder).binding.apply {
                    val highlight = ContextCompat.getColor(root.context, ColorIds.tabSelected)
                    firstText.text = applyKeywordHighlight(item.airport.displayName, keyword, highlight)
                    secondText.text = applyKeywordHighlight(item.airport.detail, keyword, highlight)
                    thirdText.text = item.airport.code
                    root.setDebouncedClickListener { pick(item.airport) }
                }
            }
        }
    }

    private class AirportHolder(val binding: ItemLifePlaneAirportSearchResultBinding) : RecyclerView.ViewHolder(binding.root)

    companion object {
        /**
         * Boolean argument: true, or absent, means the departure city is being picked; false means
         * the arrival city.
         */
        const val ARG_DEPARTURE = "life_plane_city_picker_departure"
        /**
         * Key of the empty fragment result set on the parent fragment manager after a pick.
         */
        const val REQUEST_KEY = "life_plane_city_picker_request"
    }
}
