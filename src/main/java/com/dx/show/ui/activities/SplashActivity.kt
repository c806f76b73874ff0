/*
 * Shows a splash screen with a background artwork and a logo, then runs app startup and opens
 * either the login screen or the main screen, depending on whether a login result is stored. The
 * androidx splash screen is installed first; initPage then wraps the background view in an
 * ImageTarget driven by a TargetSequencer and registers a one-shot pre-draw hook that starts
 * playback and navigation. Each image is loaded only after its view has been laid out, because its
 * scale comes from the view's measured size. Lifecycle callbacks start, stop and clear the target
 * and release the logo drawable.
 */
package com.dx.show.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.OneShotPreDrawListener
import androidx.lifecycle.Lifecycle
import com.dx.show.app.App
import com.dx.show.app.core.base.BaseActivity
import com.dx.show.app.core.teenmode.TeenModeManager
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.core.base.vm.BaseViewModel
import com.dx.show.databinding.ActivitySplashBinding
import com.dx.show.ui.widgets.ArtworkDrawable
import com.dx.show.ui.widgets.ImageTarget
import com.dx.show.ui.widgets.SplashLogoDrawable
import com.dx.show.ui.widgets.TargetSequencer
import app.intent.withExtras
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import scope.launchWithLifecycle
import app.ui.state.NavigationBarStyle

class SplashActivity : BaseActivity<BaseViewModel, ActivitySplashBinding>() {

    override val isFullScreen = true
    private val showNavigationBar = true

    private var animators: List<ImageTarget> = emptyList()
    private lateinit var animationPlayback: TargetSequencer
    private var brandDrawable: SplashLogoDrawable? = null

    private val teenModeActive = false

    /**
     * Both flags below are fixed values, so IME padding is always on and the status bar never uses
     * dark font.
     */
    override val isPaddingWithIme: Boolean get() = showNavigationBar
    override val isAppInitialized: Boolean get() = false
    override val isStatusBarDarkFont: Boolean get() {
        return teenModeActive
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The androidx splash screen API must be installed before super.onCreate.
        installSplashScreen()
        super.onCreate(savedInstanceState)
    }

    override fun initPage(savedInstanceState: Bundle?) {
        setupPageStyle()
        initializeAnimations()
        setupViewListeners()
    }

    private fun setupPageStyle() {
        bindInset(this, NavigationBarStyle.create(false))
    }

    /**
     * 创建动画目标与播放控制，并在首次绘制前安排开始播放和跳转
     */
    private fun initializeAnimations() {
        // The lambda given to the single target calls startAnimationsWhenReady, which reaches the
        // sequencer's dispatchWhenReady.
        animators = listOf(
            ImageTarget(binding.backgroundImage, ArtworkDrawable.defaultViewport()) {
                startAnimationsWhenReady()
            },
        )
        animationPlayback = TargetSequencer(animators)

        val layoutListener = Runnable {
            // Posting defers the work until after the pre-draw pass. The CREATED check is false
            // only once the activity is destroyed, so playback and navigation are skipped then.
            binding.root.post {
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
                    animationPlayback.start()
                    navigateAfterSplash()
                }
            }
        }
        // The listener removes itself after the first pre-draw, so navigation is started at most
        // once.
        OneShotPreDrawListener.add(binding.root, layoutListener)
    }

    private fun navigateAfterSplash() {
        launchWithLifecycle(context = Dispatchers.Main.immediate) {
            // coroutineScope waits for both the sequential load and runStartup before navigating.
            // runStartup receives true when a login result already exists. If the application is
            // not an App, startup is skipped.
            coroutineScope {
                launch { animationPlayback.loadSequentially() }
                val app = application as? App
                app?.initManager?.runStartup(AuthSessionManager.loginResult != null)
            }
            // loginResult is read again after startup, so a result set during startup changes the
            // target screen.
            startActivity(
                if (AuthSessionManager.loginResult == null) {
                    Intent(this@SplashActivity, OneTapLoginActivity::class.java).withExtras()
                } else {
                    TeenModeManager.createMainIntent(this@SplashActivity)
                }
            )
            // Finishing keeps the splash out of the back stack.
            finish()
        }
    }

    /**
     * 监听布局变化
     */
    private fun setupViewListeners() {
        val titleAnimationView: View = binding.backgroundImage
        // A laid-out view with no pending layout already has a valid size. Otherwise the listener
        // waits for the next layout and removes itself, so it loads only once.
        if (titleAnimationView.isLaidOut && !titleAnimationView.isLayoutRequested) {
            if (!isDestroyed) loadTitleAnimation()
        } else {
            titleAnimationView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    v.removeOnLayoutChangeListener(this)
                    if (!isDestroyed) loadTitleAnimation()
                }
            })
        }

        val logoImageView: View = binding.logoImage
        if (logoImageView.isLaidOut && !logoImageView.isLayoutRequested) {
            if (!isDestroyed) loadBrandDrawable()
        } else {
            logoImageView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    v.removeOnLayoutChangeListener(this)
                    if (!isDestroyed) loadBrandDrawable()
                }
            })
        }
    }

    private fun loadTitleAnimation() {
        // The scale is read on the main thread while the view's size is known, before the load is
        // launched.
        val containerBounds = animators.first().computeScale()
        launchWithLifecycle {
            animators.first().setResource(
                ArtworkDrawable.load(this@SplashActivity, containerBounds)
            )
        }
    }

    private fun startAnimationsWhenReady() {
        animationPlayback.dispatchWhenReady()
    }

    /**
     * The smaller ratio is used so the logo fits both sides. For example, a 702×257 view gives
     * min(2.0, 1.0) = 1.0.
     */
    private fun loadBrandDrawable() {
        // 按 351×257 的基准尺寸计算适配缩放
        val requiredScale = minOf(
            binding.logoImage.width.toFloat() / 351,
            binding.logoImage.height.toFloat() / 257,
        )

        launchWithLifecycle {
            // The drawable is kept in a field so that onDestroy can close it.
            brandDrawable = SplashLogoDrawable.loadDrawable(this@SplashActivity, requiredScale)
            binding.logoImage.setImageDrawable(brandDrawable)
        }
    }

    override fun onStart() {
        super.onStart()
        // Targets are restarted on every return to the foreground, after onStop has stopped them.
        animators.forEach { it.start() }
        startAnimationsWhenReady()
    }

    override fun onStop() {
        animators.forEach { it.stop() }

        super.onStop()
    }

    override fun onDestroy() {
        animators.forEach { it.clear() }
        // The drawable is detached from the view before it is closed.
        binding.logoImage.setImageDrawable(null)
        brandDrawable?.close()
        brandDrawable = null
        super.onDestroy()
    }

    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
        reapplySystemBarStyles()
    }
}
