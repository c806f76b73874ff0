// Stand-in for UGCKit (Tencent short-video UI module over the licensed native editor, host): asks the app for subtitle text.
package com.tencent.qcloud.ugckit.module.effect.bubble;

public interface SubtitleInputListener {
    void onInputRequested(String text, Callback callback);

    interface Callback {
        void onInputSure(String text);

        void onInputCancel();
    }
}
