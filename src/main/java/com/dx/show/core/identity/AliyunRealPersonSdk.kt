/*
 * Wraps the ZIMFacade face verification library: createMetaInfos installs it and returns non-blank
 * device meta info, and verify runs a portrait, non-video check for a certifyId and reports a
 * Boolean through onFinished. The facade built in verify is released on a UI config error, when
 * verify throws, or after the callback runs.
 */
package com.dx.show.core.identity

import android.app.Activity
import android.content.Context

import com.alipay.face.api.ZIMCallback
import com.alipay.face.api.ZIMFacade
import com.alipay.face.api.ZIMFacadeBuilder
import com.alipay.face.api.ZIMResponse

object AliyunRealPersonSdk {
    private const val UI_CONFIG_ASSET = "aliyun_real_person_ui.json"

    fun createMetaInfos(context: Context): String {
        val appContext = context.applicationContext
        ZIMFacade.install(appContext)
        return ZIMFacade.getMetaInfos(appContext)
            .takeIf { it.isNotBlank() }
            ?: throw IllegalStateException("获取实人认证设备信息失败")
    }

    fun verify(
        activity: Activity,
        certifyId: String,
        onFinished: (Boolean) -> Unit
    ) {
        // Rejects a blank certifyId before any facade is created.
        if (certifyId.isBlank()) {
            throw IllegalArgumentException("CertifyId 不能为空")
        }

        val zimFacade = ZIMFacadeBuilder.create(activity)
        val setUiConfigError = zimFacade.setCustomUIConfig(
            2,
            UI_CONFIG_ASSET
        )
        // A non-blank return is treated as an error message, and the facade is released before
        // throwing.
        if (!setUiConfigError.isNullOrBlank()) {
            zimFacade.release()
            throw IllegalStateException("实人认证页面配置失败：$setUiConfigError")
        }

        val extParams = HashMap<String, String>().apply {
            put("ext_params_key_use_video", "false")
            put(
                "ext_params_key_screen_orientation",
                "ext_params_val_screen_port"
            )
        }

        try {
            zimFacade.verify(certifyId, true, extParams, object : ZIMCallback {
                override fun response(zimResponse: ZIMResponse?): Boolean {
                    // The release in finally runs even if onFinished throws.
                    try {
                        onFinished(isVerificationCompleted(zimResponse))
                    } finally {
                        zimFacade.release()
                    }
                    return true
                }
            })
        } catch (throwable: Throwable) {
            zimFacade.release()
            throw throwable
        }
    }

    /**
     * A null response gives false; otherwise the result is true only for codes 1000 and 2006.
     */
    internal fun isVerificationCompleted(response: ZIMResponse?): Boolean {
        return response?.code == 1000 ||
            response?.code == 2006
    }
}
