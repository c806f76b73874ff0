/*
 * Wraps the repository's draft lookup in a suspend invoke operator, so an instance can be called
 * like a function.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.ConversationDraftRepository
import com.dx.show.app.data.repository.ConversationDraftRepository.ConversationDraft
import kotlinx.coroutines.CoroutineScope

/**
 * Loads every conversation draft from the repository.
 */
class ConversationListLoader {

    suspend operator fun invoke(scope: CoroutineScope): Map<String, ConversationDraft> {
        // Returns the repository's map directly, with no filtering or reshaping here.
        return ConversationDraftRepository.getAllDrafts()
    }
}
