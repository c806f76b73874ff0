/*
 * Shows a wallet transaction list with all, income and expense tabs, a month filter,
 * pull-to-refresh and load-more. initViews wires the views and initData starts two collectors, one
 * for month-picker results and one for the view model state, before asking for the first load.
 * Each state goes through renderRecordState, which updates the tabs, the loading and refresh
 * indicators and the empty or error view. The adapter items are rebuilt only when the records list
 * instance changes. The chosen month comes back through a back stack entry's SavedStateHandle,
 * where it is consumed, cleared and passed on to the view model.
 */
package com.dx.show.ui.fragments

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import app.logging.setDebouncedClickListener
import com.dx.show.R
import com.dx.show.app.adapter.PointIncomeRecordAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.WalletLogVO
import com.dx.show.app.viewmodel.WalletBillTab
import com.dx.show.app.viewmodel.WalletBillUiState
import com.dx.show.app.viewmodel.WalletBillViewModel
import com.dx.show.app.viewmodel.formatAmount
import com.dx.show.databinding.FragmentWalletBillBinding
import insets.WindowInsets
import kotlinx.coroutines.launch
import app.model.PointIncomeRecordItem
import app.model.RecordMonthSummary
import app.toast.ToastHelper.showToast

class WalletBillFragment : BaseFragment<WalletBillViewModel, FragmentWalletBillBinding>() {
    /**
     * Base paddings captured once, so each insets event adds the current inset to these values
     * instead of to padding already grown by an earlier inset, e.g. a base of 16 with an inset of
     * 24 gives 40 every time, never 64.
     */
    private var headerPaddingTop: Int = 0
    private var listPaddingBottom: Int = 0
    private lateinit var recordAdapter: PointIncomeRecordAdapter
    /**
     * The last records list submitted to the adapter, compared by reference in renderRecordState;
     * it is reset to null whenever the view is rebuilt or destroyed, so a new view always gets a
     * full submit.
     */
    private var records: List<WalletLogVO>? = null

    override fun initViews(savedInstanceState: Bundle?) {
        // These must be read before setupInsets runs, because inset callbacks overwrite the
        // padding.
        headerPaddingTop = binding.layoutHeader.paddingTop
        listPaddingBottom = binding.rvRecords.paddingBottom
        setupRecyclerView()
        setupRefreshLayout()
        bindClickListeners()
        // Paints the tab labels and selection from the current state straight away, before the
        // state collector started in initData delivers anything.
        updateTabs(viewModel.state.value)
        observeToasts()
        setupInsets()
    }

    override fun initData() {
        handleMonthPickerResult()
        observeRecordState()
        // Runs after both collectors are launched, so the first state and any pending month result
        // are not missed.
        viewModel.refresh()
    }

    private fun bindClickListeners() {
        binding.layoutBack.setDebouncedClickListener {
            navigateUp()
        }
        binding.layoutFilter.setDebouncedClickListener {
            val currentState = viewModel.state.value
            showMonthPicker(currentState.selectedYear, currentState.selectedMonth)
        }
        binding.layoutTabAll.setDebouncedClickListener {
            viewModel.selectTab(WalletBillTab.ALL)
        }
        binding.layoutTabIncome.setDebouncedClickListener {
            viewModel.selectTab(WalletBillTab.INCOME)
        }
        binding.layoutTabExpense.setDebouncedClickListener {
            viewModel.selectTab(WalletBillTab.EXPENSE)
        }
        binding.layoutState.setDebouncedClickListener {
            // The state view only retries when it shows an error; a tap on the plain empty message
            // does nothing.
            if (viewModel.state.value.errorMessage.isNullOrBlank().not()) {
                viewModel.refresh(true)
            }
        }
    }

    private fun setupInsets() {
        // Each insets event recomputes the header and list padding from the captured bases; the
        // list keeps its current left, top and right padding.
        collectEventFlow { insets: WindowInsets ->
            applyHeaderPadding(binding.layoutHeader, headerPaddingTop, insets.top)
            binding.rvRecords.setPadding(
                binding.rvRecords.paddingLeft,
                binding.rvRecords.paddingTop,
                binding.rvRecords.paddingRight,
                listPaddingBottom + insets.bottom
            )
        }
    }

    private fun observeToasts() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Toasts are collected while the view is at least STARTED, while record state (below)
            // is collected only while RESUMED.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.events.collect { message ->
                    showToast(message, ToastType.Confirmation)
                }
            }
        }
    }

    private fun observeRecordState() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.state.collect(::renderRecordState)
            }
        }
    }

    private fun handleMonthPickerResult() {
        val navController = findNavController()
        // If the picker is the current destination, this fragment's entry is the previous one;
        // otherwise it is the current one, and with no entry the result is never observed.
        val savedStateOwner = if (
            navController.currentDestination?.id == R.id.monthPickerDestination
        ) {
            navController.previousBackStackEntry
        } else {
            navController.currentBackStackEntry
        } ?: return
        val savedStateHandle = savedStateOwner.savedStateHandle
        viewLifecycleOwner.lifecycleScope.launch {
            // Tied to the back stack entry's lifecycle rather than the view's, but launched in the
            // view lifecycle scope so it stops when the view is destroyed.
            savedStateOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                savedStateHandle.getStateFlow<String?>(
                    "month_picker_selected_month",
                    null
                ).collect { value ->
                    if (value.isNullOrBlank()) {
                        return@collect
                    }
                    // Cleared before it is handled, so a later resume does not apply the same
                    // result again; the null this emits is dropped by the blank check above.
                    savedStateHandle["month_picker_selected_month"] = null
                    // A fixed marker value that means the filter was removed rather than a month
                    // chosen.
                    if (value == "clear_month_filter") {
                        viewModel.clearMonthFilter()
                        return@collect
                    }
                    // A value that does not parse is ignored; the pair's first and second parts
                    // are passed on in that order.
                    val parsedMonth = MonthPickerFragment.parseResult(value) ?: return@collect
                    viewModel.selectMonth(parsedMonth.first, parsedMonth.second)
                }
            }
        }
    }

    private fun showMonthPicker(selectedYear: Int?, selectedMonth: Int?) {
        findNavController().navigate(
            R.id.monthPickerDestination,
            MonthPickerFragment.createArgs(selectedYear, selectedMonth)
        )
    }

    private fun setupRecyclerView() {
        // Records are set to null here so the first state after a view rebuild is always
        // submitted.
        recordAdapter = PointIncomeRecordAdapter(true)
        records = null
        binding.rvRecords.layoutManager = LinearLayoutManager(requireContext())
        binding.rvRecords.adapter = recordAdapter
        // Without an item animator, each full list submit appears with no change animations.
        binding.rvRecords.itemAnimator = null
        binding.rvRecords.setHasFixedSize(true)
    }

    private fun setupRefreshLayout() {
        binding.refreshLayout.setLastRefreshTime(0L)
        binding.refreshLayout.setContentScrollTarget(binding.rvRecords)
        binding.refreshLayout.setLoadMoreEnabled(false)
        binding.refreshLayout.setOnRefreshListener {
            viewModel.refresh(true)
        }
        binding.refreshLayout.setOnLoadMoreListener {
            // When there are no more pages, load-more is closed with false and loadMore is never
            // called.
            if (!viewModel.state.value.hasMore) {
                binding.refreshLayout.finishLoadMore(false)
                return@setOnLoadMoreListener
            }
            viewModel.loadMore()
        }
    }

    private fun renderRecordState(state: WalletBillUiState) {
        updateTabs(state)
        // The full-screen loader shows only before the first load completes and while no records
        // are held.
        val showInitialLoading = !state.hasLoaded && state.records.isEmpty()
        binding.loadingBinding.root.visibility = if (showInitialLoading) View.VISIBLE else View.GONE
        // The pull-to-refresh spinner is driven only after content has loaded; the first load uses
        // the full-screen loader instead.
        if (state.isRefreshing && state.hasLoaded) {
            binding.refreshLayout.startRefreshing()
        } else {
            binding.refreshLayout.finishRefresh()
        }
        // Load-more is finished on every state that is not loading more, and its result mirrors
        // hasMore.
        if (!state.isLoadingMore) {
            binding.refreshLayout.finishLoadMore(state.hasMore)
        }
        binding.refreshLayout.setLastRefreshTime(state.lastRefreshTime)
        binding.refreshLayout.setLoadMoreEnabled(state.hasMore)
        // Rebuild the list only when the records instance changed
        if (state.records !== records) {
            records = state.records
            // Since only the records reference is checked, new month summaries that arrive with
            // the same list instance do not redraw the headers.
            recordAdapter.submitRecords(buildRecordItems(state))
        }
        // The state view appears only after a load that returned no records; with records present
        // it stays hidden even if an error is set.
        val showEmpty = !showInitialLoading && state.hasLoaded && state.records.isEmpty()
        binding.rvRecords.visibility = if (state.records.isEmpty().not()) View.VISIBLE else View.GONE
        binding.layoutState.visibility = if (showEmpty) View.VISIBLE else View.GONE
        binding.layoutState.setText(
            getString(
                if (state.errorMessage.isNullOrBlank()) {
                    com.dx.show.R.string.activity_wallet_bill_empty
                } else {
                    com.dx.show.R.string.activity_wallet_bill_error
                }
            )
        )
        // Enabled only on error, so the click listener's retry can fire just in that case.
        binding.layoutState.isEnabled = state.errorMessage.isNullOrBlank().not()
    }

    private fun updateTabs(state: WalletBillUiState) {
        val selectedTab = state.selectedTab
        // The first tab's label also shows the month filter, but only when both year and month are
        // set.
        binding.layoutTabAll.text = if (state.selectedYear != null && state.selectedMonth != null) {
            getString(
                com.dx.show.R.string.activity_wallet_bill_filter_month_value,
                state.selectedYear,
                state.selectedMonth
            )
        } else {
            getString(com.dx.show.R.string.activity_wallet_bill_filter_all)
        }
        binding.layoutTabAll.isSelected = selectedTab == WalletBillTab.ALL
        binding.layoutTabExpense.isSelected = selectedTab == WalletBillTab.EXPENSE
        binding.layoutTabIncome.isSelected = selectedTab == WalletBillTab.INCOME
    }

    private fun buildRecordItems(state: WalletBillUiState): List<PointIncomeRecordItem> {
        return state.records.mapIndexed { index, record ->
            val created = splitCreateTime(record.createTime)
            // Assumes records of one month are next to each other: for months A, A, B, index 0
            // starts A, index 1 ends A, and index 2 both starts and ends B.
            val isMonthHeader = index == 0 || state.records[index - 1].month != record.month
            val isMonthFooter = index == state.records.lastIndex ||
                state.records[index + 1].month != record.month
            val monthSummary = if (isMonthHeader) {
                // A summary is attached only to the first row of a month; its first four
                // characters are read as the year and its last two as the month, and toInt throws
                // if they are not digits.
                state.monthSummaries[record.month]?.let {
                    RecordMonthSummary(
                        year = it.month.take(4).toInt(),
                        month = it.month.takeLast(2).toInt(),
                        income = it.incomeAmount,
                        expense = it.expenseAmount
                    )
                }
            } else {
                null
            }
            // A gap is shown before every month header except the first row, and the balance line
            // falls back to the empty-value text when afterTotal is null.
            PointIncomeRecordItem(
                id = getRecordKey(record, index),
                title = getRecordTitle(record),
                dateText = created.first,
                timeText = created.second,
                amountText = formatRecordAmount(record),
                income = isIncome(record),
                amount = record.amount,
                balanceText = getString(
                    com.dx.show.R.string.activity_wallet_income_left,
                    record.afterTotal?.let { formatAmount(it) }
                        ?: getString(com.dx.show.R.string.activity_wallet_bill_empty_value)
                ),
                monthSummary = monthSummary,
                startsMonth = isMonthHeader,
                endsMonth = isMonthFooter,
                showMonthGap = isMonthHeader && index > 0,
                taskName = record.taskName
            )
        }
    }

    override fun onDestroyView() {
        // Listeners and the adapter are detached before the view goes, and records is cleared so a
        // recreated view rebuilds its list.
        binding.refreshLayout.release()
        binding.refreshLayout.setOnRefreshListener(null)
        binding.refreshLayout.setOnLoadMoreListener(null)
        binding.rvRecords.adapter = null
        records = null
        super.onDestroyView()
    }

    /**
     * Replacing 'T' with a space lets both ISO-style and space-separated times split the same way:
     * "yyyy-MM-ddTHH:mm:ss.SSS" gives "yyyy-MM-dd" and "HH:mm:ss". Shorter than 19 characters
     * gives an empty time, and shorter than 10 gives both parts empty.
     */
    private fun splitCreateTime(createTime: String?): Pair<String, String> {
        val normalized = createTime.orEmpty().replace('T', ' ')
        val date = if (normalized.length >= 10) normalized.substring(0, 10) else ""
        val datetime = if (normalized.length >= 19) normalized.substring(11, 19) else ""
        return date to datetime
    }

    private fun getRecordKey(record: WalletLogVO, index: Int): String {
        // The index fallback stays unique only while the list order stays the same.
        return record.id.ifBlank { "record_$index" }
    }

    private fun getRecordTitle(record: WalletLogVO): String {
        val label = record.label
        val taskName = record.taskName
        return when {
            !label.isNullOrBlank() -> label
            !taskName.isNullOrBlank() -> taskName
            else -> getString(com.dx.show.R.string.activity_wallet_bill_title)
        }
    }

    private fun formatRecordAmount(record: WalletLogVO): String {
        val amount = record.amount ?: return getString(com.dx.show.R.string.activity_wallet_bill_empty_value)
        // The sign comes only from flow, since the amount is shown as an absolute value: an amount
        // of -5 with flow -1 shows as the minus sign followed by the formatted 5, and with flow 0
        // no sign is shown at all.
        val prefix = when (record.flow) {
            1 -> "+ "
            -1 -> "\u2212 "
            else -> ""
        }
        return prefix + formatAmount(amount.abs())
    }

    private fun isIncome(record: WalletLogVO): Boolean {
        // Only flow 1 counts as income; -1, 0 and any other value are shown as non-income.
        return record.flow == 1
    }

    override fun isLazyLoadEnabled(): Boolean {
        return true
    }

    override fun shouldAutoShowTeenMode(): Boolean = false

    fun isFullScreen(): Boolean {
        return false
    }
}
