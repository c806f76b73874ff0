/*
 * Bundles the call state into read-only StateFlows, so observers can read current values and also
 * collect later updates.
 */
package io.trtc.tuikit.atomicxcore.api.call

import io.trtc.tuikit.atomicxcore.api.device.NetworkQuality
import kotlinx.coroutines.flow.StateFlow

/**
 * recentCalls and allParticipants use LinkedHashSet, so iteration keeps insertion order and equal
 * entries appear once.
 */
data class CallState(
    var activeCall: StateFlow<CallInfo>,
    var recentCalls: StateFlow<LinkedHashSet<CallInfo>>,
    var cursor: StateFlow<String>,
    var selfInfo: StateFlow<CallParticipantInfo>,
    var allParticipants: StateFlow<LinkedHashSet<CallParticipantInfo>>,
    var speakerVolumes: StateFlow<Map<String,Int>>,// userId to volume
    var networkQualities: StateFlow<Map<String,NetworkQuality>>, // userId to network quality
)
