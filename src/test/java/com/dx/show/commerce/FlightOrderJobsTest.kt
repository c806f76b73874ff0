/*
 * Drives two flight-order journeys under Robolectric against one BackendServer that the companion
 * starts before the class and stops after it, so both tests share its state and each signs in with
 * its own phone number. Each test books an order through FlightRepository in bookAnOrder, then
 * reaches the order list through openOrderList, which builds a fresh MainActivity and taps from
 * the home screen's last tab to the plane screen's Compose orders tab. Server-side results are
 * checked by reading the order's JSON from the backend state through order, and the refund test
 * also writes the status there. After each test, open dialogs are dismissed and the session is
 * logged out.
 */
package com.dx.show.commerce

import com.dx.show.tabContent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.net.HttpClientFactory
import app.resources.ResourceIds
import app.resources.StringIds
import backend.BackendServer
import backend.FlightRoutes
import com.dx.show.R
import com.dx.show.Screens
import com.dx.show.app.data.model.entities.FlightOrderCreateRequest
import com.dx.show.app.data.model.entities.FlightOrderCreateVO
import com.dx.show.app.data.model.entities.FlightPassengerRequest
import com.dx.show.app.data.model.entities.FlightValidateRequest
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.FlightRepository
import com.dx.show.loginBySms
import com.dx.show.nextScreen
import com.dx.show.runAsApp
import com.dx.show.tap
import com.dx.show.ui.activities.MainActivity
import com.dx.show.ui.activities.PaymentActivity
import com.dx.show.ui.fragments.HomeFragment
import com.dx.show.ui.fragments.home.LifeFlightOrderDetailFragment
import com.dx.show.ui.fragments.home.LifeFlightOrderListFragment
import com.dx.show.ui.fragments.home.LifeFlightRefundFragment
import com.dx.show.ui.fragments.home.LifeFlightRefundProgressFragment
import com.dx.show.ui.fragments.home.LifeFlightRefundRuleFragment
import com.dx.show.ui.fragments.home.LifeFlightRefundSuccessFragment
import com.dx.show.ui.fragments.home.LifePlaneFragment
import com.dx.show.ui.fragments.home.LifeServiceFragment
import com.dx.show.waitFor
import com.dx.show.currentOrNull
import com.dx.show.findText
import com.dx.show.findView
import com.dx.show.waitForFragment
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The flight orders from the main screen's Life tab, as a user taps them: the search screen's orders tab opens the
 * order list.
 * An unpaid order opens its detail; paying it goes to the payment screen, whose pay app leaves it unpaid; then
 * the user cancels it.
 * An order the stand-in has issued is refunded from the list: a ticket and a reason picked, the refund submitted.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FlightOrderJobsTest {
    /**
     * Set only by openOrderList; the screenshots, string lookups and payment result hand-off in a
     * test all use it, so that call must come first.
     */
    private lateinit var main: MainActivity

    @Before fun start() {
        // Runs before every test, ahead of the logins and repository calls that go through the
        // app's HTTP layer.
        HttpClientFactory.init()
    }

    @After fun stop() {
        // Dialogs left showing by a test, such as the cancel sheet, are dismissed first; idleMain
        // then runs whatever is queued on the main thread before the session ends.
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        com.dx.show.idleMain()
        // The logout runs on the main dispatcher; the backend keeps running, because the companion
        // owns it for the whole class.
        runAsApp(Dispatchers.Main) { AuthSessionManager.logout() }
    }

    @Test fun anUnpaidOrderOpensFromTheOrderListIsLeftUnpaidByThePayAppAndIsCancelled() {
        // The user id comes back as text and is converted for order, which matches the backend's
        // orders by this numeric id.
        val user = loginBySms(backend!!, "13800000166").userId.toLong()
        // The order is booked before the app's screens open, so the list that openOrderList loads
        // already includes it and waitForRow can take the first row.
        val created = bookAnOrder("13800000166")
        val list = openOrderList()
        val row = waitForRow(list)
        Screens.screenshot(main, "flight-order-1-orders")

        tap(row.findViewById(R.id.layout_card))
        val detail = waitForFragment { currentOrNull<LifeFlightOrderDetailFragment>(main) }
        val status = detail.requireView().findViewById<TextView>(R.id.order_detail_status)
        // The detail's status text reaching the first status label is the sign that the detail has
        // loaded this unpaid order.
        waitFor("the detail loaded") { status.text.toString() == main.getString(R.string.order_status1_label) }
        Screens.screenshot(main, "flight-order-2-detail")

        // Pay: the issue check passes and the payment screen opens; the pay app's stand-in leaves it unpaid.
        tap(detail.requireView().findViewById(R.id.order_detail_pay))
        val payment = nextScreen<PaymentActivity>(main)
        // The payment screen shows the order number in its description, tying it to the order just
        // booked.
        assertEquals(created.orderNo, payment.binding.descriptionText.text.toString())
        val alipay = payment.binding.methodLayout
        tap(alipay)
        // The method layout being enabled again is taken as the pay app having answered the tap.
        waitFor("the pay app answered") { alipay.isEnabled }
        Screens.screenshot(payment, "flight-order-3-payment")
        payment.finish()
        // The payment screen's result is handed to the main screen by hand: the screen is
        // finished, its result code and intent are passed to receiveResult, and the main looper is
        // drained so the detail can react.
        shadowOf(main).receiveResult(payment.intent, shadowOf(payment).resultCode, shadowOf(payment).resultIntent)
        com.dx.show.idleMain()
        // The backend still holds status 1, the unpaid status whose label the detail showed.
        assertEquals(1, order(user, created.orderNo!!).get("orderStatus").asInt)

        // Cancel, confirmed in the sheet.
        val cancel = detail.requireView().findViewById<TextView>(R.id.order_detail_cancel)
        // The tap is made only once the cancel button is both shown and enabled.
        waitFor("the cancel offered") { cancel.isShown && cancel.isEnabled }
        tap(cancel)
        val sheet = ShadowDialog.getLatestDialog()
        // The latest dialog is the confirmation sheet; tapping its toast_first_text view confirms
        // the cancellation.
        tap(sheet.findViewById(ResourceIds.toast_first_text))
        // The backend status is awaited before the label, so a label change without a server
        // change does not pass.
        waitFor { order(user, created.orderNo!!).get("orderStatus").asInt == 3 }
        waitFor { status.text.toString() == main.getString(R.string.order_status3_label) }
        // The failure message carries the latest toast and whether the sheet is still showing, to
        // tell why the label did not change.
        assertEquals("the order cancelled (toast: ${ShadowToast.getTextOfLatestToast()}, sheet shown: ${sheet.isShowing})",
            main.getString(R.string.order_status3_label), status.text.toString())
        Screens.screenshot(main, "flight-order-4-cancelled")
        assertEquals(3, order(user, created.orderNo!!).get("orderStatus").asInt)
    }

    @Test fun anIssuedOrderIsRefundedFromTheOrderList() {
        val user = loginBySms(backend!!, "13800000167").userId.toLong()
        val created = bookAnOrder("13800000167")
        // The stand-in issues the ticket (a payment the pay apps' stand-ins never make).
        order(user, created.orderNo!!).addProperty("orderStatus", 5)
        val list = openOrderList()
        val row = waitForRow(list)
        val refundAction = row.findViewById<TextView>(R.id.tv_action)
        // The row's action text must be the refund label before it is tapped.
        assertEquals("退票", refundAction.text.toString())
        tap(refundAction)

        val refund = waitForFragment { currentOrNull<LifeFlightRefundFragment>(main) }
        val tickets = refund.binding.recyclerView
        // One passenger was booked, so exactly one ticket row is expected, and its view must exist
        // before it can be tapped.
        waitFor("the tickets listed") { tickets.adapter?.itemCount == 1 && tickets.getChildAt(0) != null }
        // Tapping the only row picks that ticket before its rules are opened.
        tap(tickets.getChildAt(0))
        // The refund rules of the picked ticket, in their sheet.
        tap(refund.requireView().findViewById(R.id.refund_rules))
        val rules = waitForFragment { currentOrNull<LifeFlightRefundRuleFragment>(main) }
        // The rules body containing a 10% figure is taken as the picked ticket's rules having
        // arrived.
        waitFor("the rules shown") { rules.binding.tvRuleBody.text.contains("10%") }
        Screens.screenshot(main, "flight-refund-0-rules")
        tap(rules.binding.tvGotIt)
        // After the rules close, the refund screen must be current again with its view, since the
        // next taps look up views in it.
        waitForFragment { currentOrNull<LifeFlightRefundFragment>(main)?.takeIf { it.view != null } }
        tap(refund.requireView().findViewById(R.id.refund_reason))
        Screens.screenshot(main, "flight-refund-1-reason")
        // The reason picker is the latest dialog; its tv_cancel_trip option is picked as the
        // reason.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel_trip))
        val fee = refund.requireView().findViewById<TextView>(R.id.refund_fee)
        // A non-empty fee is the sign the refund has been worked out for the ticket and reason.
        waitFor("the refund worked out") { fee.text.isNotEmpty() }
        Screens.screenshot(main, "flight-refund-2-refund")
        tap(refund.requireView().findViewById(R.id.refund_submit))
        // The submit is checked on the backend, by the order's status turning to 9.
        waitFor("the refund submitted") { order(user, created.orderNo!!).get("orderStatus").asInt == 9 }

        // The request sent, then its progress.
        val success = waitForFragment { currentOrNull<LifeFlightRefundSuccessFragment>(main) }
        // The success and progress screens show the passenger name booked in bookAnOrder.
        assertEquals("李四", success.binding.tvPassengerName.text.toString())
        Screens.screenshot(main, "flight-refund-3-requested")
        tap(success.binding.tvViewRefundProgress)
        val progress = waitForFragment { currentOrNull<LifeFlightRefundProgressFragment>(main) }
        assertEquals("李四", progress.binding.tvPassengerName.text.toString())
        Screens.screenshot(main, "flight-refund-4-progress")
    }

    /** Books an order for one passenger as the booking screen does, through the app's repository. */
    private fun bookAnOrder(phone: String): FlightOrderCreateVO {
        // Two days ahead, so the flight searched lies in the future when the test runs.
        val date = java.time.LocalDate.now().plusDays(2)
        val validated = runAsApp(Dispatchers.IO) {
            // The validation takes the flight and cabin keys built from the flight number and that
            // date; its confirmId is what createOrder books against.
            FlightRepository.validateFlight(FlightValidateRequest("MU5101@$date", "MU5101@$date#Y"))
        }
        val passenger = FlightPassengerRequest(type = "ADT", name = "李四", idType = 1, idCard = "110101199003071234")
        return runAsApp(Dispatchers.IO) {
            // confirmId is asserted non-null; the contact phone is the test's own login phone, and
            // the single passenger gives the refund screen its one ticket.
            FlightRepository.createOrder(FlightOrderCreateRequest(validated.confirmId!!, contactPhone = phone, passengers = listOf(passenger)))
        }
    }

    /**
     * Finds this user's order by number in the backend's state; first throws if no order carries
     * that number, which fails the test at once.
     */
    private fun order(user: Long, orderNo: String) =
        FlightRoutes.orders(backend!!.state, user).first { it.get("orderNo").asString == orderNo }

    /** Opens the main screen's Life tab, its plane card, and the search screen's orders tab. */
    private fun openOrderList(): LifeFlightOrderListFragment {
        // A fresh main screen is built on each call and kept in main.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Dialogs shown at startup are dismissed before any tap, so they do not take the touches.
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        val home = waitForFragment { tabContent(main, 0) as? HomeFragment }
        // The Life tab is looked for as the last child of the tab container, and counts only once
        // it shows the Life title; it stays null until the remote params set in the companion have
        // turned the tab on.
        fun lifeTab(): View? = home.view?.findViewById<ViewGroup>(R.id.tabContainer)?.let { tabs ->
            tabs.getChildAt(tabs.childCount - 1)?.takeIf { findText(it, main.getString(StringIds.lifeServiceTitle)) != null }
        }
        waitFor("the Life tab offered") { lifeTab() != null }
        tap(lifeTab()!!)
        // The Life page is found among the home screen's child fragments, and only once resumed,
        // so its binding is ready for the tap.
        val life = waitForFragment { home.childFragmentManager.fragments.firstOrNull { it is LifeServiceFragment && it.isResumed } as? LifeServiceFragment }
        tap(life.binding.layoutPlane)
        val search = waitForFragment { currentOrNull<LifePlaneFragment>(main) }
        // The search screen's tabs are Compose content with no views to tap, so the orders tab is
        // found by its text in the semantics tree.
        tapComposeText(search.requireView(), main.getString(StringIds.ordersTabTitle))
        return waitForFragment { currentOrNull<LifeFlightOrderListFragment>(main) }
    }

    private fun waitForRow(list: LifeFlightOrderListFragment): View {
        val rows: RecyclerView = list.binding.rvOrders
        // The list must be shown and have laid out its first row; that row is returned to the
        // caller.
        waitFor("the order listed") { rows.isShown && rows.getChildAt(0) != null }
        return rows.getChildAt(0)
    }

    /** A finger's tap on the Compose element that shows [text]: down and up at its centre. */
    private fun tapComposeText(root: View, text: String) {
        // The first view in the tree that is a Compose root gives the semantics owner and the view
        // the touches go to.
        val compose = findView(root) { it is ViewRootForTest } as ViewRootForTest
        // Merged nodes are searched for one whose text values include exactly the wanted text;
        // first throws when none does.
        val node = compose.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true).first { node ->
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text }
        }
        val bounds = node.boundsInRoot
        // The tap lands at the centre of the node's bounds in root coordinates: bounds from 100 to
        // 300 across and 40 to 80 down give x 200 and y 60.
        val x = (bounds.left + bounds.right) / 2
        val y = (bounds.top + bounds.bottom) / 2
        val time = SystemClock.uptimeMillis()
        compose.view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        // The up event comes 50 ms after the down at the same point; then the main looper is
        // drained so the click's work runs before the caller continues.
        compose.view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        com.dx.show.idleMain()
    }

    companion object {
        private var backend: BackendServer? = null

        @BeforeClass @JvmStatic fun startBackend() {
            backend = com.dx.show.startBackend()
            // Channel 1's remote params turn the Life tab on (for a version that is not under review).
            backend!!.state.catalogue.getAsJsonObject("appParams").apply {
                // Both params are stored as JSON text inside the appParams object, each keyed by
                // channel 1.
                addProperty("app.version.info", """{"1":{"latestVersion":"2.3.0","reviewVersions":[]}}""")
                addProperty("app.flavor.config", """{"1":{"shortDrama":1,"life":1}}""")
            }
        }

        /**
         * Stopped once, after the last test of the class.
         */
        @AfterClass @JvmStatic fun stopBackend() { backend?.stop() }
    }
}
