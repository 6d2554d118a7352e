package com.telvator.bfglib;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.telvator.bfglib.bfgutils.bfgLog;

/**
 * Provides utility methods for downloading hosted game data.
 */
public class bfgDownload
{
    /**
     * Download status in-progress indicator.
     */
    public static final int DOWNLOAD_STATUS_IN_PROGRESS = 0;
    /**
     * Download status completed successfully indicator.
     */
    public static final int DOWNLOAD_STATUS_COMPLETED_SUCCESS = 1;
    /**
     * Download status interrupted by error indicator.
     */
    public static final int DOWNLOAD_STATUS_INTERRUPTED_WITH_ERROR = 2;
    /**
     * Download status interrupted by user indicator.
     */
    public static final int DOWNLOAD_STATUS_INTERRUPTED_BY_USER = 3;
    /**
     * Download status unlisted indicator.  Indicates that the Url requested for download status was
     * either An empty string, otherwise invalid or simply never requested for download.
     */
    public static final int DOWNLOAD_STATUS_UNLISTED = -1;

    private static Runnable m_downloadStatusChangeRunnable = null;

    /**
     * Returns the local storage path for downloaded data.  Note that applications must declare the 
     * android.permission.WRITE_EXTERNAL_STORAGE permission in android_manifest.xml to access the local
     * storage path.
     * 
     * @return the path to store downloaded data in local storage.
     */
    public static String getLocalStoragePath()
    {
        // obtain path to application's normal data storage location
        String sStoragePath = bfgManager.getParentViewController().getFilesDir().getAbsolutePath();
        // if running on Froyo or later
        if (Build.VERSION.SDK_INT >= 8)
        {
            // getExternalFilesDir can return null when storage is unavailable. The resulting
            // NullPointerException is also caught here, falling back to internal storage.
            try
            {
                // validate external storage is mounted
                String sStorageState = Environment.getExternalStorageState();
                if(Environment.MEDIA_MOUNTED.equals(sStorageState))
                {
                    // use the external storage path instead of the normal path
                    sStoragePath = bfgManager.getParentViewController().getExternalFilesDir(null).getAbsolutePath();
                }
            }
            catch(Exception e)
            {
                // if this exception happens, that means you do not have permission to get
                // the external storage path location.
                bfgLog.v("bfgDownload", "No permission to access external storage, missing android.permission.WRITE_EXTERNAL_STORAGE in manifest");
                // if you get here, sStoragePath will be the value determined above, which will be
                // the application's normal local storage path
            }
       }
        return(sStoragePath);
    }
    
    /**
     * Returns the megabytes available to store data downloads.
     * 
     * @return the number of megabytes available
     */    
    public static int getLocalStorageFreeMegabytes()
    {
        String sStoragePath = getLocalStoragePath(); 
        StatFs stat = new StatFs(sStoragePath);
        // Widened to long before multiplying so that large volumes do not overflow int. For
        // example, 500000 blocks × 4096 bytes / 1048576 gives 1953 MB.
        int nAvailableMegabytes = (int)((long)stat.getAvailableBlocks() * stat.getBlockSize() / 1048576L);
        return(nAvailableMegabytes);
    }
        
    /**
     * Sets the callback to use when the status of a download changes.  A call to <code>getDownloadStatus()</code>
     * inside the callback will return an updated download status.
     * 
     * @param downloadStatusChangeRunnable the runnable that is posted when a download status changes
     */
    public static void setDownloadStatusChangeCallback(Runnable downloadStatusChangeRunnable)
    {
        // Only one callback is held. A new call replaces the previous one, and passing null
        // disables notifications.
        m_downloadStatusChangeRunnable = downloadStatusChangeRunnable;
    }
    
    /**
     * Begins downloading game data listed under the root "data_url" address in game-local bfgconfig.json.
     * 
     * @param sUrl the URL of the data, relative to the root "data_url" defined in bfgconfig.json
     * @param sFilename the filename to save the downloaded data to, relative to the download storage path
     * @param bResumeIfPossible true to resume the download if possible, false otherwise
     * @return true if download started successfully, false otherwise
     */
    public static boolean beginDownload(String sUrl, String sFilename, boolean bResumeIfPossible)
    {
        boolean bSuccess = false;
        // Every public URL operation builds the same absolute key: data_url, forced to end with
        // "/", then the package name, "/" and sUrl. The download database is keyed by that exact
        // string, so all five methods must build it identically.
        String sDataUrl = bfgSettings.getString("data_url", null);
        if ((sDataUrl != null) && !sDataUrl.isEmpty())
        {
            if (!sDataUrl.endsWith("/"))
            {
                sDataUrl += "/";
            }
            sDataUrl += getGamePackageName() + "/" + sUrl;
            bfgLog.v("bfgDownload", "game requests download of " + sDataUrl);
            bfgManagerInternal manager = (bfgManagerInternal) bfgManager.sharedInstance();
            // The "game" tag is stored as the download's component in the database.
            bSuccess = manager.beginDownload(sDataUrl, sFilename, bResumeIfPossible, "game");
        }
        else
        {
            bfgLog.v("bfgDownload", "error, data_url not set in bfgconfig.json; download not started");
        }
        return(bSuccess);
    }
    
    /**
     * Stops an in-progress download.
     * 
     * @param sUrl the URL of the data, relative to the root "data_url" defined in bfgconfig.json
     */
    public static void stopDownload(String sUrl)
    {
        String sDataUrl = bfgSettings.getString("data_url", null);
        if ((sDataUrl != null) && !sDataUrl.isEmpty())
        {
            bfgManagerInternal manager = (bfgManagerInternal)bfgManager.sharedInstance();
            bfgDownloadDb db = manager.getDownloadDb();
            if (!sDataUrl.endsWith("/"))
            {
                sDataUrl += "/";
            }
            sDataUrl += getGamePackageName() + "/" + sUrl;
            if (db != null)
            {
                bfgLog.v("bfgDownload", "request stop of " + sDataUrl);
                // Only sets a flag in the database. The download stops when its worker next reads
                // the flag, so the status may still show in progress for a while.
                db.setDownloadStopRequest(sDataUrl, 1);
            }
        }
    }

    /**
     * Returns the filename of a downloaded file.
     * 
     * @param sUrl the URL of the data, relative to the root "data_url" defined in bfgconfig.json
     * @return the filename of the downloaded file
     */
    public static String getDownloadFilename(String sUrl)
    {
        // Returns "" when the database or data_url is unavailable, or when the URL is not
        // recorded.
        String sFilename = "";
        bfgManagerInternal manager = (bfgManagerInternal)bfgManager.sharedInstance();
        bfgDownloadDb db = manager.getDownloadDb();
        if (db != null)
        {
            String sDataUrl = bfgSettings.getString("data_url", null);
            if ((sDataUrl != null) && !sDataUrl.isEmpty())
            {
                if (!sDataUrl.endsWith("/"))
                {
                    sDataUrl += "/";
                }
                sDataUrl += getGamePackageName() + "/" + sUrl;
                sFilename = db.getDownloadFilename(sDataUrl);
            }
        }
        return(sFilename);
    }

    /**
     * Returns the status of a download.
     * 
     * @param sUrl the URL of the data, relative to the root "data_url" defined in bfgconfig.json
     * @return the status of the download, one of the DOWNLOAD_STATUS_* values
     */
    public static int getDownloadStatus(String sUrl)
    {
        // Stays at DOWNLOAD_STATUS_UNLISTED (-1) whenever the lookup cannot happen or no row
        // matches, which agrees with the database's own default.
        int nStatus = DOWNLOAD_STATUS_UNLISTED;
        bfgManagerInternal manager = (bfgManagerInternal)bfgManager.sharedInstance();
        bfgDownloadDb db = manager.getDownloadDb();
        if (db != null)
        {
            String sDataUrl = bfgSettings.getString("data_url", null);
            if ((sDataUrl != null) && !sDataUrl.isEmpty())
            {
                if (!sDataUrl.endsWith("/"))
                {
                    sDataUrl += "/";
                }
                sDataUrl += getGamePackageName() + "/" + sUrl;
                nStatus = db.getDownloadStatus(sDataUrl);
            }
        }
        return(nStatus);
    }

    /**
     * Returns the number of bytes downloaded so far for a download.
     * 
     * @param sUrl the URL of the data, relative to the root "data_url" defined in bfgconfig.json
     * @return the number of bytes downloaded so far for the specified download
     */
    public static int getDownloadSize(String sUrl)
    {
        // Returns an int, so downloads of 2 GB or more cannot be represented.
        int nSize = 0;
        bfgManagerInternal manager = (bfgManagerInternal)bfgManager.sharedInstance();
        bfgDownloadDb db = manager.getDownloadDb();
        if (db != null)
        {
            String sDataUrl = bfgSettings.getString("data_url", null);
            if ((sDataUrl != null) && !sDataUrl.isEmpty())
            {
                if (!sDataUrl.endsWith("/"))
                {
                    sDataUrl += "/";
                }
                sDataUrl += getGamePackageName() + "/" + sUrl;
                nSize = db.getDownloadSize(sDataUrl);
            }
        }
        return(nSize);
    }

    static void downloadStatusChanged()
    {
        if (m_downloadStatusChangeRunnable != null)
        {
            // Posted through bfgManager, so the callback runs asynchronously rather than on the
            // caller's stack.
            bfgManager.postRunnable(m_downloadStatusChangeRunnable);
        }
    }
    
    private static String getGamePackageName()
    {
        // An optional "data_url_package" setting overrides the app package name in download URLs.
        // An empty value falls back to the package name.
        String sPackageName = bfgSettings.getString("data_url_package", null);
        if ((sPackageName == null) || sPackageName.isEmpty())
        {
            sPackageName = bfgManager.getParentViewController().getPackageName();
        }
        return(sPackageName);
    }
}
