/*
 * Declares the user account and profile routes, all in the user auth scope, including two
 * instant-messaging portrait calls that use the same JSON POST shape as the rest.
 */
package app.network

import app.network.HttpMethod.GET
import app.network.HttpMethod.POST_FORM
import app.network.HttpMethod.POST_JSON

internal object UserApi {
    val portraitGetByUserId = Route("/im/api/tencent-cloud-im/portraitGetByUserId", POST_JSON, AuthScope.USER, ParamType.JSON)
    val portraitSet = Route("/im/api/tencent-cloud-im/portraitSet", POST_JSON, AuthScope.USER, ParamType.JSON)
    val friendDelete = Route("/show-user/app-user/friend/delete", POST_JSON, AuthScope.USER, ParamType.JSON)
    val search = Route("/show-user/app-user/search", POST_JSON, AuthScope.USER, ParamType.JSON)
    /**
     * The only GET here, and it sends its parameters in the query string.
     */
    val userInfo = Route("/show-user/app-user/info", GET, AuthScope.USER, ParamType.QUERY)
    val profileUpdate = Route("/show-user/app-user/profile/update", POST_JSON, AuthScope.USER, ParamType.JSON)
    val changePhone = Route("/show-user/app-user/change-phone", POST_JSON, AuthScope.USER, ParamType.JSON)
    val updatePassword = Route("/show-user/app-user/update-password", POST_JSON, AuthScope.USER, ParamType.JSON)
    val wechatUnbind = Route("/show-user/app-user/wechat/unbind", POST_JSON, AuthScope.USER, ParamType.NONE)
    /**
     * Sent as a form POST with no parameters, unlike the JSON posts around it.
     */
    val cancelAccount = Route("/show-user/app-user/cancel-account", POST_FORM, AuthScope.USER, ParamType.NONE)
}
