/*
 * Runs the app's commerce flows under Robolectric against one in-process backend that the whole
 * class shares. Each test logs in its own phone number and seeds or reads that user's account
 * through CommerceRoutes.account. It then drives the UI by tapping views and polling with waitFor,
 * and checks both the screens and the backend record. The front screen is the primary navigation
 * fragment of the main activity's NavHostFragment. WeChat is imitated by installing a signed
 * package and registering WeChatBusinessViews as its provider, reading the intents the app starts,
 * and delivering answers to WXEntryActivity.
 */
package com.dx.show.commerce

import com.dx.show.tabContent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.net.HttpClientFactory
import app.resources.StringIds
import backend.BackendServer
import backend.CommerceRoutes
import backend.WalletLog
import com.dx.show.R
import com.dx.show.Screens
import com.dx.show.app.data.model.entities.LoginResult
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.loginBySms
import com.dx.show.runAsApp
import com.dx.show.ui.activities.LifeServiceWebViewActivity
import com.dx.show.ui.activities.MainActivity
import com.dx.show.ui.fragments.MineFragment
import com.dx.show.ui.fragments.MonthPickerFragment
import com.dx.show.ui.fragments.ShortVideoPublishFragment
import com.dx.show.ui.fragments.ShowPushFragment
import com.dx.show.ui.activities.RechargePaymentActivity
import com.dx.show.app.viewmodel.ShowPushViewModel
import com.dx.show.ui.fragments.WalletBillFragment
import com.dx.show.ui.fragments.WalletFragment
import com.dx.show.ui.fragments.TaskCenterFragment
import com.dx.show.ui.fragments.PointIncomeRecordFragment
import com.dx.show.waitFor
import com.dx.show.nextScreen
import com.dx.show.tap
import com.dx.show.loginAs
import com.dx.show.mainScreen
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.math.BigDecimal
import java.net.URLDecoder
import android.content.Intent
import app.resources.ResourceIds
import com.dx.show.databinding.DialogWalletWithdrawalAccountBinding
import com.dx.show.databinding.ItemWalletWithdrawalAccountBinding
import com.dx.show.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.robolectric.RuntimeEnvironment

/** Commerce jobs from the main screen, with the app as it starts (App):
 * The wallet's bill, opened from Mine, lists the ledger's entries on its "All" tab, with the month's sums in yuan.
 * A check-in from the task centre, opened from Mine, is taken once and listed in the points records.
 * Promoting the video on its publish screen opens the promotion screen; its pay row opens the recharge payment,
 * whose Alipay payment the stand-in leaves unpaid.
 * A hotel payment asked by the life-service H5 page reaches the stand-in, and the Alipay stand-in leaves it unpaid.
 * WeChat is bound as the wallet's withdrawal account (WeChat's login, then the payout authorization confirmed in
 * WeChat), a withdrawal to it is taken, and it is unbound. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CommerceFromMainTest {
    /**
     * Dismisses every dialog still showing, lets the main looper run what that posts, then logs
     * out on the main dispatcher, so the next test starts from no session and logs in its own
     * number.
     */
    @After fun stop() {
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        idle()
        runAsApp(Dispatchers.Main) { AuthSessionManager.logout() }
    }

    @Test fun theBillListsTheLedgerEntries() {
        HttpClientFactory.init()
        val user = login("13800000057").userId.toLong()
        // The entries go straight into the backend account before the main screen exists, so the
        // bill's first load already sees them; the -1 entry of 3.90 is the one the month's expense
        // sum must show, the +1 entry of 1.20 the income.
        CommerceRoutes.account(backend!!.state, user).wallet.apply {
            add(WalletLog("w1", 1, CommerceRoutes.SIGN_TRADE_TYPE, BigDecimal("1.20"), "每日签到", "2026-12-01 09:00:00"))
            add(WalletLog("w2", -1, CommerceRoutes.WITHDRAW_TRADE_TYPE, BigDecimal("3.90"), "提现", "2026-12-02 10:00:00"))
        }
        val main = mainScreen()
        tap(main.findViewById(R.id.main_tab_mine))
        // The Mine page is the tab content at index 3; the same index is used in every test that
        // opens Mine.
        waitFor("the mine page shows") { tabContent(main, 3) is MineFragment }
        tap((tabContent(main, 3) as MineFragment).binding.itemWallet)
        waitFor("the wallet opens") { front(main) is WalletFragment }
        // Tapping the wallet's noteText is what leads to WalletBillFragment here.
        tap((front(main) as WalletFragment).binding.noteText)
        waitFor("the bill opens") { front(main) is WalletBillFragment }
        val bill = front(main) as WalletBillFragment
        // text() only matches TextViews that are shown and equal the string exactly, so this waits
        // until both rows are laid out and visible, not just bound.
        waitFor("the entries are drawn") { listOf("每日签到", "提现").all { text(bill.binding.rvRecords, it) != null } }
        // The screenshot and the tab check wait until no showing dialog is left over the bill.
        waitFor("no loading dialog stays over the bill") { ShadowDialog.getShownDialogs().none { it.isShowing } }
        Screens.screenshot(main, "wallet-bill")
        assertTrue(bill.binding.layoutTabAll.isSelected)
        // The month's sums are the wallet's yuan: its expense, then its income.
        assertEquals(R.id.record_month_count, text(bill.binding.rvRecords, "¥3.90")?.id)
        assertEquals(R.id.record_month_total, text(bill.binding.rvRecords, "¥1.20")?.id)
        // The month filter lists the months to pick from.
        tap(bill.binding.layoutFilter)
        // The as? keeps polling while another fragment is still in front, and the list must have
        // at least one child, not merely exist.
        waitFor("the month picker opens") { ((front(main) as? MonthPickerFragment)?.view?.findViewById<RecyclerView>(R.id.month_list)?.childCount ?: 0) > 0 }
        Screens.settledScreenshot(main, "month-picker")
    }

    @Test fun aCheckInFromTheTaskCentreShowsInItsRecords() {
        Screens.initNativeGraphics()
        HttpClientFactory.init()
        val user = login("13800000060").userId.toLong()
        val main = mainScreen()
        tap(main.findViewById(R.id.main_tab_mine))
        waitFor("the mine page shows") { tabContent(main, 3) is MineFragment }
        tap((tabContent(main, 3) as MineFragment).binding.layoutTaskCenter)
        waitFor("the task centre opens") { front(main) is TaskCenterFragment }
        val page = front(main) as TaskCenterFragment
        val centre = page.binding
        // The tap waits for both the enabled button and at least one reward cell, so it lands
        // after the page's data has loaded.
        waitFor("check-in offered") { centre.btnCheckIn.isEnabled && centre.rvCheckInRewards.childCount > 0 }
        tap(centre.btnCheckIn)
        // A disabled button is the sign that the check-in was taken.
        waitFor("checked in") { !centre.btnCheckIn.isEnabled }
        Screens.settledScreenshot(main, "task-centre")
        // The calendar row shows the cycle's seven days side by side, the last one inside the card.
        val days = centre.rvCheckInRewards
        assertTrue(days.isShown)
        assertEquals(7, days.childCount)
        // Each of the seven cells must have a non-zero height, and the seventh's right edge must
        // lie within the RecyclerView's width, so the row does not run past the card.
        assertTrue((0 until 7).all { days.getChildAt(it).height > 0 } && days.getChildAt(6).right <= days.width)
        // A second check-in the same day is not taken.
        (page.viewModel as com.dx.show.app.viewmodel.TaskCenterViewModel).signIn()
        idle()
        assertEquals(1, CommerceRoutes.account(backend!!.state, user).points.size)
        tap(centre.tvRecord)
        waitFor("the records open") { front(main) is PointIncomeRecordFragment }
        val records = (front(main) as PointIncomeRecordFragment).binding
        tap(records.layoutTabSign)
        // The check-in is found under the sign tab by its exact points text "+ 0.1".
        waitFor("the check-in is listed") { text(records.rvRecords, "+ 0.1") != null }
        Screens.screenshot(main, "points-record")
    }

    @Test fun aHotelPaymentFromTheLifeServicePageStaysUnpaid() {
        Screens.initNativeGraphics()
        HttpClientFactory.init()
        val user = login("13800000063").userId.toLong()
        val main = mainScreen()
        // The tab is found by its label, not by position; labelOf reads the first non-empty text
        // in each tab's subtree.
        val lifeTitle = main.getString(StringIds.lifeServiceTitle)
        // A lambda, so the container is looked up again on each poll; the null check keeps
        // childCount from running before the tab bar exists.
        val tabs = { main.findViewById<ViewGroup>(R.id.tabContainer) }
        waitFor("the life-service tab shows") { tabs() != null && (0 until tabs().childCount).any { labelOf(tabs().getChildAt(it)) == lifeTitle } }
        tap((0 until tabs().childCount).map { tabs().getChildAt(it) }.first { labelOf(it) == lifeTitle })
        waitFor("the hotel card shows") { main.findViewById<View>(R.id.layout_hotel)?.isShown == true }
        Screens.screenshot(main, "life-service")
        tap(main.findViewById(R.id.layout_hotel))
        val page = nextScreen<LifeServiceWebViewActivity>(main)
        val webView = findWebView(page.window.decorView)
        // The bridge is the object the page registered under "LifeServiceBridge"; postMessage is
        // reached by reflection because its type is not known here.
        val bridge = shadowOf(webView).getJavascriptInterface("LifeServiceBridge")
        // The message asks to pay order H20261216001 with channel "ali" and names callbackId
        // cb-pay, whose appearance in the last evaluated JavaScript marks the answer.
        bridge.javaClass.getMethod("postMessage", String::class.java)
            .invoke(bridge, """{"action":"pay","params":["H20261216001","ali"],"callbackId":"cb-pay"}""")
        waitFor("the page gets the payment's answer") { shadowOf(webView).lastEvaluatedJavascript?.contains("cb-pay") == true }
        Screens.screenshot(page, "hotel-h5")
        val payments = CommerceRoutes.account(backend!!.state, user).portalPayments
        // Exactly one portal payment is recorded for the user: the hotel service, the order id
        // from the message, and paid still false.
        assertEquals(listOf(Triple("hotel", "H20261216001", false)), payments.map { Triple(it.service, it.orderId, it.paid) })
        val answer = shadowOf(webView).lastEvaluatedJavascript
        // The answer is a JavaScript call whose argument after "cb-pay", is a JSON string literal;
        // it is wrapped as {"v": ...} so JSONObject unquotes it, and then parsed again. For
        // example, a tail of "cb-pay", "{\"success\":false}") yields v = {"success":false}.
        val result = JSONObject(JSONObject("{\"v\":" + answer.substringAfter("\"cb-pay\", ").substringBeforeLast(")") + "}").getString("v"))
        assertEquals(false, result.getBoolean("success"))
        // The status bar is 72 px high and the page draws at a devicePixelRatio of 2.75: it gets 27 CSS px (rounded up).
        val root = page.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        // The inset is given to the content root's first child directly, with a 72 px top
        // system-bar inset and nothing on the other sides.
        androidx.core.view.ViewCompat.dispatchApplyWindowInsets(root, androidx.core.view.WindowInsetsCompat.Builder()
            .setInsets(androidx.core.view.WindowInsetsCompat.Type.systemBars(), androidx.core.graphics.Insets.of(0, 72, 0, 0)).build())
        bridge.javaClass.getMethod("postMessage", String::class.java).invoke(bridge, """{"action":"getStatusBarHeight","callbackId":"cb-bar"}""")
        // To convert pixels, the bar-height request first evaluates JavaScript that reads
        // devicePixelRatio; the test then answers that evaluation's callback with 2.75.
        waitFor("the page is asked its pixel ratio") { shadowOf(webView).lastEvaluatedJavascript?.contains("devicePixelRatio") == true }
        shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue("2.75")
        waitFor("the page gets its bar height") { shadowOf(webView).lastEvaluatedJavascript?.contains("\"cb-bar\"") == true }
        // 72 / 2.75 is about 26.18, which rounds up to 27; the answer must pass it to cb-bar as
        // the string "27".
        assertTrue(shadowOf(webView).lastEvaluatedJavascript, shadowOf(webView).lastEvaluatedJavascript.contains("\"cb-bar\", \"27\")"))
    }

    @Test fun promotingAVideoReachesTheRechargePaymentWhichStaysUnpaid() {
        Screens.initNativeGraphics()
        HttpClientFactory.init()
        val user = login("13800000059").userId.toLong()
        val main = mainScreen()
        // The editor hands its clip to the publish screen (ShortVideoEditFragment's navigation).
        val clip = java.io.File(main.cacheDir, "promo.mp4").apply { writeBytes(ByteArray(256) { 2 }) }
        val cover = java.io.File(main.cacheDir, "promo.jpg").apply { writeBytes(ByteArray(64) { 1 }) }
        // The editor is skipped: the publish destination is navigated to directly with the
        // arguments createArguments builds from the two paths.
        host(main).navController.navigate(R.id.shortVideoPublishFragment, ShortVideoPublishFragment.createArguments(clip.path, cover.path))
        // A non-null draft shows the publish screen has read its arguments.
        waitFor("the publish screen shows its draft") { (front(main) as? ShortVideoPublishFragment)?.draft != null }
        val publish = front(main) as ShortVideoPublishFragment
        tap(publish.binding.fifthConstraintLayout)
        waitFor("the promotion screen opens") { front(main) is ShowPushFragment }
        val promotion = front(main) as ShowPushFragment
        // The footer is tapped only once the view model's state holds a selected product.
        waitFor("a package is chosen") { (promotion.viewModel as ShowPushViewModel).uiState.value.selectedProduct != null }
        Screens.screenshot(main, "show-push")
        tap(promotion.binding.footerRow)
        var request: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        // nextStartedActivityForResult consumes the record it returns, so the first non-null one
        // is kept rather than replaced by later polls.
        waitFor("the pay row opens a screen") { request = request ?: shadowOf(main).nextStartedActivityForResult; request != null }
        assertEquals(RechargePaymentActivity::class.java.name, request!!.intent.component!!.className)
        // The started activity is not run automatically; it is built from the recorded intent and
        // set up to the resumed state.
        val payment = Robolectric.buildActivity(RechargePaymentActivity::class.java, request!!.intent).setup().get()
        val pay = payment.findViewById<TextView>(app.resources.ResourceIds.Pl)
        waitFor("the channels load") { pay.isEnabled }
        // The tapped channel row holds the only checked mark: WeChat, then back to Alipay, then pay.
        val marks = { listOf(app.resources.ResourceIds.q0, app.resources.ResourceIds.F0).map { payment.findViewById<android.widget.CheckBox>(it).isChecked } }
        tap(payment.findViewById(app.resources.ResourceIds.Hb))
        assertEquals(listOf(false, true), marks())
        tap(payment.findViewById(app.resources.ResourceIds.eb))
        assertEquals(listOf(true, false), marks())
        Screens.screenshot(payment, "recharge-payment")
        tap(pay)
        // Read under the account's lock, which the stand-in's order routes hold while they add an order.
        val account = CommerceRoutes.account(backend!!.state, user)
        // Each call takes a fresh snapshot of the order statuses.
        val statuses = { synchronized(account) { account.rechargeOrders.map { it.status } } }
        waitFor("the order is created and paid for") { 1 in statuses() }
        // After status 1 appears, the main looper is drained, and the final check requires exactly
        // one order that is still at status 1.
        idle()
        Screens.screenshot(payment, "recharge-unpaid")
        assertEquals(listOf(1), statuses())
    }

    @Test fun weChatIsBoundAsTheWithdrawalAccountWithdrawnToAndUnbound() {
        Screens.initNativeGraphics()
        HttpClientFactory.init()
        // The 0.50 wallet entry matches the 0.50 withdrawn later in this test.
        val account = CommerceRoutes.account(backend!!.state, login("13800000456").userId.toLong())
        account.wallet.add(WalletLog("w456", 1, CommerceRoutes.SIGN_TRADE_TYPE, BigDecimal("0.50"), "每日签到", "2026-12-01 09:00:00"))
        // The WeChat package and its provider are in place before the wallet's WeChat row is
        // tapped.
        installWeChat()
        val main = mainScreen()
        tap(main.findViewById(R.id.main_tab_mine))
        waitFor("the mine page shows") { tabContent(main, 3) is MineFragment }
        tap((tabContent(main, 3) as MineFragment).binding.itemWallet)
        waitFor("the wallet opens") { front(main) is WalletFragment }
        val page = (front(main) as WalletFragment).binding
        waitFor("the WeChat row shows") { page.layoutTwo.isShown && page.layoutTwo.isEnabled }
        tap(page.layoutTwo)
        // WeChat's login answers with its code; then its payout confirmation page is confirmed, which WeChat Pay reports.
        val login = weChatRequest()
        answerAsWeChat(SendAuth.Resp().apply { code = "wallet-456"; state = SendAuth.Req(login.extras).state })
        waitFor("WeChat is asked to confirm the payout authorization") { WeChatBusinessViews.asked.isNotEmpty() }
        // The first recorded business-view request is consumed; its field at index 2 is the query,
        // whose URL-decoded package value is confirmed in the backend before the success answer is
        // sent.
        val query = WeChatBusinessViews.asked.removeAt(0)[2]!!
        CommerceRoutes.confirmWechatAuthorization(backend!!.state, URLDecoder.decode(query.substringAfter("package="), "UTF-8"))
        answerAsWeChat(WXOpenBusinessView.Resp().apply { businessType = "requestMerchantTransfer"; extMsg = """{"result":"success"}""" })
        waitFor("WeChat shows as bound") { page.statusText.isShown && page.amountText.isEnabled }
        // The code "wallet-456" ends up stored as the openid "wx_wallet-456".
        assertEquals("wx_wallet-456", account.wechatOpenId)

        // The amount goes into searchInput, and tapping amountText opens the account picker
        // dialog.
        page.searchInput.setText("0.50")
        tap(page.amountText)
        // Looks in every showing dialog for the ll_account view; the dialog's binding is made from
        // that view's parent.
        fun picker() = ShadowDialog.getShownDialogs().filter { it.isShowing }.firstNotNullOfOrNull { it.findViewById<View>(ResourceIds.ll_account) }
        waitFor("the account picker shows") { picker() != null }
        val accounts = DialogWalletWithdrawalAccountBinding.bind(picker()!!.parent as View)
        // single() fails unless exactly one account row has the subtitle 微信.
        tap((0 until accounts.llAccount.childCount).map { ItemWalletWithdrawalAccountBinding.bind(accounts.llAccount.getChildAt(it)) }
            .single { it.subtitle.text.toString() == "微信" }.root)
        Screens.settledScreenshot(main, "wechat-account")
        tap(accounts.tvConfirm)
        waitFor("the withdrawal is taken") { account.withdrawals.isNotEmpty() && page.amountText.isEnabled }
        // Exactly one withdrawal is recorded, with platform 2 and the amount 0.50 typed above.
        assertEquals(listOf(2 to BigDecimal("0.50")), account.withdrawals.values.map { it["platform"] to it["amount"] })

        tap(page.statusText)
        // Tapping the status text opens a dialog, and its toast_first_text view is tapped to go on
        // with unbinding.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.toast_first_text))
        waitFor("WeChat is unbound") { !page.statusText.isShown && account.wechatOpenId == null }
        assertEquals(null, account.wechatOpenId)
    }

    /** WeChat's client, which the host lacks, as the WeChat SDK sees it: a package signed as WeChat is, new enough for
     * merchant transfers, with its business-view entry ([WeChatBusinessViews]). */
    private fun installWeChat() {
        // The SDK's own private signature constant is read by reflection, so the installed package
        // carries exactly the signature it compares against.
        val signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE")
            .apply { isAccessible = true }.get(null) as String
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(android.content.pm.PackageInfo().apply {
            packageName = "com.tencent.mm"
            applicationInfo = android.content.pm.ApplicationInfo().apply {
                packageName = "com.tencent.mm"
                // The SDK's version meta-data key is set to the value the test gives.
                metaData = android.os.Bundle().apply { putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 671100211) }
            }
            @Suppress("DEPRECATION")
            signatures = arrayOf(android.content.pm.Signature(signature))
        })
        // Registers the provider under the authority the SDK queries, so the business-view
        // requests reach WeChatBusinessViews.query.
        Robolectric.setupContentProvider(WeChatBusinessViews::class.java, "com.tencent.mm.sdk.comm.provider")
    }

    /** The request the app sent to WeChat's client. */
    private fun weChatRequest(): Intent {
        var request: Intent? = null
        waitFor("the app asks WeChat") {
            // Drains the started activities, skipping any not addressed to com.tencent.mm; break
            // ends the loop when the queue is empty, so waitFor polls again later.
            while (request == null) request = (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: break).takeIf { it.component?.packageName == "com.tencent.mm" }
            request != null
        }
        return request!!
    }

    /** WeChat's client answers with [resp] through the app's WXEntryActivity, as the SDK's channel hands an answer on. */
    private fun answerAsWeChat(resp: com.tencent.mm.opensdk.modelbase.BaseResp) {
        val content = "weixin://sendresp"
        val sdk = com.tencent.mm.opensdk.constants.Build.SDK_INT
        // The response's own bundle, plus the content, SDK version, package, token key and
        // checksum extras that an incoming WeChat message carries; the checksum is built from the
        // same content, version and package.
        val answer = Intent(RuntimeEnvironment.getApplication(), WXEntryActivity::class.java).putExtras(android.os.Bundle().also(resp::toBundle))
            .putExtra(ConstantsAPI.CONTENT, content).putExtra("_mmessage_sdkVersion", sdk)
            .putExtra("_mmessage_appPackage", "com.tencent.mm").putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, sdk, "com.tencent.mm"))
        // Only create() runs, which is where the entry activity is handed the intent; idling then
        // runs the app's follow-up work.
        Robolectric.buildActivity(WXEntryActivity::class.java, answer).create()
        idle()
    }

    private fun login(phone: String): LoginResult = loginAs(backend!!, phone)

    private fun host(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment

    /**
     * Null while no navigation destination has become primary.
     */
    private fun front(main: MainActivity): Fragment? = host(main).childFragmentManager.primaryNavigationFragment

    /**
     * Depth-first search that returns the first shown TextView whose whole text equals the string,
     * or null.
     */
    private fun text(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text && view.isShown -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { text(view.getChildAt(it), text) }
        else -> null
    }

    /**
     * Returns the view's own text, else the first non-empty label among its children in order,
     * else an empty string.
     */
    private fun labelOf(view: View): String = when (view) {
        is TextView -> view.text.toString()
        is ViewGroup -> (0 until view.childCount).map { labelOf(view.getChildAt(it)) }.firstOrNull { it.isNotEmpty() }.orEmpty()
        else -> ""
    }

    /**
     * runCatching turns a child's failed search into null so the scan moves on; a group with no
     * WebView below it throws, and so does a lone non-WebView root.
     */
    private fun findWebView(view: View): WebView = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOf { i -> runCatching { findWebView(view.getChildAt(i)) }.getOrNull() }
        else -> error("no web view")
    }

    private fun idle() = com.dx.show.idleMain()

    companion object {
        // Shared by every test in the class, so each test uses its own user to keep account state
        // apart.
        private var backend: BackendServer? = null

        @BeforeClass @JvmStatic fun startBackend() {
            backend = com.dx.show.startBackend()
            // Channel 1's remote params enable the life-service home tab.
            backend!!.state.catalogue.getAsJsonObject("appParams").apply {
                addProperty("app.version.info", """{"1":{"latestVersion":"2.3.0","reviewVersions":[]}}""")
                addProperty("app.flavor.config", """{"1":{"shortDrama":1,"life":1}}""")
            }
        }

        // Stops the backend only if startBackend set it.
        @AfterClass @JvmStatic fun stopBackend() { backend?.stop() }
    }
}

/** WeChat's client as the WeChat SDK asks it to open a business view (the merchant transfer's confirmation page): it keeps
 * each request's fields (app id, business type, query, ...). */
class WeChatBusinessViews : android.content.ContentProvider() {
    /**
     * Returning true marks the provider as loaded.
     */
    override fun onCreate() = true
    override fun query(uri: android.net.Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): android.database.Cursor? {
        // Only /openBusinessView queries are recorded, as the list of selection args; every query
        // returns no cursor.
        if (uri.path == "/openBusinessView") asked += args.orEmpty().toList()
        return null
    }
    override fun getType(uri: android.net.Uri): String? = null
    override fun insert(uri: android.net.Uri, values: android.content.ContentValues?): android.net.Uri? = null
    override fun delete(uri: android.net.Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: android.net.Uri, values: android.content.ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        /**
         * Lives in the companion, so it outlasts any provider instance and test; the test takes
         * entries out with removeAt(0).
         */
        val asked: MutableList<List<String?>> = java.util.Collections.synchronizedList(ArrayList())
    }
}
