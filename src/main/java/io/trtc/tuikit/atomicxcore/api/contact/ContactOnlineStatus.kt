/*
 * Lists a contact's presence states, and UNKNOWN is ContactInfo's default.
 */
package io.trtc.tuikit.atomicxcore.api.contact

enum class ContactOnlineStatus {
    UNKNOWN,
    ONLINE,
    OFFLINE
}
