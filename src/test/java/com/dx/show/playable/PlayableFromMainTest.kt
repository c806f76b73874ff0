/*
 * Drives the app from its own main screen to the playable web page and checks what that page
 * loaded. One backend serves the whole class: it is started in the companion's @BeforeClass and
 * stopped in @AfterClass. The test logs in against it and opens the Mine tab. It waits for both
 * the Mine fragment and the session's play-and-earn entry URL, then taps the card and picks up the
 * PlayableWebViewActivity it started. The WebView must have loaded exactly that entry URL, and a
 * listener named ShowPlayableMessages must be registered with the shadowed WebViewCompat. The test
 * ends by logging out.
 */
package com.dx.show.playable

import android.webkit.WebView
import app.net.HttpClientFactory
import backend.BackendServer
import backend.EarnRoutes
import com.dx.show.R
import com.dx.show.Screens
import com.dx.show.app.data.model.CacheConfig
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.loginAs
import com.dx.show.mainScreen
import com.dx.show.tabContent
import com.dx.show.runAsApp
import com.dx.show.ui.activities.MainActivity
import com.dx.show.ui.activities.PlayableWebViewActivity
import com.dx.show.ui.fragments.MineFragment
import com.dx.show.waitFor
import com.dx.show.nextScreen
import com.dx.show.tap
import kotlinx.coroutines.Dispatchers
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** From the main screen, with the app as it starts (App): Mine's play-and-earn card opens the playable page,
 * which loads the session's entry with its bridge. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = ["androidx.webkit"], shadows = [ShadowWebViewFeature::class, ShadowWebViewCompat::class])
class PlayableFromMainTest {
    @Test fun minesPlayAndEarnCardLoadsThePlayablePage() {
        Screens.initNativeGraphics()
        HttpClientFactory.init()
        // The login screen's privacy notice, accepted.
        CacheConfig.privacyNoticeAcknowledged = true
        // The `!!` relies on @BeforeClass having set backend before any test runs.
        loginAs(backend!!, "13800000161")
        val main = mainScreen()
        tap(main.findViewById(R.id.main_tab_mine))
        // The tab's fragment does not appear at once, so this polls until mine() stops returning
        // null.
        waitFor("the mine page shows") { mine(main) != null }
        // The card is tapped only after the entry URL exists, so the equality check further down
        // compares against a real, non-null URL.
        waitFor("the play-and-earn entry arrives") { AuthSessionManager.playEarnEntryUrlFlow.value != null }
        tap(mine(main)!!.binding.layoutPlayEarn)
        val page = nextScreen<PlayableWebViewActivity>(main)
        val webView = page.findViewById<WebView>(R.id.webView)
        // The shadow records the URL passed to loadUrl, so null here means nothing has been loaded
        // yet.
        waitFor("the page loads") { shadowOf(webView).lastLoadedUrl != null }
        Screens.screenshot(page, "playable")
        assertTrue(!page.isFinishing)
        assertEquals(AuthSessionManager.playEarnEntryUrlFlow.value, shadowOf(webView).lastLoadedUrl)
        assertTrue(shadowOf(webView).lastLoadedUrl!!.startsWith(EarnRoutes.ENTRY_BASE))
        // The listener map lives in ShadowWebViewCompat's companion, so it holds whatever the
        // activity registered through the support library.
        assertTrue(ShadowWebViewCompat.listeners.containsKey("ShowPlayableMessages"))
        // Logs out on the main dispatcher and leaves AuthSessionManager signed out for anything
        // that runs later in this process.
        runAsApp(Dispatchers.Main) { AuthSessionManager.logout() }
    }

    /**
     * Index 3 is taken as Mine's tab. The safe cast yields null while that slot holds nothing or
     * holds another fragment.
     */
    private fun mine(main: MainActivity): MineFragment? = tabContent(main, 3) as? MineFragment

    companion object {
        /**
         * Nullable because it is set only in startBackend.
         */
        private var backend: BackendServer? = null

        @BeforeClass @JvmStatic fun startBackend() {
            backend = com.dx.show.startBackend()
            // The property is read and its value discarded, so only the effect of touching it
            // matters.
            com.dx.show.ads.AdService.server
        }

        /**
         * The safe call keeps a failed start from turning into a second error here.
         */
        @AfterClass @JvmStatic fun stopBackend() { backend?.stop() }
    }
}
