/*
 * Renders a vertical list of calendar months, each built on bind as week rows of day cells from a
 * CalendarMonthUi. The adapter holds the month list and the current selection (mode plus start and
 * end millis) and hands both to a holder on every bind; either setter rebinds all months. Each
 * holder turns the selection into a DayState per day, and that state picks the cell's background,
 * text colours and optional label. Tapping a cell passes its CalendarDayUi to the onDayClick
 * callback given to the constructor.
 */
package com.dx.show.ui.fragments.home

import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.homefeed.CalendarDayUi
import app.homefeed.CalendarMonthUi
import app.homefeed.DayState
import app.resources.ColorIds
import app.resources.DimenIds
import app.resources.DrawableIds
import app.resources.StringIds
import com.dx.show.databinding.ItemLifePlaneCalendarMonthBinding
import com.dx.show.ui.fragments.home.LifePlaneDatePickerDialogFragment.SelectionMode

/**
 * Cells only report taps through onDayClick and never change the selection themselves, so the
 * owner must call setSelection for a new choice to be drawn.
 */
class CalendarMonthAdapter(
    private val onDayClick: (CalendarDayUi) -> Unit
) : RecyclerView.Adapter<CalendarMonthAdapter.MonthViewHolder>() {

    /**
     * Replaced as a whole by setItems; binding reads it by position, so getItemCount and
     * onBindViewHolder always work on the same list.
     */
    private var items: List<CalendarMonthUi> = emptyList()
    private var selectionMode: SelectionMode = SelectionMode.SINGLE
    /**
     * Selection shared by every month. With a null start no day is marked; in a range mode a null
     * end marks only the start day.
     */
    private var selectedStartMillis: Long? = null
    private var selectedEndMillis: Long? = null

    fun setItems(newItems: List<CalendarMonthUi>) {
        items = newItems
        notifyDataSetChanged()
    }

    /**
     * Rebinds everything because one selection change can alter cells in any month, for example a
     * range that spans two months.
     */
    fun setSelection(mode: SelectionMode, startMillis: Long?, endMillis: Long?) {
        selectionMode = mode
        selectedStartMillis = startMillis
        selectedEndMillis = endMillis
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonthViewHolder {
        val binding = ItemLifePlaneCalendarMonthBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return MonthViewHolder(binding, onDayClick)
    }

    override fun onBindViewHolder(holder: MonthViewHolder, position: Int) {
        // Only the month at position 0 hides its header; every later month shows it.
        holder.bind(items[position], position > 0, selectionMode, selectedStartMillis, selectedEndMillis)
    }

    override fun getItemCount(): Int = items.size

    class MonthViewHolder(
        private val binding: ItemLifePlaneCalendarMonthBinding,
        private val onDayClick: (CalendarDayUi) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Sizes are read once per holder and reused for every cell it builds; text sizes are later
         * applied as raw pixels through COMPLEX_UNIT_PX.
         */
        private val rowHeight = binding.root.resources.getDimensionPixelSize(DimenIds.calendarDayHeight)
        private val cellWidth = binding.root.resources.getDimensionPixelSize(DimenIds.calendarDayWidth)
        private val dayTextSize = binding.root.resources.getDimension(DimenIds.calendarDayTextSize)
        private val labelTextSize = binding.root.resources.getDimension(DimenIds.calendarLabelTextSize)
        private val labelBottomMargin = binding.root.resources.getDimensionPixelSize(DimenIds.calendarLabelBottomMargin)

        fun bind(
            month: CalendarMonthUi,
            showHeader: Boolean,
            selectionMode: SelectionMode,
            selectedStartMillis: Long?,
            selectedEndMillis: Long?
        ) {
            binding.layoutMonthHeader.visibility = if (showHeader) View.VISIBLE else View.GONE
            binding.titleText.text = month.title

            // Holders are recycled, so the previous month's rows must be dropped first or weeks
            // would pile up. Each run of 7 days becomes one row: 35 days give 5 rows, and a count
            // that isn't a multiple of 7 leaves a shorter last row whose weighted cells spread
            // over the full width.
            binding.firstLayout.removeAllViews()
            // One row per week
            month.days.chunked(7).forEach { week ->
                binding.firstLayout.addView(createWeekRow(week, selectionMode, selectedStartMillis, selectedEndMillis))
            }
        }

        private fun createWeekRow(
            weekDays: List<CalendarDayUi>,
            selectionMode: SelectionMode,
            selectedStartMillis: Long?,
            selectedEndMillis: Long?
        ): LinearLayout {
            return LinearLayout(binding.root.context).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight)
                weekDays.forEach { day ->
                    addView(createDayCell(day, selectionMode, selectedStartMillis, selectedEndMillis))
                }
            }
        }

        private fun createDayCell(
            day: CalendarDayUi,
            selectionMode: SelectionMode,
            selectedStartMillis: Long?,
            selectedEndMillis: Long?
        ): FrameLayout {
            val dayState = computeDayState(day, selectionMode, selectedStartMillis, selectedEndMillis)
            return FrameLayout(binding.root.context).apply {
                // Width 0 with weight 1 splits the row evenly among the cells in it.
                layoutParams = LinearLayout.LayoutParams(0, rowHeight, 1f)
                // Enabled and clickable state follow day.selectable, while the click listener is
                // attached to every cell.
                isEnabled = day.selectable
                isClickable = day.selectable
                setOnClickListener {
                    onDayClick(day)
                }
                addView(createDayView(day, dayState))
            }
        }

        /**
         * A non-blank price beats the state label: a RANGE_START day with a price shows the price
         * under its number, a blank price falls back to the state label, and IN_RANGE or NONE
         * without a price gives the plain cell.
         */
        private fun createDayView(day: CalendarDayUi, dayState: DayState): View {
            // A non-blank price text takes precedence over the selection label
            val selectedLabel = day.priceText?.takeIf { !it.isNullOrBlank() } ?: getSelectionLabel(dayState)
            return if (selectedLabel != null) {
                createLabeledDayView(day, dayState, selectedLabel)
            } else {
                // Plain cell: only the day number, centred in a cellWidth by rowHeight box that
                // carries the state background.
                TextView(binding.root.context).apply {
                    layoutParams = FrameLayout.LayoutParams(cellWidth, rowHeight, Gravity.CENTER)
                    gravity = Gravity.CENTER
                    includeFontPadding = false
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, dayTextSize)
                    text = day.dayOfMonth.toString()
                    setTextColor(getDayTextColor(day, dayState))
                    maxLines = 1
                    applyBackground(this, dayState)
                }
            }
        }

        /**
         * Stacks two texts in one box, the day number centred and the label pinned to the bottom
         * and lifted by labelBottomMargin; the background sits on the container so it covers both.
         */
        private fun createLabeledDayView(
            day: CalendarDayUi,
            dayState: DayState,
            label: String
        ): View {
            return FrameLayout(binding.root.context).apply {
                layoutParams = FrameLayout.LayoutParams(cellWidth, rowHeight, Gravity.CENTER)
                applyBackground(this, dayState)
                addView(
                    TextView(context).apply {
                        layoutParams = FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            Gravity.CENTER
                        )
                        gravity = Gravity.CENTER
                        includeFontPadding = false
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, dayTextSize)
                        text = day.dayOfMonth.toString()
                        setTextColor(getDayTextColor(day, dayState))
                        maxLines = 1
                    }
                )
                addView(
                    TextView(context).apply {
                        layoutParams = FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                        ).apply {
                            bottomMargin = labelBottomMargin
                        }
                        gravity = Gravity.CENTER
                        includeFontPadding = false
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize)
                        text = label
                        setTextColor(getLabelTextColor(day, dayState))
                        maxLines = 1
                    }
                )
            }
        }

        /**
         * Marks only days of the displayed month. In SINGLE mode only the start is compared. In
         * range mode the start is checked before the end, so equal start and end millis give
         * RANGE_START.
         */
        private fun computeDayState(
            day: CalendarDayUi,
            selectionMode: SelectionMode,
            selectedStartMillis: Long?,
            selectedEndMillis: Long?
        ): DayState {
            if (selectedStartMillis == null || !day.inDisplayedMonth) {
                return DayState.NONE
            }
            if (selectionMode == SelectionMode.SINGLE) {
                return if (day.dateMillis == selectedStartMillis) DayState.SELECTED else DayState.NONE
            }
            // Example with start 100 and end 300: day 100 gives RANGE_START, 300 gives RANGE_END,
            // 200 gives IN_RANGE, and 400 gives NONE, since both bounds are excluded from
            // IN_RANGE.
            if (day.dateMillis == selectedStartMillis) {
                return DayState.RANGE_START
            }
            if (selectedEndMillis != null && day.dateMillis == selectedEndMillis) {
                return DayState.RANGE_END
            }
            return if (selectedEndMillis != null &&
                day.dateMillis > selectedStartMillis &&
                day.dateMillis < selectedEndMillis
            ) {
                DayState.IN_RANGE
            } else {
                DayState.NONE
            }
        }

        /**
         * SELECTED and both range ends share one drawable and differ only in their label text;
         * NONE clears any background.
         */
        private fun applyBackground(view: View, dayState: DayState) {
            when (dayState) {
                DayState.SELECTED, DayState.RANGE_START, DayState.RANGE_END -> {
                    view.setBackgroundResource(DrawableIds.calendarSelectedBackground)
                }

                DayState.IN_RANGE -> view.setBackgroundResource(DrawableIds.calendarRangeBackground)
                DayState.NONE -> view.background = null
            }
        }

        /**
         * A selected or range-end state wins first; otherwise days that are both in the displayed
         * month and selectable get the normal colour, and all others get the disabled colour.
         */
        private fun getDayTextColor(day: CalendarDayUi, dayState: DayState): Int {
            val context = binding.root.context
            return when {
                dayState == DayState.SELECTED ||
                    dayState == DayState.RANGE_START ||
                    dayState == DayState.RANGE_END -> ContextCompat.getColor(context, ColorIds.selectedDayText)
                day.inDisplayedMonth && day.selectable -> ContextCompat.getColor(context, ColorIds.dayText)
                else -> ContextCompat.getColor(context, ColorIds.disabledDayText)
            }
        }

        /**
         * The label always uses the same colour as its day number.
         */
        private fun getLabelTextColor(day: CalendarDayUi, dayState: DayState): Int {
            return getDayTextColor(day, dayState)
        }

        /**
         * Returns null for IN_RANGE and NONE, which, when there is no price, makes createDayView
         * build the plain cell.
         */
        private fun getSelectionLabel(dayState: DayState): String? {
            val context = binding.root.context
            return when (dayState) {
                DayState.SELECTED -> context.getString(StringIds.calendarSelectedLabel)
                DayState.RANGE_START -> context.getString(StringIds.calendarRangeStartLabel)
                DayState.RANGE_END -> context.getString(StringIds.calendarRangeEndLabel)
                DayState.IN_RANGE, DayState.NONE -> null
            }
        }
    }
}
