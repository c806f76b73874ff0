package com.dx.show.app.core.util

/** A video whose frame Glide decodes (the model [VideoCoverLoader] loads and [VideoFrameDecoder] decodes). */
data class VideoSource(val videoUrl: String)
