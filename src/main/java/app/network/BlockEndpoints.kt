/*
 * User-scoped routes for listing, adding, removing and checking blocks. Most are under /show-user,
 * and the nmsBlack pair are under /life.
 */
package app.network

internal object BlockEndpoints {
    val blockList = Route("/show-user/app-user/block/list", HttpMethod.GET, AuthScope.USER, ParamType.QUERY)
    val block = Route("/show-user/app-user/block", HttpMethod.POST_JSON, AuthScope.USER, ParamType.JSON)
    val unblock = Route("/show-user/app-user/unblock", HttpMethod.POST_JSON, AuthScope.USER, ParamType.JSON)
    val blockStatus = Route("/show-user/app-user/block/status", HttpMethod.GET, AuthScope.USER, ParamType.QUERY)
    val nmsBlackPage = Route("/life/nmsBlack/page", HttpMethod.POST_JSON, AuthScope.USER, ParamType.JSON)
    /**
     * Deletion sends a form request with path values, unlike the JSON block and unblock calls
     * above.
     */
    val nmsBlack = Route("/life/nmsBlack", HttpMethod.DELETE_FORM, AuthScope.USER, ParamType.PATH_FORM)
}
