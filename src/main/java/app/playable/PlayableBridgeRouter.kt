/*
 * Routes bridge messages from a page's main frame through a hello, call and close handshake. Hello
 * hands each endpoint a random token. The first call carrying that token opens a single Session
 * whose BridgeSession comes from createSession, and later calls are forwarded to it. Backend
 * output is wrapped as a "result" reply only while that session's token is still the active one.
 * The session and endpointTokens are shared state, and shutdown sets closed so that every later
 * message is dropped.
 */
package app.playable

import android.net.Uri
import app.logging.CrashLogger
import java.util.IdentityHashMap
import java.util.UUID
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class PlayableBridgeRouter(
    private val baseUrl: String,
    private val isSessionCurrent: () -> Boolean,
    private val createSession: ((String) -> Unit) -> BridgeSession,
) {
    private var session: Session? = null
    private var closed = false
    /**
     * Keyed by object identity, so endpoints that compare equal still get separate tokens. Holds
     * pending hello tokens until a session opens or is cleared.
     */
    private val endpointTokens = IdentityHashMap<Any, String>()

    fun handleMessage(
        origin: Uri,
        isMainFrame: Boolean,
        endpoint: Any,
        payload: String,
        reply: (String) -> Unit,
    ) {
        if (closed || !isMainFrame) return
        if (!PlayableUrls.isOriginTrusted(origin, baseUrl)) return
        // A non-current host session closes the router permanently, not just this message.
        if (!isSessionCurrent()) {
            shutdown()
            return
        }
        // Payloads longer than 65,536 characters are dropped before any parsing.
        if (payload.length > 64 * 1024) return
        val message = try {
            JSONObject(payload)
        } catch (error: JSONException) {
            CrashLogger.warn("PlayableBridge", "stage=message_invalid type=${error.javaClass.simpleName}")
            return
        }
        when (message.optString("kind")) {
            "hello" -> {
                val current = session
                // While a session is open, only its own endpoint gets a hello reply, and it gets
                // the session token again.
                if (current != null && current.endpoint !== endpoint) return
                // Repeated hellos from one endpoint reuse the same pending token through getOrPut.
                val token = current?.token ?: endpointTokens.getOrPut(endpoint) {
                    UUID.randomUUID().toString()
                }
                reply(
                    JSONObject()
                        .put("kind", "ready")
                        .put("session", token)
                        .toString(),
                )
            }
            "close" -> {
                // The pending token is discarded even when no session exists or the session token
                // in the message doesn't match.
                endpointTokens.remove(endpoint)
                val current = session ?: return
                if (current.endpoint === endpoint && current.token == message.optString("session")) {
                    clearSession()
                }
            }
            "call" -> {
                val sessionId = message.opt("session") as? String ?: return
                val request = PlayableUrls.parseRequest(message) ?: return
                // The first call with a token handed out by "hello" opens the session.
                val current = session ?: run {
                    // With no session open, the call must carry exactly the token this endpoint
                    // got from hello; otherwise no backend is created.
                    if (endpointTokens[endpoint] != sessionId) return
                    val bridge = createSession {
                        // The callback can fire after the router state has changed, so it
                        // re-checks both conditions and replies only while the session opened with
                        // this token is still active.
                        if (!closed && !isSessionCurrent()) shutdown()
                        if (!closed && session?.token == sessionId) {
                            reply(
                                JSONObject()
                                    .put("kind", "result")
                                    .put("session", sessionId)
                                    .put("args", JSONArray(it))
                                    .toString(),
                            )
                        }
                    }
                    // Opening a session voids every other pending token, so other endpoints get no
                    // hello reply until it is cleared.
                    endpointTokens.clear()
                    Session(endpoint = endpoint, token = sessionId, bridge = bridge).also { session = it }
                }
                // Once a session exists, calls from another endpoint or with a stale token are
                // ignored.
                if (current.endpoint !== endpoint || current.token != sessionId) return
                current.bridge.send(request)
            }
        }
    }

    /**
     * Session is nulled before release, so a callback fired during release finds no matching token
     * and sends nothing.
     */
    fun clearSession() {
        endpointTokens.clear()
        val old = session
        session = null
        old?.bridge?.release()
    }

    fun shutdown() {
        // Closed is set first, so callbacks triggered by the release see the router as closed.
        closed = true
        clearSession()
    }

    private class Session(
        val endpoint: Any,
        val token: String,
        val bridge: BridgeSession,
    )
}
