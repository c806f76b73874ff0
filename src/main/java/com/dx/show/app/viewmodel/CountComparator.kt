package com.dx.show.app.viewmodel

import app.model.ConversationItem

// Sorts in descending order of the sort key.
class CountComparator :
    Comparator<ConversationItem.Conversation> {
    override fun compare(
        a: ConversationItem.Conversation,
        b: ConversationItem.Conversation
    ): Int {
        // Swapping the arguments gives descending order. If orderKey can be null, those items sort
        // last.
        return compareValues(b.orderKey, a.orderKey)
    }
}
