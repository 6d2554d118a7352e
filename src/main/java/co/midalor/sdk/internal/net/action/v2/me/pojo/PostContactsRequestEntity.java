/*
 * Request body for posting contacts: lists of usernames, emails and UUIDs, plus a source. Jackson
 * leaves null lists out of the written JSON, so a caller sets only the lists it has. It relies on
 * standard Serializable rather than hand-written streaming.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * This class is a POJO class used to create post contacts request entity.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PostContactsRequestEntity implements Serializable {

    public List<String> getUsernames() {
        return mUsernames;
    }

    public void setUsernames(List<String> userNames) {
        this.mUsernames = userNames;
    }

    public List<String> getEmails() {
        return mEmails;
    }

    public void setEmails(List<String> mEmail) {
        this.mEmails = mEmail;
    }

    /**
     * Jackson takes the JSON name from this accessor pair, not from the field, and lowercases the
     * leading capitals, so the property appears as uuids.
     */
    public List<String> getUUIDS() {
        return mUUIDS;
    }

    public void setUUIDS(List<String> mUUIDS) {
        this.mUUIDS = mUUIDS;
    }

    private List<String> mUsernames;
    private List<String> mEmails;
    private List<String> mUUIDS;
    private String source;

    public String getSource() {
        return source;
    }

    public void setSource(String sources) {
        this.source = sources;
    }
}
