/*
 * Mutable string settings for the user, device, channel and app key.
 */
package ads.sdk

internal interface SettingsStore {
    var userId: String
    var deviceId: String
    var channel: String
    var appKey: String
}
