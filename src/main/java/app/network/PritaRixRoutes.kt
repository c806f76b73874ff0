/*
 * Declares the single user-scoped JSON POST route for the chat stream endpoint.
 */
package app.network

object PritaRixRoutes {
    val pritaRixChatStream = Route("/show-user/smart-answer/chat/stream", HttpMethod.POST_JSON, AuthScope.USER, ParamType.JSON)
}
