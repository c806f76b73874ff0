// Stand-in for UGCKit (Tencent short-video UI module over the licensed native editor, host): the chosen filter.
package com.tencent.qcloud.ugckit.module.effect.filter;

public class TCStaticFilterViewInfoManager {
    private static final TCStaticFilterViewInfoManager INSTANCE = new TCStaticFilterViewInfoManager();
    private int currentPosition;

    public static TCStaticFilterViewInfoManager getInstance() { return INSTANCE; }

    public int getCurrentPosition() { return currentPosition; }
}
