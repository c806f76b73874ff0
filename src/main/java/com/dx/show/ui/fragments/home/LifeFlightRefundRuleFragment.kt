/*
 * Shows the refund and change rules for a flight order. initViews reads the order id and ticket
 * ids from the arguments, shows a skeleton over the scroll content, wires the three close triggers
 * and pads the bottom bar for the navigation bar inset. initData asks the view model to load rules
 * with those ids. onViewModelBound collects view-model state while the view is started, and
 * handleRuleState swaps the skeleton for either the error message or the text from buildRuleText.
 * initViews must run before initData, since ruleArgs is set there.
 */
package com.dx.show.ui.fragments.home

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.data.model.entities.FlightRefundRuleVO
import com.dx.show.app.viewmodel.LifeFlightRefundRuleUiState as FlightRefundRuleUiState
import com.dx.show.app.viewmodel.LifeFlightRefundRuleViewModel
import com.dx.show.databinding.FragmentLifeFlightRefundRuleBinding
import kotlinx.coroutines.launch
import app.resources.LayoutIds2
import app.resources.ResourceIds2
import app.logging.setDebouncedClickListener

/**
 * 机票退改规则弹窗。
 *
 * 调用方通过 [buildArguments] 传入订单号与 ticketId 列表，每条退改规则按票各占一段展示。
 */
class LifeFlightRefundRuleFragment : BaseFragment<LifeFlightRefundRuleViewModel, FragmentLifeFlightRefundRuleBinding>() {

// region Companion
    companion object {

        /**
         * Ids are trimmed and blank ones dropped, so [" A1 ", "", "B2"] is stored as ["A1", "B2"];
         * the keys must match the ones read in createRuleArgs.
         */
        fun buildArguments(orderId: String, ticketIds: List<String>): Bundle {
            return Bundle().apply {
                putString("life_flight_refund_rule_order_id", orderId)
                putStringArrayList(
                    "life_flight_refund_rule_ticket_ids",
                    ArrayList(ticketIds.map { it.trim() }.filter { it.isNotBlank() }),
                )
            }
        }
    }
// endregion

// region Fields
    private val allowSwipeBack: Boolean = true
    private var hasBottomNav: Boolean = false
    /**
     * Set in initViews; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var ruleArgs: RuleArgs
    private var bottomPadding: Int = 0
// endregion

// region Overrides
    override fun initViews(savedInstanceState: Bundle?) {

        this.ruleArgs = createRuleArgs()
        // The bar's padding from layout is kept as the base value passed along with every inset
        // update.
        this.bottomPadding = binding.layoutRuleBottomBar.paddingBottom
        showSnapshot(
            binding.layoutRuleSnapshotLoading,
            LayoutIds2.skeleton_life_flight_refund_rule,
            binding.scrollRuleContent,
        )

        binding.viewRefundRuleDismissArea.setDebouncedClickListener { onCloseRequested() }
        binding.ivClose.setDebouncedClickListener { onCloseRequested() }
        binding.tvGotIt.setDebouncedClickListener { onCloseRequested() }

        collectEventFlow { insets ->
            applyNavigationBarPadding(insets.bottom, binding.layoutRuleBottomBar, bottomPadding)
        }
    }

    override fun initData() {
        viewModel.loadRefundRules(ruleArgs.orderId, ruleArgs.ticketIds)
    }

    override fun onViewModelBound() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is cancelled when the view drops below STARTED and starts again on
            // return, so the text is not set while the view is stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { state -> handleRuleState(state) }
            }
        }
    }

    fun isSwipeBackAllowed(): Boolean = allowSwipeBack

    fun isBottomNavVisible(): Boolean = hasBottomNav
// endregion

// region Functions
    private fun handleRuleState(state: FlightRefundRuleUiState) {

        // Loading or not-yet-loaded states are ignored, which keeps the skeleton visible until a
        // result arrives.
        if (state.isLoading || !state.hasLoaded) return

        hideSnapshotIfNeeded()
        // A non-blank error message wins over any rules that came with it.
        binding.tvRuleBody.text = when {
            state.errorMessage.isNotBlank() -> state.errorMessage
            else -> buildRuleText(state.rules)
        }
    }

    fun buildRuleText(rules: List<FlightRefundRuleVO>): String {

        val builder = StringBuilder()
        // The ticket number uses the list index, so skipped rules still count: if the first rule
        // has no text, the second still shows as ticket 2.
        rules.forEachIndexed { index, rule ->
            // 退、改、签均为空时，退回展示整段规则文本
            val contents = listOf(
                getString(ResourceIds2.life_flight_refund_rule_refund_label) to rule.refundRule.trimOrEmpty(),
                getString(ResourceIds2.life_flight_refund_rule_change_label) to rule.changeRule.trimOrEmpty(),
                getString(ResourceIds2.life_flight_refund_rule_endorse_label) to rule.endorseRule.trimOrEmpty(),
            ).filter { it.second.isNotBlank() }.ifEmpty {
                // Refund, change and endorse lines are shown only if at least one is non-blank;
                // otherwise the whole rule text is used, and if that is blank too the ticket is
                // skipped.
                listOf(getString(ResourceIds2.life_flight_refund_rule_full_label) to rule.ruleText.trimOrEmpty())
                    .filter { it.second.isNotBlank() }
            }
            if (contents.isEmpty()) return@forEachIndexed

            // Tickets are separated by a blank line, and nothing comes before the first one.
            if (builder.isNotEmpty()) builder.append("\n\n")
            val ticketLabel = getString(ResourceIds2.life_flight_refund_rule_ticket_label, index + 1)
            builder.append(ticketLabel)
            val ticketIdSuffix = rule.ticketId.trimOrEmpty()
            if (ticketIdSuffix.isNotBlank()) {
                builder.append("  ").append(ticketIdSuffix)
            }
            contents.forEach { (label, value) ->
                builder.append('\n').append(label).append("：").append(value)
            }
        }
        // If no rule produced text, including an empty list, the empty hint is shown instead.
        return builder.toString().ifBlank { getString(ResourceIds2.life_flight_refund_rule_empty_hint) }
    }

    private fun onCloseRequested() {
        navigateUp()
    }

    /**
     * Null becomes an empty string, so blank checks need no null handling.
     */
    private fun String?.trimOrEmpty(): String = this?.trim().orEmpty()

    private fun createRuleArgs(): RuleArgs {
        // Missing arguments give an empty order id and an empty ticket list, not a crash.
        val args = arguments ?: Bundle.EMPTY
        return RuleArgs(
            orderId = args.getString("life_flight_refund_rule_order_id") ?: "",
            ticketIds = args.getStringArrayList("life_flight_refund_rule_ticket_ids") ?: emptyList(),
        )
    }
// endregion

// region Nested
    private data class RuleArgs(
        val orderId: String,
        val ticketIds: List<String>,
    )
// endregion
}
