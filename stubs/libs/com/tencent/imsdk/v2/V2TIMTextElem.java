// Stand-in for the Tencent IM SDK (V2TIM): a text element.
package com.tencent.imsdk.v2;

public class V2TIMTextElem {
    String text;

    public V2TIMTextElem() {}

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
}
