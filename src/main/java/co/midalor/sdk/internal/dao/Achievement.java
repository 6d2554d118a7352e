/*
 * Plain data holder for one ACHIEVEMENT row, read and written column by column by AchievementDao.
 * Every field is a boxed type, so a NULL column and an unset field are both null. Rows belong to a
 * user through userId.
 */
package co.midalor.sdk.internal.dao;

import java.io.Serializable;

/**
 * Entity mapped to table ACHIEVEMENT.
 */
public class Achievement implements Serializable {

    /**
     * Stays null until the row is inserted, when AchievementDao.updateKeyAfterInsert copies the
     * new row id in.
     */
    private Long id;
    private String key;
    private String name;
    private String description;
    private String imageUrl;
    private Integer sorter;
    /**
     * Stored as an INTEGER column, 1 for true and 0 for false; null stays NULL in the row.
     */
    private Boolean unlocked;
    private String uuid;
    /**
     * USER row id for the user's achievementList relation.
     */
    private Long userId;

    public Achievement() {
    }

    /**
     * Arguments come in column order, 0 (id) to 8 (userId), the order AchievementDao.readEntity
     * reads the cursor.
     */
    public Achievement(Long id, String key, String name, String description, String imageUrl, Integer sorter, Boolean unlocked, String uuid, Long userId) {
        this.id = id;
        this.key = key;
        this.name = name;
        this.description = description;
        this.imageUrl = imageUrl;
        this.sorter = sorter;
        this.unlocked = unlocked;
        this.uuid = uuid;
        this.userId = userId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public Integer getSorter() {
        return sorter;
    }

    public void setSorter(Integer sorter) {
        this.sorter = sorter;
    }

    public Boolean getUnlocked() {
        return unlocked;
    }

    public void setUnlocked(Boolean unlocked) {
        this.unlocked = unlocked;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
