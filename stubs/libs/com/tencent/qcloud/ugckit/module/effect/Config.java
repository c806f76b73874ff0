// Stand-in for UGCKit (Tencent short-video UI module over the licensed native editor, host): the shared effect settings.
package com.tencent.qcloud.ugckit.module.effect;

import java.util.HashMap;
import java.util.Map;

public class Config {
    private static final Config INSTANCE = new Config();
    private final Map<String, Object> values = new HashMap<>();

    public static Config getInstance() { return INSTANCE; }

    public void clearConfig() { values.clear(); }
}
