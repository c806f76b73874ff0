/*
 * Client-scoped JSON route for sending app error logs, no user login needed.
 */
package app.network

internal object ErrorLogEndpoints {
    val errorLogReport = Route("/show-user/app/error-log/report", HttpMethod.POST_JSON, AuthScope.CLIENT, ParamType.JSON)
}
