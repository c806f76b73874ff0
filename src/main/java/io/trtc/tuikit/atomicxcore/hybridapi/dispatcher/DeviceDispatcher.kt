/*
 * Bridges the device store's state flows to a hybrid listener channel. startObserving launches one
 * main-thread coroutine per device field. Each emitted value becomes a single-entry map keyed by
 * the field name and is sent through dispatchEvent, with a key copied from baseKey.
 * dispatchCurrentState answers a request for one field by reading that flow's current value and
 * sending it in the same shape, so a listener can get a snapshot without waiting for a change.
 * stopObserving only clears keys.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DeviceDispatcher(eventEmitter: (String, String) -> Unit) : Dispatcher(eventEmitter) {

    /**
     * Template shared by every observed event; name is left empty and filled per field with copy.
     * For example, a microphoneStatus emission goes out with type "state", store "DeviceStore" and
     * name "microphoneStatus". The last two arguments are passed positionally as null.
     */
    private val baseKey = HybridListenerKey(
        type = "state",
        storeName = "DeviceStore",
        name = "",
        null,
        null
    )

    override fun startObserving() {
        // Each field gets its own launch because collect does not return while the flow stays
        // active. Placing two collects in one coroutine would leave the second one never reached.
        observerScope.launch(Dispatchers.Main) {
            DeviceStore.shared().deviceState.microphoneStatus.collect { value ->
                val key = baseKey.copy(name = "microphoneStatus")
                // Status-like fields are sent as their inner value rather than the emitted object
                // itself, so the payload is a plain value.
                val data = mutableMapOf<String, Any>("microphoneStatus" to value.value)
                dispatchEvent(key, data)
            }
        }
        observerScope.launch(Dispatchers.Main) {
            DeviceStore.shared().deviceState.microphoneLastError.collect { value ->
                val key = baseKey.copy(name = "microphoneLastError")
                val data = mutableMapOf<String, Any>("microphoneLastError" to value.value)
                dispatchEvent(key, data)
            }
        }
        observerScope.launch(Dispatchers.Main) {
            DeviceStore.shared().deviceState.captureVolume.collect { value ->
                val key = baseKey.copy(name = "captureVolume")
                // Volumes and the front-camera flag are put into the map as emitted, without
                // unwrapping, unlike the status fields.
                val data = mutableMapOf<String, Any>("captureVolume" to value)
                dispatchEvent(key, data)
            }
        }
        observerScope.launch(Dispatchers.Main) {
            DeviceStore.shared().deviceState.currentMicVolume.collect { value ->
                val key = baseKey.copy(name = "currentMicVolume")
                val data = mutableMapOf<String, Any>("currentMicVolume" to value)
                dispatchEvent(key, data)
            }
        }
        observerScope.launch(Dispatchers.Main) {
            DeviceStore.shared().deviceState.outputVolume.collect { value ->
                val key = baseKey.copy(name = "outputVolume")
                val data = mutableMapOf<String, Any>("outputVolume" to value)
                dispatchEvent(key, data)
            }
        }
        observerScope.launch(Dispatchers.Main) {
            DeviceStore.shared().deviceState.cameraStatus.collect { value ->
                val key = baseKey.copy(name = "cameraStatus")
                val data = mutableMapOf<String, Any>("cameraStatus" to value.value)
                dispatchEvent(key, data)
            }
        }
        observerScope.launch(Dispatchers.Main) {
            DeviceStore.shared().deviceState.cameraLastError.collect { value ->
                val key = baseKey.copy(name = "cameraLastError")
                val data = mutableMapOf<String, Any>("cameraLastError" to value.value)
                dispatchEvent(key, data)
            }
        }
        observerScope.launch(Dispatchers.Main) {
            DeviceStore.shared().deviceState.isFrontCamera.collect { value ->
                val key = baseKey.copy(name = "isFrontCamera")
                val data = mutableMapOf<String, Any>("isFrontCamera" to value)
                dispatchEvent(key, data)
            }
        }
        observerScope.launch(Dispatchers.Main) {
            DeviceStore.shared().deviceState.localMirrorType.collect { value ->
                val key = baseKey.copy(name = "localMirrorType")
                val data = mutableMapOf<String, Any>("localMirrorType" to value.value)
                dispatchEvent(key, data)
            }
        }
        observerScope.launch(Dispatchers.Main) {
            DeviceStore.shared().deviceState.localVideoQuality.collect { value ->
                val key = baseKey.copy(name = "localVideoQuality")
                val data = mutableMapOf<String, Any>("localVideoQuality" to value.value)
                dispatchEvent(key, data)
            }
        }
        observerScope.launch(Dispatchers.Main) {
            DeviceStore.shared().deviceState.currentAudioRoute.collect { value ->
                val key = baseKey.copy(name = "currentAudioRoute")
                val data = mutableMapOf<String, Any>("currentAudioRoute" to value.value)
                dispatchEvent(key, data)
            }
        }
        observerScope.launch(Dispatchers.Main) {
            DeviceStore.shared().deviceState.screenStatus.collect { value ->
                val key = baseKey.copy(name = "screenStatus")
                val data = mutableMapOf<String, Any>("screenStatus" to value.value)
                dispatchEvent(key, data)
            }
        }
        observerScope.launch(Dispatchers.Main) {
            DeviceStore.shared().deviceState.networkInfo.collect { value ->
                val key = baseKey.copy(name = "networkInfo")
                // networkInfo is the one field turned into a JSON string with sharedGson, so
                // receivers get text and must parse it themselves.
                val data = mutableMapOf<String, Any>("networkInfo" to sharedGson.toJson(value))
                dispatchEvent(key, data)
            }
        }
    }

    /**
     * Emits one field's current value on demand. The payload mirrors startObserving: flow.value
     * reads the latest state, and a second .value unwraps the status types.
     */
    override fun dispatchCurrentState(key: HybridListenerKey) {
        val state = DeviceStore.shared().deviceState
        // Only these thirteen names are matched. Any other name, including an empty one, falls
        // through and dispatches nothing. The caller's key is reused unchanged, so the reply keeps
        // whatever type and store it already carried.
        when (key.name) {
            "microphoneStatus" -> dispatchEvent(key, mapOf("microphoneStatus" to state.microphoneStatus.value.value))
            "microphoneLastError" -> dispatchEvent(key, mapOf("microphoneLastError" to state.microphoneLastError.value.value))
            "captureVolume" -> dispatchEvent(key, mapOf("captureVolume" to state.captureVolume.value))
            "currentMicVolume" -> dispatchEvent(key, mapOf("currentMicVolume" to state.currentMicVolume.value))
            "outputVolume" -> dispatchEvent(key, mapOf("outputVolume" to state.outputVolume.value))
            "cameraStatus" -> dispatchEvent(key, mapOf("cameraStatus" to state.cameraStatus.value.value))
            "cameraLastError" -> dispatchEvent(key, mapOf("cameraLastError" to state.cameraLastError.value.value))
            "isFrontCamera" -> dispatchEvent(key, mapOf("isFrontCamera" to state.isFrontCamera.value))
            "localMirrorType" -> dispatchEvent(key, mapOf("localMirrorType" to state.localMirrorType.value.value))
            "localVideoQuality" -> dispatchEvent(key, mapOf("localVideoQuality" to state.localVideoQuality.value.value))
            "currentAudioRoute" -> dispatchEvent(key, mapOf("currentAudioRoute" to state.currentAudioRoute.value.value))
            "screenStatus" -> dispatchEvent(key, mapOf("screenStatus" to state.screenStatus.value.value))
            "networkInfo" -> dispatchEvent(key, mapOf("networkInfo" to sharedGson.toJson(state.networkInfo.value)))
        }
    }

    override fun stopObserving() {
        // Clears the keys collection inherited from Dispatcher.
        keys.clear()
    }
}
