/*
 * Models a load as in progress, empty, failed, or succeeded with text.
 */
package app.model

sealed interface LoadState {
    data object Loading : LoadState
    data object Empty : LoadState
    data object Failed : LoadState
    data class Success(val text: String) : LoadState
}
