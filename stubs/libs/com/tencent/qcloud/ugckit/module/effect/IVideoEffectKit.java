// Stand-in for UGCKit (Tencent short-video UI module over the licensed native editor, host): effect panel callbacks.
package com.tencent.qcloud.ugckit.module.effect;

public interface IVideoEffectKit {
    interface OnVideoEffectListener {
        void onEffectApply();

        void onEffectCancel();
    }
}
