package app.net

/** Tag of the WeChat code exchange request, which parses its own response. */
object Placeholder
