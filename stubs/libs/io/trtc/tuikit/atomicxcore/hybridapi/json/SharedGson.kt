// Stand-in for AtomicXCore's (TUIKit) hybrid API JSON setting (outside SDK, not served): one Gson for the bridge.
package io.trtc.tuikit.atomicxcore.hybridapi.json

import com.google.gson.Gson
import com.google.gson.GsonBuilder

val sharedGson: Gson = GsonBuilder().serializeNulls().create()
