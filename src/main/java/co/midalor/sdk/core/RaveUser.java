package co.midalor.sdk.core;

import java.util.Date;

/**
 * A Rave user: the current user or another one. The ids of the linked services are null when the user is not linked.
 */
public interface RaveUser {

    /**
     * The state of the account as the server gives it ("anonymous" for a guest, "authenticated", "personalized"); NONE
     * when it is not known.
     */
    public enum RaveUserState {
        NONE,
        ANONYMOUS,
        AUTHENTICATED,
        PERSONALIZED
    }

    public RaveUserState getAccountState();

    public String getDisplayName();

    public void setDisplayName(String displayName);

    public String getUsername();

    public void setUsername(String username);

    public String getEmail();

    public void setEmail(String email);

    public String getRaveId();

    public String getRealName();

    public void setRealName(String realName);

    public String getFacebookId();

    public String getTwitterId();

    public String getGooglePlusId();

    public String getThirdPartyId();

    public String getPictureURL();

    public void setPictureURL(String pictureURL);

    public String getGender();

    public void setGender(String gender);

    public Date getBirthdate();

    public void setBirthdate(Date birthDate);

    public boolean isGuest();
}
