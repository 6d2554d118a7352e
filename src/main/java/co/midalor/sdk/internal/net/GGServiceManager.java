/*
 * Process-wide singleton that owns the single GGService and passes action requests, scheduling
 * queries and server registrations to it. It also tracks connection and queue-empty state and only
 * acts when one of them changes. initialize must run first: before that, register and start only
 * log an error, and the cancel and query calls need the service to exist.
 */
package co.midalor.sdk.internal.net;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import co.midalor.sdk.internal.net.servers.AbsServer;
import co.midalor.util.logger.RaveLog;

@SuppressWarnings("unused")
public class GGServiceManager implements IServiceManager {

    private static final String TAG = GGServiceManager.class.getSimpleName();
    private static final int DEF_MESSAGE_WHAT = 1;
    private GGService mService;
    private Context ctx;
    /**
     * Created lazily under the class lock, so concurrent first calls get the same instance.
     */
    private static GGServiceManager instance;
    private boolean isEmpty = false;
    private boolean isHasConnection = true;
    private Handler handler;
    private long dispatchPeriodInMillis = 10 * 1000;
    /**
     * Read only by initialize, so it must be set before the first initialize call to have any
     * effect.
     */
    private static boolean useUILoop = false;

    private GGServiceManager() {
        //singleton
    }

    public static void setUseUILoop(boolean useUILoop) {
        GGServiceManager.useUILoop = useUILoop;
    }


    public static GGServiceManager getInstance() {
        synchronized (GGServiceManager.class) {
            if (instance == null) {
                synchronized (GGServiceManager.class) {
                    instance = new GGServiceManager();
                }
            }
        }
        return instance;
    }


    /**
     * Only the first call with a non-null context builds the service; later calls are ignored.
     */
    public synchronized void initialize(Context ctx) {
        if (this.ctx == null) {
            this.ctx = ctx;
            mService = new GGService(ctx, useUILoop);
        }
    }

    @Override
    public boolean registerServerByType(ServerType type, AbsServer server) {
        boolean result = false;
        if (mService != null) {
            mService.registerServerByType(type, server);
            result = true;
        } else {
            RaveLog.e(TAG, "Service is null, cannot register server type [" + type + "]");
        }
        return result;
    }

    public void startAction(int actionId, Intent actionIntent, long delay) throws GGStartActionServiceException {
        if (mService != null) {
            mService.onStartAction(actionId, actionIntent, delay);
        } else {
            RaveLog.e(TAG, "Service is null, cannot start action");
        }
    }

    /**
     * Call only after initialize, because mService is used without a null check.
     */
    public void removeScheduledAction(int actionId) {
        mService.removeScheduledAction(actionId);
    }

    public boolean isActionScheduled(int actionId) {
        return mService.isScheduled(actionId);
    }

    @Override
    public void updateConnectionStatus(boolean isHasConnection) {
        // Passes the stored isEmpty value unchanged, so only the connection part of the state can
        // change.
        updateServiceMode(isEmpty, isHasConnection);
    }

    private synchronized void updateServiceMode(boolean isEmpty, boolean isHasConnection) {
        // isEmpty or connection state changed
        if (this.isEmpty != isEmpty || this.isHasConnection != isHasConnection) {
            // With a period of zero or less, nothing is queued or removed, but the new state is
            // still recorded.
            if (dispatchPeriodInMillis > 0) {
                if (isEmpty || !isHasConnection) {
                    if (handler != null) {
                        handler.removeMessages(DEF_MESSAGE_WHAT);
                    }
                }
                if (!isEmpty && isHasConnection && handler != null) {
                    handler.sendMessageDelayed(handler.obtainMessage(DEF_MESSAGE_WHAT), dispatchPeriodInMillis);
                }
            }
            this.isEmpty = isEmpty;
            this.isHasConnection = isHasConnection;
        }
    }

    @Override
    public void setDispatchPeriod(long timeInMillis) {
        // Takes effect at the next state change; a message already queued keeps its old delay.
        dispatchPeriodInMillis = timeInMillis;
    }
}
