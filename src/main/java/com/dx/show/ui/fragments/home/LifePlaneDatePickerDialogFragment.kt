package com.dx.show.ui.fragments.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.homefeed.CalendarDayUi
import app.homefeed.CalendarMonthUi
import app.logging.setDebouncedClickListener
import com.dx.show.databinding.DialogLifePlaneDatePickerBinding
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The departure-day calendar of the flight search: six months from this one, days before today
 * not selectable, each day with its lowest price (or the no-ticket text inside the priced range).
 * A tap on a day hands it back as the "life_plane_date_picker_request" result and closes.
 */
class LifePlaneDatePickerDialogFragment : DialogFragment() {
    enum class SelectionMode { SINGLE, RANGE }

    private var binding: DialogLifePlaneDatePickerBinding? = null
    private val adapter = CalendarMonthAdapter(DayClickHandler(this))
    private var priceMap: Map<String, String> = emptyMap()
    private var noTicketText: String? = null
    private var rangeStartDate: String? = null
    private var rangeEndDate: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
        val args = requireArguments()
        @Suppress("UNCHECKED_CAST")
        priceMap = (args.getSerializable(ARG_PRICES) as? HashMap<String, String>).orEmpty()
        noTicketText = args.getString(ARG_NO_TICKET)
        rangeStartDate = args.getString(ARG_RANGE_START)
        rangeEndDate = args.getString(ARG_RANGE_END)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogLifePlaneDatePickerBinding.inflate(inflater, container, false)
        this.binding = binding
        val startMillis = startOfDay(requireArguments().getLong(ARG_START))
        binding.tvTitle.text = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(startMillis))
        binding.tvClose.setDebouncedClickListener { dismiss() }
        binding.rvMonths.layoutManager = LinearLayoutManager(requireContext())
        binding.rvMonths.adapter = adapter
        adapter.setSelection(SelectionMode.SINGLE, startMillis, null)
        adapter.setItems(buildMonths())
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onDestroyView() {
        binding?.rvMonths?.adapter = null
        binding = null
        super.onDestroyView()
    }

    /** New prices from the list screen's calendar; the shown months are rebuilt with them. */
    fun updateCalendar(
        priceMap: Map<String, String>,
        noTicketText: String?,
        rangeStartDate: String?,
        rangeEndDate: String?
    ) {
        this.priceMap = priceMap
        this.noTicketText = noTicketText
        this.rangeStartDate = rangeStartDate
        this.rangeEndDate = rangeEndDate
        if (binding != null) adapter.setItems(buildMonths())
    }

    fun handleDayClick(day: CalendarDayUi) {
        if (!day.selectable) return
        parentFragmentManager.setFragmentResult(
            "life_plane_date_picker_request",
            bundleOf("life_plane_date_picker_start_millis" to day.dateMillis)
        )
        dismiss()
    }

    private fun buildMonths(): List<CalendarMonthUi> {
        val today = startOfDay(System.currentTimeMillis())
        val keyFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val month = Calendar.getInstance().apply {
            timeInMillis = today
            set(Calendar.DAY_OF_MONTH, 1)
        }
        return (0 until 6).map {
            val year = month.get(Calendar.YEAR)
            val monthIndex = month.get(Calendar.MONTH)
            val day = month.clone() as Calendar
            // Weeks start on Sunday: the first row begins with the last days of the month before.
            day.add(Calendar.DAY_OF_MONTH, -(day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY))
            val days = ArrayList<CalendarDayUi>()
            while (days.size % 7 != 0 || days.isEmpty() || day.get(Calendar.MONTH) == monthIndex) {
                val millis = day.timeInMillis
                val inMonth = day.get(Calendar.MONTH) == monthIndex
                val key = keyFormat.format(Date(millis))
                val price = priceMap[key] ?: noTicketText?.takeIf { inRange(key) }
                days += CalendarDayUi(millis, day.get(Calendar.DAY_OF_MONTH), inMonth, inMonth && millis >= today, price.takeIf { inMonth })
                day.add(Calendar.DAY_OF_MONTH, 1)
            }
            CalendarMonthUi(year, monthIndex + 1, String.format(Locale.US, "%d-%02d", year, monthIndex + 1), days).also {
                month.add(Calendar.MONTH, 1)
            }
        }
    }

    private fun inRange(key: String): Boolean {
        val start = rangeStartDate ?: return false
        val end = rangeEndDate ?: return false
        return key >= start && key <= end
    }

    companion object {
        private const val ARG_START = "life_plane_date_picker_initial_start_millis"
        private const val ARG_PRICES = "life_plane_date_picker_prices"
        private const val ARG_NO_TICKET = "life_plane_date_picker_no_ticket"
        private const val ARG_RANGE_START = "life_plane_date_picker_range_start"
        private const val ARG_RANGE_END = "life_plane_date_picker_range_end"

        fun newInstance(
            initialStartDateMillis: Long,
            priceMap: Map<String, String>,
            noTicketText: String?,
            rangeStartDate: String?,
            rangeEndDate: String?
        ): LifePlaneDatePickerDialogFragment = LifePlaneDatePickerDialogFragment().apply {
            arguments = bundleOf(
                ARG_START to initialStartDateMillis,
                ARG_PRICES to HashMap(priceMap),
                ARG_NO_TICKET to noTicketText,
                ARG_RANGE_START to rangeStartDate,
                ARG_RANGE_END to rangeEndDate
            )
        }

        private fun startOfDay(millis: Long): Long = Calendar.getInstance().apply {
            timeInMillis = millis
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
    }
}
