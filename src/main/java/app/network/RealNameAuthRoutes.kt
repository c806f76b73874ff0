/*
 * Holds the two user-scoped JSON POST routes for the real-name-auth init and result endpoints.
 */
package app.network

object RealNameAuthRoutes {
    val realNameInit = Route("/show-user/app-user/real-name-auth/init", HttpMethod.POST_JSON, AuthScope.USER, ParamType.JSON)
    val realNameResult = Route("/show-user/app-user/real-name-auth/result", HttpMethod.POST_JSON, AuthScope.USER, ParamType.JSON)
}
