/*
 * In-memory state of the backend stand-in (see BackendServer): users, SMS codes, captchas, sessions and
 * what the app reports. Catalogue data that the app only reads comes from stubs/backend/catalogue.json.
 */
package backend

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import javax.imageio.ImageIO

class User(val id: Long, var phone: String, var phoneCode: String) {
    var nickname: String = "用户" + phone.takeLast(4)
    var avatar: String = ""
    var signature: String = ""
    var sex: Int = 0
    var birthday: String? = null
    var wechatOpenId: String? = null
    var password: String? = null
    var lastLoginTime: String? = null
    /** Whether the user may go live; the stand-in's data names the anchors' phones (catalogue "anchorPhones"). */
    var isAnchor: Boolean = false
    /** Whether the user may buy promotion (ShowPush); the catalogue's "promotionBetaPhones" name them. */
    var promotionBeta: Boolean = false
    /** Whether the server holds the user's publishing until real-name verification, which the stand-in can pass for
     * nobody (the face check is the vendor's); the catalogue's "realNameRequiredPhones" name them. */
    var realNameRequired: Boolean = false
    val account: String get() = id.toString()
}

class Session(val userId: Long, val accessToken: String, val refreshToken: String, val imToken: String)

class SmsCode(val code: String, val type: String, val expiresAt: Long)

class BackendState(
    val catalogue: JsonObject = loadCatalogue(File(System.getProperty("backend.data") ?: "stubs/backend/catalogue.json")),
) {
    private val random = SecureRandom()
    private var nextUserId = 10001L
    private val users = LinkedHashMap<Long, User>()
    private val smsCodes = HashMap<String, SmsCode>()
    private val captchas = LinkedHashMap<String, String>()
    private val sessions = HashMap<String, Session>()
    private val refreshTokens = HashMap<String, Session>()
    private val wechatBindTokens = HashMap<String, String>()
    private val certifyIds = HashMap<String, Long>()

    /** When true, an SMS code is sent only with a solved "system" challenge (key and code). */
    @Volatile var humanVerificationRequired = false
    val behaviors: MutableList<JsonObject> = java.util.Collections.synchronizedList(ArrayList())
    val errorLogs: MutableList<JsonObject> = java.util.Collections.synchronizedList(ArrayList())
    /** The upload credentials handed out (ResourceRoutes), one per object the app asked to store. */
    val uploadTokens: MutableList<JsonObject> = java.util.Collections.synchronizedList(ArrayList())
    /** The object store's objects (ObjectStoreRoutes), by their https URL. */
    val storedObjects: MutableMap<String, ByteArray> = java.util.concurrent.ConcurrentHashMap()

    // --- SMS codes and human verification

    @Synchronized fun issueSmsCode(mobile: String, type: String): String {
        val code = (100000 + random.nextInt(900000)).toString()
        smsCodes[mobile] = SmsCode(code, type, System.currentTimeMillis() + SMS_TTL_MILLIS)
        return code
    }

    /** The code last sent to [phone] and not yet used, for tests (the SMS the user would read). */
    @Synchronized fun lastSmsCode(phone: String): String? = smsCodes[phone]?.code

    /** A code is good once, within its lifetime; a wrong code leaves it in place. */
    @Synchronized fun checkSmsCode(mobile: String, code: String) {
        val sent = smsCodes[mobile]
        if (sent == null || sent.expiresAt < System.currentTimeMillis()) fail("验证码已过期，请重新获取")
        if (sent.code != code.trim()) fail("验证码错误")
        smsCodes.remove(mobile)
    }

    @Synchronized fun issueCaptcha(): Pair<String, String> {
        val key = UUID.randomUUID().toString()
        val code = (1000 + random.nextInt(9000)).toString()
        captchas[key] = code
        // The picture shows its answer, dark on light, as a captcha's characters are for the user to read.
        val image = BufferedImage(96, 32, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply {
            color = java.awt.Color.WHITE; fillRect(0, 0, 96, 32)
            color = java.awt.Color.BLACK; font = java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.BOLD, 22); drawString(code, 18, 24)
            dispose()
        }
        val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }
        return key to "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray())
    }

    /** The answer to the captcha issued under [key], for tests. */
    @Synchronized fun captchaCode(key: String): String? = captchas[key]

    /** The answer to the captcha issued last, for tests. */
    @Synchronized fun lastCaptchaCode(): String? = captchas.values.lastOrNull()

    @Synchronized fun checkCaptcha(key: String?, code: String?) {
        if (key == null || code == null || captchas.remove(key) != code.trim()) fail("人机验证失败")
    }

    // --- users and sessions

    @Synchronized fun user(id: Long): User? = users[id]

    @Synchronized fun userByPhone(phone: String): User? = users.values.firstOrNull { it.phone == phone }

    @Synchronized fun users(): List<User> = users.values.toList()

    @Synchronized fun userByWechat(openId: String): User? = users.values.firstOrNull { it.wechatOpenId == openId }

    /** The user with this phone, registered on first login. */
    @Synchronized fun userForPhone(phone: String, phoneCode: String): User =
        userByPhone(phone) ?: User(nextUserId++, phone, phoneCode).also {
            it.isAnchor = catalogue.getAsJsonArray("anchorPhones")?.any { p -> p.asString == phone } == true
            it.promotionBeta = catalogue.getAsJsonArray("promotionBetaPhones")?.any { p -> p.asString == phone } == true
            it.realNameRequired = catalogue.getAsJsonArray("realNameRequiredPhones")?.any { p -> p.asString == phone } == true
            users[it.id] = it
            com.tencent.imsdk.v2.IMServerApi.importAccount(it.id.toString(), it.nickname)
        }

    @Synchronized fun issueSession(user: User): Session {
        user.lastLoginTime = java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ')
        val session = Session(user.id, token(), token(), "sig-" + token())
        sessions[session.accessToken] = session
        refreshTokens[session.refreshToken] = session
        return session
    }

    @Synchronized fun session(accessToken: String): Session? = sessions[accessToken]

    /** A refresh token is good once: it and its access token are replaced by a new pair. */
    @Synchronized fun refresh(refreshToken: String): Session {
        val old = refreshTokens.remove(refreshToken) ?: throw ApiError(401, "登录已过期，请重新登录", 401)
        sessions.remove(old.accessToken)
        val user = users[old.userId] ?: throw ApiError(401, "登录已过期，请重新登录", 401)
        return issueSession(user)
    }

    /** Ends an access token before its refresh token, as the end of its lifetime (expiresIn) does. */
    @Synchronized fun expire(accessToken: String) { sessions.remove(accessToken) }

    @Synchronized fun revoke(session: Session) {
        sessions.remove(session.accessToken)
        refreshTokens.remove(session.refreshToken)
    }

    /** Ends the account: its sessions and its phone go, so the phone registers anew. */
    @Synchronized fun cancel(user: User) {
        sessions.values.filter { it.userId == user.id }.forEach(::revoke)
        users.remove(user.id)
    }

    @Synchronized fun issueCertifyId(user: User): String = token().also { certifyIds[it] = user.id }

    @Synchronized fun certifyUser(certifyId: String): Long? = certifyIds[certifyId]

    @Synchronized fun issueWechatBindToken(openId: String): String = token().also { wechatBindTokens[it] = openId }

    @Synchronized fun takeWechatBindToken(bindToken: String): String =
        wechatBindTokens.remove(bindToken) ?: fail("绑定已失效，请重新微信登录")

    private fun token(): String = UUID.randomUUID().toString().replace("-", "")

    companion object {
        const val SMS_TTL_MILLIS = 5 * 60 * 1000L

        fun loadCatalogue(file: File): JsonObject =
            if (file.isFile) JsonParser.parseString(file.readText()).asJsonObject else JsonObject()
    }
}
