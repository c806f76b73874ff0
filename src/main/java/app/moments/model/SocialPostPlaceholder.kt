/*
 * Declares a memberless singleton whose identity is its only content.
 */
package app.moments.model

object SocialPostPlaceholder
