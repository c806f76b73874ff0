/*
 * Lists three button styles: filled, outlined and text.
 */
package io.trtc.tuikit.atomicx.widget.basicwidget.button

enum class ButtonVariant {
    FILLED,
    OUTLINED,
    TEXT
}
