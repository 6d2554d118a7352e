/*
 * Holds one APPLICATION row as plain fields and lazily resolves the Resources row that resId
 * refers to. Loaded instances get a DaoSession through __setDaoSession, and getResources uses it
 * to load the target by resId, caching the result together with the key it was loaded for.
 * Changing resId makes the cached object stale, so the next getResources call reloads.
 * setResources instead updates the object and resId together and marks them resolved.
 */
package co.midalor.sdk.internal.dao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.Date;

/**
 * Entity mapped to table APPLICATION; resId points to its RESOURCES row.
 */
public class Application implements Serializable {

    private Long id;
    private String name;
    private Date createdAt;
    private String defaultLeaderboardKey;
    private String description;
    private String imageUrl;
    private String facebookObjectId;
    private String twitterHandle;
    private Integer syncStatus;
    private String uuid;
    /**
     * Foreign key to RESOURCES; changing it through setResId does not clear resources, but
     * getResources notices the mismatch with resources__resolvedKey and reloads.
     */
    private Long resId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private Resources resources;
    /**
     * The resId value the cached resources was loaded or set for; null means nothing has been
     * resolved yet.
     */
    private Long resources__resolvedKey;

    public Application() {
    }

    public Application(Long id) {
        this.id = id;
    }

    /**
     * Argument order follows the column order, which is how ApplicationDao.readEntity builds
     * instances from a cursor.
     */
    public Application(Long id, String name, Date createdAt, String defaultLeaderboardKey, String description, String imageUrl, String facebookObjectId, String twitterHandle, Integer syncStatus, String uuid, Long resId) {
        this.id = id;
        this.name = name;
        this.createdAt = createdAt;
        this.defaultLeaderboardKey = defaultLeaderboardKey;
        this.description = description;
        this.imageUrl = imageUrl;
        this.facebookObjectId = facebookObjectId;
        this.twitterHandle = twitterHandle;
        this.syncStatus = syncStatus;
        this.uuid = uuid;
        this.resId = resId;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getDefaultLeaderboardKey() {
        return defaultLeaderboardKey;
    }

    public void setDefaultLeaderboardKey(String defaultLeaderboardKey) {
        this.defaultLeaderboardKey = defaultLeaderboardKey;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getFacebookObjectId() {
        return facebookObjectId;
    }

    public void setFacebookObjectId(String facebookObjectId) {
        this.facebookObjectId = facebookObjectId;
    }

    public String getTwitterHandle() {
        return twitterHandle;
    }

    public void setTwitterHandle(String twitterHandle) {
        this.twitterHandle = twitterHandle;
    }

    public Integer getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(Integer syncStatus) {
        this.syncStatus = syncStatus;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Long getResId() {
        return resId;
    }

    public void setResId(Long resId) {
        this.resId = resId;
    }

    /** To-one relationship, resolved on first access. */
    public Resources getResources() {
        Long __key = this.resId;
        // Example: after loading with resId 5, setting resId to 7 makes the keys differ, so the
        // next call loads row 7. When resId is null the resolved key stays null, so this branch
        // runs on every call.
        if (resources__resolvedKey == null || !resources__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                // Happens for instances that never received a session, such as ones built with new
                // and not yet attached by a DAO.
                throw new DaoException("Entity is detached from DAO context");
            }
            ResourcesDao targetDao = daoSession.getResourcesDao();
            // The load runs outside the lock; only the paired assignment below is synchronized, so
            // the object and its key always change together.
            Resources resourcesNew = targetDao.load(__key);
            synchronized (this) {
                resources = resourcesNew;
                resources__resolvedKey = __key;
            }
        }
        return resources;
    }

    public void setResources(Resources resources) {
        synchronized (this) {
            this.resources = resources;
            // Keeps resId consistent with the object so the next insert or update writes the
            // matching RES_ID; a null argument clears the foreign key.
            resId = resources == null ? null : resources.getId();
            // Marks the given object as resolved for the new key, so getResources returns it
            // without a database load.
            resources__resolvedKey = resId;
        }
    }
}
