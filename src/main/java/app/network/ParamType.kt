package app.network

/**
 * Where a [Route]'s parameters go: none, the query string, a JSON body, or path segments
 * followed by a form or a JSON body.
 */
enum class ParamType {
    NONE,
    QUERY,
    JSON,
    PATH_FORM,
    PATH_JSON
}
