/*
 * Shows a task center screen with income totals, a horizontal check-in reward row and a vertical
 * daily task list, all driven by the view model's state flow. initData starts collecting state;
 * bindTaskCenterState then shows the loading, error or content view, builds the display content on
 * a background dispatcher, waits for both adapters to commit their lists and only then applies
 * text and visibility. displayContent, lastTaskCenter and adaptersCreated tie these steps together
 * and are reset in onDestroyView, so a recreated view rebuilds everything. The income show/hide
 * toggle survives recreation through the saved instance state.
 */
package com.dx.show.ui.fragments

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import app.model.CheckInDay
import app.model.DailyTaskItem
import app.model.DailyTaskType
import app.resources.DimenIds
import app.resources.DrawableIds
import app.resources.ResourceIds
import app.resources.StringIds
import app.toast.ToastHelper
import app.ui.common.TaskCenterDisplayContent
import app.ui.common.TaskCenterDisplayStrings
import app.ui.common.TaskDailyTaskTypeText
import com.dx.show.app.adapter.TaskCheckInRewardAdapter
import com.dx.show.app.adapter.TaskCheckInRewardSpacingDecoration
import com.dx.show.app.adapter.TaskDailyTaskAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.data.model.entities.DailySignRewardVO
import com.dx.show.app.data.model.entities.DailyTaskItemVO
import com.dx.show.app.data.model.entities.TaskCenterVO
import com.dx.show.app.viewmodel.TaskCenterEvent
import com.dx.show.app.viewmodel.TaskCenterUiState
import com.dx.show.app.viewmodel.TaskCenterViewModel
import com.dx.show.databinding.FragmentTaskCenterBinding
import app.logging.setDebouncedClickListener
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest

class TaskCenterFragment : BaseFragment<TaskCenterViewModel, FragmentTaskCenterBinding>() {

    override fun isLazyLoadEnabled(): Boolean = false

    companion object {
        /**
         * Bundle key that saves the income show/hide toggle across recreation.
         */
        private const val ARG_INCOME_VISIBLE = "task_center_income_visible"

        private const val GONE = View.GONE
    }

    override fun shouldAutoShowTeenMode(): Boolean = true

    private lateinit var checkInRewardAdapter: TaskCheckInRewardAdapter
    private lateinit var dailyTaskAdapter: TaskDailyTaskAdapter
    /**
     * Paddings captured from the layout at view creation, so inset padding is computed from the
     * original values instead of piling up on each insets pass.
     */
    private var headerPaddingTop = 0
    private var contentPaddingBottom = 0

    /**
     * Guards the lateinit adapters: while false, neither adapter may be touched.
     */
    private var adaptersCreated = false
    /**
     * Last snapshot bound to the views, so a re-emitted equal state (for example after resuming)
     * skips the whole rebuild.
     */
    private var lastTaskCenter: TaskCenterVO? = null

    /**
     * Formatted content currently on screen; null until the first successful bind, which keeps the
     * income badge and check-in button disabled.
     */
    private var displayContent: TaskCenterDisplayContent? = null

    private var incomeVisible = true

    override fun initViews(savedInstanceState: Bundle?) {
        // A saved value wins over the default true; with no bundle the field keeps its current
        // value.
        incomeVisible = savedInstanceState?.getBoolean(ARG_INCOME_VISIBLE, incomeVisible) ?: incomeVisible
        headerPaddingTop = binding.layoutHeader.paddingTop
        contentPaddingBottom = binding.scrollView.paddingBottom
        setupClickListeners()
        observeEvents()
        setupInsetListener()
    }

    override fun initData() {
        observeState()
        // Loads only once per view model, so returning to this fragment reuses state that is
        // already loaded.
        if (!viewModel.state.value.hasLoaded) {
            viewModel.loadTaskCenter()
        }
    }

    override fun onResume() {
        super.onResume()
        // Layout is frozen in onPause and resumed here, matching the RESUMED window during which
        // state is collected.
        binding.rvCheckInRewards.suppressLayout(false)
        binding.rvDailyTasks.suppressLayout(false)
    }

    override fun onPause() {
        binding.rvCheckInRewards.suppressLayout(true)
        binding.rvDailyTasks.suppressLayout(true)
        super.onPause()
    }

    override fun onDestroyView() {
        // Detaching the adapters and resetting these fields makes the next view create fresh
        // adapters and bind again, even if the state has not changed.
        binding.rvCheckInRewards.adapter = null
        binding.rvDailyTasks.adapter = null
        adaptersCreated = false
        lastTaskCenter = null
        displayContent = null
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(ARG_INCOME_VISIBLE, incomeVisible)
        super.onSaveInstanceState(outState)
    }

    private fun setupClickListeners() {
        binding.layoutBack.setDebouncedClickListener { navigateUp() }
        // Flips the mask flag and redraws the amounts; before content exists refreshIncomeViews
        // returns early, so only the flag changes.
        binding.layoutTotalBadge.setDebouncedClickListener {
            incomeVisible = !incomeVisible
            refreshIncomeViews()
        }
        binding.tvRecord.setDebouncedClickListener { navigateToPage(ResourceIds.recordLabel) }
        binding.btnCheckIn.setDebouncedClickListener { viewModel.signIn() }
        binding.layoutTaskCenterError.setDebouncedClickListener { viewModel.loadTaskCenter() }
    }

    private fun observeEvents() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Events are collected while STARTED, while state waits for RESUMED, so toasts can
            // still show during the short window before resume.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.events.collect { event ->
                    when (event) {
                        is TaskCenterEvent.ToastEvent -> ToastHelper.showToast(event.message, event.type)
                    }
                }
            }
        }
    }

    private fun setupInsetListener() {
        collectEventFlow { insets ->
            applyHeaderPadding(binding.layoutHeader, headerPaddingTop, insets.top)
            applyNavigationBarPadding(
                insets.bottom, binding.scrollView, contentPaddingBottom
            )
        }
    }

    private fun observeState() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // collectLatest cancels a binding that is still running (including its background
                // build or adapter wait) when a newer state arrives.
                viewModel.state.collectLatest { uiState -> bindTaskCenterState(uiState) }
            }
        }
    }

    private suspend fun bindTaskCenterState(uiState: TaskCenterUiState) {
        // Loading shows only when nothing is loaded yet or a load is running with no data; a
        // refresh over existing data keeps the old content visible.
        if (!uiState.hasLoaded || (uiState.isLoading && uiState.taskCenter == null)) {
            setLoadingState(true)
            return
        }

        // Loaded but no data means a failed load: income shows placeholders, both cards hide and
        // the error layout, which retries when tapped, appears.
        val taskCenter = uiState.taskCenter ?: run {
            setLoadingState(false)
            binding.statText14.setText(StringIds.incomePlaceholder)
            binding.statText10.setText(StringIds.incomePlaceholder)
            binding.statText4.setText(StringIds.incomePlaceholder)
            binding.layoutCheckInCard.visibility = GONE
            binding.layoutDailyTasksCard.visibility = GONE
            binding.layoutTaskCenterError.visibility = View.VISIBLE
            return
        }

        if (lastTaskCenter == taskCenter) return

        // Strings are resolved on the main thread from the fragment's resources, so the
        // Default-dispatcher block below works only with plain strings and the VO.
        val displayStrings = buildStrings()
        val displayContent = withContext(Dispatchers.Default) {
            buildContent(taskCenter, displayStrings)
        }

        ensureAdapters()
        submitContent(displayContent)
        applyContent(displayContent)
        // Recorded only after submit and apply finish, so a binding cancelled midway is not
        // treated as shown.
        lastTaskCenter = taskCenter
    }

    private fun ensureAdapters() {
        if (adaptersCreated) return
        adaptersCreated = true
        checkInRewardAdapter = TaskCheckInRewardAdapter()
        dailyTaskAdapter = TaskDailyTaskAdapter()
        setupCheckInList()
        setupDailyTaskList()
    }

    // Suspends until both adapters have committed their new lists.
    private suspend fun submitContent(content: TaskCenterDisplayContent) {
        // Each commit callback lowers the counter; the second one resumes the caller. isActive
        // stops a resume after collectLatest has cancelled this binding.
        suspendCancellableCoroutine { continuation ->
            var pendingCount = 2
            val finishIfReady = {
                pendingCount -= 1
                if (pendingCount == 0 && continuation.isActive) {
                    continuation.resume(Unit)
                }
            }

            checkInRewardAdapter.submitList(content.checkInRewardItems) {
                finishIfReady()
            }
            dailyTaskAdapter.submitList(content.dailyTaskItems) {
                finishIfReady()
            }
        }
    }

    private fun applyContent(content: TaskCenterDisplayContent) {
        // Assigned first because setLoadingState and refreshIncomeViews below read displayContent
        // to enable the badge and button and fill the amounts.
        this.displayContent = content
        setLoadingState(false)
        refreshIncomeViews()
        binding.statText1.text = content.continuousSignCountText

        binding.btnCheckIn.apply {
            // Signed today disables the button and swaps its label, overriding the enabled state
            // set by setLoadingState.
            isEnabled = !content.signedToday
            setText(if (content.signedToday) StringIds.checkedIn else StringIds.checkIn)
        }

        binding.layoutCheckInCard.visibility =
            if (content.checkInRewardItems.isNotEmpty()) android.view.View.VISIBLE else GONE
        binding.layoutDailyTasksCard.visibility =
            if (content.dailyTaskItems.isEmpty()) GONE else android.view.View.VISIBLE
        // Runs after the new list is committed, so itemCount reflects the new rewards.
        updateCheckInSpacing()
    }

    private fun setLoadingState(loading: Boolean) {
        // Every call hides the error layout; only the null-data branch of bindTaskCenterState
        // shows it again afterwards.
        binding.layoutTaskCenterError.visibility = GONE
        binding.checkInLoading.root.visibility =
            if (loading) android.view.View.VISIBLE else GONE
        binding.dailyTasksLoading.root.visibility =
            if (loading) android.view.View.VISIBLE else GONE
        binding.rvCheckInRewards.visibility =
            if (loading) android.view.View.INVISIBLE else android.view.View.VISIBLE
        binding.rvDailyTasks.visibility =
            if (loading) GONE else android.view.View.VISIBLE
        val hasDisplayContent = displayContent != null
        binding.layoutTotalBadge.isEnabled = !loading && hasDisplayContent
        binding.btnCheckIn.isEnabled = !loading &&
            hasDisplayContent &&
            !(displayContent?.signedToday ?: false)
        // While loading, both cards are forced visible so their loading placeholders can show,
        // undoing the GONE set by the error branch.
        if (loading) {
            binding.layoutCheckInCard.visibility = android.view.View.VISIBLE
            binding.layoutDailyTasksCard.visibility = android.view.View.VISIBLE
        }
    }

    private fun refreshIncomeViews() {
        val content = displayContent ?: return
        // Masked values use a fixed string; the icon switches between the shown and hidden
        // drawables to match.
        binding.statText14.text = if (incomeVisible) content.totalIncomeText else "*****"
        binding.statText10.text = if (incomeVisible) content.taskIncomeText else "*****"
        binding.statText4.text = if (incomeVisible) content.signIncomeText else "*****"
        binding.closeIcon.setImageResource(
            if (incomeVisible) {
                DrawableIds.incomeShown
            } else {
                DrawableIds.incomeHidden
            }
        )
    }

    private fun setupCheckInList() {
        binding.rvCheckInRewards.apply {
            layoutManager = LinearLayoutManager(
                requireContext(),
                LinearLayoutManager.HORIZONTAL,
                false
            )
            adapter = checkInRewardAdapter
            itemAnimator = null
            addItemDecoration(TaskCheckInRewardSpacingDecoration())
            setHasFixedSize(true)
            // Recomputes margins only when the width changes, which also covers the first real
            // layout, since updateCheckInSpacing exits while width is 0.
            addOnLayoutChangeListener { _, left, _, right, _, oldLeft, _, oldRight, _ ->
                if (right - left != oldRight - oldLeft) {
                    updateCheckInSpacing()
                }
            }
        }
    }

    private fun setupDailyTaskList() {
        binding.rvDailyTasks.apply {
            layoutManager = LinearLayoutManager(
                requireContext(),
                LinearLayoutManager.VERTICAL,
                false
            )
            adapter = dailyTaskAdapter
            itemAnimator = null
            // Not a fixed size because the vertical list grows with the number of task rows inside
            // the scroll view.
            setHasFixedSize(false)
        }
    }

    // Centers the check-in row by splitting the leftover width between the list's start and end margins.
    private fun updateCheckInSpacing() {
        val layout = binding.layoutCheckInCard
        val containerWidth = layout.width
        // A card that has not been measured has no usable width, so the margins are left as they
        // are.
        if (containerWidth <= 0) return

        val contentWidth = containerWidth - layout.paddingLeft - layout.paddingRight
        val itemCount = checkInRewardAdapter.itemCount
        val iconWidth = resources.getDimensionPixelSize(DimenIds.checkInItemWidth)
        val remainingSpace = (contentWidth - (iconWidth * itemCount))
            .coerceAtLeast(0)
        // Only the remainder that cannot be divided evenly over the itemCount - 1 gaps goes to the
        // margins. Example: content 1000 px, 7 icons of 130 px leave 90, and 90 % 6 = 0, so both
        // margins are 0; with 95 left, 95 % 6 = 5 gives start 2 and end 3.
        val totalSpacing = if (itemCount > 1) remainingSpace % (itemCount - 1) else 0
        val horizontalMargin = totalSpacing / 2
        val trailingMargin = totalSpacing - horizontalMargin

        binding.rvCheckInRewards.run {
            val params = layoutParams as ViewGroup.MarginLayoutParams
            // Layout params are reassigned only on a real change, because that assignment requests
            // a new layout; decorations are still invalidated on every call.
            if (params.marginStart != horizontalMargin || params.marginEnd != trailingMargin) {
                params.marginStart = horizontalMargin
                params.marginEnd = trailingMargin
                layoutParams = params
            }
            invalidateItemDecorations()
        }
    }

    private fun buildContent(
        taskCenter: TaskCenterVO,
        strings: TaskCenterDisplayStrings
    ): TaskCenterDisplayContent {
        val checkInRewards = taskCenter.signRewards.orEmpty()
        val continuousSignCount = taskCenter.continuousSignCount
        // Only an explicit true counts, so null is treated as not signed.
        val signedToday = taskCenter.signedToday == true

        return TaskCenterDisplayContent(
            totalIncomeText = formatAmount(taskCenter.totalIncome),
            taskIncomeText = formatAmount(taskCenter.taskIncome),
            signIncomeText = formatAmount(taskCenter.signIncome),
            continuousSignCountText = strings.formatDayCount(
                continuousSignCount?.coerceAtLeast(0) ?: 0
            ),
            signedToday = signedToday,
            checkInRewardItems = buildCheckInItems(
                rewards = checkInRewards,
                showNextTip = signedToday,
                strings = strings
            ),
            dailyTaskItems = buildDailyTaskRows(
                tasks = taskCenter.dailyTasks.orEmpty(),
                strings = strings
            )
        )
    }

    private fun formatAmount(amount: Double?): String {
        // Null becomes 0, rounds half-up to two places, then drops trailing zeros: 12.5 gives
        // "12.5", 3.456 gives "3.46" and 3.0 gives "3".
        return BigDecimal.valueOf(amount ?: 0.0)
            .setScale(2, RoundingMode.HALF_UP)
            .stripTrailingZeros()
            .toPlainString()
    }

    private fun buildStrings(): TaskCenterDisplayStrings {
        return TaskCenterDisplayStrings(
            dayCountFormat = getString(StringIds.dayCountFormat),
            checkedIn = getString(StringIds.checkedIn),
            nextAvailable = getString(StringIds.nextAvailable),
            completed = getString(StringIds.completed),
            taskTypeTexts = DailyTaskType.values().associateWith { type ->
                TaskDailyTaskTypeText(
                    title = getString(type.titleRes),
                    desc = getString(type.descRes),
                    button = getString(type.buttonRes)
                )
            }
        )
    }

    private fun buildCheckInItems(
        rewards: List<DailySignRewardVO>,
        showNextTip: Boolean,
        strings: TaskCenterDisplayStrings
    ): List<CheckInDay> {
        // The "next" tip is considered only after today's check-in; otherwise no index matches.
        val nextIndex = if (showNextTip) findNextSignIndex(rewards) else -1
        return rewards.mapIndexed { index, item ->
            val dayNo = item.dayNo ?: (index + 1)
            // Signed days show only the checked-in label; every other day shows its day, reward
            // and possibly the next tip.
            if (item.signed == true) {
                CheckInDay.CheckedDay(
                    id = encodeCheckInId(index, dayNo),
                    statusText = strings.checkedIn
                )
            } else {
                CheckInDay.UncheckedDay(
                    id = encodeCheckInId(index, dayNo),
                    dayText = strings.formatDayCount(dayNo.coerceAtLeast(0)),
                    rewardText = formatAmount(item.rewardAmount),
                    nextText = if (index == nextIndex) strings.nextAvailable else null
                )
            }
        }
    }

    private fun buildDailyTaskRows(
        tasks: List<DailyTaskItemVO>,
        strings: TaskCenterDisplayStrings
    ): List<DailyTaskItem> {
        // Sorts by sort and then by tradeType, with nulls sorting last through Int.MAX_VALUE.
        val sortedTasks = tasks.sortedWith(
            compareBy<DailyTaskItemVO> { it.sort ?: Int.MAX_VALUE }
                .thenBy { it.tradeType ?: Int.MAX_VALUE }
        )

        return sortedTasks.mapIndexedNotNull { index, item ->
            val taskType = DailyTaskType.fromTradeType(item.tradeType) ?: return@mapIndexedNotNull null
            val typeText = strings.taskTypeTexts[taskType] ?: return@mapIndexedNotNull null
            DailyTaskItem(
                id = encodeTaskId(index, taskType.tradeType),
                taskType = taskType,
                title = item.taskName.orEmpty().ifBlank { typeText.title },
                desc = item.taskDesc.orEmpty().ifBlank { typeText.desc },
                rewardText = formatAmount(item.rewardAmount),
                buttonText = buttonText(
                    task = item,
                    typeText = typeText,
                    strings = strings
                ),
                completed = item.completed == true,
                completeCount = item.completeCount ?: 0,
                dailyLimit = item.dailyLimit ?: 0,
                actionType = item.actionType.orEmpty(),
                actionPath = item.actionPath.orEmpty(),
                showDivider = true
            )
        }.let { rows ->
            rows.mapIndexed { rowIndex, row ->
                row.copy(showDivider = rowIndex != rows.lastIndex)
            }
        }
    }

    private fun buttonText(
        task: DailyTaskItemVO,
        typeText: TaskDailyTaskTypeText,
        strings: TaskCenterDisplayStrings
    ): String {
        // Completion wins over any server button text; blank server text falls back to the type's
        // default label.
        return when {
            task.completed == true -> strings.completed
            task.buttonText.isNullOrBlank() -> typeText.button
            else -> task.buttonText
        }
    }

    private fun findNextSignIndex(rewards: List<DailySignRewardVO>): Int {
        // Lists of two or fewer rewards never get a next tip.
        if (rewards.size <= 2) return -1

        // An explicit next flag takes priority; otherwise the entry after the current one is
        // chosen, wrapping around: with 7 rewards and current at index 6, the next is index 0.
        val nextFlagIndex = rewards.indexOfFirst { it.next == true }
        if (nextFlagIndex >= 0) return nextFlagIndex

        val currentIndex = rewards.indexOfFirst { it.current == true }
        if (currentIndex >= 0) {
            return (currentIndex + 1) % rewards.size
        }

        return -1
    }

    // Stable item ids derived from position and day / trade type.
    private fun encodeCheckInId(index: Int, dayNo: Int): Int = dayNo * 100 + index

    /**
     * Example: trade type 5 at sorted index 1 gives 5001; check-in day 3 at index 2 gives 302.
     */
    private fun encodeTaskId(index: Int, tradeType: Int): Int = tradeType * 1000 + index
}
