// Stand-in for the Aliyun player's settings (host).
package com.aliyun.player.nativeclass;

public class PlayerConfig {
    public boolean mEnableSEI;
    public boolean mEnableLocalCache = true;
}
