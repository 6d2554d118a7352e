package co.midalor.xmlscene.util;

import java.io.File;

/**
 * File name helpers. Both work on the last path segment only, and split it at its last dot.
 */
public final class Files {

    private Files() {
    }

    /**
     * "dir/spin.9.png" gives "spin.9"; a name without a dot is returned whole.
     */
    public static String getNameWithoutExtension(String file) {
        String fileName = new File(file).getName();
        int dotIndex = fileName.lastIndexOf('.');
        return dotIndex == -1 ? fileName : fileName.substring(0, dotIndex);
    }

    /**
     * The extension without its dot, "png" for "dir/spin.9.png"; "" when there is none.
     */
    public static String getFileExtension(String fullName) {
        String fileName = new File(fullName).getName();
        int dotIndex = fileName.lastIndexOf('.');
        return dotIndex == -1 ? "" : fileName.substring(dotIndex + 1);
    }
}
