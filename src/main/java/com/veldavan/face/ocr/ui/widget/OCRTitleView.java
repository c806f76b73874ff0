/*
 * Builds the OCR action bar: its back button forwards clicks to a listener stored through
 * setOnClickListener. In the constructor, a UI listener from DTFOcrFacade.ocrListener can move the
 * button to the right and swap its icon resource, and then a bitmap from OCRCustomConfigUtil, when
 * one exists, overrides that icon. An exception during this customization is recorded through
 * RecordService and swallowed, leaving the default bar.
 */
package com.veldavan.face.ocr.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.veldavan.face.api.IDTUIListener;
import com.veldavan.face.log.RecordService;
import com.veldavan.face.ocr.OCRCustomConfigUtil;
import com.veldavan.face.ocr.R;
import com.veldavan.face.ocr.api.IDTOCRContentFragment;
import com.veldavan.face.ocr.verify.DTFOcrFacade;
import com.veldavan.face.verify.IOcrResultCallback;

import ocrverify.OcrBaseView;

public class OCRTitleView extends OcrBaseView implements IDTOCRContentFragment.ITitleView {

    /**
     * Read at click time, so it can be set or replaced at any point after construction.
     */
    public View.OnClickListener backClickListener;

    public OCRTitleView(Context context, AttributeSet attrs) {
        super(context,attrs);
        // Not checked for null, unlike backIcon, so the layout must contain this view or
        // construction throws NullPointerException.
        FrameLayout backButton = findViewById(R.id.ocr_comm_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backClickListener != null) {
                    // The listener is given null, not the clicked view.
                    backClickListener.onClick(null);
                }
            }
        });

        // Everything in this block is optional styling; on any exception the button keeps its
        // default position and icon.
        try {
            View backIcon = findViewById(R.id.ocr_comm_back_icon);
            IOcrResultCallback ocrListener = DTFOcrFacade.ocrListener;
            IDTUIListener uiCustomListener = ocrListener != null ? ocrListener.getUiCustomListener() : null;
            if (uiCustomListener != null){
                //关闭按钮是否放在左边，否则放到右边
                boolean isScanCloseLeft = uiCustomListener.onIsPageScanCloseImageLeft();
                if (!isScanCloseLeft) {
                    // The cast needs the back button's parent to be a FrameLayout; otherwise the
                    // ClassCastException lands in the catch below.
                    FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) backButton.getLayoutParams();
                    frameParams.gravity = Gravity.RIGHT;
                    backButton.setLayoutParams(frameParams);
                }

                int pageScanCloseIcon = uiCustomListener.onPageScanCloseImage();
                // Only a positive resource ID replaces the icon: an ImageView gets it as its
                // image, and any other view gets it as its background.
                if (backIcon != null && pageScanCloseIcon > 0){
                    if (backIcon instanceof ImageView){
                        ((ImageView)backIcon).setImageResource(pageScanCloseIcon);
                    } else {
                        backIcon.setBackgroundResource(pageScanCloseIcon);
                    }
                }
            }

            // This runs after the resource icon, so a config bitmap takes precedence over it.
            if (backIcon != null){
                Bitmap infoExitBitmap = OCRCustomConfigUtil.getOCRInfoExitIcon();
                if (infoExitBitmap != null && backIcon instanceof ImageView){
                    ((ImageView)backIcon).setImageBitmap(infoExitBitmap);
                }
            }




        } catch (Exception e) {
            // The stack trace is recorded as an event instead of being rethrown, so construction
            // still finishes.
            RecordService.getInstance().recordEvent(4, "ocrTitleInitEx", "errMsg", Log.getStackTraceString(e));
        }

    }

    @Override
    public int getLayoutID() {
        return R.layout.dtf_ocr_section_layout_action_bar;
    }

    @Override
    public void setOnClickListener(View.OnClickListener backClickListener) {
        // Stores the listener instead of registering it on this view; the back button handler
        // calls it on each click.
        this.backClickListener = backClickListener;
    }
}
