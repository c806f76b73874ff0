/*
 * Reads a message's markdown text by reflection through getStreamElem and then getMarkdown, giving
 * an empty string when either method is missing, throws or yields nothing.
 */
package com.dx.show.app.core.util

import com.tencent.imsdk.v2.V2TIMMessage

object MessageMarkdownReader {

    private fun invokeNoArgMethod(target: Any, methodName: String): Any? {
        return runCatching {
            target.javaClass.getMethod(methodName).invoke(target)
        }.getOrNull()
    }

    fun getMarkdownText(message: V2TIMMessage): String {
        val streamElem = invokeNoArgMethod(message, "getStreamElem") ?: return ""
        return invokeNoArgMethod(streamElem, "getMarkdown") as? String ?: ""
    }
}
