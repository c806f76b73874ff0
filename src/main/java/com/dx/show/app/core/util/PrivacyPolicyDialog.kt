package com.dx.show.app.core.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

import app.logging.ClickUtils
import app.toast.ToastHelper

import com.dx.show.R
import com.dx.show.app.App
import com.dx.show.app.data.model.CacheConfig
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.init.BuglyTask
import com.dx.show.databinding.DialogPrivacyPolicyBinding
import com.dx.show.databinding.IncludeAgreementBinding
import com.dx.show.ui.activities.WebViewActivity

class PrivacyPolicyDialog(
    private val activity: AppCompatActivity,
    private val onAccepted: () -> Unit = {}
) {

    private var dialog: AlertDialog? = null
    private var binding: DialogPrivacyPolicyBinding? = null

    /** 高亮进度，0f=正常，1f=完全高亮 */
    private var highlightFraction: Float = 0f

    /** 呼吸动画 */
    private var animator: ValueAnimator? = null

    /** 缓存的协议 TextView 引用，供呼吸动画局部刷新 */
    private var userAgreementView: TextView? = null
    private var privacyPolicyView: TextView? = null

    fun bindAgreement(agreement: IncludeAgreementBinding, onAgreed: () -> Unit = {}) {
        val userAgreementView = agreement.linkText
        val privacyPolicyView = agreement.policyText
        bindLinks(userAgreementView, privacyPolicyView)

        // 监听 CheckBox：勾选时校验两项协议是否已阅读
        agreement.checkBox.setOnCheckedChangeListener { btn, isChecked ->
            if (isChecked) {
                if (!ensureAgreementsRead()) {
                    // Unchecking re-enters this listener with isChecked false, which does nothing,
                    // so there is no loop.
                    btn.isChecked = false
                    return@setOnCheckedChangeListener
                }
                saveAcknowledgement()
                onAgreed()
            }
        }
    }

    /**
     * 校验同意前置条件：
     * - CheckBox 必须已勾选
     * - 两项协议必须已阅读
     */
    fun validateAndAcknowledge(agreement: IncludeAgreementBinding): Boolean {
        if (!agreement.checkBox.isChecked) {
            ToastHelper.showToast(
                activity.getString(R.string.agreement_not_checked),
                ToastType.Confirmation
            )
            return false
        }
        if (!ensureAgreementsRead()) return false
        // Skipped when already acknowledged, so this path does not rerun the initialisation in
        // saveAcknowledgement.
        if (!CacheConfig.privacyNoticeAcknowledged) {
            saveAcknowledgement()
        }
        return true
    }

    /**
     * 弹出隐私政策对话框（含同意检查）
     */
    fun showPrivacyDialog() {
        // The dialog is never shown once acknowledged, nor over a finishing activity. A second
        // call while it is showing is ignored.
        if (CacheConfig.privacyNoticeAcknowledged || activity.isFinishing) return
        if (dialog?.isShowing == true) return

        binding = DialogPrivacyPolicyBinding.inflate(activity.layoutInflater)
        val binding = this.binding ?: return
        val confirmView = binding.confirmView
        // ClickableSpan clicks only fire with LinkMovementMethod. The transparent highlight colour
        // hides the press highlight on the link.
        confirmView.movementMethod = LinkMovementMethod.getInstance()
        confirmView.highlightColor = 0x00000000
        // This runs after binding is set, so the dialog text and both link views get current read
        // styles.
        refreshViews()

        val alertDialog = AlertDialog.Builder(activity)
            .setView(binding.root)
            .setCancelable(false)
            .create()
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.setOnShowListener {
            alertDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            // Width is the screen width minus a margin on each side. For example, 1080 px with a
            // 48 px margin gives 984 px.
            val margin = activity.resources.getDimensionPixelSize(R.dimen.dialog_horizontal_margin)
            alertDialog.window?.setLayout(
                activity.resources.displayMetrics.widthPixels - margin * 2,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        alertDialog.show()
        dialog = alertDialog

        ClickUtils.setDebouncedClickListener(binding.titleView) {
            // Declining stores false and closes without calling onAccepted.
            CacheConfig.privacyNoticeAcknowledged = false
            dismissDialog()
        }

        ClickUtils.setDebouncedClickListener(binding.contentView) {
            // The dialog stays open if either document is unread. Otherwise the flag is saved
            // before onAccepted runs, then the dialog closes.
            if (!ensureAgreementsRead()) return@setDebouncedClickListener
            saveAcknowledgement()
            onAccepted()
            dismissDialog()
        }
    }

    companion object

    /** 用户协议是否已浏览 */
    private fun isUserAgreementRead(): Boolean {
        return CacheConfig.userAgreementRead
    }

    /** 隐私政策是否已浏览 */
    private fun isPrivacyPolicyRead(): Boolean {
        return CacheConfig.privacyPolicyRead
    }

    /**
     * 拦截勾选 + 同意操作：未阅读时启动高亮动画并 Toast 提示。
     * 返回 true 表示两项协议均已阅读。
     */
    fun ensureAgreementsRead(): Boolean {
        val isUserAgreementRead = isUserAgreementRead()
        val isPrivacyPolicyRead = isPrivacyPolicyRead()
        if (isUserAgreementRead && isPrivacyPolicyRead) return true

        startHighlightAnimation()
        showUnreadWarning()
        return false
    }

    fun bindLinks(userAgreement: TextView, privacyPolicy: TextView) {
        userAgreementView = userAgreement
        privacyPolicyView = privacyPolicy
        ClickUtils.setDebouncedClickListener(userAgreement) { openUserAgreement() }
        ClickUtils.setDebouncedClickListener(privacyPolicy) { openPrivacyPolicy() }
        refreshViews()
    }

    private fun openUserAgreement() {
        val title = activity.getString(R.string.user_agreement)
        activity.startActivity(buildWebIntent(title, "/yhxy.html"))
        // The document is marked read as soon as its page is opened, and refreshViews drops its
        // highlight immediately.
        CacheConfig.userAgreementRead = true
        refreshViews()
    }

    private fun openPrivacyPolicy() {
        val title = activity.getString(R.string.privacy_policy)
        activity.startActivity(buildWebIntent(title, "/yszc.html"))
        CacheConfig.privacyPolicyRead = true
        refreshViews()
    }

    private fun buildWebIntent(title: String, path: String) =
        Intent(activity, WebViewActivity::class.java)
            .putExtra("extra_title", title)
            .putExtra("extra_url", "https://app.company.example$path")

    /** 呼吸动画：未读协议高亮闪烁，动画结束后恢复 */
    private fun startHighlightAnimation() {
        // 若已有动画在执行，先取消
        animator?.cancel()

        // Each cycle rises and falls, so three cycles give three flashes over 1800 ms in total.
        val anim = ValueAnimator.ofFloat(0f, 1f, 0f).apply {
            duration = 600       // 单次周期 600ms
            repeatCount = 2      // 额外重复 2 次，共闪烁 3 次
            addUpdateListener { animator ->
                highlightFraction = animator.animatedValue as Float
                refreshViews()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    highlightFraction = 0f
                    // This runs on cancel() as well as on a natural end, so every stop clears the
                    // highlight and the field.
                    animator = null
                    refreshViews()
                }
            })
        }
        anim.start()
        // Assigned after start(). The old animator's end callback, fired by cancel() above, has
        // already set the field to null, so it does not overwrite this one.
        animator = anim
    }

    /** Toast 提示：指示未阅读哪些文档 */
    private fun showUnreadWarning() {
        val userAgreementUnread = !isUserAgreementRead()
        val privacyPolicyUnread = !isPrivacyPolicyRead()
        val userAgreementTitle = activity.getString(R.string.user_agreement)
        val privacyPolicyTitle = activity.getString(R.string.privacy_policy)

        // Reached only when at least one document is unread, so else means just the privacy
        // policy.
        val message = when {
            userAgreementUnread && privacyPolicyUnread ->
                activity.getString(
                    R.string.agreements_unread_both,
                    userAgreementTitle,
                    privacyPolicyTitle
                )

            userAgreementUnread ->
                activity.getString(
                    R.string.agreement_unread,
                    userAgreementTitle
                )

            else ->
                activity.getString(
                    R.string.agreement_unread,
                    privacyPolicyTitle
                )
        }
        ToastHelper.showToast(message, ToastType.Confirmation)
    }

    /** 确认后初始化：保存同意状态并执行后续初始化 */
    private fun saveAcknowledgement() {
        // The flag is written before the initialisation calls below.
        CacheConfig.privacyNoticeAcknowledged = true
        BuglyTask.initBugly(activity)
        (activity.application as? App)?.initManager?.launchDeviceIdentityInit()
    }

    /** 关闭对话框并清理资源 */
    private fun dismissDialog() {
        // Cancelling first lets the end callback reset the highlight while binding is still set.
        animator?.cancel()
        animator = null
        highlightFraction = 0f
        dialog?.dismiss()
        dialog = null
        // With binding null, refreshViews no longer touches the dialog text; the two link views
        // stay bound.
        binding = null
    }

    // ════════════ 文本样式刷新 ════════════

    /** 刷新两处 TextView 的样式（颜色 + 背景），互不干扰 */
    private fun refreshViews() {
        binding?.confirmView?.apply {
            text = buildAgreementText()
        }
        applyReadStyle(userAgreementView, isUserAgreementRead())
        applyReadStyle(privacyPolicyView, isPrivacyPolicyRead())
    }

    /** 单个协议 TextView 的已阅读/未阅读样式 */
    private fun applyReadStyle(view: TextView?, isRead: Boolean) {
        view ?: return
        // Read documents never highlight, even mid-animation.
        val fraction = if (isRead) 0f else highlightFraction

        val darkColor  = ContextCompat.getColor(activity, R.color.agreement_link)
        val lightColor = ContextCompat.getColor(activity, R.color.agreement_link_highlight)
        view.setTextColor(ColorUtils.blendARGB(darkColor, lightColor, fraction))

        val bgBase = ContextCompat.getColor(activity, R.color.agreement_highlight_background)
        val alpha  = Color.alpha(bgBase)
        // Background alpha is scaled by the fraction. For example, base alpha 128 at 0.5 gives 64,
        // and at 0 the background is fully transparent.
        view.setBackgroundColor(
            ColorUtils.setAlphaComponent(bgBase, (alpha * fraction).toInt())
        )
    }

    /** 在 SpannableString 中为协议标题设置可点击 Span（未阅读时叠加高亮） */
    private fun applyClickableSpan(
        spannable: SpannableString,
        content: String,
        target: String,
        isUnread: Boolean,
        onSpanClick: () -> Unit
    ) {
        // Only the first occurrence of the title gets a span. If the title is absent, no span is
        // added.
        val start = content.indexOf(target)
        if (start < 0) return
        val end = start + target.length

        // The fraction is captured now and updateDrawState never reads the live value, so
        // refreshViews rebuilds the whole text on every animation frame.
        val fraction = if (isUnread) highlightFraction else 0f

        val linkColorDark  = ContextCompat.getColor(activity, R.color.agreement_link)
        val linkColorLight = ContextCompat.getColor(activity, R.color.agreement_link_highlight)

        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = onSpanClick()

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ColorUtils.blendARGB(
                    linkColorDark, linkColorLight, fraction
                )
                ds.isUnderlineText = false
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // No background span is added at zero, so a read or idle title has no background.
        if (fraction > 0f) {
            val bgColor = ContextCompat.getColor(activity, R.color.agreement_highlight_background)
            val alpha   = Color.alpha(bgColor)
            val alphaValue = (alpha * fraction).toInt()
            spannable.setSpan(
                BackgroundColorSpan(
                    ColorUtils.setAlphaComponent(bgColor, alphaValue)
                ),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    /** 构建协议文本（每次刷新时重新生成 SpannableString） */
    private fun buildAgreementText(): SpannableString {
        val prefix = activity.getString(R.string.agreement_prefix)
        val userAgreementTitle = activity.getString(R.string.user_agreement)
        val privacyPolicyTitle = activity.getString(R.string.privacy_policy)
        val fullText = activity.getString(
            R.string.privacy_dialog_content,
            prefix,
            userAgreementTitle,
            privacyPolicyTitle
        )
        val spannable = SpannableString(fullText)

        applyClickableSpan(spannable, fullText, userAgreementTitle, !isUserAgreementRead()) {
            openUserAgreement()
        }
        applyClickableSpan(spannable, fullText, privacyPolicyTitle, !isPrivacyPolicyRead()) {
            openPrivacyPolicy()
        }
        return spannable
    }
}
