// Stand-in for the Tencent Cloud credential provider base (COS, host).
package com.tencent.qcloud.core.auth;

public abstract class BasicLifecycleCredentialProvider {
    protected abstract QCloudLifecycleCredentials fetchNewCredentials() throws Exception;

    public QCloudLifecycleCredentials getCredentials() throws Exception { return fetchNewCredentials(); }
}
