// Stand-in (HOST) for the vendor face/OCR verification SDK whose views sit in com/veldavan/face (no
// served artifact): only the members those views call.
package com.veldavan.face.ocr.api;

import android.view.View;

/** Content page of the OCR flow. */
public interface IDTOCRContentFragment {
    /** Title bar of the page; the listener receives its back action. */
    interface ITitleView {
        void setOnClickListener(View.OnClickListener listener);
    }
}
