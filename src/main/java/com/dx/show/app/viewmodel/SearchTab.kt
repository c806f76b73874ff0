package com.dx.show.app.viewmodel

/** Result tabs of the home search; apiType is the tab number the search request sends. */
enum class SearchTab(val label: String, private val type: Int) {
    VIDEO("video", 1),
    USER("user", 2);

    fun apiType(): Int = type
}
