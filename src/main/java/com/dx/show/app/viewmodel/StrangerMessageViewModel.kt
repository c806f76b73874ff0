/*
 * Conversation list view model fixed to the strangers mode.
 */
package com.dx.show.app.viewmodel

class StrangerMessageViewModel : ConversationListViewModel(
    mode = ConversationListMode.STRANGERS
)
