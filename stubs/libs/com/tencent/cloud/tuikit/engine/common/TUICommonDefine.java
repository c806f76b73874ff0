// Stand-in for TUIRoomEngine's common definitions (native RTC engine, host).
package com.tencent.cloud.tuikit.engine.common;

public class TUICommonDefine {
    /**
     * Only seven of the engine's error codes are defined here; the engine's own enum has many
     * more.
     */
    public enum Error {
        SUCCESS(0),
        FAILED(-1),
        INVALID_PARAMETER(-1001),
        SDK_NOT_INITIALIZED(-1002),
        PERMISSION_DENIED(-1003),
        ROOM_ID_NOT_EXIST(-2100),
        ALREADY_IN_SEAT(-2301);

        public final int value;

        Error(int value) { this.value = value; }

        public int getValue() { return value; }
    }

    public enum AudioPlaybackDevice { Speakerphone, Earpiece }

    public interface Callback {
        void onSuccess();

        void onError(Error error, String message);
    }
}
