// Stand-in (HOST) for the vendor face/OCR verification SDK whose views sit in com/veldavan/face (no
// served artifact): only the members those views call.
package com.veldavan.face.ocr.verify;

import com.veldavan.face.verify.IOcrResultCallback;

/** Entry of the OCR flow; keeps the host listener of the running verification. */
public final class DTFOcrFacade {
    public static IOcrResultCallback ocrListener;

    private DTFOcrFacade() {
    }
}
