// Stand-in for TUIRoomEngine's battle definitions (host).
package com.tencent.cloud.tuikit.engine.extension;

public class TUILiveBattleManager {
    public static class BattleConfig {
        public int duration;
        public boolean needResponse = true;
        public String extensionInfo = "";
    }
}
