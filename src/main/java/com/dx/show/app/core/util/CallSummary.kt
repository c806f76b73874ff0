package com.dx.show.app.core.util

import com.tencent.imsdk.v2.V2TIMMessage

/** The list summary of a call record. */
@Suppress("UNUSED_PARAMETER")
fun getCallSummary(message: V2TIMMessage): String = "[通话]"
