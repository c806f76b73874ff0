/*
 * Shows the refund request of an issued flight order. The order and flight texts come from the
 * arguments that createArgs writes, and the tickets are loaded by the view model. While the view
 * is started, the screen renders the view model's ui state and reacts to its one-off effects.
 * Ticket rows change picks through the view model. The reason is held in the fragment and passed
 * to the view model as apply info when it is picked in a bottom dialog. On submit success, the
 * success screen's arguments are built from the same arguments, the picked tickets and the summed
 * fee.
 */
package com.dx.show.ui.fragments.home

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.flight.format.formatDecimal
import app.homefeed.LifeFlightRefundResultArgs
import app.homefeed.toBundle
import app.logging.setDebouncedClickListener
import app.toast.ToastHelper
import com.dx.show.R
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.viewmodel.FlightRefundUiState
import com.dx.show.app.viewmodel.LifeFlightRefundTicketOption
import com.dx.show.app.viewmodel.LifeFlightRefundViewModel
import com.dx.show.app.viewmodel.RefundUiEffect
import com.dx.show.databinding.DialogLifeFlightRefundReasonBinding
import com.dx.show.databinding.ItemLifeFlightRefundSubmitPageBinding
import com.dx.show.databinding.ItemLifeFlightRefundSubmitTicketBinding
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * The refund request of an issued flight order (nav id navigate_to_life_flight_refund): the order's tickets, of
 * which the refundable ones are picked, the reason picked in a dialog, the refund the server works out, and the
 * submit, which opens the refund success screen.
 */
class LifeFlightRefundFragment :
    BaseFragment<LifeFlightRefundViewModel, ItemLifeFlightRefundSubmitPageBinding>() {

    /** The reasons the user gives for a refund (apply type 1, reason types 1 to 4). */
    enum class RefundReason(val label: String) {
        /**
         * Entry order matters: applyReason sends ordinal + 1 as the reason type, so CANCEL_TRIP
         * sends 1 and OTHER sends 4. Reordering or inserting entries changes the types passed to
         * the view model.
         */
        CANCEL_TRIP("行程取消"),
        CHANGE_TIME("行程时间变更"),
        CHANGE_DESTINATION("目的地变更"),
        OTHER("其他原因"),
    }

    /** One ticket row: its passenger, whether it can be refunded and whether it is picked. */
    class RefundItem(val option: LifeFlightRefundTicketOption, private val fallbackName: String) {
        val isEnabled: Boolean get() = option.refundable
        val isChecked: Boolean get() = option.selected
        /**
         * A blank passenger name falls back to the text made in renderUiState from the ticket's
         * index; for example, the second ticket without a name gets the fallback for index 1.
         */
        fun text(): CharSequence = option.passengerName.ifBlank { fallbackName }
    }

    /**
     * Keeps the item it was last bound to; item() needs bind to have run first, because bound
     * stays null until then.
     */
    class ReasonHolder(val binding: ItemLifeFlightRefundSubmitTicketBinding) : RecyclerView.ViewHolder(binding.root) {
        private var bound: RefundItem? = null
        fun item(): RefundItem = bound!!
        fun bind(item: RefundItem) {
            bound = item
            binding.firstText.text = item.text()
            // The second line shows why the ticket can't be refunded, or shows its ticket id when
            // no such reason is given.
            binding.secondText.text = item.option.disabledReason.ifBlank { item.option.ticketId }
            binding.thirdText.setText(if (item.isChecked) R.string.life_flight_refund_ticket_checked else R.string.life_flight_refund_ticket_unchecked)
            // Tickets that can't be refunded are still listed, but at half opacity.
            binding.root.alpha = if (item.isEnabled) 1f else 0.5f
            binding.root.contentDescription = ItemDescriber(item)
        }
    }

    /** The ticket rows; a tap on an enabled row flips its pick in the view model. */
    class ReasonAdapter(private val onPick: (RefundItem, Boolean) -> Unit) : RecyclerView.Adapter<ReasonHolder>() {
        private var items: List<RefundItem> = emptyList()
        /**
         * Every submit replaces the whole list and redraws all rows, with no diffing, so each new
         * ui state rebinds every ticket.
         */
        fun submit(list: List<RefundItem>) {
            items = list
            notifyDataSetChanged()
        }
        /**
         * Hands the row and its wanted pick to onPick, which the fragment points at
         * viewModel.onTicketSelected.
         */
        fun onItemClick(item: RefundItem, checked: Boolean) = onPick(item, checked)
        override fun getItemCount(): Int = items.size
        /**
         * The click listener is set once per holder when it is created, and it gets the holder and
         * this adapter rather than a position.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReasonHolder =
            ReasonHolder(ItemLifeFlightRefundSubmitTicketBinding.inflate(LayoutInflater.from(parent.context), parent, false)).also { holder ->
                holder.itemView.setOnClickListener(ReasonItemClickListener(holder, this))
            }
        override fun onBindViewHolder(holder: ReasonHolder, position: Int) = holder.bind(items[position])
    }

    /** The reason dialog's views, laid out again once the dialog is shown. */
    class LayoutHolder(val binding: DialogLifeFlightRefundReasonBinding)

    /**
     * Lives as long as the fragment, not the view, which is why onDestroyView detaches it from the
     * RecyclerView.
     */
    private val adapter = ReasonAdapter { item, checked -> viewModel.onTicketSelected(item.option.ticketId, checked) }
    /**
     * The picked reason is kept here, not in the ui state; renderUiState shows its label, or the
     * hint while it is null.
     */
    private var reason: RefundReason? = null
    /**
     * The open reason dialog; it is kept so that reopening the dialog or destroying the view can
     * dismiss it first.
     */
    private var reasonDialog: Dialog? = null

    /**
     * Finds the view by id under the binding root on every call.
     */
    private fun text(id: Int): TextView = binding.root.findViewById(id)

    /**
     * Reads the argument "life_flight_refund_" + key, which matches the keys createArgs writes; a
     * missing bundle or key gives "".
     */
    private fun arg(key: String): String = arguments?.getString("life_flight_refund_$key").orEmpty()

    override fun initViews(savedInstanceState: Bundle?) {
        // Up to three lines with blanks removed: flight info, "dep → arr", and the two datetimes
        // joined by " - ". If dep_datetime is blank, the third line is just the arrival time; if
        // both are blank, that line is dropped. The city line is never blank because it always
        // holds the arrow.
        text(R.id.refund_flight_text).text = listOf(arg("flight_info"), "${arg("departure_city")} \u2192 ${arg("arrival_city")}",
            listOf(arg("dep_datetime"), arg("arr_datetime")).filter { it.isNotBlank() }.joinToString(" - "))
            .filter { it.isNotBlank() }.joinToString("\n")
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
        text(R.id.refund_back).setDebouncedClickListener { navigateUp() }
        text(R.id.refund_reason).setDebouncedClickListener { showReasonDialog() }
        // The outcome comes back as a RefundUiEffect, handled in renderEffect.
        text(R.id.refund_submit).setDebouncedClickListener { viewModel.submitRefund() }
        text(R.id.refund_rules).setDebouncedClickListener {
            // The rules screen gets the order id and the ids of every loaded ticket, picked or
            // not.
            navigateCurrent(
                R.id.refundRuleFragment,
                LifeFlightRefundRuleFragment.buildArguments(arg("order_id"), viewModel.uiState.value.ticketOptions.map { it.ticketId })
            )
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // The collectors run only while the view is at least STARTED; they are cancelled on
            // stop and started again on the next start.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                RefundCollectionScope(this@LifeFlightRefundFragment).launchCollectors(this)
            }
        }
    }

    override fun initData() {
        // Loads the tickets of the order id from the arguments, with an empty list as the second
        // argument.
        viewModel.loadTickets(arg("order_id"), emptyList())
    }

    override fun onDestroyView() {
        // The dialog is dismissed before the view goes, so it doesn't outlive the screen it
        // belongs to.
        reasonDialog?.dismiss()
        reasonDialog = null
        binding.recyclerView.adapter = null
        super.onDestroyView()
    }

    /** The name a ticket without one shows: its place among the passengers. */
    fun refundPassengerFallbackText(index: Int): String = getString(R.string.life_flight_refund_passenger_fallback, index + 1)

    fun renderUiState(state: FlightRefundUiState) {
        val fallback = FallbackTextReference(this)
        adapter.submit(state.ticketOptions.mapIndexed { index, option -> RefundItem(option, fallback(index)) })
        text(R.id.refund_reason).text = reason?.label ?: getString(R.string.life_flight_refund_reason_hint)
        // For each fee, totalRefundAmount is used, else refundAmount, else 0; for example, fees
        // with total 100.0 and with only refund 50.0 sum to 150.0.
        val fee = state.refundFees.sumOf { it.totalRefundAmount ?: it.refundAmount ?: 0.0 }
        // With no fees the amount text is empty rather than a zero amount.
        text(R.id.refund_fee).text = if (state.refundFees.isEmpty()) "" else getString(R.string.life_flight_refund_amount, fee.formatDecimal())
        // The submit button's enabled state and opacity both follow canSubmit.
        text(R.id.refund_submit).isEnabled = state.canSubmit
        text(R.id.refund_submit).alpha = if (state.canSubmit) 1f else 0.5f
    }

    fun renderEffect(effect: RefundUiEffect) {
        when (effect) {
            is RefundUiEffect.Toast -> ToastHelper.showToast(effect.message, effect.type)
            is RefundUiEffect.CloseWithError -> {
                // Shows the message and leaves the screen.
                ToastHelper.showMessage(effect.message)
                navigateUp()
            }
            is RefundUiEffect.SubmitSuccess -> {
                ToastHelper.showMessage(effect.message)
                val state = viewModel.uiState.value
                val fallback = FallbackTextReferenceAlt(this)
                // Only picked tickets (ids in state.ticketIds) give names. The fallback uses the
                // index among all tickets, so an unnamed third ticket gets the text for index 2.
                val names = state.ticketOptions.mapIndexedNotNull { index, option ->
                    if (option.ticketId in state.ticketIds) option.passengerName.ifBlank { fallback(index) } else null }
                val fee = state.refundFees.sumOf { it.totalRefundAmount ?: it.refundAmount ?: 0.0 }
                navigateCurrent(
                    R.id.refundSuccessFragment,
                    LifeFlightRefundResultArgs(
                        orderId = arg("order_id"),
                        orderNo = arg("order_no"),
                        flightName = arg("flight_info"),
                        depDatetime = arg("dep_datetime"),
                        arrDatetime = arg("arr_datetime"),
                        departureCity = arg("departure_city"),
                        arrivalCity = arg("arrival_city"),
                        flightText = text(R.id.refund_flight_text).text.toString(),
                        passengerName = names.joinToString("  "),
                        serviceText = reason?.label.orEmpty(),
                        estimatedRefundText = "\u00a5${fee.formatDecimal()}",
                        applyTime = effect.result.applyTime.orEmpty()
                    ).toBundle()
                )
            }
        }
    }

    /**
     * Each opening inflates a new dialog. picked starts at the current reason, and each option
     * gets its own listener sharing picked.
     */
    private fun showReasonDialog() {
        val dialogBinding = DialogLifeFlightRefundReasonBinding.inflate(layoutInflater)
        val picked = Ref.ObjectRef<RefundReason>()
        picked.element = reason
        dialogBinding.tvCancelTrip.setDebouncedClickListener(action = CancelTripReasonClick(picked, this, dialogBinding))
        dialogBinding.tvChangeTime.setDebouncedClickListener(action = ChangeTimeReasonClick(picked, this, dialogBinding))
        dialogBinding.tvChangeDestination.setDebouncedClickListener(action = ChangeDestinationReasonClick(picked, this, dialogBinding))
        dialogBinding.tvOther.setDebouncedClickListener(action = OtherReasonClick(picked, this, dialogBinding))
        // Only one reason dialog is open at a time: the previous one is dismissed before
        // reasonDialog is replaced.
        reasonDialog?.dismiss()
        reasonDialog = showBottomContentDialog(contentView = dialogBinding.root, onDismiss = {})
        dialogBinding.root.post(LayoutRequestRunnable(dialogBinding.root, LayoutHolder(dialogBinding)))
    }

    /**
     * Saves the reason, closes the dialog, sends apply type 1 with reason type ordinal + 1 and the
     * label, and then sets the reason text directly.
     */
    private fun applyReason(picked: RefundReason) {
        reason = picked
        reasonDialog?.dismiss()
        reasonDialog = null
        viewModel.updateApplyInfo(applyType = 1, reasonType = picked.ordinal + 1, reason = picked.label)
        text(R.id.refund_reason).text = picked.label
    }

    companion object {
        /** Keeps the pick in [ref] and hands it to the screen, which closes the dialog. */
        fun selectReason(
            ref: Ref.ObjectRef<RefundReason>,
            fragment: LifeFlightRefundFragment,
            binding: DialogLifeFlightRefundReasonBinding,
            reason: RefundReason
        ) {
            // The reason is written into the shared reference before the fragment applies it; the
            // dialog root is then disabled.
            ref.element = reason
            binding.root.isEnabled = false
            fragment.applyReason(reason)
        }

        /**
         * Writes the arguments that arg() reads back, each under the prefix life_flight_refund_.
         */
        fun createArgs(
            orderId: String,
            orderNo: String,
            flightInfo: String,
            depDateTime: String,
            arrDateTime: String,
            departureCity: String,
            arrivalCity: String,
            ticketInfo: String
        ): Bundle = Bundle().apply {
            putString("life_flight_refund_order_id", orderId)
            putString("life_flight_refund_order_no", orderNo)
            putString("life_flight_refund_flight_info", flightInfo)
            putString("life_flight_refund_dep_datetime", depDateTime)
            putString("life_flight_refund_arr_datetime", arrDateTime)
            putString("life_flight_refund_departure_city", departureCity)
            putString("life_flight_refund_arrival_city", arrivalCity)
            putString("life_flight_refund_ticket_info", ticketInfo)
        }
    }
}
