/*
 * Turns CSS source into Qualifier objects. The three entry points wrap their input in a Scanner
 * and hand it to parseScanner, which reads the whole input, finds each block of selector list and
 * body with a regular expression, strips comments from the body, and splits the selectors on
 * commas and the body on semicolons. parseBlock then builds one CSSStyleBlock from the attribute
 * lines and adds it to a Qualifier for each selector, so blocks that repeat an identifier share
 * one Qualifier within a single parse.
 */
package com.valrabex.cssengine;

import com.valrabex.cssengine.style.CSSQualifierIdentifier;
import com.valrabex.cssengine.style.CSSQualifierParams;
import com.valrabex.cssengine.style.Qualifier;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CSSParser {
    private static final String scannerDelimiter = "\\A";
    /**
     * Group 1 is the selector list and group 2 the body, taken lazily up to the first '}', so a
     * body cannot contain braces, and whitespace is required before '{'. For "h4, .title { color:
     * black; }" group 1 is "h4, .title" and group 2 is " color: black; ".
     */
    private static final String blockPatternStr = "\\s*([\\w,.#\\-\\=\"\\:\\x0b\\x20\\(\\)\\[\\]\\r\\n]+)\\s+\\{([^\\}]*?)\\}";

    private static final String labelMatch = "[\\w,.#\\-\\=\"\\:\\x0b\\x20\\(\\)\\[\\]\\r\\n]+";

    private static final String qualifierSplitPattern = "\\s*,\\s*";
    private static final String attributeLineSplitPattern = "\\s*\\;\\s*";
    /**
     * Without DOTALL the '.' stops at line ends, so only comments that start and end on one line
     * are removed.
     */
    private static final String attributeLineReplacePatternStr = "/\\*.*?\\*/";
    private static final String attributePartsSplitPattern = "\\s*\\:\\s*";
    private static final String spaceCharsReplacePatternStr = "\\s";
    private static final String blankStr = "";

    private static final Pattern spaceCharsReplacePattern = Pattern.compile(spaceCharsReplacePatternStr);
    private static final Pattern attributeLineReplacePattern = Pattern.compile(attributeLineReplacePatternStr);

    /**
     * The scanner is closed even when parsing throws; a missing file surfaces as
     * FileNotFoundException from the Scanner constructor.
     */
    public static Collection<Qualifier> parseFile(File cssFile) throws IOException {
        Scanner scanner = new Scanner(cssFile);
        try {
            return parseScanner(scanner);
        } finally {
            scanner.close();
        }
    }

    public static Collection<Qualifier> parseText(String cssText) {
        return parseScanner(new Scanner(cssText));
    }

    public static Collection<Qualifier> parseStream(InputStream cssFile) {
        return parseScanner(new Scanner(cssFile));
    }

    protected static Collection<Qualifier> parseScanner(Scanner scanner) {
        if (scanner == null) {
            return Collections.emptyList();
        }
        // The \A delimiter makes one next() call return the whole input as a single token. Empty
        // input yields no qualifiers.
        scanner.useDelimiter(scannerDelimiter);
        if (!scanner.hasNext()) {
            return Collections.emptyList();
        }
        String content = scanner.next();
        Pattern blockPattern = Pattern.compile(blockPatternStr);
        Matcher m = blockPattern.matcher(content);
        HashMap<CSSQualifierIdentifier, Qualifier> map = new HashMap<CSSQualifierIdentifier, Qualifier>();
        while (m.find()) {
            String qualifiers = m.group(1);
            String[] qualifierCollection = qualifiers.split(qualifierSplitPattern);
            String attributeBlock = m.group(2);
            // Comments are removed before the split, so a ';' inside a comment cannot cut an
            // attribute line.
            attributeBlock = attributeLineReplacePattern.matcher(attributeBlock).replaceAll(blankStr);
            String[] parts = attributeBlock.split(attributeLineSplitPattern);
            parseBlock(map, qualifierCollection, parts);
        }
        return map.values();
    }

    private static void parseBlock(HashMap<CSSQualifierIdentifier, Qualifier> map, String[] qualifierCollection,
                                   String[] parts) {
        // One block is built per CSS block, and the same instance is given to every selector in
        // its list.
        CSSStyleBlock styleBlock = new CSSStyleBlock();
        for (String part : parts) {
            parseAttribute(part, styleBlock);
        }
        for (String qual : qualifierCollection) {
            // All whitespace is removed, so "div .x" becomes "div.x" before it is parsed.
            qual = spaceCharsReplacePattern.matcher(qual).replaceAll(blankStr);
            CSSQualifierParams identifier = CSSQualifierParams.parse(qual);
            Qualifier q = map.get(identifier.identifier);
            if (q == null) {
                q = new Qualifier(qual);
                map.put(identifier.identifier, q);
            }
            q.addAttributes(identifier.state, styleBlock);
        }
    }

    private static void parseAttribute(String line, CSSStyleBlock styleBlock) {
        String[] attributeSplitted = line.split(attributePartsSplitPattern);

        attributeSplitted[0] = spaceCharsReplacePattern.matcher(attributeSplitted[0]).replaceAll(blankStr);
        String value;
        // A line without a colon keeps its name with a blank value; names for which the factory
        // returns null are dropped.
        if (attributeSplitted.length > 1) {
            value = attributeSplitted[1];
        } else {
            value = blankStr;
        }
        ICSSAttribute attribute = CSSAttributeFactory.createAttribute(attributeSplitted[0]);
        if (attribute != null) {
            attribute.setupValue(value);
            styleBlock.addAttribute(attribute);
        }
    }

}
