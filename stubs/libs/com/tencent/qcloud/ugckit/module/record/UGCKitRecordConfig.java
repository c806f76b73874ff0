// Stand-in for UGCKit (Tencent short-video UI module over the licensed native editor, host): the recorder's settings.
package com.tencent.qcloud.ugckit.module.record;

public class UGCKitRecordConfig {
    private static final UGCKitRecordConfig INSTANCE = new UGCKitRecordConfig();
    public int mResolution;
    public int mFPS;
    public int mMinDuration;
    public int mMaxDuration;
    public boolean mIsNeedEdit;

    public static UGCKitRecordConfig getInstance() { return INSTANCE; }

    public void clear() {
        mResolution = 0;
        mFPS = 0;
        mMinDuration = 0;
        mMaxDuration = 0;
        mIsNeedEdit = true;
    }
}
