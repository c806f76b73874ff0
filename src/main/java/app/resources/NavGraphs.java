package app.resources;

import com.dx.show.R;

/** Navigation graph resource identifiers. */
public final class NavGraphs {
    public static int mainGraph = R.xml.main_graph;
}
