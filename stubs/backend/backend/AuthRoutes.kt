/*
 * Backend stand-in, /show-auth (app.network.AuthEndpoints): grant types, SMS code with human verification,
 * app token (sms, wechat, refresh_token), WeChat phone binding and logout.
 */
package backend

import com.google.gson.JsonObject

object AuthRoutes {
    /** Code the app reads as "WeChat account needs a phone" (WeChatLoginResponseParser). */
    const val WECHAT_PHONE_BINDING_REQUIRED = 1028

    fun register(r: Router) {
        r.get("/show-auth/appGrantTypes") { c -> c.state.catalogue.getAsJsonArray("grantTypes") }

        r.get("/show-auth/humanVerification") { c ->
            val challenge = JsonObject()
            challenge.addProperty("required", c.state.humanVerificationRequired)
            if (c.state.humanVerificationRequired) {
                val (key, image) = c.state.issueCaptcha()
                challenge.addProperty("strategy", "system")
                challenge.addProperty("key", key)
                challenge.addProperty("image", image)
            }
            challenge
        }

        r.get("/show-auth/smsCode") { c ->
            val mobile = mobile(c)
            if (c.state.humanVerificationRequired) {
                c.state.checkCaptcha(c.param("humanVerificationKey"), c.param("humanVerificationCode"))
            }
            c.state.issueSmsCode(mobile, c.param("type").orEmpty())
            Unit
        }

        r.post("/show-auth/appToken") { c ->
            when (val grantType = c.required("grantType")) {
                "sms" -> {
                    val mobile = mobile(c)
                    c.state.checkSmsCode(mobile, c.required("code"))
                    loginResult(c.state, c.state.userForPhone(mobile, c.param("phoneCode") ?: "86"))
                }
                "password" -> {
                    // The app sends the password SM2-encrypted with the server's public key; the stand-in has no
                    // private key to read it, so it checks that the account has a password and the value is SM2.
                    val user = c.state.userByPhone(mobile(c))?.takeIf { it.password != null } ?: fail("账号或密码错误")
                    val cipher = c.required("password")
                    if (cipher.length <= 194 || !cipher.startsWith("04") || !cipher.all { it in "0123456789abcdef" }) fail("账号或密码错误")
                    loginResult(c.state, user)
                }
                "refresh_token" -> {
                    val session = c.state.refresh(c.required("refreshToken"))
                    loginResult(c.state, c.state.user(session.userId)!!, session)
                }
                "wechat" -> {
                    // The stand-in takes the authorization code as the WeChat identity of the user.
                    val openId = "wx_" + c.required("wechatCode")
                    val user = c.state.userByWechat(openId)
                    if (user == null) {
                        val data = JsonObject()
                        data.addProperty("bindPhoneRequired", "true")
                        data.addProperty("wechatBindToken", c.state.issueWechatBindToken(openId))
                        throw ApiError(WECHAT_PHONE_BINDING_REQUIRED, "请先绑定手机号", data = data)
                    }
                    loginResult(c.state, user)
                }
                else -> fail("不支持的登录方式：$grantType")
            }
        }

        r.post("/show-auth/wechat/bindPhone") { c ->
            val mobile = mobile(c)
            val bindToken = c.required("bindToken")
            c.state.checkSmsCode(mobile, c.required("code"))
            val openId = c.state.takeWechatBindToken(bindToken)
            val user = c.state.userForPhone(mobile, c.param("phoneCode") ?: "86")
            if (user.wechatOpenId != null && user.wechatOpenId != openId) fail("该手机号已绑定其他微信")
            user.wechatOpenId = openId
            loginResult(c.state, user)
        }

        r.post("/show-auth/logout") { c ->
            c.state.revoke(c.session())
            Unit
        }
    }

    private fun mobile(c: Call): String {
        val mobile = c.required("mobile")
        if (!mobile.all(Char::isDigit) || mobile.length !in 5..15) fail("手机号格式错误")
        return mobile
    }

    /** LoginResult as the app parses it, for a new session of [user] (or the given one). */
    fun loginResult(state: BackendState, user: User, session: Session = state.issueSession(user)): JsonObject =
        JsonObject().apply {
            addProperty("tokenType", "bearer")
            addProperty("accessToken", session.accessToken)
            addProperty("refreshToken", session.refreshToken)
            addProperty("expiresIn", "7200")
            addProperty("userId", user.id.toString())
            addProperty("username", user.account)
            addProperty("account", user.account)
            addProperty("avatar", user.avatar)
            addProperty("imUserId", user.id.toString())
            addProperty("imToken", session.imToken)
            add("userInfo", JsonObject().apply {
                addProperty("id", user.id.toString())
                addProperty("username", user.account)
                addProperty("phone", user.phone)
                addProperty("phoneCode", user.phoneCode)
                addProperty("nickname", user.nickname)
                addProperty("avatar", user.avatar)
                addProperty("selfSignature", user.signature)
                addProperty("xcAccount", user.account)
                addProperty("gender", when (user.sex) { 1 -> "Gender_Type_Male"; 2 -> "Gender_Type_Female"; else -> "" })
                addProperty("isAnchor", user.isAnchor)
                addProperty("promotionBeta", user.promotionBeta)
            })
        }
}
