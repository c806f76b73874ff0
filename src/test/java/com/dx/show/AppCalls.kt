package com.dx.show

import android.os.Looper
import backend.BackendServer
import com.dx.show.app.data.model.entities.HumanVerificationProof
import com.dx.show.app.data.model.entities.LoginResult
import com.dx.show.app.data.repository.AuthRepository
import com.dx.show.app.data.repository.AuthSessionManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.coroutines.CoroutineContext

/** Runs [block] as the app does (IO for requests, Main for the session) while the main looper turns; waits up to 20 s. */
@OptIn(ExperimentalCoroutinesApi::class)
fun <T> runAsApp(context: CoroutineContext, block: suspend () -> T): T {
    val result = CoroutineScope(context).async { block() }
    waitFor { result.isCompleted }
    return result.getCompleted()
}

/** Starts the backend stand-in and points the app at it; call it before the app starts (@BeforeClass). */
fun startBackend(): BackendServer = BackendServer.start().also {
    System.setProperty(BackendServer.URL_PROPERTY, it.baseUrl)
    System.setProperty(BackendServer.COS_URL_PROPERTY, it.baseUrl)
}

/** Logs [phone] in as an SMS-code login does: the code the stand-in sent, the app token, then the IM session. */
fun loginBySms(server: BackendServer, phone: String): LoginResult {
    runAsApp(Dispatchers.IO) { AuthRepository.sendSmsCode(phone, "86", "login", HumanVerificationProof()) }
    val result = runAsApp(Dispatchers.IO) {
        AuthRepository.loginWithSmsCode("device", phone, "86", server.state.lastSmsCode(phone)!!)
    }
    runAsApp(Dispatchers.Main) { AuthSessionManager.loginTencentSession(RuntimeEnvironment.getApplication(), result) }
    return result
}

/** Turns the main looper until [done] holds, for up to 20 s. */
fun waitFor(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 20_000
    while (!done() && System.currentTimeMillis() < deadline) {
        idleMain()
        Thread.sleep(5)
    }
    idleMain()
}

/** Runs the main looper's due tasks, at most [max]: a page that draws every frame (a shown feed's progress loop)
 * never lets the looper go idle, and each of its frames moves the host's clock on. */
fun idleMain(max: Int = 100) {
    val looper = shadowOf(Looper.getMainLooper())
    repeat(max) { if (looper.isIdle) return; looper.runOneTask() }
}

/** Moves the main clock on by [millis], then [idleMain]. */
fun idleMainFor(millis: Long) {
    android.os.SystemClock.setCurrentTimeMillis(android.os.SystemClock.uptimeMillis() + millis)
    idleMain()
}

/** [waitFor], then fails with [what] unless [done] holds. */
fun waitFor(what: String, done: () -> Boolean) {
    waitFor(done)
    org.junit.Assert.assertTrue(what, done())
}

/** The device has a validated internet connection (the state the main screen's session recovery waits for). */
fun deviceOnline() {
    val manager = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager::class.java)
    val capabilities = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
    shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
}

/** A user's tap: the shared click debounce is cleared first (tests tap faster than a user), then the looper turns. */
fun tap(view: android.view.View) {
    app.logging.ClickUtils.lastClickTime = 0
    view.performClick()
    idleMain()
}

/** Waits for the next screen that [from] opens (an explicit intent; others, e.g. a system page, are passed by)
 * and starts it as the system would. */
@Suppress("UNCHECKED_CAST")
fun <A : android.app.Activity> nextScreen(from: android.app.Activity): A {
    var intent: android.content.Intent? = null
    waitFor("${from.javaClass.simpleName} opens a screen") {
        while (intent?.component == null) intent = shadowOf(from).nextStartedActivity ?: break
        intent?.component != null
    }
    val cls = Class.forName(intent!!.component!!.className) as Class<A>
    return org.robolectric.Robolectric.buildActivity(cls, intent).setup().get().also { idleMain() }
}

/** The screen a main tab holds: MainFragment's page [index] keeps it as its child. */
fun tabContent(main: androidx.fragment.app.FragmentActivity, index: Int): androidx.fragment.app.Fragment? {
    val host = main.supportFragmentManager.findFragmentById(R.id.navHostFragment) ?: return null
    val mainFragment = host.childFragmentManager.primaryNavigationFragment ?: return null
    val page = mainFragment.childFragmentManager.findFragmentByTag("f$index") ?: return null
    return page.childFragmentManager.fragments.firstOrNull()
}

/** Signs the current account out, then [phone] in by SMS code, as a user switching accounts does. */
fun loginAs(server: BackendServer, phone: String): LoginResult {
    runAsApp(Dispatchers.Main) { AuthSessionManager.logout() }
    return loginBySms(server, phone)
}

/** The app's start for a signed-in account: MainActivity, with the teen-mode prompt it shows first closed. */
fun mainScreen(): com.dx.show.ui.activities.MainActivity {
    val main = org.robolectric.Robolectric.buildActivity(com.dx.show.ui.activities.MainActivity::class.java).setup().get()
    idleMain()
    org.robolectric.shadows.ShadowDialog.getShownDialogs().forEach { it.dismiss() }
    idleMain()
    return main
}

/** The first view under [view] (itself included) that [match] accepts. */
fun findView(view: android.view.View, match: (android.view.View) -> Boolean): android.view.View? = when {
    match(view) -> view
    view is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findView(view.getChildAt(it), match) }
    else -> null
}

/** The first text view under [view] that shows exactly [text]. */
fun findText(view: android.view.View, text: String): android.view.View? =
    findView(view) { it is android.widget.TextView && it.text.toString() == text }

/** The screen the main navigation host shows now, if it is an [F]. */
inline fun <reified F : androidx.fragment.app.Fragment> currentOrNull(main: androidx.fragment.app.FragmentActivity): F? =
    main.supportFragmentManager.findFragmentById(R.id.navHostFragment)?.childFragmentManager?.primaryNavigationFragment as? F

/** Waits until [find] gives a screen (it may throw while the screen is not there yet), then returns it. */
fun <F : Any> waitForFragment(find: () -> F?): F {
    waitFor { runCatching { find() }.getOrNull() != null }
    return find()!!
}
