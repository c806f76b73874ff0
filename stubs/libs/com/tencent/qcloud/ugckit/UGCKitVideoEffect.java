// Stand-in for UGCKit (Tencent short-video UI module over the licensed native editor, host): the effect panel (motion, speed, filter, sticker, subtitle).
package com.tencent.qcloud.ugckit;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.tencent.qcloud.ugckit.module.effect.IVideoEffectKit;
import com.tencent.qcloud.ugckit.module.effect.bubble.SubtitleInputListener;

public class UGCKitVideoEffect extends FrameLayout {
    private int effectType;
    private FragmentManager fragmentManager;
    private IVideoEffectKit.OnVideoEffectListener effectListener;
    private SubtitleInputListener subtitleInputListener;

    public UGCKitVideoEffect(Context context) { super(context); }

    public void setEffectType(int type) { effectType = type; }
    public void setFragmentManager(FragmentManager manager) { fragmentManager = manager; }
    public void setOnVideoEffectListener(IVideoEffectKit.OnVideoEffectListener listener) { effectListener = listener; }
    public void setSubtitleInputListener(SubtitleInputListener listener) { subtitleInputListener = listener; }

    /** Back closes the panel without applying. */
    public void backPressed() {
        if (effectListener != null) effectListener.onEffectCancel();
    }

    public void release() {
        effectListener = null;
        subtitleInputListener = null;
    }
}
