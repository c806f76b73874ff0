/*
 * Starts a WeChat merchant-transfer confirmation through the open SDK's business-view request and
 * turns WeChat's reply into a ConfirmResult. submitTransfer takes an object-wide mutex, so a
 * second call while one is pending returns Busy. It then builds the query, runs checkClient, sends
 * the request and waits on the SDK response flow, which is filtered to business-view replies and
 * mapped to SdkErrorInfo. Cancellation is rethrown, and any other exception is logged and reported
 * as Failed.
 */
package wechat.transfer

import android.content.Context
import app.logging.CrashLogger
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.sync.Mutex

object MerchantTransfer {
    /**
     * Held for the whole submit, including the wait for WeChat's reply; tryLock is used instead of
     * lock, so a concurrent caller gets Busy rather than queueing.
     */
    private val mutex = Mutex()

    private const val BUSINESS_TYPE = "requestMerchantTransfer"

    // Lowest WeChat API level that still counts as supported here.
    private const val SDK_INT = 671100211

    /**
     * Null means every check passed, and a non-null value is the reason the transfer cannot start.
     * The checks run in order: configured, then installed, then API level.
     */
    suspend fun checkClient(context: Context): ConfirmResult? =
        withContext(Dispatchers.IO) {
            try {
                val api = WeChatSdk.getApiAsync(context)
                if (api == null) {
                    return@withContext ConfirmResult.NotConfigured
                }

                if (!api.isWXAppInstalled) {
                    return@withContext ConfirmResult.NotInstalled
                }

                // For example, a client reporting 671100210 is one below SDK_INT and yields
                // Unsupported.
                if (api.wxAppSupportAPI < SDK_INT) {
                    return@withContext ConfirmResult.Unsupported
                }

                null
            } catch (error: CancellationException) {
                // Rethrown so that cancelling the coroutine is not turned into Failed by the broad
                // catch below.
                throw error
            } catch (error: Exception) {
                CrashLogger.error("WeChatMerchantTransfer", "stage=check_client_failed", error)
                ConfirmResult.Failed
            }
        }

    suspend fun submitTransfer(
        context: Context,
        request: TransferRequest,
        timeoutMs: Long?
    ): ConfirmResult =
        withContext(Dispatchers.Main.immediate) {
            // Only one transfer may be in flight at a time.
            if (!mutex.tryLock()) {
                return@withContext ConfirmResult.Busy
            }

            try {
                // The query is built before checkClient runs, so a request that cannot be built
                // returns InvalidRequest even when WeChat is missing.
                val query = buildQueryString(request, WeChatSdk.appId)
                if (query == null) {
                    return@withContext ConfirmResult.InvalidRequest
                }

                checkClient(context)?.let {
                    return@withContext it
                }

                val req = WXOpenBusinessView.Req().apply {
                    businessType = BUSINESS_TYPE
                    this.query = query
                }

                // Replies of other types that share this flow are dropped by asRespFlow, so only
                // business-view replies reach awaitTransferResult.
                val results = WeChatSdk.getResponseFlow()
                    .asRespFlow()
                    .mapToResultFlow()

                awaitTransferResult(
                    flow = results,
                    requestTransfer = {
                        WeChatSdk.sendRequest(context, req)
                    },
                    timeoutMillis = timeoutMs
                ).also {
                    CrashLogger.info("WeChatMerchantTransfer", "stage=confirmation_returned result=${it.name}")
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                CrashLogger.error("WeChatMerchantTransfer", "stage=confirmation_sdk_failed", error)
                ConfirmResult.Failed
            } finally {
                // Runs on every exit after a successful tryLock, including the early returns; the
                // Busy path returns before the try, so it never unlocks a lock this call does not
                // own.
                mutex.unlock()
            }
        }

    private fun Flow<BaseResp>.asRespFlow(): Flow<WXOpenBusinessView.Resp> =
        transform { resp ->
            if (resp is WXOpenBusinessView.Resp) {
                emit(resp)
            }
        }

    /**
     * Only errCode, businessType and extMsg are carried over from each reply.
     */
    private fun Flow<WXOpenBusinessView.Resp>.mapToResultFlow(): Flow<SdkErrorInfo> =
        transform { resp ->
            emit(
                SdkErrorInfo(
                    errCode = resp.errCode,
                    businessType = resp.businessType,
                    extMsg = resp.extMsg
                )
            )
        }
}
