/*
 * Exposes a stored user record through the public user interface, mapping the record's fields to
 * profile getters and setters and turning its state string into an account state. The record comes
 * from the constructor or from setUserData; the no-argument constructor leaves it null, and most
 * getters dereference it without a check, so a record must be set before they are used. Only some
 * setters skip the write when no record is set.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.internal.dao.User;

import java.util.Date;

public class RaveUserImpl implements RaveUser {

  private User daoUser;

  public User getDaoUser() {
    return daoUser;
  }

  public RaveUserImpl() {

  }

  public RaveUserImpl(User user) {
    this.daoUser = user;
  }

  /**
   * Replaces the whole backing record, so all later getters and setters act on the new one.
   */
  public void setUserData(User user) {
    this.daoUser = user;
  }

  public String getDisplayName() {
    return daoUser.getDisplayName();
  }

  public void setDisplayName(String displayName) {
    daoUser.setDisplayName(displayName);
  }

  public String getUsername() {
    return daoUser.getUsername();
  }

  public void setUsername(String username) {
    if (daoUser != null) {
      daoUser.setUsername(username);
    }
  }

  public String getEmail() {
    return daoUser.getEmail();
  }

  public void setEmail(String email) {
    daoUser.setEmail(email);
  }

  public String getRaveId() {
    return daoUser.getUuid();
  }

  public String getRealName() {
    return daoUser.getName();
  }

  public void setRealName(String realName) {
    if (daoUser != null) {
      daoUser.setName(realName);
    }
  }

  public String getFacebookId() {
    return daoUser.getFbUid();
  }

  public String getTwitterId() {
    return daoUser.getTwUid();
  }

  public String getGooglePlusId() {
    return daoUser.getGplusUid();
  }

  public String getThirdPartyId() {
    return daoUser.getThirdPartyId();
  }

  /**
   * Only Facebook-sourced images get a size query, so "…/picture" becomes
   * "…/picture?width=100&height=100"; other sources and null urls are returned unchanged.
   */
  public String getPictureURL() {
    if (daoUser.getPImageSource() != null && daoUser.getPImageUrl() != null 
              && daoUser.getPImageSource().equals("facebook")) {
      return daoUser.getPImageUrl() + "?width=100&height=100";
    } else {
      return daoUser.getPImageUrl();
    }
  }

  public void setPictureURL(String url) {
    if (daoUser != null) {
      daoUser.setPImageUrl(url);
    }
  }

  public String getGender() {
    return daoUser.getGender();
  }

  public void setGender(String gender) {
    if (daoUser != null) {
      daoUser.setGender(gender);
    }
  }

  public Date getBirthdate() {
    return daoUser.getBirthdate();
  }

  public void setBirthdate(Date birthDate) {
    daoUser.setBirthdate(birthDate);
  }

  /**
   * True only when the state string is exactly "anonymous".
   */
  public boolean isGuest() {
    return this.getAccountState().equals(RaveUserState.ANONYMOUS);
  }

  /**
   * The comparison is case-sensitive, and a null state or any string other than the three known
   * ones maps to NONE.
   */
  public RaveUserState getAccountState() {
    String state = daoUser.getState();

    if (state == null) {
      return RaveUserState.NONE;
    } else if (state.equals("anonymous")) {
      return RaveUserState.ANONYMOUS;
    } else if (state.equals("authenticated")) {
      return RaveUserState.AUTHENTICATED;
    } else if (state.equals("personalized")) {
      return RaveUserState.PERSONALIZED;
    } else {
      return RaveUserState.NONE;
    }
  }
}
