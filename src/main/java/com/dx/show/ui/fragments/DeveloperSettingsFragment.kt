/*
 * Shows a developer screen for the liquid-glass settings and keeps six Compose state holders in
 * step with the shared LiquidGlassSettingsState object. When the view is ready, the fragment
 * copies the shared values into its local state. renderContent passes those values and change
 * callbacks to DeveloperSettingsScreen. Each callback writes the new value to the shared object
 * first and then reads it back into local state, which triggers recomposition.
 */
package com.dx.show.ui.fragments

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import com.dx.show.app.core.base.BaseComposeFragment
import com.dx.show.app.data.model.LiquidGlassSettings
import com.dx.show.app.data.repository.LiquidGlassSettingsState
import com.dx.show.core.base.vm.BaseViewModel
import app.resources.ResourceIds
import app.action.DeveloperSettingsScreen

class DeveloperSettingsFragment : BaseComposeFragment<BaseViewModel>() {

    override val composeViewId: Int
        get() = settingsComposeViewId

    override fun onComposeViewReady(
        composeView: ComposeView,
        savedInstanceState: Bundle?
    ) {
        super.onComposeViewReady(composeView, savedInstanceState)
        // The local names differ from the shared ones: blurRadius comes from glassBlurStrength,
        // saturation from glassTransparency, dispersion from glassSelectionBlurStrength, and
        // specularIntensity from glassSelectionRefractionStrength.
        setGlassEnabled(LiquidGlassSettingsState.glassEnabled.value)
        setBlurRadius(LiquidGlassSettingsState.glassBlurStrength.value)
        setRefractionHeight(LiquidGlassSettingsState.glassRefractionStrength.value)
        setSaturation(LiquidGlassSettingsState.glassTransparency.value)
        setDispersion(LiquidGlassSettingsState.glassSelectionBlurStrength.value)
        setSpecularIntensity(LiquidGlassSettingsState.glassSelectionRefractionStrength.value)
    }

    @Composable
    override fun renderContent() {
        // The arguments are positional, so their order has to match DeveloperSettingsScreen's
        // parameter list. Swapping two Int arguments or two callbacks would still compile but
        // would bind the wrong sliders.
        DeveloperSettingsScreen(
            getBlurRadius(),
            getRefractionHeight(),
            getSaturation(),
            {
                navigateUp()
            },
            {
                LiquidGlassSettingsState.setGlassBlurStrength(it)
                // The value is read back from the shared object instead of using it directly, so
                // the local state holds whatever the shared object actually kept.
                setBlurRadius(LiquidGlassSettingsState.glassBlurStrength.value)
            },
            {
                LiquidGlassSettingsState.setGlassRefractionStrength(it)
                setRefractionHeight(LiquidGlassSettingsState.glassRefractionStrength.value)
            },
            {
                LiquidGlassSettingsState.setGlassTransparency(it)
                setSaturation(LiquidGlassSettingsState.glassTransparency.value)
            },
            getDispersion(),
            getSpecularIntensity(),
            {
                LiquidGlassSettingsState.setGlassSelectionBlurStrength(it)
                setDispersion(LiquidGlassSettingsState.glassSelectionBlurStrength.value)
            },
            {
                LiquidGlassSettingsState.setGlassSelectionRefractionStrength(it)
                setSpecularIntensity(LiquidGlassSettingsState.glassSelectionRefractionStrength.value)
            },
            isGlassEnabled(),
            {
                LiquidGlassSettingsState.setGlassEnabled(it)
                setGlassEnabled(LiquidGlassSettingsState.glassEnabled.value)
            },
        )
    }

    private val settingsComposeViewId = ResourceIds.developerSettingsComposeView

    /**
     * Unlike the other holders, this one is not private, so code outside the fragment can read or
     * set it.
     */
    val glassEnabled =
        mutableStateOf(LiquidGlassSettings.defaultEnabled)

    /**
     * The literal starting values (20, 150, 70, 35, 115) only last until onComposeViewReady
     * replaces them with the shared values.
     */
    private val blurRadius =
        mutableIntStateOf(20)

    private val refractionHeight = mutableIntStateOf(150)

    private val saturation =
        mutableIntStateOf(70)

    private val dispersion =
        mutableIntStateOf(35)

    private val specularIntensity =
        mutableIntStateOf(115)

    /**
     * Because these getters are called inside renderContent, reading intValue there makes the
     * composition recompose whenever a setter changes the value.
     */
    private fun getBlurRadius(): Int = blurRadius.intValue

    private fun isGlassEnabled(): Boolean = glassEnabled.value

    private fun getRefractionHeight(): Int = refractionHeight.intValue

    private fun getDispersion(): Int = dispersion.intValue

    private fun getSpecularIntensity(): Int = specularIntensity.intValue

    private fun getSaturation(): Int = saturation.intValue

    private fun setBlurRadius(value: Int) {
        blurRadius.intValue = value
    }

    private fun setGlassEnabled(value: Boolean) {
        glassEnabled.value = value
    }

    private fun setRefractionHeight(value: Int) {
        refractionHeight.intValue = value
    }

    private fun setDispersion(value: Int) {
        dispersion.intValue = value
    }

    private fun setSpecularIntensity(value: Int) {
        specularIntensity.intValue = value
    }

    private fun setSaturation(value: Int) {
        saturation.intValue = value
    }
}
