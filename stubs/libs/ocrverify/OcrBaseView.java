// Stand-in (HOST) for the vendor face/OCR verification SDK whose views sit in com/veldavan/face (no
// served artifact): only the members those views call.
package ocrverify;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/** Base of the OCR page sections: inflates getLayoutID() into itself on construction. */
public abstract class OcrBaseView extends FrameLayout {
    public OcrBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(getLayoutID(), this);
    }

    public abstract int getLayoutID();
}
