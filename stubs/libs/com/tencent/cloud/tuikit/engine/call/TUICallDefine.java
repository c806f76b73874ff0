// Stand-in for the call engine's definitions (native RTC, host).
package com.tencent.cloud.tuikit.engine.call;

public class TUICallDefine {
    public enum MediaType { Unknown, Audio, Video }

    public enum Role { None, Caller, Called }

    public enum Scene { GROUP_CALL, MULTI_CALL, SINGLE_CALL }

    public enum Status { None, Waiting, Accept }
}
