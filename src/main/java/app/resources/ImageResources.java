/*
 * Holds the placeholder drawable id, copied from R at class load.
 */
package app.resources;

import com.dx.show.R;

/** Default image resources. */
public final class ImageResources {
    public static int placeholder = R.drawable.placeholder;
}
