/*
 * Treats two episode numbers as the same item only when they are equal.
 */
package com.dx.show.app.adapter

internal object EpisodeDiffCallback : (Int, Int) -> Boolean {
    override fun invoke(oldItem: Int, newItem: Int): Boolean {
        return oldItem == newItem
    }
}
