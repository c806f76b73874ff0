/*
 * Shows a bottom share panel for one piece of content, which arrives as a Parcelable argument. The
 * panel lists WeChat chat and Moments targets in a two-column grid, plus a report entry for short
 * videos, short dramas and live content. A WeChat click builds a ShareSnapshot and runs it through
 * a single-job runner bound to the view lifecycle, with a cancellable loading indicator. Each
 * ShareResult becomes a toast, except Sent, which records the share, notifies the host and closes
 * the panel. Closing goes through dismiss, whether it comes from the close button, the outside
 * area, a successful report or a drag past 18% of the panel height.
 */
package com.dx.show.ui.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MotionEvent
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.dx.show.app.adapter.FeedShareAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.ext.dismissFragmentLoading
import com.dx.show.app.core.ext.showFragmentLoading
import com.dx.show.app.core.util.AppParamConfigManager
import com.dx.show.app.core.util.SingleJobRunner
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.FeedbackTargetType
import com.dx.show.app.data.repository.ContentRepository
import com.dx.show.app.model.AppShareContent
import com.dx.show.app.model.FeedVideoItem
import com.dx.show.app.model.ShareContentMapper
import com.dx.show.app.model.SocialPostItem
import com.dx.show.app.viewmodel.FeedShareViewModel
import com.dx.show.databinding.FragmentFeedShareBinding
import com.dx.show.ui.widgets.PlaybackPanelBinding
import com.dx.show.ui.widgets.ReportReasonDialog
import app.ui.common.ShareHandler
import app.logging.CrashLogger
import app.logging.setDebouncedClickListener
import app.model.FeedShareItem
import app.model.ShareAction
import app.model.ShareContentType
import app.model.ShortDramaItem
import app.resources.DrawableIds
import app.result.observeOnce
import app.resources.StringIds as XString
import app.toast.ToastHelper
import wechat.transfer.ShareResult
import wechat.transfer.ShareScene
import wechat.transfer.WeChatWebpageShare

/**
 * 分享底部面板。
 */
class FeedShareFragment : BaseFragment<FeedShareViewModel, FragmentFeedShareBinding>() {

    /**
     * Holds everything the share job needs, captured at click time; the job body receives it as
     * its receiver.
     */
    private data class ShareSnapshot(
        val content: AppShareContent,
        val scene: ShareScene,
        val webpageUrl: String?,
        val fallbackTitle: String,
    )

    /**
     * The pointer rawY and the panel translationY at ACTION_DOWN, so each move is measured from
     * where the gesture began.
     */
    private var touchStartY = 0f
    private var startTranslationY = 0f
    /**
     * Padding and height read once in initViews, before any inset change, and passed as base
     * values so each navigation bar update starts from the original layout.
     */
    private var paddingBottom = 0
    private var panelHeight = 0
    /**
     * While a job is running, onShareItemClick ignores clicks; the loading indicator's cancel
     * action and onDestroyView cancel it.
     */
    private val pendingShare = SingleJobRunner<ShareSnapshot>()
    /**
     * Kept so that reopening the report dialog, or destroying the view, dismisses the previous
     * dialog first.
     */
    private var reasonDialog: ReportReasonDialog? = null
    /**
     * Created in initViews; detached on every dismiss and released in onDestroyView.
     */
    private var panelBinding: PlaybackPanelBinding? = null

    companion object {
        private const val ARG_SHARE_CONTENT = "arg_share_content"

        /** 创建带分享内容参数的分享面板。 */
        fun newInstance(content: AppShareContent): FeedShareFragment {
            return FeedShareFragment().apply {
                arguments = createArguments(content)
            }
        }

        /** 根据短视频条目创建分享面板。 */
        fun newVideoInstance(item: FeedVideoItem): FeedShareFragment {
            return newInstance(ShareContentMapper.feedVideoShareContent(item))
        }

        /** 把分享内容写入参数 Bundle。 */
        fun createArguments(content: AppShareContent): Bundle {
            val bundle = Bundle()
            bundle.putParcelable(ARG_SHARE_CONTENT, content)
            return bundle
        }

        /** 根据短视频条目生成分享参数。 */
        fun createVideoArguments(item: FeedVideoItem): Bundle = createArguments(ShareContentMapper.feedVideoShareContent(item))

        /** 根据动态卡片生成分享参数。 */
        fun createPostArguments(item: SocialPostItem): Bundle = createArguments(ShareContentMapper.socialPostShareContent(item))

        /** 根据短剧条目生成分享参数。 */
        fun createItemArguments(item: ShortDramaItem): Bundle = createArguments(ShareContentMapper.shortDramaShareContent(item))
    }

    /** 关闭面板：优先交给宿主处理，没有宿主时返回上一页。 */
    private fun dismiss() {
        // The panel is detached before control passes to the host or to navigation.
        panelBinding?.detachPanel()
        // A ShareHandler host decides how the panel closes; navigateUp is used only when there is
        // none.
        val handler = findHost()
        if (handler != null) {
            handler.onShareCancelled()
        } else {
            navigateUp()
        }
    }

    /**
     * The touch listener consumes events itself and never calls performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    /** 配置拖拽关闭的交互细节。 */
    private fun setupDragToDismiss() {
        // Returning true on ACTION_DOWN claims the gesture, so the later MOVE and UP events reach
        // this listener.
        requireBinding().dragHandle.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    touchStartY = event.rawY
                    startTranslationY = requireBinding().sharePanel.translationY
                    true
                }

                MotionEvent.ACTION_MOVE -> {
                    // Example: down at rawY 800 with translation 0, then a move to 950, gives 150;
                    // a move to 700 gives -100, which is clamped to 0, so the panel never rises
                    // above its resting position.
                    val offset = (event.rawY - touchStartY + startTranslationY).coerceAtLeast(0f)
                    requireBinding().sharePanel.translationY = offset
                    true
                }

                // A cancelled gesture settles the same way as a release, so the panel is never
                // left half-dragged.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    settlePanel()
                    true
                }

                else -> false
            }
        }
    }

    /** 松手后根据拖动距离决定关闭面板或回弹。 */
    private fun settlePanel() {
        val panel = requireBinding().sharePanel
        // Example: for a 500 px panel the threshold is 90 px; a 100 px drag dismisses, while an 80
        // px drag animates back to 0 over 220 ms.
        val shouldDismiss = panel.translationY >= panel.height * 0.18f
        if (shouldDismiss) {
            dismiss()
        } else {
            panel.animate().translationY(0f).setDuration(220L).start()
        }
    }

    /** 打开举报原因弹窗，选择原因后提交举报。 */
    private fun openReport() {
        // Without a share argument, the report action does nothing.
        val content = getShareContent() ?: return
        // SocialDetail content is not reported; buildShareItems offers no Report entry for it.
        val targetType = when (content.type) {
            ShareContentType.ShortVideo -> FeedbackTargetType.ShortVideo
            ShareContentType.ShortDrama -> FeedbackTargetType.ShortDrama
            ShareContentType.Live -> FeedbackTargetType.Live
            ShareContentType.SocialDetail -> return
        }
        val targetId = content.targetId
        // A targetId that is not numeric falls back to 0 and is rejected the same way as a
        // non-positive one. Example: "abc" gives 0 and shows a toast, while "42" passes.
        if ((targetId.toLongOrNull() ?: 0L) <= 0L) {
            ToastHelper.showToast(getString(XString.toast_app), ToastType.Confirmation)
            return
        }
        // Only one reason dialog is open at a time.
        reasonDialog?.dismiss()
        // When a reason is picked, the reportFeed result is observed once on the view lifecycle.
        // Success shows a toast and closes the panel; an error shows its message and leaves the
        // panel open.
        reasonDialog = ReportReasonDialog(this
        ) { reason ->
            viewModel.reportFeed(
                targetType = targetType,
                targetId = targetId,
                violationType = reason.violationType,
                content = getString(reason.contentRes),
            ).observeOnce(viewLifecycleOwner) {
                onSuccess {
                    ToastHelper.show(getString(XString.toast_app_global_submit_report))
                    dismiss()
                }
                onError { ToastHelper.showToast(it.msg, ToastType.Confirmation) }
            }
        }.also(ReportReasonDialog::show)
    }

    /** 初始化分享列表、关闭入口、拖拽关闭和底部导航栏适配。 */
    override fun initViews(savedInstanceState: Bundle?) {
        // The panel binding and the base padding and height are taken before any inset callback
        // can change them.
        val panel = requireBinding().sharePanel
        panelBinding = PlaybackPanelBinding(this@FeedShareFragment, panel)
        paddingBottom = requireBinding().sharePanel.paddingBottom
        panelHeight = requireBinding().sharePanel.layoutParams.height
        val shareList = requireBinding().shareList
        shareList.layoutManager = GridLayoutManager(requireContext(), 2)
        shareList.adapter = FeedShareAdapter(buildShareItems(), ::onShareItemClick)
        requireBinding().outsideDismissArea.setDebouncedClickListener { dismiss() }
        requireBinding().ivClose.setDebouncedClickListener { dismiss() }
        setupDragToDismiss()
        // On each inset event the panel's padding and height are set again from the saved base
        // values and the new bottom inset.
        collectEventFlow { insets ->
            applyNavigationBarLayout(
                navigationBarBottom = insets.bottom,
                paddingTarget = requireBinding().sharePanel,
                basePaddingBottom = paddingBottom,
                heightTarget = requireBinding().sharePanel,
                baseHeight = panelHeight,
            )
        }
    }

    /** 取消进行中的分享，释放面板和举报弹窗的引用。 */
    override fun onDestroyView() {
        // The pending share is cancelled and the loading indicator is dismissed explicitly before
        // the view is torn down.
        pendingShare.cancel()
        dismissFragmentLoading()
        panelBinding?.detachPanel()
        panelBinding = null
        reasonDialog?.dismiss()
        reasonDialog = null
        super.onDestroyView()
    }

    /** 分享面板提供“微信”和“朋友圈”入口；短视频、短剧和直播额外提供举报入口。 */
    private fun buildShareItems(): List<FeedShareItem> = buildList {
        add(FeedShareItem(DrawableIds.ic_share_wechat, getString(XString.label_app_chat), ShareAction.WeChat))
        add(FeedShareItem(DrawableIds.ic_share_moments, getString(XString.label_app_reply), ShareAction.WeChatMoments))
        // getShareContent reads the argument Bundle again on each of these checks.
        if (getShareContent()?.type == ShareContentType.ShortVideo || getShareContent()?.type == ShareContentType.ShortDrama || getShareContent()?.type == ShareContentType.Live) {
            add(FeedShareItem(DrawableIds.ic_share_report, getString(XString.toast_app_global_report), ShareAction.Report))
        }
    }

    @Suppress("DEPRECATION")
    private fun getShareContent(): AppShareContent? {
        // The deprecated untyped overload is used; the result is null when there are no arguments
        // or the key is absent.
        return arguments?.getParcelable(ARG_SHARE_CONTENT)
    }

    /** 处理分享项点击；已有分享进行中时忽略。 */
    private fun onShareItemClick(item: FeedShareItem) {
        // This guard stops a second share, or a report, from starting while a share job is
        // running.
        if (pendingShare.isRunning) return
        when (item.action) {
            ShareAction.WeChat -> shareToWeChat(ShareScene.Chat)
            ShareAction.WeChatMoments -> shareToWeChat(ShareScene.Timeline)
            ShareAction.Report -> openReport()
        }
    }

    /** 分享成功后按内容类型记录分享。 */
    private fun recordShareSent(content: AppShareContent) {
        // A contentId that is not numeric or not positive records nothing. Short video and short
        // drama shares share one repository call, and live shares are never recorded.
        val contentId = content.contentId.toLongOrNull()?.takeIf { it > 0L } ?: return
        when (content.type) {
            ShareContentType.ShortVideo, ShareContentType.ShortDrama -> ContentRepository.reportShortVideoShare(contentId)
            ShareContentType.SocialDetail -> ContentRepository.reportMomentShare(contentId)
            ShareContentType.Live -> Unit
        }
    }

    /** 查找实现 ShareHandler 的父 Fragment 或宿主 Activity。 */
    private fun findHost(): ShareHandler? {
        // The parent fragment takes precedence over the hosting activity.
        return (parentFragment as? ShareHandler)
            ?: (activity as? ShareHandler)
    }

    private fun shareToWeChat(scene: ShareScene) {
        // Without content, a failure toast is shown and no job starts.
        val content = getShareContent() ?: run {
            ToastHelper.showToast(getString(XString.toast_app_global_fail), ToastType.Confirmation)
            return
        }
        val snapshot = ShareSnapshot(
            content = content,
            scene = scene,
            webpageUrl = AppParamConfigManager.currentFlavor,
            fallbackTitle = getString(XString.label_app_page),
        )
        // The share call gets the application context instead of the fragment's own context.
        val appContext = requireContext().applicationContext
        // The job runs in the view lifecycle scope. The loading indicator it shows cancels the job
        // when dismissed, and failures are logged and shown as a toast.
        pendingShare.start(
            scope = viewLifecycleOwner.lifecycleScope,
            snapshot = snapshot,
            onLoading = { isLoading ->
                if (isLoading) {
                    showFragmentLoading(
                        onCancel = pendingShare::cancel,
                    )
                } else {
                    dismissFragmentLoading()
                }
            },
            onFailure = { error ->
                CrashLogger.error("FeedShare", "Pending WeChat share failed", error)
                ToastHelper.showToast(getString(XString.toast_feed_post_opt_fail), ToastType.Confirmation)
            },
        ) {
            // The receiver here is the ShareSnapshot that was passed to start.
            val pendingRequest = this
            when (
                WeChatWebpageShare.shareWebpage(
                    context = appContext,
                    content = pendingRequest.content,
                    scene = pendingRequest.scene,
                    webpageUrl = pendingRequest.webpageUrl,
                    fallbackTitle = pendingRequest.fallbackTitle,
                )
            ) {
                // The share is recorded and the host is given the content and scene before dismiss
                // runs. Dismiss then calls the host's onShareCancelled, or navigates up when there
                // is no host.
                ShareResult.Sent -> {
                    recordShareSent(pendingRequest.content)
                    findHost()?.onShareScene(content = pendingRequest.content, scene = pendingRequest.scene)
                    dismiss()
                }

                // Every result other than Sent only shows a toast and keeps the panel open, so the
                // user can pick another target.
                ShareResult.NotConfigured -> ToastHelper.showToast(getString(XString.toast_app_global_shared), ToastType.Confirmation)
                ShareResult.WebsiteNotConfigured -> ToastHelper.showToast(getString(XString.toast_feed_post_unsupport_share), ToastType.Confirmation)
                ShareResult.WeChatNotInstalled -> ToastHelper.showToast(getString(XString.messageViewOnWeb), ToastType.Confirmation)
                ShareResult.TimelineNotSupported -> ToastHelper.showToast(getString(XString.toast_app_global_shared_faild), ToastType.Confirmation)
                ShareResult.InvalidContent -> ToastHelper.showToast(getString(XString.toast_app_global_fail), ToastType.Confirmation)
                ShareResult.ShareUrlTooLong -> ToastHelper.showToast(getString(XString.toast_app_global_not_published), ToastType.Confirmation)
                ShareResult.SendFailed -> ToastHelper.showToast(getString(XString.toast_feed_post_opt_fail), ToastType.Confirmation)
            }
        }
    }
}
