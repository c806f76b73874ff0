// Stand-in for the Aliyun short-video SDK's registration settings (host).
package com.aliyun.svideosdk.common;

public class AlivcSdkConfig {}
