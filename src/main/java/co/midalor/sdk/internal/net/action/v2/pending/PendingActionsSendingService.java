/*
 * Sends stored pending actions by running background tasks one at a time. Each start command
 * queues a new task only when the SDK is initialized and not in offline mode. The next queued task
 * is polled when the current one reports completion through the listener callback. The service
 * stops itself once no task is running and the queue is empty.
 */
package co.midalor.sdk.internal.net.action.v2.pending;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.RaveSystemManager;

import java.util.LinkedList;
import java.util.Queue;

public class PendingActionsSendingService extends Service implements PendingActionSendingStateListener {

    final Queue<AsyncTask<Void, Void, Void>> tasksQueue = new LinkedList<AsyncTask<Void, Void, Void>>();

    private AsyncTask<Void, Void, Void> currentTask;

    public PendingActionsSendingService() {
	}

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding is refused.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (RaveSystemManager.isInitializedInternal() && !MidaLor.isOfflineMode()) {
            startPendingOperationsSendingTask();
        } else {
            if (canStopSelf()) {
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void startPendingOperationsSendingTask() {

        synchronized (tasksQueue) {
            this.tasksQueue.add(new PendingActionsSendingTask(this));
        }

        /*We are already running, no need to start another task right now. Next tasks will be
         *started as soon as current ones are finished.
         *
         */
        if (currentTask == null) {
            startNextTasksExecution();
        }
    }

    private void startNextTasksExecution() {

        synchronized (tasksQueue) {
            // poll returns null on an empty queue, so after the last task finishes currentTask
            // becomes null and canStopSelf returns true.
            currentTask = tasksQueue.poll();
        }

        if (canStopSelf()) {
            stopSelf();
        } else {
            // Start pending operations
            currentTask.execute();
        }
    }

    private boolean canStopSelf() {

        return (currentTask == null && tasksQueue.isEmpty());
    }

    @Override
    public void onFinishPendingActionsSendOperation() {

        startNextTasksExecution();

    }
}
