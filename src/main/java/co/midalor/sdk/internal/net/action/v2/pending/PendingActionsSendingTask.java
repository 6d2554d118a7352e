/*
 * Background task that loads every stored pending action not yet marked sent. For each one it
 * restores the saved bundle into an intent, hands it to the managers controller, then marks the
 * action sent and saves it. After the loop, the whole table is deleted only if no unsent action
 * remains. On completion it calls back its service through the listener so the service can start
 * the next queued task.
 */
package co.midalor.sdk.internal.net.action.v2.pending;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.RaveSessionMediator;
import co.midalor.sdk.internal.dao.PendingAction;
import co.midalor.sdk.internal.dao.PendingActionDao;
import co.midalor.sdk.internal.net.controllers.ManagersController;
import co.midalor.sdk.internal.util.BundleUtils;

import java.util.List;

class PendingActionsSendingTask extends AsyncTask<Void, Void, Void> {


    private static final int DEFAULT_ACTION_TIMEOUT = 0;
    private final Service service;

    public PendingActionsSendingTask(Service service) {
        this.service = service;
    }

    @Override
    protected Void doInBackground(Void... params) {

        RaveSessionMediator mediator = MidaLor.getManager().getMediator();

        PendingActionDao pendingActionDao = mediator.getDaoSession().getPendingActionDao();
        List<PendingAction> pendingActions = getPendingActionsListList(pendingActionDao);

        ManagersController managersController = mediator.getManagerController();

        for (PendingAction action : pendingActions) {

            Intent intent = new Intent();
            Bundle bundle = BundleUtils.deserializeBundle(action.getAction());
            intent.putExtras(bundle);
            // Passes a request code of -1 and a timeout of DEFAULT_ACTION_TIMEOUT, which is 0; the
            // action is marked sent right after this call without checking any result.
            managersController.sendAction(-1, intent, DEFAULT_ACTION_TIMEOUT);

            action.setSent(true);
            pendingActionDao.update(action);
        }

        //Delete all pending actions if there aren't any pending actions to send.
        removeAllPendingActionsIfEverythingSent(pendingActionDao);



        return null;
    }

    private static void removeAllPendingActionsIfEverythingSent(
            PendingActionDao pendingActionDao) {

        // The unsent-action check and deleteAll run under one lock on the dao object, so both
        // steps happen together for any code locking the same dao.
        synchronized (pendingActionDao) {

            List<PendingAction> list = getPendingActionsListList(pendingActionDao);

            if (list.size() > 0) {
                //We still have some pending actions to be sent
                return;
            }

            pendingActionDao.deleteAll();
        }
    }

    private static List<PendingAction> getPendingActionsListList(
            PendingActionDao pendingActionDao) {

        return pendingActionDao.queryBuilder()
                .where(PendingActionDao.Properties.Sent.eq(false)).list();
    }

    @Override
    protected void onPostExecute(Void result) {
        // Only a service that implements the listener gets the completion call; with any other
        // service, no next task is started.
        if (service instanceof PendingActionSendingStateListener) {

            ((PendingActionSendingStateListener) service).onFinishPendingActionsSendOperation();

        }
    }

}
