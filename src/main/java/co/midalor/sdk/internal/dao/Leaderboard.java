/*
 * Holds one leaderboard record as a plain serializable bean: a key, name and description, several
 * integer counters and positions, and a Boolean flag. Every field is a boxed type, so each may be
 * null when its value is unknown.
 */
package co.midalor.sdk.internal.dao;

import java.io.Serializable;

public class Leaderboard implements Serializable {

    private Long id;
    private String key;
    private String name;
    private String description;
    private Integer sorter;
    private Integer entries;
    private Integer globalPosition;
    private Integer contactsPosition;
    private Integer highScore;
    private Boolean isAsc;

    /**
     * Leaves every field null. The object can be built first and then filled through the setters.
     */
    public Leaderboard() {
    }

    /**
     * Sets only the id; every other field stays null.
     */
    public Leaderboard(Long id) {
        this.id = id;
    }

    /**
     * The arguments follow field order. sorter, entries, globalPosition, contactsPosition and
     * highScore are all Integer, so swapping two of them still compiles and silently stores values
     * in the wrong fields.
     */
    public Leaderboard(Long id, String key, String name, String description, Integer sorter, Integer entries, Integer globalPosition, Integer contactsPosition, Integer highScore, Boolean isAsc) {
        this.id = id;
        this.key = key;
        this.name = name;
        this.description = description;
        this.sorter = sorter;
        this.entries = entries;
        this.globalPosition = globalPosition;
        this.contactsPosition = contactsPosition;
        this.highScore = highScore;
        this.isAsc = isAsc;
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

    public Integer getSorter() {
        return sorter;
    }

    public void setSorter(Integer sorter) {
        this.sorter = sorter;
    }

    public Integer getEntries() {
        return entries;
    }

    public void setEntries(Integer entries) {
        this.entries = entries;
    }

    public Integer getGlobalPosition() {
        return globalPosition;
    }

    public void setGlobalPosition(Integer globalPosition) {
        this.globalPosition = globalPosition;
    }

    public Integer getContactsPosition() {
        return contactsPosition;
    }

    public void setContactsPosition(Integer contactsPosition) {
        this.contactsPosition = contactsPosition;
    }

    public Integer getHighScore() {
        return highScore;
    }

    public void setHighScore(Integer highScore) {
        this.highScore = highScore;
    }

    /**
     * Returns the boxed value, so unboxing it into a boolean throws NullPointerException when the
     * flag was never set.
     */
    public Boolean getIsAsc() {
        return isAsc;
    }

    public void setIsAsc(Boolean isAsc) {
        this.isAsc = isAsc;
    }

}
