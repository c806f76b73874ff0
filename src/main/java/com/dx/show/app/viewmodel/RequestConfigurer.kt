/*
 * Fills in a RequestParams: it sets type to 0 and sets the block to run authLoginCoroutine with
 * the captured model and context.
 */
package com.dx.show.app.viewmodel

import android.content.Context
import app.result.RequestParams

/** 构造协程请求 */
class RequestConfigurer(
	private val context: Context,
	private val model: UserViewModel,
) : (RequestParams<LoginState>) -> Unit {
	override fun invoke(r: RequestParams<LoginState>) {
		r.type = 0
		r.block = { authLoginCoroutine(model, context) }
	}
}
