// Stand-in for the Aliyun short-video SDK's compose factory (host).
package com.aliyun.svideosdk.editor.impl;

public final class AliyunComposeFactory {
    private AliyunComposeFactory() {}

    public static AliyunVodCompose createAliyunVodCompose() { return new AliyunVodCompose(); }
}
