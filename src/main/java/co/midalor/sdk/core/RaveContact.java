/*
 * Read-only view of a contact: linked user, flags for each network, identity and display fields,
 * source list and a map of external ids.
 */
package co.midalor.sdk.core;

import java.util.HashMap;
import java.util.List;

public interface RaveContact {
    public RaveUser getUser();
    public boolean isMidaLor();
    public boolean isFacebook();
    public boolean isGooglePlus();
    public boolean isEmail();

    public String getKey();
    public String getRaveId();
    public String getDisplayName();
    public String getPictureURL();
    public List<String> getSource();
    public String getThirdPartySource();

    public HashMap<String, String> getExternalIds();
}
