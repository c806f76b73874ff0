// Stand-in for LiteAV's global player settings (cache folder and size).
package com.tencent.rtmp;

public final class TXPlayerGlobalSetting {
    private static String cacheFolderPath;
    private static int maxCacheSizeMb;

    private TXPlayerGlobalSetting() {}

    public static void setCacheFolderPath(String path) { cacheFolderPath = path; }

    public static void setMaxCacheSize(int sizeMb) { maxCacheSizeMb = sizeMb; }

    public static String getCacheFolderPath() { return cacheFolderPath; }
}
