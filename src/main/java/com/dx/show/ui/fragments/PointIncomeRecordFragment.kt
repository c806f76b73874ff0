/*
 * Shows the signed-in user's point income records as a paged, month-grouped list, with All, Task
 * and Sign tabs, a month filter, pull-to-refresh and load-more. The view model's state is
 * collected while the view is STARTED and passed to renderRecordState. That method updates the
 * tabs and the refresh layout, and it rebuilds the adapter items only when the records list is a
 * different object. Each record becomes a display item with a key, title, date, time, signed
 * amount and balance. The month picker sends its result back through this fragment's back stack
 * SavedStateHandle, and the fragment forwards that result to the view model.
 */
package com.dx.show.ui.fragments

import android.os.Bundle
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import app.logging.setDebouncedClickListener
import app.model.PointIncomeRecordItem
import app.model.groupByMonth
import com.dx.show.R
import app.toast.ToastHelper
import com.dx.show.app.adapter.PointIncomeRecordAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.data.model.entities.UserPointLogVO
import com.dx.show.app.viewmodel.PointIncomeRecordUiState
import com.dx.show.app.viewmodel.PointIncomeRecordViewModel
import com.dx.show.app.viewmodel.PointIncomeTab
import com.dx.show.databinding.FragmentPointIncomeRecordBinding
import insets.WindowInsets as SystemBarInsets
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale
import kotlin.math.absoluteValue
import kotlinx.coroutines.launch

/**
 * 积分收益记录
 *
 * Layer: UI
 * Owns: 积分收益记录页面渲染和用户交互
 */
class PointIncomeRecordFragment :
    BaseFragment<PointIncomeRecordViewModel, FragmentPointIncomeRecordBinding>() {

    override fun shouldAutoShowTeenMode(): Boolean =
        false

    override fun isLazyLoadEnabled(): Boolean =
        true

    private lateinit var recordAdapter: PointIncomeRecordAdapter
    /**
     * Holds the list last sent to the adapter, compared by reference so that state emissions that
     * only change flags do not rebuild the items.
     */
    private var lastRecords: List<UserPointLogVO>? = null
    /**
     * Holds the layout's own padding, captured once, so that each insets emission adds to this
     * base instead of stacking on padding that was already adjusted.
     */
    private var headerPaddingTop: Int = 0
    private var listPaddingBottom: Int = 0

    /**
     * 处理视图初始化
     */
    override fun initViews(savedInstanceState: Bundle?) {
        // Must run before applyWindowInsets changes these paddings, or the captured base would
        // already include insets.
        headerPaddingTop = binding.layoutHeader.paddingTop
        listPaddingBottom = binding.rvRecords.paddingBottom

        setupRecyclerView()
        setupRefreshLayout()
        setupClickListeners()
        // Sets the tab labels from the current state right away, because state collection only
        // begins in initData.
        renderTabs(viewModel.state.value)
        collectEvents()
        applyWindowInsets()
    }

    /**
     * 处理初始化数据
     */
    override fun initData() {
        // The observers are started before refresh so that the first loading state and the result
        // are both rendered.
        observeMonthFilter()
        observeRecordState()
        viewModel.refresh()
    }

    private fun setupClickListeners() {
        binding.layoutBack.setDebouncedClickListener {
            navigateUp()
        }
        binding.layoutFilter.setDebouncedClickListener {
            val state = viewModel.state.value
            navigateToMonthPicker(state.selectedYear, state.selectedMonth)
        }
        binding.layoutTabAll.setDebouncedClickListener {
            viewModel.selectTab(PointIncomeTab.ALL)
        }
        binding.layoutTabTask.setDebouncedClickListener {
            viewModel.selectTab(PointIncomeTab.TASK)
        }
        binding.layoutTabSign.setDebouncedClickListener {
            viewModel.selectTab(PointIncomeTab.SIGN)
        }
        // 仅在加载失败时点击空态视图重试
        binding.layoutState.setDebouncedClickListener {
            if (viewModel.state.value.errorMessage?.isNotBlank() == true) {
                viewModel.refresh(isFirstLoad = true)
            }
        }
    }

    private fun applyWindowInsets() {
        // Each insets value recomputes the paddings from the saved bases; for example, a base
        // bottom of 16 with insets.bottom 48 gives 64, and a later value of 0 returns the padding
        // to 16.
        collectEventFlow { insets: SystemBarInsets ->
            applyHeaderPadding(binding.layoutHeader,
                headerPaddingTop,
                insets.top,
            )
            binding.rvRecords.setPadding(
                binding.rvRecords.paddingLeft,
                binding.rvRecords.paddingTop,
                binding.rvRecords.paddingRight,
                listPaddingBottom + insets.bottom,
            )
        }
    }

    private fun collectEvents() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and restarts on return, so no toasts are shown while
            // the fragment is stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.eventFlow.collect { event ->
                    when (event) {
                        is PointIncomeRecordViewModel.UiEvent.Toast -> {
                            ToastHelper.showToast(event.message, event.type)
                        }
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        // Detaches the refresh listeners and the adapter before super, and clears lastRecords so
        // that a recreated view submits its items again.
        binding.refreshLayout.resetState()
        binding.refreshLayout.setOnRefreshListener(null)
        binding.refreshLayout.setOnLoadMoreListener(null)
        binding.rvRecords.adapter = null
        lastRecords = null
        super.onDestroyView()
    }

    /**
     * 优先使用记录ID作为唯一键，没有ID时由记录字段和位置拼接
     */
    private fun recordKey(record: UserPointLogVO, index: Int): String {
        // A record with no id falls back to a key built from its fields plus its list position;
        // null fields append as "null", giving for example "1001:5.0:null:null:3", and the index
        // keeps otherwise identical records distinct.
        record.id?.let { recordId ->
            return recordId.toString()
        }
        return buildString {
            append(record.tradeType)
            append(':')
            append(record.tradeAmount)
            append(':')
            append(record.createTime)
            append(':')
            append(record.remark)
            append(':')
            append(index)
        }
    }

    /**
     * The balance uses activeAmount formatted like amounts, or the empty-balance string when it is
     * null, inside the balance format string.
     */
    private fun toItems(records: List<UserPointLogVO>): List<PointIncomeRecordItem> {
        return records.mapIndexed { index, record ->
            val (dateText, timeText) = splitCreateTime(record.createTime)
            PointIncomeRecordItem(
                id = recordKey(record, index),
                title = resolveTitle(record),
                dateText = dateText,
                timeText = timeText,
                amountText = signedAmountText(record),
                income = record.isIncome(),
                amount = record.tradeAmount?.let { BigDecimal.valueOf(it) },
                balanceText = getString(
                    R.string.point_record_balance,
                    record.activeAmount?.toDouble()?.formatAmount() ?: getString(R.string.point_record_balance_empty),
                ),
            )
        }.groupByMonth()
    }

    private fun signedAmountText(record: UserPointLogVO): String {
        // For example, a tradeAmount of -3.5 gives "− 3.5", and a null amount counts as 0.0, so it
        // gives "+ 0" unless the flow is CONSUME. The minus is the U+2212 sign, not a hyphen.
        val amount = (record.tradeAmount ?: 0.0).absoluteValue.formatAmount()
        val sign = if (record.isIncome()) "+ " else "− "
        return "$sign$amount"
    }

    /**
     * 保留最多两位小数并去掉末尾的0
     */
    private fun Double.formatAmount(): String {
        // BigDecimal.valueOf goes through the double's decimal text, so 2.345 rounds HALF_UP to
        // 2.35. toPlainString keeps 10.00 as "10" after stripping instead of "1E+1".
        return BigDecimal.valueOf(this)
            .setScale(2, RoundingMode.HALF_UP)
            .stripTrailingZeros()
            .toPlainString()
    }

    private fun UserPointLogVO.isIncome(): Boolean {
        // Only a non-CONSUME flow with a non-negative amount counts as income, and the flow is
        // compared case-insensitively. Locale.US keeps uppercasing independent of the device
        // language.
        return flow.orEmpty().uppercase(Locale.US) != "CONSUME" &&
            (tradeAmount ?: 0.0) >= 0.0
    }

    private fun observeRecordState() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { state ->
                    renderRecordState(state)
                }
            }
        }
    }

    /**
     * 监听月份选择页通过 SavedStateHandle 回传的月份
     */
    private fun observeMonthFilter() {
        val navController = findNavController()
        val currentDestination = navController.currentDestination
        // If the picker is already on top when this runs, this fragment's entry is the previous
        // one; otherwise it is the current one. Either way the result is read from this fragment's
        // own entry.
        val pickerEntry = if (currentDestination?.id == R.id.monthPickerFragment) {
            navController.previousBackStackEntry
        } else {
            navController.currentBackStackEntry
        }
        val backStackEntry = pickerEntry ?: return
        val savedStateHandle = backStackEntry.savedStateHandle

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                savedStateHandle.getStateFlow<String?>("month_picker_selected_month", null)
                    .collect { monthText ->
                        if (monthText.isNullOrBlank()) return@collect
                        // The key is cleared after reading because the state flow replays its
                        // latest value when collection restarts, which would apply the same
                        // selection again.
                        savedStateHandle["month_picker_selected_month"] = null
                        if (monthText == "clear_month_filter") {
                            viewModel.clearYearMonth()
                            return@collect
                        }
                        // Text that parseYearMonth cannot parse is dropped with no change to the
                        // filter.
                        val (year, month) = MonthPickerFragment.parseYearMonth(monthText) ?: return@collect
                        viewModel.selectYearMonth(year, month)
                    }
            }
        }
    }

    private fun navigateToMonthPicker(year: Int?, month: Int?) {
        findNavController().navigate(
            R.id.monthPickerFragment,
            MonthPickerFragment.createArguments(year, month),
        )
    }

    private fun renderRecordState(state: PointIncomeRecordUiState) {
        renderTabs(state)
        val records = state.records
        // Refresh and load-more indicators are finished only once the matching loading flag is
        // false.
        if (!state.isRefreshing) {
            binding.refreshLayout.finishRefresh()
        }
        if (!state.isLoadingMore) {
            binding.refreshLayout.finishLoadMore(
                hasMore = state.hasMore,
            )
        }
        binding.refreshLayout.setLastRefreshTime(state.lastRefreshTime)
        // Load-more stays disabled on an empty list or when there are no further pages.
        binding.refreshLayout.setLoadMoreEnabled(records.isNotEmpty() && state.hasMore)
        if (records !== lastRecords) {
            lastRecords = records
            recordAdapter.submitRecords(toItems(records))
        }
        val hasData = records.isNotEmpty()
        // The empty or error view appears only after a load has completed, so no empty state
        // flashes before the first result.
        val showEmpty = state.hasLoaded && records.isEmpty()
        binding.rvRecords.isVisible = hasData
        binding.layoutState.isVisible = showEmpty
        val errorMessage = state.errorMessage
        binding.layoutState.setText(
            getString(
                if (errorMessage.isNullOrBlank()) R.string.point_record_empty else R.string.point_record_load_failed,
            ),
        )
        // Enabling the view only on error matches the click listener's guard for retrying.
        binding.layoutState.isEnabled = !errorMessage.isNullOrBlank()
    }

    private fun renderTabs(state: PointIncomeRecordUiState) {
        val selectedTab: PointIncomeTab = state.selectedTab
        // The All tab shows the selected year and month when both are set, so it also acts as the
        // filter label.
        binding.layoutTabAll.text = if (state.selectedYear != null && state.selectedMonth != null) {
            getString(R.string.point_record_year_month, state.selectedYear, state.selectedMonth)
        } else {
            getString(R.string.point_record_tab_all)
        }
        binding.layoutTabAll.isSelected = selectedTab == PointIncomeTab.ALL
        binding.layoutTabTask.isSelected = selectedTab == PointIncomeTab.TASK
        binding.layoutTabSign.isSelected = selectedTab == PointIncomeTab.SIGN
    }

    /**
     * 标题优先取交易类型名称，其次备注，都为空时按交易类型取默认文案
     */
    private fun resolveTitle(record: UserPointLogVO): String {
        val title = record.tradeTypeName
            .orEmpty()
            .ifBlank { record.remark.orEmpty() }
        if (title.isNotBlank()) return title

        // Only these five trade type codes have their own strings; any other or null type falls
        // back to the default title.
        return when (record.tradeType) {
            1001 -> getString(R.string.point_trade_type_1001)
            1002 -> getString(R.string.point_trade_type_1002)
            1003 -> getString(R.string.point_trade_type_1003)
            1004 -> getString(R.string.point_trade_type_1004)
            1005 -> getString(R.string.point_trade_type_1005)
            else -> getString(R.string.point_record_title_default)
        }
    }

    private fun setupRecyclerView() {
        recordAdapter = PointIncomeRecordAdapter(false)
        // Reset so that the first state after a new view is created fills the new adapter.
        lastRecords = null
        binding.rvRecords.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = recordAdapter
            // With no item animator, replacing the whole item list does not animate each change.
            itemAnimator = null
            setHasFixedSize(true)
        }
    }

    private fun setupRefreshLayout() {
        binding.refreshLayout.setLastRefreshTime(0L)
        binding.refreshLayout.setContentScrollTarget(binding.rvRecords)
        // Starts disabled until renderRecordState sees records and more pages.
        binding.refreshLayout.setLoadMoreEnabled(false)
        binding.refreshLayout.setOnRefreshListener {
            viewModel.refresh(isFirstLoad = true)
        }
        binding.refreshLayout.setOnLoadMoreListener {
            // Asks the view model for the next page only when hasMore is set; otherwise it ends
            // the load-more right away so the footer does not stay spinning.
            if (viewModel.state.value.hasMore) {
                viewModel.retryCurrentTab()
            } else {
                binding.refreshLayout.finishLoadMore(hasMore = false)
            }
        }
    }

    /**
     * 将创建时间拆分为日期(前10位)和时间(第11到19位)
     */
    private fun splitCreateTime(createTime: String?): Pair<String, String> {
        val normalized = createTime.orEmpty().replace('T', ' ')
        // After 'T' is replaced with a space, input of length 10 to 18 yields a date with an empty
        // time, shorter input yields two empty strings, and characters after position 19 are
        // dropped.
        val date = normalized.take(10).takeIf { normalized.length >= 10 }.orEmpty()
        val time = if (normalized.length >= 19) normalized.substring(11, 19) else ""
        return date to time
    }

    companion object
}
