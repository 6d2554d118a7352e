/*
 * Plain holder for one USER_APPLICATION row, filled and read by UserApplicationDao through its
 * constructor and accessors; every field is a boxed type, so a NULL column stays null.
 */
package co.midalor.sdk.internal.dao;

import java.io.Serializable;

/**
 * Entity mapped to table USER_APPLICATION: links a USER row to an application uuid.
 */
public class UserApplication implements Serializable {

    /**
     * Primary key in column _id; it stays null until the DAO stores the row id after an insert.
     */
    private Long id;
    /**
     * USER row id (_id).
     */
    private Long userId;
    private String applicationUuid;

    public UserApplication() {
    }

    public UserApplication(Long id, Long userId, String applicationUuid) {
        this.id = id;
        this.userId = userId;
        this.applicationUuid = applicationUuid;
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

    public String getApplicationUuid() {
        return applicationUuid;
    }

    public void setApplicationUuid(String applicationUuid) {
        this.applicationUuid = applicationUuid;
    }
}
