/*
 * A LinearLayoutManager that never reports vertical scrollability, so the RecyclerView does not
 * scroll vertically on its own.
 */
package com.dx.show.ui.fragments.mine

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

class NoScrollLinearLayoutManager(context: Context) : LinearLayoutManager(context) {

    override fun canScrollVertically(): Boolean = false
}
