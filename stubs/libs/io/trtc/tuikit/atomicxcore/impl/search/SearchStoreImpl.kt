// Stand-in for AtomicXCore's (TUIKit) search store (outside SDK over the IM cloud search, not served):
// holds the result state; searching is refused.
package io.trtc.tuikit.atomicxcore.impl.search

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GroupMember
import io.trtc.tuikit.atomicxcore.api.login.UserProfile
import io.trtc.tuikit.atomicxcore.api.search.FriendSearchInfo
import io.trtc.tuikit.atomicxcore.api.search.GroupSearchInfo
import io.trtc.tuikit.atomicxcore.api.search.MessageSearchResultItem
import io.trtc.tuikit.atomicxcore.api.search.SearchOption
import io.trtc.tuikit.atomicxcore.api.search.SearchState
import io.trtc.tuikit.atomicxcore.api.search.SearchStore
import io.trtc.tuikit.atomicxcore.api.search.SearchType
import kotlinx.coroutines.flow.MutableStateFlow

internal class SearchStoreImpl : SearchStore() {
    override val searchState = SearchState(
        MutableStateFlow(emptyList<UserProfile>()), MutableStateFlow(0), MutableStateFlow(false),
        MutableStateFlow(emptyList<FriendSearchInfo>()), MutableStateFlow(0), MutableStateFlow(false),
        MutableStateFlow(emptyList<GroupSearchInfo>()), MutableStateFlow(0), MutableStateFlow(false),
        MutableStateFlow(emptyMap<String, List<GroupMember>>()), MutableStateFlow(0), MutableStateFlow(false),
        MutableStateFlow(emptyList<MessageSearchResultItem>()), MutableStateFlow(0), MutableStateFlow(false),
    )

    override fun search(keywordList: List<String>, option: SearchOption, completion: CompletionHandler?) {
        completion?.onFailure(-1, "search service not available")
    }

    override fun searchMore(searchType: SearchType, completion: CompletionHandler?) {
        completion?.onFailure(-1, "search service not available")
    }
}
