/*
 * Live-room routes plus two string constants for viewer paging. Creation, the anchor's current
 * room, room paging and blocked viewers each have their own path. All the routes with letter
 * suffixes share the base path /show-live/live/room and the user scope. Within each group they are
 * fully identical: the form routes are GET with path-form parameters, and the JSON routes are POST
 * with path-JSON parameters. The Route values alone cannot tell routes in the same group apart.
 */
package app.network

internal object LiveRoomEndpoints {
    /**
     * Compile-time string constants, not Routes, so they can be used wherever a constant
     * expression is needed.
     */
    const val VIEWER_PAGE_SUFFIX = "viewer-page"
    const val PARAM_PAGE_INDEX = "pageIndex"

    /**
     * Room creation shares its path with the suffixed routes but sends a plain JSON body with no
     * path values.
     */
    val roomCreate = Route("/show-live/live/room", HttpMethod.POST_JSON, AuthScope.USER, ParamType.JSON)
    val anchorCurrent = Route("/show-live/live/room/anchor/current", HttpMethod.GET, AuthScope.USER, ParamType.NONE)
    /**
     * Paged room listing, with paging arguments sent in the query string.
     */
    val roomPage = Route("/show-live/live/room/page", HttpMethod.GET, AuthScope.USER, ParamType.QUERY)
    /**
     * GET with path-form parameters, identical in its Route values to roomFormB through roomFormG.
     */
    val roomFormA = Route("/show-live/live/room", HttpMethod.GET, AuthScope.USER, ParamType.PATH_FORM)
    /**
     * POST with path-JSON parameters, identical in its Route values to the other roomJson routes,
     * including roomJsonH at the end.
     */
    val roomJsonA = Route("/show-live/live/room", HttpMethod.POST_JSON, AuthScope.USER, ParamType.PATH_JSON)
    val roomJsonB = Route("/show-live/live/room", HttpMethod.POST_JSON, AuthScope.USER, ParamType.PATH_JSON)
    val roomFormB = Route("/show-live/live/room", HttpMethod.GET, AuthScope.USER, ParamType.PATH_FORM)
    val roomJsonC = Route("/show-live/live/room", HttpMethod.POST_JSON, AuthScope.USER, ParamType.PATH_JSON)
    val roomJsonD = Route("/show-live/live/room", HttpMethod.POST_JSON, AuthScope.USER, ParamType.PATH_JSON)
    val roomJsonE = Route("/show-live/live/room", HttpMethod.POST_JSON, AuthScope.USER, ParamType.PATH_JSON)
    val roomJsonF = Route("/show-live/live/room", HttpMethod.POST_JSON, AuthScope.USER, ParamType.PATH_JSON)
    val roomJsonG = Route("/show-live/live/room", HttpMethod.POST_JSON, AuthScope.USER, ParamType.PATH_JSON)
    val roomFormC = Route("/show-live/live/room", HttpMethod.GET, AuthScope.USER, ParamType.PATH_FORM)
    val roomFormD = Route("/show-live/live/room", HttpMethod.GET, AuthScope.USER, ParamType.PATH_FORM)
    val roomFormE = Route("/show-live/live/room", HttpMethod.GET, AuthScope.USER, ParamType.PATH_FORM)
    val roomFormF = Route("/show-live/live/room", HttpMethod.GET, AuthScope.USER, ParamType.PATH_FORM)
    val roomFormG = Route("/show-live/live/room", HttpMethod.GET, AuthScope.USER, ParamType.PATH_FORM)
    /**
     * Anchor-side listing of blocked viewers, with query parameters.
     */
    val blockedViewers = Route("/show-live/live/room/anchor/blocked-viewers", HttpMethod.GET, AuthScope.USER, ParamType.QUERY)
    val roomJsonH = Route("/show-live/live/room", HttpMethod.POST_JSON, AuthScope.USER, ParamType.PATH_JSON)
}
