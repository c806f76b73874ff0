package app.resources;

import com.dx.show.R;

/** Raw splash artwork resources. */
public final class RenderDefaults {
    public static int splashCaption = R.raw.splash_caption;
    public static int splashLogo = R.raw.splash_logo;
}
