package decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Gives every day of a date strip the width [columnWidth] returns (the calendar button's), so the
 * days line up with it as columns of one size.
 */
class DateColumnWidthDecoration(
    private val columnWidth: () -> Int
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, 0)
        val width = columnWidth()
        val params = view.layoutParams
        if (width > 0 && params.width != width) {
            params.width = width
            view.layoutParams = params
        }
    }
}
