/*
 * Represents a contact in one of two forms: one backed by a Contact from a server response, which
 * carries a user and a source list, and one built from a single external source with its own id,
 * display name and picture. Each getter checks daoContact to choose which form's data to return.
 * The is* methods test the source list for fixed source tags.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.internal.net.action.v2.me.pojo.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RaveContactImpl implements RaveContact {

    private Contact daoContact;
    private HashMap<String, String> externalIds;
    private RaveUserImpl user;
    private List<String> source;
    private String displayName; // set only when external
    private String pictureURL;  // set only when external
    /**
     * Built as source + ":" + externalId, so source "facebook" with id "123" gives "facebook:123";
     * getKey returns it for external contacts.
     */
    private String externalKey;

    public RaveContactImpl(Contact daoContact) {
        this.daoContact = daoContact;
        // The user is built only in this constructor, so getUser returns null for a contact made
        // by the external constructor.
        user = new RaveUserImpl(daoContact.user);
        // initialize this map
        externalIds = new HashMap<String, String>();
        // These map keys are display-style names, while the external constructor uses the source
        // string it is given as the key.
        externalIds.put("Facebook", user.getFacebookId());
        externalIds.put("Google+", user.getGooglePlusId());
        externalIds.put("Twitter", user.getTwitterId());
    }

    public RaveContactImpl(String source, String externalId, String displayName, String pictureURL) {
        this.source = new ArrayList<>();
        this.source.add(source);
        this.externalIds = new HashMap<>();
        this.externalIds.put(source, externalId);
        this.displayName = displayName;
        this.pictureURL = pictureURL;
        this.externalKey = source + ":" + externalId;
    }

    public void setContactData(Contact daoContact) {
        // Only the contact is replaced; user and externalIds keep the values built from the
        // contact given to the constructor.
        this.daoContact = daoContact;
    }

    @Override
    public HashMap<String, String> getExternalIds() {
        return externalIds;
    }

    @Override
    public RaveUser getUser() {
        return user;
    }

    @Override
    public boolean isEmail() {
        // The "contacts" source tag marks a contact that came from the address book.
        return sourceContains("contacts");
    }

    @Override
    public boolean isMidaLor() {
        return sourceContains("gg");
    }

    @Override
    public boolean isFacebook() {
        return sourceContains("facebook");
    }

    public boolean isTwitter() {
        return sourceContains("twitter");
    }

    @Override
    public boolean isGooglePlus() {
        return sourceContains("gplus");
    }

    @Override
    public String getThirdPartySource() {
        return daoContact != null ?  user.getDaoUser().getThirdPartySource() : null;
    }

    @Override
    public String getRaveId() {
        return daoContact != null ? daoContact.user.getUuid() : null;
    }

    @Override
    public String getDisplayName() {
        return daoContact != null ? daoContact.user.getDisplayName() : displayName;
    }
    
    @Override
    public String getPictureURL() {
        return daoContact != null ? daoContact.user.getPImageUrl() : pictureURL;
    }

    @Override
    public List<String> getSource() {
        return daoContact != null ? daoContact.source : source;
    }

    @Override
    public String getKey() {
        return daoContact != null ? daoContact.user.getUuid() : externalKey;
    }
    
    /**
     * A null source list gives false, so every is* method returns false rather than throwing when
     * no sources are known.
     */
    private boolean sourceContains(String s) {
    	List<String> sources = getSource();
        return sources != null && sources.contains(s);
    }

}
