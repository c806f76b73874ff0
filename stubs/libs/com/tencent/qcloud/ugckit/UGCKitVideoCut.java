// Stand-in for UGCKit (Tencent short-video UI module over the licensed native editor, host): the cutter view with its range bar and preview.
package com.tencent.qcloud.ugckit;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.tencent.qcloud.ugckit.module.cut.IVideoCutKit;
import com.tencent.qcloud.ugckit.module.effect.VideoEditerSDK;
import com.tencent.ugc.TXVideoEditConstants;

import java.util.ArrayList;
import java.util.List;

public class UGCKitVideoCut extends FrameLayout {
    /** The range bar: the video's thumbnails and the chosen range. */
    public static class VideoCutLayout extends FrameLayout {
        private final List<Bitmap> thumbnails = new ArrayList<>();
        private TXVideoEditConstants.TXVideoInfo videoInfo;

        public VideoCutLayout(Context context) { super(context); }

        public void setVideoInfo(TXVideoEditConstants.TXVideoInfo info) { videoInfo = info; }

        public void restoreSelection(long startMs, long endMs) { VideoEditerSDK.getInstance().setCutterStartTime(startMs, endMs); }

        public void addBitmap(int index, Bitmap bitmap) { thumbnails.add(bitmap); }

        public void addThumbnail(int index, Bitmap bitmap) { thumbnails.add(bitmap); }
    }

    /** The preview above the range bar. */
    public static class VideoPlayLayout extends FrameLayout {
        public VideoPlayLayout(Context context) { super(context); }

        public void initPlayerLayout() {}
    }

    private final VideoCutLayout videoCutLayout;
    private final VideoPlayLayout videoPlayLayout;
    /**
     * Never called by this stub, so neither a finished cut nor a cancel is ever reported to the
     * app.
     */
    private IVideoCutKit.OnCutListener cutListener;
    private int videoRotation;

    public UGCKitVideoCut(Context context) {
        super(context);
        videoPlayLayout = new VideoPlayLayout(context);
        videoCutLayout = new VideoCutLayout(context);
        addView(videoPlayLayout);
        addView(videoCutLayout);
    }

    public VideoCutLayout getVideoCutLayout() { return videoCutLayout; }
    public VideoPlayLayout getVideoPlayLayout() { return videoPlayLayout; }
    public void setOnCutListener(IVideoCutKit.OnCutListener listener) { cutListener = listener; }
    public void setVideoRotation(int rotation) { videoRotation = rotation; }
    public int getVideoRotation() { return videoRotation; }
    /**
     * Empty: no preview plays here, unlike the real cutter.
     */
    public void startPlay() {}

    public void release() { cutListener = null; }
}
