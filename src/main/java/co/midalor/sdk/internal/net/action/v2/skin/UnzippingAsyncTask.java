package co.midalor.sdk.internal.net.action.v2.skin;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import co.midalor.util.logger.RaveLog;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips files in background
 *
 * @see AsyncTask
 */
public class UnzippingAsyncTask extends AsyncTask<File, Void, File[]> {

    private static final String TAG = "UnzippingAsyncTask";

    private boolean removeAfterUnzip = true;

    private OnUnzipFinishListener onUnzipFinishListener;

    private File targetDirectory;

    private Context context;

    private static final int bufSize = 1024;

    public UnzippingAsyncTask(Context context, File targetDirectory) {
        super();
        this.targetDirectory = targetDirectory;
        this.context = context;
    }

    /**
     * Unzips files in background
     *
     * @param files one or more files that be unzip
     * @return array of files that was not unzipped (may be can be empty)
     */
    @Override
    protected File[] doInBackground(File... files) {
        ArrayList<File> fails = new ArrayList<File>();
        for (File file : files) {
            if (unzipFile(file)) {
                tryDeleteFile(file);
            } else {
                fails.add(file);
            }
        }
        return fails.toArray(new File[fails.size()]);
    }

    private void tryDeleteFile(File file) {
        if (file != null && removeAfterUnzip) {
            file.delete();
        }
    }

    /**
     * Unzips a zip file into the target directory
     *
     * @param file zip file that will be unzip
     * @return true if zip archive was unzipped successfully and false otherwise
     */
    private boolean unzipFile(File file) {
        ZipInputStream zin = null;
        boolean result = true;
        try {
            FileInputStream fin = new FileInputStream(file);
            zin = new ZipInputStream(fin);
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {
                processZipEntity(zin, ze);
            }

        } catch (FileNotFoundException e) {
            RaveLog.e(TAG, e.getMessage(), e);
            result = false;
        } catch (IOException e) {
            RaveLog.e(TAG, e.getMessage(), e);
            result = false;
        } finally {
            closeStream(zin);
        }

        return result;
    }

    /**
     * Unzip element of zip archive
     *
     * @param zin source stream
     * @param ze  element of zip archive
     * @throws FileNotFoundException
     * @throws IOException
     */
    private void processZipEntity(ZipInputStream zin, ZipEntry ze) throws FileNotFoundException, IOException {
        BufferedOutputStream bos = null;
        if (ze.isDirectory()) {
            ensureInsideTargetDirectory(createNewFileName(ze.getName()));
            createNewDir(ze.getName());
        } else {
            String newFileName = createNewFileName(ze.getName());
            ensureInsideTargetDirectory(newFileName);
            removeFileIfExists(newFileName);
            File parentDir = new File(newFileName).getParentFile();
            if (parentDir != null && !parentDir.isDirectory()) {
                parentDir.mkdirs();
            }
            FileOutputStream fout = new FileOutputStream(newFileName);
            try {
                bos = new BufferedOutputStream(fout, bufSize);
                copyStream(zin, bos);
                zin.closeEntry();
                bos.flush();
                bos.close();
            } catch (IOException e) {
                closeStream(bos);
                throw e;
            }
        }
    }

    /**
     * Verifies that a path resolves to a location inside the target directory
     *
     * @param path path to check
     * @throws IOException if the path resolves outside the target directory
     */
    private void ensureInsideTargetDirectory(String path) throws IOException {
        String base = targetDirectory.getCanonicalPath();
        String resolved = new File(path).getCanonicalPath();
        if (!resolved.equals(base) && !resolved.startsWith(base + File.separator)) {
            throw new IOException("Zip entry is outside of target directory: " + path);
        }
    }

    /**
     * Delete file if it exists
     *
     * @param filePath path to file that should be deleted
     */
    private void removeFileIfExists(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }

    }

    /**
     * Creates file name from zip archive's relative path and target path
     *
     * @param fileName filename
     * @return full path to output file
     */
    private String createNewFileName(String fileName) {
        Uri parseUri = Uri.parse(targetDirectory.getAbsolutePath()).buildUpon().appendPath(fileName).build();
        fileName = parseUri.getPath();
        return fileName;
    }

    /**
     * Copy content from input stream to output stream
     *
     * @param is source stream
     * @param os destination stream
     * @throws IOException
     */
    private void copyStream(ZipInputStream is, BufferedOutputStream os) throws IOException {
        byte[] buf = new byte[bufSize];
        int count;
        while ((count = is.read(buf)) != -1) {
            os.write(buf, 0, count);
        }
    }

    /**
     * Close stream and provide some error handling
     *
     * @param stream stream to close
     */
    private void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                RaveLog.e(TAG, e.getMessage(), e);
            }
        }

    }

    /**
     * Creates directory that should present i zip file
     *
     * @param dirName path to directory
     */
    private void createNewDir(String dirName) {
        File file = new File(createNewFileName(dirName));

        if (!file.isDirectory()) {
            if (!file.mkdirs()) {
                RaveLog.e(TAG, "Failed to create directory " + file.getAbsolutePath());
            }
        }

    }

    /**
     * Calls after unzipping process is finished
     *
     * @param result files that was not unzipped (may be empty)
     */
    @Override
    protected void onPostExecute(File[] result) {
        super.onPostExecute(result);
        if (onUnzipFinishListener != null) {
            onUnzipFinishListener.onUnzipFinish(result);
        }
    }

    /**
     * Sets listener that is called when all files were processed
     *
     * @param onUnzipFinishListener listener
     */
    public void setOnUnzipFinishListener(OnUnzipFinishListener onUnzipFinishListener) {
        this.onUnzipFinishListener = onUnzipFinishListener;
    }

    /**
     * Listener notified when all files were processed
     */
    public interface OnUnzipFinishListener {

        /**
         * Called when all files was processed
         *
         * @param files arra of files that was not unzipped
         */
        void onUnzipFinish(File[] files);
    }

    /**
     * Set true if you want to remove file after unzip
     *
     * @param removeAfterUnzip true if you want to remove file after unzip
     */
    public void setRemoveAfterUnzip(boolean removeAfterUnzip) {
        this.removeAfterUnzip = removeAfterUnzip;
    }

}
