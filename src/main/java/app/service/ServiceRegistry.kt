package app.service

import behavior.BarBehavior

/** The state with no status page: the content itself is shown. */
class ServiceRegistry : BarBehavior() {
    override fun getResourceId(): Int = 0
}
