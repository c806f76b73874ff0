// Stand-in for UGCKit (Tencent short-video UI module over the licensed native editor, host): the chosen time effect.
package com.tencent.qcloud.ugckit.module.effect.time;

public class TCTimeViewInfoManager {
    private static final TCTimeViewInfoManager INSTANCE = new TCTimeViewInfoManager();
    private int currentEffect = -1;

    public static TCTimeViewInfoManager getInstance() { return INSTANCE; }

    public int getCurrentEffect() { return currentEffect; }
}
