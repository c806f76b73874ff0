/*
 * Abstract base for one loaded page: its items plus flags for more pages, refresh and emptiness.
 */
package app.common

abstract class PagedList<T> {
    abstract val pageData: ArrayList<T>
    abstract fun hasMore(): Boolean
    abstract fun isRefresh(): Boolean
    abstract fun isEmpty(): Boolean
}
