// Stand-in for UGCKit (Tencent short-video UI module over the licensed native editor, host): the outcome of a record, cut or edit.
package com.tencent.qcloud.ugckit.basic;

public class UGCKitResult {
    public int errorCode;
    public String descMsg;
    public String outputPath;
    public String coverPath;
}
