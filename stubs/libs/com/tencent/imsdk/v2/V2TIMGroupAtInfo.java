// Stand-in for the Tencent IM SDK (V2TIM): an @ mention in a group conversation.
package com.tencent.imsdk.v2;

public class V2TIMGroupAtInfo {
    long seq;
    int atType;

    public V2TIMGroupAtInfo() {}

    public long getSeq() { return seq; }
    public void setSeq(long seq) { this.seq = seq; }

    public int getAtType() { return atType; }
    public void setAtType(int atType) { this.atType = atType; }
}
