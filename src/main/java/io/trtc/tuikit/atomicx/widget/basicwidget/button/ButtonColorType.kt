/*
 * Lists three color roles a button can take: primary, secondary and danger.
 */
package io.trtc.tuikit.atomicx.widget.basicwidget.button

enum class ButtonColorType {
    PRIMARY,
    SECONDARY,
    DANGER
}
