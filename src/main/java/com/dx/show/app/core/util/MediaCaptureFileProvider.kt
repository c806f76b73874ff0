package com.dx.show.app.core.util

import androidx.core.content.FileProvider
import app.resources.FileProviderPaths

/** 媒体捕获共享文件提供者。 */
class MediaCaptureFileProvider :
    FileProvider(FileProviderPaths.filePaths)
