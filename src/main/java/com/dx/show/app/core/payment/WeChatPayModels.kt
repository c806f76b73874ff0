/*
 * Null-safe trim that turns null into an empty string.
 */
package com.dx.show.app.core.payment

internal fun String?.trimOrEmpty(): String = this?.trim().orEmpty()
