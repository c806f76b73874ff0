/*
 * Holds the liquid-glass settings as StateFlows seeded from CacheConfig and keeps the two in step.
 * Each numeric setter clamps its input and returns early when the clamped value equals the current
 * one; otherwise it writes CacheConfig and then publishes the value. Strength values span 0 to 200
 * and transparency spans 0 to 100. Refraction, selection refraction and transparency store -1
 * until saved, and their resolve functions then derive and save a starting value. Property order
 * matters because those resolvers read flows declared above them.
 */
package com.dx.show.app.data.repository

import android.os.Build
import com.dx.show.app.data.model.CacheConfig
import com.dx.show.app.data.model.LiquidGlassSettings
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import app.logging.MmkvHolder as KvStorage

object LiquidGlassSettingsState {
    private const val DEFAULT_REFRESH_STRENGTH = 150
    private const val MIN_GLASS_STRENGTH_PERCENT = 0
    private const val MAX_GLASS_STRENGTH_PERCENT = 200
    private const val MIN_GLASS_TRANSPARENCY_PERCENT = 0
    private const val MAX_GLASS_TRANSPARENCY_PERCENT = 100

    private val _glassEnabled = MutableStateFlow(CacheConfig.liquidGlassEnabled)
    val glassEnabled: StateFlow<Boolean> = _glassEnabled.asStateFlow()

    /**
     * Read once when the object is created, so a blur strength saved later does not change how the
     * resolvers migrate.
     */
    private val hasSavedBlurStrength = KvStorage.mmkv.containsKey("liquidGlassStrengthPercent")
    /**
     * Out-of-range stored values are clamped on load: 250 starts as 200.
     */
    private val _glassBlurStrength = MutableStateFlow(
        CacheConfig.liquidGlassStrengthPercent.coerceIn(
            MIN_GLASS_STRENGTH_PERCENT,
            MAX_GLASS_STRENGTH_PERCENT
        )
    )
    val glassBlurStrength: StateFlow<Int> = _glassBlurStrength.asStateFlow()

    /**
     * Must stay after _glassBlurStrength, because resolveRefractionPercent reads that flow, which
     * would not yet be initialized if this line came first.
     */
    private val _glassRefractionStrength = MutableStateFlow(resolveRefractionPercent())
    val glassRefractionStrength: StateFlow<Int> = _glassRefractionStrength.asStateFlow()

    private val _glassSelectionBlurStrength = MutableStateFlow(
        CacheConfig.liquidGlassSelectionBlurPercent.coerceIn(
            MIN_GLASS_STRENGTH_PERCENT,
            MAX_GLASS_STRENGTH_PERCENT
        )
    )
    val glassSelectionBlurStrength: StateFlow<Int> = _glassSelectionBlurStrength.asStateFlow()

    /**
     * Must follow _glassRefractionStrength, whose value resolveSelectionRefractionPercent uses as
     * its base.
     */
    private val _glassSelectionRefractionStrength = MutableStateFlow(resolveSelectionRefractionPercent())
    val glassSelectionRefractionStrength: StateFlow<Int> = _glassSelectionRefractionStrength.asStateFlow()

    /**
     * Must follow _glassBlurStrength, which resolveTransparencyPercent may read.
     */
    private val _glassTransparency = MutableStateFlow(resolveTransparencyPercent())
    val glassTransparency: StateFlow<Int> = _glassTransparency.asStateFlow()

    fun setGlassEnabled(enabled: Boolean) {
        CacheConfig.liquidGlassEnabled = enabled
        // This setter does no clamping or comparison and writes storage every time; StateFlow
        // itself skips notifying collectors when the value is unchanged.
        _glassEnabled.value = enabled
    }

    fun setGlassBlurStrength(percent: Int) {
        val previous = _glassBlurStrength.value
        val safePercent = percent.coerceIn(MIN_GLASS_STRENGTH_PERCENT, MAX_GLASS_STRENGTH_PERCENT)
        // If the value is unchanged after clamping, nothing is stored or emitted: with a current
        // value of 200, a request of 300 clamps to 200 and returns here.
        if (previous == safePercent) return
        CacheConfig.liquidGlassStrengthPercent = safePercent
        _glassBlurStrength.value = safePercent
    }

    fun setGlassRefractionStrength(percent: Int) {
        val safePercent = percent.coerceIn(MIN_GLASS_STRENGTH_PERCENT, MAX_GLASS_STRENGTH_PERCENT)
        val previous = _glassRefractionStrength.value
        if (previous == safePercent) return
        // Storage is written before the flow, so a collector reacting to the new value already
        // finds it in CacheConfig.
        CacheConfig.liquidGlassRefractionPercent = safePercent
        _glassRefractionStrength.value = safePercent
    }

    fun setGlassSelectionBlurStrength(percent: Int) {
        val safePercent = percent.coerceIn(MIN_GLASS_STRENGTH_PERCENT, MAX_GLASS_STRENGTH_PERCENT)
        val previous = _glassSelectionBlurStrength.value
        if (previous == safePercent) return
        CacheConfig.liquidGlassSelectionBlurPercent = safePercent
        _glassSelectionBlurStrength.value = safePercent
    }

    fun setGlassSelectionRefractionStrength(percent: Int) {
        val safePercent = percent.coerceIn(MIN_GLASS_STRENGTH_PERCENT, MAX_GLASS_STRENGTH_PERCENT)
        val previous = _glassSelectionRefractionStrength.value
        if (previous == safePercent) return
        CacheConfig.liquidGlassSelectionRefractionPercent = safePercent
        _glassSelectionRefractionStrength.value = safePercent
    }

    fun setGlassTransparency(percent: Int) {
        // Transparency has its own 0 to 100 range, so 150 is stored as 100.
        val safePercent = percent.coerceIn(MIN_GLASS_TRANSPARENCY_PERCENT, MAX_GLASS_TRANSPARENCY_PERCENT)
        val previous = _glassTransparency.value
        if (previous == safePercent) return
        CacheConfig.liquidGlassTransparencyPercent = safePercent
        _glassTransparency.value = safePercent
    }

    fun isDeveloperSettingsUnlocked(): Boolean {
        return CacheConfig.developerSettingsUnlocked
    }

    fun unlockDeveloperSettings() {
        // Only ever sets true; nothing here locks the settings again.
        CacheConfig.developerSettingsUnlocked = true
    }

    // A stored value of -1 means nothing has been saved yet.
    fun resolveRefractionPercent(): Int {
        val savedPercent = CacheConfig.liquidGlassRefractionPercent
        // A saved value, even one out of range, is clamped and returned without rewriting storage.
        if (savedPercent != -1) {
            return savedPercent.coerceIn(MIN_GLASS_STRENGTH_PERCENT, MAX_GLASS_STRENGTH_PERCENT)
        }
        // On migration, a saved blur strength carries over (120 gives 120); otherwise refraction
        // starts at 150.
        val migratedPercent = if (hasSavedBlurStrength) {
            _glassBlurStrength.value
        } else {
            DEFAULT_REFRESH_STRENGTH
        }
        // Once this value is saved, later calls take the early return, so the migration runs only
        // while the stored value is -1.
        CacheConfig.liquidGlassRefractionPercent = migratedPercent
        return migratedPercent
    }

    fun resolveTransparencyPercent(): Int {
        val savedPercent = CacheConfig.liquidGlassTransparencyPercent
        if (savedPercent != -1) {
            return savedPercent.coerceIn(MIN_GLASS_TRANSPARENCY_PERCENT, MAX_GLASS_TRANSPARENCY_PERCENT)
        }
        val migratedPercent = if (hasSavedBlurStrength) {
            // The derived value also depends on whether the device runs Android 12 (API 31) or
            // newer.
            LiquidGlassSettings.legacyTransparencyPercent(
                _glassBlurStrength.value,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            )
        } else {
            70
        }
        CacheConfig.liquidGlassTransparencyPercent = migratedPercent
        return migratedPercent
    }

    fun resolveSelectionRefractionPercent(): Int {
        val savedPercent = CacheConfig.liquidGlassSelectionRefractionPercent
        if (savedPercent != -1) {
            return savedPercent.coerceIn(MIN_GLASS_STRENGTH_PERCENT, MAX_GLASS_STRENGTH_PERCENT)
        }
        // There is no default branch here: the start value always comes from the current
        // refraction strength, and it is saved without being clamped.
        val migratedPercent = LiquidGlassSettings.initialSelectionRefractionPercent(_glassRefractionStrength.value)
        CacheConfig.liquidGlassSelectionRefractionPercent = migratedPercent
        return migratedPercent
    }
}
