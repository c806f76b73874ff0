/*
 * Hosts a logged-in user's playable web page in a WebView and closes it as soon as the login
 * session it was opened under changes. initPage captures the entry URL, login generation and user
 * id and builds sessionValidator from them. It then reads the bridge script from assets, fetches a
 * device id and wires up the WebView, bridge router, file chooser and navigation rules. Page
 * callbacks, activity results and onResume re-check ensureSessionAccess, which calls closeSession
 * when the session is no longer current; the finished flag makes that teardown run once. The
 * file-chooser and install-permission requests each hold one pending callback, answered or cleared
 * on result, navigation, session close or destroy.
 */
package com.dx.show.ui.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.lifecycleScope
import com.dx.show.app.core.base.BaseActivity
import com.dx.show.app.core.util.LoginValidator
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.core.base.vm.BaseViewModel
import com.dx.show.databinding.ActivityWebViewBinding
import app.error.BusinessException
import ads.sdk.TrustAdsIdentity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.logging.CrashLogger
import app.playable.FileChooserHelper
import app.playable.LaunchGuard
import app.playable.PlayableWebMessageBridge
import app.playable.PlayableBridge
import app.playable.PlayableBridgeRouter
import app.playable.PlayableDeviceInfo
import app.playable.PlayableUrls
import app.toast.ToastHelper.showToast as toast
import app.resources.StringIds as Strings
import app.crashlog.BuglyWebChromeClient as BaseWebChromeClient

class PlayableWebViewActivity : BaseActivity<BaseViewModel, ActivityWebViewBinding>() {

    companion object {
        /**
         * Saved key recording whether the unknown-sources settings screen was open when state was
         * saved, so initPage can rebuild the LaunchGuard with that flag after recreation.
         */
        private const val STATE_INSTALL_PERMISSION_IN_FLIGHT =
            "playable_install_permission_in_flight"

        fun start(context: Context) {
            // initPage checks again, since a recreated activity does not pass through start.
            if (!LoginValidator.isLoginReady()) return
            context.startActivity(Intent(context, PlayableWebViewActivity::class.java))
        }
    }

    /**
     * Entry URL captured once in initPage. It is the base for the in-page URL checks, and
     * sessionValidator uses it to notice when the entry URL changes.
     */
    private var url: String = ""
    /**
     * Set only in setupWebView; null before that and after closeSession or onDestroy dispose it.
     */
    private var bridge: PlayableWebMessageBridge? = null
    /**
     * Pending WebView file-chooser callback, at most one at a time; deliverFileResult answers and
     * clears it.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * True when the pending chooser was opened in multiple-selection mode; passed as allowMultiple
     * when the result is parsed.
     */
    private var fileChooserPending = false
    /**
     * Set by closeSession and onDestroy; makes ensureSessionAccess fail and keeps closeSession's
     * teardown from running twice.
     */
    private var finished = false
    private var installPermissionState = LaunchGuard()
    /**
     * Returns false until initPage installs the real validator, so an earlier check counts as an
     * invalid session.
     */
    private var sessionValidator: () -> Boolean = { false }

    private val installPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // Counts as granted only if the session is still current and, from Android 8.0 on, the
            // package manager reports install permission; older versions have no per-app setting,
            // so they pass.
            val granted = ensureSessionAccess() &&
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || packageManager.canRequestPackageInstalls())
            installPermissionState.complete(granted)
        }

    private val fileChooserLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (filePathCallback == null) return@registerForActivityResult
            val uris = try {
                // The chooser result is discarded if the session ended or the WebView moved
                // outside the entry URL's base while the picker was open.
                if (!ensureSessionAccess() || !PlayableUrls.isUrlWithinBase(binding.webView.url, url)) {
                    null
                } else {
                    FileChooserHelper.parseChooserResult(
                        context = this,
                        resultCode = result.resultCode,
                        data = result.data,
                        allowMultiple = fileChooserPending,
                    )
                }
            } catch (error: Exception) {
                CrashLogger.error("PlayableWebView", "stage=file_chooser_result_failed", error)
                null
            }
            // Always answers the page; null, used on rejection or parse failure, is how WebView
            // receives a cancelled choice.
            deliverFileResult(uris)
        }

    override fun initPage(savedInstanceState: Bundle?) {
        // Restored before any early finish, so the guard carries the in-flight flag saved before
        // recreation.
        installPermissionState = LaunchGuard(
            savedInstanceState?.getBoolean(STATE_INSTALL_PERMISSION_IN_FLIGHT) == true,
        )
        if (!LoginValidator.isLoginReady()) {
            finish()
            return
        }

        // Read once here; if the flow's value later differs, sessionValidator fails and the page
        // closes.
        val capturedUrl = AuthSessionManager.playEarnEntryUrlFlow.value
        if (capturedUrl == null) {
            finish()
            return
        }
        url = capturedUrl
        // Any later generation value that differs from this one invalidates the page, even for the
        // same user.
        val initialGeneration = AuthSessionManager.currentGeneration()

        binding.titleText.setText(Strings.playableTitle)
        binding.backImage.setOnClickListener { goBackOrFinish() }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                goBackOrFinish()
            }
        })

        // The divider takes the top inset as its height, the root pads left and right, and the
        // WebView gets a bottom margin, so content clears every system bar.
        observeSystemBarsState { insets ->
            binding.dividerView.updateLayoutParams<ViewGroup.LayoutParams> {
                height = insets.top
            }
            binding.root.setPadding(insets.left, binding.root.paddingTop, insets.right, binding.root.paddingBottom)
            binding.webView.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                bottomMargin = insets.bottom
            }
        }

        // A blank or missing user id closes the page with a message before anything is loaded.
        val userId = AuthSessionManager.loginResult?.userId.orEmpty().trim()
        if (userId.isBlank()) {
            toast(getString(Strings.playableUserMissing))
            finish()
            return
        }
        // The session stays valid only for the same login generation, user and entry URL.
        sessionValidator = {
            AuthSessionManager.currentGeneration() == initialGeneration &&
                AuthSessionManager.loginResult?.userId == userId &&
                AuthSessionManager.playEarnEntryUrlFlow.value == url
        }
        // Re-runs the validator whenever the login result or the entry URL emits, and closes the
        // page on the first invalid combination; collection is bound to the activity lifecycle
        // scope.
        lifecycleScope.launch {
            combine(
                AuthSessionManager.loginResultFlow,
                AuthSessionManager.playEarnEntryUrlFlow,
            ) { _, _ -> sessionValidator() }
                .collect { valid -> if (!valid) closeSession() }
        }

        // Runs in a coroutine because the asset read and the device id fetch suspend. Every
        // failure path ends in finish.
        lifecycleScope.launch {
            try {
                if (!PlayableWebMessageBridge.isSupported()) {
                    toast(getString(Strings.playableUnavailable))
                    finish()
                    return@launch
                }

                // The asset read runs on the IO dispatcher so the main thread is not blocked.
                val bridgeJs = withContext(Dispatchers.IO) {
                    assets.open("playable_bridge.js").bufferedReader().use { it.readText() }
                }

                // A null id from the ads identity call closes the page silently, with no toast.
                val zxId = TrustAdsIdentity.fetchZxId()
                if (zxId == null) {
                    finish()
                    return@launch
                }
                // Re-checked after the suspending calls because login may change while they wait;
                // ensureSessionAccess has already closed the page on failure.
                if (!ensureSessionAccess()) return@launch

                val deviceInfo = PlayableDeviceInfo(
                    channelUserId = userId,
                    deviceId = zxId,
                )

                setupWebView(deviceInfo, bridgeJs)
                binding.webView.loadUrl(url)

            } catch (e: CancellationException) {
                // Rethrown so cancellation of the lifecycle scope is not logged or toasted as a
                // load failure.
                throw e
            } catch (e: Exception) {
                CrashLogger.error("PlayableWebView", "stage=open_failed", e)
                // A BusinessException skips the generic toast but is still logged, and the page
                // still closes.
                if (e !is BusinessException) {
                    toast(getString(Strings.playableLoadFailed))
                }
                finish()
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView(
        deviceInfo: PlayableDeviceInfo,
        bridgeJs: String,
    ) {
        val wv = binding.webView
        // JavaScript and DOM storage are enabled for the page and its bridge; file and content URL
        // access are turned off.
        wv.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            allowFileAccess = false
            allowContentAccess = false
        }

        // The router receives the base URL and a session check. Its factory lambda builds a
        // PlayableBridge from the message sender it is given, sharing the device info, the
        // validator and the install-permission hook.
        val router = PlayableBridgeRouter(url, { ensureSessionAccess() }) { triggerAction ->
            PlayableBridge(
                activity = this,
                webView = wv,
                baseUrl = url,
                deviceInfo = deviceInfo,
                sendMessage = triggerAction,
                isSessionCurrent = sessionValidator,
                requestInstallPermission = { _, result ->
                    installPermissionState.tryStart(result) {
                        installPermissionLauncher.launch(
                            Intent(
                                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                Uri.parse("package:$packageName"),
                            ),
                        )
                    }
                },
            )
        }
        val webBridge = PlayableWebMessageBridge(wv, router)
        bridge = webBridge
        // Installed before initPage calls loadUrl, so the script is set up ahead of the first page
        // load.
        webBridge.install(url, bridgeJs)

        wv.webChromeClient = object : BaseWebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView,
                callback: ValueCallback<Array<Uri>>,
                params: WebChromeClient.FileChooserParams,
            ): Boolean {
                // Returning false tells WebView that no chooser is shown. That happens for an
                // invalid session, a page outside the base, a chooser already open, or a mode
                // other than open or open-multiple, so save mode is refused.
                if (!ensureSessionAccess() || !PlayableUrls.isUrlWithinBase(webView.url, url)) {
                    return false
                }
                if (filePathCallback != null) return false
                if (params.mode != WebChromeClient.FileChooserParams.MODE_OPEN &&
                    params.mode != WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE
                ) {
                    return false
                }
                filePathCallback = callback
                // Stored before launching so the result handler knows whether multiple selection
                // was requested.
                fileChooserPending = params.mode == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE
                try {
                    val intent = FileChooserHelper.createOpenDocumentIntent(
                        context = this@PlayableWebViewActivity,
                        params = params,
                    )
                    if (intent != null) {
                        fileChooserLauncher.launch(intent)
                    } else {
                        CrashLogger.warn("PlayableWebView", "stage=system_file_chooser_unavailable")
                        // When no chooser can be shown, the callback is answered with null at
                        // once; true is still returned because the callback has been handled.
                        deliverFileResult(null)
                        toast(getString(Strings.playableFileChooserUnavailable))
                    }
                } catch (error: Exception) {
                    CrashLogger.error("PlayableWebView", "stage=file_chooser_open_failed", error)
                    deliverFileResult(null)
                    toast(getString(Strings.playableFileChooserUnavailable))
                }
                return true
            }
        }

        wv.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                // Runs on every page start, including navigations that stay within the base URL.
                installPermissionState.clearCallback()
                bridge?.forwardEvent()
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError,
            ) {
                // Only main-frame failures are logged and shown; subresource errors are ignored.
                if (request.isForMainFrame) logPageLoadFailure(error.errorCode)
            }

            override fun onReceivedHttpError(
                view: WebView,
                request: WebResourceRequest,
                errorResponse: WebResourceResponse,
            ) {
                if (request.isForMainFrame) logPageLoadFailure(errorResponse.statusCode)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest,
            ): Boolean {
                // Returning true cancels the navigation, so nothing new loads once the session has
                // ended.
                if (!ensureSessionAccess()) return true
                val targetUrl = request.url.toString()
                // URLs within the base load in the WebView. Main-frame targets outside it go to
                // openExternalUrl, and sub-frame ones are blocked.
                if (PlayableUrls.isUrlWithinBase(targetUrl, url)) return false
                if (request.isForMainFrame) openExternalUrl(targetUrl)
                return true
            }
        }

        // Downloads are never handled in the WebView; the URL goes through openExternalUrl and its
        // scheme and session checks.
        wv.setDownloadListener { downloadUrl, _, _, _, _ ->
            openExternalUrl(downloadUrl)
        }
    }

    private fun logPageLoadFailure(code: Int) {
        CrashLogger.warn("PlayableWebView", "stage=page_load_failed code=$code")
        toast(getString(Strings.playableLoadFailed))
    }

    /**
     * Returns false with no side effects once finishing or destroyed. Otherwise an invalid session
     * triggers closeSession before false is returned, so callers only need to stop.
     */
    private fun ensureSessionAccess(): Boolean {
        if (finished || isFinishing || isDestroyed) return false
        if (sessionValidator()) return true
        closeSession()
        return false
    }

    private fun closeSession() {
        // Makes repeated calls from the collector, callbacks and onResume do nothing after the
        // first.
        if (finished) return
        finished = true
        installPermissionState.clearCallback()
        bridge?.dispose()
        bridge = null
        // Answers any open file chooser with null before finishing, so the page is not left
        // waiting.
        deliverFileResult(null)
        binding.webView.stopLoading()
        finish()
    }

    private fun deliverFileResult(uris: Array<Uri>?) {
        // The field is cleared before the callback runs, so a re-entrant call cannot answer it
        // twice.
        val callback = filePathCallback
        filePathCallback = null
        fileChooserPending = false
        callback?.onReceiveValue(uris)
    }

    private fun openExternalUrl(targetUrl: String) {
        if (!ensureSessionAccess()) return
        val parsed = Uri.parse(targetUrl)
        // Only URLs accepted by PlayableUrls.isHttpUrl or carrying the market scheme are opened;
        // anything else is ignored without a message.
        if (!PlayableUrls.isHttpUrl(targetUrl) && parsed.scheme != "market") {
            return
        }
        try {
            // The browsable category limits targets to activities that accept links from a
            // browser. A failure such as no handler is logged and shown as a toast.
            startActivity(Intent(Intent.ACTION_VIEW, parsed).addCategory(Intent.CATEGORY_BROWSABLE))
        } catch (error: Exception) {
            CrashLogger.error("PlayableWebView", "stage=external_open_failed", error)
            toast(getString(Strings.playableExternalOpenFailed))
        }
    }

    private fun goBackOrFinish() {
        // Back walks the WebView history first and closes the page only at its start.
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-checks on each return to the foreground and closes the page if login changed while it
        // was hidden.
        ensureSessionAccess()
    }

    override fun onDestroy() {
        // Same teardown as closeSession but without its guard, then the WebView is detached from
        // its parent before destroy, as the platform requires.
        finished = true
        deliverFileResult(null)
        installPermissionState.clearCallback()
        bridge?.dispose()
        bridge = null
        val wv = binding.webView
        wv.stopLoading()
        wv.setDownloadListener(null)
        (wv.parent as? ViewGroup)?.removeView(wv)
        wv.destroy()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only the in-flight flag is saved, not the page's pending callback.
        outState.putBoolean(STATE_INSTALL_PERMISSION_IN_FLIGHT, installPermissionState.isInFlight)
        super.onSaveInstanceState(outState)
    }
}
