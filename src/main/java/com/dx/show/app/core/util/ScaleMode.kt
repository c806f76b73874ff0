package com.dx.show.app.core.util

/** How a video fills its view: cropped to fill it, or fitted inside it. */
enum class ScaleMode {
    SCALE_ASPECT_FILL,
    SCALE_ASPECT_FIT
}
