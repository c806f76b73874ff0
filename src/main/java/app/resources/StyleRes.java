/*
 * Holds the style ids for dialogs, popups and the editor. bottomSheetDialog and dialogTheme are
 * the same theme, so changing that theme affects both names.
 */
package app.resources;

import com.dx.show.R;

/** Style and theme resource identifiers. */
public final class StyleRes {
    public static int bottomDialogAnimation = R.style.Animation_Dxshow_BottomDialog;
    public static int bottomSheetDialog = R.style.Theme_Dxshow_BottomSheet;
    public static int dialogTheme = R.style.Theme_Dxshow_BottomSheet;
    public static int popupAnimationStyle = R.style.Animation_Dxshow_Popup;
    public static int videoEditor = R.style.Theme_Dxshow_VideoEditor;
}
