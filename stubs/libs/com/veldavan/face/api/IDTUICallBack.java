// Stand-in (HOST) for the vendor face/OCR verification SDK whose views sit in com/veldavan/face (no
// served artifact): only the members those views call.
package com.veldavan.face.api;

/** UI callbacks of the verification pages. */
public interface IDTUICallBack {
    /** Answer of a message box; onOK is its confirm button. */
    interface MessageBoxCallBack {
        void onOK();
    }
}
