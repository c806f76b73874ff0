/*
 * Groups app-wide flags, counters, ids and JSON text as properties of one object, each reading and
 * writing through a PreferenceDelegate built with the argument shown beside it. Callers get and
 * set them like plain fields, and the delegate decides how values are kept. No property here
 * depends on another, so the code itself sets no order of access.
 */
package com.dx.show.app.data.model

import app.logging.MmkvProperty as PreferenceDelegate

object CacheConfig {
    var privacyNoticeAcknowledged: Boolean by PreferenceDelegate(false)

    var userAgreementRead: Boolean by PreferenceDelegate(false)

    var privacyPolicyRead: Boolean by PreferenceDelegate(false)

    var themeModel: Int by PreferenceDelegate(0)

    var developerSettingsUnlocked: Boolean by PreferenceDelegate(false)

    /**
     * The argument is read from LiquidGlassSettings.defaultEnabled when this object initializes,
     * not written as a literal.
     */
    var liquidGlassEnabled: Boolean by PreferenceDelegate(LiquidGlassSettings.defaultEnabled)

    var liquidGlassStrengthPercent: Int by PreferenceDelegate(20)

    /**
     * Strength and selection blur are passed 20 and 35, but this and the other refraction and
     * transparency percents are passed -1, which lies below any percentage.
     */
    var liquidGlassRefractionPercent: Int by PreferenceDelegate(-1)

    var liquidGlassSelectionBlurPercent: Int by PreferenceDelegate(35)

    var liquidGlassSelectionRefractionPercent: Int by PreferenceDelegate(-1)

    var liquidGlassTransparencyPercent: Int by PreferenceDelegate(-1)

    /**
     * JSON-named fields are typed as plain String and passed an empty string, and nothing in this
     * object parses them.
     */
    var loginResultJson: String by PreferenceDelegate("")

    var trustAdsOpenId: String by PreferenceDelegate("")

    var trustAdsZxId: String by PreferenceDelegate("")

    var fallbackDeviceId: String by PreferenceDelegate("")

    var requestDeviceId: String by PreferenceDelegate("")

    var authLoginRequestJson: String by PreferenceDelegate("")

    var appPushEnabled: Boolean by PreferenceDelegate(true)

    var systemNotificationInitialized: Boolean by PreferenceDelegate(false)

    var systemNotificationEnabled: Boolean by PreferenceDelegate(false)

    var systemNotificationPermissionRequested: Boolean by PreferenceDelegate(false)

    var notificationPermissionPromptStage: Int by PreferenceDelegate(0)

    var notificationPermissionSystemRequestCount: Int by PreferenceDelegate(0)

    /**
     * Sequence and millisecond fields are Long, so they take values beyond the Int range used by
     * the counters above.
     */
    var notificationPermissionRedDotSequence: Long by PreferenceDelegate(0L)

    var notificationPermissionRequiredRedDotSequence: Long by PreferenceDelegate(0L)

    var notificationPermissionNextPromptAtMillis: Long by PreferenceDelegate(0L)

    var teenModeEnabled: Boolean by PreferenceDelegate(false)

    var teenModeConfigured: Boolean by PreferenceDelegate(false)

    var teenModePasswordHash: String by PreferenceDelegate("")

    var teenModeAccountStateJson: String by PreferenceDelegate("")

    var conversationSettingsJson: String by PreferenceDelegate("")

    var appParamSnapshotJson: String by PreferenceDelegate("")

    var ignoredAppUpdateVersion: String by PreferenceDelegate("")

    /**
     * The whole Set goes through the delegate, so changing it means assigning a new set to this
     * property.
     */
    var socialMomentUnreadUserIds: Set<String> by PreferenceDelegate(emptySet<String>())

    var lifePlaneDepartureCity: String by PreferenceDelegate("")

    var lifePlaneDepartureCode: String by PreferenceDelegate("")

    var lifePlaneDepartureCalendarCode: String by PreferenceDelegate("")

    var lifePlaneDepartureCalendarCodeType: String by PreferenceDelegate("")

    var lifePlaneArrivalCity: String by PreferenceDelegate("")

    var lifePlaneArrivalCode: String by PreferenceDelegate("")

    var lifePlaneArrivalCalendarCode: String by PreferenceDelegate("")

    var lifePlaneArrivalCalendarCodeType: String by PreferenceDelegate("")

}
