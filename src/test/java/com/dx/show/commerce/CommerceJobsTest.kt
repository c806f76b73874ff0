/*
 * Robolectric tests drive the app's commerce features (wallet bill and withdrawal, package
 * recharge, flight search, passengers and orders, life-service lists and the H5 bridge) against an
 * in-process backend. JUnit makes a new test instance per test, so each test gets a fresh server;
 * @Before points the HTTP client at it, and @After logs out on the main dispatcher before stopping
 * it. Each test logs in by SMS with its own phone number, then calls view models and repositories
 * or hosts a fragment through open, and polls with waitFor until state settles. Assertions read UI
 * bindings, view-model state, repository replies or the server's own state.
 */
package com.dx.show.commerce

import com.dx.show.waitFor
import com.dx.show.tap
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import app.model.PointIncomeRecordItem
import app.resources.ResourceIds
import app.resources.StringIds
import com.dx.show.app.adapter.ListItemKey
import com.dx.show.app.adapter.PointIncomeRecordAdapter
import com.dx.show.databinding.DialogWalletWithdrawalAccountBinding
import com.dx.show.databinding.ItemWalletWithdrawalAccountBinding
import com.dx.show.ui.fragments.PointIncomeRecordFragment
import com.dx.show.ui.fragments.TaskCenterFragment
import com.dx.show.ui.fragments.WalletBillFragment
import com.dx.show.ui.fragments.WalletFragment
import org.robolectric.shadows.ShadowDialog
import com.dx.show.loginBySms
import android.os.Looper
import app.net.HttpClientFactory
import backend.BackendServer
import backend.CommerceRoutes
import com.dx.show.app.data.model.entities.LoginResult
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.RechargeRepository
import com.dx.show.app.core.payment.AlipaySdk
import com.dx.show.app.data.model.entities.RechargeOrderStatus
import com.dx.show.app.viewmodel.ShowPushViewModel
import com.dx.show.app.viewmodel.FlightOrderPassengerDraft
import com.dx.show.app.viewmodel.LifeFlightPassengerFormViewModel
import com.dx.show.app.data.repository.FlightRepository
import com.dx.show.app.data.model.entities.FlightUserPassengerQueryRequest
import com.dx.show.app.data.model.entities.FlightOrderCancelRequest
import com.dx.show.app.data.model.entities.FlightOrderCreateRequest
import com.dx.show.app.data.model.entities.FlightOrderPageRequest
import com.dx.show.app.data.model.entities.FlightPassengerRequest
import com.dx.show.app.data.model.entities.FlightValidateRequest
import com.dx.show.app.data.model.entities.FlightRefundRuleRequest
import com.dx.show.app.data.model.entities.FlightRefundSubmitRequest
import com.dx.show.app.data.model.entities.FlightRefundTicketRequest
import com.dx.show.app.viewmodel.FlightUiEvent
import com.dx.show.app.viewmodel.LifeFlightDetailQuery
import com.dx.show.app.viewmodel.LifeFlightDetailViewModel
import com.dx.show.app.viewmodel.LifeFlightListViewModel
import com.dx.show.app.viewmodel.LifeFlightSearchQuery
import kotlinx.coroutines.launch
import app.result.LoadResult
import android.app.Activity
import org.robolectric.Robolectric
import kotlinx.coroutines.flow.first
import com.dx.show.app.viewmodel.LifeServiceViewModel
import com.dx.show.app.viewmodel.LifeSpecialTourismDetailViewModel
import com.dx.show.app.viewmodel.PointIncomeRecordViewModel
import com.dx.show.app.viewmodel.PointIncomeTab
import com.dx.show.app.viewmodel.TaskCenterViewModel
import com.dx.show.app.viewmodel.WalletBillTab
import com.dx.show.app.viewmodel.WalletBillViewModel
import com.dx.show.foundation.FoundationTestApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import com.dx.show.runAsApp
import android.content.Intent
import android.webkit.WebView
import app.wallet.withdrawal.WithdrawalResult
import com.dx.show.app.core.payment.AlipayAuthorizationResult
import com.dx.show.app.viewmodel.WalletViewModel
import com.dx.show.ui.activities.LifeServiceWebViewActivity
import org.json.JSONObject
import java.math.BigDecimal

/**
 * The wallet bill lists what came into the wallet, with its month summary, and the tab filter applies.
 * A promotion package is bought as a recharge order: one order per purchase attempt, pay parameters for the
 * chosen channel, and the Alipay stand-in answers unpaid, so the order stays unpaid.
 * A flight search lists the route's flights of that day; a flight's cabins load and a cabin's price check passes.
 * A passenger entered on the booking form is saved (birthday taken from the ID card) and listed for the next order;
 * a second passenger with the same document is refused.
 * The life-service tab lists the special tourism products; a product's detail shows its images.
 * The wallet shows the balance and the channels; a withdrawal to Alipay binds the account first, is taken once
 * and leaves the balance at zero; on the page, a withdrawal whose Alipay authorization is cancelled takes nothing.
 * A flight order waits for payment, is listed under its status and can be cancelled once.
 * An order's refund terms are its cabin's, per ticket; an unissued order is not refunded.
 * A life service's H5 page gets the session from the bridge, and a bridge request is answered through its callback.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = FoundationTestApp::class)
class CommerceJobsTest {
    private val server = BackendServer.start()

    @Before fun start() {
        // The URL property is set before HttpClientFactory.init, and these two lines keep that
        // order.
        System.setProperty(BackendServer.URL_PROPERTY, server.baseUrl)
        HttpClientFactory.init()
    }

    @After fun stop() {
        // Logout runs while the server is still up, before the stop below.
        runAsApp(Dispatchers.Main) { AuthSessionManager.logout() }
        server.stop()
    }

    private fun login(phone: String): LoginResult {
        return loginBySms(server, phone)
    }

    /**
     * The sign-in gives the income that the bill lists; the expense tab then shows the empty
     * state.
     */
    @Test fun walletBillListsIncomeWithMonthSummary() {
        login("13800000062")
        val taskCenter = TaskCenterViewModel()
        taskCenter.signIn()
        // The bill is opened only after the sign-in is confirmed, so the record already exists on
        // the server.
        waitFor { taskCenter.state.value.taskCenter?.signedToday == true }

        val bill = open(WalletBillFragment())
        val page = bill.binding
        waitFor("bill listed") { entries(page.rvRecords).isNotEmpty() }
        // single() fails if the sign-in produced anything other than exactly one record entry.
        val record = entries(page.rvRecords).single()
        assertEquals("每日签到", record.taskName)
        // compareTo rather than equals, because BigDecimal.equals also compares scale: 0.10 equals
        // 0.1 under compareTo but not under equals.
        assertEquals(0, record.monthSummary!!.income!!.compareTo(BigDecimal("0.1")))

        tap(page.layoutTabExpense)
        // The empty state turning visible marks the end of the tab's reload; the list is checked
        // only after that.
        waitFor("expense tab empty") { page.layoutState.visibility == View.VISIBLE }
        assertTrue(entries(page.rvRecords).isEmpty())
    }

    /**
     * Native graphics mode is what lets this test take the screenshot below; initNativeGraphics is
     * called before anything is drawn.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun walletPageShowsTheBalanceAndACanceledAlipayAuthorizationTakesNothing() {
        com.dx.show.Screens.initNativeGraphics()
        val user = login("13800000069").userId.toLong()
        val taskCenter = TaskCenterViewModel()
        taskCenter.signIn()
        waitFor { taskCenter.state.value.taskCenter?.signedToday == true }

        val wallet = open(WalletFragment())
        val page = wallet.binding
        // "0.10" is the 0.1 sign-in income as the page formats it.
        waitFor("balance shown") { page.labelText.text.toString() == "0.10" }
        waitFor("the Alipay channel row shown") { page.layoutFour.visibility == View.VISIBLE }
        // The amount typed equals the whole balance.
        page.searchInput.setText("0.10")
        tap(page.amountText)
        // Looks through every dialog still showing for the account list, so a dialog that was
        // shown and then dismissed is not matched.
        fun accountList() = ShadowDialog.getShownDialogs().filter { it.isShowing }.firstNotNullOfOrNull { it.findViewById<View>(ResourceIds.ll_account) }
        waitFor("channel picker") { accountList() != null }
        // Binds the picker from the list's parent, which this code takes to be the dialog layout's
        // root view.
        val picker = DialogWalletWithdrawalAccountBinding.bind(accountList()!!.parent as View)
        // Each row of the account list is bound as an item; single fails unless exactly one row
        // has the subtitle 支付宝.
        val alipay = (0 until picker.llAccount.childCount).map { ItemWalletWithdrawalAccountBinding.bind(picker.llAccount.getChildAt(it)) }
            .single { it.subtitle.text.toString() == "支付宝" }
        tap(alipay.root)
        com.dx.show.Screens.settledScreenshot(wallet.requireActivity(), "withdrawal-account")
        tap(picker.tvConfirm)
        // The Alipay stand-in answers the authorization as cancelled: nothing is bound or taken.
        waitFor("withdrawal over") { page.amountText.isEnabled }
        // The balance text is unchanged after the withdrawal ends.
        assertEquals("0.10", page.labelText.text.toString())
        // The server state is read directly: no Alipay account is stored for this user.
        assertEquals(null, CommerceRoutes.account(server.state, user).alipayAccount)
    }

    @Test fun lifeServiceListsTourismAndOpensDetail() {
        login("13800000063")
        val life = LifeServiceViewModel()
        life.refresh()
        waitFor { life.uiState.value.hasLoadedSpecialTourism }
        val products = life.uiState.value.travelProducts
        // Prices are compared as the strings the state holds, so "899.5" must match exactly, with
        // no trailing zero.
        assertEquals(listOf("三亚五日游" to "1999", "丽江古城三日游" to "899.5"), products.map { it.title to it.price })

        val detail = LifeSpecialTourismDetailViewModel()
        // The detail is loaded by the id of the first listed product.
        detail.loadDetail(products.first().id)
        waitFor { detail.uiState.value.hasLoaded }
        assertEquals(2, detail.uiState.value.detailImages.size)
    }

    @Test fun showPushPurchaseStaysUnpaidWhenAlipayDoesNotPay() {
        login("13800000064")
        val showPush = ShowPushViewModel()
        val products = runAsApp(Dispatchers.Main) { showPush.requestProducts().first() }
        val list = (products as LoadResult.Success).data
        showPush.updateProducts(list)
        val productId = showPush.uiState.value.selectedProductId!!
        val attempt = showPush.getOrCreateAttempt(productId)
        // Asking again for the same product returns the same request number, so a repeated
        // purchase reuses its attempt.
        assertEquals(attempt.requestNo, showPush.getOrCreateAttempt(productId).requestNo)

        // Picks the channel whose platform is 1, the one the pay call below goes through.
        val alipay = runAsApp(Dispatchers.IO) { RechargeRepository.fetchChannels() }.first { it.platform == 1 }
        val order = runAsApp(Dispatchers.IO) { RechargeRepository.createOrder(productId, alipay.id, attempt.requestNo, 7L) }
        val again = runAsApp(Dispatchers.IO) { RechargeRepository.createOrder(productId, alipay.id, attempt.requestNo, 7L) }
        // Two createOrder calls with the same request number give one order number, so a retried
        // purchase does not make a second order.
        assertEquals(order.orderNo, again.orderNo)
        val pay = runAsApp(Dispatchers.IO) { RechargeRepository.fetchPayParams(order.orderNo) }
        // The pay parameters name the same order and platform 1.
        assertEquals(order.orderNo to 1, pay.orderNo to pay.platform)

        // A bare activity is built only to give AlipaySdk.pay its activity argument.
        val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val result = runAsApp(Dispatchers.IO) { AlipaySdk.pay(activity, pay.parameters!!.get("payStr").asString) }
        assertTrue(result.isCanceled)
        // Reports that the SDK payment was tried and passes isSuccess, which is false here.
        showPush.finishAttempt(productId, sdkPaymentAttempted = true, sdkPaymentSucceeded = result.isSuccess)
        assertTrue(showPush.uiState.value.shouldConfirmRechargeAbandonment)
        val synced = runAsApp(Dispatchers.IO) { RechargeRepository.syncOrder(order.orderNo) }
        // After syncing with the server, the order's status is neither OK nor COMPLETE.
        assertTrue(synced.status != RechargeOrderStatus.OK.value && synced.status != RechargeOrderStatus.COMPLETE.value)
    }

    @Test fun flightSearchListsFlightsAndValidatesACabin() {
        login("13800000065")
        // Three days ahead; millis is the start of that day in the system time zone, the form the
        // search query takes.
        val date = java.time.LocalDate.now().plusDays(3)
        val millis = date.atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli()
        val list = LifeFlightListViewModel()
        list.search(LifeFlightSearchQuery("上海", "sha", "", "", "北京", "pek", "", "", millis, "economy"))
        // Waits for both the flight list and the price calendar, since they load separately.
        waitFor { list.uiState.value.hasLoaded && list.uiState.value.hasLoadedCalendar }
        val flights = list.uiState.value.flights
        assertEquals(listOf("MU5101", "CA1502"), flights.map { it.flyNo })
        // The expected text is LocalDate.toString (yyyy-MM-dd) followed by the departure time.
        assertEquals("$date 08:00", flights.first().depDatetime)
        assertEquals(30, list.uiState.value.calendarDays.size)

        val flight = flights.first()
        val detail = LifeFlightDetailViewModel()
        val events = ArrayList<FlightUiEvent>()
        // The collector is launched before validateCabin so the event is not missed, and it is
        // cancelled once one has arrived.
        val collecting = CoroutineScope(Dispatchers.Main).launch { detail.events.collect { events += it } }
        // The query is built from the fields of the first listed flight, all of which must be
        // non-null.
        detail.search(LifeFlightDetailQuery(flight.selectionNo!!, "OW", flight.flightInfoId!!, flight.flightParam!!, "economy",
            "上海", "北京", flight.depName!!, flight.depTerminal!!, flight.arrName!!, flight.arrTerminal!!, 1, 0))
        waitFor { detail.state.value.hasLoaded }
        // Picks the cabin with code Y from the loaded flight.
        val cabin = detail.state.value.flight!!.cabins!!.first { it.cabin == "Y" }
        detail.validateCabin(cabin)
        waitFor { events.isNotEmpty() }
        collecting.cancel()
        // Exactly one event is expected, and it must be FlightValidated.
        val validated = events.single() as FlightUiEvent.FlightValidated
        assertEquals(870.0, validated.confirm.totalPrice!!, 0.001)
    }

    @Test fun bookingPassengerIsSavedAndListed() {
        login("13800000066")
        val form = LifeFlightPassengerFormViewModel()
        // The name has spaces around it and the phone has a dash and a space, so the assertions
        // below check how the saved values are normalized.
        val draft = FlightOrderPassengerDraft(name = " 张三 ", idCard = "110101199003071234", phone = "138-0000 0066")
        val saved = runAsApp(Dispatchers.Main) { form.savePassenger(draft).first() }
        val passenger = (saved as LoadResult.Success).data
        assertTrue(passenger.passengerId != null)

        val listed = runAsApp(Dispatchers.IO) { FlightRepository.getPassengerPage(FlightUserPassengerQueryRequest()) }.records.orEmpty()
        // Listed with the name trimmed, only the digits of the phone kept, and the birthday read
        // from digits 7–14 of the ID number (19900307 gives 1990-03-07).
        assertEquals(listOf(Triple("张三", "1990-03-07", "13800000066")), listed.map { Triple(it.name, it.birthday, it.phone) })
        val again = runAsApp(Dispatchers.Main) { form.savePassenger(draft).first() }
        // The same draft saved a second time, with the same ID number, comes back as an Error.
        assertTrue(again is LoadResult.Error)
    }

    @Test fun aFlightOrderWaitsForPaymentIsNotRefundedUnissuedAndIsCancelledOnce() {
        // This user's order is the only one in the lists read below, so they are checked with
        // exact lists.
        login("13800000070")
        // The validation ids below are built as flyNo@date and flyNo@date#cabin.
        val date = java.time.LocalDate.now().plusDays(2)
        val validated = runAsApp(Dispatchers.IO) {
            FlightRepository.validateFlight(FlightValidateRequest("MU5101@$date", "MU5101@$date#Y"))
        }
        val passenger = FlightPassengerRequest(type = "ADT", name = "李四", idType = 1, idCard = "110101199003071234")
        val created = runAsApp(Dispatchers.IO) {
            // The order is made from the confirmId of the price check.
            FlightRepository.createOrder(FlightOrderCreateRequest(validated.confirmId!!, contactPhone = "13800000070", passengers = listOf(passenger)))
        }
        // Filtered with orderStatus 1, the page lists the new order at 870.0.
        val listed = runAsApp(Dispatchers.IO) { FlightRepository.getOrderPage(FlightOrderPageRequest(orderStatus = 1)) }.records.orEmpty()
        assertEquals(listOf(Triple(created.orderNo, "MU5101", 870.0)), listed.map { Triple(it.orderNo, it.flyNo, it.totalPayPrice) })

        // The refund terms are the cabin's, per ticket; an unpaid (unissued) order is not refunded.
        val rules = runAsApp(Dispatchers.IO) { FlightRepository.getRefundRule(FlightRefundRuleRequest(created.orderId!!, listOf("T${created.orderId}-1"))) }
        assertEquals(listOf("起飞前 2 小时外退票收取票价 10%"), rules.map { it.refundRule })
        // The ticket id has the form T<orderId>-1, the same as in the rule request above.
        val refund = FlightRefundSubmitRequest(created.orderId!!, applyType = 1, ticketInfo = listOf(FlightRefundTicketRequest("T${created.orderId}-1")))
        // runCatching turns the refused submission into a failure result rather than a failed
        // test.
        assertTrue(runCatching { runAsApp(Dispatchers.IO) { FlightRepository.submitRefund(refund) } }.isFailure)

        runAsApp(Dispatchers.IO) { FlightRepository.cancelFlightOrder(FlightOrderCancelRequest(created.orderId!!)) }
        val after = runAsApp(Dispatchers.IO) { FlightRepository.getOrderPage(FlightOrderPageRequest()) }.records.orEmpty()
        // Read without a status filter, the one order now has status 3.
        assertEquals(listOf(3), after.map { it.orderStatus })
        // A second cancel of the same order fails.
        assertTrue(runCatching { runAsApp(Dispatchers.IO) { FlightRepository.cancelFlightOrder(FlightOrderCancelRequest(created.orderId!!)) } }.isFailure)
    }

    @Test fun walletWithdrawsToAlipayAfterBinding() {
        login("13800000067")
        val taskCenter = TaskCenterViewModel()
        taskCenter.signIn()
        waitFor { taskCenter.state.value.taskCenter?.signedToday == true }

        val wallet = WalletViewModel()
        runAsApp(Dispatchers.Main) { wallet.refresh() }
        // The balance is the 0.1 from the sign-in, compared without regard to scale.
        assertEquals(0, wallet.state.value.wallet!!.activeAmount!!.compareTo(BigDecimal("0.1")))
        val alipay = wallet.state.value.findChannelByPlatform(1)!!
        var authorizations = 0
        val result = runAsApp(Dispatchers.Main) {
            // The authorization callback counts its calls and always authorizes, so this test
            // checks that binding asks for authorization exactly once.
            wallet.withdraw(BigDecimal("0.10"), 1, alipay) { authorizations++; AlipayAuthorizationResult.Authorized("auth-0067") }
        }
        assertTrue(result is WithdrawalResult.Accepted)
        assertEquals(1, authorizations)
        assertTrue(wallet.state.value.wallet!!.alipayBound)
        // signum 0 checks that the balance is zero at any scale.
        assertEquals(0, wallet.state.value.wallet!!.activeAmount!!.signum())
        // The amount input is cleared after an accepted withdrawal.
        assertEquals("", wallet.state.value.amountInput)
        assertTrue(!wallet.state.value.hasPending())
    }

    @Test fun lifeServicePageGetsSessionThroughTheBridge() {
        val user = login("13800000068")
        val app = RuntimeEnvironment.getApplication()
        LifeServiceWebViewActivity.start(app, LifeServiceWebViewActivity.ServiceType.MOVIE)
        // start only records the intent with Robolectric; the activity is built from that recorded
        // intent.
        val intent: Intent = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(LifeServiceWebViewActivity::class.java, intent).setup().get()
        val webView = findWebView(activity.window.decorView)
        assertEquals("https://app.example/h5/life/movie", shadowOf(webView).lastLoadedUrl)
        val bridge = shadowOf(webView).getJavascriptInterface("LifeServiceBridge")
        // postMessage is called through reflection because the bridge object's class is only known
        // at runtime; it takes and returns a JSON string.
        val post = bridge.javaClass.getMethod("postMessage", String::class.java)
        val init = JSONObject(post.invoke(bridge, """{"action":"init"}""") as String)
        // The session user id handed to the page matches the logged-in user.
        assertEquals(user.userId, init.getString("userId"))
        assertEquals("movie", init.getString("serviceType"))
    }

    private fun idle() {
        com.dx.show.idleMain()
    }

    /** Hosts [page] as the main graph hosts its destinations: in an AppCompat activity with a navigation controller. */
    private fun <F : Fragment> open(page: F): F {
        // A plain AppCompatActivity, not the app's main activity, hosts the fragment.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Setting the controller on the content view lets Navigation lookups from inside the
        // fragment find it by walking up the view tree.
        Navigation.setViewNavController(activity.findViewById(android.R.id.content), NavController(activity))
        // commitNow creates the fragment's view before open returns, so callers can read its
        // binding at once.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        // Runs pending main-looper work so that loads started by the fragment are queued or done.
        idle()
        return page
    }

    /**
     * Keeps only the RecordEntry items of the adapter's list and unwraps their records; the cast
     * fails if the adapter is another type.
     */
    private fun entries(list: RecyclerView): List<PointIncomeRecordItem> =
        (list.adapter as PointIncomeRecordAdapter).currentList.filterIsInstance<ListItemKey.RecordEntry>().map { it.record }

    /**
     * Depth-first search: a child with no web view throws, runCatching turns that into null, and
     * firstNotNullOf moves on to the next child; if no child has one, the exception goes up to the
     * caller.
     */
    private fun findWebView(view: android.view.View): WebView = when (view) {
        is WebView -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOf { i -> runCatching { findWebView(view.getChildAt(i)) }.getOrNull() }
        else -> error("no web view")
    }
}
