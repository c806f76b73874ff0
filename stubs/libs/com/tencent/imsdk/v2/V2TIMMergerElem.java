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

    public void downloadMergerMessage(V2TIMValueCallback<List<V2TIMMessage>> callback) {
        IMStore.get().succeed(callback, new ArrayList<>(messages));
    }
}
