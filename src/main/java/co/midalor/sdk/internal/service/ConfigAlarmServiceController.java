/*
 * Runs a periodic fetch of config metadata on one background thread and reports each step through
 * local broadcasts. initService must be called first, to supply the mediator, the config manager
 * and the broadcast manager. startAlarmService then schedules SchedulerTask at once and again
 * every RaveConfigUpdateInterval seconds, and broadcasts a start intent; it does so once per process,
 * so a later start (the SDK initialized again) keeps that schedule. Each run broadcasts a
 * done intent, or a fail intent that carries an error code and a message. stopAlarmService shuts
 * the executor down and broadcasts a stop intent, and the controller is one shared instance per
 * process.
 */
package co.midalor.sdk.internal.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.internal.IOperationManager;
import co.midalor.sdk.internal.RaveConfigManager;
import co.midalor.sdk.internal.RaveSessionMediator;
import co.midalor.util.logger.RaveLog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The service controller for Config sync service.
 */
public class ConfigAlarmServiceController
{
    /**
     * Alarm Service Sync Start
     * Broadcasted when the Config sync service has been started
     */
    public final static String CONFIG_ALARM_SERVICE_SYNC_START = "CONFIG_ALARM_SERVICE_SYNC_START";
    /**
     * Alarm Service Sync Stop
     * Broadcasted when the Config sync service has been stopped
     */
    public final static String CONFIG_ALARM_SERVICE_SYNC_STOP = "CONFIG_ALARM_SERVICE_SYNC_STOP";
    /**
     * Alarm Service Sync Result
     */
    public final static String CONFIG_ALARM_SERVICE_SYNC_RESULT = "CONFIG_ALARM_SERVICE_SYNC_RESULT";
    /**
     * Alarm Service Sync Done
     * Broadcasted when the Config sync has completed
     */
    public final static String CONFIG_ALARM_SERVICE_SYNC_DONE = "CONFIG_ALARM_SERVICE_SYNC_DONE";
    /**
     * Alarm Service Sync Fail
     * Broadcasted when the Config sync has failed.
     */
    public final static String CONFIG_ALARM_SERVICE_SYNC_FAIL = "CONFIG_ALARM_SERVICE_SYNC_FAIL";
    /**
     * Notify update for Config
     */
    public final static String CONFIG_ALARM_CONFIG_UPDATE_ACTION = "CONFIG_ALARM_CONFIG_UPDATE_ACTION";
    /**
     * Notify update for App updates
     */
    public final static String CONFIG_ALARM_APP_UPDATE_ACTION = "CONFIG_ALARM_APP_UPDATE_ACTION";
    
    /**
     * Extra keys on fail broadcasts: the code is an int and the message a string.
     */
    public static final String CONFIG_ALARM_SERVICE_ERROR_CODE = "CONFIG_ALARM_SERVICE_ERROR_CODE";
    public static final String CONFIG_ALARM_SERVICE_ERROR_MESSAGE = "CONFIG_ALARM_SERVICE_ERROR_MESSAGE";
    
    /**
     * Code used for exceptions thrown while starting a fetch, which carry no Rave error code.
     */
    public static final int DEF_ERROR_CODE = 0;
    
    private final static String TAG = ConfigAlarmServiceController.class.getSimpleName();
    
    private static ConfigAlarmServiceController instance;
    
    /**
     * Synchronized lazy creation, so concurrent first calls all get the same instance.
     */
    public static synchronized ConfigAlarmServiceController getInstance()
    {
        if (instance == null)
        {
            instance = new ConfigAlarmServiceController();
        }
        
        return instance;
    }
    
    private RaveConfigManager mConfigManager;
    
    private RaveSessionMediator mMediator;
    
    private LocalBroadcastManager mLocalBroadcastManager;
    
    /**
     * With a single thread, runs never overlap, and once the executor is shut down it accepts no
     * new tasks.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1); 
    
    private ScheduledFuture<?> syncTask;
    
    /**
     * initialize sync service related variables.
     */
    public void initService(Context context, RaveSessionMediator mediator, RaveConfigManager configManager)
    {
        // startAlarmService checks only mMediator, but each run and each broadcast also need the
        // config manager and broadcast manager set here.
        mMediator = mediator;
        mConfigManager = configManager;
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
    }
    
    /**
     * start configuration alarm service.
     * @throws Exception if the controller has not been initialized
     */
    public void startAlarmService(Context context) throws Exception
    {
        RaveLog.i(TAG, "startAlarmService at " + System.currentTimeMillis());
        if (mMediator == null)
        {
            throw new Exception("ConfigAlarmServiceController not initialized");
        }
        if (syncTask != null)
        {
            return;
        }
        RaveLog.i(TAG, "startAlarmService at " + System.currentTimeMillis());
        // An initial delay of 0 runs the first fetch right away; scheduleAtFixedRate rejects a
        // period that is not positive, so the setting must be a positive number of seconds.
        syncTask = scheduler.scheduleAtFixedRate (new SchedulerTask(), 0, RaveSettings.getAsInteger("RaveConfigUpdateInterval"), TimeUnit.SECONDS);
        RaveLog.i(TAG, "update interval:" + RaveSettings.get("RaveConfigUpdateInterval"));
        
        Intent intent = new Intent(CONFIG_ALARM_SERVICE_SYNC_START);
        mLocalBroadcastManager.sendBroadcast(intent);
    }
    
    /**
     * stop configuration alarm service.
     * @throws Exception if the service is already terminated
     */
    public void stopAlarmService(Context context) throws Exception
    {
        RaveLog.i(TAG, "stopAlarmService at " + System.currentTimeMillis());
        // A second stop throws, because shutdown has already happened; shutdown lets a run in
        // progress finish but starts no new runs.
        if (scheduler == null || scheduler.isShutdown() == true)
        {
            throw new Exception("Service is alredy terminated");
        }
        
        scheduler.shutdown();
        
        Intent intent = new Intent(CONFIG_ALARM_SERVICE_SYNC_STOP);
        mLocalBroadcastManager.sendBroadcast(intent);
    }
    
    /**
     * Alarm Service Schedule Task.
     */
    private class SchedulerTask implements Runnable
    {
        private IOperationManager.IOperationCallback mOperationCallbackListener = new IOperationManager.IOperationCallback()
        {
            @Override
            public void error(int operationCode, String errorMsg)
            {
            }
            
            @Override
            public void publishResult(int operationCode, Object resultData)
            {
            }
        };
        
        /**
         * For example, an IllegalStateException with the message "busy" becomes
         * "IllegalStateException:busy" with code DEF_ERROR_CODE.
         */
        private void postError(Exception exp)
        {
            postError(DEF_ERROR_CODE, exp.getClass().getSimpleName() + ":" + exp.getMessage());
        }
        
        private void postError(int errorCode, String message)
        {
            Intent intent = new Intent(CONFIG_ALARM_SERVICE_SYNC_FAIL);
            intent.putExtra(CONFIG_ALARM_SERVICE_ERROR_MESSAGE, message).putExtra(CONFIG_ALARM_SERVICE_ERROR_CODE, errorCode);
            mLocalBroadcastManager.sendBroadcast(intent);
        }
        
        @Override
        public void run()
        {
            RaveLog.i(TAG, "run at " + System.currentTimeMillis());
            try
            {
                // The fetch finishes asynchronously, so success or failure is broadcast from this
                // listener, not from run itself.
                mConfigManager.fetchConfigBundleMetadata(new RaveCompletionListener()
                {
                    
                    @Override
                    public void onComplete( RaveException error )
                    {
                        // A fetch error keeps its own code and message in the fail broadcast.
                        if( null != error )
                        {
                            RaveLog.i( TAG , "error code:" + error.getErrorCode() + " message:" + error.getMessage() );
                            postError( error.getErrorCode() , error.getMessage() );  
                        }
                        else
                        {
                            Intent intent = new Intent( CONFIG_ALARM_SERVICE_SYNC_DONE );
                            mLocalBroadcastManager.sendBroadcast( intent );
                        }
                    }
                });
            }
            catch(Exception e)
            {
                // This covers exceptions thrown while starting the fetch; letting one escape would
                // cancel every later run of a fixed-rate schedule.
                RaveLog.e(TAG, null, e);
                postError(e);
            }
        }
        
    }
}
