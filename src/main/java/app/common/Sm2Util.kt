/*
 * SM2 public-key encryption of UTF-8 strings using the Bouncy Castle library. The object
 * initializer runs once, registers the Bouncy Castle provider if it is absent, and loads the
 * sm2p256v1 curve into shared domain parameters. Every later call uses those parameters. A hex
 * public key is decoded into a curve point, and that key encrypts the input. Encryption failures
 * are logged and returned as null. Errors from parsing a key are not caught and reach the caller.
 */
package app.common

import app.logging.CrashLogger
import java.security.SecureRandom
import java.security.Security
import org.bouncycastle.asn1.gm.GMNamedCurves
import org.bouncycastle.crypto.engines.SM2Engine
import org.bouncycastle.crypto.params.ECDomainParameters
import org.bouncycastle.crypto.params.ECPublicKeyParameters
import org.bouncycastle.crypto.params.ParametersWithRandom
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.bouncycastle.util.encoders.Hex

object Sm2Util {

    /**
     * One SecureRandom is shared by every encryption call and passed to the engine with the key.
     */
    private val random = SecureRandom()

    private val domainParams: ECDomainParameters

    /**
     * The provider is registered only when none is installed under the name "BC", so running this
     * initializer never adds a second copy.
     */
    init {
        if (Security.getProvider("BC") == null) {
            Security.addProvider(BouncyCastleProvider())
        }
        val domainName = "sm2p256v1"
        val spec = GMNamedCurves.getByName(domainName)
        // An unknown curve name makes the object fail to initialize, so every later use of Sm2Util
        // fails too.
        if (spec == null) {
            throw IllegalArgumentException("未找到 SM2 曲线参数：$domainName")
        }
        domainParams = ECDomainParameters(spec.curve, spec.g, spec.n, spec.h)
    }

    @JvmStatic
    fun encrypt(input: String): ByteArray? {
        // Encrypts with the public key built into this call; use encryptWithPublicKeyHex to supply
        // a different key.
        return encryptWithPublicKeyHex(
            input,
            "04ef2c3d193d18d111889cea1fbdfe8a74af47d5f1f267e6d801c36772a24efe971e17b34be9bded4af8933284f57ca991920f62e763bcbe948424f3f165acb4ec"
        )
    }

    @JvmStatic
    fun encryptWithPublicKeyHex(input: String, publicKeyHex: String): ByteArray? {
        // This parse runs outside runCatching, so malformed hex or a point not on the curve throws
        // to the caller instead of returning null.
        val publicKey = parsePublicKey(publicKeyHex)
        return encryptWithKey(input, publicKey)
    }

    @JvmStatic
    fun encryptWithKey(input: String, publicKey: ECPublicKeyParameters): ByteArray? {
        // Any exception from the engine is logged under the "SM2Util" tag and turned into a null
        // result.
        return runCatching {
            val params = ParametersWithRandom(publicKey, random)
            val engine = SM2Engine()
            // The true flag puts the engine in encryption mode, and the random source goes with
            // the key through ParametersWithRandom.
            engine.init(true, params)
            val inputData = input.toByteArray(Charsets.UTF_8)
            // The whole input is encrypted as one block, and the ciphertext layout is the engine's
            // default mode.
            engine.processBlock(inputData, 0, inputData.size)
        }.onFailure { error ->
            CrashLogger.error("SM2Util", "encrypt failed", error)
        }.getOrNull()
    }

    @JvmStatic
    fun parsePublicKey(publicKeyHex: String): ECPublicKeyParameters {
        // The hex is turned into bytes, decoded as a point on the shared curve, and bound to the
        // same domain parameters.
        return ECPublicKeyParameters(domainParams.curve.decodePoint(Hex.decode(publicKeyHex)), domainParams)
    }

    @JvmStatic
    fun toHex(data: ByteArray): String = Hex.toHexString(data)
}
