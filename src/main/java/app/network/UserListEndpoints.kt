/*
 * User-scoped list routes for history, favorites, visitors, frequent contacts, following and fans.
 * Each is a query GET except statistics, which differs in path root, method and parameter
 * encoding.
 */
package app.network

internal object UserListEndpoints {
    val historyList = Route("/show-user/app-user/history/list", HttpMethod.GET, AuthScope.USER, ParamType.QUERY)
    val favoriteList = Route("/show-user/app-user/favorite/list", HttpMethod.GET, AuthScope.USER, ParamType.QUERY)
    /**
     * Unlike its neighbours, this sits under /life and is a form POST with path values.
     */
    val statistics = Route("/life/mine/statistics", HttpMethod.POST_FORM, AuthScope.USER, ParamType.PATH_FORM)
    val visitorList = Route("/show-user/app-user/visitor/list", HttpMethod.GET, AuthScope.USER, ParamType.QUERY)
    val frequentList = Route("/show-user/app-user/frequent/list", HttpMethod.GET, AuthScope.USER, ParamType.QUERY)
    val followingList = Route("/show-user/app-user/following/list", HttpMethod.GET, AuthScope.USER, ParamType.QUERY)
    val fansList = Route("/show-user/app-user/fans/list", HttpMethod.GET, AuthScope.USER, ParamType.QUERY)
}
