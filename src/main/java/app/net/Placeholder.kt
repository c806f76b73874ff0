package app.net

/**
 * A request tag that only marks a request; it carries no value.
 */
internal object Placeholder
