/*
 * Runs the human-verification step that comes before an SMS code is sent. It fetches a challenge
 * from AuthRepository, then does one of three things: sends the SMS at once, decodes a
 * server-supplied image for the user to solve, or drives the Alicom captcha SDK to get a proof.
 * verifyMobileProof is the main entry, and a SystemChallengeRequired result it returns is finished
 * later by submitSystemProof with the user's answer. Every sending path goes through submitProof,
 * and failures surface as AppException with a message read from the activity.
 */
package app.captcha

import android.app.Activity
import android.graphics.BitmapFactory
import android.util.Base64
import app.error.AppException
import app.resources.ResourceIds2
import com.alicom.gtcaptcha4.AlicomCaptcha4Client
import com.alicom.gtcaptcha4.AlicomCaptcha4Config
import com.dx.show.app.data.model.entities.HumanVerificationChallenge
import com.dx.show.app.data.model.entities.HumanVerificationProof
import com.dx.show.app.data.model.entities.parseAliyunCaptchaProof
import com.dx.show.app.data.repository.AuthRepository
import com.google.gson.JsonParser
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

object HumanVerifier {

    /**
     * Holds the code and message read from SDK failure JSON; either is empty when its field is
     * missing or the JSON cannot be parsed.
     */
    private data class AliyunSdkError(val code: String, val message: String)

    /**
     * Accepts only the image strategy: a challenge that is not required, or whose trimmed,
     * lowercased strategy is not "system", raises the unsupported-strategy error.
     */
    suspend fun requestHumanVerification(
        activity: Activity,
        onPolicyLoadingChanged: (Boolean) -> Unit,
    ): VerifyState.SystemChallengeRequired {
        ensureActivityAlive(activity)
        /**
         * The finally block turns the loading callback off even when the fetch throws, so the
         * indicator is never left on.
         */
        val challenge = try {
            onPolicyLoadingChanged(true)
            AuthRepository.fetchHumanVerificationChallenge()
        } finally {
            onPolicyLoadingChanged(false)
        }

        if (!challenge.required || challenge.strategy.trim().lowercase() != "system") {
            throw AppException("-1", activity.getString(ResourceIds2.captcha_strategy_unsupported))
        }

        return loadChallengeBitmap(activity, challenge)
    }

    suspend fun verifyMobileProof(
        activity: Activity,
        mobile: String,
        phoneCode: String,
        type: AuthScene,
        onPolicyLoadingChanged: (Boolean) -> Unit,
    ): VerifyState {
        ensureActivityAlive(activity)
        val challenge = try {
            onPolicyLoadingChanged(true)
            AuthRepository.fetchHumanVerificationChallenge()
        } finally {
            onPolicyLoadingChanged(false)
        }

        // When no challenge is required, the SMS is sent with HumanVerificationProof.None and the
        // result is Sent straight away.
        if (!challenge.required) {
            submitProof(mobile, phoneCode, type, HumanVerificationProof.None)
            return VerifyState.Sent
        }

        return when (challenge.strategy.trim().lowercase()) {
            "system" -> loadChallengeBitmap(activity, challenge)
            "aliyun" -> {
                // A null proof arises only when the SDK fails with code -14460; it returns
                // Cancelled without sending anything.
                val proof = fetchAliyunProof(activity, challenge.appId)
                    ?: return VerifyState.Cancelled
                submitProof(mobile, phoneCode, type, proof)
                VerifyState.Sent
            }

            else -> throw AppException("-1", activity.getString(ResourceIds2.captcha_strategy_unsupported))
        }
    }

    /**
     * Pairs the user's answer with the key of the challenge shown earlier; no new challenge is
     * fetched here.
     */
    suspend fun submitSystemProof(
        mobile: String,
        phoneCode: String,
        type: AuthScene,
        challenge: VerifyState.SystemChallengeRequired,
        code: String,
    ): VerifyState {
        submitProof(mobile, phoneCode, type, HumanVerificationProof.system(challenge.key, code))
        return VerifyState.Sent
    }

    private suspend fun submitProof(
        mobile: String,
        phoneCode: String,
        type: AuthScene,
        proof: HumanVerificationProof,
    ) {
        AuthRepository.sendSmsCode(mobile, phoneCode, type.value(), proof)
    }

    private suspend fun loadChallengeBitmap(
        activity: Activity,
        challenge: HumanVerificationChallenge,
    ): VerifyState.SystemChallengeRequired {
        // Both key and image must be non-blank, otherwise the generic activity error is thrown.
        if (challenge.key.isBlank() || challenge.image.isBlank()) {
            throw newActivityError(activity)
        }
        // Image decoding runs on Dispatchers.Default to keep it off the main thread.
        val bitmap = withContext(Dispatchers.Default) {
            val imageBytes = try {
                // substringAfter returns the whole string when "base64," is absent, so
                // "data:image/png;base64,XYZ" decodes "XYZ" and a bare "XYZ" decodes the same.
                Base64.decode(challenge.image.substringAfter("base64,"), Base64.DEFAULT)
            } catch (error: IllegalArgumentException) {
                null
            }
            // Malformed Base64 gives null bytes, and undecodable bytes give a null bitmap; both
            // reach the elvis and throw.
            imageBytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        } ?: throw newActivityError(activity)
        return VerifyState.SystemChallengeRequired(
            key = challenge.key,
            image = bitmap,
        )
    }

    /**
     * Runs on Dispatchers.Main.immediate because the SDK client is created from the activity; it
     * yields a parsed proof, null for the -14460 failure, or throws.
     */
    private suspend fun fetchAliyunProof(
        activity: Activity,
        appId: String,
    ): HumanVerificationProof? = withContext(Dispatchers.Main.immediate) {
        // Checked again here because the activity may have finished during the challenge fetch.
        ensureActivityAlive(activity)
        if (appId.isBlank()) {
            throw newActivityError(activity)
        }

        val supportResult = AlicomCaptcha4Client.isSupportWebView(activity)
        // WebView support is required; the SDK's own reason is used as the message when it is
        // non-blank.
        if (supportResult.first != true) {
            throw AppException(
                "-13099",
                supportResult.second.ifBlank { activity.getString(ResourceIds2.captcha_aliyun_client_unsupported) },
            )
        }

        suspendCancellableCoroutine { continuation ->
            val completed = AtomicBoolean(false)
            var captchaClient: AlicomCaptcha4Client? = null

            // Only the first completion releases the client and resumes the continuation.
            fun completeOnce(proof: HumanVerificationProof?, error: Throwable?) {
                // Success, failure, setup errors and cancellation can all race; compareAndSet lets
                // only the first one cancel and destroy the client and resume the continuation.
                if (!completed.compareAndSet(false, true)) return
                captchaClient?.cancel()
                captchaClient?.destroy()
                // Skips the resume if the coroutine has already been cancelled.
                if (continuation.isActive) {
                    if (error != null) {
                        continuation.resumeWithException(error)
                    } else {
                        continuation.resume(proof)
                    }
                }
            }

            try {
                val config = AlicomCaptcha4Config.Builder()
                    .setDebug(false)
                    .setTimeOut(10_000)
                    .setCanceledOnTouchOutside(true)
                    .build()
                captchaClient = AlicomCaptcha4Client.getClient(activity).init(appId, config)
                    .addOnSuccessListener { succeeded, proofJson ->
                        if (!succeeded || completed.get()) {
                            return@addOnSuccessListener
                        }
                        val proof = try {
                            parseAliyunCaptchaProof(proofJson.orEmpty())
                        } catch (error: Exception) {
                            // Proof JSON that fails to parse becomes the generic activity error.
                            completeOnce(null, newActivityError(activity))
                            return@addOnSuccessListener
                        }
                        completeOnce(proof, null)
                    }
                    .addOnFailureListener { failureJson ->
                        val sdkError = parseAliyunError(failureJson.orEmpty())
                        // This code completes with neither proof nor error, which
                        // verifyMobileProof reports as Cancelled.
                        if (sdkError.code == "-14460") {
                            completeOnce(null, null)
                            return@addOnFailureListener
                        }
                        // For any other failure, a blank code becomes "-1" and a blank message
                        // becomes the captcha_aliyun_failed string.
                        completeOnce(
                            null,
                            AppException(
                                sdkError.code.ifBlank { "-1" },
                                sdkError.message.ifBlank {
                                    activity.getString(ResourceIds2.captcha_aliyun_failed)
                                },
                            ),
                        )
                    }

                captchaClient?.setLogEnable(false)
                // On coroutine cancellation the client is released on the UI thread, guarded by
                // the same flag so it is never destroyed twice.
                continuation.invokeOnCancellation {
                    activity.runOnUiThread {
                        if (completed.compareAndSet(false, true)) {
                            captchaClient?.cancel()
                            captchaClient?.destroy()
                        }
                    }
                }
                // Verification starts only after the listeners and the cancellation handler are in
                // place.
                captchaClient?.verifyWithCaptcha()
            } catch (error: Exception) {
                // An AppException thrown during setup passes through unchanged; any other
                // exception is wrapped with code "-1" and its message, or the fallback string when
                // the message is blank.
                completeOnce(
                    null,
                    error as? AppException
                        ?: AppException(
                            "-1",
                            error.message
                                ?.takeIf { it.isNotBlank() }
                                ?: activity.getString(ResourceIds2.captcha_aliyun_failed),
                        ),
                )
            }
        }
    }

    private fun parseAliyunError(rawError: String): AliyunSdkError {
        // Unparseable or non-object input yields null here, so both fields come out empty.
        val objectValue = runCatching {
            JsonParser.parseString(rawError).asJsonObject
        }.getOrNull()
        return AliyunSdkError(
            code = objectValue?.get("code")?.asString.orEmpty(),
            message = objectValue?.get("msg")?.asString.orEmpty(),
        )
    }

    private fun ensureActivityAlive(activity: Activity) {
        if (activity.isFinishing || activity.isDestroyed) {
            throw AppException("-1", activity.getString(ResourceIds2.captcha_activity_unavailable))
        }
    }

    private fun newActivityError(activity: Activity): AppException {
        return AppException("-1", activity.getString(ResourceIds2.captcha_activity_missing))
    }
}
