/*
 * Shows an empty-state message that keeps its text in a field until the content binding is
 * inflated, which happens once, either at construction if visible or when the view later becomes
 * visible. When the logo is to be centered, each layout and each global layout moves the logo and
 * message vertically so the logo's center sits on the root view's vertical center.
 */
package com.dx.show.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import androidx.core.view.isVisible
import com.dx.show.R
import com.dx.show.databinding.ViewDefaultEmptyStateBinding

class DefaultEmptyStateView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    // Reads from the inflated message view when there is one, otherwise from the field; the setter
    // writes both so text set before inflation is shown afterwards.
    var text: CharSequence = context.getText(R.string.empty_state_default_text)
        get() = binding?.messageText?.text ?: field
        set(value) {
            field = value
            this.binding?.messageText?.text = value
        }

    /** The call form of the [text] setter (its JVM name is taken by the property). */
    @JvmName("updateText")
    fun setText(value: CharSequence) {
        text = value
    }

    // Checked at attach time, so setting it after attach adds no global layout listener, though
    // onLayout still aligns.
    var centerLogo: Boolean = false

    var binding: ViewDefaultEmptyStateBinding? = null

    var inflateWhenVisible: Boolean = false

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        val a =
            context.obtainStyledAttributes(attrs, R.styleable.DefaultEmptyStateView, 0, 0)
        a.getText(R.styleable.DefaultEmptyStateView_emptyText)?.let { this.text = it }
        this.centerLogo = a.getBoolean(R.styleable.DefaultEmptyStateView_centerLogo, false)
        a.recycle()
        inflateWhenVisible = true
        if(isVisible){
            inflateBinding()
        }
    }

    private fun inflateBinding() {
        // Inflation happens at most once, so repeated visibility changes add no duplicate content.
        if(binding != null) return
        this.binding = ViewDefaultEmptyStateBinding.inflate(LayoutInflater.from(context), this).apply {
            // Copies the held text into the newly inflated message view.
            this.messageText.text = text
        }
    }

    private val layoutListener =
        ViewTreeObserver.OnGlobalLayoutListener { alignLogo() }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (this.centerLogo) {
            viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        }
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        super.onDetachedFromWindow()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        alignLogo()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Tests this view's own visibility, not changedView, so an ancestor becoming visible also
        // triggers inflation.
        if(inflateWhenVisible && this.visibility == View.VISIBLE){
            inflateBinding()
        }
    }

    private fun alignLogo() {
        binding?.run {
            if (!this@DefaultEmptyStateView.centerLogo) return
            if (!this@DefaultEmptyStateView.isShown) return
            // A zero logo height means it has not been laid out yet, so there is nothing to
            // center.
            if (ivEmptyLogo.height == 0) return
            val root = rootView
            if (root.height == 0) return
            var offset = 0
            var ancestor: View? = this@DefaultEmptyStateView
            // Adds up only each ancestor's top up to the root; if the chain ends before the root,
            // nothing is moved.
            while (ancestor !== root) {
                offset += ancestor!!.top
                ancestor = ancestor.parent as? View
                ancestor ?: return
            }
            // With a root height of 2000 and an offset of 400, the center is 600 in this view's
            // coordinates; a logo with top 100 and height 200 then moves by 400.
            val default = root.height / 2f - offset
            val translation = default - ivEmptyLogo.top - ivEmptyLogo.height / 2f
            ivEmptyLogo.translationY = translation
            // The message gets the same shift so it stays at the same place relative to the logo.
            messageText.translationY = translation
        }
    }
}

// The binding calls the logo "icon".
private val ViewDefaultEmptyStateBinding.ivEmptyLogo get() = icon
