/*
 * Sends the typed feedback through ReportFeedbackViewModel and reacts to its state and events. The
 * header frame goes back and the footer frame submits. While submitting is true the footer is
 * disabled, so a second tap cannot send the text again.
 */
package com.dx.show.ui.fragments

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.logging.setDebouncedClickListener
import app.toast.ToastHelper
import com.dx.show.R
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.viewmodel.ReportFeedbackViewModel
import com.dx.show.databinding.FragmentReportFeedbackBinding
import kotlinx.coroutines.launch

/**
 * 举报与反馈页面（设置页 report 入口）：用户写下反馈内容，由 [ReportFeedbackViewModel] 提交。
 */
class ReportFeedbackFragment : BaseFragment<ReportFeedbackViewModel, FragmentReportFeedbackBinding>() {

    private var headerPaddingTop = 0
    private var footerPaddingBottom = 0

    override fun initViews(savedInstanceState: Bundle?) {
        headerPaddingTop = binding.topFrame.paddingTop
        footerPaddingBottom = binding.bottomFrame.paddingBottom
        // Inset padding is added to the paddings read just above, so repeated inset updates do not
        // accumulate.
        collectEventFlow { insets ->
            applyHeaderPadding(binding.topFrame, headerPaddingTop, insets.top)
            applyNavigationBarPadding(insets.bottom, binding.bottomFrame, footerPaddingBottom)
        }
        binding.titleText.setText(R.string.settings_report_feedback)
        binding.topFrame.setDebouncedClickListener { navigateUp() }
        binding.bottomFrame.setDebouncedClickListener {
            viewModel.submitFeedback(binding.feedbackInput.text.toString())
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The two collectors run side by side in child coroutines, and both stop when the
                // view drops below STARTED.
                launch {
                    viewModel.submitting.collect { binding.bottomFrame.isEnabled = !it }
                }
                launch {
                    viewModel.events.collect { event ->
                        when (event) {
                            ReportFeedbackViewModel.FeedbackEvent.Submitted -> {
                                ToastHelper.showToast(getString(R.string.feedback_submitted), ToastType.Confirmation)
                                // The keyboard is hidden before leaving, so it does not stay open
                                // over the previous screen.
                                hideIme()
                                navigateUp()
                            }
                            is ReportFeedbackViewModel.FeedbackEvent.Toast -> ToastHelper.showToast(event.message, event.type)
                        }
                    }
                }
            }
        }
    }
}
