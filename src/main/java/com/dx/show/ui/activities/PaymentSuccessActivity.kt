/*
 * Shows a payment-success screen and reports which button was pressed as an activity result. The
 * tip text and the secondary button text come from the launching intent. initPage records the
 * header's padding before applyInsets, so each system-bar update adds the inset to the original
 * value instead of stacking it. Callers build the intent with createIntent and check the result
 * with isSecondaryAction. The back button finishes without calling setResult.
 */
package com.dx.show.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.view.updatePadding
import com.dx.show.app.core.base.BaseActivity
import com.dx.show.core.base.vm.BaseViewModel
import com.dx.show.databinding.ActivityPaymentSuccessBinding
import app.logging.setDebouncedClickListener

/**
 * 支付成功中途页。
 *
 * 该页只负责展示支付成功文案和跳转按钮，不携带业务数据解析逻辑；
 * 主动打开详情页等后续动作，由调用方根据返回结果自行处理。
 */
class PaymentSuccessActivity : BaseActivity<BaseViewModel, ActivityPaymentSuccessBinding>() {
    /**
     * Header top padding as laid out, captured once; every inset update adds systemBars.top to
     * this base, so 16 plus a 24 inset always gives 40.
     */
    private var headerPaddingTop = 0

    override fun initPage(savedInstanceState: Bundle?) {
        headerPaddingTop = binding.layoutHeader.paddingTop
        updateTexts()
        bindClickListeners()
        applyInsets()
    }

    fun updateTexts() {
        val tipText = getTipText()
        binding.tvPaymentTip.text = tipText
        // Blank or missing text hides the view; an intent without the extra gives an empty string
        // and therefore GONE.
        binding.tvPaymentTip.visibility = if (tipText.isBlank()) {
            View.GONE
        } else {
            View.VISIBLE
        }

        val secondaryActionText = getSecondaryActionText()
        binding.tvSecondaryAction.text = secondaryActionText
        // The secondary button follows the same rule, so passing an empty secondaryActionText to
        // createIntent removes the button.
        binding.tvSecondaryAction.visibility = if (secondaryActionText.isBlank()) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    private fun bindClickListeners() {
        binding.layoutBack.setDebouncedClickListener {
            finish()
        }
        binding.tvOrderDetail.setDebouncedClickListener {
            // The order-detail and secondary buttons both end with RESULT_OK and differ only in
            // the action string they return.
            finishWithAction(RESULT_ACTION_ORDER_DETAIL)
        }
        binding.tvSecondaryAction.setDebouncedClickListener {
            finishWithAction(RESULT_ACTION_SECONDARY)
        }
    }

    private fun applyInsets() {
        observeSystemBarsState { systemBars ->
            binding.layoutHeader.updatePadding(top = headerPaddingTop + systemBars.top)
        }
    }

    fun getTipText(): String {
        return intent.getStringExtra(EXTRA_TIP_TEXT).orEmpty()
    }

    fun getSecondaryActionText(): String {
        return intent.getStringExtra(EXTRA_SECONDARY_ACTION_TEXT).orEmpty()
    }

    /**
     * The caller reads this action extra from the result data, and isSecondaryAction is one way to
     * check it.
     */
    fun finishWithAction(action: String) {
        setResult(
            RESULT_OK,
            Intent().putExtra(RESULT_EXTRA_ACTION, action)
        )
        finish()
    }

    companion object {
        /**
         * Public values written into the result; isSecondaryAction compares against
         * RESULT_ACTION_SECONDARY only.
         */
        const val RESULT_ACTION_ORDER_DETAIL = "order_detail"
        const val RESULT_ACTION_SECONDARY = "secondary"

        private const val EXTRA_TIP_TEXT = "payment_success_tip_text"
        private const val EXTRA_SECONDARY_ACTION_TEXT = "payment_success_secondary_action_text"
        private const val RESULT_EXTRA_ACTION = "payment_success_result_action"

        fun createIntent(
            context: Context,
            tipText: String,
            secondaryActionText: String
        ): Intent {
            return Intent(context, PaymentSuccessActivity::class.java)
                .putExtra(EXTRA_TIP_TEXT, tipText)
                .putExtra(EXTRA_SECONDARY_ACTION_TEXT, secondaryActionText)
        }

        /**
         * True only when the result carries the secondary action; a null intent, a missing extra
         * or the order-detail action all give false.
         */
        fun isSecondaryAction(data: Intent?): Boolean {
            return data?.getStringExtra(RESULT_EXTRA_ACTION) == RESULT_ACTION_SECONDARY
        }
    }
}
