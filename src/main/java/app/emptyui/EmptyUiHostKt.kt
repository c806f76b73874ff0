package app.emptyui

/** Shows the empty state with the default message. */
fun EmptyUiHost.showEmpty() = showEmptyUi()
