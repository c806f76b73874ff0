/*
 * Drives a flight order screen: the arguments are parsed into a FlightOrderQuery that goes to
 * LifeFlightOrderViewModel, and every emitted FlightOrderUiState is rendered into the flight
 * summary, the passenger list, the insurance rows and a bottom price bar. Prices are worked out
 * locally from the query fares, the active passengers and the enabled insurance products, each
 * clamped by amountOrZero. They feed both the bar and an expandable detail panel, which two
 * MotionLayouts animate and which shares the priceDetailExpanded flag. Passenger adds, edits and
 * deletions come back from the passenger form through this back stack entry's SavedStateHandle.
 * Submitting first shows an agreement dialog, and an OrderCreated event navigates to the order
 * detail with a pay amount taken from the server response or the local total.
 */
package com.dx.show.ui.fragments.home

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.content.ContextCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions
import androidx.recyclerview.widget.LinearLayoutManager
import app.flight.format.extractTimeOfDay
import app.flight.format.formatDecimal
import app.flight.format.parseDateToMillis
import app.logging.setDebouncedClickListener
import com.dx.show.R
import app.toast.ToastHelper
import com.dx.show.app.adapter.LifeFlightOrderPassengerAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.FlightBaggageRuleVO
import com.dx.show.app.data.model.entities.FlightOrderCreateVO
import com.dx.show.app.viewmodel.FlightInsuranceProductDraft
import com.dx.show.app.viewmodel.FlightOrderPassengerDraft
import com.dx.show.app.viewmodel.FlightOrderQuery
import com.dx.show.app.viewmodel.FlightOrderUiState
import com.dx.show.app.viewmodel.LifeFlightOrderViewModel
import com.dx.show.app.viewmodel.UiEvent2
import com.dx.show.databinding.DialogLifeFlightOrderAgreementBinding
import com.dx.show.databinding.DialogLifeFlightRefundChangeDetailBinding
import com.dx.show.databinding.FragmentLifeFlightOrderBinding
import com.dx.show.databinding.ItemLifeFlightOrderInsuranceBinding
import com.dx.show.databinding.ItemLifeFlightOrderPriceDetailInsuranceBinding
import com.dx.show.ui.activities.WebViewActivity
import kotlinx.coroutines.launch
import java.util.Calendar

/**
 * Expects an arguments bundle keyed by the companion ARG_ constants; without a non-blank confirm
 * id the screen shows a toast and leaves right after setup.
 */
class LifeFlightOrderFragment : BaseFragment<LifeFlightOrderViewModel, FragmentLifeFlightOrderBinding>() {

    /**
     * Base paddings from the layout, read once in initViews, so each insets callback adds the
     * system bar size to the original value rather than to an already padded one.
     */
    private var headerTopPadding: Int = 0
    private var bottomBarPadding: Int = 0
    private var scrollBottomPadding: Int = 0
    /**
     * True from the moment the detail panel starts expanding until a collapse is requested; the
     * MotionLayout listener reads it to decide whether to hide the panel once it settles at start.
     */
    private var priceDetailExpanded = false
    /**
     * The one dialog this fragment is showing. Opening another dismisses it first, and each
     * dialog's dismiss listener clears the field only if the field still points at that same
     * instance, since the callback may run after the field has been reassigned.
     */
    private var dialog: Dialog? = null
    /**
     * Created with the fragment, so it outlives each view; edit taps open the passenger form for
     * that index, and checkbox changes go straight to the view model.
     */
    private val passengerAdapter = LifeFlightOrderPassengerAdapter(
        onEditClick = { index -> openPassengerForm(index) },
        onCheckedChange = { index, selected -> viewModel.setPassengerSelected(index, selected) }
    )

    /**
     * A run of agreement text; url defaults to empty, and appendLinkText only makes an item
     * clickable when url is not blank, while title becomes the web page title.
     */
    data class InlineTextItem(
        val text: String,
        val title: String = text,
        val url: String = ""
    )

    /**
     * One selected insurance product as listed in the price detail, with its price for a single
     * passenger.
     */
    data class OrderInsuranceProductDetail(
        val productName: String,
        val pricePerPassenger: Double
    )

    /**
     * Price breakdown built by buildPriceDetail: the fare, fee, flightPrice and insurancePrice
     * fields are amounts for one passenger, and only totalPrice covers all passengerCount
     * passengers.
     */
    data class OrderPriceDetail(
        val passengerCount: Int,
        val ticketPrice: Double,
        val airportFee: Double,
        val oilFee: Double,
        val flightPrice: Double,
        val insurancePrice: Double,
        val insuranceProducts: List<OrderInsuranceProductDetail>,
        val totalPrice: Double
    )

    override fun initViews(savedInstanceState: Bundle?) {
        headerTopPadding = binding.layoutHeader.paddingTop
        bottomBarPadding = binding.layoutBottomBar.paddingBottom
        scrollBottomPadding = binding.scrollContent.paddingBottom
        setupPassengerList()
        setupMotionLayout()
        setupClicks()
        observeNavResults()
        startCollecting()
        setupInsets()

        // Parsing runs after the listeners and collectors exist; on a missing confirm id the
        // screen shows a toast, navigates up and never calls updateQuery.
        val queryFromArgs = parseOrderArguments()
        if (queryFromArgs == null) {
            ToastHelper.showToast(getString(R.string.failed_load), ToastType.Confirmation)
            navigateUp()
            return
        }
        viewModel.updateQuery(queryFromArgs)
    }

    /**
     * Two independent collectors tied to the view lifecycle; both stop below STARTED and start
     * again when the view is started. Only OrderCreated events are acted on, and any other event
     * type is ignored here.
     */
    private fun startCollecting() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { state -> renderState(state) }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.events.collect { event ->
                    if (event is UiEvent2.OrderCreated) {
                        handleOrderCreated(event)
                    }
                }
            }
        }
    }

    private fun setupInsets() {
        // The lambda receives insets with top and bottom; each callback sets absolute paddings
        // computed from the saved bases, so repeated callbacks do not accumulate.
        collectEventFlow { insets ->
            applyHeaderPadding(binding.layoutHeader, headerTopPadding, insets.top)
            binding.layoutBottomBar.updatePadding(bottom = bottomBarPadding + insets.bottom)
            binding.scrollContent.updatePadding(bottom = scrollBottomPadding + insets.bottom)
        }
    }

    private fun setupClicks() {
        binding.layoutBack.setDebouncedClickListener { navigateUp() }
        binding.tvAddPassenger.setDebouncedClickListener { openPassengerForm() }
        binding.layoutRefundRuleSummary.setDebouncedClickListener { showRefundRuleDialog() }
        binding.layoutBaggageSummary.setDebouncedClickListener { showBaggageRuleDialog() }
        binding.layoutPriceDetailToggle.setDebouncedClickListener { togglePriceDetail() }
        binding.tvSubmitOrder.setDebouncedClickListener { onSubmitClicked() }
    }

    private fun onSubmitClicked() {
        // Ignores taps while a submission is in progress; renderState also disables the button
        // then, and this guard covers taps that arrive before that render.
        if (viewModel.state.value.isSubmitting) return

        showAgreementDialog()
    }

    /**
     * Builds a cancelable agreement dialog at full width; only the agree button submits the order,
     * and closing or cancelling it does nothing else.
     */
    private fun showAgreementDialog() {
        val context = context ?: return
        val agreementBinding = DialogLifeFlightOrderAgreementBinding.inflate(LayoutInflater.from(context))
        val agreementDialog = Dialog(context).also { dialog ->
            dialog.setContentView(agreementBinding.root)
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)
        }
        agreementBinding.tvAgreement.text = buildAgreementText()
        // LinkMovementMethod is needed for ClickableSpan taps to reach onClick; the transparent
        // highlight color hides the selection tint on tap.
        agreementBinding.tvAgreement.movementMethod = LinkMovementMethod.getInstance()
        agreementBinding.tvAgreement.highlightColor = Color.TRANSPARENT

        agreementBinding.layoutClose.setDebouncedClickListener {
            agreementDialog.dismiss()
        }
        agreementBinding.tvAgreeContinue.setDebouncedClickListener {
            agreementDialog.dismiss()
            submitOrder()
        }
        // The previous dialog is dismissed before the field is replaced; its own listener then
        // finds the field pointing elsewhere and leaves it alone.
        dialog?.dismiss()
        dialog = agreementDialog
        agreementDialog.setOnDismissListener {
            if (dialog === agreementDialog) dialog = null
        }
        agreementDialog.show()
        // The window is stretched to MATCH_PARENT width once the dialog has been shown.
        agreementDialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Joins a leading string resource, the agreement items separated by another resource string,
     * and a trailing one; only the items get the link color, and a click span when they have a
     * url.
     */
    private fun buildAgreementText(): SpannableStringBuilder {
        val agreementItems = buildAgreementItems()
        val builder = SpannableStringBuilder()
        builder.append(getString(R.string.slash))
        agreementItems.forEachIndexed { index, item ->
            if (index > 0) {
                builder.append(getString(R.string.unsupported_operation))
            }
            appendLinkText(builder, item)
        }
        builder.append(getString(R.string.field_x))
        return builder
    }

    private fun appendLinkText(builder: SpannableStringBuilder, item: InlineTextItem) {
        // The span bounds are the builder length before and after appending, so the color covers
        // exactly this item's text; EXCLUSIVE_EXCLUSIVE keeps text appended later from taking it
        // on.
        val start = builder.length
        builder.append(item.text)
        val end = builder.length
        val linkColor = ContextCompat.getColor(requireContext(), R.color.life_flight_order_link)
        builder.setSpan(
            ForegroundColorSpan(linkColor),
            start,
            end,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        if (item.url.isNotBlank()) {
            builder.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        openLink(item)
                    }

                    // Keeps the link color and removes the underline that ClickableSpan would
                    // otherwise draw.
                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = linkColor
                        ds.isUnderlineText = false
                    }
                },
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    /**
     * Each item here has text only, so url is empty and appendLinkText adds color but no click
     * span.
     */
    private fun buildAgreementItems(): List<InlineTextItem> {
        return listOf(
            InlineTextItem(getString(R.string.flight_agreement_travel))
        )
    }

    /**
     * Returns without acting when the fragment is detached or the url is blank; otherwise it opens
     * WebViewActivity with the item's title and url as extras.
     */
    private fun openLink(item: InlineTextItem) {
        val context = context ?: return
        val url = item.url.ifBlank { return }
        startActivity(
            Intent(context, WebViewActivity::class.java)
                .putExtra("extra_title", item.title)
                .putExtra("extra_url", url)
        )
    }

    /**
     * Returns null when the arguments are missing or the confirm id is blank, which initViews
     * treats as a load failure. Strings default to empty, tripType to OW and prices to 0.0;
     * coerceAtLeast turns a negative price into zero, so -12.5 becomes 0.0.
     */
    private fun parseOrderArguments(): FlightOrderQuery? {
        val args = arguments ?: return null
        val confirmId = args.getString(ARG_CONFIRM_ID).orEmpty()
        if (confirmId.isBlank()) return null
        return FlightOrderQuery(
            confirmId = confirmId,
            departureCity = args.getString(ARG_DEPARTURE_CITY).orEmpty(),
            arrivalCity = args.getString(ARG_ARRIVAL_CITY).orEmpty(),
            tripType = args.getString(ARG_TRIP_TYPE).orEmpty().ifBlank { "OW" },
            flightName = args.getString(ARG_FLIGHT_NAME).orEmpty(),
            depDatetime = args.getString(ARG_DEP_DATETIME).orEmpty(),
            arrDatetime = args.getString(ARG_ARR_DATETIME).orEmpty(),
            cabinName = args.getString(ARG_CABIN_NAME).orEmpty(),
            refundRule = args.getString(ARG_REFUND_RULE).orEmpty(),
            handBaggageRule = readBaggageRule(args, ARG_HAND_BAGGAGE_RULE),
            consignBaggageRule = readBaggageRule(args, ARG_CONSIGN_BAGGAGE_RULE),
            ticketPrice = args.getDouble(ARG_TICKET_PRICE, 0.0).coerceAtLeast(0.0),
            airportFee = args.getDouble(ARG_AIRPORT_FEE, 0.0).coerceAtLeast(0.0),
            oilFee = args.getDouble(ARG_OIL_FEE, 0.0).coerceAtLeast(0.0)
        )
    }

    /**
     * getSerializable with only a key is deprecated on newer APIs, hence the suppression; the safe
     * cast gives null for a missing key or a value of another type.
     */
    private fun readBaggageRule(args: Bundle, key: String): FlightBaggageRuleVO? {
        @Suppress("DEPRECATION")
        return args.getSerializable(key) as? FlightBaggageRuleVO
    }

    private fun setupPassengerList() {
        binding.rvPassengers.layoutManager = LinearLayoutManager(requireContext())
        binding.rvPassengers.adapter = passengerAdapter
        // No item animator, so resubmitting items on every state emission plays no change
        // animations.
        binding.rvPassengers.setItemAnimator(null)
    }

    /**
     * Both MotionLayouts start collapsed, and the detail panel stays GONE until showPriceDetail
     * makes it visible.
     */
    private fun setupMotionLayout() {
        binding.layoutPriceDetailToggle.setTransition(R.id.start, R.id.end)
        binding.layoutPriceDetailToggle.jumpToState(R.id.start)
        binding.layoutPriceDetailMotion.setTransition(R.id.start, R.id.end)
        binding.layoutPriceDetailMotion.jumpToState(R.id.start)
        binding.layoutPriceDetailMotion.visibility = View.GONE
        binding.layoutPriceDetailMotion.setTransitionListener(object : MotionLayout.TransitionListener {
            override fun onTransitionStarted(
                motionLayout: MotionLayout,
                startId: Int,
                endId: Int
            ) = Unit

            override fun onTransitionChange(
                motionLayout: MotionLayout,
                startId: Int,
                endId: Int,
                progress: Float
            ) = Unit

            // Hides the panel only when it has settled at start and no expand was asked for
            // meanwhile; if the user reopened it during the collapse, priceDetailExpanded is true
            // and the panel stays visible.
            override fun onTransitionCompleted(motionLayout: MotionLayout, currentId: Int) {
                if (currentId == R.id.start && !priceDetailExpanded) {
                    motionLayout.visibility = View.GONE
                }
            }

            override fun onTransitionTrigger(
                motionLayout: MotionLayout,
                triggerId: Int,
                positive: Boolean,
                progress: Float
            ) = Unit
        })
        // Tapping the scrim or the close button collapses the panel; collapsePriceDetail ignores
        // these taps when the panel is already hidden.
        binding.viewPriceDetailScrim.setDebouncedClickListener { collapsePriceDetail() }
        binding.includePriceDetailPanel.layoutDetailClose.setDebouncedClickListener { collapsePriceDetail() }
    }

    /**
     * The passenger form returns its results through this entry's SavedStateHandle. Each key is
     * cleared to null after handling (not removed, which would drop the flow being collected), so
     * a restarted collection does not replay the same draft or deletion.
     */
    private fun observeNavResults() {
        // Uses the entry that is current during initViews, the one for this fragment; without one,
        // no results are observed.
        val backStackEntry = findNavController().currentBackStackEntry ?: return
        val savedStateHandle = backStackEntry.savedStateHandle
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                savedStateHandle.getStateFlow(LifeFlightPassengerFormFragment.KEY_RESULT_PASSENGER, null as Bundle?)
                    .collect { result ->
                        result ?: return@collect
                        // fromArgs yields the edited index and the passenger draft, and
                        // addPassenger receives both.
                        val (index, draft) = LifeFlightPassengerFormFragment.fromArgs(result)
                        viewModel.addPassenger(index, draft)
                        savedStateHandle[LifeFlightPassengerFormFragment.KEY_RESULT_PASSENGER] = null
                    }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                savedStateHandle.getStateFlow(LifeFlightPassengerFormFragment.KEY_RESULT_DELETE_INDEX, null as Int?)
                    .collect { deleteIndex ->
                        deleteIndex ?: return@collect
                        viewModel.removePassenger(deleteIndex)
                        savedStateHandle[LifeFlightPassengerFormFragment.KEY_RESULT_DELETE_INDEX] = null
                    }
            }
        }
    }

    /**
     * With no index the form opens empty for a new passenger; with an index, the current passenger
     * at that position is passed for editing, or null when the index is out of range.
     */
    private fun openPassengerForm(editingIndex: Int? = null) {
        val existing = editingIndex?.let { viewModel.state.value.passengers.getOrNull(it) }
        navigateCurrent(
            R.id.life_flight_passenger_form,
            LifeFlightPassengerFormFragment.toArgs(editingIndex, existing)
        )
    }

    /**
     * Shows the refund rule text from the query, or a default prompt when the rule is blank or no
     * query exists; the text view scrolls for long rules.
     */
    private fun showRefundRuleDialog() {
        val context = context ?: return
        val query = viewModel.state.value.query
        val content = query?.refundRule.orEmpty().ifBlank { getString(R.string.international_flight_water_prompt) }
        dialog?.dismiss()
        val detailBinding = DialogLifeFlightRefundChangeDetailBinding.inflate(LayoutInflater.from(context))
        // Declared before it is assigned so the close and got-it lambdas can capture it; they read
        // it only when tapped, after showBottomContentDialog has returned.
        var contentDialog: Dialog? = null
        detailBinding.tvRefundRuleContent.text = content
        detailBinding.tvRefundRuleContent.movementMethod = ScrollingMovementMethod.getInstance()
        detailBinding.layoutClose.setDebouncedClickListener { contentDialog?.dismiss() }
        detailBinding.tvGotIt.setDebouncedClickListener { contentDialog?.dismiss() }
        contentDialog = showBottomContentDialog(detailBinding.root, onDismiss = {
            if (dialog === contentDialog) dialog = null
        })
        // showBottomContentDialog may return null, so the field is only updated when a dialog was
        // actually created.
        contentDialog?.let { dialog = it }
    }

    private fun showBaggageRuleDialog() {
        val context = context ?: return
        // Unlike the refund dialog, this one needs a query and does nothing without it. It reuses
        // the refund layout: the refund text is hidden, and the baggage section shows the hand
        // rule and the checked rule, each falling back to a prompt when missing or blank.
        val query = viewModel.state.value.query ?: return
        dialog?.dismiss()
        val detailBinding = DialogLifeFlightRefundChangeDetailBinding.inflate(LayoutInflater.from(context))
        var contentDialog: Dialog? = null
        detailBinding.tvTitle.text = getString(R.string.life_flight_order_baggage_title)
        detailBinding.tvRefundRuleContent.visibility = View.GONE
        detailBinding.layoutBaggageContent.visibility = View.VISIBLE
        detailBinding.tvBaggageContent.text = query.handBaggageRule?.txt?.ifBlank { getString(R.string.hand_baggage_prompt) } ?: getString(R.string.hand_baggage_prompt)
        detailBinding.tvRefundContent.text = query.consignBaggageRule?.txt?.ifBlank { getString(R.string.cabin_luggage_prompt) } ?: getString(R.string.cabin_luggage_prompt)
        detailBinding.layoutClose.setDebouncedClickListener { contentDialog?.dismiss() }
        detailBinding.tvGotIt.setDebouncedClickListener { contentDialog?.dismiss() }
        contentDialog = showBottomContentDialog(detailBinding.root, onDismiss = {
            if (dialog === contentDialog) dialog = null
        })
        contentDialog?.let { dialog = it }
    }

    private fun collapsePriceDetail() {
        // Returns early when the panel is hidden and not marked expanded, which is the usual case
        // when resetPriceBar runs on a render without passengers.
        if (binding.layoutPriceDetailMotion.visibility != View.VISIBLE && !priceDetailExpanded) return
        priceDetailExpanded = false
        // Both layouts animate back to start; the transition listener hides the panel when the
        // detail layout gets there.
        binding.layoutPriceDetailToggle.transitionToState(R.id.start)
        binding.layoutPriceDetailMotion.transitionToState(R.id.start)
    }

    private fun togglePriceDetail() {
        if (priceDetailExpanded) {
            collapsePriceDetail()
            return
        }
        showPriceDetail()
    }

    /**
     * Builds the detail from the latest state first; with no query or no active passengers there
     * is nothing to show, so the bar is reset instead of expanding.
     */
    private fun showPriceDetail() {
        val detail = buildPriceDetail(viewModel.state.value) ?: run {
            resetPriceBar()
            return
        }
        bindPriceDetail(detail)
        priceDetailExpanded = true
        // A GONE panel is made visible and snapped to start, so the expand animation runs from the
        // collapsed state and not from wherever it last stopped.
        if (binding.layoutPriceDetailMotion.visibility != View.VISIBLE) {
            binding.layoutPriceDetailMotion.visibility = View.VISIBLE
            binding.layoutPriceDetailMotion.jumpToState(R.id.start)
        }
        binding.layoutPriceDetailToggle.transitionToState(R.id.end)
        binding.layoutPriceDetailMotion.transitionToState(R.id.end)
    }

    /**
     * Works out the pay amount from the created order, using the locally built total as fallback,
     * which is 0.0 when no price detail can be built. The passenger count is at least 1, so an
     * empty active list still multiplies insurance by one.
     */
    private fun handleOrderCreated(event: UiEvent2.OrderCreated) {
        val state = viewModel.state.value
        val priceDetail = buildPriceDetail(state)
        val passengerCount = state.activePassengers.size.coerceAtLeast(1)
        val insuranceCount = state.enabledInsuranceProducts.size
        val fallbackTotalPrice = priceDetail?.totalPrice ?: 0.0
        val payAmount = computePayAmount(event.order, fallbackTotalPrice, insuranceCount > 0, passengerCount)
        // Without a detail order id the screen stays where it is and shows a message, and the
        // computed amount goes unused.
        if (event.order.getDetailOrderId().isBlank()) {
            ToastHelper.showMessage(getString(R.string.life_flight_order_detail_missing))
            return
        }
        // Passes the order, query, first active passenger, counts, and flags for having any and
        // more than one insurance product; launchSingleTop keeps a repeated event from stacking a
        // second detail screen on top.
        findNavController().navigate(
            R.id.life_flight_order_detail,
            LifeFlightOrderDetailFragment.buildArgs(
                event.order,
                state.query,
                state.activePassengers.firstOrNull(),
                passengerCount,
                payAmount.amountOrZero(),
                insuranceCount > 0,
                insuranceCount > 1,
                state.enabledInsuranceProducts
            ),
            navOptions { launchSingleTop = true }
        )
    }

    /**
     * Dismisses any open dialog along with the view, and detaches the fragment-scoped adapter from
     * the RecyclerView of the destroyed view.
     */
    override fun onDestroyView() {
        dialog?.dismiss()
        dialog = null
        binding.rvPassengers.adapter = null
        super.onDestroyView()
    }

    /**
     * Runs on every state emission and rebinds the flight info only when a query is present. The
     * empty text shows the loading message while loading and the empty message otherwise, and it
     * stays visible while loading even when passengers exist.
     */
    private fun renderState(state: FlightOrderUiState) {
        state.query?.let { query ->
            bindFlightInfo(query)
        }
        passengerAdapter.submitItems(state.passengers)
        binding.tvPassengerEmpty.text = if (state.isLoadingPassengers) {
            getString(R.string.life_flight_order_passenger_loading)
        } else {
            getString(R.string.life_flight_order_passenger_empty)
        }
        binding.tvPassengerEmpty.visibility = if (state.isLoadingPassengers || state.passengers.isEmpty()) View.VISIBLE else View.GONE
        binding.rvPassengers.visibility = if (state.passengers.isEmpty()) View.GONE else View.VISIBLE
        // While submitting, the progress indicator shows and the submit button is disabled and
        // dimmed to 0.6 alpha.
        binding.progressSubmitting.visibility = if (state.isSubmitting) View.VISIBLE else View.GONE
        binding.tvSubmitOrder.isEnabled = !state.isSubmitting
        binding.tvSubmitOrder.alpha = if (state.isSubmitting) 0.6f else 1f

        bindInsurance(state)
        renderPriceBar(state)
    }

    /**
     * Without a price detail the bar falls back to its zero state. Otherwise the toggle is enabled
     * again, the total and passenger count are shown, and the collapsed panel is kept in step so
     * opening it shows current numbers.
     */
    private fun renderPriceBar(state: FlightOrderUiState) {
        val detail = buildPriceDetail(state) ?: run {
            resetPriceBar()
            return
        }
        binding.layoutPriceDetailToggle.visibility = View.VISIBLE
        binding.layoutPriceDetailToggle.isEnabled = true
        binding.layoutPriceDetailToggle.isClickable = true
        binding.layoutPriceDetailToggle.isFocusable = true
        binding.tvPriceAmount.text = "\uFFE5${formatMoney(detail.totalPrice)}"
        binding.tvPassengerCount.text = formatPassengerCountText(detail)
        bindPriceDetail(detail)
    }

    private fun bindFlightInfo(query: FlightOrderQuery) {
        binding.tvDepartureCity.text = query.departureCity.ifBlank { "--" }
        binding.tvArrivalCity.text = query.arrivalCity.ifBlank { "--" }
        // RT in any letter case selects the round-trip label; every other trip type, including the
        // default OW, shows one way.
        binding.tvTripType.text = if (query.tripType.equals("RT", true)) getString(R.string.life_flight_order_trip_round) else getString(R.string.life_flight_order_trip_oneway)
        // The route, formatted date and time of day are joined by two spaces after blank parts are
        // dropped, so an unparsable date simply disappears; the route part is never blank because
        // of the arrow.
        binding.tvFlightInfo.text = listOf(
            "${query.departureCity} \u2192 ${query.arrivalCity}",
            formatFlightDate(query.depDatetime),
            query.depDatetime.extractTimeOfDay()
        ).filter { it.isNotBlank() }.joinToString("  ")
        binding.tvPriceSummary.text = getString(
            R.string.life_flight_order_price_summary,
            formatMoney(query.ticketPrice),
            formatMoney(query.airportFee),
            formatMoney(query.oilFee)
        )
        binding.tvBaggageNote.text = getString(R.string.baggage_note)
        // The summary shows only the checked baggage rule, with the checked prompt when that rule
        // is missing or blank.
        binding.tvBaggageRule.text = query.consignBaggageRule?.txt?.ifBlank { getString(R.string.cabin_luggage_prompt) } ?: getString(R.string.cabin_luggage_prompt)
    }

    /**
     * Rebuilds every insurance row on each render, and hides the card when the list is empty. Each
     * click sends the opposite of the selected value captured at bind time, and the next state
     * emission redraws the checkbox.
     */
    private fun bindInsurance(state: FlightOrderUiState) {
        val insuranceItems = state.insuranceProducts
        binding.cardInsurance.visibility = if (insuranceItems.isEmpty()) View.GONE else View.VISIBLE
        binding.layoutInsurance.removeAllViews()
        insuranceItems.forEachIndexed { index, item ->
            val itemBinding = ItemLifeFlightOrderInsuranceBinding.inflate(
                layoutInflater,
                binding.layoutInsurance,
                false
            )
            itemBinding.tvInsuranceName.text = formatInsuranceItemTitle(item)
            itemBinding.cbSelected.isChecked = item.selected
            itemBinding.root.setDebouncedClickListener {
                viewModel.setInsuranceSelected(index, !item.selected)
            }
            binding.layoutInsurance.addView(itemBinding.root)
        }
    }

    /**
     * Every count line in the panel shows the passenger count from the detail. The insurance title
     * and list appear only when products are selected, and the product rows are recreated each
     * time.
     */
    private fun bindPriceDetail(priceDetail: OrderPriceDetail) {
        binding.includePriceDetailPanel.apply {
            tvFlightPrice.text = formatPriceLabel(priceDetail.flightPrice)
            tvFlightCount.text = formatInsuranceCountText(priceDetail)
            tvTicketPrice.text = formatPriceLabel(priceDetail.ticketPrice)
            tvTicketCount.text = formatInsuranceCountText(priceDetail)
            tvAirportFee.text = formatPriceLabel(priceDetail.airportFee)
            tvAirportCount.text = formatInsuranceCountText(priceDetail)
            tvOilFee.text = formatPriceLabel(priceDetail.oilFee)
            tvOilCount.text = formatInsuranceCountText(priceDetail)
            tvDetailInsuranceTitle.visibility = if (hasInsuranceProducts(priceDetail)) View.VISIBLE else View.GONE
            layoutDetailInsuranceProducts.visibility = if (hasInsuranceProducts(priceDetail)) View.VISIBLE else View.GONE
            layoutDetailInsuranceProducts.removeAllViews()
            priceDetail.insuranceProducts.forEach { product ->
                val itemBinding = ItemLifeFlightOrderPriceDetailInsuranceBinding.inflate(
                    layoutInflater,
                    layoutDetailInsuranceProducts,
                    false
                )
                itemBinding.tvProductName.text = product.productName
                itemBinding.tvPricePerPassenger.text = formatPriceLabel(product.pricePerPassenger)
                itemBinding.tvPassengerCount.text = formatInsuranceCountText(priceDetail)
                layoutDetailInsuranceProducts.addView(itemBinding.root)
            }
        }
    }

    /**
     * Empties every panel field and hides the insurance section; resetPriceBar uses it when no
     * price detail can be built.
     */
    private fun clearPriceDetail() {
        binding.includePriceDetailPanel.apply {
            tvFlightPrice.text = ""
            tvFlightCount.text = ""
            tvTicketPrice.text = ""
            tvTicketCount.text = ""
            tvAirportFee.text = ""
            tvAirportCount.text = ""
            tvOilFee.text = ""
            tvOilCount.text = ""
            tvDetailInsuranceTitle.visibility = View.GONE
            layoutDetailInsuranceProducts.visibility = View.GONE
            layoutDetailInsuranceProducts.removeAllViews()
        }
    }

    /**
     * Returns null without a query or active passengers. The clamped fares are summed into a
     * per-passenger ticket total, the summed unit prices of enabled products are added, and the
     * result is multiplied by the passenger count. For example, ticket 500, airport fee 50, oil
     * fee 20 and products of 30 and 20 give 570 plus 50, so 620 per passenger and 1240 for two.
     */
    private fun buildPriceDetail(state: FlightOrderUiState): OrderPriceDetail? {
        val query = state.query ?: return null
        val passengerCount = state.activePassengers.size
        if (passengerCount <= 0) return null
        val selectedInsuranceProductsRaw = state.enabledInsuranceProducts
        // Each sum is clamped again because adding clamped parts can exceed MAX_AMOUNT, and the
        // final total is clamped after multiplying as well.
        val ticketTotal = (query.ticketPrice.amountOrZero() + query.airportFee.amountOrZero() + query.oilFee.amountOrZero()).amountOrZero()
        val singleInsuranceTotal = selectedInsuranceProductsRaw.sumOf { it.unitPrice.amountOrZero() }.amountOrZero()
        val singleFlightTotal = (ticketTotal + singleInsuranceTotal).amountOrZero()
        val flightTotal = singleFlightTotal * passengerCount.coerceAtLeast(0)
        return OrderPriceDetail(
            passengerCount = passengerCount,
            ticketPrice = query.ticketPrice.amountOrZero(),
            airportFee = query.airportFee.amountOrZero(),
            oilFee = query.oilFee.amountOrZero(),
            flightPrice = ticketTotal,
            insurancePrice = singleInsuranceTotal,
            insuranceProducts = selectedInsuranceProductsRaw.map {
                OrderInsuranceProductDetail(
                    productName = getInsuranceName(it),
                    pricePerPassenger = it.unitPrice.amountOrZero()
                )
            },
            totalPrice = flightTotal.amountOrZero()
        )
    }

    /**
     * Puts the bar in its empty state: it collapses the panel, hides the toggle but keeps its
     * space with INVISIBLE, disables it so the panel cannot open, and shows a zero amount and a
     * zero passenger count.
     */
    private fun resetPriceBar() {
        collapsePriceDetail()
        binding.layoutPriceDetailToggle.visibility = View.INVISIBLE
        binding.layoutPriceDetailToggle.isEnabled = false
        binding.layoutPriceDetailToggle.isClickable = false
        binding.layoutPriceDetailToggle.isFocusable = false
        binding.tvPriceAmount.text = "\uFFE50"
        binding.tvPassengerCount.text = getString(R.string.life_flight_order_passenger_count, 0)
        clearPriceDetail()
    }

    /**
     * showLoading comes from the base fragment and runs before the request. The contact phone is
     * that of the first active passenger with a non-blank phone, or an empty string when no one
     * has one.
     */
    private fun submitOrder() {
        showLoading()

        val contactPassenger = viewModel.state.value.activePassengers.firstOrNull { it.phone.isNotBlank() }
        viewModel.submitOrder(contactPassenger?.phone.orEmpty())
    }

    /**
     * Uses totalPayPrice when the server sent it. Otherwise, if a ticket or insurance amount
     * exists, their sum is used, with the insurance amount multiplied by the passenger count when
     * insurance is selected. Only without either does payPrice apply, and only when no insurance
     * is selected; every other case uses the local fallback total.
     */
    private fun computePayAmount(order: FlightOrderCreateVO, fallbackTotalPrice: Double, hasInsurance: Boolean, passengerCount: Int): Double {
        val totalPayPrice = order.totalPayPrice
        if (totalPayPrice != null) return totalPayPrice.toDouble()

        val ticketPayPrice = order.ticketPayPrice?.toDouble()
        val insurancePayPrice = order.insurancePayPrice?.toDouble()?.let {
            // Example: an insurancePayPrice of 30 with insurance selected and 2 passengers becomes
            // 60; with a ticket amount of 1100 the result is 1160.
            if (hasInsurance) it * passengerCount.coerceAtLeast(1) else it
        }
        if (ticketPayPrice != null || insurancePayPrice != null) {
            val mergedPayAmount = (ticketPayPrice ?: 0.0) + (insurancePayPrice ?: 0.0)
            // Without a ticket amount, a merged amount below the local total falls back to the local total.
            return if (hasInsurance && ticketPayPrice == null && fallbackTotalPrice > mergedPayAmount) {
                // Example: with no ticket amount and insurance merged to 60, a local total of 1240
                // is returned instead of 60.
                fallbackTotalPrice
            } else {
                mergedPayAmount
            }
        }

        if (!hasInsurance) {
            order.payPrice?.toDouble()?.let { return it }
        }
        return fallbackTotalPrice
    }

    /**
     * Returns an empty string when the text does not parse, and bindFlightInfo then drops it.
     * Calendar months start at zero, hence the plus one; the default time zone is used.
     */
    private fun formatFlightDate(dateStr: String): String {
        val timestamp = dateStr.parseDateToMillis() ?: return ""
        val calendar = Calendar.getInstance().apply { timeInMillis = timestamp }
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        return getString(R.string.life_flight_order_date_format, month, day, getWeekdayName(calendar.get(Calendar.DAY_OF_WEEK)))
    }

    private fun getWeekdayName(dayOfWeek: Int): String {
        // Any value outside Monday to Saturday, not only SUNDAY, maps to the Sunday label.
        return when (dayOfWeek) {
            Calendar.MONDAY -> getString(R.string.weekday_monday)
            Calendar.TUESDAY -> getString(R.string.weekday_tuesday)
            Calendar.WEDNESDAY -> getString(R.string.weekday_wednesday)
            Calendar.THURSDAY -> getString(R.string.weekday_thursday)
            Calendar.FRIDAY -> getString(R.string.weekday_friday)
            Calendar.SATURDAY -> getString(R.string.weekday_saturday)
            else -> getString(R.string.weekday_sunday)
        }
    }

    /**
     * Used in the detail panel, with a space after the sign, while the bar total has none.
     */
    private fun formatPriceLabel(value: Double): String {
        return "\uFFE5 ${formatMoney(value)}"
    }

    /**
     * Formats the detail's passenger count with the item count resource; bindPriceDetail uses it
     * for every count line, fares included.
     */
    private fun formatInsuranceCountText(priceDetail: OrderPriceDetail): String {
        return getString(R.string.life_flight_order_item_count, priceDetail.passengerCount)
    }

    private fun hasInsuranceProducts(priceDetail: OrderPriceDetail): Boolean {
        return priceDetail.insuranceProducts.isNotEmpty()
    }

    private fun formatPassengerCountText(priceDetail: OrderPriceDetail): String {
        return getString(R.string.life_flight_order_passenger_count, priceDetail.passengerCount)
    }

    /**
     * Appends the price text only for a unit price above zero, so free, negative or NaN prices
     * show just the name.
     */
    private fun formatInsuranceItemTitle(item: FlightInsuranceProductDraft): String {
        val priceText = item.unitPrice.takeIf { it > 0 }?.let { getString(R.string.life_flight_order_insurance_price, formatMoney(it)) }.orEmpty()
        return "${getInsuranceName(item)}$priceText"
    }

    private fun getInsuranceName(item: FlightInsuranceProductDraft): String {
        return item.productName
    }

    /**
     * Clamps before formatting, so a NaN or negative value prints as zero.
     */
    private fun formatMoney(value: Double): String = value.amountOrZero().formatDecimal()

    /**
     * Maps NaN and infinities to 0.0 and clamps the rest into 0.0..MAX_AMOUNT; for example, -5.0
     * gives 0.0 and 12_000_000.0 gives 9_999_999.99.
     */
    private fun Double.amountOrZero(): Double = takeIf { it.isFinite() }?.coerceIn(0.0, MAX_AMOUNT) ?: 0.0

    companion object {
        /**
         * Bundle keys that parseOrderArguments reads; the arguments must use the same keys, with
         * prices stored as doubles and baggage rules as serializable FlightBaggageRuleVO values.
         */
        private const val ARG_CONFIRM_ID = "life_flight_order_confirm_id"
        private const val ARG_DEPARTURE_CITY = "life_flight_order_departure_city"
        private const val ARG_ARRIVAL_CITY = "life_flight_order_arrival_city"
        private const val ARG_TRIP_TYPE = "life_flight_order_trip_type"
        private const val ARG_FLIGHT_NAME = "life_flight_order_flight_name"
        private const val ARG_DEP_DATETIME = "life_flight_order_dep_datetime"
        private const val ARG_ARR_DATETIME = "life_flight_order_arr_datetime"
        private const val ARG_CABIN_NAME = "life_flight_order_cabin_name"
        private const val ARG_REFUND_RULE = "life_flight_order_refund_rule"
        private const val ARG_HAND_BAGGAGE_RULE = "life_flight_order_hand_baggage_rule"
        private const val ARG_CONSIGN_BAGGAGE_RULE = "life_flight_order_consign_baggage_rule"
        private const val ARG_TICKET_PRICE = "life_flight_order_ticket_price"
        private const val ARG_AIRPORT_FEE = "life_flight_order_airport_fee"
        private const val ARG_OIL_FEE = "life_flight_order_oil_fee"
        /**
         * Upper bound that amountOrZero applies to every fare, sum and total shown here or passed
         * on to the detail screen.
         */
        private const val MAX_AMOUNT = 9_999_999.99
    }
}
