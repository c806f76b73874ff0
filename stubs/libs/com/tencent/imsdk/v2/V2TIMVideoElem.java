// Stand-in for the Tencent IM SDK (V2TIM): a video element (local files).
package com.tencent.imsdk.v2;

public class V2TIMVideoElem {
    String videoPath;
    String snapshotPath;
    int duration;

    public V2TIMVideoElem() {}

    public String getVideoPath() { return videoPath; }
    public String getSnapshotPath() { return snapshotPath; }
    public int getDuration() { return duration; }

    public void getVideoUrl(V2TIMValueCallback<String> callback) {
        IMStore.get().succeed(callback, videoPath == null ? null : "file://" + videoPath);
    }

    public void getSnapshotUrl(V2TIMValueCallback<String> callback) {
        IMStore.get().succeed(callback, snapshotPath == null ? null : "file://" + snapshotPath);
    }
}
