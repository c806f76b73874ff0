package app.resources;

import com.dx.show.R;

/** Raw splash vector artwork, read by RoomInfoConverter.loadSplash. */
public final class RenderDefaults {
    public static int AppIcons = R.raw.splash_artwork;
    public static int splashLogo = R.raw.splash_logo;
    public static int splashCaption = R.raw.splash_caption;
}
