/*
 * Holds one DEVICE row as three nullable fields; DeviceDao builds it from cursor columns in
 * constructor order and writes it back through the getters.
 */
package co.midalor.sdk.internal.dao;

/**
 * Entity mapped to table DEVICE; salt and verifier travel as srp_salt and srp_verifier.
 */
public class Device {

    /**
     * Null until DeviceDao stores the SQLite row id here after an insert.
     */
    private Long id;
    private String salt;
    private String verifier;

    public Device() {
    }

    public Device(Long id, String salt, String verifier) {
        this.id = id;
        this.salt = salt;
        this.verifier = verifier;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public String getVerifier() {
        return verifier;
    }

    public void setVerifier(String verifier) {
        this.verifier = verifier;
    }
}
