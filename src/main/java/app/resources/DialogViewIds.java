/*
 * Maps dialog and status-layout view names onto R.id values read at class initialization, with
 * several names for one view. For example, dialogMessageText and messageText are both
 * R.id.messageText, so any of the aliases finds the same view.
 */
package app.resources;

import com.dx.show.R;

/** View identifiers of the base and dialog layouts. */
public final class DialogViewIds {
    /**
     * baseContentLayout and contentContainer are the same id, so both find the same view.
     */
    public static int baseContentLayout = R.id.contentContainer;
    public static int contentContainer = R.id.contentContainer;
    public static int dialogMessageText = R.id.messageText;
    public static int dialogProgressBar = R.id.indeterminateProgressBar;
    public static int dialogSecondaryProgressBar = R.id.secondaryProgressBar;
    public static int dialogTitleText = R.id.titleText;
    public static int emptyIconImage = R.id.emptyIconImage;
    public static int emptyMessageText = R.id.emptyMessageText;
    public static int errorIconImage = R.id.errorIconImage;
    public static int errorMessage = R.id.errorMessageText;
    public static int errorMessageText = R.id.errorMessageText;
    /**
     * infoMessage resolves to the loading message view, and warningMessage below resolves to the
     * empty message view; neither has a view of its own.
     */
    public static int infoMessage = R.id.loadingMessageText;
    public static int loadingMessageText = R.id.loadingMessageText;
    public static int loadingProgressBar = R.id.loadingProgressBar;
    public static int loadingViewMessageText = R.id.loadingViewMessageText;
    public static int messageText = R.id.messageText;
    public static int progressBar = R.id.indeterminateProgressBar;
    public static int secondaryProgressBar = R.id.secondaryProgressBar;
    public static int titleContainer = R.id.titleContainer;
    public static int titleText = R.id.titleText;
    public static int tvEmptyMessage = R.id.emptyMessageText;
    public static int tvErrorMessage = R.id.errorMessageText;
    public static int tvLoadingMessage = R.id.loadingMessageText;
    public static int warningMessage = R.id.emptyMessageText;
}
