/*
 * Exercises the backend server's auth endpoints over real HTTP with OkHttp. Each test instance
 * starts its own BackendServer and stops it afterwards. The call helper sends a POST when a JSON
 * body is given and a GET otherwise, adds a Blade-Auth bearer header when a token is given, and
 * returns the HTTP status with the parsed JSON body. The SMS code is read straight from
 * server.state, not from any response. Some asserts check the HTTP status and others the body's
 * code field, and the two are not the same thing.
 */
package com.dx.show.backend

import backend.BackendServer
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

/** The stand-in's login rules, over HTTP: an issued SMS code is checked once, tokens refresh and rotate. */
class BackendAuthRulesTest {
    /**
     * Started when the instance is built, and JUnit builds a new instance per test, so each test
     * gets a fresh server and fresh state.
     */
    private val server = BackendServer.start()
    private val http = OkHttpClient()

    @After fun stop() = server.stop()

    private fun call(path: String, body: JsonObject? = null, token: String? = null): Pair<Int, JsonObject> {
        val request = Request.Builder().url(server.baseUrl + path)
            .apply { if (body != null) post(body.toString().toRequestBody("application/json".toMediaType())) }
            .apply { if (token != null) header("Blade-Auth", "bearer $token") }
            .build()
        // use() closes the response; the body is parsed as a JSON object for every status,
        // including 401.
        return http.newCall(request).execute().use { it.code to JsonParser.parseString(it.body!!.string()).asJsonObject }
    }

    /**
     * Each field pair becomes a string property of the JSON body posted to the token endpoint.
     */
    private fun login(vararg fields: Pair<String, String>) =
        call("/show-auth/appToken", JsonObject().apply { fields.forEach { (k, v) -> addProperty(k, v) } })

    @Test fun smsCodeIsCheckedAndGoodOnce() {
        assertEquals(200, call("/show-auth/smsCode?mobile=13800000000&phoneCode=86&type=login").second["code"].asInt)
        val code = server.state.lastSmsCode("13800000000")!!
        // Derives a code that is sure to differ: 123456 gives 123457, and 999999 wraps to 0 + 1 =
        // "1".
        val wrong = (code.toInt() % 999999 + 1).toString()
        // A wrong code is refused with body code 400; the HTTP status is not checked here.
        assertEquals(400, login("grantType" to "sms", "mobile" to "13800000000", "code" to wrong).second["code"].asInt)

        val ok = login("grantType" to "sms", "mobile" to "13800000000", "phoneCode" to "86", "code" to code).second
        assertEquals(200, ok["code"].asInt)
        val token = ok["data"].asJsonObject["accessToken"].asString
        val info = call("/show-user/app-user/info", token = token).second["data"].asJsonObject
        assertEquals("13800000000", info["phone"].asString)
        assertEquals(ok["data"].asJsonObject["userId"].asString, info["id"].asString)

        // The same correct code is refused the second time, so a code works only once.
        assertEquals(400, login("grantType" to "sms", "mobile" to "13800000000", "code" to code).second["code"].asInt)
        // Without a Blade-Auth header, the info endpoint answers HTTP 401.
        assertEquals(401, call("/show-user/app-user/info").first)
    }

    @Test fun refreshRotatesTokensAndLogoutRevokes() {
        call("/show-auth/smsCode?mobile=13900000000&type=login")
        val first = login("grantType" to "sms", "mobile" to "13900000000", "code" to server.state.lastSmsCode("13900000000")!!)
            .second["data"].asJsonObject
        val refresh = first["refreshToken"].asString

        // The refresh grant returns a new token pair for the same user.
        val second = login("grantType" to "refresh_token", "refreshToken" to refresh).second["data"].asJsonObject
        assertEquals(first["userId"], second["userId"])
        assertNotEquals(first["accessToken"], second["accessToken"])
        // The old access token stops working once it has been rotated.
        assertEquals(401, call("/show-user/app-user/info", token = first["accessToken"].asString).first)
        // A refresh token that has been used once is refused with HTTP 401.
        assertEquals(401, login("grantType" to "refresh_token", "refreshToken" to refresh).first)

        val token = second["accessToken"].asString
        assertEquals(200, call("/show-user/app-user/info", token = token).first)
        // Logout is a POST with an empty JSON body and the current access token.
        assertEquals(200, call("/show-auth/logout", JsonObject(), token).first)
        assertEquals(401, call("/show-user/app-user/info", token = token).first)
        // Logout revokes the refresh token as well as the access token.
        assertEquals(401, login("grantType" to "refresh_token", "refreshToken" to second["refreshToken"].asString).first)
    }
}
