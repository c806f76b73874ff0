// Stand-in (HOST) for the vendor face/OCR verification SDK whose views sit in com/veldavan/face (no
// served artifact): only the members those views call.
package com.veldavan.face.ocr.ui.custom;

import android.content.Context;

/** Colours of the OCR dialogs. With nothing configured each getter resolves its default colour resource. */
public class DocConfig {
    private static int color(Context context, int defaultColorRes) {
        return context == null ? 0 : context.getColor(defaultColorRes);
    }

    public int getDialogIdentifyFailTitleColor(Context context, int defaultColorRes) {
        return color(context, defaultColorRes);
    }

    public int getTakeRequestTitleColor(Context context, int defaultColorRes) {
        return color(context, defaultColorRes);
    }

    public int getDialogIdentifyFailTxtColor(Context context, int defaultColorRes) {
        return color(context, defaultColorRes);
    }

    public int getDialogIdentifyFailHintColor(Context context, int defaultColorRes) {
        return color(context, defaultColorRes);
    }

    public int getDialogIdentifyFailConfirmColor(Context context, int defaultColorRes) {
        return color(context, defaultColorRes);
    }
}
