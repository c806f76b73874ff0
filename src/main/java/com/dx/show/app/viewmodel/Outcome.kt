/*
 * Reports that an operation either succeeded or failed with a message to show.
 */
package com.dx.show.app.viewmodel

sealed interface Outcome {
    data object Success : Outcome
    data class Error(val message: String) : Outcome
}
