// Stand-in for UGCKit (Tencent short-video UI module over the licensed native editor, host): recorder callbacks.
package com.tencent.qcloud.ugckit.module.record.interfaces;

import com.tencent.qcloud.ugckit.basic.UGCKitResult;

public interface IVideoRecordKit {
    interface OnRecordListener {
        void onRecordCanceled();

        void onRecordCompleted(UGCKitResult result);
    }
}
