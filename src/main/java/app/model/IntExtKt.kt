/*
 * Null-safe test that a nullable Int is exactly one; null gives false.
 */
package app.model

fun Int?.isOne(): Boolean {
    return this == 1
}
