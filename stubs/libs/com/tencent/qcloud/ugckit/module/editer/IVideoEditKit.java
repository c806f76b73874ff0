// Stand-in for UGCKit (Tencent short-video UI module over the licensed native editor, host): editor callbacks.
package com.tencent.qcloud.ugckit.module.editer;

import com.tencent.qcloud.ugckit.basic.UGCKitResult;

public interface IVideoEditKit {
    interface OnEditListener {
        void onEditCanceled();

        void onEditCompleted(UGCKitResult result);
    }
}
