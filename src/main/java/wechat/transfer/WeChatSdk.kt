/*
 * Wraps the WeChat open SDK in one process-wide object. The IWXAPI handle is created and
 * registered lazily under the object's lock, and later calls reuse it. The install, capability and
 * send helpers all go through getApiAsync, which yields null when appId is blank, so those helpers
 * then return false. Responses from WeChat enter through emitResponse and reach collectors through
 * a shared flow.
 */
package wechat.transfer

import android.content.Context

import app.logging.CrashLogger

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.withContext

internal object WeChatSdk {
  private const val TAG = "WeChatOpenSdk"

  @Volatile
  private var api: IWXAPI? = null

  private const val responseBufferCapacity = 8

  /**
   * There is no replay, so a response emitted while nobody collects is lost. With slow collectors,
   * tryEmit fails once 8 are buffered, and its result is not checked.
   */
  private val responseEvents = MutableSharedFlow<BaseResp>(extraBufferCapacity = responseBufferCapacity)
  private val responses = responseEvents.asSharedFlow()

  val appId: String
    get() = "YOUR_WECHAT_APP_ID".trim()

  fun hasAppId(): Boolean = appId.isNotEmpty()

  fun isApiReady(): Boolean = api != null

  suspend fun getApiAsync(context: Context): IWXAPI? {
    if (!hasAppId()) return null
    // The unlocked read of the volatile field is the fast path. The locked re-check means
    // concurrent first callers register only once.
    return api ?: withContext(Dispatchers.IO) {
      synchronized(this@WeChatSdk) {
        if (api == null) {
          registerApp(context.applicationContext)
        }
        api
      }
    }
  }

  suspend fun registerAppAsync(context: Context): Boolean = withContext(Dispatchers.IO) {
    registerApp(context.applicationContext)
  }

  @Synchronized
  fun registerApp(context: Context): Boolean {
    if (appId.isEmpty()) {
      CrashLogger.warn(TAG, "WeChat appId is empty, skip register")
      return false
    }
    // api is stored even when registerApp returns false, so later getApiAsync calls return it
    // without registering again.
    val wxApi = api ?: WXAPIFactory.createWXAPI(context.applicationContext, appId, true)
    val result = wxApi.registerApp(appId)
    api = wxApi
    CrashLogger.info(TAG, "WeChat registerApp result=$result")
    return result
  }

  fun emitResponse(resp: BaseResp) {
    responseEvents.tryEmit(resp)
  }

  fun getResponseFlow(): SharedFlow<BaseResp> {
    return responses
  }

  suspend fun isAppInstalled(context: Context): Boolean {
    val wxApi = getApiAsync(context) ?: return false
    return wxApi.isWXAppInstalled
  }

  // Requires the installed WeChat to report at least this SDK API level
  suspend fun isShareSupported(context: Context): Boolean {
    val wxApi = getApiAsync(context) ?: return false
    return wxApi.wxAppSupportAPI >= 570425345
  }

  // Requires the installed WeChat to report at least this SDK API level
  suspend fun isPaySupported(context: Context): Boolean {
    val wxApi = getApiAsync(context) ?: return false
    return wxApi.wxAppSupportAPI >= 553779201
  }

  suspend fun sendRequest(context: Context, req: BaseReq): Boolean {
    // sendReq runs on the main thread, while getApiAsync itself switches to IO for any first
    // registration.
    return withContext(Dispatchers.Main.immediate) {
      val wxApi = getApiAsync(context) ?: return@withContext false
      wxApi.sendReq(req)
    }
  }
}
