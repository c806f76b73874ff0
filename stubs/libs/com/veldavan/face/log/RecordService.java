// Stand-in (HOST) for the vendor face/OCR verification SDK whose views sit in com/veldavan/face (no
// served artifact): only the members those views call.
package com.veldavan.face.log;

import android.util.Log;

/** Event log of the SDK; the stand-in writes events to logcat. */
public final class RecordService {
    private static final RecordService INSTANCE = new RecordService();

    public static RecordService getInstance() {
        return INSTANCE;
    }

    public void recordEvent(int level, String event, String... keyValues) {
        StringBuilder line = new StringBuilder(event);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            line.append(" ").append(keyValues[i]).append("=").append(keyValues[i + 1]);
        }
        Log.println(level >= 4 ? Log.WARN : Log.INFO, "RecordService", line.toString());
    }
}
