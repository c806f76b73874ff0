/*
 * A frame layout that inflates a Lottie refresh animation from a view stub and, while the view is
 * shown and its lifecycle is started, collects glass settings and places a Compose glass surface
 * behind that animation. Attach, detach and visibility callbacks drive startCollecting and
 * updateSurface. The collecting job writes settings into Compose state, and updateSurface adds or
 * removes the surface from those settings and the current visibility. A pre-draw listener bumps a
 * frame counter so the surface's backdrop, drawn through backdropSource, is redrawn on each pass,
 * and a generation counter stops an outdated job's cleanup from removing a newer surface.
 */
package com.dx.show.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.resources.DimenIds
import app.resources.DrawableIds
import app.resources.ResourceIds
import com.airbnb.lottie.LottieAnimationView
import com.dx.show.app.data.repository.LiquidGlassSettingsState
import com.kyant.backdrop.backdrops.rememberCanvasBackdrop
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import app.liquidglass.GlassEffects
import app.liquidglass.GlassNavigationSurface as GlassRefreshIndicatorSurface

class EmbeddedRefreshIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var animationView: LottieAnimationView? = null
    internal var backdropSource: EmbeddedRefreshLoadLayout? = null
    /**
     * Invoked afresh each time collection restarts; by default it combines the four liquid glass
     * settings flows.
     */
    internal var settingsProvider: () -> Flow<RefreshIndicatorGlassSettings> = ::defaultSettingsFlow

    /**
     * Compose state, so the surface content recomposes when the collector writes new settings;
     * null means no settings have arrived yet or collection has stopped.
     */
    private var settings: RefreshIndicatorGlassSettings? by mutableStateOf(null)
    private var backdropFrame by mutableIntStateOf(0)

    private var screenContentPreDrawObserver: ViewTreeObserver? = null
    private var surfaceView: ComposeView? = null

    private var inflated = false
    private var job: Job? = null
    /**
     * Raised by stop and by each new job, so only the newest job's value matches it when that
     * job's finally block runs.
     */
    private var generation = 0

    /**
     * Inflates the stub on first access and caches the view, so every later read returns the same
     * instance; the stub must still be in the layout on that first read or the non-null assertion
     * throws.
     */
    internal val animation: LottieAnimationView
        get() {
            animationView?.let { return it }
            val view = findViewById<ViewStub>(ResourceIds.refreshAnimationStub)!!
                .inflate() as LottieAnimationView
            animationView = view
            return view
        }

    fun stopAnimation() {
        animationView?.cancelAnimation()
    }

    fun resetAnimation() {
        animationView?.let {
            it.cancelAnimation()
            it.progress = 0f
        }
    }

    /**
     * Draws nothing until both a backdrop source and a surface exist.
     */
    private fun travelScreenContentDraw(canvas: Canvas) {
        val source = backdropSource ?: return
        val surface = surfaceView ?: return
        source.drawBackdrop(canvas, surface)
    }

    /**
     * Returning true lets the draw pass continue; only the counter change matters.
     */
    private val screenContentPreDrawListener = ViewTreeObserver.OnPreDrawListener {
        backdropFrame++
        true
    }

    /**
     * Undoes updateSurface: drops the listener, disposes the composition, removes the view, and
     * restores the animation's own background and elevation that updateSurface cleared.
     */
    private fun removeSurface() {
        val currentSurface = surfaceView ?: return
        // The stored observer may have died since it was captured, and removing a listener from a
        // dead observer throws.
        screenContentPreDrawObserver?.takeIf { it.isAlive }
            ?.removeOnPreDrawListener(screenContentPreDrawListener)
        screenContentPreDrawObserver = null
        currentSurface.disposeComposition()
        removeView(currentSurface)
        surfaceView = null
        animationView?.apply {
            setBackgroundResource(DrawableIds.refreshIndicatorBackground)
            elevation = resources.getDimension(DimenIds.refreshIndicatorElevation)
        }
    }

    /**
     * Raising the generation first makes the cancelled job's finally block see a mismatch and skip
     * its cleanup, since stop clears the state itself.
     */
    private fun stop() {
        generation += 1
        job?.cancel()
        job = null
        settings = null
        removeSurface()
    }

    private fun startCollecting() {
        if (!isAttachedToWindow || !isShown || windowVisibility != VISIBLE) {
            stop()
            return
        }
        // At most one collecting job runs at a time.
        if (job != null) return
        val owner = findViewTreeLifecycleOwner() ?: return
        // For example, with generation at 3 this job owns 4; a later stop makes it 5, so this
        // job's finally block does nothing.
        val jobGeneration = generation + 1
        generation = jobGeneration
        job = owner.lifecycleScope.launch {
            // The block is cancelled whenever the lifecycle drops below STARTED and rerun on
            // return, so the finally block removes the surface and the next emission recreates it.
            owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                try {
                    settingsProvider().collect { newSettings ->
                        settings = newSettings
                        updateSurface()
                    }
                } finally {
                    // Only the most recent collection may clear the surface.
                    if (jobGeneration == generation) {
                        settings = null
                        removeSurface()
                    }
                }
            }
        }
    }

    private fun syncSurfaceTransform() {
        val currentAnimation = animationView ?: return
        val currentSurface = surfaceView ?: return
        currentSurface.scaleX = currentAnimation.scaleX
        currentSurface.scaleY = currentAnimation.scaleY
        currentSurface.translationY = currentAnimation.translationY
    }

    private fun updateSurface() {
        val currentSettings = settings
        if (currentSettings == null || !currentSettings.enabled || !isAttachedToWindow || !isShown || windowVisibility != VISIBLE) {
            removeSurface()
            return
        }
        // An existing surface picks up new settings through the state read inside setContent.
        if (surfaceView != null) return

        val indicator = animation
        val currentSurface = ComposeView(context).apply {
            importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnDetachedFromWindow
            )
            setContent {
                val indicatorSettings = settings ?: return@setContent
                // Keyed on the settings value, so the effects are rebuilt only when a settings
                // value that compares unequal arrives.
                val indicatorEffects = remember(indicatorSettings) {
                    GlassEffects(
                        blurStrengthPercent = indicatorSettings.blur,
                        refractionStrengthPercent = indicatorSettings.refraction,
                        transparencyPercent = indicatorSettings.transparency,
                    )
                }
                val indicatorBackdrop = rememberCanvasBackdrop {
                    // Reading the frame counter redraws the backdrop on every pre-draw pass.
                    backdropFrame
                    drawRect(Color.White)
                    travelScreenContentDraw(drawContext.canvas.nativeCanvas)
                }
                GlassRefreshIndicatorSurface(
                    indicatorBackdrop,
                    RoundedCornerShape(50),
                    indicatorEffects,
                    Color.White,
                    Modifier.fillMaxSize(),
                )
            }
        }
        surfaceView = currentSurface
        val indicatorParams = indicator.layoutParams as LayoutParams
        // Index 0 draws the surface beneath the animation, and copying the animation's layout
        // params gives it the same size and gravity.
        addView(currentSurface, 0, LayoutParams(indicatorParams))
        // The glass surface replaces the animation's background and shadow until removeSurface
        // restores them.
        indicator.background = null
        indicator.elevation = 0f
        // The transform is copied only when the surface is created.
        syncSurfaceTransform()
        // The observer is kept so removal later targets the same instance the listener was added
        // to.
        screenContentPreDrawObserver = viewTreeObserver.apply {
            addOnPreDrawListener(screenContentPreDrawListener)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startCollecting()
    }

    override fun onDetachedFromWindow() {
        stop()
        super.onDetachedFromWindow()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Visibility callbacks can arrive before the children are inflated, so both handlers
        // ignore them until this flag is set.
        inflated = true
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (!inflated) return
        startCollecting()
        if (isShown) {
            // Reading the property is enough to inflate the stub.
            animation
        }
        updateSurface()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (!inflated) return
        startCollecting()
        if (isShown && visibility == VISIBLE) {
            animation
        }
        updateSurface()
    }
}

/**
 * Emits only after each of the four flows has emitted once, then again whenever any one of them
 * emits.
 */
private fun defaultSettingsFlow(): Flow<RefreshIndicatorGlassSettings> = combine(
    LiquidGlassSettingsState.glassEnabled,
    LiquidGlassSettingsState.glassBlurStrength,
    LiquidGlassSettingsState.glassRefractionStrength,
    LiquidGlassSettingsState.glassTransparency,
) { enabled, blur, refraction, transparency ->
    RefreshIndicatorGlassSettings(
        enabled = enabled,
        blur = blur,
        refraction = refraction,
        transparency = transparency,
    )
}
