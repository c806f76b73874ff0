/*
 * Backend stand-in, /show-user/app-user (app.network.UserApi, BehaviorApi): the user's info and behaviour reports.
 */
package backend

import com.google.gson.JsonObject

object UserRoutes {
    fun register(r: Router) {
        r.get("/show-user/app-user/info") { c ->
            val me = c.user()
            val user = c.param("userId")?.let { id -> id.toLongOrNull()?.let(c.state::user) ?: fail("用户不存在") } ?: me
            appUserInfo(user)
        }

        r.post("/show-user/app-user/behavior/report") { c ->
            val report = c.body.deepCopy()
            report.get("behaviorType").str()?.toIntOrNull() ?: fail("参数 behaviorType 不能为空")
            report.addProperty("userId", c.user().id)
            report.addProperty("time", System.currentTimeMillis())
            c.state.behaviors += report
            true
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
    }
}
