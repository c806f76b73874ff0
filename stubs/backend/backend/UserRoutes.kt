/*
 * Backend stand-in, /show-user/app-user (app.network.UserApi, BehaviorApi, RealNameAuthRoutes): the user's info and
 * behaviour reports, account security (password, phone, WeChat binding, cancellation) and real-name verification.
 */
package backend

import com.google.gson.JsonObject

object UserRoutes {
    fun register(r: Router) {
        r.get("/show-user/app-user/info") { c ->
            val me = c.user()
            val user = c.param("userId")?.let { id -> id.toLongOrNull()?.let(c.state::user) ?: fail("用户不存在") } ?: me
            appUserInfo(user).apply {
                val (following, fans, friends) = MineRoutes.relationCounts(c.state, user.id)
                addProperty("followingCount", following)
                addProperty("fansCount", fans)
                addProperty("friendCount", friends)
                addProperty("likedCount", ContentRoutes.likesReceived(c.state, user.id))
                // The asker's relation to the user (a live room's user card shows it).
                addProperty("following", MineRoutes.isFollowing(c.state, me.id, user.id))
                addProperty("followedBy", MineRoutes.isFollowing(c.state, user.id, me.id))
                addProperty("friend", MineRoutes.isFriend(c.state, me.id, user.id))
            }
        }

        r.post("/show-user/app-user/behavior/report") { c ->
            val report = c.body.deepCopy()
            report.get("behaviorType").str()?.toIntOrNull() ?: fail("参数 behaviorType 不能为空")
            report.addProperty("userId", c.user().id)
            report.addProperty("time", System.currentTimeMillis())
            c.state.behaviors += report
            true
        }

        r.post("/show-user/app-user/update-password") { c ->
            val user = c.user()
            val phone = c.required("phone")
            if (phone != user.phone) fail("手机号与当前账号不符")
            c.state.checkSmsCode(phone, c.required("code"))
            val password = c.required("newPassword")
            if (password != c.required("confirmPassword")) fail("两次输入的密码不一致")
            user.password = password
            true
        }

        r.post("/show-user/app-user/change-phone") { c ->
            val user = c.user()
            val phone = c.required("newPhone")
            c.state.checkSmsCode(phone, c.required("code"))
            if (c.state.userByPhone(phone) != null) fail("该手机号已被使用")
            user.phone = phone
            user.phoneCode = c.param("newPhoneCode") ?: "86"
            true
        }

        r.post("/show-user/app-user/wechat/unbind") { c ->
            val user = c.user()
            if (user.wechatOpenId == null) fail("未绑定微信")
            user.wechatOpenId = null
            true
        }

        r.post("/show-user/app-user/cancel-account") { c ->
            c.state.cancel(c.user())
            Unit
        }

        // The face check itself is the vendor's (a host service): the stand-in issues a certify id for a well-formed
        // identity and, with no face service to ask, never reports a pass for it.
        r.post("/show-user/app-user/real-name-auth/init") { c ->
            val user = c.user()
            c.required("realName")
            c.required("metaInfo")
            if (!c.required("idCard").matches(Regex("\\d{17}[\\dXx]"))) fail("身份证号码格式错误")
            JsonObject().apply { addProperty("certifyId", c.state.issueCertifyId(user)) }
        }

        r.post("/show-user/app-user/real-name-auth/result") { c ->
            if (c.state.certifyUser(c.required("certifyId")) != c.user().id) fail("认证记录不存在")
            JsonObject().apply { addProperty("passed", false) }
        }
    }

    /** AppUserInfo as the app parses it. */
    fun appUserInfo(user: User): JsonObject = JsonObject().apply {
        addProperty("id", user.id)
        addProperty("showId", user.id)
        addProperty("account", user.account)
        addProperty("phone", user.phone)
        addProperty("phoneCode", user.phoneCode)
        addProperty("nickname", user.nickname)
        addProperty("avatar", user.avatar)
        addProperty("signature", user.signature)
        addProperty("sex", user.sex)
        addProperty("birthday", user.birthday)
        addProperty("lastLoginTime", user.lastLoginTime)
        addProperty("wechatBound", user.wechatOpenId != null)
        addProperty("isAnchor", user.isAnchor)
        addProperty("promotionBeta", user.promotionBeta)
    }
}
