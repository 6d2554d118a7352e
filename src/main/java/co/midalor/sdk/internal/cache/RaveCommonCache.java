/*
 * Reads and writes Application rows through the DAO session held by the session mediator, paging
 * loads by offset and limit and saving each app's Resources row before the app row itself.
 */
package co.midalor.sdk.internal.cache;

import co.midalor.sdk.internal.RaveSessionMediator;
import co.midalor.sdk.internal.dao.Application;
import co.midalor.sdk.internal.dao.ApplicationDao;
import co.midalor.sdk.internal.dao.Resources;
import co.midalor.sdk.internal.dao.ResourcesDao;

import java.util.List;

public class RaveCommonCache {

    private RaveSessionMediator mMediator;

    public RaveCommonCache(RaveSessionMediator mediator) {
        mMediator = mediator;
    }

    /**
     * Looked up through the mediator on every call instead of being kept in a field.
     */
    private ApplicationDao getApplicationDao() {
        return mMediator.getDaoSession().getApplicationDao();
    }

    public List<Application> loadApps(int offset, int limit) {
        List<Application> apps =
                getApplicationDao().queryBuilder().offset(offset).limit(limit).list();
        return apps;
    }

    public void saveApps(List<Application> apps) {
        ResourcesDao resDao = mMediator.getDaoSession()
                .getResourcesDao();
        ApplicationDao appDao = mMediator.getDaoSession()
                .getApplicationDao();
        for (Application app : apps) {
            Resources res = app.getResources();
            // insertOrReplace returns the row id of the stored Resources, which is copied into the
            // app's resId before the app row is written, so the saved app refers to the resources
            // row just stored.
            long id = resDao.insertOrReplace(res);
            app.setResId(id);
            appDao.insertOrReplace(app);
        }
    }
}
