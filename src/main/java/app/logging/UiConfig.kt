package app.logging

import androidx.annotation.DrawableRes
import app.resources.ImageResources

/** Shared UI configuration. */
object UiConfig {
    /** Placeholder drawable resource id. */
    @DrawableRes
    var placeholderRes: Int = ImageResources.placeholder

    var enabled: Boolean = true

    var durationMillis: Int = 300
}
