/*
 * Immutable record of one expansion file: whether it is the main file, its version number and its
 * expected size in bytes.
 */
package com.telvator.kanji.ExpansionDownloader;

public class GoogleExpansionApkFile {
    public GoogleExpansionApkFile(boolean isMain, int fileVersion, long fileSize) {
        this.mIsMain = isMain;
        this.mFileVersion = fileVersion;
        this.mFileSize = fileSize;
    }

    public final boolean mIsMain;
    public final int mFileVersion;
    public final long mFileSize;
}
