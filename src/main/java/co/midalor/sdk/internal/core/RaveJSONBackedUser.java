/*
 * Read-only RaveUser built over a raw server JSON object. The few fields it reads come straight
 * from the JSON on each call, other getters return fixed empty values, and every setter is
 * ignored.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveUser;

import java.util.Date;

import org.json.JSONObject;

public class RaveJSONBackedUser implements RaveUser {

    /**
     * Read on every getter call, so later changes to this object show through.
     */
    protected JSONObject userData;

    RaveJSONBackedUser(JSONObject userData) {
        this.userData = userData;
    }

    /**
     * Always null here, even when the JSON holds a "state" key.
     */
    @Override
    public RaveUserState getAccountState() {
        //No data provided yet
        return null;
    }

    @Override
    public String getDisplayName() {
        // optString returns an empty string rather than null when the key is absent, unlike the
        // null that the cache-backed fields give.
        return userData.optString("display_name");
    }

    /**
     * Setters leave the JSON untouched, so a later getter still returns the server value.
     */
    @Override
    public void setDisplayName(String displayName) {
        // no-op
    }

    @Override
    public String getUsername() {
        return userData.optString("username");
    }

    @Override
    public void setUsername(String username) {
        // no-op
    }

    @Override
    public String getEmail() {
        return userData.optString("email");
    }

    @Override
    public void setEmail(String email) {
        // no-op
    }

    @Override
    public String getRaveId() {
        return userData.optString("uuid");
    }

    @Override
    public String getRealName() {
        return userData.optString("name");
    }

    @Override
    public void setRealName(String realName) {
        // no-op
    }

    @Override
    public String getFacebookId() {
        //No data provided yet
        return null;
    }

    @Override
    public String getTwitterId() {
        //No data provided yet
        return null;
    }

    @Override
    public String getGooglePlusId() {
        //No data provided yet
        return null;
    }

    @Override
    public String getThirdPartyId() {
        //No data provided yet
        return null;
    }

    @Override
    public String getPictureURL() {
        return userData.optString("profile_image_url");
    }

    @Override
    public void setPictureURL(String pictureURL) {
        // no-op
    }

    @Override
    public String getGender() {
        //No data provided yet
        return null;
    }

    @Override
    public void setGender(String gender) {
        // no-op
    }

    @Override
    public Date getBirthdate() {
        //No data provided yet
        return null;
    }

    @Override
    public void setBirthdate(Date birthDate) {
        // no-op
    }

    /**
     * Always false, whatever state the JSON holds.
     */
    @Override
    public boolean isGuest() {
        //No data provided yet
        return false;
    }
}
