/*
 * A proof of passing human verification: either a key and code pair from system(), or CAPTCHA
 * tokens. Empty strings mark unused fields.
 */
package com.dx.show.app.data.model.entities

data class HumanVerificationProof(
    val humanVerificationKey: String = "",
    val humanVerificationCode: String = "",
    val lotNumber: String = "",
    val captchaOutput: String = "",
    val passToken: String = "",
    val genTime: String = ""
) {
    companion object {
        /**
         * An all-empty proof, whose parameter map is empty.
         */
        val None = HumanVerificationProof()

        fun system(key: String, code: String): HumanVerificationProof {
            return HumanVerificationProof(
                humanVerificationKey = key,
                humanVerificationCode = code
            )
        }
    }
}
