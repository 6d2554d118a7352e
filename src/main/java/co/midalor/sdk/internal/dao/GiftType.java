/*
 * Holds one GIFT_TYPE row as nullable fields; GiftTypeDao builds it in constructor order and
 * stores the two Boolean flags as 1 or 0 and the date as milliseconds.
 */
package co.midalor.sdk.internal.dao;

import java.util.Date;

/**
 * Entity mapped to table GIFT_TYPE: a gift type of the application.
 */
public class GiftType {

    /**
     * Null until GiftTypeDao stores the SQLite row id here after an insert.
     */
    private Long id;
    private String uuid;
    private String key;
    private String name;
    /**
     * Boxed Boolean gives three states: null stays NULL in the column, true is stored as 1 and
     * false as 0.
     */
    private Boolean canGift;
    private Boolean canRequest;
    private Date createAt;

    public GiftType() {
    }

    /**
     * Argument order must match the columns GiftTypeDao reads: id, uuid, key, name, canGift,
     * canRequest, createAt.
     */
    public GiftType(Long id, String uuid, String key, String name, Boolean canGift, Boolean canRequest, Date createAt) {
        this.id = id;
        this.uuid = uuid;
        this.key = key;
        this.name = name;
        this.canGift = canGift;
        this.canRequest = canRequest;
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

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getCanGift() {
        return canGift;
    }

    public void setCanGift(Boolean canGift) {
        this.canGift = canGift;
    }

    public Boolean getCanRequest() {
        return canRequest;
    }

    public void setCanRequest(Boolean canRequest) {
        this.canRequest = canRequest;
    }

    public Date getCreateAt() {
        return createAt;
    }

    public void setCreateAt(Date createAt) {
        this.createAt = createAt;
    }
}
