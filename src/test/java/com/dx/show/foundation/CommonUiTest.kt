/*
 * Runs a bare probe screen through the shared UI pieces in one ordered test. A typed toast shows
 * as a message dialog, and a plain one shows as a system toast. A request from the probe view
 * model raises a loading dialog that closes when the test completes its deferred answer. A
 * screen's own loading dialog shows its word and percent, and the empty and warning status pages
 * replace the screen's content. The steps must run in this order, because the loading-dialog wait
 * compares against the message dialog captured before it.
 */
package com.dx.show.foundation

import com.dx.show.waitFor
import android.os.Bundle
import android.os.Looper
import app.resources.DialogViewIds
import app.result.LoadResult
import app.result.requestAsFlow
import app.toast.ToastHelper
import com.dx.show.R
import com.dx.show.app.data.model.ToastType
import com.dx.show.core.base.ui.BaseVbActivity
import com.dx.show.core.base.vm.BaseViewModel
import com.dx.show.databinding.DialogAppToastBinding
import java.net.ConnectException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.SharedFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import com.dx.show.app.core.ext.dismissActivityLoading
import com.dx.show.app.core.ext.showActivityLoading
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The message dialog, toasts, loading dialog and status pages on a started screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = FoundationTestApp::class)
class CommonUiTest {

    class ProbeViewModel : BaseViewModel() {
        /**
         * The request suspends on answer until the test completes it, so the test decides when it
         * ends. In this test, type 1 brings up a loading dialog whose text is the tag, and type 2
         * with a failed answer ends on the warning page.
         */
        fun load(type: Int, answer: CompletableDeferred<String>): SharedFlow<LoadResult<String>> =
            requestAsFlow {
                this.type = type
                tag = "Loading"
                onRequest { answer.await() }
            }
    }

    /**
     * The binding's root is the content the status pages are asserted to hide. initPage adds
     * nothing, so everything shown comes from BaseVbActivity and the shared helpers.
     */
    class ProbeActivity : BaseVbActivity<ProbeViewModel, DialogAppToastBinding>() {
        override fun initPage(savedInstanceState: Bundle?) = Unit
    }

    @Test @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun dialogsToastsLoadingAndStatusPagesShowOnAStartedScreen() {
        com.dx.show.Screens.initNativeGraphics()
        val controller = Robolectric.buildActivity(ProbeActivity::class.java)
        // The theme is set before setup so that the views inflated during creation use the app's
        // theme.
        controller.get().setTheme(R.style.Theme_Dxshow)
        val activity = controller.setup().get()

        ToastHelper.showToast("Saved to album", ToastType.Confirmation)
        // The typed toast is hosted as a dialog on the activity, and waitFor turns the looper
        // until it is showing.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val messageDialog = ShadowDialog.getLatestDialog()
        assertTrue(shownTexts(messageDialog.window!!.decorView).contains("Saved to album"))

        ToastHelper.showToast("Copied")
        com.dx.show.idleMain()
        assertEquals("Copied", ShadowToast.getTextOfLatestToast())

        val answer = CompletableDeferred<String>()
        activity.mViewModel.load(1, answer)
        // The loading dialog is told apart from the message dialog by identity, because
        // getLatestDialog returns the message dialog until a newer one appears.
        waitFor { ShadowDialog.getLatestDialog() !== messageDialog && ShadowDialog.getLatestDialog()?.isShowing == true }
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(shownTexts(loading.window!!.decorView).contains("Loading"))
        // Completing the deferred ends the request, and the loading dialog is expected to close.
        answer.complete("done")
        waitFor { !loading.isShowing }
        assertFalse(loading.isShowing)

        // A screen's own loading dialog (sign-in, payment, upload) shows its word and its progress.
        activity.showActivityLoading("Uploading", progress = 40)
        assertTrue(shownTexts(ShadowDialog.getLatestDialog().window!!.decorView).containsAll(listOf("Uploading", "40%")))
        com.dx.show.Screens.settledScreenshot(activity, "upload-progress")
        activity.dismissActivityLoading()

        // The empty page puts its text in front, and the screen's own root is no longer shown.
        activity.showEmptyUi("Nothing here yet")
        val errorText = activity.findViewById<android.widget.TextView>(DialogViewIds.errorMessage)!!
        assertEquals("Nothing here yet", errorText.text.toString())
        assertTrue(errorText.isShown)
        assertFalse(activity.binding.root.isShown)

        val failing = CompletableDeferred<String>()
        activity.mViewModel.load(2, failing)
        // A ConnectException ends the type-2 request on the warning page, with the app's
        // network_error text rather than the exception's message.
        failing.completeExceptionally(ConnectException("connect failed"))
        waitFor { activity.findViewById<android.widget.TextView>(DialogViewIds.warningMessage)?.isShown == true }
        val warning = activity.findViewById<android.widget.TextView>(DialogViewIds.warningMessage)!!
        assertEquals(activity.getString(R.string.network_error), warning.text.toString())
    }
}
