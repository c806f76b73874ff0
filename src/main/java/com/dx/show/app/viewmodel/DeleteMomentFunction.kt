/*
 * Exposes the repository's moment delete as a callable object that returns the repository's
 * success flag.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.ContentRepository

private class DeleteMomentFunction(
    private val repository: ContentRepository
) {
    suspend operator fun invoke(id: Long): Boolean = repository.deleteMoment(id)
}
