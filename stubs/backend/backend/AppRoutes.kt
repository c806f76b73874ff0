/*
 * Backend stand-in, /show-user/app (app.network.ParamEndpoints, ErrorLogEndpoints): the app's parameters,
 * read from catalogue.json, and error-log reports.
 */
package backend

import com.google.gson.JsonObject

object AppRoutes {
    fun register(r: Router) {
        r.get("/show-user/app/param/list") { c ->
            c.state.catalogue.getAsJsonObject("appParams")?.keySet()?.map { param(c, it) }.orEmpty()
        }

        r.get("/show-user/app/param/get") { c ->
            val key = c.required("paramKey")
            if (c.state.catalogue.getAsJsonObject("appParams")?.has(key) == true) param(c, key) else Unit
        }

        r.post("/show-user/app/error-log/report") { c ->
            val fileUrl = c.required("fileUrl")
            if (!fileUrl.startsWith("https://")) fail("fileUrl 无效")
            // The report names an object the app stored first (ObjectStoreRoutes).
            if (fileUrl !in c.state.storedObjects) fail("文件不存在")
            c.state.errorLogs += JsonObject().apply {
                addProperty("fileUrl", fileUrl)
                addProperty("time", System.currentTimeMillis())
            }
            Unit
        }
    }

    private fun param(c: Call, key: String) = JsonObject().apply {
        addProperty("paramKey", key)
        addProperty("paramValue", c.state.catalogue.getAsJsonObject("appParams").get(key).str())
    }
}
