// Stand-in for TUICore's offline push ext info (serialised into a push's ext).
package com.tencent.qcloud.tuicore.push;

import com.google.gson.annotations.SerializedName;

public class OfflinePushExtInfo {
    @SerializedName("entity")
    public OfflinePushExtBusinessInfo businessInfo = new OfflinePushExtBusinessInfo();
}
