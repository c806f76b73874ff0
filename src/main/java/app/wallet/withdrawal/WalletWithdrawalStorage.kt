/*
 * Persists pending withdrawal requests as JSON strings in private SharedPreferences, one entry per
 * caller-chosen key. Saving and loading both run on the injected dispatcher. A load patches older
 * JSON before Gson reads it. Failures are logged and rethrown rather than turned into a null
 * result.
 */
package app.wallet.withdrawal

import android.content.Context
import app.logging.CrashLogger
import app.logging.GsonUtils
import com.google.gson.JsonParser
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 提现申请的本地存储。
 */
internal class WalletWithdrawalStorage(
    context: Context,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : PendingWithdrawalStore {
    /**
     * The application context is used so the storage keeps no reference to a shorter-lived
     * context.
     */
    private val preferences = context.applicationContext.getSharedPreferences(
        "wallet_withdrawal_requests",
        Context.MODE_PRIVATE
    )

    override suspend fun savePending(
        key: String,
        request: PendingWalletWithdrawal
    ) {
        withContext(ioDispatcher) {
            // commit writes synchronously and reports success, which is why this runs off the main
            // thread.
            val committed = preferences.edit()
                .putString(key, GsonUtils.getSharedGson().toJson(request))
                .commit()
            // A false commit is reported as a validation error, so the caller knows the request
            // was not stored.
            if (!committed) {
                throwValidationError("withdrawal_storage", "保存提现申请失败，请重试")
            }
        }
    }

    override suspend fun loadPending(key: String): PendingWalletWithdrawal? {
        return withContext(ioDispatcher) {
            // A missing key yields null, meaning there is no pending request.
            val rawValue = preferences.getString(key, null) ?: return@withContext null
            try {
                val jsonObject = JsonParser.parseString(rawValue).asJsonObject
                // 旧数据缺少 platform 字段时补默认值
                val requestObject = jsonObject.getAsJsonObject("request")
                // Example: a stored request without platform is read as if platform were 1.
                // Entries without a request object are left unchanged.
                if (requestObject != null && !requestObject.has("platform")) {
                    requestObject.addProperty("platform", 1)
                }
                GsonUtils.getSharedGson()
                    .fromJson(jsonObject, PendingWalletWithdrawal::class.java)
                    ?: throwValidationError("withdrawal_storage", "无法恢复原提现申请，请稍后重试")
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                CrashLogger.error("Wallet", "stage=restore_request_failed", e)
                throw e
            }
        }
    }
}
