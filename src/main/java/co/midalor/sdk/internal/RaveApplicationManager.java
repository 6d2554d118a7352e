package co.midalor.sdk.internal;

import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.internal.dao.GiftType;
import co.midalor.sdk.internal.dao.GiftTypeDao;
import co.midalor.sdk.internal.net.action.v2.applications.ApplicationApiController;
import co.midalor.sdk.internal.net.action.v2.applications.IApplicationApiResponseProcessor;
import co.midalor.sdk.internal.net.action.v2.applications.pojo.GetGiftTypesResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;
import co.midalor.util.logger.RaveLog;

import java.util.List;

/**
 * The Class RaveApplicationManager.
 */
public class RaveApplicationManager extends RaveBaseManager<IApplicationApiResponseProcessor, ApplicationApiController> {

    /**
     * The Class MyResponseProcessor.
     */
    public class MyResponseProcessor implements IApplicationApiResponseProcessor {

        /**
         * Logs the error, then forwards its code and message; a 205 code also triggers session
         * invalidation in the base class.
         */
        @Override
        public void Error(ErrorEntity error) {
            RaveLog.d(TAG, "error:" + error);
            // Assumes the inner error object is non-null; a response without it throws
            // NullPointerException here.
            publishError(error.getError().getCode(), error.getError().getMessage());
        }

        @Override
        public void GetGiftTypes(GetGiftTypesResponseEntity result) {
            // Writes the received gift types into the local store before notifying the callback,
            // so lookups made from the callback already see the new rows.
            RaveLog.d(TAG, "GetGiftsType:" + result);
            // insertOrReplaceInTx replaces rows with the same key in one transaction; rows not
            // present in the response are left untouched.
            mMediator.getDaoSession().getGiftTypeDao().insertOrReplaceInTx(result.getData());
            publishOperationResult(DEF_OP_ID, result);
        }
    }

    /** The Constant TAG. */
    private static final String TAG = RaveApplicationManager.class.getSimpleName();

    /** The Constant DEF_OP_ID. */
    private static final int DEF_OP_ID = -1;

    /**
     * Instantiates a new rave application manager.
     *
     * @param mediator the mediator
     */
    public RaveApplicationManager(RaveSessionMediator mediator) {
        // The base constructor registers this manager's response processor with the controller, so
        // responses are routed here from construction on.
        super(mediator);
    }

    @Override
    public Class<ApplicationApiController> getApiController() {
        return ApplicationApiController.class;
    }

    /**
     * Gets the gifts type list.
     *
     * @return the gifts type list
     */
    public List<GiftType> getGiftsTypeList() {
        return mMediator.getDaoSession().getGiftTypeDao().loadAll();
    }

    /**
     * Gets the gifts type by id.
     *
     * @param giftTypeId the gift type id
     * @return the gifts type by id
     */
    public GiftType getGiftsTypeById(String giftTypeId) {
        // Returns the first match only; if several rows share the uuid, which one is returned
        // depends on the query's ordering.
        List<GiftType> types =
                mMediator.getDaoSession().getGiftTypeDao().queryBuilder().where(GiftTypeDao.Properties.Uuid.eq(giftTypeId)).build()
                        .list();
        // Returns null rather than throwing when no gift type matches.
        return types.size() > 0 ? types.get(0) : null;
    }

    /**
     * Gets the gifts type by key.
     *
     * @param key the key
     * @return the gifts type by key
     */
    public GiftType getGiftsTypeByKey(String key) {
        List<GiftType> types =
                mMediator.getDaoSession().getGiftTypeDao().queryBuilder().where(GiftTypeDao.Properties.Key.eq(key)).build().list();
        return types.size() > 0 ? types.get(0) : null;
    }

    /**
     * Gets the gifts type by name.
     *
     * @param name the name
     * @return the gifts type by name
     */
    public GiftType getGiftsTypeByName(String name) {
        List<GiftType> types =
                mMediator.getDaoSession().getGiftTypeDao().queryBuilder().where(GiftTypeDao.Properties.Name.eq(name)).build().list();
        return types.size() > 0 ? types.get(0) : null;
    }

    /**
     * Gets the gift types.
     */
    public void getGiftTypes() {
        // Only sends the request; the result arrives later through
        // MyResponseProcessor.GetGiftTypes, which also caches it.
        mMediator.getApiController(ApplicationApiController.class).getGiftsType(RaveSettings.get("RaveApplicationID"));
    }

    @Override
    public IApplicationApiResponseProcessor getResponseProcessor() {
        // Returns a fresh processor on each call, and the base constructor registers one during
        // construction.
        return new MyResponseProcessor();
    }

}
