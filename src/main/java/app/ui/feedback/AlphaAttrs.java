package app.ui.feedback;

import com.dx.show.R;

/** Theme attributes that set the alpha of pressed and disabled views (AlphaFeedback). */
public final class AlphaAttrs {
    public static int pressedAlpha = R.attr.pressedAlpha;
    public static int disabledAlpha = R.attr.disabledAlpha;
}
