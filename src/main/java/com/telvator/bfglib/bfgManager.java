/*
 * Keeps one process-wide manager, created as bfgManagerInternal, and exposes static entry points
 * that forward Activity lifecycle events, posting, link handling and navigation to it; each entry
 * point returns a default or does nothing while no instance exists. initializeWithActivity must be
 * called first: on the first call it creates and sets up the instance, and later calls only swap
 * the root Activity. The static methods share the root Activity, a table of tracked activities, a
 * fallback working Context and a pause counter with its delegates. pauseApp and resumeApp nest, so
 * delegates hear only the first pause and the resume that balances it.
 */
package com.telvator.bfglib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.telvator.bfglib.bfgutils.bfgLog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class bfgManager 
{
    private static final String TAG = "bfgManager";
    
    public final static String BFGPROMODASHBOARD_NOTIFICATION_COLDSTART = "BFGPROMODASHBOARD_NOTIFICATION_CONTINUE";
    public final static String BFGPROMODASHBOARD_NOTIFICATION_WARMSTART = "BFGPROMODASHBOARD_NOTIFICATION_APPLICATION_RESUMED";
    public final static String BFGPROMODASHBOARD_NOTIFICATION_MAINMENU = "BFGPROMODASHBOARD_NOTIFICATION_MAINMENU";
    public final static String BFGPROMODASHBOARD_NOTIFICATION_WEBBROWSER_CLOSED = "BFGPROMODASHBOARD_NOTIFICATION_WEBBROWSER_CLOSED";   
    public final static String BFGPROMODASHBOARD_NOTIFICATION_MOREGAMES_CLOSED = "BFGPROMODASHBOARD_NOTIFICATION_MOREGAMES_CLOSED";
    
    public static final String BFG_NOTIFICATION_STARTUP_SETTINGS_UPDATED = "BFG_NOTIFICATION_STARTUP_SETTINGS_UPDATED";
    
    /**
     * Lifecycle state codes, numbered 0 to 4 in the order start, create, resume, pause, stop.
     */
    public static final int BFG_ACTIVITY_STATE_START = 0;
    public static final int BFG_ACTIVITY_STATE_CREATE = 1;
    public static final int BFG_ACTIVITY_STATE_RESUME = 2;
    public static final int BFG_ACTIVITY_STATE_PAUSE = 3;
    public static final int BFG_ACTIVITY_STATE_STOP = 4;
    
    /**
     * Every static method casts this to bfgManagerInternal, so any instance stored here must be
     * that subclass; it is null until initializeWithActivity and again after destroy.
     */
    protected static bfgManager z_sharedInstance = null;

    public static bfgManager sharedInstance()
    {
        return z_sharedInstance;
    }
    
    /**
     * An Activity is a Context, so this returns the root Activity itself, and null before
     * initialization.
     */
    public static Context getBaseContext()
    {
        return getParentViewController();
    }
    
	/**
	 * Reads the subclass's resumed flag and returns false when there is no instance; the result is
	 * a boxed Boolean.
	 */
	public static Boolean activitiesStateResumed()
	{
	    bfgManagerInternal self = (bfgManagerInternal)z_sharedInstance;
	    if(self != null)
	        return self.mActivityStateResumed;
	    else
	        return false;
	}
    
    /**
     * On the first call the root Activity is assigned before setup runs, so setup can already see
     * it. Later calls, for example from a recreated Activity, only replace the root; setup is not
     * run again and savedInstanceState is ignored.
     */
    public static void initializeWithActivity(Activity controller, Bundle savedInstanceState)
    {
        // Drops any context kept by setWorkingContext, which stores one only while no root
        // Activity exists.
        _working_context = null;

        if (z_sharedInstance == null)
        {
            z_sharedInstance = new bfgManagerInternal();
            // tell bfgManager what was the source activity that started this
            z_sharedInstance.rootController = controller;
            ((bfgManagerInternal)z_sharedInstance).setup(savedInstanceState);
        }
        else
        {  
            z_sharedInstance.rootController = controller;
        }
    }

    public static void activityStarted(String activity)
    {
        bfgManagerInternal self = (bfgManagerInternal)z_sharedInstance;
        if(self != null)
            self._activityStarted(activity);
    }

    public static void activityFinished(String activityClassName)
    {
        bfgManagerInternal self = (bfgManagerInternal)z_sharedInstance;
        if( self != null )
            self._activityFinished(activityClassName);
    }

    public static void activityFinished(Activity activity)
    {
        bfgManagerInternal self = (bfgManagerInternal)z_sharedInstance;
        if( self != null )
            self._activityFinished(activity);
    }

    public static void activityCreated(Activity activity)
    {
        bfgManagerInternal self = (bfgManagerInternal)z_sharedInstance;
        if( self != null )
            self._activityCreated(activity);
    }

    
    /**
     * Finishes every key of mNewActivityTable that is an Activity, skips other keys, then empties
     * the live table.
     */
    public static void closeAllActivities()
    {
        // clone the table before iterating over it
        bfgManager self = z_sharedInstance;
        // Iterating over a clone keeps the loop valid even if the live table changes while
        // activities are being finished.
        Hashtable<Object, Integer> softCopy = (self != null) ? (Hashtable<Object, Integer>)self.mNewActivityTable.clone() : null;
        if(self != null && softCopy != null ) 
        {
            Set<Object> keySet = softCopy.keySet();
            Iterator<Object> itr = keySet.iterator();
            
            while(itr.hasNext())
            {
                Object nextThing = itr.next();
                if(nextThing instanceof Activity)
                {
                    ((Activity)nextThing).finish();
                }
            } 
            // Cleared after the loop, so entries for the activities just finished are all dropped
            // at once.
            self.mNewActivityTable.clear();  
        }
    }

    public static Activity getParentViewController()
    {
        bfgManager self = z_sharedInstance;
        return (self != null)? self.rootController : null;
    }
    
    /**
     * An instance can exist while this still reports false, because it returns the subclass's
     * initialized flag rather than just checking for an instance.
     */
    public static boolean isInitialized()
    {
        if(z_sharedInstance == null)
        {
            return false;
        }
        
        return ((bfgManagerInternal)z_sharedInstance).initialized;
    }
    
    /**
     * Ignored before initialization, so a branding choice made that early is lost.
     */
    public static void useBFGBranding(boolean shouldUse)
    {
        if(z_sharedInstance != null)
            ((bfgManagerInternal)z_sharedInstance).displayBranding = shouldUse;
    }
    
    /**
     * True only when branding is enabled and the app is cold starting; false when there is no
     * instance.
     */
    public static boolean usingBFGBranding()
    {
        return (z_sharedInstance != null )? 
                (((bfgManagerInternal)z_sharedInstance).displayBranding && 
                 ((bfgManagerInternal)z_sharedInstance).isColdStarting) : false;
    }
    
    public static String transformDeepLinkToRetailLink(Uri originalUrl)
    {
        // patch up the market link.
        String finalUrl;
        String query = originalUrl.getEncodedQuery();
        String scheme = originalUrl.getScheme();
        if(scheme.equals("market") )
        {
            if (originalUrl.getHost().contains("details"))
                finalUrl = "http://play.google.com/store/apps/details?" + query;
            else if (originalUrl.getPath().contains("collection"))
            {
                List<String> pathParts = originalUrl.getPathSegments();
                String lastPart = pathParts.get(pathParts.size() - 1);
                finalUrl = "http://play.google.com/store/apps/collection/" + lastPart;
            }
            else
                finalUrl = "http://play.google.com/store/search?" + query;
        }
        // patch up the amazon link. the amazon link utilizes the "amzn" prefix which is unknown to web browsers
        // monkey patch it to the corresponding web link.
        else if(scheme.equals("amzn"))
        {
            finalUrl = "http://www.amazon.com/gp/mas/dl/android?" + query;
        }
        else
        {
            finalUrl = originalUrl.toString();
        }
        
        return finalUrl;
    }
    
    /**
     * Does nothing without an instance; otherwise the subclass may throw ActivityNotFoundException
     * to the caller.
     */
    public static void startActivityWithDataUri(Uri originalUrl) throws ActivityNotFoundException
    {
        if(z_sharedInstance != null)
            ((bfgManagerInternal)z_sharedInstance)._startActivityWithDataUri(originalUrl);
    }
    
    /**
     * pause, stop, resume and start hand the Activity callback to the instance, and do nothing
     * before initializeWithActivity or after destroy.
     */
    public static void pause(Activity activityPaused)
    {
        bfgManagerInternal self = (bfgManagerInternal)z_sharedInstance;
        if(self != null)
            self._pause(activityPaused);
    }
    
    public static void stop(Activity activityStopped)
    {
        bfgManagerInternal self = (bfgManagerInternal)z_sharedInstance;
        if(self != null)
            self._stop(activityStopped);
    }
    
    public static void resume(Activity activityResumed)
    {
        bfgManagerInternal self = (bfgManagerInternal)z_sharedInstance;
        if(self != null)
            self._resume(activityResumed);
    }

    public static void start(Activity activityStarted)
    {
        bfgManagerInternal self = (bfgManagerInternal)z_sharedInstance;
        if(self != null)
            bfgManagerInternal._start(activityStarted);
    }
    
    /**
     * cleanup runs before the reference is cleared, so later static calls do nothing, and the next
     * initializeWithActivity builds a fresh instance and runs setup again.
     */
    public static void destroy()
    {
        if (z_sharedInstance != null)
        {
            ((bfgManagerInternal)z_sharedInstance).cleanup();
            z_sharedInstance = null;
        }
    }

    /**
     * The runnable is dropped without notice when there is no instance; the same holds for post
     * and postRunnable.
     */
    public static void postDelayed(Runnable runnable, int delayInMS)
    {
        bfgManagerInternal self = (bfgManagerInternal)z_sharedInstance;
        if(self != null)
            self._postDelayed(runnable, delayInMS);
    }

    public static void post(Runnable runnable)
    {
        bfgManagerInternal self = (bfgManagerInternal)z_sharedInstance;
        if(self != null)
            self._post(runnable);
    }
    
    public static void postRunnable(Runnable runnable)
    {
        bfgManagerInternal self = (bfgManagerInternal)z_sharedInstance;
        if(self != null)
            self._postRunnable(runnable);
    }

    //get and set the working context.
    
    protected static Context _working_context = null;
    
    /**
     * Kept only while no root Activity exists, for example when code runs before
     * initializeWithActivity; once a root is set, calls are ignored.
     */
    static void setWorkingContext(Context context)
    {
        // store the context only if we're not running with an activity
        Context rootContext = getBaseContext();
        if(rootContext == null)
        {
            _working_context = context;
        }
    }
    
    /**
     * The root Activity always wins; the stored context is returned only while there is no root.
     */
    static Context getWorkingContext()
    {
        Context rootContext = getBaseContext();
        return (rootContext == null) ? _working_context : rootContext;
    }


    protected Activity rootController;

    /**
     * Delegates are notified in the order they were added; addPauseResumeDelegate rejects
     * duplicates.
     */
    private List<bfgManagerPauseResumeDelegate> pauseResumeDelegates = new ArrayList<bfgManagerPauseResumeDelegate>();
    /**
     * The number of pauseApp calls not yet balanced by resumeApp; resumeApp never lets it go below
     * zero.
     */
    private int pauseRequests = 0;

    /**
     * Values are not read here; closeAllActivities finishes only the keys that are Activities.
     */
    protected Hashtable<Object, Integer> mNewActivityTable;

    /**
     * Requires an initialized instance; a null delegate is logged and not added.
     */
    public static void addPauseResumeDelegate(bfgManagerPauseResumeDelegate delegate)
    {
        if(delegate != null)
        {
            if(!z_sharedInstance.pauseResumeDelegates.contains(delegate))
                z_sharedInstance.pauseResumeDelegates.add(delegate);
        }
        else
        {
            bfgLog.e(TAG, "PauseResumeDelegate is null.");
        }
    }

    public static void removePauseResumeDelegate(bfgManagerPauseResumeDelegate delegate)
    {
        if(delegate != null)
            z_sharedInstance.pauseResumeDelegates.remove(delegate);
        else
        {
            bfgLog.e(TAG, "PauseResumeDelegate is null.");
        }
    }

    /**
     * True while at least one pauseApp call is still unbalanced.
     */
    public static boolean isPaused()
    {
        return (z_sharedInstance != null && z_sharedInstance.pauseRequests > 0);
    }

    /**
     * Only the call that moves the count from 0 to 1 notifies delegates. With two calls, the first
     * notifies and sets 1, and the second only sets 2.
     */
    public static void pauseApp()
    {
        if(z_sharedInstance == null)
            return;
        if(z_sharedInstance.pauseRequests == 0)
        {
            for(bfgManagerPauseResumeDelegate del : z_sharedInstance.pauseResumeDelegates)
                del.bfgManagerShouldPauseGame();
        }
        z_sharedInstance.pauseRequests++;
    }

    /**
     * From 2 the count drops to 1 without notice; from 1 it reaches 0 and delegates are told to
     * resume. Called at 0, it drops to -1, is clamped back to 0 and still notifies delegates.
     */
    public static void resumeApp()
    {
        if(z_sharedInstance == null)
            return;
        --z_sharedInstance.pauseRequests;
        if(z_sharedInstance.pauseRequests <= 0)
        {
            z_sharedInstance.pauseRequests = 0;
            for(bfgManagerPauseResumeDelegate del : z_sharedInstance.pauseResumeDelegates)
                del.bfgManagerShouldResumeGame();
        }
    }
    
    // Abstract class methods provided by Platform specific derived classes.
    abstract public Activity getTopMostViewController();
    abstract public void setParentViewController(Activity controller);
    abstract public void showWebBrowser(String url);
    abstract public void showSupport();
    abstract public void showTerms();
    abstract public void showPrivacy();
    abstract public void showMoreGames();
	abstract public void showView(Class<?> nextView, @Nullable Bundle data);
	abstract public void showView(Class<?> nextView);
    abstract public boolean startBranding();
    abstract public long currentPlaytime();
    abstract public boolean checkForInternetConnection(boolean showError);
    abstract public void setSessionEndEvent(String key);
    abstract public long userID();
    abstract public boolean navigateToURL(String URL);

    // navigation state relating to Android OS handling
    abstract public boolean isColdStarting();
    abstract public void sendMoreGamesClosedMessage();

    abstract public void setWindowed(boolean onOff);
    abstract public boolean isWindowed();
}
