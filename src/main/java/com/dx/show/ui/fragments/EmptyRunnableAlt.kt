/*
 * A second stateless no-op Runnable singleton; calling run has no effect.
 */
package com.dx.show.ui.fragments

object EmptyRunnableAlt : Runnable {
    override fun run() {}
}
