package co.midalor.sdk.internal.util;

import co.midalor.util.logger.RaveLog;

public class GGTextUtils {
    private static final String TAG = GGTextUtils.class.getSimpleName();

    private static final String PRINT_PATTERN = "%s(%d/%d):%s";

    /**
     * Prints full text in parts of up to 2000 characters each, so that long text is not cut off by
     * {@link RaveLog#d(String, String)}.
     */
    public static void print(String tag, String classPrefix, String inputString) {
        // Example: 4500 characters gives lineCount 3, with parts of 2000, 2000 and 500 characters.
        int charLimit = 2000;
        String baseLineFormat = PRINT_PATTERN;
        int indexBeginn = 0;
        int indexEnd = 0;
        int maxLength = inputString.length();

        // When the length is an exact multiple of 2000 (including 0), the extra iteration prints
        // an empty final part, e.g. "(3/3):" for 4000 characters. A null inputString throws here.
        int lineCount = (maxLength / charLimit) + 1; //+1 to make sure the partially filled last part gets printed
        for (int i = 0; i < lineCount; ++i) {
            indexBeginn = i * charLimit;

            if ((indexBeginn + charLimit) <= maxLength) {
                indexEnd = charLimit;
            } else {
                indexEnd = maxLength - indexBeginn;
            }

            String contentChars = inputString.substring(indexBeginn, indexBeginn + indexEnd);
            RaveLog.d(tag, String.format(baseLineFormat, classPrefix, i + 1, lineCount, contentChars));
        }
    }
}
