/*
 * True only when the conversation's type field equals 1. Any other type value gives false.
 */
package com.dx.show.app.data.repository

import com.tencent.imsdk.v2.V2TIMConversation

object IsC2cConversation : (V2TIMConversation) -> Boolean {
    override fun invoke(it: V2TIMConversation): Boolean = it.type == 1
}
