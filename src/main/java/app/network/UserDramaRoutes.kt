/*
 * Lists the user-drama routes, all scoped to the user: reads such as tabs, details, lists, play,
 * episode ranges and episode lists, and comment lists and replies are GET with query parameters,
 * while progress reports, like and unlike, favorite and unfavorite, and comment publishing are
 * JSON POSTs.
 */
package app.network

object UserDramaRoutes {
    val userDramaTabList = Route("/show-user/user-drama/tab/list", HttpMethod.GET, AuthScope.USER, ParamType.QUERY)
    val userDramaDetail = Route("/show-user/user-drama/detail", HttpMethod.GET, AuthScope.USER, ParamType.QUERY)
    val userDramaList = Route("/show-user/user-drama/list", HttpMethod.GET, AuthScope.USER, ParamType.QUERY)
    val userDramaPlay = Route("/show-user/user-drama/play", HttpMethod.GET, AuthScope.USER, ParamType.QUERY)
    val userDramaEpisodeRanges = Route("/show-user/user-drama/episode/ranges", HttpMethod.GET, AuthScope.USER, ParamType.QUERY)
    val userDramaEpisodeList = Route("/show-user/user-drama/episode/list", HttpMethod.GET, AuthScope.USER, ParamType.QUERY)
    /**
     * Progress reports are sent as a JSON body, unlike the read routes above.
     */
    val userDramaProgressReport = Route("/show-user/user-drama/progress/report", HttpMethod.POST_JSON, AuthScope.USER, ParamType.JSON)
    /**
     * Like and favorite each have a separate route for undoing them, declared right after.
     */
    val userDramaLike = Route("/show-user/user-drama/like", HttpMethod.POST_JSON, AuthScope.USER, ParamType.JSON)
    val userDramaUnlike = Route("/show-user/user-drama/unlike", HttpMethod.POST_JSON, AuthScope.USER, ParamType.JSON)
    val userDramaFavorite = Route("/show-user/user-drama/favorite", HttpMethod.POST_JSON, AuthScope.USER, ParamType.JSON)
    val userDramaUnfavorite = Route("/show-user/user-drama/unfavorite", HttpMethod.POST_JSON, AuthScope.USER, ParamType.JSON)
    val userDramaCommentPublish = Route("/show-user/user-drama/comment/publish", HttpMethod.POST_JSON, AuthScope.USER, ParamType.JSON)
    /**
     * Comment reads switch back to GET with query parameters.
     */
    val userDramaCommentList = Route("/show-user/user-drama/comment/list", HttpMethod.GET, AuthScope.USER, ParamType.QUERY)
    val userDramaCommentReplies = Route("/show-user/user-drama/comment/replies", HttpMethod.GET, AuthScope.USER, ParamType.QUERY)
}
