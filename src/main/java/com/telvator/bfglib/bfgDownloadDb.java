/*
 * Keeps one row per download in a local SQLite table keyed by full URL. Each row holds the target
 * filename, the owning component, the status, the bytes downloaded so far and a stop-request flag.
 * The constructor only prepares the helper; open() must be called before any other method. When
 * open() has failed or was never called, every method does nothing and the getters return their
 * defaults. Each database access runs inside synchronized(this), so threads sharing one instance
 * never use the database at the same time, and bfgDownload reads and writes rows by the URL it
 * builds from data_url.
 */
package com.telvator.bfglib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telvator.bfglib.bfgutils.bfgLog;

import java.util.ArrayList;

/**
 * Provides interaction with the database used to track the status of downloads.
 */
public class bfgDownloadDb
{
    private Context m_context = null;
    private DatabaseHelper m_dbHelper = null;
    /**
     * Writable handle from open(). It stays null when open() fails, which every method checks
     * before touching the database.
     */
    private SQLiteDatabase m_db = null;
    
    protected bfgDownloadDb(Context context)
    {
        m_context = context;
        m_dbHelper = new DatabaseHelper(m_context);
    }
    
    /**
     * Creates the table on first use through DatabaseHelper.onCreate. Any exception, such as
     * storage that cannot be opened, is caught and leaves m_db null.
     */
    protected void open()
    {
        try
        {
            m_db = m_dbHelper.getWritableDatabase();
        }
        catch(Exception e)
        {
            m_db = null;
        }
    }
    
    /**
     * Closes the database through the helper that opened it.
     */
    protected void close()
    {
        m_dbHelper.close();
    }
    
    /**
     * Adds a row with status, size and stop request all set to 0; status 0 is
     * DOWNLOAD_STATUS_IN_PROGRESS in bfgDownload. The values are passed as strings, but SQLite's
     * integer column affinity stores them as integers. Because url is the primary key, inserting a
     * URL that is already present fails. SQLiteDatabase.insert reports that by returning -1 and
     * does not replace the existing row.
     */
    protected void insertDownload(String sUrl, String sFilename, String sComponent)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put("url", sUrl);
        initialValues.put("filename", sFilename);
        initialValues.put("component", sComponent);
        initialValues.put("status", "0");
        initialValues.put("downloaded_size", "0");
        initialValues.put("stop_request", "0");
        if (m_db != null)
        {
            synchronized(this)
            {
                m_db.insert("downloads", null, initialValues);
            }
        }
    }
    
    /**
     * Deletes the row for the exact URL; an unknown URL deletes nothing.
     */
    protected void removeDownload(String sUrl)
    {
        if (m_db != null)
        {
            synchronized(this)
            {
                m_db.delete("downloads", "url=?", new String[] {sUrl});
            }
        }
    }

    /**
     * Returns every stored URL in cursor order. Returns an empty list when the database is not
     * open or the query fails.
     */
    protected ArrayList<String> getDownloads()
    {
        ArrayList<String> asUrls = new ArrayList<String>();
        if (m_db != null)
        {
            Cursor mCursor = null; 
            synchronized(this)
            {
                try
                {  
                    mCursor = m_db.rawQuery("select url from downloads", null);
                }
                catch(Exception e)
                {
                    bfgLog.v("bfgDownloadDb", "exception polling database: " + e.toString());
                }
                
                if (mCursor != null)
                {
                    // The cursor is read and closed while the lock is still held, so no write can
                    // run between the query and the read.
                    for (boolean bHasNext = mCursor.moveToFirst(); bHasNext; bHasNext = mCursor.moveToNext())
                    {
                        asUrls.add(mCursor.getString(0));
                    }
                    mCursor.close();
                }
            }
        }
        return(asUrls);
    }

    /**
     * Returns the component recorded at insert. Returns an empty string when the URL has no row,
     * the query fails or the database is not open.
     */
    protected String getDownloadComponent(String sUrl)
    {
        String sComponent = "";
        if (m_db != null)
        {
            Cursor mCursor = null; 
            synchronized(this)
            {
                try
                {  
                    // Because url is the primary key, the query matches at most one row, so
                    // moveToFirst either reads that row or finds none.
                    mCursor = m_db.query(true, "downloads", new String[] {"component"}, "url=?", new String[] {sUrl}, null, null, null, null);
                }
                catch(Exception e)
                {
                    bfgLog.v("bfgDownloadDb", "exception polling database: " + e.toString());
                }
                
                if (mCursor != null)
                {
                    if (mCursor.moveToFirst())
                    {
                        sComponent = mCursor.getString(0);
                    }
                    mCursor.close();
                }
            }
        }
        return(sComponent);
    }
    
    protected String getDownloadFilename(String sUrl)
    {
        String sFilename = "";
        if (m_db != null)
        {
            Cursor mCursor = null; 
            synchronized(this)
            {
                try
                {  
                    mCursor = m_db.query(true, "downloads", new String[] {"filename"}, "url=?", new String[] {sUrl}, null, null, null, null);
                }
                catch(Exception e)
                {
                    bfgLog.v("bfgDownloadDb", "exception polling database: " + e.toString());
                }
                
                if (mCursor != null)
                {
                    if (mCursor.moveToFirst())
                    {
                        sFilename = mCursor.getString(0);
                    }
                    mCursor.close();
                }
            }
        }
        return(sFilename);
    }
        
    /**
     * Returns the stored status, or -1 when there is no row; bfgDownload passes -1 on as
     * DOWNLOAD_STATUS_UNLISTED.
     */
    protected int getDownloadStatus(String sUrl)
    {
        int nStatus = -1;
        if (m_db != null)
        {
            Cursor mCursor = null; 
            synchronized(this)
            {
                try
                {  
                    mCursor = m_db.query(true, "downloads", new String[] {"status"}, "url=?", new String[] {sUrl}, null, null, null, null);
                }
                catch(Exception e)
                {
                    bfgLog.v("bfgDownloadDb", "exception polling database: " + e.toString());
                }
                
                if (mCursor != null)
                {
                    if (mCursor.moveToFirst())
                    {
                        nStatus = mCursor.getInt(0);
                    }
                    mCursor.close();
                }
            }
        }
        return(nStatus);
    }
    
    /**
     * Updates the status of an existing row only. For an unknown URL the update changes no rows
     * and creates none. Errors are logged, not thrown.
     */
    protected void setDownloadStatus(String sUrl, int nNewStatus)
    {
        ContentValues args = new ContentValues();
        args.put("status", ((Integer) nNewStatus).toString());
        try
        {
            if (m_db != null)
            {
                synchronized(this)
                {
                    m_db.update("downloads", args, "url=?", new String[] {sUrl});
                }
            }
        }
        catch(Exception e)
        {
            bfgLog.v("bfgDownloadDb", "exception updating database: " + e.toString());
        }
    }

    /**
     * Returns downloaded_size as an int, or 0 when the URL has no row, so a caller cannot tell a
     * missing row from one with nothing downloaded yet.
     */
    protected int getDownloadSize(String sUrl)
    {
        int nSize = 0;
        if (m_db != null)
        {
            Cursor mCursor = null; 
            synchronized(this)
            {
                try
                {  
                    mCursor = m_db.query(true, "downloads", new String[] {"downloaded_size"}, "url=?", new String[] {sUrl}, null, null, null, null);
                }
                catch(Exception e)
                {
                    bfgLog.v("bfgDownloadDb", "exception polling database: " + e.toString());
                }
                
                if (mCursor != null)
                {
                    if (mCursor.moveToFirst())
                    {
                        nSize = mCursor.getInt(0);
                    }
                    mCursor.close();
                }
            }
        }
        return(nSize);
    }
    
    /**
     * Overwrites the byte count rather than adding to it, so the value passed is the running
     * total.
     */
    protected void setDownloadSize(String sUrl, int nNewSize)
    {
        ContentValues args = new ContentValues();
        args.put("downloaded_size", ((Integer) nNewSize).toString());
        try
        {
            if (m_db != null)
            {
                synchronized(this)
                {
                    m_db.update("downloads", args, "url=?", new String[] {sUrl});
                }
            }
        }
        catch(Exception e)
        {
            bfgLog.v("bfgDownloadDb", "exception updating database: " + e.toString());
        }
    }

    /**
     * Returns -1 when no row exists, unlike 0 for a row with no stop requested;
     * bfgDownload.stopDownload writes 1.
     */
    protected int getDownloadStopRequest(String sUrl)
    {
        int nStopRequest = -1;
        if (m_db != null)
        {
            Cursor mCursor = null; 
            synchronized(this)
            {
                try
                {  
                    mCursor = m_db.query(true, "downloads", new String[] {"stop_request"}, "url=?", new String[] {sUrl}, null, null, null, null);
                }
                catch(Exception e)
                {
                    bfgLog.v("bfgDownloadDb", "exception polling database: " + e.toString());
                }
                
                if (mCursor != null)
                {
                    if (mCursor.moveToFirst())
                    {
                        nStopRequest = mCursor.getInt(0);
                    }
                    mCursor.close();
                }
            }
        }
        return(nStopRequest);
    }
    
    /**
     * Like the other setters, this affects only an existing row, so a stop request for a URL that
     * was never inserted has no effect.
     */
    protected void setDownloadStopRequest(String sUrl, int nStopRequest)
    {
        ContentValues args = new ContentValues();
        args.put("stop_request", ((Integer) nStopRequest).toString());
        try
        {
            if (m_db != null)
            {
                synchronized(this)
                {
                    m_db.update("downloads", args, "url=?", new String[] {sUrl});
                }
            }
        }
        catch(Exception e)
        {
            bfgLog.v("bfgDownloadDb", "exception updating database: " + e.toString());
        }
    }
    
    /**
     * Opens or creates the downloads_db file at schema version 1, and builds the downloads table
     * the first time the file is created.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context context)
        {
            super(context, "downloads_db", null, 1);
        }
        
        @Override
        public void onCreate(SQLiteDatabase db)
        {
            try
            {
                // url is the primary key, so there is one row per URL; filename and component must
                // be non-null.
                db.execSQL("create table downloads (url text not null primary key, filename text not null, component text not null, status integer, downloaded_size integer, stop_request integer)");
            }
            catch(Exception e)
            {
                // If table creation fails, the error is only logged and the database opens without
                // the table.
                bfgLog.v("bfgDownloadDb", "exception creating database: " + e.toString());
            }
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
        }
    }
}
