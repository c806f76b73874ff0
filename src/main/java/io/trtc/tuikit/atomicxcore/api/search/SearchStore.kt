/*
 * Abstract search entry point: search runs a keyword search with options, searchMore pages one
 * search type further, searchState exposes results, and create returns a SearchStoreImpl.
 */
package io.trtc.tuikit.atomicxcore.api.search

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.search.SearchStoreImpl

abstract class SearchStore {

    abstract val searchState: SearchState

    abstract fun search(
        keywordList: List<String>,
        option: SearchOption,
        completion: CompletionHandler? = null
    )

    abstract fun searchMore(
        searchType: SearchType,
        completion: CompletionHandler? = null
    )

    companion object {
        @JvmStatic
        fun create(): SearchStore = SearchStoreImpl()
    }
}
