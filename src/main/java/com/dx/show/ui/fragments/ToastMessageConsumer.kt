/*
 * A stateless singleton that shows each message it receives as a confirmation-type toast.
 */
package com.dx.show.ui.fragments

import app.toast.ToastHelper
import com.dx.show.app.data.model.ToastType

object ToastMessageConsumer : (String) -> Unit {
	override fun invoke(message: String) {
		ToastHelper.showToast(message, ToastType.Confirmation)
	}
}
