// Stand-in for the face verification SDK's response (host).
package com.alipay.face.api;

public class ZIMResponse {
    public int code;
    public String reason;
    public String msg;
}
