package app.logging

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object GsonUtils {
    /**
     * Built once on first use. In contrast, getGson builds a new instance on every call.
     */
    val gsonLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getGson()
    }

    fun getGson(): Gson {
        return buildGson()
    }

    /**
     * Registers the adapter for both boxed and primitive long, so Long fields of either kind go
     * through GsonLongAdapter.
     */
    private fun buildGson(): Gson {
        return GsonBuilder()
            .registerTypeAdapter(Long::class.javaObjectType, GsonLongAdapter)
            .run { Long::class.javaPrimitiveType?.let { registerTypeAdapter(it, GsonLongAdapter) } ?: this }
            .create()
    }

    fun getSharedGson(): Gson {
        return gsonLazy.value
    }

    /** [getSharedGson] under the names other callers use. */
    @get:JvmName("sharedGsonValue")
    val sharedGson: Gson get() = getSharedGson()

    fun sharedGson(): Gson = getSharedGson()

    inline fun Any?.toJson3(): String {
        return getSharedGson().toJson(this)
    }
}

/** The shared Gson instance of [GsonUtils]. */
val sharedGson: Gson get() = GsonUtils.getSharedGson()
