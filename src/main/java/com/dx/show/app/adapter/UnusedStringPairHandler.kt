/*
 * Singleton function that takes two strings and ignores both, forwarding from invoke to handle.
 */
package com.dx.show.app.adapter

object UnusedStringPairHandler : (String, String) -> Unit {
    fun handle(p1: String, p2: String) = Unit

    override fun invoke(p1: String, p2: String) = handle(p1, p2)
}
