/*
 * Gives game code a set of static Android helpers that share one singleton, which
 * initializeWithActivity builds from a KanjiActivity and which must exist before any helper that
 * reads it is called. The helpers report the locale language, device model, package name, display
 * density and screen size class. saveWallpaper copies an image into a folder under external
 * storage, deletes the source and registers the copy with the media store. startLoadingAnim and
 * stopLoadingAnim add and remove a centred spinner in the layout holding the GL surface, on the UI
 * thread, and reportEvent forwards to MgReporting with fixed attribute names.
 */
package com.telvator.kanji;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class MgAndroidTools
{
    /**
     * Set by initializeWithActivity and cleared by destroy, so it is null before init and after
     * destroy.
     */
    private static MgAndroidTools z_sharedInstance = null;
    private static final String TAG = "MARIAGLORUM";

    private Activity rootController;

    private BfgLibPurchaseWrapper purchaseController;
    private String packageName;
    /**
     * Non-null once a spinner has been created, so a second start adds nothing and stop removes it
     * only once.
     */
    private static ProgressBar loadingSpinnerView = null;

    /**
     * Surface view taken from the activity at init; the spinner helpers cast its parent to
     * RelativeLayout.
     */
    private static KanjiGLSurfaceView glView;

    public static MgAndroidTools sharedInstance()
    {
        return z_sharedInstance;
    }

    /**
     * Only the first call creates the singleton; later calls are ignored, even with another
     * activity, until destroy clears it. The controller must be a KanjiActivity or the cast
     * throws.
     */
    public static void initializeWithActivity(Activity controller, Bundle b)
    {
        if ( z_sharedInstance == null )
        {
            z_sharedInstance = new MgAndroidTools() ;
            z_sharedInstance.rootController = controller;
            glView = ((KanjiActivity)controller).getSurfaceView();
            z_sharedInstance.setup(controller, b);
        }
    }

    /**
     * Clearing the singleton lets a later initializeWithActivity build a fresh one; glView keeps
     * its old value until then.
     */
    public static void destroy()
    {
        if ( z_sharedInstance != null )
        {
            z_sharedInstance.shutdown();
        }
        z_sharedInstance = null;
    }

    private void shutdown()
    {
    }

    /**
     * Caches the package name so getPackageName needs no Context later.
     */
    private void setup(Activity controller, Bundle b)
    {
        ApplicationInfo applicationInfo = controller.getApplicationInfo() ;
        packageName = applicationInfo.packageName;
    }

    public Activity getRootController()
    {
        return rootController;
    }


    native public static void onMgAndroidToolsMethodResponse(MgAndroidTools self, int requestID, int replyID, int argSlot);


    /**
     * Delegates to the activity's own shutdownApp, so the singleton must exist.
     */
    public static void shutdownApp()
    {
        KanjiActivity activity = (KanjiActivity)MgAndroidTools.sharedInstance().getRootController();
        activity.shutdownApp();
    }

    /**
     * Returns only the language code of the default locale, such as "en", without the region.
     */
    public static String getCurrentLanguage()
    {
        return Locale.getDefault().getLanguage();
    }

    public static String getDeviceModel()
    {
        return Build.MODEL;
    }

    public static String getPackageName()
    {
        return MgAndroidTools.sharedInstance().packageName;
    }


    /**
     * Derives dpi from the logical density rather than densityDpi: density 1.5 gives (int)(160 *
     * 1.5) = 240, and a fractional product is truncated. Returns -1 when no window manager or
     * default display is available.
     */
    public static int getDpi()
    {
        int dpi = -1;
        DisplayMetrics metrics = new DisplayMetrics();

        WindowManager wm = MgAndroidTools.sharedInstance().getRootController().getWindowManager();

        if (wm != null) {
            Display d = wm.getDefaultDisplay();
            if (d != null) {
                d.getMetrics(metrics);
                dpi = (int) (160 * metrics.density);
            }
        }

        return dpi;
    }

    /**
     * Masks the size bits of screenLayout and returns true for the large class or for size value
     * 4.
     */
    public static boolean isTablet()
    {
        Context context = MgAndroidTools.sharedInstance().getRootController().getApplicationContext();
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * Any exception from the helpers is logged and swallowed, so the caller gets no failure
     * signal; the gallery entry is added only when the copy returned a path.
     */
    public static void saveWallpaper(String filePath)
    {
        try
        {
            Context context = MgAndroidTools.sharedInstance().getRootController().getApplicationContext();

            String savedFilePath = saveWallpaperImage(filePath);
            if (savedFilePath != null)
            {
                addImageToGallery(savedFilePath, context);
                Log.v(TAG, "Wallpaper has been saved " + savedFilePath);
            }
        }
        catch (Exception e)
        {
            Log.v(TAG, "Unable to save wallpaper. " + e.getMessage(), e);
        }
    }

    private static String saveWallpaperImage(String filePath)
    {
        File srcFile = new File(filePath);

        // The destination is a fixed folder under external storage followed by the package name;
        // the mkdirs result is not checked, so a missing folder shows up as an exception during
        // the copy.
        String rootFolder = Environment.getExternalStorageDirectory().toString();
        File destFolder = new File(rootFolder + "/Mariaglorum/" + getPackageName());
        destFolder.mkdirs();
        String fileName = srcFile.getName();

        String savedFilePath = destFolder + "/" + fileName;
        File destFile = new File(destFolder, fileName);

        // Deleting an existing file of the same name makes the new copy replace any earlier save.
        if (destFile.exists())
        {
            Log.v(TAG, "saveWallpaperImage: Destination file exists: " + savedFilePath);
            destFile.delete();
        }

        try
        {
            // If the copy throws, the source is kept and null is returned, which makes
            // saveWallpaper skip the gallery insert.
            copyFileUsingStream(srcFile, destFile);

            // the source is no longer needed once copied
            srcFile.delete();

            Log.v(TAG, "saveWallpaperImage: Image has been saved to: " + savedFilePath);
        }
        catch (Exception e)
        {
            Log.v(TAG, "saveWallpaperImage: Unable to save image." + e.getMessage(), e);
            savedFilePath = null;
        }

        return savedFilePath;
    }

    /**
     * Copies in 1024-byte chunks until read returns a non-positive count; the nested finally
     * closes the output even when closing the input throws.
     */
    private static void copyFileUsingStream(File source, File dest) throws IOException
    {
        InputStream is = null;
        OutputStream os = null;
        try
        {
            is = new FileInputStream(source);
            os = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0)
            {
                os.write(buffer, 0, length);
            }
        }
        finally
        {
            try
            {
                if (is != null)
                {
                    is.close();
                }
            }
            finally
            {
                if (os != null)
                {
                    os.close();
                }
            }
        }
    }

    /**
     * Registers the file by path, with the current time as date taken and a fixed JPEG MIME type
     * whatever the file's real format.
     */
    private static void addImageToGallery(final String filePath, final Context context)
    {
        ContentValues values = new ContentValues();

        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.DATA, filePath);

        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Does nothing unless the root activity and GL view are set. The view change is posted to the
     * UI thread because views may only be changed there, and the null check inside the runnable
     * keeps repeated calls to one spinner.
     */
    public static void startLoadingAnim()
    {
        if (z_sharedInstance.rootController != null && glView != null)
        {
            z_sharedInstance.rootController.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (loadingSpinnerView ==null
                            ) {
                            RelativeLayout localRelativeLayout = (RelativeLayout)glView.getParent();
                            Log.d("Kanji", "startLoadingAnim");
                            // A large indeterminate spinner sized to wrap its content and centred
                            // in the parent of the GL view.
                            loadingSpinnerView = new ProgressBar(
                            z_sharedInstance.rootController,
                                    null,
                                    android.R.attr.progressBarStyleLarge);
                            loadingSpinnerView.setIndeterminate(true);

                            RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                            localLayoutParams.addRule(
                                    RelativeLayout.CENTER_IN_PARENT,
                                    RelativeLayout.TRUE);
                            localRelativeLayout.addView(
                                    loadingSpinnerView,
                                    localLayoutParams);
                        }
                    }
                    catch(Exception localException){
                        Log.e(
                                "Kanji",
                                "exception in startLoadingAnim: " + localException.toString());
                        localException.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Removal is posted to the UI thread, and the field is cleared afterwards so a later start
     * creates a new spinner.
     */
    public static void stopLoadingAnim()
    {
        if (z_sharedInstance.rootController != null && glView != null)
        {
            z_sharedInstance.rootController.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (loadingSpinnerView !=null) {
                            RelativeLayout localRelativeLayout = (RelativeLayout)glView.getParent();
                            Log.d("Kanji", "stopLoadingAnim");
                            localRelativeLayout.removeView(loadingSpinnerView
                            );
                            loadingSpinnerView = null;
                        }
                    }
                    catch(Exception localException){
                        Log.e(
                                "Kanji",
                                "exception in stopLoadingAnim: " + localException.toString());
                        localException.printStackTrace();
                    }
                }
            });
        }
    }
    /**
     * The reserved argument is ignored; eventArg1 is sent as attribute arg1 and eventArg2 as its
     * decimal string under arg2.
     */
    public static void reportEvent(String eventId, String eventArg1, int eventArg2, int reserved) {
        MgReporting.reportEvent(eventId, "arg1", eventArg1, "arg2", Integer.toString(eventArg2));
    }
}
