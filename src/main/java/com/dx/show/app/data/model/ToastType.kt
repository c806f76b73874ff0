/*
 * Kinds of toast: a plain notice or one asking for confirmation.
 */
package com.dx.show.app.data.model

enum class ToastType {
    Notice,
    Confirmation
}
