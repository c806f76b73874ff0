// Stand-in for the Tencent Cloud credentials type (COS, host).
package com.tencent.qcloud.core.auth;

public interface QCloudLifecycleCredentials {
    String getSecretId();
}
