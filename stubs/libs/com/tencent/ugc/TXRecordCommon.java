// Stand-in for LiteAV UGC's recording definitions.
package com.tencent.ugc;

import android.graphics.Bitmap;

public class TXRecordCommon {
    public interface ITXSnapshotListener {
        void onSnapshot(Bitmap bmp);
    }
}
