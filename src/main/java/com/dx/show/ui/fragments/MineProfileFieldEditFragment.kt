/*
 * Lets the user edit either a nickname or a signature, chosen by the "arg_field_type" argument,
 * and hands the trimmed result back to the previous back stack entry. initViews reads the
 * arguments, shows the matching input row and fills it, then wires listeners and insets. Every
 * text change runs updateCounter, which calls getTrimmedContent and isContentValid to dim or
 * enable the submit view. submitResult repeats the same check before writing the result and
 * navigating up.
 */
package com.dx.show.ui.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.navigation.fragment.findNavController
import app.logging.setDebouncedClickListener
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.util.TextLengthCounter
import com.dx.show.app.data.model.ToastType
import com.dx.show.core.base.vm.BaseViewModel
import com.dx.show.databinding.FragmentMineProfileFieldEditBinding
import com.dx.show.ui.widgets.LengthLimitFilter
import app.resources.ColorIds
import app.resources.ResourceIds2
import app.toast.ToastHelper

/**
 * 个人资料字段编辑页：编辑昵称或签名，并把结果回传给上一页
 */
class MineProfileFieldEditFragment : BaseFragment<BaseViewModel, FragmentMineProfileFieldEditBinding>() {
    /**
     * Holds the layout's own top padding, read before any insets arrive, and is used as the base
     * for the header padding.
     */
    private var headerPaddingTop = 0
    private var fieldType = "nickname"

    /**
     * 初始化字段类型及页面视图
     */
    override fun initViews(savedInstanceState: Bundle?) {
        headerPaddingTop = binding.firstLinearLayout.paddingTop
        // A missing or blank argument falls back to "nickname", so any other unknown value is also
        // handled like a nickname.
        fieldType = arguments?.getString("arg_field_type")?.takeIf { it.isNotBlank() }
            ?: "nickname"
        bindInitialValue()
        setupListeners()
        setupInsets()
    }

    /**
     * 校验字段内容是否有效：签名不超过长度上限，其他字段不能为空
     */
    fun isContentValid(content: String): Boolean {
        // For signatures the content parameter is ignored. The raw, untrimmed text of
        // secondEditText is counted instead, so an empty signature is valid. Nicknames must
        // contain non-blank text.
        return when (fieldType) {
            "nickname" -> content.isNotBlank()
            "signature" -> TextLengthCounter.count(binding.secondEditText.text ?: "") <= 50
            else -> content.isNotBlank()
        }
    }

    /**
     * 获取去除首尾空白后的输入内容
     */
    fun getTrimmedContent() = when (fieldType) {
        "nickname" -> binding.firstEditText.text?.toString().orEmpty().trim()
        "signature" -> binding.secondEditText.text?.toString().orEmpty().trim()
        else -> binding.firstEditText.text?.toString().orEmpty().trim()
    }

    /**
     * 根据字段类型显示对应编辑框并填入初始值
     */
    fun bindInitialValue() {
        val initialValue = arguments?.getString("arg_initial_value").orEmpty()
        val isSignatureField = fieldType == "signature"
        // Nickname editing uses firstEditText inside secondLinearLayout, and signature editing
        // uses secondEditText inside thirdLinearLayout. Only one of the two rows is visible.
        binding.secondLinearLayout.visibility = if (isSignatureField) View.GONE else View.VISIBLE
        binding.thirdLinearLayout.visibility = if (isSignatureField) View.VISIBLE else View.GONE
        if (isSignatureField) {
            binding.secondEditText.setText(initialValue)
            // 超出长度时提示
            binding.secondEditText.filters = binding.secondEditText.filters + LengthLimitFilter {
                ToastHelper.showToast(getSignatureLimitText())
            }
            // Puts the cursor at the end of the prefilled text.
            binding.secondEditText.setSelection(binding.secondEditText.text?.length ?: 0)
            binding.secondEditText.requestFocus()
        } else {
            binding.firstEditText.setText(initialValue)
            binding.firstEditText.setSelection(binding.firstEditText.text?.length ?: 0)
            binding.firstEditText.requestFocus()
        }
        // Sets the submit alpha and the counter for the initial value before the user types
        // anything.
        updateCounter()
    }

    private fun setupListeners() {
        binding.frameLayout.setDebouncedClickListener { navigateUp() }
        binding.secondTextView.setDebouncedClickListener { submitResult() }
        binding.firstEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) = updateCounter()
        })
        binding.secondEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) = updateCounter()
        })
        // Only the nickname field submits on the keyboard's Done action.
        binding.firstEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitResult()
                true
            } else {
                false
            }
        }
    }

    private fun updateCounter() {
        val content = getTrimmedContent()
        // Submitting stays clickable when the input is invalid; the lower alpha only signals that
        // submitResult will reject it.
        binding.secondTextView.alpha = if (isContentValid(content)) 1f else 0.45f

        if (fieldType == "signature") {
            // For example, a signature that counts as 60 is shown with 60 and the limit 50 in the
            // counter format. It uses the warning colour, and the submit view drops to 0.45 alpha.
            val count = TextLengthCounter.count(binding.secondEditText.text ?: "")
            binding.thirdTextView.text = getString(ResourceIds2.signatureCounterFormat, count, 50)
            binding.thirdTextView.setTextColor(
                requireContext().getColor(
                    if (count > 50) ColorIds.textWarning else ColorIds.textNormal
                )
            )
        }
    }

    fun submitResult() {
        val content = getTrimmedContent()
        // Uses the same rule as the dimmed submit view, so an invalid input shows a toast and the
        // screen stays open.
        if (!isContentValid(content)) {
            val message = if (fieldType == "signature") {
                getSignatureLimitText()
            } else {
                getString(ResourceIds2.nicknameEmpty)
            }
            ToastHelper.showToastWithType(message, ToastType.Confirmation)
            return
        }

        val resultKey = if (fieldType == "signature") {
            "result_signature"
        } else {
            "result_nickname"
        }
        // The key depends on the field type so the previous screen can tell the two results apart.
        // If there is no previous entry, nothing is stored, but the screen still navigates up.
        findNavController().previousBackStackEntry?.savedStateHandle?.set(resultKey, content)
        hideIme(if (fieldType == "signature") binding.secondEditText else binding.firstEditText)
        navigateUp()
    }

    /**
     * 签名超长时的提示文案
     */
    fun getSignatureLimitText(): String = getString(ResourceIds2.signatureTooLong, 50)
    /**
     * 根据系统栏 insets 调整顶部栏内边距
     */
    private fun setupInsets() {
        // Each insets event adds the top inset to the saved base padding, not to the current
        // padding.
        collectEventFlow { insets ->
            applyHeaderPadding(binding.firstLinearLayout, headerPaddingTop, insets.top)
        }
    }

    companion object {
        /**
         * 创建页面参数
         */
        fun createArguments(fieldType: String, initialValue: String): Bundle = Bundle().apply {
            // These keys must match the ones read in initViews and bindInitialValue.
            putString("arg_field_type", fieldType)
            putString("arg_initial_value", initialValue)
        }
    }
}
