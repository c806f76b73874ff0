// Stand-in for LiteAV's player cache helper: clearing the online cache deletes that folder's files.
package com.tencent.liteav.thumbplayer;

import android.content.Context;

import java.io.File;

public final class ThumbMediaPlayer {
    private ThumbMediaPlayer() {}

    public static boolean clearAllOnlineCache(Context context, String cacheDir) {
        if (cacheDir == null) return false;
        return delete(new File(cacheDir));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        boolean ok = true;
        if (children != null) for (File c : children) ok &= delete(c);
        return (!file.exists() || file.delete()) && ok;
    }
}
