/*
 * Authentication routes, each a Route holding a path, HTTP method, auth scope and parameter
 * encoding. Login, SMS code, phone binding and verification need only client authorization.
 */
package app.network

internal object AuthEndpoints {
    val grantTypes = Route("/show-auth/appGrantTypes", HttpMethod.GET, AuthScope.CLIENT, ParamType.NONE)
    val appToken = Route("/show-auth/appToken", HttpMethod.POST_JSON, AuthScope.CLIENT, ParamType.JSON)
    val smsCode = Route("/show-auth/smsCode", HttpMethod.GET, AuthScope.CLIENT, ParamType.QUERY)
    val bindPhone = Route("/show-auth/wechat/bindPhone", HttpMethod.POST_JSON, AuthScope.CLIENT, ParamType.JSON)
    val humanVerification = Route("/show-auth/humanVerification", HttpMethod.GET, AuthScope.CLIENT, ParamType.QUERY)
    /**
     * Logout is the only route here that needs both client and user authorization, and it sends no
     * parameters.
     */
    val logout = Route("/show-auth/logout", HttpMethod.POST_FORM, AuthScope.CLIENT_AND_USER, ParamType.NONE)
}
