package co.midalor.sdk.internal.dao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

/**
 * Entity mapped to table ACTIVITY; its addresses point back to it through fromAddressId and
 * toAddressId.
 */
public class Activity implements Serializable {

    private Long id;
    /**
     * USER row id for the user's activityList relation.
     */
    private Long userId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private List<AddressFrom> addressFromList;
    private List<AddressTo> addressToList;

    public Activity() {
    }

    public Activity(Long id, Long userId) {
        this.id = id;
        this.userId = userId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<AddressFrom> getAddressFromList() {
        if (addressFromList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AddressFromDao targetDao = daoSession.getAddressFromDao();
            List<AddressFrom> addressFromListNew = targetDao._queryActivity_AddressFromList(id);
            synchronized (this) {
                if(addressFromList == null) {
                    addressFromList = addressFromListNew;
                }
            }
        }
        return addressFromList;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<AddressTo> getAddressToList() {
        if (addressToList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AddressToDao targetDao = daoSession.getAddressToDao();
            List<AddressTo> addressToListNew = targetDao._queryActivity_AddressToList(id);
            synchronized (this) {
                if(addressToList == null) {
                    addressToList = addressToListNew;
                }
            }
        }
        return addressToList;
    }
}
