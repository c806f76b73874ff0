// Stand-in for UGCKit (Tencent short-video UI module over the licensed native editor, host): the motion effects marked.
package com.tencent.qcloud.ugckit.module.effect.motion;

import java.util.ArrayList;
import java.util.List;

public class TCMotionViewInfoManager {
    private static final TCMotionViewInfoManager INSTANCE = new TCMotionViewInfoManager();
    private final List<Object> markInfoList = new ArrayList<>();

    public static TCMotionViewInfoManager getInstance() { return INSTANCE; }

    public List<Object> getMarkInfoList() { return markInfoList; }
}
