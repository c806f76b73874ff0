// Stand-in for the Tencent IM SDK (V2TIM): a merged-forward element holding its messages.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMMergerElem {
    String title;
    List<String> abstractList = new ArrayList<>();
    List<V2TIMMessage> messages = new ArrayList<>();

    public V2TIMMergerElem() {}

    public String getTitle() { return title; }
    public List<String> getAbstractList() { return abstractList; }
    public boolean isLayersOverLimit() { return false; }

    /** The merged messages as the downloading account sees them: its own ones are self, the others not. */
    public void downloadMergerMessage(V2TIMValueCallback<List<V2TIMMessage>> callback) {
        List<V2TIMMessage> copies = new ArrayList<>();
        for (V2TIMMessage sent : messages) {
            V2TIMMessage m = V2TIMManager.getMessageManager().createForwardMessage(sent);
            m.msgID = sent.msgID;
            m.timestamp = sent.timestamp;
            m.sender = sent.sender;
            m.nickName = sent.nickName;
            m.nameCard = sent.nameCard;
            m.faceUrl = sent.faceUrl;
            m.status = sent.status;
            m.isSelf = sent.sender != null && sent.sender.equals(IMStore.get().loginUser);
            copies.add(m);
        }
        IMStore.get().succeed(callback, copies);
    }
}
