/*
 * Declares one authenticated JSON POST route that reports user behavior.
 */
package app.network

import app.network.HttpMethod.POST_JSON

internal object BehaviorApi {
    val behaviorReport = Route(
        "/show-user/app-user/behavior/report",
        POST_JSON,
        AuthScope.USER,
        ParamType.JSON
    )
}
