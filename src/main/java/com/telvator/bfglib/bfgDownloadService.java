/*
 * Downloads files over HTTP on a background thread as a started Android service, recording each
 * download's progress and outcome in a bfgDownloadDb. Each start intent carries url, filename,
 * component and an optional resume flag in its extras. onStartCommand queues the intent as a
 * Message, and DownloadHandler, running on one HandlerThread, unpacks it and calls downloadFile,
 * so downloads run one at a time in arrival order. downloadFile streams the response body to the
 * file, updating the stored size and polling a stop flag from the database after every chunk, and
 * broadcasts a NOTIFY intent each time so listeners can reread the database. The database is
 * opened in onCreate and closed in onDestroy.
 */
package com.telvator.bfglib;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.telvator.bfglib.bfgutils.bfgLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class bfgDownloadService extends Service {
    /**
     * Created in onCreate on the download thread's looper; onStartCommand posts to it, which
     * relies on onCreate having run first as the service lifecycle provides.
     */
    private DownloadHandler m_downloadHandler = null;
    /**
     * Shared between the download thread and onDestroy, which closes it and sets it to null.
     */
    private bfgDownloadDb m_downloadDb = null;

    private final class DownloadHandler extends Handler {
        public DownloadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Intent     intent    = (Intent)msg.obj;
            Bundle     extra     = intent.getExtras();
            String     sUrl      = null;
            String     sFilename = null;
            String     sResume   = null;
            String     sComponent= null;
            boolean bResume = false;

            if (extra != null) {
                sUrl      = extra.getString("url");
                sFilename = extra.getString("filename");
                sComponent= extra.getString("component");
                sResume   = extra.getString("resume");

                // Only the exact lowercase string "yes" enables resume; any other value or a
                // missing extra starts the file over.
                if (sResume != null && sResume.equals("yes")) {
                    bResume = true;
                }

                // A request missing any of the three required extras is dropped without a
                // download, but its start id is still released below.
                if (sUrl != null && sFilename != null && sComponent != null) {
                    downloadFile(sUrl, sFilename, bResume, sComponent);
                }
            }

            // stopSelf with this start id stops the service only if no later start request has
            // arrived, so queued downloads keep it alive until the last one finishes.
            stopSelf(msg.arg1);
        }

        public void downloadFile(String sUrl, String sFilename, boolean bResume, String sComponent) {
            boolean bSuccess      = false;
            int     nStopRequest  = 0;
        
            // Registers the download and sets status 0 before any network work, so the row exists
            // even if the request below throws.
            m_downloadDb.insertDownload(sUrl, sFilename, sComponent);
            m_downloadDb.setDownloadStatus(sUrl, 0);

            BufferedInputStream inReader = null;
            FileOutputStream outWriter   = null;

            try {
                final int        nBufferSize = 131072; // 128K
                File             outFile     = new File(sFilename);
                byte[]           cbArray     = new byte[nBufferSize];
                int              nReadBytes  = 0;
                HttpClient       httpClient  = null;
                HttpGet          httpGet     = null;
                HttpResponse     httpResponse= null;

                bfgLog.v("bfgDownloadService", "begin downloading " + sUrl + " to " + sFilename + ", resume: " + bResume);
        
                // create network objects
                final HttpParams params = new BasicHttpParams(); 
                // Connecting gives up after 3 seconds and each socket read after 5 seconds without
                // data; either timeout surfaces as an exception in the catch below.
                HttpConnectionParams.setConnectionTimeout(params, 3000);
                HttpConnectionParams.setSoTimeout(params, 5000);

                httpClient = new DefaultHttpClient(params);
                httpGet    = new HttpGet(new URI(sUrl));
        
                // Without resume the old file is deleted so the download starts from byte zero.
                // With resume and an existing file, a Range header asks for bytes from the current
                // length onward, e.g. a 40000-byte file sends "bytes=40000-". With resume but no
                // file, the request goes out unchanged.
                if (! bResume) {
                    outFile.delete();
                }
                else if (outFile.exists()) {
                    long nCurLength = outFile.length();
                    httpGet.addHeader("Range", "bytes=" + nCurLength + "-");
                    bfgLog.v("bfgDownloadService", "resume downloading " + sUrl + " at position " + nCurLength);

                    // record the size of the existing bits before the download continues
                    m_downloadDb.setDownloadSize(sUrl, (int) outFile.length());
                }

                httpResponse = httpClient.execute(httpGet);
                int nStatusCode = httpResponse.getStatusLine().getStatusCode();
                // Only a 2xx response has its body written; for any other status no output stream
                // is opened and the loop below runs once, reading nothing.
                boolean bWriteBody = nStatusCode >= 200 && nStatusCode <= 299;
                inReader     = new BufferedInputStream(httpResponse.getEntity().getContent());
                // a full response replaces the partial file, a partial one extends it
                outWriter    = bWriteBody ? new FileOutputStream(outFile, nStatusCode == 206) : null;

                // Reads in 128K chunks until end of stream (read returns -1) or a non-zero stop
                // request. The stop flag is read only after a chunk is written, so a stop takes
                // effect at the next chunk boundary.
                do {
                    nReadBytes = bWriteBody ? inReader.read(cbArray) : 0;

                    if (nReadBytes > 0) {
                        outWriter.write(cbArray, 0, nReadBytes);

                        nStopRequest = m_downloadDb.getDownloadStopRequest(sUrl);
                        // Stores the file's total length, not the bytes of this response, so on
                        // resume the size includes the part downloaded earlier.
                        m_downloadDb.setDownloadSize(sUrl, (int)outFile.length());

                        // message to notify any registered listeners that the database has changed
                        sendBroadcast(new Intent("com.telvator.bfglib.bfgDownloadService.NOTIFY"));

                        if (nStopRequest != 0) {
                            // signaled abort, ended current download attempt
                            bfgLog.v("bfgDownloadService", "stop requested for " + sUrl);        
                        }
                    }
                } while (nReadBytes > 0 && nStopRequest == 0);

                // A stop request ends the loop while data remains, so the request is aborted to
                // drop the unread rest of the body instead of treating it as finished.
                if (nStopRequest != 0 && nReadBytes != 0) {
                    httpGet.abort();            
                }
                else {    
                    nStatusCode = httpResponse.getStatusLine().getStatusCode();
                    // 416 also counts as success; a server sends it when the requested range
                    // starts at or beyond the end of the resource, as when resuming a file that is
                    // already complete.
                    if ((nStatusCode >= 200 && nStatusCode <= 299) || nStatusCode == 416) {
                        bSuccess = true;
                        bfgLog.v("bfgDownloadService", "successfully downloaded " + sUrl);
                    }
                    else {
                        if (nStopRequest == 0) {
                            bfgLog.v("bfgDownloadService", "error downloading " + sUrl + ", status code: " + nStatusCode);
                        }
                        else {
                            httpGet.abort();
                        }
                    }            
                }    

            }
            catch (Exception e) {
                // An exception after a stop was requested is logged as a stop; otherwise bSuccess
                // stays false and the download is marked failed below.
                if (nStopRequest != 0) {
                    bfgLog.v("bfgDownloadService", "download stopped for " + sUrl);
                }
                else {
                    bfgLog.v("bfgDownloadService", "error dowloading " + sUrl + ": " + e.toString());
                }
            }
            finally {
                try {
                    if (outWriter != null) {
                        outWriter.close();
                    }
                }
                catch (Exception eClose) {
                }
                try {
                    if (inReader != null) {
                        inReader.close();
                    }
                }
                catch (Exception eClose) {
                }
            }

            // Status 3 after a stop request, with the flag cleared so the next attempt is not
            // stopped at once; otherwise 1 on success and 2 on any failure, including a non-2xx
            // status or an exception.
            if (nStopRequest != 0) {
                m_downloadDb.setDownloadStopRequest(sUrl, 0);
                m_downloadDb.setDownloadStatus(sUrl, 3);
            }
            else {
                m_downloadDb.setDownloadStatus(sUrl, bSuccess ? 1 : 2);
            }

            // message to notify any registered listeners that the database has changed
            sendBroadcast(new Intent("com.telvator.bfglib.bfgDownloadService.NOTIFY"));
        }
    }

    @Override
    public void onCreate() {
        bfgLog.v("bfgDownloadService", "service created");

        m_downloadDb = new bfgDownloadDb(this);
        m_downloadDb.open();

        HandlerThread thread = new HandlerThread("bfgDownloadService");
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
        
        m_downloadHandler = new DownloadHandler(thread.getLooper());
    }
    
    @Override
    public void onDestroy() {
        // Quitting the looper ends the download thread; messages still queued and not yet handled
        // are discarded.
        m_downloadHandler.getLooper().quit();

        m_downloadDb.close();
        m_downloadDb = null;

        bfgLog.v("bfgDownloadService", "service destroyed");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system recreates the sticky service after killing it, so
        // nothing is queued then.
        if (intent != null) {
            Message msg = m_downloadHandler.obtainMessage();
            msg.arg1 = startId;
            msg.obj = intent;
            m_downloadHandler.sendMessage(msg);
        }
        // START_STICKY asks the system to recreate the service after it is killed, delivering a
        // null intent on that restart.
        return START_STICKY;
    }
}
