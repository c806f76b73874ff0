/*
 * Client-scoped query GET routes for reading app parameters, either the whole list or one entry.
 */
package app.network

internal object ParamEndpoints {
    val paramList = Route("/show-user/app/param/list", HttpMethod.GET, AuthScope.CLIENT, ParamType.QUERY)
    val paramGet = Route("/show-user/app/param/get", HttpMethod.GET, AuthScope.CLIENT, ParamType.QUERY)
}
