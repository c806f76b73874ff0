/*
 * Turns a nullable string into a trimmed non-null one, with null becoming an empty string.
 */
package com.dx.show.app.data.model.entities

fun String?.orClean(): String = this?.trim() ?: ""
