// Stand-in for the Tencent COS server-side error (host).
package com.tencent.cos.xml.exception;

public class CosXmlServiceException extends Exception {
    public CosXmlServiceException(String message) { super(message); }
}
