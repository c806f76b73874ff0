/*
 * Backend stand-in, /show-trade/earn-task (app.network.TradeRoutes.earnTaskEntry): the play-and-earn entry, the
 * URL of the playable page for the signed-in user's device.
 */
package backend

import java.net.URLEncoder

object EarnRoutes {
    /** Where the playable pages are served; the app only opens https pages under this path. */
    const val ENTRY_BASE = "https://play.example/earn/"

    fun register(r: Router) {
        r.get("/show-trade/earn-task/entry") { c ->
            val user = c.user()
            val openId = c.required("openId")
            c.required("zxId")
            ENTRY_BASE + "index.html?uid=${user.id}&openId=" + URLEncoder.encode(openId, "UTF-8")
        }
    }
}
