/*
 * Shows point income records grouped by month. submitRecords flattens the records into one list in
 * which a month header comes before each record that carries a month summary, and the adapter uses
 * two view types to draw headers and entries. Both holder kinds extend a sealed base, so
 * onBindViewHolder dispatches through a single bind call. Each holder gets the showWalletIcons
 * flag fixed at construction, and that flag switches amount formatting and record icons. Items are
 * matched across updates by their key.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.adapter.diffCallback
import com.dx.show.databinding.ItemPointIncomeRecordBinding
import com.dx.show.databinding.ItemRecordMonthCardBinding
import java.math.BigDecimal
import java.math.RoundingMode
import app.model.PointIncomeRecordItem
import app.resources.ColorIds
import app.resources.DimenIds
import app.resources.DrawableIds
import app.resources.StringIds

class PointIncomeRecordAdapter(
    private val showWalletIcons: Boolean,
) : BaseDiffListAdapter<ListItemKey, PointIncomeRecordAdapter.RecordViewHolder>(
    diffCallback({ oldItem, newItem -> oldItem.key == newItem.key })
) {

    override fun getItemViewType(position: Int): Int {
        // Only MonthHeader maps to the month type, and every other key is treated as a record
        // entry, which matches the else branch in onCreateViewHolder.
        return if (getItem(position) is ListItemKey.MonthHeader) ITEM_VIEW_TYPE_MONTH else ITEM_VIEW_TYPE_RECORD
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            ITEM_VIEW_TYPE_MONTH -> MonthViewHolder(
                binding = ItemRecordMonthCardBinding.inflate(inflater, parent, false),
                showWalletIcons = showWalletIcons,
            )

            else -> EntryViewHolder(
                binding = ItemPointIncomeRecordBinding.inflate(inflater, parent, false),
                showWalletIcons = showWalletIcons,
            )
        }
    }

    override fun onBindViewHolder(holder: RecordViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    // A record with a monthSummary yields two rows, the header and then the entry, so adapter
    // positions drift from indexes in items. For example, three records where only the first has a
    // summary become four rows.
    fun submitRecords(items: List<PointIncomeRecordItem>) {
        val listItems = buildList {
            items.forEach { item ->
                item.monthSummary?.let { summary ->
                    add(
                        ListItemKey.MonthHeader(
                            summary = summary,
                            showGap = item.showMonthGap,
                        )
                    )
                }
                add(ListItemKey.RecordEntry(item))
            }
        }
        submitItems(listItems)
    }

    sealed class RecordViewHolder(view: android.view.View) : RecyclerView.ViewHolder(view) {
        abstract fun bind(item: ListItemKey)
    }

    class MonthViewHolder(
        private val binding: ItemRecordMonthCardBinding,
        private val showWalletIcons: Boolean,
    ) : RecordViewHolder(binding.root) {

        override fun bind(item: ListItemKey) {
            // The cast holds because getItemViewType routes only MonthHeader items to this holder.
            // Any other key would throw ClassCastException.
            val monthItem = item as ListItemKey.MonthHeader
            // Top padding is set on every bind, including to zero, so a recycled header doesn't
            // keep a previous header's gap.
            binding.root.setPadding(
                0,
                if (monthItem.showGap) binding.root.context.resources.getDimensionPixelSize(DimenIds.monthCardTopGap) else 0,
                0,
                0,
            )
            val monthSummary = monthItem.summary
            binding.header.monthText.text = monthSummary.month.toString()
            binding.header.expenseText.text = formatAmount(monthSummary.expense)
            binding.header.incomeText.text = formatAmount(monthSummary.income)
        }

        // Wallet mode keeps two decimals and wraps the value in the unit format.
        private fun formatAmount(amount: BigDecimal?): String {
            val context = binding.root.context
            // Rounds half up to two places first. For example, 12.345 shows as 12.35 in wallet
            // mode. Otherwise 12.50 becomes 12.5 and 10.00 becomes 10, and toPlainString avoids
            // exponent forms such as 1E+1. A null amount falls back to the placeholder, which
            // wallet mode still wraps in the unit format.
            val amountText = amount
                ?.setScale(2, RoundingMode.HALF_UP)
                ?.let { normalized ->
                    if (showWalletIcons) {
                        normalized.toPlainString()
                    } else {
                        normalized.stripTrailingZeros().toPlainString()
                    }
                }
                ?: context.getString(StringIds.amountPlaceholder)
            return if (showWalletIcons) {
                context.getString(StringIds.amountWithUnit, amountText)
            } else {
                amountText
            }
        }
    }

    class EntryViewHolder(
        private val binding: ItemPointIncomeRecordBinding,
        private val showWalletIcons: Boolean,
    ) : RecordViewHolder(binding.root) {

        init {
            // Set once in init because the minimum height doesn't depend on the bound record.
            binding.root.minHeight = binding.root.resources.getDimensionPixelSize(DimenIds.recordItemMinHeight)
        }

        override fun bind(item: ListItemKey) {
            val record = (item as ListItemKey.RecordEntry).record
            // A record with no month header that both starts and ends a month gets the single card
            // shape. Any other record that ends a month gets the bottom card, and all remaining
            // records get a plain background color.
            binding.root.setBackgroundResource(
                when {
                    record.monthSummary == null && record.startsMonth && record.endsMonth -> DrawableIds.recordCardSingle
                    record.endsMonth -> DrawableIds.recordCardBottom
                    else -> ColorIds.recordItemBackground
                }
            )
            binding.ivRecordIcon.visibility = if (showWalletIcons) View.VISIBLE else View.GONE
            // The icon is set only in wallet mode; in other modes the view stays GONE and keeps
            // whatever image it had.
            if (showWalletIcons) {
                binding.ivRecordIcon.setImageResource(
                    if (record.income) {
                        DrawableIds.iconRecordIncome
                    } else {
                        DrawableIds.iconRecordExpense
                    }
                )
            }
            binding.descText.text = record.title
            binding.tvRecordTaskName.text = record.taskName
            binding.tvRecordTaskName.visibility =
                if (record.taskName.isNullOrBlank()) View.GONE else View.VISIBLE
            // Only the length is checked, so any 10-character text loses its first five
            // characters. For example, a YYYY-MM-DD value becomes MM-DD.
            val compactDateText = if (record.dateText.length == 10) {
                record.dateText.substring(5)
            } else {
                record.dateText
            }
            // Blank parts are dropped so a missing date or time leaves no stray space, and the
            // combined text goes into amountText.
            binding.amountText.text = listOf(compactDateText, record.timeText)
                .filter { it.isNotBlank() }
                .joinToString(" ")
            // titleText receives the amount string and timeText the balance string.
            binding.titleText.text = record.amountText
            binding.timeText.text = record.balanceText
            // The divider is hidden on a month's last record, where the bottom card background
            // closes the group.
            binding.viewDivider.visibility = if (record.endsMonth) View.GONE else View.VISIBLE
        }
    }

    companion object {
        private const val ITEM_VIEW_TYPE_MONTH = 0
        private const val ITEM_VIEW_TYPE_RECORD = 1
    }
}
