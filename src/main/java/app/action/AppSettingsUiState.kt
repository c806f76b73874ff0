package app.action

import androidx.compose.runtime.Immutable

/**
 * 设置页 UI 状态。
 */
@Immutable
data class AppSettingsUiState(
    val cacheSize: String,
    val versionName: String,
    val isTeenModeEnabled: Boolean,
    val showClearCacheDialog: Boolean = false,
    val identityVerified: Boolean? = null,
    val showLogUploadDialog: Boolean = false,
    val developerSettingsUnlocked: Boolean = false,
    val isLogoutInProgress: Boolean = false
)
