/*
 * Sets up edge-to-edge bottom dialogs. setDialogContent sets the content view, can pad it for
 * navigation bar, cutout and keyboard insets, and then configures the window. The window is
 * transparent, full width, pinned to the bottom, dimmed and drawn behind the system bars, so the
 * insets listener is what keeps content clear of them. When a view with the navigation bar
 * placeholder id exists, it takes the bottom inset as its height instead of bottom padding.
 */
package app.toast

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import app.resources.ResourceIds
import app.resources.StyleRes

/**
 * Left, right and bottom padding are read once, so each insets pass adds to the original values
 * instead of piling up; top padding is left as it is.
 */
fun View.applyWindowInsets() {
    // 保存原始 padding 值
    val initialPaddingLeft = paddingLeft
    val initialPaddingRight = paddingRight
    val initialPaddingBottom = paddingBottom

    // 查找导航栏占位视图（如果存在）
    val navigationBarPlaceholder = findViewById<View>(ResourceIds.navigationBarPlaceholder)

    // Example: bottom padding 16, bottom inset 48, no placeholder gives a bottom padding of 64;
    // with a placeholder the padding stays 16 and the placeholder is 48 high.
    ViewCompat.setOnApplyWindowInsetsListener(this) { dialogView, insets ->
        // 获取导航栏、刘海屏和输入法的 Insets
        val systemBars = insets.getInsets(
            WindowInsetsCompat.Type.navigationBars() or
                    WindowInsetsCompat.Type.displayCutout() or
                    WindowInsetsCompat.Type.ime()
        )

        // 设置左、右、底部 padding
        dialogView.setPadding(
            initialPaddingLeft + systemBars.left,
            dialogView.paddingTop,
            initialPaddingRight + systemBars.right,
            initialPaddingBottom + if (navigationBarPlaceholder != null) 0 else systemBars.bottom
        )

        // 如果存在导航栏占位视图，则修改其高度
        navigationBarPlaceholder?.let {
            // Layout params are set again only when the height differs, so repeated passes with
            // equal insets cause no new layout; insets are passed on unconsumed in every case.
            if (it.layoutParams.height != systemBars.bottom) {
                val layoutParams = it.layoutParams
                layoutParams.height = systemBars.bottom
                it.layoutParams = layoutParams
                insets
            } else {
                insets
            }
        } ?: insets
    }

    // 仅在 view 已 attach 到 window 时触发
    if (isAttachedToWindow) {
        ViewCompat.requestApplyInsets(this)
    } else {
        // 如果 view 尚未 attach 到 window，稍后触发
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            // The listener removes itself first, so insets are requested only on the first attach.
            override fun onViewAttachedToWindow(v: View) {
                this@applyWindowInsets.removeOnAttachStateChangeListener(this)
                ViewCompat.requestApplyInsets(v)
            }

            override fun onViewDetachedFromWindow(v: View) {}
        })
    }
}

fun Window.configureWindow() {
    val params = attributes
    setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
    clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
    WindowCompat.setDecorFitsSystemWindows(this, false)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        // From API 30 the window fits only the status bar, which leaves the navigation bar, cutout
        // and keyboard to the content's insets listener.
        params.setFitInsetsTypes(WindowInsetsCompat.Type.statusBars())
    }
    params.windowAnimations = StyleRes.bottomDialogAnimation
    // Attributes are assigned back so the changes on params, fit types and animation, take effect.
    attributes = params
    setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    setGravity(Gravity.BOTTOM)
    setDimAmount(0.45f)
    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    // The navigation bar is transparent, its contrast scrim is turned off from API 29, and its
    // icons are drawn dark for a light background.
    navigationBarColor = Color.TRANSPARENT
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        isNavigationBarContrastEnforced = false
    }
    WindowCompat.getInsetsController(this, decorView).isAppearanceLightNavigationBars = true
}

fun Dialog.setDialogContent(contentView: View, applyContentInsets: Boolean = true) {
    setContentView(contentView)
    if (applyContentInsets) {
        contentView.applyWindowInsets()
    }
    // Window setup comes after setContentView and is skipped when window is null.
    window?.configureWindow()
}
