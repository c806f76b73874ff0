package app.homefeed

/**
 * Refreshable — 刷新能力。
 */
interface Refreshable {
    /**
     * This is a capability interface, so hosts expose a reload trigger without revealing their
     * type.
     */
    fun refresh()
}
