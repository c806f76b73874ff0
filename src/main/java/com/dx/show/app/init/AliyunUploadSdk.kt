/*
 * Registers the Aliyun short-video SDK once and lets any number of coroutines suspend until that
 * registration finishes. The shared state is `pending`, a deferred that the first caller creates
 * under the object's lock; later callers receive the same deferred and await it. The SDK callback
 * completes it on success. On error it clears `pending` and completes the deferred exceptionally,
 * so current waiters get the exception and the next call starts a new registration.
 */
package com.dx.show.app.init

import android.content.Context
import com.aliyun.svideosdk.AlivcSdkCore
import com.aliyun.svideosdk.common.AlivcSdkConfig
import com.aliyun.svideosdk.license.ILicenseNativeInitCallback
import kotlinx.coroutines.CompletableDeferred
import app.logging.CrashLogger

object AliyunUploadSdk {

    private var pending: CompletableDeferred<Unit>? = null

    // All callers share one registration; a failed one is cleared so the next call registers again.
    suspend fun initialize(context: Context) {
        // The lock only covers choosing or creating the deferred; the await happens after the
        // block, so no lock is held while suspended.
        val gate = synchronized(this) {
            pending ?: CompletableDeferred<Unit>().also { created ->
                pending = created
                try {
                    AlivcSdkCore.registerAsync(
                        context.applicationContext,
                        AlivcSdkConfig(),
                        object : ILicenseNativeInitCallback {
                            override fun onSuccess(
                                licenseCode: String,
                                startTimeSec: Long,
                                expireTimeSec: Long,
                                version: Long
                            ) {
                                created.complete(Unit)
                            }

                            override fun onError(errorCode: Int, errorMsg: String) {
                                val error = IllegalStateException("阿里上传 SDK 初始化失败：$errorCode")
                                CrashLogger.error("AliyunUploadSdk", "Registration failed: code=$errorCode", error)
                                synchronized(this@AliyunUploadSdk) {
                                    // The identity check only clears `pending` if it still holds
                                    // this registration's deferred, so a newer registration is
                                    // left alone.
                                    if (pending === created) {
                                        pending = null
                                    }
                                }
                                created.completeExceptionally(error)
                            }
                        }
                    )
                } catch (throwable: Exception) {
                    // A synchronous throw from registerAsync happens inside the lock, so `pending`
                    // can be reset directly; the returned deferred is already failed, so this
                    // caller's await rethrows.
                    pending = null
                    CrashLogger.error("AliyunUploadSdk", "Registration failed", throwable)
                    created.completeExceptionally(throwable)
                }
            }
        }
        // It returns once the registration succeeded, or it rethrows the registration error in
        // every waiting caller.
        gate.await()
    }
}
