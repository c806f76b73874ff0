/*
 * User-scoped routes for interaction messages: comments, likes, platform notices, unread count,
 * latest, groups, and marking as read. Each is a query GET except read, the only POST here, which
 * sends JSON.
 */
package app.network

internal object MessageEndpoints {
    val comments = Route("/show-user/interaction-message/comments", HttpMethod.GET, AuthScope.USER, ParamType.QUERY)
    val likes = Route("/show-user/interaction-message/likes", HttpMethod.GET, AuthScope.USER, ParamType.QUERY)
    val platform = Route("/show-user/interaction-message/platform", HttpMethod.GET, AuthScope.USER, ParamType.QUERY)
    val unreadCount = Route("/show-user/interaction-message/unread-count", HttpMethod.GET, AuthScope.USER, ParamType.QUERY)
    val latest = Route("/show-user/interaction-message/latest", HttpMethod.GET, AuthScope.USER, ParamType.QUERY)
    /**
     * Marking messages read is the only call here that changes state.
     */
    val read = Route("/show-user/interaction-message/read", HttpMethod.POST_JSON, AuthScope.USER, ParamType.JSON)
    val groups = Route("/show-user/interaction-message/groups", HttpMethod.GET, AuthScope.USER, ParamType.QUERY)
}
