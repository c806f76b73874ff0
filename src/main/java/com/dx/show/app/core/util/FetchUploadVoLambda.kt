/*
 * Suspending function that reads metadata for the given video path.
 */
package com.dx.show.app.core.util

internal val fetchUploadVoLambda: suspend (String) -> PublishMediaMetadata = {
    VideoMetadataReader.readVideoMetadata(it)
}
