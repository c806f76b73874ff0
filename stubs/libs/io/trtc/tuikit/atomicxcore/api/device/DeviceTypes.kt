// Stand-in for AtomicXCore's (TUIKit) device API types (outside SDK over the native RTC engine, not served).
package io.trtc.tuikit.atomicxcore.api.device

enum class DeviceType { MICROPHONE, CAMERA, SCREEN_SHARE }

enum class DeviceError(val value: Int) { NO_ERROR(0), NO_DEVICE_DETECTED(1), NO_SYSTEM_PERMISSION(2), NOT_SUPPORT_CAPTURE(3), OCCUPIED_ERROR(4), UNKNOWN_ERROR(5) }

enum class MirrorType(val value: Int) { AUTO(0), ENABLE(1), DISABLE(2) }

enum class VideoQuality(val value: Int) { QUALITY_360P(1), QUALITY_540P(2), QUALITY_720P(3), QUALITY_1080P(4) }

enum class AudioRoute(val value: Int) { SPEAKERPHONE(0), EARPIECE(1) }

enum class NetworkQuality(val value: Int) { UNKNOWN(0), EXCELLENT(1), GOOD(2), POOR(3), BAD(4), VERY_BAD(5), DOWN(6) }

data class NetworkInfo(val userID: String = "", val quality: NetworkQuality = NetworkQuality.UNKNOWN, val upLoss: Int = 0, val downLoss: Int = 0, val delay: Int = 0)

enum class DeviceFocusOwner { NONE, LIVE, ROOM, CALL }

/** The live room's audio-effect settings; the native engine applies none here. */
abstract class AudioEffectStore

/** The live room's beauty settings; the native engine applies none here. */
abstract class BaseBeautyStore
