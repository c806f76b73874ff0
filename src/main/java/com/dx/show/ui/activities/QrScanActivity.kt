/*
 * Hosts a full-screen camera screen that decodes QR codes and hands the decoded text back to the
 * caller as an activity result. The window is made edge-to-edge before the base activity builds
 * its layout. bindViews then attaches two listeners. ScanFrameMarginListener keeps the hint text
 * under the overlay's scan frame. WindowInsetsPaddingListener sizes the top bar and overlay bounds
 * from the system bar insets. The first decoded result stops analysis, stores the text under
 * EXTRA_SCAN_RESULT and closes the screen; callers start it with newIntent and read the text with
 * getScanResult.
 */
package com.dx.show.ui.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import app.resources.DimenIds
import app.resources.LayoutIds2
import app.resources.ResourceIds
import com.dx.show.ui.widgets.QrScanOverlayView
import com.google.zxing.Result
import com.king.camera.scan.AnalyzeResult
import com.king.camera.scan.CameraScan
import com.king.camera.scan.analyze.Analyzer
import com.king.zxing.BarcodeCameraScanActivity
import com.king.zxing.DecodeConfig
import com.king.zxing.DecodeFormatManager
import com.king.zxing.analyze.QRCodeAnalyzer

class QrScanActivity : BarcodeCameraScanActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Content draws behind the system bars, so insets must be applied by hand; the listener
        // installed in bindViews does that.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.BLACK

        WindowInsetsControllerCompat(window, window.decorView).apply {
            // False means light bar icons, for the transparent status bar over the camera and the
            // black navigation bar.
            isAppearanceLightStatusBars = false
            isAppearanceLightNavigationBars = false
        }
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId(): Int = LayoutIds2.activity_qr_scan

    override fun getViewfinderViewId(): Int = -1

    override fun getFlashlightId(): Int = -1

    override fun createAnalyzer(): Analyzer<Result> {
        // Only QR hints are set, so other barcode formats are not decoded, and analysis covers 0.7
        // of the frame with a -150 pixel vertical offset.
        val decodeConfig = DecodeConfig()
            .setHints(DecodeFormatManager.QR_CODE_HINTS)
            .setAreaRectRatio(QR_AREA_RECT_RATIO)
            .setAreaRectVerticalOffset(QR_AREA_RECT_OFFSET_PX)

        return QRCodeAnalyzer(decodeConfig)
    }

    override fun initCameraScan(cameraScan: CameraScan<Result>) {
        super.initCameraScan(cameraScan)
        // This runs after the base setup, so beep and vibrate apply on top of its defaults.
        cameraScan.setPlayBeep(true).setVibrate(true)
    }

    override fun initUI() {
        // Back button, hint margin and inset listeners are wired before the base UI initialisation
        // runs.
        bindViews()
        super.initUI()
    }

    override fun onScanResultCallback(result: AnalyzeResult<Result>) {
        // Analysis is switched off first so no further frame reports another result while the
        // activity is finishing.
        cameraScan.setAnalyzeImage(false)
        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_SCAN_RESULT, result.result.text))
        finish()
    }

    /**
     * Places the top bar below the status bar and keeps the hint text just under the scan frame.
     */
    fun bindViews() {
        val rootView = findViewById<View>(ResourceIds.qr_scan_root)
        val statusBarSpacerView = findViewById<View>(ResourceIds.qr_scan_top_bar)
        val viewfinderView = findViewById<QrScanOverlayView>(ResourceIds.qr_scan_overlay)
        val scanHintView = findViewById<TextView>(ResourceIds.qr_scan_hint)
        val desiredOverlayHeight = resources.getDimensionPixelSize(DimenIds.qr_scan_top_bar_height)
        val overlayGap = resources.getDimension(DimenIds.qr_scan_hint_margin)

        findViewById<View>(ResourceIds.qr_scan_back).setOnClickListener { finish() }
        viewfinderView.setOnScanFrameChangedListener(
            ScanFrameMarginListener(
                marginTarget = scanHintView,
                topOffset = overlayGap
            )
        )
        ViewCompat.setOnApplyWindowInsetsListener(
            rootView,
            WindowInsetsPaddingListener(
                paddedView = statusBarSpacerView,
                overlayView = viewfinderView,
                extraHeight = desiredOverlayHeight
            )
        )
        // Insets may already have been dispatched before the listener was set, so a new pass is
        // requested to size the views now.
        ViewCompat.requestApplyInsets(rootView)
    }

    companion object {
        private const val QR_AREA_RECT_RATIO: Float = 0.7f
        private const val QR_AREA_RECT_OFFSET_PX: Int = -150
        private const val EXTRA_SCAN_RESULT: String = "qr_scan_result"

        fun newIntent(context: Context): Intent = Intent(context, QrScanActivity::class.java)

        /**
         * Returns null when data is null or has no scan extra, for example when the user leaves
         * with the back button.
         */
        fun getScanResult(data: Intent?): String? {
            return data?.getStringExtra(EXTRA_SCAN_RESULT)
        }

    }

}
