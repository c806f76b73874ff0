package com.dx.show.app.data.model.entities

/** 登录用户信息。 */
data class LoginUserInfo(
    val password: String? = null,
    val username: String = "",
    val authorities: List<String> = emptyList(),
    val accountNonExpired: Boolean = true,
    val accountNonLocked: Boolean = true,
    val credentialsNonExpired: Boolean = true,
    val enabled: Boolean = true,
    val attributes: Map<String, Any?> = emptyMap(),
    val id: String = "",
    val deptId: String = "",
    val phone: String = "",
    val phoneCode: String = "86",
    val name: String = "",
    val nickname: String? = null,
    val avatar: String? = null,
    val gender: String? = null,
    val selfSignature: String? = null,
    val allowType: String? = null,
    val xcAccount: String? = null,
    val good: Int? = null,
    val follower: Int? = null,
    val fans: Int? = null,
    val isAnchor: Boolean = false,
    val promotionBeta: Boolean = false
)
