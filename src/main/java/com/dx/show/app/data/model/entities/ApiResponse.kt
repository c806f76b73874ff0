/*
 * Turns a JSON API response body into ApiResponse or ApiDataResult values. parseApiRoot parses the
 * text into a JsonObject. JsonObject.parseApiResponse then reads the envelope with data kept as
 * raw JSON, throws AppException for a missing code or a code outside 200 and 0, and decodes data
 * into the requested type, recording a decode failure instead of throwing. parseApiData and
 * ensureApiSuccess combine that decoded response with the raw data element of the same root.
 * requireData turns absent data into an AppException. fallbackErrorMessage is the argument of
 * every resource error message, the default message, and the operation label in logs.
 */
package com.dx.show.app.data.model.entities

import com.google.gson.annotations.SerializedName
import app.init.ApplicationHolder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import app.error.AppException
import app.resources.StringIds as ResIds
import app.logging.CrashLogger
import app.logging.GsonUtils
import java.lang.reflect.Type

/**
 * Api响应结果包装
 * @property code Int?     响应的状态码
 * @property success Boolean? 是否成功
 * @property msg String?    用于描述错误信息
 * @property data T? 请求获取的数据
 * @property isDataParseError Boolean  数据json解析是否异常
 */
data class ApiResponse<T>(
    val code: Int? = null,
    val success: Boolean? = null,
    @SerializedName(value = "msg", alternate = ["message"]) val msg: String? = null,
    val data: T? = null ,
    val isDataParseError:Boolean = false
)

private const val API_FIELD_DATA = "data"
private const val API_PARSE_TAG = "ApiResponseParser"
/**
 * Both 200 and 0 count as success. Any other code makes the envelope parser throw before data is
 * decoded.
 */
private val API_SUCCESS_CODES = setOf(200, 0)

/**
 * Like the three helpers below, this formats a string resource with fallbackErrorMessage as its
 * argument, using the application from ApplicationHolder.
 */
private fun apiDataEmptyMessage(fallbackErrorMessage: String): String {
    return ApplicationHolder.getApplication().getString(ResIds.apiDataEmpty, fallbackErrorMessage)
}

private fun apiDataParseFailedMessage(fallbackErrorMessage: String): String {
    return ApplicationHolder.getApplication().getString(ResIds.apiDataParseFailed, fallbackErrorMessage)
}

private fun apiResponseCodeEmptyMessage(fallbackErrorMessage: String): String {
    return ApplicationHolder.getApplication().getString(ResIds.apiResponseCodeEmpty, fallbackErrorMessage)
}

private fun apiResponseParseFailedMessage(fallbackErrorMessage: String): String {
    return ApplicationHolder.getApplication().getString(ResIds.apiResponseParseFailed, fallbackErrorMessage)
}

/**
 * The reified overload captures the full generic type through TypeToken, so a target such as
 * List<Foo> keeps its element type, then delegates to the Type overload.
 */
internal inline fun <reified T : Any> String.parseApiResponse(
    fallbackErrorMessage: String
): ApiResponse<T> {
    val dataType = object : TypeToken<T>() {}.type
    return parseApiResponse(fallbackErrorMessage = fallbackErrorMessage, dataType = dataType)
}

/**
 * Throws AppException "-1" for a non-object body or missing code, and a business AppException for
 * a rejected code. A data decode failure does not throw.
 */
internal fun <T : Any> String.parseApiResponse(
    fallbackErrorMessage: String,
    dataType: Type
): ApiResponse<T> {
    val root = parseApiRoot(fallbackErrorMessage)
    return root.parseApiResponse(
        fallbackErrorMessage = fallbackErrorMessage,
        dataType = dataType
    )
}

internal inline fun <reified T : Any> String.parseApiData(
    fallbackErrorMessage: String
): ApiDataResult<T> {
    val dataType = object : TypeToken<T>() {}.type
    return parseApiData(fallbackErrorMessage = fallbackErrorMessage, dataType = dataType)
}

internal fun <T : Any> String.parseApiData(
    fallbackErrorMessage: String,
    dataType: Type
): ApiDataResult<T> {
    val root = parseApiRoot(fallbackErrorMessage)
    val response = root.parseApiResponse<T>(fallbackErrorMessage = fallbackErrorMessage, dataType = dataType)
    val code = response.requireCode(fallbackErrorMessage)
    val message = response.readMessage(fallbackErrorMessage)
    // The raw element is read again because the decoded response.data cannot tell a missing field
    // from an empty object.
    val dataElement: JsonElement? = root.get(API_FIELD_DATA)
    val dataEmpty = dataElement.isEmptyApiData()
    // This is true only for {}. For example, "data":"" makes dataEmpty true but emptyDataObject
    // false, and a missing or null data gives false.
    val emptyDataObject = dataElement != null && dataElement.isJsonObject && dataElement.asJsonObject.entrySet().isEmpty()
    val safeData = if (dataEmpty) null else response.data
    // The envelope parser already threw for any other code, so success is true in every result
    // returned here.
    val success = code in API_SUCCESS_CODES
    return ApiDataResult(
        code = code,
        message = message,
        data = safeData,
        isEmptyDataObject = emptyDataObject,
        success = success,
        isDataParseError = response.isDataParseError
    )
}

/**
 * Checks the code the same way, but keeps data only when it is a non-empty JSON object. Because
 * data is decoded as JsonElement, decoding cannot fail, hence isDataParseError is false.
 */
internal fun String.ensureApiSuccess(
    fallbackErrorMessage: String
): ApiDataResult<JsonObject> {
    val root = parseApiRoot(fallbackErrorMessage)
    val jsonElementType = JsonElement::class.java
    val response = root.parseApiResponse<JsonElement>(
        fallbackErrorMessage = fallbackErrorMessage,
        dataType = jsonElementType
    )
    val code = response.requireCode(fallbackErrorMessage)
    val dataElement: JsonElement? = root.get(API_FIELD_DATA)
    // For example, "data":[1] or "data":5 gives null data, and "data":{} gives null data with
    // isEmptyDataObject true.
    val data = dataElement
        ?.takeUnless { it.isEmptyApiData() }
        ?.takeIf(JsonElement::isJsonObject)
        ?.asJsonObject
    val message = response.readMessage(fallbackErrorMessage)
    val emptyDataObject = dataElement != null && dataElement.isJsonObject && dataElement.asJsonObject.entrySet().isEmpty()
    return ApiDataResult(
        code = code,
        message = message,
        data = data,
        isEmptyDataObject = emptyDataObject,
        success = code in API_SUCCESS_CODES,
        isDataParseError = false
    )
}

/**
 * Missing, null, blank or undecodable data yields defaultValue. For example, "data":null returns
 * true by default, while "data":false returns false.
 */
fun String.parseApiBoolean(
    fallbackErrorMessage: String,
    defaultValue: Boolean = true
): Boolean = parseApiData<Boolean>(fallbackErrorMessage).data ?: defaultValue

/**
 * The error text prefers a parse-failure message, then the server message of an unsuccessful
 * result, then an empty-data message.
 */
fun <T : Any> ApiDataResult<T>.requireData(fallbackErrorMessage: String): T =
    data ?: run {
        CrashLogger.warn(
            API_PARSE_TAG,
            "stage: required_data_missing, operation: $fallbackErrorMessage, code: $code, parseError: $isDataParseError, emptyObject: $isEmptyDataObject"
        )
        // The exception code is the result code as text, for example "0".
        throw AppException(
            code.toString(),
            when {
                isDataParseError -> apiDataParseFailedMessage(fallbackErrorMessage)
                !success && message.isNotBlank() -> message
                else -> apiDataEmptyMessage(fallbackErrorMessage)
            }
        )
    }

/**
 * A syntax error and a non-object root such as "[1]" both end in AppException "-1". Only the
 * syntax error is logged.
 */
private fun String.parseApiRoot(fallbackErrorMessage: String): JsonObject {
    val root = try {
        JsonParser.parseString(this)
    } catch (error: Exception) {
        CrashLogger.error(API_PARSE_TAG, "parse api root failed", error)
        throw AppException("-1", apiResponseParseFailedMessage(fallbackErrorMessage))
    }
    if (!root.isJsonObject) {
        throw AppException("-1", apiResponseParseFailedMessage(fallbackErrorMessage))
    }
    return root.asJsonObject
}

private fun ApiResponse<*>.readMessage(fallbackErrorMessage: String): String {
    // A missing or blank message falls back to fallbackErrorMessage. Gson also fills msg from a
    // "message" field through the alternate name.
    return msg?.takeIf(String::isNotBlank) ?: fallbackErrorMessage
}

private fun ApiResponse<*>.requireCode(fallbackErrorMessage: String): Int {
    // A missing code is treated as an unreadable response, code "-1", not as a business error.
    return code ?: throw AppException(
        "-1",
        apiResponseCodeEmptyMessage(fallbackErrorMessage)
    )
}

// Missing, null, empty-object and blank-primitive values all count as no data.
private fun JsonElement?.isEmptyApiData(): Boolean {
    if (this == null || isJsonNull) return true
    if (isJsonObject && asJsonObject.entrySet().isEmpty()) return true
    // Catches any failure reading asString and counts it as non-empty data. For example, "  " is
    // empty, while 0 or false is not.
    if (isJsonPrimitive && runCatching { asString.isBlank() }.getOrDefault(false)) return true
    return false
}

private fun <T : Any> JsonObject.parseApiResponse(
    fallbackErrorMessage: String,
    dataType: Type
): ApiResponse<T> {
    // The envelope is read with raw JSON data first, so a bad data payload does not fail the whole response.
    val envelopeType = TypeToken.getParameterized(
        ApiResponse::class.java,
        JsonElement::class.java
    ).type
    // Gson returning null, for example for a JSON null input, is handled the same way as an
    // exception.
    val envelope = try {
        GsonUtils.getSharedGson().fromJson<ApiResponse<JsonElement>>(
            this,
            envelopeType
        )
    } catch (error: Exception) {
        CrashLogger.error(API_PARSE_TAG, "parse api response envelope failed", error)
        throw AppException("-1", apiResponseParseFailedMessage(fallbackErrorMessage))
    } ?: throw AppException(
        "-1",
        apiResponseParseFailedMessage(fallbackErrorMessage)
    )

    val code = envelope.requireCode(fallbackErrorMessage)
    val message = envelope.readMessage(fallbackErrorMessage)
    // The code is checked before data is touched, so a rejected response never reports a data
    // parse error.
    if (code !in API_SUCCESS_CODES) {
        CrashLogger.warn(
            API_PARSE_TAG,
            "stage: business_rejected, operation: $fallbackErrorMessage, code: $code"
        )
        // The error is built from the numeric code and the fallback-substituted message.
        throw AppException.FACTORY.create(
            code = code,
            rawMessage = message
        )
    }
    // Empty data is never decoded, so it yields null data with isDataParseError false.
    val data = envelope.data?.takeUnless { it.isEmptyApiData() }
    val dataResult = data?.let {
        // A decode failure is kept as a failed Result, logged below, and becomes null data with
        // isDataParseError true.
        runCatching {
            GsonUtils.getSharedGson().fromJson<T>(it, dataType)
        }
    }
    dataResult?.exceptionOrNull()?.let { formatError ->
        CrashLogger.error(
            API_PARSE_TAG,
            "接口 data 解析失败，已按空数据处理：type=$dataType",
            formatError
        )
    }
    // The envelope's own code and msg are returned, not the fallback-substituted message.
    return ApiResponse(
        code = envelope.code,
        success = envelope.success,
        msg = envelope.msg,
        data = dataResult?.getOrNull(),
        isDataParseError = dataResult?.isFailure == true
    )
}

/*
 * The same parsers called with the response body as the first argument.
 */
@JvmName("parseApiResponseOf")
fun <T : Any> parseApiResponse(body: String, fallbackErrorMessage: String, dataType: Type): ApiResponse<T> =
    body.parseApiResponse(fallbackErrorMessage, dataType)

@JvmName("parseApiDataOf")
internal inline fun <reified T : Any> parseApiData(body: String, fallbackErrorMessage: String): ApiDataResult<T> =
    body.parseApiData(fallbackErrorMessage)

/**
 * Each JvmName keeps these functions from sharing a JVM signature with the matching String
 * extensions, which also compile to a first String parameter.
 */
@JvmName("parseApiDataOfType")
internal fun <T : Any> parseApiData(body: String, fallbackErrorMessage: String, dataType: Type): ApiDataResult<T> =
    body.parseApiData(fallbackErrorMessage, dataType)

@JvmName("ensureApiSuccessOf")
internal fun ensureApiSuccess(body: String, fallbackErrorMessage: String): ApiDataResult<JsonObject> =
    body.ensureApiSuccess(fallbackErrorMessage)

@JvmName("parseApiBooleanOf")
fun parseApiBoolean(body: String, fallbackErrorMessage: String, defaultValue: Boolean = true): Boolean =
    body.parseApiBoolean(fallbackErrorMessage, defaultValue)

@JvmName("requireDataOf")
fun <T : Any> requireData(result: ApiDataResult<T>, fallbackErrorMessage: String): T =
    result.requireData(fallbackErrorMessage)
