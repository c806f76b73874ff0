/*
 * User-scoped search route that sends its query as a JSON POST body.
 */
package app.network

internal object SearchEndpoints {
    val search = Route("/show-user/app-home/search", HttpMethod.POST_JSON, AuthScope.USER, ParamType.JSON)
}
