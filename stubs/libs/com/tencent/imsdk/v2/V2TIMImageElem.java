// Stand-in for the Tencent IM SDK (V2TIM): an image element.
package com.tencent.imsdk.v2;

public class V2TIMImageElem {
    String path;

    public V2TIMImageElem() {}

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
}
