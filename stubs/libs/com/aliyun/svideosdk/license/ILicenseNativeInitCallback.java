// Stand-in for the Aliyun short-video SDK's licence registration callback (host).
package com.aliyun.svideosdk.license;

public interface ILicenseNativeInitCallback {
    void onSuccess(String licenseCode, long startTimeSec, long expireTimeSec, long version);

    void onError(int errorCode, String errorMsg);
}
