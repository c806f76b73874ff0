/*
 * Single callback, onRefresh, invoked when a refresh is requested of the listener.
 */
package app.ui.common

interface Refreshable {
    fun onRefresh()
}
