/*
 * Lists three icon placements for a button: start, end or none.
 */
package io.trtc.tuikit.atomicx.widget.basicwidget.button

enum class ButtonIconPosition {
    START,
    END,
    NONE
}
