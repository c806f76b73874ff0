/*
 * On each animator frame, sets the view's height to the animated integer, then reapplies the panel
 * offset and tells the fragment the panel was resized.
 */
package com.dx.show.ui.fragments

import android.animation.ValueAnimator
import android.view.View

class ChatPanelHeightAnimatorAlt(
	private val view: View,
	private val fragment: ConversationMessageFragment
) : ValueAnimator.AnimatorUpdateListener {
	override fun onAnimationUpdate(animation: ValueAnimator) {
		// Only an int-valued animator works here, since any other value type fails the cast.
		val height = animation.animatedValue as Int
		val layoutParams = view.layoutParams
		layoutParams.height = height
		view.layoutParams = layoutParams
		// The offset is applied only after the new height has been set.
		fragment.applyPanelOffset(fragment.panelOffset())
		fragment.onPanelResized()
	}
}
