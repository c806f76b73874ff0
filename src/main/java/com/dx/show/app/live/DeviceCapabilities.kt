/*
 * Works out which capture qualities a live push can use on this device, separately for front and
 * back lenses. load runs on the IO dispatcher. It first collects hardware AVC encoders that accept
 * Surface input. Then, for each facing, it keeps each 30 FPS quality that some encoder can encode
 * at the SDK's basic-mode size and that every camera of that facing can deliver, judged by AE
 * target ranges and output sizes. When a camera reports no minimum frame duration, isSupported
 * falls back to CamcorderProfile; equals and hashCode compare the two lists by value.
 */
package com.dx.show.app.live

import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.params.StreamConfigurationMap
import android.media.CamcorderProfile
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.os.Build
import com.alivc.live.annotations.AlivcLiveMode
import com.alivc.live.pusher.AlivcResolutionEnum
import app.logging.CrashLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Push qualities supported by the front and back cameras of this device. */
class DeviceCapabilities(
  val front: List<CaptureQuality>,
  val back: List<CaptureQuality>,
) {
  fun qualities(isFrontCamera: Boolean): List<CaptureQuality> = if (isFrontCamera) front else back

  companion object CapabilityProbe {
    suspend fun load(context: Context): DeviceCapabilities = withContext(Dispatchers.IO) {
      val cameraManager = context.getSystemService(CameraManager::class.java)!!
      val codecs = MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos
        .filter { it.isEncoder && it.supportedTypes.any { type -> type == "video/avc" } }
        .filter { codec ->
          // Keep only hardware AVC encoders.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) codec.isHardwareAccelerated
          else !codec.name.startsWith("OMX.google.") && !codec.name.startsWith("c2.android.")
        }
      // Codecs that throw while reporting AVC capabilities are logged and dropped, so one faulty
      // encoder does not fail the whole probe.
      val videoCaps = codecs.mapNotNull {
        try {
          it.getCapabilitiesForType("video/avc")
        } catch (error: Exception) {
          CrashLogger.warn("LivePushCapabilities", "Failed to read AVC encoder capabilities: codec=${it.name}", error)
          null
        }
      }
        .filter {
          // Encoders without the Surface color format are excluded, leaving only those that can
          // take frames through an input surface.
          it.colorFormats.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
        }

      val capabilities = DeviceCapabilities(
        front = availableForCameras(cameraManager, videoCaps, CameraCharacteristics.LENS_FACING_FRONT),
        back = availableForCameras(cameraManager, videoCaps, CameraCharacteristics.LENS_FACING_BACK),
      )
      CrashLogger.info(
        "LivePushCapabilities",
        "Available push qualities: front=${capabilities.front}, back=${capabilities.back}, " +
          "sdkMaxFps=30",
      )
      capabilities
    }

    fun isSupported(cameraId: String, quality: CaptureQuality): Boolean {
      // Camera ids that are not decimal integers cannot be passed to CamcorderProfile, so they
      // count as unsupported.
      val numericId = cameraId.toIntOrNull() ?: return false
      // Any resolution other than 1080 or 720, including 480, is checked against the 480P profile.
      val camcorderQuality = when (quality.resolution) {
        1080 -> CamcorderProfile.QUALITY_1080P
        720 -> CamcorderProfile.QUALITY_720P
        else -> CamcorderProfile.QUALITY_480P
      }
      // The profile must exist and its recorded frame rate must reach the requested fps; for
      // example, a 720P profile recorded at 30 FPS accepts 720p30 but rejects 720p60.
      return CamcorderProfile.hasProfile(numericId, camcorderQuality) &&
        CamcorderProfile.get(numericId, camcorderQuality).videoFrameRate >= quality.fps
    }

    private fun availableForCameras(
      cameraManager: CameraManager,
      videoCaps: List<MediaCodecInfo.CodecCapabilities>,
      lensFacing: Int,
    ): List<CaptureQuality> {
      // Characteristics are read for every camera id and then narrowed to the requested facing;
      // with no matching camera, that facing offers no quality at all.
      val cameras = cameraManager.cameraIdList.map { id -> id to cameraManager.getCameraCharacteristics(id) }
        .filter { (_, characteristics) ->
          characteristics.get(CameraCharacteristics.LENS_FACING) == lensFacing
        }
      if (cameras.isEmpty()) return emptyList()

      // Of the seven candidates only 1080p30, 720p30 and 480p30 pass the fps test, so each facing
      // ends up with at most these three, in that order.
      return CaptureQuality.ALL.filter { quality ->
        // Only the SDK's maximum push rate of 30 FPS is offered.
        quality.fps == 30 &&
          run {
            // The encoder check uses the width and height the SDK reports for basic mode, which
            // can differ from the camera output size tested further down.
            val resolution = quality.toAlivcResolution()
            val width = AlivcResolutionEnum.getResolutionWidth(
              resolution,
              AlivcLiveMode.AlivcLiveBasicMode,
            )
            val height = AlivcResolutionEnum.getResolutionHeight(
              resolution,
              AlivcLiveMode.AlivcLiveBasicMode,
            )
            // At least one encoder must accept that size at the requested rate, and a null
            // videoCapabilities counts as no.
            videoCaps.any { it.videoCapabilities?.areSizeAndRateSupported(width, height, quality.fps.toDouble()) == true } &&
            // Every camera with this lens facing must support the quality.
              cameras.all { (cameraId, characteristics) ->
                val map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                // A camera passes only if some AE target range contains the fps and a large enough
                // output size exists; a missing range list fails the camera.
                characteristics
                  .get(
                    CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES,
                  )?.any { range -> quality.fps in range } == true &&
                  hasOutputSize(
                    map,
                    cameraId,
                    quality,
                  )
              }
          }
      }
    }

    private fun hasOutputSize(
      map: StreamConfigurationMap?,
      cameraId: String,
      quality: CaptureQuality,
    ): Boolean {
      // Without a stream configuration map or SurfaceTexture output sizes, the camera is treated
      // as unable to produce the quality.
      if (map == null) return false
      val sizes = map.getOutputSizes(SurfaceTexture::class.java) ?: return false
      val targetShort = quality.resolution
      // The long side is taken as 16:9, except that 480 uses 640; for example, 720 needs 1280 and
      // 1080 needs 1920.
      val targetLong = if (quality.resolution == 480) 640 else quality.resolution * 16 / 9
      return sizes.any { size ->
        val short = minOf(size.width, size.height)
        val long = maxOf(size.width, size.height)
        short >= targetShort && long >= targetLong && run {
          val duration = map.getOutputMinFrameDuration(SurfaceTexture::class.java, size)
          // Without a reported frame duration, fall back to the CamcorderProfile of the camera.
          if (duration <= 0) isSupported(
            cameraId,
            quality,
          ) else {
            // Frame durations are in nanoseconds, so for 30 FPS the integer limit is 33,333,333
            // plus 1, which means a reported 33,333,334 still passes.
            duration <= 1_000_000_000L / quality.fps + 1
          }
        }
      }
    }
  }

  /**
   * Equality depends only on the two lists, so two probes with identical results compare equal and
   * hash alike.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is DeviceCapabilities) return false
    return front == other.front && back == other.back
  }

  override fun hashCode(): Int = 31 * front.hashCode() + back.hashCode()

  override fun toString(): String = "LivePushCapabilities(front=$front, back=$back)"
}
