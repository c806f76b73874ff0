// Stand-in for LiteAV UGC's video editor (native, licensed): cuts and thumbnails are kept and read through
// MediaMetadataRetriever; processing and generating report a refused licence, as the licence service refuses.
package com.tencent.ugc;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

public class TXVideoEditer {
    public interface TXVideoGenerateListener {
        void onGenerateProgress(float progress);

        void onGenerateComplete(TXVideoEditConstants.TXGenerateResult result);
    }

    public interface TXVideoProcessListener {
        void onProcessProgress(float progress);

        void onProcessComplete(TXVideoEditConstants.TXGenerateResult result);
    }

    public interface TXVideoPreviewListener {
        void onPreviewProgress(int timeMs);

        void onPreviewFinished();
    }

    public interface TXThumbnailListener {
        void onThumbnail(int index, long timeMs, Bitmap bitmap);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private String videoPath;
    private long cutStartMs;
    private long cutEndMs;
    private int renderRotation;
    private TXVideoEditConstants.TXThumbnail thumbnail;
    private TXThumbnailListener thumbnailListener;
    private TXVideoProcessListener processListener;
    private TXVideoGenerateListener generateListener;

    public TXVideoEditer(Context context) {}

    /** 0 when the file is there, else -1. */
    public int setVideoPath(String path) {
        videoPath = path;
        return path != null && new java.io.File(path).isFile() ? 0 : -1;
    }

    public void setCutFromTime(long startMs, long endMs) {
        cutStartMs = startMs;
        cutEndMs = endMs;
    }

    public void setRenderRotation(int rotation) { renderRotation = rotation; }

    public void setThumbnail(TXVideoEditConstants.TXThumbnail thumbnail) { this.thumbnail = thumbnail; }

    public void setThumbnailListener(TXThumbnailListener listener) { thumbnailListener = listener; }

    public void setVideoProcessListener(TXVideoProcessListener listener) { processListener = listener; }

    public void setVideoGenerateListener(TXVideoGenerateListener listener) { generateListener = listener; }

    /** No preview is rendered here, so the listener is never called. */
    public void setTXVideoPreviewListener(TXVideoPreviewListener listener) {}

    /** Frames spread evenly over the video, taken on a worker thread and delivered on the main thread. */
    public void getThumbnail(int count, int width, int height, boolean fast, TXThumbnailListener listener) {
        String path = videoPath;
        new Thread(() -> {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                long duration = d == null ? 0 : Long.parseLong(d);
                for (int i = 0; i < count; i++) {
                    // The fast flag is ignored. Example: count 5 over a 10000 ms video gives
                    // frames at 0, 2500, 5000, 7500 and 10000 ms; count 1 gives one frame at 0.
                    long timeMs = count <= 1 ? 0 : duration * i / (count - 1);
                    Bitmap frame = retriever.getFrameAtTime(timeMs * 1000);
                    Bitmap scaled = frame == null ? null : Bitmap.createScaledBitmap(frame, width, height, true);
                    int index = i;
                    main.post(() -> listener.onThumbnail(index, timeMs, scaled));
                }
            } catch (RuntimeException ignored) {
                // unreadable video: no thumbnails
            } finally {
                try { retriever.release(); } catch (Exception ignored) { }
            }
        }).start();
    }

    /**
     * Delivers no thumbnails to the listener from setThumbnailListener, which the real
     * processVideo feeds as it works; only a process listener set before the call is told
     * anything.
     */
    public void processVideo() {
        TXVideoProcessListener l = processListener;
        if (l != null) main.post(() -> l.onProcessComplete(refused()));
    }

    public void generateVideo(int videoCompressed, String videoOutputPath) {
        TXVideoGenerateListener l = generateListener;
        if (l != null) main.post(() -> l.onGenerateComplete(refused()));
    }

    /**
     * Does nothing here; the real editor stops a running generation.
     */
    public void cancel() {}

    /**
     * Does nothing here; the real editor frees its native resources.
     */
    public void release() {}

    private static TXVideoEditConstants.TXGenerateResult refused() {
        TXVideoEditConstants.TXGenerateResult r = new TXVideoEditConstants.TXGenerateResult();
        r.retCode = TXVideoEditConstants.GENERATE_RESULT_LICENCE_VERIFICATION_FAILED;
        r.descMsg = "licence verification failed";
        return r;
    }
}
