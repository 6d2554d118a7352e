/*
 * Picks at most one startup notification to show as an Android alert dialog, and records shown
 * ones so they are not repeated. dataUpdated runs whenever startup settings are updated: it
 * reduces the list to one entry per message id, favouring the preferred language, and skips
 * entries outside their date window or already shown since their start. It then posts displayAlert
 * to the UI thread. displayAlert shows the dialog on the top Activity, or waits for branding to
 * finish, and pauses the app. A button press or a dismissal leads to alertView(dialog, int), which
 * follows the link and saves the shown record; onDismiss then resumes the app.
 */
package com.telvator.bfglib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.telvator.bfglib.bfgutils.bfgLog;
import com.telvator.bfglib.bfgutils.bfgUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class bfgNotificationUI implements DialogInterface.OnDismissListener
{
    private static final String TAG = "bfgNotificationUI";
    
    // Key to identify data that needs to be persisted to track delivery of alerts
    private static final String z_NotificationsShown = "notificationsshown.pb";

    /**
     * Each message id maps to a table whose keys come from getBundleKey and whose values are
     * last-modified timestamp strings.
     */
    private static final String z_NotificationsModifedTime  = "modifiedDateTime";
    private static final String z_NotificationsMessageID    = "messageId";
    private static final String z_NotificationsShowOnce     = "showOncePerUser";
    
    // alert specific identifiers // bfgRatingNotifications
    public static final String BFGRATING_NOTIFICATION_ALERT_UI_OPENED = "BFGRATING_NOTIFICATION_ALERT_UI_OPENED";
    public static final String BFGRATING_NOTIFICATION_ALERT_UI_CLOSED = "BFGRATING_NOTIFICATION_ALERT_UI_CLOSED";
    
    // link type string
    private static final String LINK_TYPE_INTERNAL = "internal";
    
    
    /**
     * Created by initialize and cleared by destroy; sharedInstance returns null outside that span.
     */
    private static bfgNotificationUI z_sharedInstance = null;
    
    // the current alert data we are are showing.  NULL when nothing is being shown.
    private bfgStartupNotificationParams alertData;
    
    // the alert view
    private AlertDialog alertView;

    // display alert runner
    Runnable m_displayAlertRunner;
          
    // Singleton Access
    public static bfgNotificationUI sharedInstance( )
    {
        return z_sharedInstance;
    }

    /**
     * The observer names dataUpdated by a string, so that string and the method name must stay in
     * step.
     */
    public bfgNotificationUI()
    {
        // Add and observer for notifications that the ratings settings have been updated.
        NSNotificationCenter.defaultCenter().addObserver(this, "dataUpdated", bfgManager.BFG_NOTIFICATION_STARTUP_SETTINGS_UPDATED, null);
        
        // A single Runnable is reused, so each post runs displayAlert on the UI thread against the
        // current alertData.
        m_displayAlertRunner = new Runnable() {
            public void run() { displayAlert(); }
        };
    }

    /**
     * Repeated calls keep the first instance, so the observer is registered only once.
     */
    public static void initialize() 
    {
        if (z_sharedInstance == null) 
        {
            z_sharedInstance = new bfgNotificationUI();
        }
    }

    public static void destroy() 
    {
        if (z_sharedInstance != null )
        {
            NSNotificationCenter.defaultCenter().removeObserver(z_sharedInstance);
            z_sharedInstance.alertView = null;
            z_sharedInstance.m_displayAlertRunner = null;
            z_sharedInstance = null;
        }
    }
    
    /**
     * Show-once records all share one fixed key, while other records are kept under
     * bfgUtils.getAppIdentifier().
     */
    private String getBundleKey( boolean bShowOnce )
    {
        if( bShowOnce )
            return z_NotificationsShowOnce;
        
        return bfgUtils.getAppIdentifier();
    }
    
    /**
     * The argument is never read, which lets _handleBrandingSequenceComplete pass null.
     */
    public void dataUpdated(NSNotification notification)
    {
        // if we have an alert already readY, we need to wait until that alert is dismissed.
        if( alertView != null )
            return;
        
        // reset current notification item.
        alertData = null;
        
        // Null means there is no notification setting, and nothing is chosen.
        List<bfgStartupNotificationParams> notificationTemps = this.getLocalizedNotificationsSet();
        if( notificationTemps == null )
            return;
        
        // load the previous alert date data
        Hashtable<String, Object> notificationsShwn = (Hashtable<String, Object>)bfgUtils.getPasteboardItem(z_NotificationsShown);
        Date today = new Date();
        Date notficationStart;
        Date notificationEnd;
        String lastModified;
        
        // This one pattern parses the start and end times and the stored last-modified strings, so
        // all of them must share the format.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        
        // iterate through the list
        for(bfgStartupNotificationParams notificationTemp : notificationTemps )
        {
            try 
            {
                notficationStart = dateFormatter.parse(notificationTemp.getStartDateTime());
                notificationEnd = dateFormatter.parse(notificationTemp.getEndDateTime());

                // if we're outside the acceptable range, continue on to the next item.
                if( today.after( notificationEnd ) || today.before( notficationStart ))
                    continue;

                // check if we have a record of this alert being shown
                {
    
                    // Records are keyed by the id as text, so id 42 is looked up as "42".
                    String messageId = Integer.toString( notificationTemp.getMessageId() );
                    if( notificationsShwn.containsKey( messageId ) )
                    {
                        // check if the notification needs to be show once per user.
                        Hashtable<String, Object> theNotificationShown = (Hashtable<String, Object>)notificationsShwn.get(messageId);
                        
                        String bundleKey = getBundleKey( (notificationTemp.getShowOnce() != 0) );
                        lastModified = (String)theNotificationShown.get(bundleKey);
                        if (lastModified != null)
                        {
                            // A record at or after the start date means this run was already
                            // shown, so the alert is skipped. A record older than the start, as
                            // when the alert is re-run with a later window, lets it show again.
                            Date previousShowDate = dateFormatter.parse(lastModified);
    
                            // if previous show date is after the start date, then we don't want to show this alert.
                            // hence, continue on to the next item.  otherwise,
                            // skips and shows the part where we plug in this alert as the one we should be showing.
                            if( previousShowDate.compareTo(notficationStart) >= 0 )
                            {
                                continue;
                            }
                        }
                    }    
                }
            } 
            catch (ParseException e) 
            {
                // A date that fails to parse skips only this entry; the loop goes on to the next.
                bfgLog.e(TAG, "Exception occurred parsing notification dates", e);
                continue;
            }
            
            // if we're here, represents that this alert needs to be shown at the earliest opportunity
            // setup up the currently shown notification
            alertData = notificationTemp;

            // break from the loop
            break;
        }

        // dispatch display of alert to UI thread.
        if (alertData != null ) 
        {
            // post the display alert routine to the UI thread.
            if( bfgManager.getParentViewController() != null )
            {
                // With no root Activity nothing is posted; alertData stays set but is reset by the
                // next dataUpdated.
                bfgManager.getParentViewController().runOnUiThread(m_displayAlertRunner);
            }
        }
    }
    
    /**
     * Waits 500 ms after branding completes, unregisters itself, then reruns the whole selection,
     * since displayAlert cleared alertData.
     */
    public void _handleBrandingSequenceComplete(NSNotification notification)
    {
        final bfgNotificationUI ui = this;
        bfgManager.postDelayed(new Runnable() 
        {
            @Override
            public void run() 
            {
                NSNotificationCenter.defaultCenter().removeObserver(ui,"BFGBRANDING_NOTIFICATION_COMPLETED",null);
                dataUpdated(null);
            }
        }, 500);        
    }
    
    // display alert should only get called from the UI thread
    public void displayAlert()
    {
        // Nothing was chosen, or an earlier branch cleared the choice.
        if( alertData == null )
        {
            return;
        }
        
        // lets check if we can show the alert.
        Activity parentActivity = bfgManager.sharedInstance().getTopMostViewController();

        // if activity is null, we're not ready yet.  Lets reset it.
        if(parentActivity == null)
        {
            // The choice is dropped instead of kept, so a later dataUpdated must pick it again.
            alertData = null;
            return;
        }
        else if( parentActivity instanceof bfgBrandingViewController )
        {
            // wait for the branding sequence to complete before showing the alert
            alertData = null;
            // The alert is re-chosen once branding completes; clearing alertData avoids showing
            // the old pick in the meantime.
            NSNotificationCenter.defaultCenter().addObserver(bfgNotificationUI.this, "_handleBrandingSequenceComplete", "BFGBRANDING_NOTIFICATION_COMPLETED", null);
            return;
        }
        else if( parentActivity.isFinishing() )
        {
            // cannot draw on a finishing activity.
            alertData = null;
            return;
        }

        
        // The dialog is built on the top-most Activity, not on the root Activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
        
        String strTitle = alertData.getTitle();
        String strMessage = alertData.getMessage();
        String strCancel = alertData.getCancelButtonTitle();
         
        if (strTitle != null)
        {
            builder.setTitle(strTitle);
        }
        if (strMessage != null)
        {
            builder.setMessage(strMessage);
        }
        if (strCancel != null)
        {
            // The cancel path always passes 0, whatever index Android supplies, so it falls into
            // the cancel branch.
            builder.setNegativeButton(strCancel, new DialogInterface.OnClickListener() 
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    alertView(dialog, 0);
                }
            });
        }
        String otherButtonTitle = alertData.getOtherButtonTitle();
        if (!TextUtils.isEmpty(otherButtonTitle))
        {   
            // Android passes DialogInterface.BUTTON_POSITIVE, which is -1 and not 0, so this
            // reaches the link-following branch.
            builder.setPositiveButton(otherButtonTitle, new DialogInterface.OnClickListener() 
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    alertView(dialog, whichButton);
                }
            });    
        }
        
        alertView = builder.create();
        alertView.setOwnerActivity(parentActivity);
        // Catches dismissals without a button, such as the back key, so every closed dialog
        // reaches onDismiss.
        alertView.setOnDismissListener(this);
        // post a message if we can here
        NSNotification notification = NSNotification.notificationWithName(bfgNotificationUI.BFGRATING_NOTIFICATION_ALERT_UI_OPENED, null);
        // OPENED is posted before the dialog appears; CLOSED is posted at the end of alertView.
        NSNotificationCenter.defaultCenter().postNotification(notification,0);
        alertView.show();
        // Balanced by the resumeApp in onDismiss, so the pause count returns to its earlier value.
        bfgManager.pauseApp();
    }
    
    /**
     * Follows the link for a non-zero index, then records the alert as shown for any index.
     * Clearing this.alertView here lets the dismissal that follows skip a second run through
     * onDismiss.
     */
    private void alertView(DialogInterface alertView, int buttonIndex)
    {

        switch (buttonIndex) 
        {
            // cancel
            case 0:
                Hashtable<String, String> responder = new Hashtable<String, String>();
                responder.put("button", "no");
                break;
                
            // normal exit
            default:
                String strLink = alertData.getOtherButtonLink();
                String strLinkType = alertData.getOtherButtonLinkType();
                if (strLink != null) 
                {
                    // An internal link type, matched case-insensitively, opens the in-app browser;
                    // any other type sets the session end event to "notification" and leaves
                    // through navigateToURL.
                    if (strLinkType.compareToIgnoreCase(LINK_TYPE_INTERNAL) == 0) 
                    {
                        bfgManager.sharedInstance().showWebBrowser(strLink);
                    }
                    else 
                    {
                        bfgManager.sharedInstance().setSessionEndEvent("notification");
                        bfgManager.sharedInstance().navigateToURL(strLink);
                    }
                }
                break;
        }
        
        
        // null out the alertView
        this.alertView = null;
        
        // grab the alerts shown
        Hashtable<String, Object> notificationsShwn = (Hashtable<String, Object>)bfgUtils.getPasteboardItem(z_NotificationsShown);
            
        // save alert as shown, and then write out notifications shown back to disk.
        String notificationMsgId = Integer.toString(alertData.getMessageId());
        // Any existing record is cloned before the new key is added; otherwise a new table is
        // used. For id "42", a record holding only the show-once key gains the app-identifier key,
        // or the reverse.
        Object pasteboardItem = notificationsShwn.get(notificationMsgId);
        Hashtable<String, Object> theNotificationShown = new Hashtable<String, Object>();
        if(pasteboardItem != null && pasteboardItem instanceof Hashtable<?, ?>)
        {
            theNotificationShown = (Hashtable<String, Object>)pasteboardItem;
            theNotificationShown = (Hashtable<String, Object>)theNotificationShown.clone();
        }
        
        boolean showOnce = (alertData.getShowOnce() > 0);
        String modifiedDateTime = alertData.getLastModifiedDateTime();
        // Stores the alert's last-modified time, not the time it was shown; dataUpdated compares
        // that value with the start date.
        theNotificationShown.put(getBundleKey(showOnce), modifiedDateTime);
        notificationsShwn.remove(notificationMsgId.toString());
        notificationsShwn.put(notificationMsgId, theNotificationShown);
        // The whole table is written back, so the records of other message ids are kept.
        bfgUtils.setPasteboardItem(z_NotificationsShown, notificationsShwn);

        NSNotification notification = NSNotification.notificationWithName(bfgNotificationUI.BFGRATING_NOTIFICATION_ALERT_UI_CLOSED, null);
        NSNotificationCenter.defaultCenter().postNotification(notification,0);
    }

    @Override
    public void onDismiss(DialogInterface alertView) {
        // Runs only when this exact dialog closed without a button press, since a button press has
        // already cleared this.alertView; it is then recorded as a cancel.
        if ((this.alertView != null) && (this.alertView == alertView)) {
            alertView(alertView, 0);
        }
        // every shown alert paused the app, so every dismissal resumes it
        bfgManager.resumeApp();
    }

    /**
     * Looks at all notifications and returns the ones that are localized correctly as per the user preference
     * @return the new set of notifications, null if we failed.
     */
    private List<bfgStartupNotificationParams> getLocalizedNotificationsSet()
    {
        // get notification data
        List<bfgStartupNotificationParams> notificationTemps = (List<bfgStartupNotificationParams>)bfgSettings.get("notification");
        
        // we will only try to process if we have more items in the list
        HashMap<Integer, bfgStartupNotificationParams> filteredNotificationsSet = new HashMap<Integer, bfgStartupNotificationParams>();
        // Keeps one entry per message id: the first one seen, replaced by any later entry whose
        // language matches the preferred one. With entries en, fr, de for id 7 and preference fr,
        // fr is kept; with preference es, en is kept.
        List<bfgStartupNotificationParams> retSet = null;
        if (notificationTemps != null) 
        {
            // iterate through the list, and return items that match the notifications key
            for (bfgStartupNotificationParams notificationParam : notificationTemps) 
            {
                int messageId = notificationParam.getMessageId();
                if( !filteredNotificationsSet.containsKey( messageId ))
                {
                    filteredNotificationsSet.put( messageId, notificationParam );
                }
                else
                {
                    // check if the language key matches the one we want, and if so, lets replace the notification that we stored.
                    String language = notificationParam.getLanguage();
                    if( language.equalsIgnoreCase(bfgUtils.userPreferredLanguage()) )
                        filteredNotificationsSet.put( messageId, notificationParam );
                }
            }
            // HashMap values come back in no fixed order, so which in-window alert dataUpdated
            // picks first does not follow the input order.
            retSet = new ArrayList<bfgStartupNotificationParams>(filteredNotificationsSet.values());
        }
        return retSet;
    }
}
