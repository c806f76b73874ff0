/*
 * When invoked, stops the player held by the fragment's mediaPicker.
 */
package com.dx.show.ui.fragments

class ClearPlayerAction(
    private val fragment: ShortVideoEditFragment
) : () -> Unit {
    override fun invoke() {
        fragment.mediaPicker.stopPlayer()
    }
}
