package com.dx.show.app.adapter

import androidx.recyclerview.widget.DefaultItemAnimator

/**
 * Item animator of the chat list: rows fade and move as usual, but a changed row is rebound in
 * place (its bubble runs its own send animation), so there is no change cross-fade.
 */
class ConversationMessageItemAnimator : DefaultItemAnimator() {
    init {
        supportsChangeAnimations = false
    }
}
