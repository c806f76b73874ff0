// Stand-in for TIMPush's pushed message.
package com.tencent.qcloud.tim.push;

public class TIMPushMessage {
    private String messageID;
    private String title;
    private String desc;
    private String ext;

    public String getMessageID() { return messageID; }
    public void setMessageID(String messageID) { this.messageID = messageID; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getExt() { return ext; }
    public void setExt(String ext) { this.ext = ext; }
}
