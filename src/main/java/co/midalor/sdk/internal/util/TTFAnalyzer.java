/*
 * Reads a TrueType font file and extracts its display name from the 'name' table. getTtfFontName
 * checks the header value, then walks the table directory until it finds the 'name' table. It
 * loads that table into memory and scans its name records, decoding each string with getString by
 * platform. The read helpers take big-endian words from the file, and getWord does the same on the
 * loaded table. Any I/O failure or missing table gives null.
 */
package co.midalor.sdk.internal.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

public class TTFAnalyzer {

    private static final Charset UTF_16_CHARSET = Charset.forName("UTF-16");
    private static final Charset UNICODE_CHARSET = Charset.forName("Unicode");

    /**
     * Returns the real name of the font. Looks for the 'name' table in the font file and returns the 'full name' of
     * the font, or else the family name followed by the subfamily name.
     * Returns null if it's not possible to read the font name from the file.
     *
     * @param fontFilename The name of the TTF font file.
     * @return The internal font name.
     */
    public static String getTtfFontName(String fontFilename) {
        String ret = null;
        try (RandomAccessFile file = new RandomAccessFile(fontFilename, "r")) {

            int majorVersion = readDword(file);
            // Only two header values are accepted, and any other file falls through to the final
            // return null.
            if (majorVersion == 0x74727565 || majorVersion == 0x00010000) {
                // searchRange, entrySelector and rangeShift are read only to move the file
                // position to the first directory entry.
                int numTables = readWord(file);
                int searchRange = readWord(file);
                int entrySelector = readWord(file);
                int rangeShift = readWord(file);

                // Each directory entry is 16 bytes: tag, checksum, offset from the start of the
                // file, and length.
                for (int i = 0; i < numTables; ++i) {
                    int tag = readDword(file);
                    int checkSum = readDword(file);
                    int offset = readDword(file);
                    int length = readDword(file);

                    if (tag == 0x6e616d65) {
                        //'name' table;
                        byte[] names = new byte[length];
                        file.seek(offset);

                        read(file, names);

                        // The table holds a format word at 0, the record count at 2 and, at 4, the
                        // offset from the table start to the string storage.
                        int count = getWord(names, 2);
                        int stringOffset = getWord(names, 4);
                        String fontInternalName = null;
                        String fontSubfamilyName = null;
                        // Records are 12 bytes each, starting at byte 6, so for j = 2 the record
                        // begins at 30. The condition stops before any record that would end past
                        // the buffer.
                        for (int j = 0; j < count && 6 + j * 12 + 12 <= names.length; ++j) {
                            int platformID = getWord(names, 6 + j * 12);
                            int nameID = getWord(names, 6 + j * 12 + 6);
                            int nameLength = getWord(names, 6 + j * 12 + 8);
                            // The record's offset counts from the string storage, so adding
                            // stringOffset makes it an index into names.
                            int nameOffset = getWord(names, 6 + j * 12 + 10) + stringOffset;
                            // Skips records whose string would fall outside the table, so
                            // getString never reads past the buffer. The loop condition keeps
                            // the records themselves within the buffer.
                            if (nameOffset < 0 || nameOffset + nameLength > names.length) {
                                continue;
                            }

                            ret = getString(names, platformID, nameOffset, nameLength);

                            // Name ID 4 returns at once, while IDs 1 and 2 are kept for the
                            // fallback below. A null decode for ID 1 or 2 overwrites an earlier
                            // value.
                            switch (nameID) {
                                case 1:
                                    fontInternalName = ret;
                                    break;
                                case 2:
                                    fontSubfamilyName = ret;
                                    break;
                                case 4:
                                    if (ret != null) {
                                        return ret;
                                    }
                                    break;
                            }
                        }
                        // For family Foo and subfamily Bold this gives Foo Bold; without a
                        // subfamily the family alone is returned.
                        if (fontInternalName != null) {
                            if (fontSubfamilyName != null) {
                                fontInternalName += " " + fontSubfamilyName;
                            }
                            return fontInternalName;
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    private static String getString(byte[] names, int platformID, int nameOffset, int nameLength) {
        String ret;
        switch (platformID) {
            // Platform 1 uses the default charset, and any platform other than 0, 1 or 3 gives
            // null.
            case 1: //mac
                ret = new String(names, nameOffset, nameLength);
                break;
            case 3: //microsoft
                ret = new String(names, nameOffset, nameLength, UNICODE_CHARSET);
                break;
            case 0: //Unicode ...
                ret = new String(names, nameOffset, nameLength, UTF_16_CHARSET);
                break;
            default:
                ret = null;
        }
        return ret;
    }

    private static int readByte(RandomAccessFile file) throws IOException {
        return file.read() & 0xFF;
    }

    private static int readWord(RandomAccessFile file) throws IOException {
        int b1 = readByte(file);
        int b2 = readByte(file);

        // Big-endian: bytes 0x01 and 0x02 give 0x0102, which is 258.
        return b1 << 8 | b2;
    }

    private static int readDword(RandomAccessFile file) throws IOException {
        int b1 = readByte(file);
        int b2 = readByte(file);
        int b3 = readByte(file);
        int b4 = readByte(file);

        return b1 << 24 | b2 << 16 | b3 << 8 | b4;
    }

    private static void read(RandomAccessFile file, byte[] bytes) throws IOException {
        // A single read must fill the buffer, and a short read throws, which getTtfFontName turns
        // into null.
        int read = file.read(bytes);
        if (read != bytes.length) {
            throw new IOException();
        }
    }

    private static int getWord(byte[] names, int offset) {
        int b1 = names[offset] & 0xFF;
        int b2 = names[offset + 1] & 0xFF;

        return b1 << 8 | b2;
    }
}
