package co.midalor.sdk.internal.dao;

/**
 * Entity mapped to table PENDING_ACTION: a network action stored to be sent later.
 */
public class PendingAction {

    private Long id;
    private Boolean sent;
    /**
     * The action bundle as written by BundleUtils.serializeBundle.
     */
    private byte[] action;

    public PendingAction() {
    }

    public PendingAction(Long id, Boolean sent, byte[] action) {
        this.id = id;
        this.sent = sent;
        this.action = action;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Boolean getSent() {
        return sent;
    }

    public void setSent(Boolean sent) {
        this.sent = sent;
    }

    public byte[] getAction() {
        return action;
    }

    public void setAction(byte[] action) {
        this.action = action;
    }
}
