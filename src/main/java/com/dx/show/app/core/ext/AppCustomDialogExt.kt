package com.dx.show.app.core.ext

import android.app.Activity
import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.ComponentDialog
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import app.logging.hideActivityKeyboard
import app.resources.ColorIds
import com.dx.show.core.databinding.LayoutGlobalLoadingDialogBinding
import com.dx.show.core.ext.view.dismissSafely
import com.dx.show.core.ext.view.showBoundToLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import java.util.WeakHashMap

/**
 * Keyed weakly by the owning activity or fragment, so each owner has at most one tracked loading
 * dialog, and an entry goes away once its owner is collected.
 */
private val ownerDialogs = WeakHashMap<Any, Dialog>()

private fun showLoadingDialog(
    activity: Activity,
    message: String,
    progress: Int?,
    onCancel: (() -> Unit)? = null,
    onBackPressed: (() -> Unit)? = null,
    cancelable: Boolean = true,
): Dialog {
    val binding = LayoutGlobalLoadingDialogBinding.inflate(LayoutInflater.from(activity))
    val lineColor = ContextCompat.getColor(activity, ColorIds.loadingTint)
    val lineColorStateList = ColorStateList.valueOf(lineColor)
    // A null progress shows the indeterminate spinner. Other values are clamped, so 150 becomes
    // 100 and -5 becomes 0.
    val showProgress = progress?.coerceIn(0, 100)
    binding.titleText.text = message
    binding.titleText.isVisible = message.isNotBlank()
    binding.indeterminateProgressBar.indeterminateTintList = lineColorStateList
    binding.indeterminateProgressBar.isVisible = showProgress == null
    binding.secondaryProgressBar.progressTintList = lineColorStateList
    // The track uses the same tint at alpha 80 of 255, so it shows faintly behind the filled part.
    binding.secondaryProgressBar.progressBackgroundTintList = ColorStateList.valueOf(
        Color.argb(80, Color.red(lineColor), Color.green(lineColor), Color.blue(lineColor))
    )
    binding.secondaryProgressBar.isVisible = showProgress != null
    binding.messageText.isVisible = showProgress != null
    if (showProgress != null) {
        binding.secondaryProgressBar.progress = showProgress
        binding.messageText.text = "${showProgress}%"
    }
    // The back callback is registered only when onBackPressed is given. While it is enabled it
    // receives the back press instead of the dialog's default cancel.
    val dialog = if (onBackPressed == null) {
        Dialog(activity)
    } else {
        ComponentDialog(activity).apply {
            onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    onBackPressed.invoke()
                }
            })
        }
    }
    return dialog.apply {
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(binding.root)
        setCancelable(cancelable)
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setDimAmount(0.25f)
        setOnCancelListener { onCancel?.invoke() }
    }
}

fun AppCompatActivity.dismissActivityLoading() {
    ownerDialogs.remove(this)?.dismissSafely()
}

fun Fragment.dismissFragmentLoading() {
    ownerDialogs.remove(this)?.dismissSafely()
}

fun AppCompatActivity.showActivityLoading(
    message: String = "",
    scope: CoroutineScope? = null,
    progress: Int? = null,
    onBackPressed: (() -> Unit)? = null,
    onCancel: (() -> Unit)? = null,
) {
    // Dismissing first makes a repeated call replace the old dialog instead of stacking a second
    // one. It also runs before the finishing check, so a finishing activity still loses its old
    // dialog.
    dismissActivityLoading()
    if (isFinishing || isDestroyed) return
    hideActivityKeyboard()
    val dialog = showLoadingDialog(
        activity = this,
        message = message,
        progress = progress,
        onCancel = onCancel,
        onBackPressed = onBackPressed,
    ).apply {
        ownerDialogs[this@showActivityLoading] = this
        showBoundToLifecycle(this@showActivityLoading) {
            scope?.cancel()
            // A later show may already have replaced this owner's entry. The identity check keeps
            // the newer dialog registered.
            if (ownerDialogs[this@showActivityLoading] === this) {
                ownerDialogs.remove(this@showActivityLoading)
            }
        }
    }
    // Sizes the window to its content instead of the default dialog width.
    dialog.window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
}

fun Fragment.showFragmentLoading(
    message: String = "",
    scope: CoroutineScope? = null,
    progress: Int? = null,
    cancelable: Boolean = true,
    onBackPressed: (() -> Unit)? = null,
    onCancel: (() -> Unit)? = null,
) {
    dismissFragmentLoading()
    val fragmentActivity = activity ?: return
    // The value is null while the fragment has no view, and then no dialog is shown.
    val lifecycleOwner = viewLifecycleOwnerLiveData.value ?: return
    if (fragmentActivity.isFinishing || fragmentActivity.isDestroyed ||
        lifecycleOwner.lifecycle.currentState == Lifecycle.State.DESTROYED
    ) {
        return
    }
    val dialog = showLoadingDialog(
        activity = fragmentActivity,
        message = message,
        progress = progress,
        onCancel = onCancel,
        onBackPressed = onBackPressed,
        cancelable = cancelable,
    ).apply {
        ownerDialogs[this@showFragmentLoading] = this
        showBoundToLifecycle(lifecycleOwner) {
            scope?.cancel()
            if (ownerDialogs[this@showFragmentLoading] === this) {
                ownerDialogs.remove(this@showFragmentLoading)
            }
        }
    }
    dialog.window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
}

// Switches the owner's visible loading dialog into determinate progress mode on the UI thread.
private fun updateProgressOnUiThread(
    owner: Any,
    activity: Activity,
    progress: Int,
    message: String?,
) {
    activity.runOnUiThread {
        // Only a dialog that this owner still has showing is updated. Posting to the UI thread
        // lets callers report progress from any thread.
        val dialog = ownerDialogs[owner]?.takeIf { it.isShowing } ?: return@runOnUiThread
        val showProgress = progress.coerceIn(0, 100)
        val lineColor = ContextCompat.getColor(activity, ColorIds.loadingTint)
        val lineColorStateList = ColorStateList.valueOf(lineColor)
        // Switches the dialog to determinate mode, even if it was opened without progress.
        dialog.findViewById<ProgressBar>(com.dx.show.core.R.id.indeterminateProgressBar)?.isVisible = false
        // A null message keeps the current title, and a blank one hides it.
        message?.let { latestMessage ->
            dialog.findViewById<TextView>(com.dx.show.core.R.id.titleText)?.apply {
                text = latestMessage
                isVisible = latestMessage.isNotBlank()
            }
        }
        dialog.findViewById<ProgressBar>(com.dx.show.core.R.id.secondaryProgressBar)?.apply {
            progressTintList = lineColorStateList
            progressBackgroundTintList = ColorStateList.valueOf(
                Color.argb(80, Color.red(lineColor), Color.green(lineColor), Color.blue(lineColor))
            )
            isVisible = true
            this.progress = showProgress
        }
        dialog.findViewById<TextView>(com.dx.show.core.R.id.messageText)?.apply {
            setTextColor(lineColor)
            isVisible = true
            text = "${showProgress}%"
        }
    }
}

/**
 * The owner key is the fragment, so this only affects dialogs opened by showFragmentLoading.
 */
fun Fragment.updateLoadingProgress(
    progress: Int,
    message: String? = null,
) {
    val activity = activity ?: return
    updateProgressOnUiThread(this, activity, progress, message)
}
