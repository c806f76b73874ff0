/*
 * Vertical linear layout manager whose canScrollVertically always returns false, so the list never
 * scrolls vertically itself.
 */
package com.dx.show.ui.fragments

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager

class SocialLinearLayoutManager(context: Context) : LinearLayoutManager(context) {
    override fun canScrollVertically(): Boolean = false
}
