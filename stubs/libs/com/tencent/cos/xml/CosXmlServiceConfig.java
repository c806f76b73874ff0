// Stand-in for the Tencent COS client settings (host).
package com.tencent.cos.xml;

public class CosXmlServiceConfig {
    public final String region;
    public final boolean https;

    private CosXmlServiceConfig(Builder b) {
        region = b.region;
        https = b.https;
    }

    public static class Builder {
        private String region;
        private boolean https = true;
        private boolean debuggable;

        public Builder setRegion(String region) { this.region = region; return this; }
        public Builder isHttps(boolean https) { this.https = https; return this; }
        /**
         * Stored but never read in this stub; the COS SDK turns on debug logging with it.
         */
        public Builder setDebuggable(boolean debuggable) { this.debuggable = debuggable; return this; }
        public CosXmlServiceConfig builder() { return new CosXmlServiceConfig(this); }
    }
}
