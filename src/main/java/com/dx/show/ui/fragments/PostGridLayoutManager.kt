/*
 * Two-column grid layout manager whose canScrollVertically always returns false, so the list never
 * scrolls vertically itself.
 */
package com.dx.show.ui.fragments

import android.content.Context

import androidx.recyclerview.widget.GridLayoutManager

class PostGridLayoutManager(context: Context) : GridLayoutManager(context, 2) {
    override fun canScrollVertically(): Boolean = false
}
