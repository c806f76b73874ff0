/*
 * Turns a task store's markUploaded into a no-argument success callback.
 */
package com.dx.show.app.core.util

internal fun markUploadedReference(taskStore: VideoUploadTaskStore): () -> Unit {
    return taskStore::markUploaded
}
