/*
 * Runs network request actions on a dedicated worker thread, or on the caller's thread in test
 * mode. onStartAction checks the intent and queues it as a message whose what is the action id, so
 * the same id can later be cancelled or queried. The worker hands each message to onHandleIntent.
 * Online, that method passes the extras to the RestProcessor and sends the response bundle back to
 * the intent's ResultReceiver. In offline mode it stores the request as a pending action instead.
 */
package co.midalor.sdk.internal.net;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.dao.PendingAction;
import co.midalor.sdk.internal.dao.PendingActionDao;
import co.midalor.sdk.internal.net.action.v2.IPendingAction;
import co.midalor.sdk.internal.net.servers.AbsServer;
import co.midalor.sdk.internal.util.BundleUtils;
import co.midalor.util.logger.RaveLog;

import java.io.Serializable;

class GGService implements IService {

    private static final String TAG = GGService.class.getSimpleName();
    /**
     * Assigned in the constructor and read from whichever thread later calls onStartAction,
     * removeScheduledAction or isScheduled.
     */
    private volatile Handler mServiceHandler;
    private volatile Looper mServiceLooper;
    private RestProcessor mRestProcessor;
    private Context ctx;

    public GGService(Context ctx, boolean useUILoop) {
        this.ctx = ctx;
        mRestProcessor = new RestProcessor();

        // Test mode creates no worker thread. Actions with zero delay then run at once on the
        // calling thread, and delayed ones are dropped.
        if (useUILoop) {
            RaveLog.d(TAG, "Rave Service using UI Thread (test mode)");
            mServiceHandler = null;
        } else {
            HandlerThread thread = new HandlerThread("GGService" + "[" + ctx.getPackageName() + "]");
            // A daemon thread does not keep the process's JVM alive on its own.
            thread.setDaemon(true);
            thread.start();

            // Blocks until the new thread has prepared its Looper, and returns null if the thread
            // is not alive.
            mServiceLooper = thread.getLooper();
            if (mServiceLooper == null) {
                RaveLog.e(TAG, "ServiceLooper thread is null! (network requests won't work.)");
            }

            mServiceHandler = new ServiceHandler(mServiceLooper);
        }
    }

    @Override
    public boolean registerServerByType(ServerType type, AbsServer server) {
        boolean result = false;
        if (mRestProcessor != null) {
            mRestProcessor.addServerType(type, server);
            result = true;
        }
        return result;
    }

    @Override
    public void onStop() {
        // Quitting the looper stops the worker thread. Messages still queued are not processed.
        if (mServiceLooper != null) {
            mServiceLooper.quit();
        }
    }

    @Override
    public void onStartAction(int actionId, final Intent actionIntent, long delay) throws GGStartActionServiceException {

        // Only the action extra is required here; the ResultReceiver extra may be absent.
        if (actionIntent == null || !actionIntent.hasExtra(RequestActionParams.ACTION_PARAM)) {
            String content = "";
            if (actionIntent != null) {
                Bundle data = actionIntent.getExtras();
                if (data != null) {
                    content = data.toString();
                }
            }
            RaveLog.d(TAG, "onStartAction:" + content);
            throw new GGStartActionServiceException();
        }

        // ServiceHandler can be null only for tests [UI UNIT tests environment]
        if (mServiceHandler != null) {
            // The action id becomes msg.what, which is what removeScheduledAction and isScheduled
            // match on.
            Message msg = mServiceHandler.obtainMessage();
            msg.obj = actionIntent;
            msg.what = actionId;
            mServiceHandler.sendMessageDelayed(msg, delay);
        } else {
            if (delay == 0) {
                onHandleIntent(actionId, actionIntent);
            } else {
                RaveLog.d(TAG, "Not executing delayed action [" + actionIntent + "]");
            }
        }
    }

    /**
     * Removes every queued message with this id that has not yet run. In test mode nothing is
     * queued, so this does nothing.
     */
    public void removeScheduledAction(int actionId) {
        if (mServiceHandler != null) {
            mServiceHandler.removeMessages(actionId);
        }
    }

    public boolean isScheduled(int actionId) {
        // Test mode never queues anything, so it always answers false.
        return (mServiceHandler != null ? mServiceHandler.hasMessages(actionId) : false);
    }

    private void onHandleIntent(int actionMessageId, Intent intent) {
        // When the intent carries no receiver, the work still happens but no result is delivered.
        ResultReceiver mResultReceiver = intent.getParcelableExtra(RequestActionParams.RECEIVER_PARAM);

        Bundle params = intent.getExtras();
        // In offline mode nothing is sent; the request bundle comes back with its receiver
        // removed, and a pending action is stored to be sent when the network is back.
        if (MidaLor.isOfflineMode()) {
        	params.remove(RequestActionParams.RECEIVER_PARAM);
        	storePendingAction(params);
        } else {
        	// The bundle returned by processRequest replaces the request bundle and becomes the
        	// reply.
        	params = mRestProcessor.processRequest(params);
        }
        
        RaveLog.d(TAG, "Thread id:" + Thread.currentThread().getId());

        // The action id is used as the result code, so the receiver can tell replies apart.
        if (mResultReceiver != null)
            mResultReceiver.send(actionMessageId, params);
    }

	/**
	 * Stores the request only when its action extra implements IPendingAction; any other action is
	 * neither sent nor stored. The whole bundle is serialized into a new row marked as not sent.
	 */
	private static void storePendingAction(Bundle actionMessageBundle) {
        if (actionMessageBundle != null) {
            Serializable pendingActionBundle = actionMessageBundle.getSerializable(RequestActionParams.ACTION_PARAM);
            if (pendingActionBundle instanceof IPendingAction) {
            	PendingActionDao dao = MidaLor.getManager().getMediator().getDaoSession().getPendingActionDao();
            	PendingAction action = new PendingAction();
            	action.setSent(false);
            	action.setAction(BundleUtils.serializeBundle(actionMessageBundle));
                dao.insert(action);
            }
        }
    }

    /**
     * Runs each queued action on the worker looper, one at a time, in the order they fall due.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            onHandleIntent(msg.what, (Intent) msg.obj);
        }
    }
}
