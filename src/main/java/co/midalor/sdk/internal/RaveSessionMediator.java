/*
 * Bundles the objects a session shares into one holder: the Android context, DAO session, managers
 * controller and application configuration. It starts empty and is filled through setters, and
 * managers built on it read the values back. getApiController hands typed controller lookups on to
 * the managers controller.
 */
package co.midalor.sdk.internal;

import android.content.Context;

import co.midalor.sdk.internal.dao.DaoSession;
import co.midalor.sdk.internal.net.controllers.ManagersController;

public class RaveSessionMediator {
	
	private static final String TAG = RaveSessionMediator.class.getSimpleName();

    private Context mContext;

    private DaoSession mDaoSession;
    
    public ManagersController getManagerController() {
		return mManagerController;
	}

	private ManagersController mManagerController;
	
	private RaveApplicationConfiguration mAppConfig;
    
    public RaveSessionMediator() {

    }

	public void setManagersController(ManagersController mgrController) {
		mManagerController = mgrController;
	}
	
	/**
	 * Returns null instead of failing while no managers controller has been set. Otherwise the
	 * result, including for a class that was never registered, is whatever
	 * ManagersController.getController returns.
	 */
	public <T> T getApiController(Class<T> apiController) {
		T controller = null;
		if (mManagerController != null) {
			controller = mManagerController.getController(apiController);
		}
		return controller;
	}

    public Context getContext() {
        return mContext;
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }

    

    public void setContext(Context context) {
        mContext = context;
    }
    
    public void setDaoSession(DaoSession daoSession) {
        mDaoSession = daoSession;
    }

	public void setApplicationConfig(RaveApplicationConfiguration appConf) {
		mAppConfig = appConf;
	}

	public RaveApplicationConfiguration getApplicationConfig() {
		return mAppConfig;
	}

	
}
