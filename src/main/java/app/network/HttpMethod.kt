package app.network

/**
 * How a [Route] is called: its verb and, for bodies, whether they go as JSON or as a form.
 */
enum class HttpMethod {
    GET,
    POST_JSON,
    POST_FORM,
    DELETE_FORM
}
