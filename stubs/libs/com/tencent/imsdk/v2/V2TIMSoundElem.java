// Stand-in for the Tencent IM SDK (V2TIM): a voice element (local file).
package com.tencent.imsdk.v2;

public class V2TIMSoundElem {
    String path;
    String uuid;
    int dataSize;
    int duration;

    public V2TIMSoundElem() {}

    public String getPath() { return path; }
    public String getUUID() { return uuid; }
    public int getDataSize() { return dataSize; }
    public int getDuration() { return duration; }

    /** The stand-in keeps media on this device, so the URL is the local file's. */
    public void getUrl(V2TIMValueCallback<String> callback) {
        IMStore.get().succeed(callback, path == null ? null : "file://" + path);
    }

    public void downloadSound(String path, V2TIMDownloadCallback callback) {
        IMStore.get().copyLocal(this.path, path, callback);
    }
}
