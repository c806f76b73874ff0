package com.dx.show.app.core.util

/**
 * sortedWith is stable, so equal ranks keep their input order.
 */
fun <T> List<T>.sortByRole(role: (T) -> Int): List<T> =
    sortedWith(compareBy { roleRank(role(it)) })

// Role 400 sorts first, then 300, then all others.
private fun roleRank(role: Int): Int = when (role) {
    400 -> 0
    300 -> 1
    else -> 2
}
