// Stand-in for UGCKit (Tencent short-video UI module over the licensed native editor, host): the shared editor session (editor, video info, cut range, thumbnails).
package com.tencent.qcloud.ugckit.module.effect;

import android.graphics.Bitmap;

import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;

import java.util.ArrayList;
import java.util.List;

public class VideoEditerSDK {
    private static final VideoEditerSDK INSTANCE = new VideoEditerSDK();
    private TXVideoEditer editer;
    private String videoPath;
    private TXVideoEditConstants.TXVideoInfo txVideoInfo;
    private long cutterStartTime;
    private long cutterEndTime;
    private final List<Bitmap> thumbnails = new ArrayList<>();

    public static VideoEditerSDK getInstance() { return INSTANCE; }

    public void attachEditor(TXVideoEditer editer, String videoPath, TXVideoEditConstants.TXVideoInfo info) {
        this.editer = editer;
        this.videoPath = videoPath;
        this.txVideoInfo = info;
        resetDuration();
    }

    public void detachEditor(TXVideoEditer editer) {
        if (this.editer == editer) this.editer = null;
    }

    public TXVideoEditer getEditer() { return editer; }

    public TXVideoEditConstants.TXVideoInfo getTxVideoInfo() { return txVideoInfo; }

    public long getVideoDuration() { return txVideoInfo == null ? 0 : txVideoInfo.duration; }

    public void setCutterStartTime(long startMs, long endMs) {
        cutterStartTime = startMs;
        cutterEndTime = endMs;
        if (editer != null) editer.setCutFromTime(startMs, endMs);
    }

    public long getCutterStartTime() { return cutterStartTime; }

    public long getCutterEndTime() { return cutterEndTime; }

    public void resetDuration() { setCutterStartTime(0, getVideoDuration()); }

    public void addThumbnailBitmap(long timeMs, Bitmap bitmap) { if (bitmap != null) thumbnails.add(bitmap); }

    public List<Bitmap> getThumbnails() { return thumbnails; }

    public void clearThumbnails() { thumbnails.clear(); }

    public void clear() {
        editer = null;
        videoPath = null;
        txVideoInfo = null;
        cutterStartTime = 0;
        cutterEndTime = 0;
        thumbnails.clear();
    }
}
