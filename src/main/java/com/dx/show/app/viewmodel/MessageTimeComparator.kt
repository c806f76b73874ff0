/*
 * Orders chat messages by ascending timestamp; timestamps 100 and 200 give a negative result, and
 * equal timestamps compare as 0.
 */
package com.dx.show.app.viewmodel

import app.model.ChatMessage

/**
 * 对传入的两个ChatMessage消息进行时间比较，并返回比较结果
 */
private class MessageTimeComparator : Comparator<ChatMessage> {
    override fun compare(p1: ChatMessage, p2: ChatMessage): Int {
        return compareValues(
            p1.timestamp(),
            p2.timestamp()
        )
    }
}
