// Stand-in for the Tencent COS transfer manager: starts one COSXMLUploadTask an upload.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.model.CosXmlRequest;

public class TransferManager {
    private final CosXmlService service;

    public TransferManager(CosXmlService service, TransferConfig config) { this.service = service; }

    public COSXMLUploadTask upload(String bucket, String cosPath, String srcPath, String uploadId) {
        return new COSXMLUploadTask(service, new CosXmlRequest(bucket, cosPath), srcPath);
    }
}
