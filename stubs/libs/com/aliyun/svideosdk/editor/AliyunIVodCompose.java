// Stand-in for the Aliyun short-video SDK's VOD upload interface (host).
package com.aliyun.svideosdk.editor;

import android.content.Context;

public interface AliyunIVodCompose {
    int init(Context context);

    int uploadVideoWithVod(String videoPath, String title, String coverPath, AliyunIVodUploadCallBack callback);

    int uploadImageWithVod(String imagePath, String title, String coverPath, AliyunIVodUploadCallBack callback);

    int refreshWithUploadAuth(String uploadAuth);

    int cancelUpload();

    void release();

    interface AliyunIVodUploadCallBack {
        void onUploadSucceed();

        void onUploadFailed(String code, String message);

        void onUploadProgress(long uploadedSize, long totalSize);

        void onUploadRetry(String code, String message);

        void onUploadRetryResume();

        void onUploadTokenExpired();
    }
}
