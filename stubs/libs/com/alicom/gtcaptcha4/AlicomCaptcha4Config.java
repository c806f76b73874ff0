// Stand-in for the captcha SDK's settings (host).
package com.alicom.gtcaptcha4;

public class AlicomCaptcha4Config {
    final boolean debug;
    final int timeOut;
    final boolean canceledOnTouchOutside;

    private AlicomCaptcha4Config(Builder b) {
        debug = b.debug;
        timeOut = b.timeOut;
        canceledOnTouchOutside = b.canceledOnTouchOutside;
    }

    public static class Builder {
        private boolean debug;
        private int timeOut;
        private boolean canceledOnTouchOutside;

        public Builder setDebug(boolean debug) { this.debug = debug; return this; }
        public Builder setTimeOut(int timeOut) { this.timeOut = timeOut; return this; }
        public Builder setCanceledOnTouchOutside(boolean cancel) { canceledOnTouchOutside = cancel; return this; }
        public AlicomCaptcha4Config build() { return new AlicomCaptcha4Config(this); }
    }
}
