/*
 * Declares a FileProvider built from the path set in FileProviderPaths.
 */
package com.dx.show.app.core.playable

import androidx.core.content.FileProvider
import app.resources.FileProviderPaths

class PlayableFileProvider : FileProvider(FileProviderPaths.filePaths)
