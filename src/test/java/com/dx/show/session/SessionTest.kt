package com.dx.show.session

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.result.LoadResult
import androidx.fragment.app.Fragment
import app.logging.ClickUtils
import backend.BackendServer
import com.dx.show.R
import com.dx.show.app.core.util.LoginValidator
import com.dx.show.app.core.util.MediaCache
import com.dx.show.app.core.util.CacheDataManager
import com.dx.show.app.data.model.CacheConfig
import com.dx.show.app.data.model.entities.HumanVerificationProof
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.FriendRepository
import com.dx.show.app.data.repository.LiquidGlassSettingsState
import com.dx.show.app.data.repository.UserRepository
import com.dx.show.app.viewmodel.PasswordSettingsViewModel
import com.dx.show.foundation.shownTexts
import com.dx.show.loginAs
import com.dx.show.mainScreen
import com.dx.show.nextScreen
import com.dx.show.tap
import com.dx.show.runAsApp
import com.dx.show.startBackend
import com.dx.show.ui.activities.LoginActivity
import com.dx.show.ui.activities.MainActivity
import com.dx.show.Screens
import android.widget.TextView
import com.dx.show.ui.activities.OneTapLoginActivity
import com.dx.show.ui.activities.WebViewActivity
import com.dx.show.ui.activities.WeChatBindPhoneActivity
import backend.HomeRoutes
import com.dx.show.ui.activities.VerifyActivity
import com.dx.show.app.core.teenmode.TeenModeManager
import com.dx.show.ui.fragments.AppChatSettingsFragment
import com.dx.show.ui.fragments.IdentityVerificationFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.dx.show.wxapi.WXEntryActivity
import androidx.test.platform.app.InstrumentationRegistry
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import com.dx.show.app.App
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import app.resources.AppResources
import rxhttp.wrapper.exception.HttpStatusCodeException
import java.io.File
import java.util.zip.ZipInputStream
import app.logging.CrashLogger
import java.time.Duration

/**
 * The login, session and settings jobs from the app's start: one-tap declined by the
 * carrier, privacy consent, SMS-code and password login into the main screen, token refresh and logout, the
 * settings screens (hub, account security, chat privacy, developer settings, real-name verification, clear cache, log upload)
 * and the WeChat entry activity.
 */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SessionTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun start() {
        Screens.initNativeGraphics()
        // The start-up's network step, as the splash runs it.
        (app as App).initManager.initNetwork()
    }

    @After fun stop() {
        // The test's screens end with it: one left open answers the logout or a later test's login after the test has
        // ended, on the main thread of the next test while Robolectric is still setting up its app.
        val screens = ActivityLifecycleMonitorRegistry.getInstance()
        Stage.values().filter { it != Stage.PRE_ON_CREATE && it != Stage.DESTROYED }.flatMap(screens::getActivitiesInStage).forEach {
            it.window.peekDecorView()?.takeIf(View::isAttachedToWindow)?.let(it.windowManager::removeViewImmediate)
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(it)
        }
        runAsApp(Dispatchers.Main) { AuthSessionManager.logout() }
        // The stand-in store outlives the test's app: each test starts from a fresh install's consent.
        CacheConfig.privacyNoticeAcknowledged = false
        CacheConfig.userAgreementRead = false
        CacheConfig.privacyPolicyRead = false
    }

    private fun idle(millis: Long = 20) {
        com.dx.show.idleMainFor(millis)
        Thread.sleep(5)
    }

    private fun waitFor(what: String, check: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!check() && System.currentTimeMillis() < deadline) idle()
        assertTrue("$what (showing: ${shownDialogTexts()})", check())
    }

    /** The texts of every dialog shown so far (message toasts are dialogs too). */
    private fun shownDialogTexts(): List<String> = ShadowDialog.getShownDialogs().flatMap { shownTexts(it.window!!.decorView) }

    private fun agreeToTerms() {
        CacheConfig.userAgreementRead = true
        CacheConfig.privacyPolicyRead = true
        CacheConfig.privacyNoticeAcknowledged = true
    }

    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } }.orEmpty())

    private fun nodes(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::nodes)

    /** Taps the Compose element (in any window: screen or dialog) that shows [text] or carries the test tag. */
    private fun tapCompose(text: String) {
        var clickable: SemanticsNode? = composeNode(text)
        while (clickable != null && clickable.config.getOrNull(SemanticsActions.OnClick) == null) clickable = clickable.parent
        ClickUtils.lastClickTime = 0
        clickable!!.config[SemanticsActions.OnClick].action!!.invoke()
        idle(100)
    }

    /** The Compose element (in any window: screen or dialog) that shows [text] or carries the test tag. */
    private fun composeNode(text: String): SemanticsNode {
        repeat(3) { idle(100) }
        @Suppress("UNCHECKED_CAST")
        val windows = Class.forName("android.view.WindowManagerGlobal").let { c ->
            val global = c.getMethod("getInstance").invoke(null)
            (c.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<View>).toList()
        }
        val dialogs = ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }
        val node = (dialogs.reversed() + windows.reversed()).flatMap(::views).filterIsInstance<ViewRootForTest>()
            .flatMap { nodes(it.semanticsOwner.unmergedRootSemanticsNode) }
            .firstOrNull { n ->
                n.config.getOrNull(SemanticsProperties.TestTag) == text ||
                    n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true
            } ?: error("nothing shows \"$text\"; dialogs ${ShadowDialog.getShownDialogs().map { it.javaClass.simpleName + "/" + it.isShowing }}, roots ${(dialogs + windows).flatMap(::views).filterIsInstance<ViewRootForTest>().map { r -> nodes(r.semanticsOwner.unmergedRootSemanticsNode).mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() } }}")
        return node
    }

    private fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /** A PNG of [main]'s window, with the dialogs over it, after its frames have run. */
    private fun shot(main: MainActivity, name: String) {
        Screens.runMainLooper(1000)
        Screens.screenshot(main, name)
    }

    private fun shown(main: MainActivity, id: Int): Boolean = main.findViewById<View>(id)?.isShown == true

    /** As a user from the main screen: the Mine tab, then its settings icon. */
    private fun openMineSettings(phone: String): MainActivity {
        loginAs(server, phone)
        val main = mainScreen()
        tap(main.findViewById(R.id.main_tab_mine))
        waitFor("the Mine tab shows") { shown(main, R.id.iv_setting) }
        // The main screen offers teen mode to an account that has not chosen yet; declined by closing it.
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        tap(main.findViewById(R.id.iv_setting))
        waitFor("the settings page shows") { shown(main, R.id.settings_runtime_area) }
        return main
    }

    /** The settings hub, then the general settings in it. */
    private fun openSettingsFromMain(phone: String, shots: Boolean = false): MainActivity {
        val main = openMineSettings(phone)
        if (shots) shot(main, "mine-settings")
        tap(main.findViewById(R.id.settings_runtime_area))
        waitFor("the general settings show") { shown(main, R.id.app_settings_compose_view) }
        if (shots) shot(main, "app-settings")
        return main
    }

    /** The field that shows [hint] on [main]'s screen. */
    private fun field(main: MainActivity, hint: Int): android.widget.EditText =
        views(main.window.decorView).filterIsInstance<android.widget.EditText>().single { it.isShown && it.hint == app.getString(hint) }

    /** The first start asks for consent; it is refused until both agreements are opened, then given. */
    @Test fun privacyConsentNeedsBothAgreementsRead() {
        CacheConfig.privacyNoticeAcknowledged = false
        val page = Robolectric.buildActivity(OneTapLoginActivity::class.java).setup().get()
        idle()
        val dialog = ShadowDialog.getShownDialogs().single { it.findViewById<View>(R.id.tv_policy_content) != null }
        assertTrue(dialog.isShowing)
        val agree = dialog.findViewById<View>(R.id.tv_policy_content)
        tap(agree)
        assertFalse(CacheConfig.privacyNoticeAcknowledged)
        tap(page.binding.agreementBinding.linkText)
        assertEquals("https://app.company.example/yhxy.html", shadowOf(page).nextStartedActivity.getStringExtra("extra_url"))
        tap(page.binding.agreementBinding.policyText)
        val policy = shadowOf(page).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, policy.component?.className)
        assertEquals("https://app.company.example/yszc.html", policy.getStringExtra("extra_url"))
        tap(agree)
        assertTrue(CacheConfig.privacyNoticeAcknowledged)
        assertFalse(dialog.isShowing)
        waitFor("grant types loaded") { page.binding.phoneLayout.visibility == View.VISIBLE }
    }

    /** The carrier stand-in declines the one-tap token; the page stays with its SMS and password logins. */
    @Test fun oneTapDeclinedByTheCarrierFallsBackToTheOtherLogins() {
        agreeToTerms()
        val page = Robolectric.buildActivity(OneTapLoginActivity::class.java).setup().get()
        waitFor("grant types loaded") { page.binding.phoneLayout.visibility == View.VISIBLE }
        page.binding.agreementBinding.checkBox.isChecked = true
        tap(page.binding.loginButton)
        val loading = ShadowDialog.getLatestDialog()
        waitFor("one-tap request ended") { !loading.isShowing }
        assertNull(shadowOf(page).nextStartedActivity)
        assertFalse(page.isFinishing)
        tap(page.binding.phoneLayout)
        val next = shadowOf(page).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        assertEquals(0, next.getIntExtra("LOGIN_TAG", -1))
    }

    private fun loginPage(tag: Int): LoginActivity {
        agreeToTerms()
        val page = Robolectric.buildActivity(LoginActivity::class.java, Intent(app, LoginActivity::class.java).putExtra("LOGIN_TAG", tag)).setup().get()
        page.binding.agreementBinding.checkBox.isChecked = true
        return page
    }

    private fun assertOpensMain(page: LoginActivity) {
        waitFor("main screen started") { shadowOf(page).peekNextStartedActivity() != null }
        // MainActivity comes with the home part: the intent names it.
        assertEquals("com.dx.show.ui.activities.MainActivity", shadowOf(page).nextStartedActivity.component?.className)
        assertTrue(page.isFinishing)
        assertTrue(LoginValidator.isLoginReady())
    }

    /** The SMS code the stand-in sent logs in; a wrong one is refused with the server's message. */
    @Test fun smsCodeLoginRefusesAWrongCodeAndAcceptsTheRightOne() {
        val phone = "13800000101"
        val page = loginPage(0)
        page.binding.verifyCodeInput.setText(phone)
        tap(page.binding.linkText)
        waitFor("code sent") { server.state.lastSmsCode(phone) != null }
        val code = server.state.lastSmsCode(phone)!!
        page.binding.usernameInput.setText(if (code == "000000") "111111" else "000000")
        tap(page.binding.loginButton)
        waitFor("wrong code refused") { "验证码错误" in shownDialogTexts() }
        assertNull(AuthSessionManager.loginResult)
        page.binding.usernameInput.setText(code)
        tap(page.binding.loginButton)
        assertOpensMain(page)
        assertEquals(phone, runAsApp(Dispatchers.IO) { UserRepository.getUserInfo() }.phone)
    }

    /** A password set in account security (by SMS code) then logs in on the password page. */
    @Test fun aPasswordSetInAccountSecurityLogsIn() {
        val phone = "13800000102"
        val main = openSettingsFromMain(phone)
        tapCompose(app.getString(R.string.account_security_title))
        // The phone-change and cancellation pages show their forms and go back by their own buttons.
        tapCompose(app.getString(R.string.account_security_change_phone))
        waitFor("the phone-change page shows") { shown(main, R.id.phone_number_input) }
        shot(main, "change-phone")
        tap(main.findViewById(R.id.loading_layout))
        tapCompose(app.getString(R.string.account_security_cancellation))
        waitFor("the cancellation page shows") { shown(main, R.id.tv_cancel) }
        shot(main, "account-cancellation")
        tap(main.findViewById(R.id.tv_cancel))

        tapCompose(app.getString(R.string.account_security_password))
        waitFor("the account's phone shows") { main.findViewById<TextView>(R.id.passwordFooter)?.text == "+86 $phone" }
        val loginCode = server.state.lastSmsCode(phone)
        tap(main.findViewById(R.id.passwordTitle))
        waitFor("code sent") { server.state.lastSmsCode(phone) != loginCode }
        field(main, R.string.settings_sms_code_hint).setText(server.state.lastSmsCode(phone))
        field(main, R.string.password_new_hint).setText("Passw0rd")
        field(main, R.string.password_confirm_hint).setText("Passw0rd")
        shot(main, "password-settings")
        tap(main.findViewById(R.id.passwordSubtitle))
        waitFor("signed out to log in again") { AuthSessionManager.loginResult == null }
        waitFor("login opened") { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(OneTapLoginActivity::class.java.name, nextStarted()?.component?.className)

        val page = loginPage(1)
        page.binding.verifyCodeInput.setText(phone)
        page.binding.usernameInput.setText("Passw0rd")
        tap(page.binding.loginButton)
        assertOpensMain(page)
    }

    /** An expired token is refreshed once and the call retried; a refused refresh logs out. */
    @Test fun expiredTokenRefreshesOnceThenRefusedRefreshLogsOut() {
        val first = loginAs(server, "13800000002")
        server.state.expire(first.accessToken)

        assertEquals("13800000002", runAsApp(Dispatchers.IO) { UserRepository.getUserInfo() }.phone)
        val refreshed = AuthSessionManager.loginResult!!
        assertNotEquals(first.accessToken, refreshed.accessToken)
        assertNotEquals(first.refreshToken, refreshed.refreshToken)

        server.state.revoke(server.state.session(refreshed.accessToken)!!)
        val failure = runAsApp(Dispatchers.IO) { runCatching { UserRepository.getUserInfo() }.exceptionOrNull() }
        assertEquals(401, (failure as HttpStatusCodeException).statusCode)
        assertNull(AuthSessionManager.loginResult)
        assertEquals(OneTapLoginActivity::class.java.name, nextStarted()?.component?.className)
    }

    /** Logging out from the settings hub ends the server session and opens one-tap login. */
    @Test fun settingsLogoutEndsTheSessionAndOpensLogin() {
        openSettingsFromMain("13800000103", shots = true)
        val login = AuthSessionManager.loginResult!!
        tapCompose(app.getString(R.string.logout))
        waitFor("logged out") { AuthSessionManager.loginResult == null }
        waitFor("the server revoked the token") { server.state.session(login.accessToken) == null }
        waitFor("login opened") { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(OneTapLoginActivity::class.java.name, nextStarted()?.component?.className)
    }

    /** The general settings' clear-cache row asks first; confirmed, the media caches are emptied. */
    @Test fun clearCacheEmptiesTheMediaCaches() {
        val video = File(MediaCache.videoDirectory(app), "clip.bin").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(4096)) }
        val main = openSettingsFromMain("13800000108")
        tapCompose(app.getString(R.string.clear_cache_title))
        shot(main, "clear-cache-dialog")
        assertTrue(video.exists())
        tapCompose(app.getString(R.string.confirm))
        waitFor("the media caches emptied") { !video.exists() }
    }

    /** Teen mode is turned on from the general settings with a password given twice, and off only with that password. */
    @Test fun teenModeTurnsOnAndOffWithItsPassword() {
        val main = openSettingsFromMain("13800000109")
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        tapCompose(app.getString(R.string.teen_mode_title))
        val password = ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(R.id.et_password) != null }
        password.findViewById<android.widget.EditText>(R.id.et_password).setText("2468")
        password.findViewById<android.widget.EditText>(R.id.et_confirm_password).setText("2468")
        shot(main, "teen-mode-password")
        tap(password.findViewById(R.id.tv_confirm))
        waitFor("teen mode on") { TeenModeManager.isEnabled() }

        // Turning it off opens the password check; a wrong password keeps it on.
        tapCompose(app.getString(R.string.teen_mode_title))
        val verify = nextScreen<VerifyActivity>(main)
        Screens.runMainLooper(500)
        Screens.screenshot(verify, "verify")
        fun enter(code: String) {
            verify.binding.codeInput.setText(code)
            tap(verify.binding.actionText)
        }
        enter("1357")
        assertTrue(TeenModeManager.isEnabled())
        assertFalse(verify.isFinishing)
        enter("2468")
        assertFalse(TeenModeManager.isEnabled())
        assertFalse(TeenModeManager.hasPassword())
        assertTrue(verify.isFinishing)
    }

    /** Choosing who may add me in chat privacy is stored in the user's IM profile. */
    @Test fun chatPrivacyChoiceIsStored() {
        val main = openSettingsFromMain("13800000104")
        tapCompose(app.getString(R.string.chat_settings_title))
        waitFor("options loaded") { shown(main, R.id.ll_vibrate) && main.findViewById<View>(R.id.ll_vibrate).isEnabled }
        shot(main, "chat-settings")
        tap(main.findViewById(R.id.ll_vibrate))
        waitFor("stored") { runAsApp(Dispatchers.IO) { FriendRepository.fetchSelfAllowType() } == 2 }
    }

    /** Two taps on the version, then twenty on the log-upload dialog's title, unlock the developer settings in the hub
     * (the screen itself needs Backdrop, which does not load on Java 17: README). */
    @Test fun versionTapsUnlockDeveloperSettings() {
        val main = openSettingsFromMain("13800000107")
        repeat(2) { tapCompose(app.getString(R.string.version_title)) }
        repeat(20) { tapCompose(app.getString(R.string.log_upload_dialog_title)) }
        assertTrue(LiquidGlassSettingsState.isDeveloperSettingsUnlocked())
        assertTrue(app.getString(R.string.developer_settings_unlocked) in shownDialogTexts() + listOfNotNull(ShadowToast.getTextOfLatestToast()))
        composeNode(app.getString(R.string.developer_settings_title))
    }

    /** Real-name verification sends the identity, gets a certify id and runs the face check, which the stand-in never passes. */
    @Test fun realNameVerificationRunsTheFaceCheck() {
        val main = openSettingsFromMain("13800000105")
        // The row takes a tap once the page knows the account is not verified yet.
        waitFor("the page shows the account unverified") { runCatching { composeNode(app.getString(R.string.identity_unverified_label)) }.isSuccess }
        tapCompose(app.getString(R.string.identity_verification_title))
        waitFor("verification available") { shown(main, R.id.tv_confirm) && main.findViewById<View>(R.id.tv_confirm).isEnabled }
        field(main, R.string.identity_real_name_hint).setText("张三")
        field(main, R.string.identity_id_card_hint).setText("11010519491231002X")
        shot(main, "identity-verification")
        tap(main.findViewById(R.id.tv_confirm))
        waitFor("face check not passed") { app.getString(R.string.verify_not_passed) in shownDialogTexts() }
    }

    /** The version tapped twice offers the log upload; confirmed, the packed logs reach the object store and are reported. */
    @Test fun logUploadStoresTheArchiveAndReportsIt() {
        val main = openSettingsFromMain("13800000106")
        // The error page keeps the stack of the crash that opened it.
        CrashLogger.recoverFromStack("java.lang.IllegalStateException: boom\n\tat com.dx.show.Sample.run(Sample.kt:1)")
        repeat(2) { tapCompose(app.getString(R.string.version_title)) }
        shot(main, "log-upload-dialog")
        // Cancel has its own row under Confirm and closes the dialog with nothing sent.
        val cancel = composeNode(app.getString(R.string.cancel)).boundsInRoot
        assertTrue("Cancel is laid out: $cancel", cancel.height > 0 && cancel.width > 0)
        tapCompose(app.getString(R.string.cancel))
        assertTrue(runCatching { composeNode(app.getString(R.string.log_upload_dialog_title)) }.isFailure)
        repeat(2) { tapCompose(app.getString(R.string.version_title)) }
        tapCompose(app.getString(R.string.confirm))
        waitFor("the log is reported") { server.state.errorLogs.isNotEmpty() }
        val archive = server.state.storedObjects.getValue(server.state.errorLogs.single().get("fileUrl").asString)
        val entries = ZipInputStream(archive.inputStream()).use { zip -> generateSequence { zip.nextEntry?.name }.toList() }
        assertTrue(entries.toString(), entries.any { it.startsWith("crash_") })
    }

    /** The uploaded archive holds the pending crash record under the record's own file name. */
    @Test fun logUploadKeepsTheCrashRecordsFileName() {
        openSettingsFromMain("13800000186")
        CrashLogger.recoverFromStack("java.lang.IllegalStateException: boom\n\tat com.dx.show.Sample.run(Sample.kt:1)")
        val records = CrashLogger.getPendingDirectory(app).listFiles().orEmpty().map { it.name }.filter { it.startsWith("crash_") }
        // The stand-in outlives each test: this upload is the report added after the ones already there.
        val reported = server.state.errorLogs.size
        repeat(2) { tapCompose(app.getString(R.string.version_title)) }
        tapCompose(app.getString(R.string.confirm))
        waitFor("the log is reported") { server.state.errorLogs.size > reported }
        val archive = server.state.storedObjects.getValue(server.state.errorLogs.last().get("fileUrl").asString)
        val entries = ZipInputStream(archive.inputStream()).use { zip -> generateSequence { zip.nextEntry?.name }.toList() }
        assertEquals(records.sorted(), entries.filter { it.startsWith("crash_") }.sorted())
    }

    /** The settings hub's report-and-feedback row opens the feedback page; an empty feedback is refused,
     * the user's own is stored and the page closes. */
    @Test fun reportAndFeedbackSendsTheUsersFeedback() {
        val main = openMineSettings("13800000110")
        tap(main.findViewById(R.id.settings_feedback))
        waitFor("the feedback page shows") { shown(main, R.id.feedbackInput) }
        tap(main.findViewById(R.id.bottomFrame))
        waitFor("an empty feedback is refused") { "反馈内容不能为空" in shownDialogTexts() + listOfNotNull(ShadowToast.getTextOfLatestToast()) }
        assertTrue(HomeRoutes.feedback(server.state).isEmpty())
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        main.findViewById<android.widget.EditText>(R.id.feedbackInput).setText("The drama list loads slowly")
        shot(main, "report-feedback")
        tap(main.findViewById(R.id.bottomFrame))
        waitFor("the feedback is stored") { HomeRoutes.feedback(server.state).size == 1 }
        assertEquals("The drama list loads slowly", HomeRoutes.feedback(server.state).single().get("content").asString)
        waitFor("back on the settings hub") { shown(main, R.id.settings_feedback) }
    }

    /** The main screen's first notification prompt is the app's confirm dialog: the message over Cancel and
     * Confirm side by side; Cancel closes it. */
    @Test fun notificationPromptIsAConfirmDialogWithItsButtonsSideBySide() {
        com.dx.show.deviceOnline()
        // A fresh install on Android 13 and later has its notifications off until the user allows them.
        shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).setNotificationsEnabled(false)
        // The stand-in store outlives the test's app: the prompt starts over as on a fresh install.
        CacheConfig.notificationPermissionPromptStage = com.dx.show.app.data.repository.PromptStage.INITIAL.value
        loginAs(server, "13800000113")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor("the session is ready") { AuthSessionManager.communicationRecoveryState.value.isReady }
        // The confirm dialog: its message and its two buttons.
        val isPrompt = { d: android.app.Dialog -> d.isShowing && d.findViewById<View>(R.id.labelText) != null && !d.findViewById<TextView>(R.id.messageText)?.text.isNullOrEmpty() }
        waitFor("the prompt shows") {
            // The teen-mode offer, shown again after the home tab loads, is declined each time.
            ShadowDialog.getShownDialogs().filter { it.isShowing && it.findViewById<View>(R.id.messageText) == null }.forEach { it.dismiss() }
            ShadowDialog.getShownDialogs().any(isPrompt)
        }
        val prompt = ShadowDialog.getShownDialogs().last(isPrompt)
        ShadowDialog.getShownDialogs().filter { it !== prompt }.forEach { it.dismiss() }
        val owner = generateSequence(prompt.context) { (it as? android.content.ContextWrapper)?.baseContext }.first { it is android.app.Activity }
        shot(owner as MainActivity, "notification-prompt")
        val cancel = prompt.findViewById<TextView>(R.id.confirmText)
        val confirm = prompt.findViewById<TextView>(R.id.labelText)
        assertTrue(cancel.text.isNotEmpty() && confirm.text.isNotEmpty())
        val messageView = prompt.findViewById<View>(R.id.messageText)
        val at = { v: View -> IntArray(2).also(v::getLocationInWindow) }
        assertTrue("buttons below the message", at(cancel)[1] >= at(messageView)[1] + messageView.height)
        assertTrue("buttons side by side", at(cancel)[1] == at(confirm)[1] && at(cancel)[0] + cancel.width <= at(confirm)[0])
        tap(cancel)
        assertFalse(prompt.isShowing)
    }

    /** A new WeChat user taps WeChat on the login screen; WeChat answers with its code, the server asks for a
     * phone number, and on the bind page the user's number gets its SMS code and is bound: the main screen opens. */
    @Test fun weChatUserBindsAPhoneAndReachesMain() {
        val phone = "13800000111"
        val page = bindPageFromLogin("wechat-user-111")
        val bind = page.binding
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        Screens.runMainLooper(500)
        Screens.screenshot(page, "wechat-bind-phone")
        bind.phoneInput.setText(phone)
        tap(bind.submitText)
        waitFor("code sent") { server.state.lastSmsCode(phone) != null }
        waitFor("the code step shows") { bind.codeInput.isShown }
        tap(bind.submitText)
        assertTrue(app.getString(R.string.wechat_bind_phone_invalid) in shownDialogTexts() + listOfNotNull(ShadowToast.getTextOfLatestToast()))
        bind.codeInput.setText(server.state.lastSmsCode(phone))
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        Screens.runMainLooper(500)
        Screens.screenshot(page, "wechat-bind-code")
        tap(bind.submitText)
        waitFor("main screen started") { shadowOf(page).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, nextStarted()?.component?.className)
        assertEquals(phone, runAsApp(Dispatchers.IO) { UserRepository.getUserInfo() }.phone)
        assertEquals("wx_wechat-user-111", server.state.userByPhone(phone)!!.wechatOpenId)
    }

    /** When the server asks the bind page for a picture challenge, a wrong answer is refused with the server's word
     * and spends the picture; the next tap shows a new one, whose answer gets the code. */
    @Test fun aWrongPictureAnswerOnTheBindPageAsksForANewPicture() {
        val phone = "13800000114"
        val bind = bindPageFromLogin("wechat-user-114").binding
        server.state.humanVerificationRequired = true
        try {
            bind.phoneInput.setText(phone)
            tap(bind.submitText)
            waitFor("the picture shows") { bind.passwordInput.isShown }
            bind.passwordInput.setText("wrong")
            tap(bind.submitText)
            waitFor("the answer is refused") { !bind.passwordInput.isShown && "人机验证失败" in shownDialogTexts() }
            assertNull(server.state.lastSmsCode(phone))
            tap(bind.submitText)
            waitFor("a new picture shows") { bind.passwordInput.isShown }
            bind.passwordInput.setText(server.state.lastCaptchaCode())
            tap(bind.submitText)
            waitFor("the code step shows") { server.state.lastSmsCode(phone) != null && bind.codeInput.isShown }
        } finally {
            server.state.humanVerificationRequired = false
        }
    }

    /** The bind page as a new WeChat user reaches it: WeChat tapped on the login page, WeChat answers with [code]. */
    private fun bindPageFromLogin(code: String): WeChatBindPhoneActivity {
        agreeToTerms()
        val login = Robolectric.buildActivity(OneTapLoginActivity::class.java).setup().get()
        waitFor("grant types loaded") { login.binding.otherLayout.isShown }
        tap(login.binding.agreementBinding.checkBox)
        installWeChat()
        tap(login.binding.otherLayout)
        answerAsWeChat(code)
        return nextScreen<WeChatBindPhoneActivity>(login).also { idle() }
    }

    /** WeChat's client, which the host lacks, as the WeChat SDK sees it: a package signed as WeChat is. */
    private fun installWeChat() {
        val signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE")
            .apply { isAccessible = true }.get(null) as String
        shadowOf(app.packageManager).installPackage(android.content.pm.PackageInfo().apply {
            packageName = "com.tencent.mm"
            applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = "com.tencent.mm" }
            @Suppress("DEPRECATION")
            signatures = arrayOf(android.content.pm.Signature(signature))
        })
    }

    /** WeChat's client answers the authorization request the app sent it with [code], through the app's
     * WXEntryActivity, as the SDK's channel hands an answer on. */
    private fun answerAsWeChat(code: String) {
        var request: Intent? = null
        waitFor("the app asks WeChat") {
            while (request == null) request = (shadowOf(app).nextStartedActivity ?: break).takeIf { it.component?.packageName == "com.tencent.mm" }
            request != null
        }
        val resp = SendAuth.Resp().apply { this.code = code; state = SendAuth.Req(request!!.extras).state }
        val content = "weixin://sendresp"
        val sdk = com.tencent.mm.opensdk.constants.Build.SDK_INT
        val answer = Intent(app, WXEntryActivity::class.java).putExtras(Bundle().also(resp::toBundle))
            .putExtra(ConstantsAPI.CONTENT, content).putExtra("_mmessage_sdkVersion", sdk)
            .putExtra("_mmessage_appPackage", "com.tencent.mm").putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, sdk, "com.tencent.mm"))
        // The entry hands the answer on (the bind page opens from it) and closes.
        assertTrue(Robolectric.buildActivity(WXEntryActivity::class.java, answer).create().get().isFinishing)
        idle()
    }

    /** When the server asks for a picture challenge, the first one opens its answer field; answered, the code is sent. */
    @Test fun theFirstCaptchaChallengeOpensAndIsAnswered() {
        val phone = "13800000112"
        server.state.humanVerificationRequired = true
        try {
            val page = loginPage(0)
            page.binding.verifyCodeInput.setText(phone)
            tap(page.binding.linkText)
            waitFor("the challenge is issued") { server.state.lastCaptchaCode() != null }
            ShadowDialog.getShownDialogs().forEach { it.dismiss() }
            // The panel opens over its transition's frames, drawn as a device draws them.
            val answer = page.binding.passwordInput
            val frame = android.graphics.Canvas(android.graphics.Bitmap.createBitmap(page.window.decorView.width, page.window.decorView.height, android.graphics.Bitmap.Config.ARGB_8888))
            waitFor("the answer field opens") { page.window.decorView.draw(frame); Thread.sleep(16); page.binding.motionLayout.progress == 1f && answer.isShown && answer.height > 0 }
            Screens.screenshot(page, "captcha")
            answer.setText(server.state.lastCaptchaCode())
            tap(page.binding.linkText)
            waitFor("code sent") { server.state.lastSmsCode(phone) != null }
        } finally {
            server.state.humanVerificationRequired = false
        }
    }

    companion object {
        private lateinit var server: BackendServer

        @BeforeClass @JvmStatic fun startServer() {
            server = startBackend()
        }

        @AfterClass @JvmStatic fun stopServer() { server.stop() }
    }
}
