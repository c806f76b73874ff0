// Stand-in for LiteAV UGC's video info reader, over Android's MediaMetadataRetriever.
package com.tencent.ugc;

import android.content.Context;
import android.media.MediaMetadataRetriever;

/**
 * Fills duration, size, width, height, bitrate and a cover frame from Android's
 * MediaMetadataRetriever; fps and audioSampleRate always stay 0 in this stub, unlike the LiteAV
 * reader, which reports them.
 */
public final class TXVideoInfoReader {
    private static final TXVideoInfoReader INSTANCE = new TXVideoInfoReader();

    private TXVideoInfoReader() {}

    public static TXVideoInfoReader getInstance(Context context) { return INSTANCE; }

    /** Fields stay 0 when the file cannot be read. */
    public TXVideoEditConstants.TXVideoInfo getVideoFileInfo(String videoPath) {
        TXVideoEditConstants.TXVideoInfo info = new TXVideoEditConstants.TXVideoInfo();
        if (videoPath == null) return info;
        info.fileSize = new java.io.File(videoPath).length();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            info.duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            info.width = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info.height = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            info.bitrate = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            info.coverImage = retriever.getFrameAtTime(0);
        } catch (RuntimeException ignored) {
            // unreadable: the zero fields tell
        } finally {
            try { retriever.release(); } catch (Exception ignored) { }
        }
        return info;
    }

    private static long parse(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
