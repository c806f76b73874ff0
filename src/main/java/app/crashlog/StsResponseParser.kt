/*
 * Turns STS endpoint bodies into a checked token or, for error bodies, a summary for logging.
 * parseTokenResponse reads the body with the shared Gson and accepts only code 0 or 200 with
 * success true and non-null data. It reports every failure as StsException. parseErrorBody reads
 * code and msg/message leniently and leaves a field null instead of throwing.
 */
package app.crashlog

import app.logging.GsonUtils
import com.dx.show.app.data.model.entities.ApiResponse
import com.dx.show.app.data.model.entities.OssStsTokenVO
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken

/** 解析并校验 STS 业务信封。 */
object StsResponseParser {

    /**
     * 解析单个 `ApiResponse<OssStsTokenVO>` JSON 响应体。
     *
     * 解析失败、业务码不在成功集合内或 success 不为 true、以及 `data` 为空时抛出 [StsException]。
     */
    fun parseTokenResponse(body: String): OssStsTokenVO {
        // The anonymous TypeToken subclass keeps the generic argument, so Gson builds data as
        // OssStsTokenVO.
        val type = object : TypeToken<ApiResponse<OssStsTokenVO>>() {}.type
        val root = runCatching {
            GsonUtils.getSharedGson().fromJson<ApiResponse<OssStsTokenVO>>(body, type)
        }.getOrNull() ?: throw StsException("Unable to parse STS response")
        if (root.code !in SUCCESS_CODES || root.success != true) {
            throw StsException("STS business response rejected the request")
        }
        return root.data ?: throw StsException("STS response data is empty")
    }

    fun parseErrorBody(body: String): OssStsApiLogSummary {
        // 解析失败或字段无效时对应字段为 null。
        val root = runCatching { JsonParser.parseString(body) }.getOrNull()
            ?.takeIf { it.isJsonObject }
            ?.asJsonObject
        val code = root?.get("code")?.takeIf { it.isJsonPrimitive }
            ?.let { runCatching { it.asString }.getOrNull() }
            ?.takeIf { it.isNotBlank() }
        // "msg" is preferred; if it is absent or not a primitive, "message" is used.
        val message = sequenceOf("msg", "message").mapNotNull { root?.get(it) }
            .firstOrNull { it.isJsonPrimitive }
            ?.let { runCatching { it.asString }.getOrNull() }
            ?.takeIf { it.isNotBlank() }
        return OssStsApiLogSummary(code = code, message = message)
    }

    private val SUCCESS_CODES = setOf(0, 200)
}
