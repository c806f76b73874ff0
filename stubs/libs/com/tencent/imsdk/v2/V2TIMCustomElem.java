// Stand-in for the Tencent IM SDK (V2TIM): a custom element.
package com.tencent.imsdk.v2;

public class V2TIMCustomElem {
    byte[] data;
    String description;
    byte[] extension;

    public V2TIMCustomElem() {}

    public byte[] getData() { return data; }
    public void setData(byte[] data) { this.data = data; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public byte[] getExtension() { return extension; }
    public void setExtension(byte[] extension) { this.extension = extension; }
}
