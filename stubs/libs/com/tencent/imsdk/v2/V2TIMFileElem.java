// Stand-in for the Tencent IM SDK (V2TIM): a file element.
package com.tencent.imsdk.v2;

public class V2TIMFileElem {
    String path;
    String fileName;
    int fileSize;
    String uuid;

    public V2TIMFileElem() {}

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }

    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }

    public int getFileSize() { return fileSize; }
    public void setFileSize(int fileSize) { this.fileSize = fileSize; }

    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
}
