/*
 * Describes WeChat authorization status for a channel and derives whether that authorization is in
 * force.
 */
package com.dx.show.app.data.model.entities

class WalletWeChatAuthorization(
    val channelId: String = "",
    val appId: String = "",
    val mchId: String? = null,
    val bound: Boolean = false,
    val authorized: Boolean = false,
    val state: String? = null,
    val maskedOpenId: String? = null,
    val outAuthorizationNo: String? = null,
    val packageInfo: String? = null
) {
    /**
     * The state match is case-sensitive, and a null state gives false.
     */
    val isEffective: Boolean
        get() = bound && authorized && state == "TAKING_EFFECT"
}
