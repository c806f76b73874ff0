package app.ui.feedback

import android.content.Context
import android.util.TypedValue

/** Reads values of theme attributes. */
object AttrValues {
    /** The float the context's theme gives [attr]; 0 when the theme does not set it. */
    fun getFloat(context: Context, attr: Int): Float {
        val value = TypedValue()
        if (attr == 0 || !context.theme.resolveAttribute(attr, value, true)) return 0f
        return if (value.type == TypedValue.TYPE_FLOAT) value.float else 0f
    }
}
