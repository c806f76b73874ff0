// Stand-in (HOST) for the vendor face/OCR verification SDK whose views sit in com/veldavan/face (no
// served artifact): only the members those views call.
package com.veldavan.face.verify;

import com.veldavan.face.api.IDTUIListener;

/** Host listener of an OCR verification. */
public interface IOcrResultCallback {
    IDTUIListener getUiCustomListener();
}
