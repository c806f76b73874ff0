// Stand-in for UGCKit (Tencent short-video UI module over the licensed native editor, host): the stickers added.
package com.tencent.qcloud.ugckit.module.effect.paster;

import java.util.ArrayList;
import java.util.List;

public class TCPasterViewInfoManager {
    private static final TCPasterViewInfoManager INSTANCE = new TCPasterViewInfoManager();
    private final List<Object> infos = new ArrayList<>();

    public static TCPasterViewInfoManager getInstance() { return INSTANCE; }

    public int getSize() { return infos.size(); }
}
