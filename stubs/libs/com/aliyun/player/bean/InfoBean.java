// Stand-in for the Aliyun player's info event (host).
package com.aliyun.player.bean;

public class InfoBean {
    InfoCode code = InfoCode.Unknown;
    long extraValue;

    public InfoCode getCode() { return code; }
    public long getExtraValue() { return extraValue; }
}
