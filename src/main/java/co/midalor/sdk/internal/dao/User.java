/*
 * Holds a user record for the USER table, together with lazy access to the user's applications,
 * achievements and activities and shortcuts to delete, update or refresh itself. These features
 * need a session: __setDaoSession stores the DaoSession and the UserDao taken from it. While the
 * session is missing, the relation getters and delete, update and refresh throw DaoException. Each
 * relation getter asks the target DAO for the rows tied to this user's id on its first call and
 * then returns the cached list, so later database changes are not seen through it.
 */
package co.midalor.sdk.internal.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Entity mapped to table USER. Holds the current user, cached users and friends; the kind column
 * holds the UserKind ordinal.
 */
public class User implements Serializable {

    /**
     * Row id, used as the key when the relation getters query the related tables.
     */
    private Long id;
    private String uuid;
    private String username;
    private String displayName;
    private String email;
    private String name;
    private String gender;
    /**
     * birthdate, createAt and updateAt are java.util.Date objects held by reference; the getters
     * return the same object, so changing a returned Date changes this entity.
     */
    private Date birthdate;
    private Date createAt;
    private Date updateAt;
    private String fbUid;
    private String twUid;
    private String gplusUid;
    private String thirdPartyId;
    private String thirdPartySource;
    private String pImageUrl;
    private String pImageSource;
    private String usernameState;
    private String state;
    /**
     * isConfirmed and isHasPassword are Boolean, so null is a third state beside true and false.
     */
    private Boolean isConfirmed;
    private Boolean isHasPassword;
    private String sourceGameId;
    private String sourcePublisherId;
    /**
     * Ordinal of UserKind (FRIEND for contacts).
     */
    private Integer kind;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient UserDao myDao;

    /**
     * Each list stays null until its getter first runs; after that the same list object is
     * returned on every call.
     */
    private List<UserApplication> userApplications;
    private List<Achievement> achievementList;
    private List<Activity> activityList;

    public User() {
    }

    /**
     * Sets every persisted field but leaves daoSession, myDao and the relation lists unset, so an
     * entity built here stays detached until __setDaoSession is called.
     */
    public User(Long id, String uuid, String username, String displayName, String email, String name, String gender, Date birthdate, Date createAt, Date updateAt, String fbUid, String twUid, String gplusUid, String thirdPartyId, String thirdPartySource, String pImageUrl, String pImageSource, String usernameState, String state, Boolean isConfirmed, Boolean isHasPassword, String sourceGameId, String sourcePublisherId, Integer kind) {
        this.id = id;
        this.uuid = uuid;
        this.username = username;
        this.displayName = displayName;
        this.email = email;
        this.name = name;
        this.gender = gender;
        this.birthdate = birthdate;
        this.createAt = createAt;
        this.updateAt = updateAt;
        this.fbUid = fbUid;
        this.twUid = twUid;
        this.gplusUid = gplusUid;
        this.thirdPartyId = thirdPartyId;
        this.thirdPartySource = thirdPartySource;
        this.pImageUrl = pImageUrl;
        this.pImageSource = pImageSource;
        this.usernameState = usernameState;
        this.state = state;
        this.isConfirmed = isConfirmed;
        this.isHasPassword = isHasPassword;
        this.sourceGameId = sourceGameId;
        this.sourcePublisherId = sourcePublisherId;
        this.kind = kind;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which detaches the entity for delete, update and
        // refresh.
        myDao = daoSession != null ? daoSession.getUserDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Date getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(Date birthdate) {
        this.birthdate = birthdate;
    }

    public Date getCreateAt() {
        return createAt;
    }

    public void setCreateAt(Date createAt) {
        this.createAt = createAt;
    }

    public Date getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(Date updateAt) {
        this.updateAt = updateAt;
    }

    public String getFbUid() {
        return fbUid;
    }

    public void setFbUid(String fbUid) {
        this.fbUid = fbUid;
    }

    public String getTwUid() {
        return twUid;
    }

    public void setTwUid(String twUid) {
        this.twUid = twUid;
    }

    public String getGplusUid() {
        return gplusUid;
    }

    public void setGplusUid(String gplusUid) {
        this.gplusUid = gplusUid;
    }

    public String getThirdPartyId() {
        return thirdPartyId;
    }

    public void setThirdPartyId(String thirdPartyId) {
        this.thirdPartyId = thirdPartyId;
    }

    public String getThirdPartySource() {
        return thirdPartySource;
    }

    public void setThirdPartySource(String thirdPartySource) {
        this.thirdPartySource = thirdPartySource;
    }

    public String getPImageUrl() {
        return pImageUrl;
    }

    public void setPImageUrl(String pImageUrl) {
        this.pImageUrl = pImageUrl;
    }

    public String getPImageSource() {
        return pImageSource;
    }

    public void setPImageSource(String pImageSource) {
        this.pImageSource = pImageSource;
    }

    public String getUsernameState() {
        return usernameState;
    }

    public void setUsernameState(String usernameState) {
        this.usernameState = usernameState;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Boolean getIsConfirmed() {
        return isConfirmed;
    }

    public void setIsConfirmed(Boolean isConfirmed) {
        this.isConfirmed = isConfirmed;
    }

    public Boolean getIsHasPassword() {
        return isHasPassword;
    }

    public void setIsHasPassword(Boolean isHasPassword) {
        this.isHasPassword = isHasPassword;
    }

    public String getSourceGameId() {
        return sourceGameId;
    }

    public void setSourceGameId(String sourceGameId) {
        this.sourceGameId = sourceGameId;
    }

    public String getSourcePublisherId() {
        return sourcePublisherId;
    }

    public void setSourcePublisherId(String sourcePublisherId) {
        this.sourcePublisherId = sourcePublisherId;
    }

    public Integer getKind() {
        return kind;
    }

    public void setKind(Integer kind) {
        this.kind = kind;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<UserApplication> getUserApplications() {
        // A loaded list, even an empty one, is kept, so the query runs only while the field is
        // null.
        if (userApplications == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserApplicationDao targetDao = daoSession.getUserApplicationDao();
            // The query runs outside the lock, so two threads arriving together may both run it.
            List<UserApplication> userApplicationsNew = targetDao._queryUser_UserApplications(id);
            // The first result stored wins: a thread that loses the race discards its own list and
            // returns the stored one, so all callers share one list.
            synchronized (this) {
                if(userApplications == null) {
                    userApplications = userApplicationsNew;
                }
            }
        }
        return userApplications;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Achievement> getAchievementList() {
        if (achievementList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AchievementDao targetDao = daoSession.getAchievementDao();
            // Uses this user's id at call time; if the id changes after the list is cached, the
            // cached list is still returned.
            List<Achievement> achievementListNew = targetDao._queryUser_AchievementList(id);
            synchronized (this) {
                if(achievementList == null) {
                    achievementList = achievementListNew;
                }
            }
        }
        return achievementList;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Activity> getActivityList() {
        // Throws DaoException only when the list is still null and no session is attached; a list
        // loaded before the session was removed is still returned.
        if (activityList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ActivityDao targetDao = daoSession.getActivityDao();
            // Same lazy pattern as the other relation getters: the query runs outside the lock,
            // and its result is stored under the lock only if no other thread stored a list first.
            List<Activity> activityListNew = targetDao._queryUser_ActivityList(id);
            synchronized (this) {
                if(activityList == null) {
                    activityList = activityListNew;
                }
            }
        }
        return activityList;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only by __setDaoSession with a non-null session, so an entity created with
        // new or deserialized fails here.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // Passes this same object to the DAO, so the changes made through setters since loading
        // are what gets written.
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // Reloads this object's fields from the database in place rather than returning a new
        // User, so references held elsewhere see the new values.
        myDao.refresh(this);
    }
}
