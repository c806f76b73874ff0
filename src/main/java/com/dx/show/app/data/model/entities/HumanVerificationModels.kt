/*
 * Turns a CAPTCHA JSON reply into a HumanVerificationProof, and flattens a proof into a string map
 * for request parameters. parseAliyunCaptchaProof fills only the four token fields and leaves the
 * key and code empty. Calling toSmsCodeQueryParameters on its result therefore yields just those
 * four entries.
 */
package com.dx.show.app.data.model.entities

import com.google.gson.JsonParser

fun parseAliyunCaptchaProof(response: String): HumanVerificationProof {
    val json = JsonParser.parseString(response).asJsonObject
    val proof = HumanVerificationProof(
        lotNumber = json["lot_number"]?.asString.orEmpty(),
        captchaOutput = json["captcha_output"]?.asString.orEmpty(),
        passToken = json["pass_token"]?.asString.orEmpty(),
        genTime = json["gen_time"]?.asString.orEmpty(),
    )

    // Throws IllegalArgumentException if any of the four fields is absent or blank, so a partial
    // reply never becomes a proof.
    require(
        proof.lotNumber.isNotBlank() &&
            proof.captchaOutput.isNotBlank() &&
            proof.passToken.isNotBlank() &&
            proof.genTime.isNotBlank(),
    ) {
        "Incomplete Aliyun CAPTCHA response"
    }

    return proof
}

/**
 * Blank values are skipped, so empty proof fields never appear as parameters.
 */
private fun MutableMap<String, String>.putIfNotBlank(key: String, value: String) {
    if (value.isNotBlank()) {
        put(key, value)
    }
}

fun HumanVerificationProof.toSmsCodeQueryParameters(): Map<String, String> {
    return buildMap {
        putIfNotBlank("humanVerificationKey", humanVerificationKey)
        putIfNotBlank("humanVerificationCode", humanVerificationCode)
        putIfNotBlank("lotNumber", lotNumber)
        putIfNotBlank("captchaOutput", captchaOutput)
        putIfNotBlank("passToken", passToken)
        putIfNotBlank("genTime", genTime)
    }
}
