package insets

import kotlinx.coroutines.flow.StateFlow

/** An activity whose keyboard state its fragments follow. */
interface SettingDialogListener {
    val imeStateFlow: StateFlow<ImeInsets>

    val keyboardVisible: StateFlow<ImeInsets> get() = imeStateFlow
}
