/*
 * Holds one GIFT row as nullable fields, with the two timestamps kept as java.util.Date. GiftDao
 * builds it from cursor columns in constructor order and writes it back through the getters.
 * Because it is Serializable, every field type must be serializable as well, which holds for
 * String, Long and Date.
 */
package co.midalor.sdk.internal.dao;

import java.io.Serializable;
import java.util.Date;

/**
 * Entity mapped to table GIFT: a gift received by the current user.
 */
public class Gift implements Serializable {

    /**
     * Null until GiftDao stores the SQLite row id here after an insert.
     */
    private Long id;
    private String uuid;
    /**
     * Uuid of the GiftType.
     */
    private String type;
    private String typeKey;
    /**
     * Uuid of the sender.
     */
    private String user;
    private String source;
    /**
     * GiftDao persists both dates as millisecond counts from Date.getTime; a null date is stored
     * as NULL, not as zero.
     */
    private Date timeSent;
    private Date createAt;

    public Gift() {
    }

    /**
     * Argument order must match the column order GiftDao reads in readEntity: id, uuid, type,
     * typeKey, user, source, timeSent, createAt.
     */
    public Gift(Long id, String uuid, String type, String typeKey, String user, String source, Date timeSent, Date createAt) {
        this.id = id;
        this.uuid = uuid;
        this.type = type;
        this.typeKey = typeKey;
        this.user = user;
        this.source = source;
        this.timeSent = timeSent;
        this.createAt = createAt;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeKey() {
        return typeKey;
    }

    public void setTypeKey(String typeKey) {
        this.typeKey = typeKey;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Date getTimeSent() {
        return timeSent;
    }

    public void setTimeSent(Date timeSent) {
        this.timeSent = timeSent;
    }

    public Date getCreateAt() {
        return createAt;
    }

    public void setCreateAt(Date createAt) {
        this.createAt = createAt;
    }
}
