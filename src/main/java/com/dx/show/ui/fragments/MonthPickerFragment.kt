/*
 * Lets the user pick one of the last 24 months, counting back from the current one, and returns
 * the choice to the previous back-stack entry. onCreateView reads an optional preselected year and
 * month from the arguments, builds the list and wires confirm, clear and back. Tapping a row
 * stores the month in selected, which both the title and the row highlighting read. Results travel
 * as strings through the previous entry's SavedStateHandle, and parseResult reverses formatResult
 * for the receiving screen.
 */
package com.dx.show.ui.fragments

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.databinding.DialogMonthPickerBinding
import java.time.YearMonth

/**
 * Month filter of the wallet bill and the points income record: lists the last 24 months; confirm hands the chosen
 * month ("yyyy-MM") to the screen beneath under [RESULT_KEY], clear hands [CLEAR_RESULT].
 */
class MonthPickerFragment : Fragment() {
    private var binding: DialogMonthPickerBinding? = null
    /**
     * Null until the arguments preset a month or a row is tapped; while it is null, confirm does
     * nothing.
     */
    private var selected: YearMonth? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogMonthPickerBinding.inflate(inflater, container, false)
        this.binding = binding
        val args = arguments
        // Both keys must be present, because createArgs writes either both or none.
        if (args != null && args.containsKey(ARG_YEAR) && args.containsKey(ARG_MONTH)) {
            selected = YearMonth.of(args.getInt(ARG_YEAR), args.getInt(ARG_MONTH))
        }
        val now = YearMonth.now()
        // Index 0 is the current month and index 23 is 23 months earlier, so the list runs newest
        // first.
        val months = (0 until 24).map { now.minusMonths(it.toLong()) }
        binding.dayList.visibility = View.GONE
        binding.monthList.layoutManager = LinearLayoutManager(inflater.context)
        binding.monthList.adapter = MonthAdapter(months)
        // A preselected month older than the list can still be confirmed, since confirm reads
        // selected and not the list.
        binding.confirmText.setOnClickListener { selected?.let { deliver(formatResult(it.year, it.monthValue)) } }
        binding.clearText.setOnClickListener { deliver(CLEAR_RESULT) }
        binding.arrowIcon.setOnClickListener { findNavController().navigateUp() }
        showTitle()
        return binding.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    private fun showTitle() {
        binding?.titleText?.text = selected?.let { formatResult(it.year, it.monthValue) }.orEmpty()
    }

    private fun deliver(value: String) {
        val navController = findNavController()
        // The value is written before navigateUp, so the screen beneath finds it under RESULT_KEY
        // once it is back on top. With no previous entry, only the navigation happens.
        navController.previousBackStackEntry?.savedStateHandle?.set(RESULT_KEY, value)
        navController.navigateUp()
    }

    private inner class MonthAdapter(private val months: List<YearMonth>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val text = TextView(parent.context)
            text.gravity = Gravity.CENTER
            text.setPadding(0, 24, 0, 24)
            return object : RecyclerView.ViewHolder(text) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val month = months[position]
            val text = holder.itemView as TextView
            text.text = formatResult(month.year, month.monthValue)
            text.isSelected = month == selected
            text.setOnClickListener {
                selected = month
                showTitle()
                // Every row is rebound, so the row that was selected before loses its highlight.
                notifyDataSetChanged()
            }
        }

        override fun getItemCount(): Int = months.size
    }

    companion object {
        const val RESULT_KEY = "month_picker_selected_month"
        const val CLEAR_RESULT = "clear_month_filter"
        private const val ARG_YEAR = "year"
        private const val ARG_MONTH = "month"

        fun createArgs(year: Int?, month: Int?): Bundle =
            if (year == null || month == null) Bundle() else bundleOf(ARG_YEAR to year, ARG_MONTH to month)

        fun createArguments(year: Int?, month: Int?): Bundle = createArgs(year, month)

        /**
         * Zero-pads both parts; for example, year 5 and month 7 give "0005-07".
         */
        fun formatResult(year: Int, month: Int): String = "%04d-%02d".format(year, month)

        /** "yyyy-MM" to (year, month); null when the text is no month. */
        fun parseResult(value: String): Pair<Int, Int>? {
            val parts = value.split("-")
            val year = parts.getOrNull(0)?.toIntOrNull() ?: return null
            val month = parts.getOrNull(1)?.toIntOrNull() ?: return null
            // "0005-07" gives (5, 7). "0005-13" fails the range check. Text with a third
            // dash-separated part fails the size check even though its first two parts parsed.
            return if (parts.size == 2 && month in 1..12) year to month else null
        }

        fun parseYearMonth(value: String): Pair<Int, Int>? = parseResult(value)
    }
}
