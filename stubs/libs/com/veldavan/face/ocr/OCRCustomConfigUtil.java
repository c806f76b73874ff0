// Stand-in (HOST) for the vendor face/OCR verification SDK whose views sit in com/veldavan/face (no
// served artifact): only the members those views call.
package com.veldavan.face.ocr;

import android.graphics.Bitmap;

import com.veldavan.face.ocr.ui.custom.DocConfig;

/** Host-configured art and colours of the OCR pages; none configured means the defaults. */
public final class OCRCustomConfigUtil {
    private static DocConfig docConfig = new DocConfig();

    private OCRCustomConfigUtil() {
    }

    public static DocConfig getDocConfig() {
        return docConfig;
    }

    public static Bitmap getOCRInfoExitIcon() {
        return null;
    }

    public static Bitmap getOCRIdentifyFailImgBitmap() {
        return null;
    }

    public static Bitmap getOCRRequireImgBitmap() {
        return null;
    }

    public static Bitmap getOCRIdentifyFailCloseIcon() {
        return null;
    }

    public static Bitmap getOCRRequireCloseIcon() {
        return null;
    }
}
