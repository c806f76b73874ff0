/*
 * Shows app-wide messages as a centered dialog on the resumed Activity, and redisplays the last
 * text after activity changes. showToast posts a MessageToastTask to the main thread, which stores
 * pendingText and then shows the dialog or updates the one already open. Lifecycle callbacks track
 * the resumed Activity through a weak reference and dismiss the dialog when that Activity pauses,
 * is destroyed or is replaced. On resume they post ToastShowTask to show pendingText again.
 * currentActivity is set only in onActivityResumed, so nothing appears unless this object is
 * registered for activity lifecycle callbacks.
 */
package com.dx.show.app.core.util

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import app.error.ErrorTextUtils
import app.resources.AppResources
import com.dx.show.databinding.DialogAppToastBinding
import java.lang.ref.WeakReference

/**
 * 应用级消息弹窗。
 *
 * 在当前可见的 Activity 上以对话框显示文本；调用方所在线程不限，
 * 显示操作通过 Handler 转发至主线程执行。
 */
object ToastManager : Application.ActivityLifecycleCallbacks {

    /** 主线程 Handler，用于转发显示操作。 */
    private val mainHandler = Handler(Looper.getMainLooper())

    /** 当前可见 Activity。 */
    private var currentActivity: WeakReference<Activity> = WeakReference(null)

    /**
     * pendingText stays set until the user taps firstText, so a message cut off by a pause is
     * shown again on the next resume.
     */
    private var toastDialog: Dialog? = null
    private var toastBinding: DialogAppToastBinding? = null
    private var pendingText: String? = null

    /** 公开入口：清洗文本后在主线程显示弹窗，空白文本忽略。 */
    fun showToast(message: CharSequence?) {
        // Text that is null, or blank after sanitizing, returns before anything is posted.
        val content = ErrorTextUtils.sanitizeMessage(message?.toString())
            ?.takeIf { it.isNotBlank() } ?: return
        mainHandler.post(MessageToastTask(content))
    }

    /** 显示消息 toast，复用已显示的弹窗仅更新文本。 */
    private fun showToastDialog() {
        val text = pendingText ?: return
        val activity = currentActivity.get() ?: return
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        val currentDialog = toastDialog
        val currentBinding = toastBinding
        // An open dialog is reused: a second message replaces the text instead of stacking a new
        // dialog.
        if (currentDialog != null && currentDialog.isShowing && currentBinding != null) {
            currentBinding.secondText.text = text
            return
        }
        val contextThemeWrapper = ContextThemeWrapper(activity, AppResources.StyleRes.toastDialogTheme)
        val binding = DialogAppToastBinding.inflate(LayoutInflater.from(contextThemeWrapper))
        val dialog = Dialog(contextThemeWrapper).apply {
            // Back presses and outside touches do not close it; tapping firstText is the only user
            // action that does.
            setOwnerActivity(activity)
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(binding.root)
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
        dialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setGravity(Gravity.CENTER)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(0.4f)
            setWindowAnimations(AppResources.StyleRes.toastDialogAnimation)
        }
        binding.secondText.text = text
        binding.firstText.setOnClickListener {
            // Clearing pendingText first stops the next resume from reopening a message the user
            // dismissed.
            pendingText = null
            dismissToast()
        }
        toastDialog = dialog
        toastBinding = binding
        dialog.show()
        // Width comes from the dimension resource and height wraps the content; this is applied to
        // the window once it is shown.
        dialog.window?.setLayout(
            activity.resources.getDimensionPixelSize(AppResources.DimenIds.toastDialogWidth),
            WindowManager.LayoutParams.WRAP_CONTENT,
        )
    }

    private fun dismissToast() {
        toastDialog?.dismiss()
        toastDialog = null
        toastBinding = null
    }

    override fun onActivityResumed(activity: Activity) {
        // Switching to a different Activity drops the dialog owned by the old one before the
        // reference moves.
        if (currentActivity.get() != activity) {
            dismissToast()
        }
        currentActivity = WeakReference(activity)
        // Posted rather than called directly, so the show runs after this resume callback returns.
        mainHandler.post(ToastShowTask)
    }

    override fun onActivityPaused(activity: Activity) {
        // Callbacks from any Activity other than the tracked one are ignored, so they cannot close
        // the dialog on the current screen.
        if (currentActivity.get() !== activity) return
        dismissToast()
        currentActivity.clear()
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (currentActivity.get() !== activity) return
        dismissToast()
        currentActivity.clear()
    }

    private object ToastShowTask : Runnable {
        override fun run() {
            showToastDialog()
        }
    }

    private class MessageToastTask(
        private val text: String,
    ) : Runnable {
        override fun run() {
            pendingText = text
            showToastDialog()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityStopped(activity: Activity) {}
}
