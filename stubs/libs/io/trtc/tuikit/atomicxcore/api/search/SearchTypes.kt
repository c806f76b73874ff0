// Stand-in for AtomicXCore's (TUIKit) search API types (outside SDK over the IM SDK, not served).
package io.trtc.tuikit.atomicxcore.api.search

data class SearchOption(val searchType: SearchType = SearchType.User, val pageCount: Int = 20)

data class FriendSearchInfo(val userID: String, val nickname: String? = null, val remark: String? = null)

data class GroupSearchInfo(val groupID: String, val groupName: String? = null)

data class MessageSearchResultItem(val conversationID: String, val messageCount: Int = 0)
