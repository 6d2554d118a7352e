package co.midalor.sdk.internal.util;

/**
 * File name helpers of the SDK; they are those of the scene engine.
 */
public final class Files {

    private Files() {
    }

    /**
     * The extension without its dot, "png" for "dir/spin.9.png"; "" when there is none.
     */
    public static String getFileExtension(String name) {
        return co.midalor.xmlscene.util.Files.getFileExtension(name);
    }
}
