/*
 * Switches an input field between the soft keyboard and an emoji picker panel, and feeds the
 * panel's picks, deletes and sends into the field. The emoji button toggles the two modes, and a
 * back-press callback is enabled only while the panel shows. keyboardWasShown records whether the
 * IME was up when the panel opened. onImeVisibilityChanged uses it to ignore that lingering IME
 * instead of closing the panel, while a fresh IME closes it. Callers bind with bindToLifecycle,
 * may attachHost for outside-touch dismissal, and forward inset changes to onImeVisibilityChanged,
 * adjustImeBottom and applyPanelPadding. detach clears the listeners and unbinds the panel.
 */
package com.dx.show.ui.widgets

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import com.dx.show.R
import app.toast.hideKeyboard

class TuiEmojiInputPanelController(
    private val activity: ComponentActivity,
    private val inputView: TuiEmojiEditText,
    private val emojiView: ImageView,
    private val panel: TuiEmojiPickerPanelView,
    private val onPanelVisibilityChanged: (Boolean) -> Unit
) {

    /**
     * Takes the field and emoji button from CommentInputBarView and turns its emoji action on.
     */
    constructor(
        fragment: Fragment,
        inputBar: CommentInputBarView,
        panel: TuiEmojiPickerPanelView,
        onPanelVisibilityChanged: (Boolean) -> Unit
    ) : this(
        activity = fragment.requireActivity(),
        inputView = inputBar.inputView,
        emojiView = inputBar.emojiView,
        panel = panel,
        onPanelVisibilityChanged = onPanelVisibilityChanged
    ) {
        inputBar.setEmojiActionVisible(true)
    }

    /**
     * Captured once so applyPanelPadding adds insets to the original padding instead of stacking
     * them on earlier ones.
     */
    private val panelBasePaddingBottom = panel.paddingBottom
    /**
     * Host whose touch callback this controller set; kept so a later attachHost or detach can
     * clear it.
     */
    private var inputTouchHost: TouchDownListener? = null

    // Whether the soft keyboard was open at the moment the emoji panel was shown
    private var keyboardWasShown = false

    /**
     * Starts disabled; showPanel enables it and hidePanel disables it, so back only closes a
     * visible panel.
     */
    private val backPressCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            hidePanel()
        }
    }

    fun bindToLifecycle(owner: LifecycleOwner, onSend: () -> Unit) {
        // Added with the owner, so the dispatcher drops the callback when that lifecycle is
        // destroyed.
        activity.onBackPressedDispatcher.addCallback(owner, backPressCallback)
        emojiView.setOnClickListener {
            // A disabled field ignores the toggle, and the same guard wraps each panel callback
            // below.
            if (!inputView.isEnabled) {
                return@setOnClickListener
            }
            if (panel.isVisible) {
                hidePanel(showKeyboard = true)
            } else {
                showPanel()
            }
        }
        // Tapping the field while the panel shows switches back to the keyboard.
        inputView.setOnClickListener {
            if (panel.isVisible) {
                hidePanel(showKeyboard = true)
            }
        }
        panel.bind(
            lifecycleOwner = owner,
            onEmojiSelected = { item ->
                if (inputView.isEnabled) {
                    inputView.insertText(item.key)
                }
            },
            onDelete = {
                if (inputView.isEnabled) {
                    inputView.deleteBackward()
                }
            },
            onSend = {
                if (inputView.isEnabled) {
                    onSend()
                }
            }
        )
    }

    fun attachHost(host: TouchDownListener, inputArea: View = inputView) {
        // Clears the previous host's callback first, so only one host drives dismissal.
        inputTouchHost?.onInputTouchDown = null
        inputTouchHost = host
        host.onInputTouchDown = { event ->
            if (
                event.actionMasked == MotionEvent.ACTION_DOWN &&
                !isTouchWithin(inputArea, event)
            ) {
                // A down event outside the field, the emoji button and a visible panel closes the
                // panel and the keyboard.
                if (
                    !isTouchWithin(emojiView, event) &&
                    !(panel.isVisible && isTouchWithin(panel, event))
                ) {
                    hidePanel()
                    if (inputView.hasFocus()) {
                        inputView.hideKeyboard()
                    }
                }
            }
        }
    }

    private fun isTouchWithin(view: View, event: MotionEvent): Boolean {
        val bounds = Rect()
        // Compares raw screen coordinates with the view's on-screen rect; a view with no visible
        // rect never matches.
        return view.getGlobalVisibleRect(bounds) &&
                bounds.contains(event.rawX.toInt(), event.rawY.toInt())
    }

    fun isPanelVisible(): Boolean = panel.isVisible

    fun onImeVisibilityChanged(visible: Boolean, bottom: Int) {
        // An IME appearing while the panel is open and was not opened over a keyboard means the
        // user asked for the keyboard, so the panel closes.
        if (visible && panel.isVisible && !keyboardWasShown) {
            hidePanel()
        }
        // Once the IME that was up at open reports hidden or zero height, later IME appearances
        // count as fresh.
        if (keyboardWasShown && (!visible || bottom == 0)) {
            keyboardWasShown = false
        }
    }

    fun hidePanel(showKeyboard: Boolean = false) {
        // Does nothing when the panel is already hidden, so the listener fires only on real
        // changes.
        if (panel.isVisible) {
            keyboardWasShown = false
            panel.isVisible = false
            backPressCallback.isEnabled = false
            inputView.showSoftInputOnFocus = true
            emojiView.setImageResource(R.drawable.ic_emoji)
            emojiView.contentDescription = activity.getString(R.string.emoji_panel_open)
            onPanelVisibilityChanged(false)
            if (showKeyboard) {
                showKeyboard()
            }
        }
    }

    fun getPanelHeight(): Int {
        return if (panel.isVisible) {
            measurePanelHeight()
        } else {
            0
        }
    }

    fun detach() {
        inputTouchHost?.onInputTouchDown = null
        inputTouchHost = null
        backPressCallback.remove()
        emojiView.setOnClickListener(null)
        inputView.setOnClickListener(null)
        inputView.showSoftInputOnFocus = true
        panel.unbind()
    }

    fun measurePanelHeight(): Int {
        // Falls back from laid-out height to measured height to a positive layout height, else 0
        // (e.g. WRAP_CONTENT before layout).
        val measuredHeight = panel.height
            .takeIf { it > 0 }
            ?: panel.measuredHeight.takeIf { it > 0 }
            ?: panel.layoutParams.height.takeIf { it > 0 }
            ?: 0
        return measuredHeight
    }

    fun showKeyboard() {
        inputView.showSoftInputOnFocus = true
        inputView.requestFocus()
        // Posted so focus settles first; the re-check skips showing if the panel reopened or the
        // view lost focus or visibility meanwhile.
        inputView.post {
            if (!inputView.isShown || !inputView.hasFocus() || !inputView.hasWindowFocus() || panel.isVisible) {
                return@post
            }
            val insetsController = WindowInsetsControllerCompat(activity.window, inputView)
            insetsController.show(WindowInsetsCompat.Type.ime())
            activity.getSystemService(InputMethodManager::class.java)
                ?.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    private fun showPanel() {
        // Without root insets the view is not attached, so the panel does not open.
        val insets = ViewCompat.getRootWindowInsets(inputView) ?: return
        keyboardWasShown = insets.isVisible(WindowInsetsCompat.Type.ime()) &&
                insets.getInsets(WindowInsetsCompat.Type.ime()).bottom > 0
        // Stops requestFocus from raising the keyboard while the panel opens; the posted block
        // below restores the flag afterwards.
        inputView.showSoftInputOnFocus = false
        inputView.requestFocus()
        panel.isVisible = true
        backPressCallback.isEnabled = true
        emojiView.setImageResource(R.drawable.ic_keyboard)
        emojiView.contentDescription = activity.getString(R.string.emoji_panel_close)
        onPanelVisibilityChanged(true)
        // Hides the IME through both the insets controller and InputMethodManager.
        val insetsController = WindowInsetsControllerCompat(activity.window, inputView)
        insetsController.hide(WindowInsetsCompat.Type.ime())
        activity.getSystemService(InputMethodManager::class.java)
            ?.hideSoftInputFromWindow(inputView.windowToken, 0)
        inputView.post {
            if (panel.isVisible) {
                inputView.showSoftInputOnFocus = true
            }
        }
    }

    fun adjustImeBottom(imeBottom: Int): Int {
        // Subtracts the panel's height from the IME inset, floored at 0: IME 800 with a 600 panel
        // gives 200, with a 900 panel gives 0.
        return if (panel.isVisible) {
            (imeBottom - measurePanelHeight()).coerceAtLeast(0)
        } else {
            imeBottom
        }
    }

    fun applyPanelPadding(bottom: Int) {
        panel.updatePadding(
            bottom = panelBasePaddingBottom + if (panel.isVisible) {
                bottom
            } else {
                0
            }
        )
    }
}
