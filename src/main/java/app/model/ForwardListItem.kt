package app.model

import com.dx.show.app.model.MessageForwardTarget

/**
 * Rows of the forward list; a TargetItem without a letter is grouped under "#".
 */
sealed interface ForwardListItem {
    data class SourceEntry(
        val source: ForwardSource
    ) : ForwardListItem

    data class SectionHeader(
        val letter: String
    ) : ForwardListItem

    data class TargetItem(
        val target: MessageForwardTarget,
        val avatarUrl: String = "",
        val groupAvatarUrls: List<String> = emptyList(),
        val letter: String = "#",
        val searchKeywords: List<String> = emptyList(),
        val selected: Boolean = false
    ) : ForwardListItem
}
