/*
 * Shows, updates and closes loading dialogs tied to a Fragment or an AppCompatActivity, keeping at
 * most one tracked dialog per key in two weak-keyed maps. In the plain Dialog path,
 * showLoadingDialog either rebinds a dialog already showing for the key or inflates and shows a
 * new one. updateLoadingProgress later switches that same dialog to a percentage bar, and both
 * look views up through DialogViewIds. The MaterialDialog path always closes the previous dialog
 * for the key before building a new one, and its lifecycle callback cancels the given coroutine
 * scope. Each dismiss removes the map entry before closing the dialog.
 */
package app.ui

import android.app.Activity
import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.dx.show.core.databinding.LayoutBaseLoadingViewBinding
import com.dx.show.core.databinding.LayoutGlobalLoadingDialogBinding
import com.dx.show.core.ext.view.dismissSafely
import com.dx.show.core.ext.view.showBoundToLifecycle
import java.util.WeakHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import app.resources.DialogViewIds

/**
 * ┌──────────────────────────────────────────────────────────────────────────┐
 * │                            全局加载弹窗管理器                              │
 * └──────────────────────────────────────────────────────────────────────────┘
 *
 * 支持 Activity 和 Fragment 使用统一的加载弹窗机制，
 * 可用于全局显示不确定进度条或确定进度条。
 *
 * ✅ 特性：
 * - 主题色统一（颜色来自主题 colorPrimary）
 * - 消息显示逻辑自动判断（空字符串隐藏 TextView）
 * - 支持不确定样式和带进度百分比的样式
 * - 支持 Fragment 生命周期绑定自动释放
 * - 不会重复显示或泄露 Dialog
 *
 * ✅ 使用方式：
 * Fragment: showLoadingForFragment("头像上传中...", progress = 75)
 * 关闭: dismissLoadingForFragment()
 */

/**
 * 全局 Activity 或 Fragment 弹窗映射表，防止重复显示
 * 注意：弱引用可避免内存泄露
 */
private val loadingDialogs = WeakHashMap<Any, Dialog>()

/**
 * Holds the plain Dialog built by showLoadingDialog, while loadingDialogs above holds the
 * MaterialDialog instances, so the two kinds are tracked and dismissed independently even for the
 * same key.
 */
private val materialDialogs = WeakHashMap<Any, Dialog>()

/**
 * 获取当前主题主色（colorPrimary），无法解析时返回 -1
 */
private fun Activity.resolvePrimaryColor(): Int {
    val typedValue = TypedValue()
    if (!theme.resolveAttribute(androidx.appcompat.R.attr.colorPrimary, typedValue, true)) return -1
    // With resolveRefs true, a nonzero resourceId means the attribute points at a color resource,
    // which is read through ContextCompat; otherwise the raw value in data is used as the color.
    return typedValue.resourceId.takeIf { it != 0 }?.let { ContextCompat.getColor(this, it) } ?: typedValue.data
}

/**
 * 显示加载弹窗。
 *
 * @param key Activity 或 Fragment 实例，用于识别弹窗是否已经显示。
 * @param activity 用于读取主题色的 Activity。
 * @param ownerLifecycle 触发弹窗的组件生命周期（Activity 或 Fragment）。
 * @param message 展示的提示文本。
 * @param cancelable 是否允许点击空白或返回键关闭。
 * @param progress 为空时显示不确定进度条，否则显示带百分比的确定进度条。
 */
private fun showLoadingDialog(
    key: Any,
    activity: Activity,
    ownerLifecycle: LifecycleOwner,
    message: String,
    cancelable: Boolean,
    progress: Int?
) {
    // Only a dialog that is still showing is reused; a stored entry that is no longer showing
    // falls through and is replaced in the map by the new dialog below.
    val dialog = materialDialogs[key]?.takeIf { it.isShowing }
    if (dialog != null) {
        dialog.setCancelable(cancelable)
        // No binding is kept for an existing dialog, so views are found by id; calling again with
        // progress = 40 turns the spinner into a bar at 40 with "40%".
        dialog.bindLoadingViews(message, progress, activity.resolvePrimaryColor())
        return
    }

    val newDialog = Dialog(activity)
    newDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

    val layoutBinding = LayoutGlobalLoadingDialogBinding.inflate(LayoutInflater.from(activity))
    layoutBinding.bindLoadingBinding(message, progress, activity.resolvePrimaryColor())

    newDialog.setContentView(layoutBinding.root)
    newDialog.setCancelable(cancelable)
    // This comes after setCancelable, so touches outside stay disabled even when cancelable is
    // true, which then governs only the back key.
    newDialog.setCanceledOnTouchOutside(false)
    newDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    newDialog.window?.setDimAmount(0.25f)
    // The entry is written before showing, and the callback removes it only while the key still
    // maps to this very dialog, so a newer dialog stored under the same key stays in place.
    materialDialogs[key] = newDialog
    newDialog.showBoundToLifecycle(ownerLifecycle) {
        if (materialDialogs[key] === newDialog) {
            materialDialogs.remove(key)
        }
    }

    // 尺寸自适应内容
    newDialog.window?.setLayout(
        /* width  = */ ViewGroup.LayoutParams.WRAP_CONTENT,
        /* height = */ ViewGroup.LayoutParams.WRAP_CONTENT,
    )
}

/** 在 Fragment 中展示全局加载弹窗。 */
fun Fragment.showLoadingForFragment(
    message: String = "",
    cancelable: Boolean = false,
    progress: Int? = null
) {
    val activity = activity ?: return
    // This holds null while the fragment has no view, so nothing is shown then; otherwise the
    // dialog is bound to the view's lifecycle rather than the fragment's.
    val owner = viewLifecycleOwnerLiveData.value ?: return
    // Showing a dialog on the window of a finishing or destroyed Activity can fail, so those
    // states are skipped too.
    if (activity.isFinishing || activity.isDestroyed || owner.lifecycle.currentState == Lifecycle.State.DESTROYED) return

    showLoadingDialog(this, activity, owner, message, cancelable, progress)
}

/** 关闭以指定 key 显示的全局加载弹窗。 */
private fun dismissLoadingDialog(key: Any) {
    // Removing the entry first means the lifecycle callback finds no matching entry and leaves the
    // map alone; a key with no dialog does nothing.
    materialDialogs.remove(key)?.dismissSafely()
}

/** 关闭当前 Fragment 显示的全局加载弹窗。 */
fun Fragment.dismissLoadingForFragment() {
    dismissLoadingDialog(this)
}

fun AppCompatActivity.dismissMaterialDialogForActivity() {
    loadingDialogs.remove(this)?.dismissSafely()
}

fun AppCompatActivity.showMaterialDialog(
    message: String,
    scope: CoroutineScope?,
) {
    // The earlier dialog for this activity is closed before the state checks, so it goes away even
    // when no new one is shown.
    dismissMaterialDialogForActivity()
    if (isFinishing || isDestroyed) return

    val dialog = MaterialDialog(this)
    val customView = LayoutBaseLoadingViewBinding.inflate(LayoutInflater.from(this))
    customView.messageText.setText(message)
    dialog.customView(null, customView.root, false, false, true, false)
    dialog.cornerRadius(4f)
    dialog.cancelOnTouchOutside(false)
    loadingDialogs[this] = dialog
    // Coroutines in the given scope are cancelled from the lifecycle callback, and a null scope
    // skips that step.
    dialog.showBoundToLifecycle(this) {
        scope?.cancel()
        if (loadingDialogs[this] === dialog) loadingDialogs.remove(this@showMaterialDialog)
    }
}

fun Fragment.showMaterialDialogForFragment(
    message: String = "加载中",
    scope: CoroutineScope? = null
) {
    // As in the activity form, the previous dialog for this fragment is closed first, even if the
    // fragment turns out to have no activity or view.
    dismissMaterialDialogForFragment()
    val activity = activity ?: return
    val owner = viewLifecycleOwnerLiveData.value ?: return
    if (activity.isFinishing || activity.isDestroyed || owner.lifecycle.currentState == Lifecycle.State.DESTROYED) return


    val dialog = MaterialDialog(activity)

    val customView = LayoutBaseLoadingViewBinding.inflate(LayoutInflater.from(activity))
    customView.messageText.setText(message)
    dialog.customView(null, customView.root, false, false, true, false)
    dialog.cancelOnTouchOutside(false)
    dialog.cornerRadius(4f)
    // The dialog is keyed by the fragment but bound to its view lifecycle owner.
    loadingDialogs[this] = dialog
    dialog.showBoundToLifecycle(owner) {
        scope?.cancel()
        if (loadingDialogs[this] === dialog) loadingDialogs.remove(this@showMaterialDialogForFragment)
    }
}

fun Fragment.dismissMaterialDialogForFragment() {
    loadingDialogs.remove(this)?.dismissSafely()
}

/**
 * 更新 Activity/Fragment 加载弹窗的进度及文案。
 *
 * @param key 与 [showLoadingDialog] 中传入的 key 对应。
 * @param activity 用于读取当前主题色及 UI 线程切换。
 * @param progress 0~100 的进度值。
 * @param msg 对应的提示文本，为空时保留原文案。
 */
private fun updateLoadingProgress(
    key: Any,
    activity: Activity,
    progress: Int,
    msg: String?
) = activity.runOnUiThread {
    // Running on the UI thread lets background work call this; nothing happens if the key has no
    // dialog that is showing, for example after a dismiss.
    val dialog = materialDialogs[key]?.takeIf { it.isShowing } ?: return@runOnUiThread
    val color = activity.resolvePrimaryColor()
    val tint = ColorStateList.valueOf(color)
    // A null msg keeps the current title text, while an empty or blank msg hides the title below.
    val currentText = msg ?: dialog.findViewById<TextView>(DialogViewIds.titleText)?.text?.toString().orEmpty()

    // The dialog always switches to the determinate look here: the spinner is hidden and the bar
    // shown, even if it was opened without progress.
    dialog.findViewById<ProgressBar>(DialogViewIds.progressBar)?.visibility = View.GONE

    dialog.findViewById<TextView>(DialogViewIds.titleText)?.apply {
        text = currentText
        visibility = if (currentText.isNotBlank()) View.VISIBLE else View.GONE
    }

    dialog.findViewById<ProgressBar>(DialogViewIds.secondaryProgressBar)?.apply {
        progressTintList = tint
        progressBackgroundTintList = ColorStateList.valueOf(Color.argb(80, Color.red(color), Color.green(color), Color.blue(color)))
        visibility = View.VISIBLE
        // Out-of-range values are clamped, so -5 shows 0 and "0%", and 130 shows 100 and "100%".
        this.progress = progress.coerceIn(0, 100)
    }

    dialog.findViewById<TextView>(DialogViewIds.messageText)?.apply {
        // Only this path tints the percentage text with the theme color; both bind helpers leave
        // its color as the layout sets it.
        setTextColor(color)
        visibility = View.VISIBLE
        text = "${progress.coerceIn(0, 100)}%"
    }
}

/** 在 Fragment 中更新加载弹窗进度，内部自动获取宿主 Activity。 */
fun Fragment.updateFragmentProgress(progress: Int, message: String? = null) {
    // With no host activity the fragment is not attached, and the update is dropped.
    val activity = activity ?: return
    updateLoadingProgress(this, activity, progress, message)
}

/**
 * 辅助方法：绑定视图数据
 */
private fun Dialog.bindLoadingViews(msg: String, progress: Int?, color: Int) {
    val tint = ColorStateList.valueOf(color)

    // A null safeProgress selects the indeterminate spinner, while any number selects the bar,
    // clamped to 0..100.
    val safeProgress = progress?.coerceIn(0, 100)

    findViewById<TextView>(DialogViewIds.titleText)?.apply {
        text = msg
        // isNotBlank hides the title both for "" and for whitespace such as "  ".
        visibility = if (msg.isNotBlank()) View.VISIBLE else View.GONE
    }

    findViewById<ProgressBar>(DialogViewIds.progressBar)?.apply {
        indeterminateTintList = tint
        visibility = if (safeProgress == null) View.VISIBLE else View.GONE
    }

    findViewById<ProgressBar>(DialogViewIds.secondaryProgressBar)?.apply {
        progressTintList = tint
        // The track uses the theme color's RGB at alpha 80 of 255, so it shows as a faint version
        // of the bar color.
        progressBackgroundTintList = ColorStateList.valueOf(Color.argb(80, Color.red(color), Color.green(color), Color.blue(color)))
        visibility = if (safeProgress == null) View.GONE else View.VISIBLE
        // When safeProgress is null, the bar value and percentage text from an earlier call are
        // kept, only hidden.
        safeProgress?.let { this.progress = it }
    }

    findViewById<TextView>(DialogViewIds.messageText)?.apply {
        visibility = if (safeProgress == null) View.GONE else View.VISIBLE
        safeProgress?.let { text = "$it%" }
    }
}

/**
 * 辅助方法：绑定数据到 ViewBinding
 *
 * @param msg 提示文案
 * @param progress 进度，为 null 则显示不确定动画
 * @param color 主题色
 */
private fun LayoutGlobalLoadingDialogBinding.bindLoadingBinding(msg: String, progress: Int?, @ColorInt color: Int) {
    // This mirrors bindLoadingViews through the binding's fields for a freshly inflated layout:
    // progress = 75 shows the bar at 75 and "75%", while null shows only the spinner and the
    // title.
    val safeProgress = progress?.coerceIn(0, 100)
    val tint = ColorStateList.valueOf(color)

    titleText.apply { text = msg; visibility = if (msg.isNotBlank()) View.VISIBLE else View.GONE }
    progressBar.apply { indeterminateTintList = tint; visibility = if (safeProgress == null) View.VISIBLE else View.GONE }
    secondaryProgressBar.apply { progressTintList = tint; progressBackgroundTintList = ColorStateList.valueOf(Color.argb(80, Color.red(color), Color.green(color), Color.blue(color))); visibility = if (safeProgress == null) View.GONE else View.VISIBLE }
    messageText.visibility = if (safeProgress == null) View.GONE else View.VISIBLE

    safeProgress?.let {
        secondaryProgressBar.progress = it
        messageText.text = "$it%"
    }
}

/** The dialogs above for callers that pass the fragment or activity. */
object LoadingDialogHelper {
    /**
     * These forward to the extension functions with the fragment or activity passed as a plain
     * argument, keeping the same defaults.
     */
    fun showLoadingForFragment(fragment: Fragment, message: String = "", cancelable: Boolean = false, progress: Int? = null) =
        fragment.showLoadingForFragment(message, cancelable, progress)

    fun dismissLoadingForFragment(fragment: Fragment) = fragment.dismissLoadingForFragment()

    /**
     * updateSelectionIndex below passes index as the progress with no message, so the title stays
     * and the dialog moves to the percentage bar.
     */
    fun updateFragmentProgress(fragment: Fragment, progress: Int, message: String? = null) =
        fragment.updateFragmentProgress(progress, message)

    /** ItemSelectedJob's form: an upload's percentage [index] in the fragment's loading dialog. */
    fun updateSelectionIndex(fragment: Fragment, index: Int) = fragment.updateFragmentProgress(index)

    fun showMaterialDialog(activity: AppCompatActivity, message: String, scope: CoroutineScope?) =
        activity.showMaterialDialog(message, scope)

    fun dismissMaterialDialogForActivity(activity: AppCompatActivity) = activity.dismissMaterialDialogForActivity()
}
