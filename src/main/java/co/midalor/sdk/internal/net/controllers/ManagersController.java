/*
 * Keeps a registry of API controllers, each created by reflection with a shared response handler
 * and this object as its action controller. The service manager singleton is initialized with the
 * given context at construction. The registry hands out increasing action ids and forwards action
 * intents to that manager. Controllers are looked up by the exact class they were registered
 * under. Results delivered to it as the receiver are ignored.
 */
package co.midalor.sdk.internal.net.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import co.midalor.sdk.internal.net.GGServiceManager;
import co.midalor.sdk.internal.net.GGStartActionServiceException;
import co.midalor.sdk.internal.net.action.IActionController;
import co.midalor.util.logger.RaveLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ManagersController implements AbsApiController.Receiver, IActionController {

    private static final String TAG = ManagersController.class.getSimpleName();

    /**
     * Shared by every registered controller. It is created without a Looper, so it binds to the
     * thread that constructs this object. The override only delegates.
     */
    private Handler mResponseHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
        }
    };;

    private Map<Class<? extends IApiController>, IApiController> mManagersMap;

    private GGServiceManager mServiceManager;

    private Context context;

    /**
     * Starts at zero, so the first id handed out is 1.
     */
    private AtomicInteger mActionCounter = new AtomicInteger();

    public ManagersController(Context ctx) {
        this.context = ctx;
        mManagersMap = new HashMap<Class<? extends IApiController>, IApiController>();
        mServiceManager = GGServiceManager.getInstance();

        mServiceManager.initialize(this.context);
    }

    public GGServiceManager getServiceManager() {
        return mServiceManager;
    }

    public void addToRegistry(Class<? extends AbsApiController<?>> controllerClass)
            throws NoSuchMethodException, IllegalArgumentException, InstantiationException,
            IllegalAccessException, InvocationTargetException, Exception {

        // A null class is ignored rather than reported.
        if (controllerClass == null) {
            return;
        }

        // Registering the same class twice throws, and the first instance stays.
        if (mManagersMap.containsKey(controllerClass)) {
            throw new Exception("Controller already registred");
        }

        // Each controller class must declare a (Handler, IActionController) constructor, or
        // NoSuchMethodException is thrown.
        Constructor<? extends IApiController> cotrollerConstructor = controllerClass
                .getDeclaredConstructor(Handler.class, IActionController.class);

        // Lets non-public constructors be invoked.
        cotrollerConstructor.setAccessible(true);

        IApiController controller =
                (cotrollerConstructor != null) ? cotrollerConstructor.newInstance(
                        mResponseHandler, this) : null;

        // Keyed by the exact class passed in, so getController must be given that same class.
        mManagersMap.put(controllerClass, controller);
    }

    @SuppressWarnings("unchecked")
    public <T> T getController(Class<T> key) {
        // Get manager from registry
        return (T) mManagersMap.get(key);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Does nothing.
    }

    @Override
    public int getActionId() {
        // Atomic, so ids stay unique even when requested from several threads.
        return mActionCounter.incrementAndGet();
    }

    @Override
    public AbsApiController.Receiver getReceiver() {
        return this;
    }

    @Override
    public void sendAction(int actionId, Intent intent, long scheduleAt) {
        // Start failures are logged, not rethrown, so the caller gets no signal that the action
        // did not start.
        if (mServiceManager != null) {
            try {
                mServiceManager.startAction(actionId, intent, scheduleAt);
            } catch (GGStartActionServiceException e) {
                RaveLog.e(TAG, null, e);
            }
        } else {
            RaveLog.e(TAG, "Service manager is null - Cannot start actions");
        }
    }

}
