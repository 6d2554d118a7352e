/*
 * Fetches the URI with an HTTP GET and writes the response body to a file named after the URI's
 * last path segment inside the target folder, on whatever thread runs it. A non-2xx status, a
 * protocol error or an I/O error is logged and makes the result false. Only a successful copy
 * reaches the listener, which receives the file's absolute path. Both streams are closed in every
 * case, and the listener is read once at the end of run, so it must be set before the thread
 * starts.
 */
package co.midalor.sdk.internal.net.action.v2.skin.download;

import android.net.Uri;

import co.midalor.util.logger.RaveLog;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * A {@link Runnable} that downloads and saves a file when {@link #run} is
 * executed.
 */
public class FileDownloadingRunnable implements Runnable {

    private static final String TAG = FileDownloadingRunnable.class.getSimpleName();

    private OnFileDownloadedListener onFileDownloadedListener;

    private Uri uri;
    private File dir;
    private File file;

    public FileDownloadingRunnable(Uri uri, String saveTo) {
        this.uri = uri;
        dir = new File(saveTo);
        // For a URI ending in /skins/blue.zip and saveTo /cache/gg_skin, the file becomes
        // /cache/gg_skin/blue.zip.
        file = new File(saveTo, uri.getLastPathSegment());
    }

    @Override
    public void run() {
        // Creates the folder, parents included, before the output stream is opened; a folder that
        // already exists is left as it is.
        dir.mkdirs();
        dir.mkdir();
        boolean copyWasSuccessfull = copyFileFromUri();
        if (copyWasSuccessfull && onFileDownloadedListener != null) {
            onFileDownloadedListener.onFileDownloaded(file.getAbsolutePath());
        }
    }

    private boolean copyFileFromUri() {
        boolean wasSuccessfull = true;

        InputStream input = null;
        OutputStream output = null;

        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpUriRequest request = new HttpGet(uri.toString());
        try {
            HttpResponse result = httpClient.execute(request);
            int statusCode = result.getStatusLine().getStatusCode();
            // Any status outside 200 to 299, such as 404 or 304, aborts before the file is opened,
            // so an error body is never saved as a skin.
            if (statusCode < 200 || statusCode >= 300) {
                throw new IOException("Unexpected HTTP status " + statusCode + " for " + uri);
            }
            // The content type is only logged and does not affect whether the body is saved.
            Header contentType = result.getEntity().getContentType();
            RaveLog.e(getClass().getSimpleName(), "content type: " + (contentType == null ? "none" : contentType.getName() + " : " + contentType.getValue()));
            input = result.getEntity().getContent();
            // The file is opened only after a successful status, and it overwrites any earlier
            // file with the same name.
            output = new BufferedOutputStream(new FileOutputStream(file), 2048);
            copyStream(input, output);

        } catch (ClientProtocolException e) {
            RaveLog.e(TAG, e.getMessage(), e);
            wasSuccessfull = false;
        } catch (MalformedURLException e) {
            RaveLog.e(TAG, e.getMessage(), e);
            wasSuccessfull = false;
        } catch (IOException e) {
            RaveLog.e(TAG, e.getMessage(), e);
            wasSuccessfull = false;
        } finally {
            // Close failures are only logged and do not change the returned result.
            closeStream(output);
            closeStream(input);
        }
        return wasSuccessfull;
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
     * Copies in 1 KB chunks until read returns -1, then flushes so the 2048-byte buffer of the
     * output stream is written out.
     */
    private void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buf = new byte[1024];
        int count;
        while ((count = is.read(buf)) != -1) {
            os.write(buf, 0, count);
        }
        os.flush();
    }


    /**
     * Set listener that will be called when file downloading finished
     *
     * @param onFileDownloadedListener listener
     */
    public void setOnFileDownloadedListener(OnFileDownloadedListener onFileDownloadedListener) {
        this.onFileDownloadedListener = onFileDownloadedListener;
    }

    /**
     * Listener that will be called when some file was downloaded
     *
     * @see FileDownloadingRunnable
     */
    public interface OnFileDownloadedListener {
        /**
         * Called when some file was downloaded
         *
         * @param fileName path to file that was downloaded
         */
        void onFileDownloaded(String fileName);
    }

}
