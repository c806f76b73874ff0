/*
 * Filters error text before users see it and supplies fallback wording. containsSensitiveData is
 * the single gate: sanitizeMessage and pickMessage trim their input and swap flagged text for a
 * fallback. lookupMessage and getStringOrFallback provide built-in text when the application
 * string lookup is unavailable. pickMessage screens its own fallback too, so a flagged or blank
 * fallback drops to getDefaultMessage.
 */
package app.error

import app.init.ApplicationHolder
import app.resources.StringIds as CommonStrings

object ErrorTextUtils {
    /**
     * Matches a credential-like key followed by optional spaces and a colon or equals sign, in any
     * case, e.g. 'Access_Token = x' or 'cookie:'; a bare key with no separator is left to the
     * other checks.
     */
    private val sensitiveKeyRegex = Regex(
        "(?i)(access[_-]?token|refresh[_-]?token|one[_-]?click[_-]?token|authorization|blade-auth|password|secret|private[_-]?key|session|cookie|device[_-]?id|oaid)\\s*[:=]"
    )
    /**
     * Catches camel-case credential names anywhere in the text, case-insensitively and without
     * needing a separator, so 'DEVICEID' alone is flagged.
     */
    private val sensitiveNameRegex = Regex(
        "(?i)(accessToken|refreshToken|oneClickToken|bladeAuth|secretKey|privateKey|deviceId|oaid)"
    )
    /**
     * Any unbroken run of 32 or more base64 or URL-safe characters counts as a token, so a
     * 32-letter word without spaces also trips it.
     */
    private val longTokenRegex = Regex("[A-Za-z0-9_\\-+/=]{32,}")
    /**
     * Used with matches, so the whole text must open with a bracket or brace and close with one;
     * DOT_MATCHES_ALL lets the body span lines.
     */
    private val jsonBodyRegex = Regex("^\\s*[\\[{].*[\\]}]\\s*$", RegexOption.DOT_MATCHES_ALL)
    /**
     * Flags any http or https address up to the next whitespace.
     */
    private val urlRegex = Regex("(?i)https?://\\S+")

    /**
     * Fallback text keyed by string resource id, read by lookupMessage when the application string
     * cannot be read; ids absent here yield the generic request-failed text.
     */
    private val errorMessages: Map<Int, String> = mapOf(
        CommonStrings.requestFailed to "Request failed. Please try again later.",
        CommonStrings.dataParseError to "Data parsing error. Please try again later.",
        CommonStrings.networkError to "Network connection error. Please try again.",
        CommonStrings.certificateError to "Certificate error. Please try again later.",
        CommonStrings.networkTimeout to "Network connection timed out. Please try again.",
        CommonStrings.done to "Done",
        CommonStrings.unknownError to "Something went wrong. Please try again.",
        CommonStrings.systemError to "System error. Please try again later.",
        CommonStrings.sessionExpired to "Your session has expired. Please log in again.",
        CommonStrings.contentNotFound to "The requested content was not found.",
        CommonStrings.requestBodyUnreadable to "The request content could not be read.",
        CommonStrings.operationNotSupported to "This operation is not supported.",
        CommonStrings.contentTypeNotSupported to "This content type is not supported.",
        CommonStrings.requestRejected to "Request rejected.",
        CommonStrings.serverError to "Server error. Please try again later.",
        CommonStrings.requiredFieldMissing to "Required information is missing.",
        CommonStrings.invalidParameterFormat to "Invalid parameter format.",
        CommonStrings.invalidParameters to "Invalid parameters. Please check and try again.",
        CommonStrings.parameterValidationFailed to "Parameter validation failed.",
        CommonStrings.sessionExpiredRelogin to "Your session has expired. Please log in again.",
        CommonStrings.contentEmpty to "Content cannot be empty.",
        CommonStrings.phoneNumberFetchFailed to "Failed to get phone number.",
        CommonStrings.loginMethodNotSupported to "This login method is not supported.",
        CommonStrings.verifyCodeEmpty to "Verification code cannot be empty.",
        CommonStrings.verifyCodeIncorrect to "Incorrect verification code.",
        CommonStrings.oneTapLoginFailed to "One-tap login failed. Please try again.",
        CommonStrings.phoneNumberEmpty to "Phone number cannot be empty.",
        CommonStrings.invalidPhoneFormat to "Invalid phone number format.",
        CommonStrings.passwordEmpty to "Password cannot be empty.",
        CommonStrings.invalidPasswordFormat to "Invalid password format.",
        CommonStrings.confirmPasswordEmpty to "Confirm password cannot be empty.",
        CommonStrings.passwordMismatch to "The two passwords do not match.",
        CommonStrings.invalidVerifyCodeType to "Invalid verification code type.",
        CommonStrings.userNotFound to "User does not exist.",
        CommonStrings.oneTapInfoInvalid to "One-tap login information is invalid. Please try again.",
        CommonStrings.invalidAuthMode to "Invalid authorization mode.",
        CommonStrings.verifyCodeFormat to "Verification code must be 6 digits.",
        CommonStrings.accountBanned to "This account has been banned.",
        CommonStrings.videoUrlEmpty to "Video URL cannot be empty.",
        CommonStrings.videoCoverEmpty to "Video cover cannot be empty.",
        CommonStrings.videoDurationInvalid to "Video duration must be greater than 0.",
        CommonStrings.invalidVisibility to "Invalid visibility setting.",
        CommonStrings.textAndMediaEmpty to "Text and media cannot both be empty.",
        CommonStrings.invalidMediaType to "Invalid media type.",
        CommonStrings.mediaUrlEmpty to "Media URL cannot be empty.",
        CommonStrings.invalidFollowTarget to "Invalid user to follow.",
        CommonStrings.followSelf to "You cannot follow yourself.",
        CommonStrings.invalidCursor to "Invalid cursor parameter.",
        CommonStrings.contentTooLong to "Content text is too long.",
        CommonStrings.tooManyMedia to "Too many media items.",
        CommonStrings.contentReviewRejected to "Content did not pass review.",
        CommonStrings.contentReviewError to "Content review service error. Please try again later.",
        CommonStrings.contentReviewUnavailable to "Content review service is unavailable. Please try again later.",
        CommonStrings.shortVideoNotFound to "The short video does not exist or is not visible.",
        CommonStrings.postNotFound to "The post does not exist or is not visible.",
        CommonStrings.commentNotFound to "The comment does not exist or is not visible.",
        CommonStrings.videoServiceUnavailable to "Video service is unavailable. Please try again later.",
        CommonStrings.videoServiceFailed to "Video service request failed. Please try again later.",
        CommonStrings.flightBusinessError to "机票业务处理失败，请稍后再试",
        CommonStrings.verifyPriceFailed to "验舱验价失败",
        CommonStrings.verifyPriceParamMissing to "验舱验价参数缺失",
        CommonStrings.priceConfirmExpired to "验价确认已失效，请重新选择航班",
        CommonStrings.priceConfirmUsed to "验价确认已使用，请重新选择航班",
        CommonStrings.priceConfirmTimedOut to "验价确认已过期，请重新选择航班",
        CommonStrings.flightOptionInvalid to "航班选型已失效，请重新刷新列表",
        CommonStrings.flightOptionExpired to "航班选型已过期，请重新刷新列表",
        CommonStrings.cabinProductTypeInvalid to "舱位产品类型非法，请重新选择舱位",
        CommonStrings.orderPollLimitExceeded to "订单状态轮询次数超限，请稍后查看订单",
        CommonStrings.seatHoldSuccess to "占座已成功，无需重复轮询",
        CommonStrings.airlineServiceError to "航司或平台服务异常，请稍后再试",
        CommonStrings.flightSystemError to "机票系统异常，请稍后再试",
        CommonStrings.paymentPreOrderFailed to "支付预下单失败，请稍后再试"
    )

    // Long, multi-line or JSON-like text and text carrying credentials, tokens or URLs is not shown to users.
    fun containsSensitiveData(text: String): Boolean {
        // Checks short-circuit in order; a 12-character 'Network busy' passes all of them, while
        // an 81-character message is rejected on length alone.
        return text.length > 80 ||
            text.contains('\n') ||
            text.contains('\r') ||
            sensitiveKeyRegex.containsMatchIn(text) ||
            sensitiveNameRegex.containsMatchIn(text) ||
            longTokenRegex.containsMatchIn(text) ||
            jsonBodyRegex.matches(text) ||
            urlRegex.containsMatchIn(text)
    }

    /**
     * An unknown id gives the same English text as getDefaultMessage's fallback, so the result is
     * never null.
     */
    fun lookupMessage(messageResId: Int): String =
        errorMessages[messageResId] ?: "Request failed. Please try again later."

    /**
     * Prefers the application resource; any failure reaching the application yields the English
     * literal.
     */
    fun getDefaultMessage(): String =
        getStringOrFallback(CommonStrings.requestFailed, "Request failed. Please try again later.")

    /**
     * runCatching catches any exception from the application holder or the resource lookup and
     * returns fallbackMessage instead.
     */
    fun getStringOrFallback(messageResId: Int, fallbackMessage: String): String =
        runCatching {
            ApplicationHolder.getApplication().getString(messageResId)
        }.getOrDefault(fallbackMessage)

    fun sanitizeMessage(message: String?): String? {
        // A null message stays null rather than becoming the default, so callers can tell absent
        // text from replaced text.
        val normalizedMessage = message?.trim() ?: return null
        // Whitespace-only input comes back as the empty string, not as the default; only non-empty
        // text is screened.
        if (normalizedMessage.isEmpty()) {
            return normalizedMessage
        }
        // Flagged text is replaced with the default message, e.g. 'expired: refreshToken=abc'
        // becomes the request-failed text.
        return if (containsSensitiveData(normalizedMessage)) {
            getDefaultMessage()
        } else {
            normalizedMessage
        }
    }

    /**
     * Returns the trimmed message when it is non-blank and passes the screen; otherwise it returns
     * the trimmed, screened fallback.
     */
    fun pickMessage(message: String?, fallbackMessage: String): String {
        // The fallback is screened first, so a blank or sensitive fallback such as a raw JSON body
        // becomes getDefaultMessage, e.g. pickMessage(null, '  ') returns the default.
        val normalizedFallback = fallbackMessage
            .trim()
            .takeIf { it.isNotEmpty() && !containsSensitiveData(it) }
            ?: getDefaultMessage()
        // Null and blank both become empty here, so they share the fallback branch.
        val normalizedMessage = message?.trim().orEmpty()
        if (normalizedMessage.isEmpty()) {
            return normalizedFallback
        }
        return if (containsSensitiveData(normalizedMessage)) {
            normalizedFallback
        } else {
            normalizedMessage
        }
    }
}
