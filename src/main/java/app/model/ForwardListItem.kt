package app.model

import com.dx.show.app.model.MessageForwardTarget

/**
 * Rows of the forward list; a Target without a letter is grouped under "#".
 */
sealed interface ForwardListItem {
    data class Entry(
        val source: ForwardSource
    ) : ForwardListItem

    data class Section(
        val letter: String
    ) : ForwardListItem

    data class Target(
        val target: MessageForwardTarget,
        val avatarUrl: String = "",
        val groupAvatarUrls: List<String> = emptyList(),
        val letter: String = "#",
        val searchKeywords: List<String> = emptyList(),
        val selected: Boolean = false
    ) : ForwardListItem
}
