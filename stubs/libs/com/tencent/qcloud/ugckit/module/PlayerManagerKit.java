// Stand-in for UGCKit (Tencent short-video UI module over the licensed native editor, host): the preview player (no decoder here: it stays stopped).
package com.tencent.qcloud.ugckit.module;

public class PlayerManagerKit {
    public static final int STATE_NONE = 0;
    public static final int STATE_PLAY = 1;
    public static final int STATE_RESUME = 2;
    public static final int STATE_PAUSE = 3;
    public static final int STATE_STOP = 4;

    private static final PlayerManagerKit INSTANCE = new PlayerManagerKit();
    private int currentState = STATE_NONE;

    public static PlayerManagerKit getInstance() { return INSTANCE; }

    public int getCurrentState() { return currentState; }

    public void startPlay() { currentState = STATE_STOP; }

    public void stopPlay() { currentState = STATE_STOP; }

    public void removeAllPreviewListener() {}

    public void removeAllPlayStateListener() {}
}
