// Stand-in for the Aliyun live pusher's constants (host): licence check results.
package com.alivc.live.pusher;

public final class AlivcLivePushConstants {
    private AlivcLivePushConstants() {}

    public enum AlivcLiveLicenseCheckResultCode {
        AlivcLiveLicenseCheckResultCodeSuccess,
        AlivcLiveLicenseCheckResultCodeInvalid
    }
}
