// Stand-in for UGCKit (Tencent short-video UI module over the licensed native editor, host): the subtitles added.
package com.tencent.qcloud.ugckit.module.effect.bubble;

import java.util.ArrayList;
import java.util.List;

public class TCBubbleViewInfoManager {
    private static final TCBubbleViewInfoManager INSTANCE = new TCBubbleViewInfoManager();
    private final List<Object> infos = new ArrayList<>();

    public static TCBubbleViewInfoManager getInstance() { return INSTANCE; }

    public int size() { return infos.size(); }
}
