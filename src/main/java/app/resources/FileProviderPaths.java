package app.resources;

import com.dx.show.R;

/** File provider path resources. */
public final class FileProviderPaths {
    public static int filePaths = R.xml.file_paths;
}
