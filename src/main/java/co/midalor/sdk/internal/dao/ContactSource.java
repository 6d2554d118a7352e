package co.midalor.sdk.internal.dao;

/**
 * Entity mapped to table CONTACT_SOURCE: one row per source a contact came from.
 */
public class ContactSource {

    private Long id;
    /**
     * The contact's user uuid (not the USER row id).
     */
    private String userId;
    private String source;

    public ContactSource() {
    }

    public ContactSource(Long id, String userId, String source) {
        this.id = id;
        this.userId = userId;
        this.source = source;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
