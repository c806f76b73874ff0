// Stand-in for UGCKit (Tencent short-video UI module over the licensed native editor, host): the editor view (preview stays still: no decoder here).
package com.tencent.qcloud.ugckit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.qcloud.ugckit.module.PlayerManagerKit;
import com.tencent.qcloud.ugckit.module.editer.IVideoEditKit;

public class UGCKitVideoEdit extends FrameLayout {
    private IVideoEditKit.OnEditListener editListener;
    private Runnable completeRequested;

    public UGCKitVideoEdit(Context context) { super(context); }

    public UGCKitVideoEdit(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setOnVideoEditListener(IVideoEditKit.OnEditListener listener) { editListener = listener; }

    /** Called when the user taps the editor's done button. */
    public void setOnCompleteRequested(Runnable action) { completeRequested = action; }

    public void initPlayer() {}

    public void start() { PlayerManagerKit.getInstance().startPlay(); }

    public void stop() { PlayerManagerKit.getInstance().stopPlay(); }

    public void release() {
        stop();
        editListener = null;
        completeRequested = null;
    }
}
