// Stand-in for UGCKit (Tencent short-video UI module over the licensed native editor, host): the recorder view. The camera recorder is native and licensed, so start() records nothing.
package com.tencent.qcloud.ugckit;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.qcloud.ugckit.module.record.UGCKitRecordConfig;
import com.tencent.qcloud.ugckit.module.record.interfaces.IVideoRecordKit;
import com.tencent.ugc.TXRecordCommon;

public class UGCKitVideoRecord extends FrameLayout {
    public interface DialogListener {
        void onConfirm(int message, int cancelText, int confirmText, Runnable onConfirm);

        void onGeneratingChanged(boolean generating);
    }

    /** The right-hand tool column (album button). */
    public static class RecordRightLayout extends FrameLayout {
        /**
         * Stored but never invoked: this stub lays out no album button, so taps never reach it.
         */
        private View.OnClickListener albumClickListener;

        public RecordRightLayout(Context context) { super(context); }

        public void setOnAlbumClickListener(View.OnClickListener listener) { albumClickListener = listener; }
    }

    /** The title bar (back button). */
    public static class TitleBar extends FrameLayout {
        /**
         * Also never invoked, as no back button is drawn; back reaches the app only through
         * backPressed().
         */
        private View.OnClickListener backClickListener;

        public TitleBar(Context context) { super(context); }

        public void setOnBackClickListener(View.OnClickListener listener) { backClickListener = listener; }
    }

    private final RecordRightLayout recordRightLayout;
    private final TitleBar titleBar;
    private UGCKitRecordConfig config;
    /**
     * The dialog and photo listeners are never called here, and the record listener hears only
     * onRecordCanceled, from backPressed(), never a completed recording.
     */
    private DialogListener dialogListener;
    private TXRecordCommon.ITXSnapshotListener photoListener;
    private IVideoRecordKit.OnRecordListener recordListener;
    private float micVolume = 1f;
    private boolean musicEnabled = true;

    public UGCKitVideoRecord(Context context) {
        super(context);
        titleBar = new TitleBar(context);
        recordRightLayout = new RecordRightLayout(context);
        addView(titleBar);
        addView(recordRightLayout);
    }

    public void setConfig(UGCKitRecordConfig config) { this.config = config; }
    public void onMicVolumeChanged(float volume) { micVolume = volume; }
    public void setDialogListener(DialogListener listener) { dialogListener = listener; }
    public void disableRecordMusic() { musicEnabled = false; }
    public RecordRightLayout getRecordRightLayout() { return recordRightLayout; }
    public TitleBar getTitleBar() { return titleBar; }
    public void setOnPhotoListener(TXRecordCommon.ITXSnapshotListener listener) { photoListener = listener; }
    public void setOnRecordListener(IVideoRecordKit.OnRecordListener listener) { recordListener = listener; }
    public void start() {}
    public void stop() {}
    public boolean isRecording() { return false; }

    /** Back leaves the recorder. */
    public void backPressed() {
        if (recordListener != null) recordListener.onRecordCanceled();
    }

    public void release() {
        recordListener = null;
        photoListener = null;
        dialogListener = null;
    }
}
