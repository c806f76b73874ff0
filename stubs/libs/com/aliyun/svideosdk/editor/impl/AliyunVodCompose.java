// Stand-in for the Aliyun short-video SDK's VOD uploader (licensed service, host): the SDK's licence is never
// registered on this host, so init refuses and no upload starts.
package com.aliyun.svideosdk.editor.impl;

import android.content.Context;

import com.aliyun.svideosdk.AlivcSdkCore;
import com.aliyun.svideosdk.editor.AliyunIVodCompose;

public class AliyunVodCompose implements AliyunIVodCompose {
    public static final int ERROR_NOT_INITIALIZED = -10002;

    AliyunVodCompose() {}

    public int init(Context context) { return AlivcSdkCore.ERROR_LICENSE_INVALID; }

    public int uploadVideoWithVod(String videoPath, String title, String coverPath, AliyunIVodUploadCallBack callback) {
        return ERROR_NOT_INITIALIZED;
    }

    public int uploadImageWithVod(String imagePath, String title, String coverPath, AliyunIVodUploadCallBack callback) {
        return ERROR_NOT_INITIALIZED;
    }

    public int refreshWithUploadAuth(String uploadAuth) { return ERROR_NOT_INITIALIZED; }

    public int cancelUpload() { return 0; }

    public void release() {}
}
