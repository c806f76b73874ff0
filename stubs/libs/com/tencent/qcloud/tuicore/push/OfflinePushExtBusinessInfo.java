// Stand-in for TUICore's offline push business info (the "entity" of a push's ext JSON).
package com.tencent.qcloud.tuicore.push;

public class OfflinePushExtBusinessInfo {
    public int version = 1;
    public int chatType;
    public int chatAction = 1;
    public String senderId;
    public String senderNickName;
    public String faceUrl;
}
