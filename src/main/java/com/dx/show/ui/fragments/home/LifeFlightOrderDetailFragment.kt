/*
 * Shows one flight order, painting first from arguments stored under a shared key prefix and then
 * from LifeFlightOrderDetailViewModel's detail, where each blank detail field falls back to the
 * argument value. Views are looked up by id in the binding's root. renderUiState fills the flight,
 * order number, passengers and price, while renderLayoutState sets which actions show and whether
 * they are enabled. Payment runs through PaymentActivity, and an OK result asks the view model to
 * refresh the order.
 */
package com.dx.show.ui.fragments.home

import com.dx.show.app.data.model.entities.FlightOrderCreateVO
import com.dx.show.app.viewmodel.FlightInsuranceProductDraft
import com.dx.show.app.viewmodel.FlightOrderPassengerDraft
import com.dx.show.app.viewmodel.FlightOrderQuery
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.flight.format.formatDecimal
import app.logging.setDebouncedClickListener
import app.toast.ToastHelper
import com.dx.show.R
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.data.model.entities.FlightConfirmResultVO
import com.dx.show.app.viewmodel.LifeFlightOrderDetailEvent
import com.dx.show.app.viewmodel.LifeFlightOrderDetailLayoutState
import com.dx.show.app.viewmodel.LifeFlightOrderDetailText
import com.dx.show.app.viewmodel.LifeFlightOrderDetailUiState
import com.dx.show.app.viewmodel.LifeFlightOrderDetailViewModel
import com.dx.show.databinding.LayoutLifeFlightOrderDetailSnapshotLoadingBinding
import com.dx.show.ui.activities.PaymentActivity
import kotlinx.coroutines.launch

/**
 * A flight order's detail (nav id orderDetailDestination): its status and tip, the flight, the passengers and the
 * price, and the actions its status allows: cancel and pay while it waits for payment, refund once issued, rebook.
 * The view model polls the detail; its states and events reach the screen through StateCollectJob,
 * SecondaryStateJob and UiEventJob. The arguments (buildArgs, or the order list's keys) show the flight until the
 * detail arrives.
 */
class LifeFlightOrderDetailFragment :
    BaseFragment<LifeFlightOrderDetailViewModel, LayoutLifeFlightOrderDetailSnapshotLoadingBinding>() {

    /**
     * Created as a field, so the launcher is registered before the fragment is created; every
     * result is reported with the order_detail source.
     */
    private val paymentLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        PaymentActivity.reportResult(result.resultCode, result.data, "order_detail")
        // Paid or not, the server says what the order is now.
        if (result.resultCode == Activity.RESULT_OK) viewModel.refreshOrder()
    }

    /**
     * Looks the view up in the root on every call rather than caching it.
     */
    private fun text(id: Int): TextView = binding.root.findViewById(id)

    /**
     * Every key carries the life_flight_order_detail_ prefix, so arg("order_no") reads
     * life_flight_order_detail_order_no; a missing key or missing arguments give an empty string.
     */
    private fun arg(key: String): String = arguments?.getString("life_flight_order_detail_$key").orEmpty()

    override fun initViews(savedInstanceState: Bundle?) {
        // The arguments fill the flight text before the detail loads.
        text(R.id.order_detail_flight).text = flightText(arg("flight_name"), arg("departure_city"), arg("arrival_city"),
            arg("dep_datetime"), arg("arr_datetime"))
        text(R.id.order_detail_order_no).text = arg("order_no")
        text(R.id.order_detail_back).setDebouncedClickListener { navigateUp() }
        // The order number is read from the view at tap time, so the copy picks up the detail's
        // number once it has replaced the argument.
        val copy = CopyTextReference(this)
        text(R.id.order_detail_order_no).setDebouncedClickListener { copy(text(R.id.order_detail_order_no).text.toString()) }
        text(R.id.order_detail_cancel).setDebouncedClickListener {
            // Cancelling asks for confirmation first, while pay goes straight to the view model.
            showConfirmDialog(getString(R.string.life_flight_order_cancel_confirm_title), getString(R.string.cancel_order_button)) {
                viewModel.cancelOrder()
            }
        }
        text(R.id.order_detail_pay).setDebouncedClickListener { viewModel.confirmPayment() }
        text(R.id.order_detail_refund).setDebouncedClickListener { openRefund() }
        text(R.id.order_detail_rebook).setDebouncedClickListener { navigateTo(R.id.rebookDestination) }
        text(R.id.order_detail_status_action).setDebouncedClickListener { navigateTo(R.id.rebookDestination) }
        viewLifecycleOwner.lifecycleScope.launch {
            // The three collectors are children of one STARTED block, so they stop together when
            // the view stops and restart together.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { StateCollectJob() }
                launch { SecondaryStateJob() }
                launch { UiEventJob() }
            }
        }
    }

    override fun initData() {
        // Loads by order id, and falls back to the order number when no id was passed.
        viewModel.loadOrder(arg("order_id").ifBlank { arg("order_no") })
    }

    fun renderUiState(state: LifeFlightOrderDetailUiState) {
        // The order number shows even before any detail arrives, falling back to the argument
        // value.
        text(R.id.order_detail_order_no).text = state.displayOrderIdText.ifBlank { arg("order_no") }
        // Without a detail, the argument values stay on screen.
        val detail = state.detail ?: return
        // Only the first segment is shown.
        val segment = detail.segments?.firstOrNull()
        text(R.id.order_detail_flight).text = flightText(
            segment?.flyNo.orEmpty().ifBlank { arg("flight_name") },
            segment?.depName.orEmpty().ifBlank { segment?.depCode.orEmpty() }.ifBlank { arg("departure_city") },
            segment?.arrName.orEmpty().ifBlank { segment?.arrCode.orEmpty() }.ifBlank { arg("arrival_city") },
            segment?.depDatetime.orEmpty().ifBlank { arg("dep_datetime") },
            segment?.arrDatetime.orEmpty().ifBlank { arg("arr_datetime") }
        )
        // Passengers without a name are skipped, and the remaining names are joined with two
        // spaces.
        text(R.id.order_detail_passengers).text = detail.passengers.orEmpty().mapNotNull { it.name }.joinToString("  ")
        // The price falls back from totalPayPrice to payPrice to totalPrice; when all three are
        // null, the price line is empty.
        val price = detail.totalPayPrice ?: detail.payPrice ?: detail.totalPrice
        text(R.id.order_detail_price).text = price?.let { "\u00a5${it.formatDecimal()}" }.orEmpty()
    }

    fun renderLayoutState(state: LifeFlightOrderDetailLayoutState) {
        text(R.id.order_detail_status).text = textOf(state.statusText)
        text(R.id.order_detail_status_tip).text = textOf(state.statusTip)
        text(R.id.order_detail_status_action).apply {
            isVisible = state.statusActionVisible
            setText(state.statusActionTextRes)
        }
        // The whole action bar hides when no action is visible.
        binding.root.findViewById<android.view.View>(R.id.order_detail_actions).isVisible = state.isAnyActionVisible
        text(R.id.order_detail_cancel).apply {
            // Cancel and pay show together under one flag, while each has its own text, enabled
            // state and alpha.
            isVisible = state.payActionsVisible
            setText(state.cancelOrderTextRes)
            isEnabled = state.cancelOrderEnabled
            alpha = state.cancelOrderAlpha
        }
        text(R.id.order_detail_pay).apply {
            isVisible = state.payActionsVisible
            setText(state.payNowTextRes)
            isEnabled = state.payNowEnabled
            alpha = state.payNowAlpha
        }
        text(R.id.order_detail_rebook).isVisible = state.rebookActionVisible
        text(R.id.order_detail_refund).isVisible = state.refundActionVisible
    }

    private fun textOf(text: LifeFlightOrderDetailText): String =
        if (text.arg != null) getString(text.resId, text.arg) else getString(text.resId)

    private fun flightText(flight: String, from: String, to: String, depart: String, arrive: String): String =
        listOf(flight, listOf(from, to).filter { it.isNotBlank() }.joinToString(" \u2192 "), listOf(depart, arrive).filter { it.isNotBlank() }.joinToString(" - "))
            .filter { it.isNotBlank() }.joinToString("\n")

    fun copyText(text: String) {
        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The text is copied as plain text under the clip label order, and a toast confirms it.
        clipboard.setPrimaryClip(ClipData.newPlainText("order", text))
        ToastHelper.showInfoToast(getString(R.string.life_flight_order_no_copied))
    }

    /**
     * A blank message falls back to the event's string resource.
     */
    fun toastMessage(event: LifeFlightOrderDetailEvent.Toast): String = event.message.ifBlank { getString(event.messageRes) }

    fun closeErrorMessage(event: LifeFlightOrderDetailEvent.CloseWithError): String = getString(event.messageRes)

    fun shouldFinishAfterError() {
        navigateUp()
    }

    fun openPayment(result: FlightConfirmResultVO) {
        val state = viewModel.uiState.value
        // The amount falls back from the confirm result to the detail, then to the argument.
        // Bundle.getDouble returns 0.0 for a missing key, so the final 0.0 applies only when there
        // are no arguments at all.
        val amount = result.totalPayPrice ?: state.detail?.totalPayPrice ?: arguments?.getDouble("life_flight_order_detail_pay_price") ?: 0.0
        paymentLauncher.launch(PaymentActivity.createIntent(requireContext(), amount, state.displayOrderId))
    }

    private fun openRefund() {
        val state = viewModel.uiState.value
        // The refund passes airport codes for the cities, whereas renderUiState prefers names;
        // blank values fall back to the arguments.
        val segment = state.detail?.segments?.firstOrNull()
        navigateCurrent(
            R.id.navigate_to_life_flight_refund,
            LifeFlightRefundFragment.createArgs(
                orderId = state.displayOrderId,
                orderNo = state.displayOrderId,
                flightInfo = segment?.flyNo.orEmpty().ifBlank { arg("flight_name") },
                depDateTime = segment?.depDatetime.orEmpty().ifBlank { arg("dep_datetime") },
                arrDateTime = segment?.arrDatetime.orEmpty().ifBlank { arg("arr_datetime") },
                departureCity = segment?.depCode.orEmpty().ifBlank { arg("departure_city") },
                arrivalCity = segment?.arrCode.orEmpty().ifBlank { arg("arrival_city") },
                ticketInfo = state.detail?.passengers.orEmpty().mapNotNull { it.name }.joinToString("  ")
            )
        )
    }

    companion object {
        /** The detail's arguments, under the keys the order list also uses. */
        fun buildArgs(
            orderId: String,
            flightNo: String,
            title: String,
            depTime: String,
            arrTime: String,
            depCity: String,
            arrCity: String,
            passengerName: String
        ): Bundle = Bundle().apply {
            // initData loads by order_id first, and order_no is both the number shown and the
            // fallback for loading.
            putString("life_flight_order_detail_order_id", orderId)
            putString("life_flight_order_detail_order_no", flightNo)
            putString("life_flight_order_detail_flight_name", title)
            putString("life_flight_order_detail_dep_datetime", depTime)
            putString("life_flight_order_detail_arr_datetime", arrTime)
            putString("life_flight_order_detail_departure_city", depCity)
            putString("life_flight_order_detail_arrival_city", arrCity)
            putString("life_flight_order_detail_passenger_name", passengerName)
        }

        /** The arguments for an order the order screen has just made: its ids, the flight of [query], the first
         * passenger and the sum to pay. */
        fun buildArgs(
            order: FlightOrderCreateVO,
            query: FlightOrderQuery?,
            passenger: FlightOrderPassengerDraft?,
            passengerCount: Int,
            payPrice: Double,
            hasInsurance: Boolean,
            hasSeveralInsurances: Boolean,
            insuranceProducts: List<FlightInsuranceProductDraft>
        ): Bundle = buildArgs(
            orderId = order.getDetailOrderId(),
            flightNo = order.getDisplayOrderNo(),
            title = query?.flightName.orEmpty(),
            depTime = query?.depDatetime.orEmpty(),
            arrTime = query?.arrDatetime.orEmpty(),
            depCity = query?.departureCity.orEmpty(),
            arrCity = query?.arrivalCity.orEmpty(),
            passengerName = passenger?.name.orEmpty()
        ).apply { putDouble("life_flight_order_detail_pay_price", payPrice) }
    }
}
