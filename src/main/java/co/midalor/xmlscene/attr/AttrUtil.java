/*
 * Shared parsing helpers for attribute strings: splitting brace-wrapped pairs, reading dimensions
 * with parent-relative and percentage markers, and reading lenient booleans, plus a background
 * setter that depends on the API level and checks for full-screen values.
 */
package co.midalor.xmlscene.attr;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import co.midalor.xmlscene.attr.dimention.PDimension;
import co.midalor.xmlscene.attr.impl.PSizeAttribute;

public class AttrUtil {
	private static final char CLOSE_BRACE_CHAR = '}';
	
	private static final char OPEN_BRACE_CHAR = '{';
	
	private static final char AT_CHAR = '@';
	
	private static final char PERCENT_CHAR = '%';

	private static final char COMMA_CHAR = ',';
	
	private static final int ZERO_VALUE = 0;
	
	private static final int JELLY_BEAN_API_VERSION_NUMBER = 16;
	
	public static final String FULL_SCREEN_VALUE = "fullscreen";

	public static final String FULL_VALUE = "full";

    /**
     * Matches "fullscreen" ignoring case; value must be non-null because toString is called on it.
     */
    public static boolean isFullScreenValue(CharSequence value) {
        return FULL_SCREEN_VALUE.equals(value) || FULL_SCREEN_VALUE.equalsIgnoreCase(value.toString());
    }    
    
    public static boolean isFullValue(CharSequence value) {
    	return FULL_VALUE.equalsIgnoreCase(value.toString());
    }
	
	/**
	 * Sized -1 by -1, which is the value of Android's MATCH_PARENT layout constant.
	 */
	public static final PSizeAttribute MATCH_PARENT_SIZE_ATTRIBUTE = new PSizeAttribute() {
		{
			// width, height
			setupValue("-1,-1");
		}
	};
	
	private static final String HUNDRED_PERCENT_STRING = "100%";
	
	/**
	 * Strips one outer brace pair and all whitespace, then splits at the first comma outside
	 * nested braces; returns null for empty input or when there is no top-level comma. For
	 * example, "{@, 20}" gives ("100%", "20") and "{10,{1,2}}" gives ("10", "{1,2}").
	 */
	public static Pair<String, String> parseStringPairInBraces(String value) {
		Pair<String, String> result = null;
		if (!TextUtils.isEmpty(value)) {
			String input = removeBraces(value);
			String first = null;
			StringBuilder sb = null;
			String second = null;
			int inputLength = input.length();
			
			sb = new StringBuilder(inputLength);
			
			int braceCount = 0;
			for (int i = 0; i < inputLength; ++i) {
				char ch = input.charAt(i);
				if (!isWhiteSpace(ch)) {
					if (ch == OPEN_BRACE_CHAR)
						braceCount++;
					if (ch == CLOSE_BRACE_CHAR && braceCount > 0)
						braceCount--;

					if (ch == AT_CHAR) {
						char prevNotWhiteSpaceChar = getPreviousChar(input, i);
						char nextNotWhiteSpaceChar = getNextChar(input, i);
						// An @ that stands alone as a whole item becomes 100%: first with a comma
						// after it, last with a comma before it, or between an opening brace and a
						// comma or a comma and a closing brace. For example, "10,{@,@}" gives
						// second "{100%,100%}".
						if ((i == 0 && nextNotWhiteSpaceChar == COMMA_CHAR)
								|| (i == (inputLength - 1) && prevNotWhiteSpaceChar == COMMA_CHAR)
								|| (prevNotWhiteSpaceChar == OPEN_BRACE_CHAR && nextNotWhiteSpaceChar == COMMA_CHAR) 
								|| prevNotWhiteSpaceChar == COMMA_CHAR && nextNotWhiteSpaceChar == CLOSE_BRACE_CHAR
								) {
							sb.append(HUNDRED_PERCENT_STRING);
						} else {
							sb.append(ch);
						}
						continue;
					} else if (ch == COMMA_CHAR && braceCount == 0) {
						first = sb.toString();
						int restoriginalStringLength = inputLength - i;
						sb = new StringBuilder(restoriginalStringLength);
						continue;
					}
					sb.append(ch);
				}
			}
			
			// a pair exists only when a top-level comma was found
			if (first != null) {
				second = sb.toString();
				result = new Pair<String, String>(first, second); 
			} 
		}
		return result;
	}

	/**
	 * Returns the nearest non-whitespace character after the index, or char 0 when there is none;
	 * getPreviousChar does the same scanning backwards.
	 */
	private static char getNextChar(String commaSharatedString, int atCharIndex) {
		int resultStringLength = commaSharatedString.length();

		char result = (char) 0;
		char ch = 0;
		for (int i = atCharIndex + 1; i < resultStringLength; ++i) {
			ch = commaSharatedString.charAt(i);
			if (!isWhiteSpace(ch)) {
				return ch;
			}
		}
		return result;
	}

	private static char getPreviousChar(String commaSharatedString,
			int atCharIndex) {
		char result = (char) 0;
		for (int i = atCharIndex - 1; i >= 0; --i) {
			char ch = commaSharatedString.charAt(i);
			if (!isWhiteSpace(ch)) {
				return ch;
			}
		}
		return result;
	}
	
	/**
	 * Counts both Java whitespace and Unicode space separators, so non-breaking spaces are skipped
	 * too.
	 */
	private static boolean isWhiteSpace(int ch) {
		return Character.isWhitespace(ch) || Character.isSpaceChar(ch);
	}
	
	/**
	 * Drops at most one leading { and one trailing }, each on its own, so "{a" becomes "a"; null
	 * or empty input returns null.
	 */
	public static String removeBraces(String value) {
		String result = null;
		if (!TextUtils.isEmpty(value)) {
			int offset = 0;
			int length = value.length();
			if (value.charAt(offset) == OPEN_BRACE_CHAR)
				++offset;
			if (value.charAt(length - 1) == CLOSE_BRACE_CHAR)
				--length;
			result = value.substring(offset, length);
		}
		return result;
	}

	public static PDimension parseDimension(PDimension.DimensionType dimensionType,String stringValue) {
		PDimension result;
		if (!TextUtils.isEmpty(stringValue)){
			String specialPart = stringValue.trim();
			boolean fromParentSize = false;
			boolean isPercentage = false;
			int offset = 0;
			int length = specialPart.length();
			if (specialPart.charAt(offset) == AT_CHAR) {
				fromParentSize = true;
				++offset;
			}
			if (specialPart.charAt(length - 1) == PERCENT_CHAR) {
				isPercentage = true;
				--length;
			}
			String subString = specialPart.substring(offset, length);
			float value = 0;
			try {
				value = Float.parseFloat(subString);
			} catch (NumberFormatException e) {}
			result = new PDimension(dimensionType, value, isPercentage, fromParentSize);
		} else {
			result = new PDimension(dimensionType);
		}
		return result;
	}
	
	/**
	 * setBackground was added in API 16, so older releases use setBackgroundDrawable; a null view
	 * is ignored.
	 */
	@SuppressLint("NewApi")
	public static void setViewBackground(View view, Drawable drawable) {
		if (view != null) {
			if (Build.VERSION.SDK_INT < JELLY_BEAN_API_VERSION_NUMBER)
				view.setBackgroundDrawable(drawable);
			else 
				view.setBackground(drawable);
		}
	}
	
	public enum BooleanValues {
		TRUE(true), FALSE(false), YES(true), NO(false);
		
		private final boolean value;

		private BooleanValues(boolean value) {
			this.value = value;
		}
	}

	/**
	 * First matches TRUE, FALSE, YES or NO ignoring case, then numbers, where only zero is false.
	 * For example, "no" and "0.0" give false, while "Yes" and "2" give true; null or empty gives
	 * false.
	 */
	public static boolean parseBoolean(String stringBoolean) {
		boolean result = false;
		if (!TextUtils.isEmpty(stringBoolean)) {
			BooleanValues values[] = BooleanValues.values();
			for (BooleanValues value : values) {
				if (value.name().equals(stringBoolean.toUpperCase() )) {
					return value.value;
				} 
			}

			//check if the input is numeric type 
			try {
				float shouldBeAFloat = Float.parseFloat(stringBoolean);
				if (shouldBeAFloat == 0) {
					result = false;
				} else {
					result = true;
				}
			} catch (NumberFormatException e) {
				// any other non-empty value counts as true
				result = true;
			}
			
		} 
		return result;
	}
}
