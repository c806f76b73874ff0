/*
 * Shows a web page in a WebView under a title bar and, when the caller asks for read completion,
 * tracks whether the user has scrolled the loaded main document to its bottom. initPage reads the
 * intent extras, wires the back image, status-bar spacing and JavaScript, and installs the
 * read-tracking callbacks before loading the URL. Those callbacks share three flags: a page start
 * clears the loaded and failed flags, a finished main document sets loaded, main-frame errors set
 * failed, and scroll checks latch the end flag. Leaving after the end was reached returns
 * RESULT_OK; otherwise a confirm dialog lets the user leave with RESULT_CANCELED.
 */
package com.dx.show.ui.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.crashlog.BuglyWebChromeClient
import app.logging.CrashLogger
import app.logging.setDebouncedClickListener
import app.resources.StringIds
import com.dx.show.app.core.base.BaseActivity
import com.dx.show.core.base.vm.BaseViewModel
import com.dx.show.databinding.ActivityWebViewBinding
import com.dx.show.databinding.DialogPrivacyAgreementBackConfirmBinding
import kotlinx.coroutines.launch

class WebViewActivity : BaseActivity<BaseViewModel, ActivityWebViewBinding>() {
    companion object {
        private const val EXTRA_URL = "extra_url"
        private const val EXTRA_TITLE = "extra_title"
        private const val EXTRA_REQUIRE_READ_COMPLETION = "extra_require_read_completion"
        /**
         * Key under which setResultAndFinish stores the read flag as a boolean.
         */
        private const val RESULT_EXTRA_IS_READ = "extra_read_completed"
    }

    /**
     * Empty when no title is passed; it is used both in the title bar and inside the back-confirm
     * message.
     */
    private val pageTitle by lazy { intent.getStringExtra(EXTRA_TITLE).orEmpty() }
    /**
     * When false, no WebViewClient, back callback or scroll listener is installed, so the page is
     * only displayed.
     */
    private val isReadCompletionRequired by lazy {
        intent.getBooleanExtra(EXTRA_REQUIRE_READ_COMPLETION, false)
    }

    /**
     * Stays false until a fully loaded main document finishes without failure; checkScrollToEnd
     * does nothing before that.
     */
    private var isPageLoaded = false
    private var isLoadFailed = false
    /**
     * Latches: nothing clears it again, even when a later page starts loading.
     */
    private var isScrolledToEnd = false
    /**
     * Lets showBackConfirmDialog refuse a second dialog and lets onDestroy dismiss one that is
     * still open.
     */
    private var readConfirmDialog: Dialog? = null

    private fun setResultAndFinish(isRead: Boolean) {
        setResult(
            if (isRead) Activity.RESULT_OK else Activity.RESULT_CANCELED,
            Intent().putExtra(RESULT_EXTRA_IS_READ, isRead),
        )
        finish()
    }

    private fun collectFlowOnStart() {
        lifecycleScope.launch {
            // Collection stops when the activity drops below STARTED and restarts on the next
            // start.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // 系统栏
                systemBarsFlow.collect {
                    // The divider works as a spacer whose height follows the status bar height
                    // from each emission.
                    binding.dividerView.layoutParams = binding.dividerView.layoutParams.apply {
                        height = it.statusBarHeight
                    }
                }
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initPage(savedInstanceState: Bundle?) {
        // A missing URL becomes an empty string that is still passed to loadUrl.
        val url = intent.getStringExtra(EXTRA_URL).orEmpty()
        binding.titleText.text = pageTitle
        binding.backImage.setOnClickListener { handleBackPress() }
        collectFlowOnStart()
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.webChromeClient = BuglyWebChromeClient()
        // Runs before loadUrl so the client sees the first onPageStarted.
        setupWebViewCallbacks()
        binding.webView.loadUrl(url)
    }

    private fun handleBackPress() {
        // finish alone sets no result, so the caller gets Android's default canceled result.
        if (!isReadCompletionRequired) {
            finish()
        } else if (isScrolledToEnd) {
            setResultAndFinish(true)
        } else {
            showBackConfirmDialog()
        }
    }

    private fun setupWebViewCallbacks() {
        if (!isReadCompletionRequired) {
            return
        }
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    handleBackPress()
                }
            },
        )
        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                isPageLoaded = false
                isLoadFailed = false
            }

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                // The posted check compares the view's current url and progress with this
                // callback, so a finish for a superseded URL or one arriving before progress
                // reaches 100 does not mark the page loaded.
                view.post {
                    // Only the fully loaded main document counts
                    if (view.url == url && view.progress == 100 && !isLoadFailed) {
                        isPageLoaded = true
                        // Covers pages shorter than the view, which produce no scroll events.
                        checkScrollToEnd(view)
                    }
                }
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError,
            ) {
                super.onReceivedError(view, request, error)
                // Failures of images, scripts and other subresources are ignored.
                if (!request.isForMainFrame) {
                    return
                }
                isLoadFailed = true
                // The path falls back to "/" when the URL's encoded path is missing or blank.
                CrashLogger.logApi(
                    path = request.url.encodedPath.orEmpty().ifBlank { "/" },
                    errCode = error.errorCode.toString(),
                    message = "WebView main document load failed",
                    shouldUpload = true,
                )
            }

            override fun onReceivedHttpError(
                view: WebView,
                request: WebResourceRequest,
                errorResponse: WebResourceResponse,
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                // For example, a 404 marks the load failed and logs without upload, while a 503
                // also uploads because shouldUpload requires 500 or more.
                if (!request.isForMainFrame || errorResponse.statusCode < 400) {
                    return
                }
                isLoadFailed = true
                CrashLogger.logApi(
                    path = request.url.encodedPath.orEmpty().ifBlank { "/" },
                    errCode = errorResponse.statusCode.toString(),
                    message = "WebView main document HTTP failure",
                    shouldUpload = errorResponse.statusCode >= 500,
                )
            }
        }
        binding.webView.setOnScrollChangeListener { view, _, _, _, _ ->
            checkScrollToEnd(view as WebView)
        }
    }

    private fun showBackConfirmDialog() {
        // Prevents stacking dialogs or showing one while the activity is finishing.
        if (isFinishing || readConfirmDialog?.isShowing == true) {
            return
        }
        val dialogBinding = DialogPrivacyAgreementBackConfirmBinding.inflate(layoutInflater)
        val dialog = Dialog(this).apply {
            setContentView(dialogBinding.root)
            setCancelable(true)
            setCanceledOnTouchOutside(true)
        }
        dialogBinding.confirmView.text =
            getString(StringIds.backConfirmMessage, pageTitle)
        dialogBinding.cancelView.setDebouncedClickListener {
            dialog.dismiss()
        }
        // Only this view leaves with an unread result; cancelView just closes the dialog and keeps
        // the page open.
        dialogBinding.messageView.setDebouncedClickListener {
            dialog.dismiss()
            setResultAndFinish(false)
        }
        dialog.setOnDismissListener {
            // The identity check keeps an older dialog's dismissal from clearing a newer
            // reference.
            if (readConfirmDialog === dialog) {
                readConfirmDialog = null
            }
        }
        readConfirmDialog = dialog
        dialog.show()
        dialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val screenWidth = resources.displayMetrics.widthPixels
            // Width is 82% of the screen, e.g. 1080 px gives 885 px after truncation; height wraps
            // the content.
            setLayout((screenWidth * 0.82f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            setDimAmount(0.45f)
        }
    }

    private fun checkScrollToEnd(webView: WebView) {
        // A zero content or view height means the page is not laid out yet, and with nothing to
        // scroll it would be wrongly taken as the end.
        if (!isPageLoaded ||
            isLoadFailed ||
            isScrolledToEnd ||
            webView.contentHeight <= 0 ||
            webView.height <= 0
        ) {
            return
        }
        // No room to scroll down means the bottom is reached or the whole page fits on screen.
        if (!webView.canScrollVertically(1)) {
            isScrolledToEnd = true
        }
    }

    override fun onDestroy() {
        // Dismissing here keeps the dialog's window from outliving the activity.
        readConfirmDialog?.dismiss()
        readConfirmDialog = null
        binding.webView.destroy()
        super.onDestroy()
    }
}
