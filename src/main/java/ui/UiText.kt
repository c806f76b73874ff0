package ui

/** A text shown to the user, given by its string resource. */
data class UiText(val messageRes: Int)
