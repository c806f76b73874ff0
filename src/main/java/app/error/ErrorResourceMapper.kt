package app.error

/** Which string a server error code shows, and whether the server's own text is kept. */
object ErrorResourceMapper {
    /** The string for [code]; null for codes with no string of their own. */
    fun resolveStringRes(code: Int, rawMessage: String?): Int? = ApiErrorCode.of(code)?.messageRes

    /**
     * Session and server failures always show the app's text: the server's text for them is
     * technical. Other codes keep the server's text when it is fit to show.
     */
    fun shouldHideRawMessage(code: Int, rawMessage: String?): Boolean =
        code == ApiErrorCode.UNAUTHORIZED.code || code == ApiErrorCode.REFRESH_TOKEN_EMPTY.code || code in 500..599
}
