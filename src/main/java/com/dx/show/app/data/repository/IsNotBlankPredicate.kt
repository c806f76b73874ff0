/*
 * Predicate that fails empty and all-whitespace strings and passes every other string.
 */
package com.dx.show.app.data.repository

object IsNotBlankPredicate : (String) -> Boolean {
    override fun invoke(value: String): Boolean = value.isNotBlank()
}
