/*
 * Shows three mutually exclusive options for a chat allow type, loads the current value from the
 * view model and sends a new value back when an option is tapped. After the view is set up, the
 * rows stay disabled until the first load succeeds. Taps go through requestAllowType, which stores
 * the value the view model returns and redraws the rows. The same redraw and enable/disable
 * helpers serve both the load and the update paths.
 */
package com.dx.show.ui.fragments

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.resources.AppResources.ColorIds
import app.resources.AppResources.DrawableIds
import app.resources.AppResources.StringIds
import app.result.obsOnce
import app.toast.showToast
import app.toast.showToast as toast
import app.logging.setDebouncedClickListener
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.viewmodel.AppChatSettingsViewModel
import com.dx.show.databinding.FragmentAppChatSettingsBinding

class AppChatSettingsFragment : BaseFragment<AppChatSettingsViewModel, FragmentAppChatSettingsBinding>() {
    /**
     * Padding read once in initViews, before insets are applied, and passed as the base value on
     * each insets emission.
     */
    private var headerPaddingTop = 0
    private var listPaddingBottom = 0
    /**
     * Last value confirmed by the view model. It is null until the load succeeds, and while it is
     * null taps do nothing and no row is checked.
     */
    private var allowType: Int? = null
    /**
     * Set while an update is pending, so a second tap cannot start another request.
     */
    private var allowTypeUpdating = false

    private fun setupInsets() {
        collectEventFlow { insets ->
            applyHeaderPadding(binding.flHeader, headerPaddingTop, insets.top)
            applyNavigationBarPadding(insets.bottom, binding.scrollView, listPaddingBottom)
        }
    }

    // Allow types: 0 = anyone, 1 = needs confirmation, 2 = nobody
    private fun setupClickListeners() {
        with(binding) {
            flHeader.setDebouncedClickListener { navigateUp() }
            llNotification.setDebouncedClickListener { requestAllowType(0) }
            llSound.setDebouncedClickListener { requestAllowType(1) }
            llVibrate.setDebouncedClickListener { requestAllowType(2) }
        }
    }

    /**
     * updateCheckedViews runs while allowType is still null, so all three rows start unchecked.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        headerPaddingTop = binding.flHeader.paddingTop
        listPaddingBottom = binding.scrollView.paddingBottom
        setupClickListeners()
        setupInsets()
        updateCheckedViews()
        observeInitialAllowType()
    }

    fun observeInitialAllowType() {
        // Rows are disabled before the load starts. If the load fails, they stay disabled.
        setOptionsEnabled(false)
        viewModel.loadAllowType().obsOnce(viewLifecycleOwner) {
            onSuccess { value ->
                allowType = value
                updateCheckedViews()
                setOptionsEnabled(true)
            }
            onError { state ->
                setOptionsEnabled(false)
                state.msg.showToast(ToastType.Confirmation)
            }
        }
    }

    fun requestAllowType(newValue: Int) {
        // For example, with allowType 0, tapping llSound gives newValue 1, which differs from the
        // current value, so the request is sent.
        val currentValue = allowType ?: return
        if (newValue == currentValue || allowTypeUpdating) {
            return
        }

        allowTypeUpdating = true
        setOptionsEnabled(false)
        viewModel.updateAllowType(newValue).obsOnce(viewLifecycleOwner) {
            onSuccess { value ->
                allowTypeUpdating = false
                // Stores the value returned by the view model rather than newValue.
                allowType = value
                updateCheckedViews()
                setOptionsEnabled(true)
                getString(StringIds.resource_share_type_success).toast()
            }
            onError { state ->
                allowTypeUpdating = false
                // allowType is left unchanged, so the previously checked row stays checked.
                setOptionsEnabled(true)
                state.msg.showToast(ToastType.Confirmation)
            }
        }
    }

    fun updateCheckedViews() {
        val currentValue = allowType

        // A row is checked only when allowType equals its number; null matches none of them.
        updateOption(binding.ivNotificationSwitch, binding.tvNotificationTitle, currentValue == 0)
        updateOption(binding.ivSoundSwitch, binding.tvSoundTitle, currentValue == 1)
        updateOption(binding.ivVibrateSwitch, binding.tvVibrateTitle, currentValue == 2)
    }

    fun updateOption(
        checkIcon: ImageView,
        titleText: TextView,
        isChecked: Boolean
    ) {
        checkIcon.setImageResource(
            if (isChecked) DrawableIds.icOptionChecked else DrawableIds.icOptionUnchecked
        )
        titleText.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (isChecked) ColorIds.titleSelected else ColorIds.titleNormal
            )
        )
        // Bolds the selected title through its paint, without changing the typeface.
        titleText.paint.isFakeBoldText = isChecked
    }

    fun setOptionsEnabled(enabled: Boolean) {
        listOf(
            binding.llNotification,
            binding.llSound,
            binding.llVibrate
        ).forEach { view ->
            view.isEnabled = enabled
            // Disabled rows are dimmed to 0.55 alpha and enabled rows are fully opaque.
            view.alpha = if (enabled) 1f else 0.55f
        }
    }
}
