package app.network

data class Route(
    val path: String,
    val method: HttpMethod,
    val headerType: AuthScope,
    val paramType: ParamType
) {
    fun buildPath(vararg segments: Any): String {
        return buildString {
            append(path.trimEnd('/'))
            segments.forEach { append("/").append(it.toString().trim('/')) }
        }
    }

    fun getFullUrl(): String = "https://app.example$path"

    val url: String get() = getFullUrl()

    val fullUrl: String get() = getFullUrl()

    fun buildFullUrl(vararg segments: Any): String = "https://app.example${buildPath(*segments)}"

}
