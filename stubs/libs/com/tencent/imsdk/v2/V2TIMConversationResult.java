// Stand-in for the Tencent IM SDK (V2TIM): a page of conversations.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMConversationResult {
    long nextSeq;
    boolean isFinished;
    List<V2TIMConversation> conversationList;

    public V2TIMConversationResult() {}

    public long getNextSeq() { return nextSeq; }
    public void setNextSeq(long nextSeq) { this.nextSeq = nextSeq; }

    public boolean isFinished() { return isFinished; }
    public void setFinished(boolean isFinished) { this.isFinished = isFinished; }

    public List<V2TIMConversation> getConversationList() { return conversationList; }
    public void setConversationList(List<V2TIMConversation> conversationList) { this.conversationList = conversationList; }
}
