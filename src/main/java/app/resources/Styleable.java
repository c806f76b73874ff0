package app.resources;

import com.dx.show.R;

/** Styleable attribute arrays and indexes. */
public final class Styleable {
    public static int[] AvatarView = R.styleable.AvatarView;
    public static int AvatarView_circular = R.styleable.AvatarView_circular;
}
