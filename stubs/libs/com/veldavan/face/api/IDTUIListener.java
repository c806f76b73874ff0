// Stand-in (HOST) for the vendor face/OCR verification SDK whose views sit in com/veldavan/face (no
// served artifact): only the members those views call.
package com.veldavan.face.api;

/** Host customisation of the scan page. */
public interface IDTUIListener {
    /** Whether the close control sits on the left of the title bar. */
    boolean onIsPageScanCloseImageLeft();

    /** Drawable id of the close control, or 0 for the default. */
    int onPageScanCloseImage();
}
