/*
 * Pairs a string resource id for a tab's title with its HomeTabType.
 */
package app.model

import androidx.annotation.StringRes

data class HomeTabItem(
    @StringRes
    val titleRes: Int,
    val type: HomeTabType,
)
