// Stand-in for the Tencent COS transfer settings (host).
package com.tencent.cos.xml.transfer;

public class TransferConfig {
    private TransferConfig() {}

    public static class Builder {
        public TransferConfig build() { return new TransferConfig(); }
    }
}
