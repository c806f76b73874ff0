/*
 * Lets the user pick one of the loaded packages (name, quantity, price) for a published video or a
 * draft and pay for it through RechargePaymentActivity. initViews restores the selection and
 * per-product payment attempts, binds the header and video card, wires the clicks, re-renders on
 * every change of the view model's state combined with payment eligibility, and then requests the
 * products. The footer click takes an attempt for the selected product and launches the payment
 * screen, and the result callback matches the returned request number against that attempt. For
 * drafts, attempts are also written to the previous back-stack entry's SavedStateHandle, so
 * reopening the screen restores them.
 */
package com.dx.show.ui.fragments

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import com.dx.show.R
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.util.ShowPushEligibility
import com.dx.show.app.core.util.formatInt
import com.dx.show.app.core.util.setFormattedText
import com.dx.show.app.data.model.entities.displayAvatar
import com.dx.show.app.data.model.entities.displayNickname
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.viewmodel.ShowPushPaymentAttempt
import com.dx.show.app.viewmodel.ShowPushUiState
import com.dx.show.app.viewmodel.ShowPushViewModel
import com.dx.show.databinding.FragmentShowPushBinding
import com.dx.show.databinding.ItemShowPushPackageBinding
import com.dx.show.ui.activities.RechargePaymentActivity
import java.text.NumberFormat
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import app.model.PostItem
import app.result.observeOnce
import app.toast.showToast
import app.logging.loadCircleCrop
import app.logging.setDebouncedClickListener

class ShowPushFragment : BaseFragment<ShowPushViewModel, FragmentShowPushBinding>() {

    /**
     * Argument and saved-state keys; the ARG_ATTEMPT_* keys name fields inside each per-product
     * nested bundle, not top-level entries.
     */
    companion object ShowPushArgs {
        private const val ARG_VIDEO_ID = "show_push_video_id"
        private const val ARG_VIDEO_IMAGE_RES = "show_push_video_image_res"
        private const val ARG_VIDEO_COVER_URL = "show_push_video_cover"
        private const val ARG_VIDEO_TITLE = "show_push_video_title"
        private const val ARG_VIDEO_DATE = "show_push_video_date"
        private const val ARG_VIDEO_AUTHOR_ID = "show_push_video_author_id"
        private const val ARG_VIDEO_AUTHOR_NAME = "show_push_video_author_name"
        private const val ARG_VIDEO_PLAY_COUNT = "show_push_video_play_count"
        private const val ARG_VIDEO_DRAFT = "show_push_video_draft"
        private const val ARG_PRODUCT_ID = "show_push_product"
        private const val ARG_ATTEMPTS = "show_push_attempts"
        private const val ARG_ATTEMPT_REQUEST_NO = "requestNo"
        private const val ARG_ATTEMPT_CHANNEL_ID = "channelId"
        private const val ARG_ATTEMPT_ORDER_NO = "orderNo"
        private const val ARG_ATTEMPT_ORDER_REQUESTED = "orderRequested"
        private const val ARG_ABANDON_CONFIRMATION = "show_push_abandon_confirmation"
        private const val ARG_PAYMENT_PAID_PRODUCT_NAME = "show_push_paid_product_name"
        private const val ARG_PAYMENT_PAID_ORDER_ID = "show_push_paid_order_id"
        private const val ARG_DRAFT_ID = "publication_draft_id"
        private const val ARG_DRAFT_ACCOUNT_KEY = "publication_draft_account"

        /**
         * The date falls back from displayDate to date; the id is kept as a string and parsed
         * later by getVideoIdArg.
         */
        fun argsFromVideo(video: PostItem): Bundle = bundleOf(
            ARG_VIDEO_ID to video.id,
            ARG_VIDEO_IMAGE_RES to video.imageRes,
            ARG_VIDEO_COVER_URL to video.imageUrl,
            ARG_VIDEO_TITLE to video.title,
            ARG_VIDEO_DATE to (video.displayDate ?: video.date),
            ARG_VIDEO_AUTHOR_ID to video.creatorId,
            ARG_VIDEO_AUTHOR_NAME to video.nickname,
            ARG_VIDEO_PLAY_COUNT to video.browseCount
        )

        /**
         * The cover falls back to the video path when coverPath is blank; the draft flag and the
         * draft id and account key added here are what isDraftVideo and the payment intent read.
         */
        fun argsForDraft(
            videoPath: String,
            coverPath: String,
            content: String,
            draftId: String,
            draftAccountKey: String,
        ): Bundle {
            return argsFromVideo(
                PostItem(
                    imageRes = R.drawable.bg_video_mock_1,
                    imageUrl = coverPath.ifBlank { videoPath },
                    title = content,
                    date = "",
                    nickname = AuthSessionManager.loginResult?.displayNickname().orEmpty()
                )
            ).apply {
                putBoolean(ARG_VIDEO_DRAFT, true)
                putString(ARG_DRAFT_ID, draftId)
                putString(ARG_DRAFT_ACCOUNT_KEY, draftAccountKey)
            }
        }
    }

    /**
     * Last known insets, kept so updateInsetPadding can recompute padding whenever either one
     * changes.
     */
    private var navigationBarHeight = 0
    private var imeHeight = 0
    private var basePaddingBottom = 0

    /**
     * Enabled from construction; it is added with viewLifecycleOwner in initViews, so it is
     * removed with the view.
     */
    private val rechargeBackCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            onBackPressedConfirm()
        }
    }

    /**
     * Set in initViews; for drafts it carries attempts and the paid result back to the previous
     * screen.
     */
    private var previousSavedState: SavedStateHandle? = null
    /**
     * Registered in a field initializer because the Activity Result API requires registration
     * before the fragment is created.
     */
    private val paymentLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        val data = result.data ?: return@registerForActivityResult
        val productId = data.getLongExtra("recharge_product_id", 0L)
        // The checkout request number is preferred, with the plain request number as fallback, and
        // "" when both are missing.
        val requestNo = data.getStringExtra("recharge_checkout_request_no")
            ?: data.getStringExtra("recharge_request_no").orEmpty()
        val orderedAttempt = viewModel.getAttemptsSnapshot()[productId]
        // Results for another attempt are dropped: with attempts {5 → "A"}, a result for product 5
        // carrying "B" changes nothing, and so does one for a product that has no attempt.
        if (orderedAttempt?.requestNo != requestNo) return@registerForActivityResult
        val paidOrderId = data.getLongExtra("recharge_paid_order_id", 0L)
        // Success needs RESULT_OK and a positive paid order id; RESULT_OK with id 0 takes the else
        // branch.
        if (result.resultCode == android.app.Activity.RESULT_OK && paidOrderId > 0L) {
            viewModel.reset()
            // Saved after reset so the draft store holds the post-reset snapshot.
            saveAttemptsIfDraft()
            if (isDraftVideo()) {
                // The paid product name and order id are handed to the previous screen through its
                // handle, and only for drafts.
                previousSavedState?.set(
                    ARG_PAYMENT_PAID_PRODUCT_NAME,
                    data.getStringExtra("recharge_product_name").orEmpty(),
                )
                previousSavedState?.set(ARG_PAYMENT_PAID_ORDER_ID, paidOrderId)
                getString(R.string.show_push_wait_for_review_toast).showToast()
            } else {
                getString(R.string.show_push_paid_toast).showToast()
            }
            navigateUp()
        } else {
            // The view model records whether the SDK payment was attempted and succeeded; missing
            // extras count as false.
            viewModel.finishAttempt(
                productId = productId,
                sdkPaymentAttempted = data.getBooleanExtra(
                    "recharge_sdk_payment_attempted",
                    false,
                ),
                sdkPaymentSucceeded = data.getBooleanExtra(
                    "recharge_sdk_payment_succeeded",
                    false,
                ),
            )
            saveAttemptsIfDraft()
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        basePaddingBottom = binding.countRow.paddingBottom
        previousSavedState = findNavController().previousBackStackEntry?.savedStateHandle
        // On the first creation of a draft screen, state comes from the bundle saveAttemptsIfDraft
        // wrote into the previous entry; otherwise it comes from savedInstanceState, so a new
        // non-draft screen restores nothing.
        val savedAttemptsState = if (savedInstanceState == null && isDraftVideo()) {
            previousSavedState?.get<Bundle>(ARG_ATTEMPTS)
        } else {
            savedInstanceState
        }
        savedAttemptsState?.let { savedState ->
            val attemptsBundle = savedState.getBundle(ARG_ATTEMPTS)
            // Keys are product ids as strings; non-numeric keys and entries that are not bundles
            // are skipped, and missing fields become "", 0 or false.
            val attempts = attemptsBundle?.keySet()?.mapNotNull { key ->
                val productId = key.toLongOrNull() ?: return@mapNotNull null
                val attemptBundle = attemptsBundle.getBundle(key) ?: return@mapNotNull null
                productId to ShowPushPaymentAttempt(
                    requestNo = attemptBundle.getString(ARG_ATTEMPT_REQUEST_NO).orEmpty(),
                    channelId = attemptBundle.getLong(ARG_ATTEMPT_CHANNEL_ID),
                    orderNo = attemptBundle.getString(ARG_ATTEMPT_ORDER_NO).orEmpty(),
                    orderRequested = attemptBundle.getBoolean(ARG_ATTEMPT_ORDER_REQUESTED),
                )
            }?.toMap().orEmpty()
            // A missing id reads as 0, which is turned into no selection.
            val productId = savedState.getLong(ARG_PRODUCT_ID)
            viewModel.restoreState(
                selectedId = productId.takeIf { it > 0L },
                savedAttempts = attempts,
                shouldConfirmRechargeAbandonment = savedState.getBoolean(ARG_ABANDON_CONFIRMATION),
            )
        }
        bindUserHeader()
        bindVideoInfo()

        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, rechargeBackCallback)

        // Tapping the info row acts like the back button, including the confirmation.
        setDebouncedClickListener(binding.infoRow) {
            onBackPressedConfirm()
        }
        setDebouncedClickListener(binding.footerRow) {
            // Eligibility is checked again on click, even though renderState already disables the
            // row when it is false.
            if (!ShowPushEligibility.canUseShowPush()) return@setDebouncedClickListener
            val product = viewModel.uiState.value.selectedProduct ?: return@setDebouncedClickListener
            val attempt = viewModel.getOrCreateAttempt(product.id)
            // Attempts are stored before launch, so a draft keeps them even if this view is
            // destroyed while the payment screen runs.
            saveAttemptsIfDraft()
            // Drafts pass no video id, while non-drafts pass empty draft id and account key.
            paymentLauncher.launch(
                RechargePaymentActivity.buildIntent(
                    requireContext(),
                    product.id,
                    product.price.toPlainString(),
                    attempt.requestNo,
                    attempt.channelId,
                    attempt.orderNo,
                    attempt.orderRequested,
                    product.name,
                    videoId = if (isDraftVideo()) null else getVideoIdArg(),
                    draftId = arguments?.getString(ARG_DRAFT_ID).orEmpty(),
                    draftAccountKey = arguments?.getString(ARG_DRAFT_ACCOUNT_KEY).orEmpty(),
                ),
            )
        }
        // Tapping the empty or error text retries loading the products.
        setDebouncedClickListener(binding.shareCountText) {
            observeProducts()
        }

        // Draws the current state at once; the collector below redraws on every change of state or
        // eligibility while the view is at least STARTED.
        renderState(viewModel.uiState.value)
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                combine(viewModel.uiState, ShowPushEligibility.observeShowPushEligibility()) { state, canPay ->
                    state to canPay
                }.collect { (state, canPay) -> renderState(state, canPay) }
            }
        }
        observeProducts()
        observeInsets()
    }

    /**
     * Stores the draft attempts before the view goes away, since initViews reads them back on the
     * next creation.
     */
    override fun onDestroyView() {
        saveAttemptsIfDraft()
        super.onDestroyView()
    }

    override fun isDarkStatusIcons(): Boolean = false

    override fun onSaveInstanceState(outState: Bundle) {
        saveState(outState)
        super.onSaveInstanceState(outState)
    }

    /**
     * The top inset pads the header and the bottom inset is kept; a hidden keyboard counts as
     * height 0.
     */
    private fun observeInsets() {
        collectEventFlow { insets ->
            applyHeaderPadding(binding.headerLayout, 0, insets.top)
            navigationBarHeight = insets.bottom
            updateInsetPadding()
        }
        collectStateFlow { ime ->
            imeHeight = if (ime.visible) ime.height else 0
            updateInsetPadding()
        }
    }

    // While the keyboard is shown, the bottom row drops the navigation bar inset.
    private fun updateInsetPadding() {
        applyNavigationBarPadding(if (imeHeight > 0) 0 else navigationBarHeight, binding.countRow, basePaddingBottom)
        // With the keyboard open (e.g. 300) the count row gets no navigation inset and the root is
        // laid out for the 300; closed, it gets the navigation bar height again.
        applyImeLayout(imeHeight, paddingTarget = binding.root, basePaddingBottom = 0)
    }

    private fun bindUserHeader() {
        val loginResult = AuthSessionManager.loginResult
        // A blank or missing nickname shows the guest label.
        binding.titleText.text = loginResult?.displayNickname()
            ?.takeIf { it.isNotBlank() }
            ?: getString(R.string.common_guest_user)
        binding.avatarImage.loadCircleCrop(
            model = loginResult?.displayAvatar(),
            error = R.drawable.mine_head_image,
        )
    }

    private fun bindVideoInfo() {
        // Rebuilds the item from the arguments, with the same mock drawable as the fallback image
        // and 0 when the play count is absent.
        val video = PostItem(
            id = arguments?.getString(ARG_VIDEO_ID).orEmpty(),
            imageRes = arguments?.getInt(ARG_VIDEO_IMAGE_RES, R.drawable.bg_video_mock_1) ?: R.drawable.bg_video_mock_1,
            imageUrl = arguments?.getString(ARG_VIDEO_COVER_URL).orEmpty(),
            title = arguments?.getString(ARG_VIDEO_TITLE).orEmpty(),
            date = arguments?.getString(ARG_VIDEO_DATE).orEmpty(),
            creatorId = arguments?.getString(ARG_VIDEO_AUTHOR_ID).orEmpty(),
            nickname = arguments?.getString(ARG_VIDEO_AUTHOR_NAME).orEmpty(),
            browseCount = arguments?.getInt(ARG_VIDEO_PLAY_COUNT) ?: 0,
        )
        // Drafts show the review-waiting text and the image/video label in place of the play count
        // and the date.
        val isDraft = arguments?.getBoolean(ARG_VIDEO_DRAFT) == true
        binding.contentText.text = if (isDraft) {
            getString(R.string.common_wait_for_review)
        } else {
            getString(R.string.show_push_play_count, video.browseCount.formatInt())
        }
        binding.videoCard.bindItem(item = video)
        // Trailing whitespace is trimmed, and a blank title is replaced by the tab label.
        binding.nameText.setFormattedText(
            video.title.trimEnd().ifBlank { getString(R.string.tab_show) },
        )
        binding.likeCountText.text = getString(R.string.show_push_author, video.nickname)
        binding.commentCountText.text = if (isDraft) {
            getString(R.string.common_image_video)
        } else {
            video.date
        }
        // The date row is hidden when its text is blank, e.g. a non-draft with an empty date.
        binding.commentCountText.isVisible = binding.commentCountText.text.isNotBlank()
    }

    private fun renderState(
        state: ShowPushUiState,
        canPay: Boolean = ShowPushEligibility.canUseShowPush(),
    ) {
        // Keep the first child and drop the previously added package rows.
        while (binding.actionRow.childCount > 1) {
            binding.actionRow.removeViewAt(1)
        }
        // Each render inflates every row again, so each selection change rebuilds the whole list.
        state.products.forEach { product ->
            val optionBinding = ItemShowPushPackageBinding.inflate(
                layoutInflater,
                binding.actionRow,
                false,
            )
            // Only the selected row is marked and shows its tip.
            optionBinding.root.isSelected = product.id == state.selectedProductId
            optionBinding.textTip.isVisible = optionBinding.root.isSelected
            optionBinding.textConfirm.text = product.name
            optionBinding.textTitle.text = getString(
                R.string.show_push_fans_count,
                NumberFormat.getIntegerInstance().format(product.quantity),
            )
            optionBinding.textCancel.text = getString(
                R.string.show_push_price_cny,
                product.price.toPlainString(),
            )
            optionBinding.editContent.isVisible = false
            setDebouncedClickListener(optionBinding.root) {
                // The new selection returns here through the state collector.
                viewModel.selectProduct(product.id)
            }
            binding.actionRow.addView(optionBinding.root)
        }
        // The empty-state text shows only when there are no products; it is also the retry target.
        binding.shareCountText.isVisible = state.products.isEmpty()
        // With no selection the price line shows the unavailable text.
        binding.timeText.text = state.selectedProduct?.let {
            getString(R.string.show_push_price_cny, it.price.toPlainString())
        } ?: getString(R.string.show_push_feature_unavailable)
        // Needs eligibility, a selection and either a draft or a positive numeric video id; an id
        // of "abc" gives null, so that non-draft cannot pay.
        binding.footerRow.isEnabled = canPay &&
            state.selectedProduct != null &&
            (isDraftVideo() || getVideoIdArg() != null)
        binding.footerRow.alpha = if (binding.footerRow.isEnabled) 1f else 0.45f
    }

    private fun saveState(outState: Bundle) {
        // 0 means no selection, matching the check in initViews.
        outState.putLong(ARG_PRODUCT_ID, viewModel.uiState.value.selectedProductId ?: 0L)
        outState.putBoolean(
            ARG_ABANDON_CONFIRMATION,
            viewModel.uiState.value.shouldConfirmRechargeAbandonment,
        )
        outState.putBundle(
            ARG_ATTEMPTS,
            Bundle().apply {
                // Each attempt is stored under its product id as a string, the form initViews
                // parses back with toLongOrNull.
                viewModel.getAttemptsSnapshot().forEach { (productId, attempt) ->
                    putBundle(
                        productId.toString(),
                        bundleOf(
                            ARG_ATTEMPT_REQUEST_NO to attempt.requestNo,
                            ARG_ATTEMPT_CHANNEL_ID to attempt.channelId,
                            ARG_ATTEMPT_ORDER_NO to attempt.orderNo,
                            ARG_ATTEMPT_ORDER_REQUESTED to attempt.orderRequested,
                        ),
                    )
                }
            },
        )
    }

    /**
     * Only drafts write to the previous entry; the bundle has the same layout as
     * savedInstanceState, so initViews reads both the same way.
     */
    private fun saveAttemptsIfDraft() {
        if (isDraftVideo()) {
            previousSavedState?.set(
                ARG_ATTEMPTS,
                Bundle().also(::saveState),
            )
        }
    }

    /**
     * The dialog appears only while the view model's state asks for confirmation; otherwise back
     * exits at once.
     */
    private fun onBackPressedConfirm() {
        if (viewModel.uiState.value.shouldConfirmRechargeAbandonment) {
            showConfirmDialog(
                title = getString(R.string.show_push_abandon_title),
                confirmText = getString(R.string.show_push_abandon_message),
                onConfirm = ::exitWithoutSaving,
            )
        } else {
            exitWithoutSaving()
        }
    }

    /**
     * Resets first, so a draft's stored attempts reflect the reset before leaving.
     */
    private fun exitWithoutSaving() {
        viewModel.reset()
        saveAttemptsIfDraft()
        navigateUp()
    }

    private fun isDraftVideo(): Boolean = arguments?.getBoolean(ARG_VIDEO_DRAFT) == true

    /**
     * Handles one result per call; success puts back the default empty text before updating
     * products, and an error shows its message there.
     */
    private fun observeProducts() {
        viewModel.requestProducts().observeOnce(viewLifecycleOwner) {
            onSuccess { products ->
                binding.shareCountText.setText(getString(R.string.show_push_empty))
                viewModel.updateProducts(products)
            }
            onError { error ->
                binding.shareCountText.setText(error.msg)
            }
        }
    }

    /**
     * Yields a positive numeric id or null; blank, non-numeric, zero and negative ids all give
     * null.
     */
    private fun getVideoIdArg(): Long? = arguments?.getString(ARG_VIDEO_ID)?.toLongOrNull()?.takeIf { it > 0L }
}
