/*
 * Lists the layout ids for the base screen, its empty, error and loading states, and the status
 * and navigation bars, for inflation with LayoutInflater.
 */
package app.resources;

import com.dx.show.R;

/** Layout resource identifiers of the base screens. */
public final class LayoutId {
    public static int activityBase = R.layout.activity_base;
    public static int layoutBaseEmpty = R.layout.layout_base_empty;
    public static int layoutBaseError = R.layout.layout_base_error;
    /**
     * layoutBaseLoading and layoutBaseLoadingView are two separate loading layouts, not aliases.
     */
    public static int layoutBaseLoading = R.layout.layout_base_loading;
    public static int layoutBaseLoadingView = R.layout.layout_base_loading_view;
    public static int layoutGlobalLoadingDialog = R.layout.layout_global_loading_dialog;
    public static int navigationBar = R.layout.navigation_bar;
    public static int showAlways = R.layout.show_always;
    public static int statusBar = R.layout.status_bar;
}
