/*
 * Sends a PUT request that updates the user's profile, and the response is parsed as
 * PutMeResponseEntity. The builder sets real name, username, display name, birthdate, email and
 * gender one by one. Any field the caller skips stays at the entity's default. The same response
 * type is used by PostMeProfileImageUpload.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PutMeRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PutMeResponseEntity;

import java.util.Date;

public class PutMe extends AbsNetworkAction<PutMeRequestEntity> {

    public PutMe() {
        // An empty action path, so the request goes to the base path itself with no extra segment.
        this("");
    }

    public PutMe(String actionPath) {
        super(actionPath, ActionMethod.PUT, PutMeResponseEntity.class);
    }

    public static class PutMeRequestEntityBuilder extends IAction.RequestEntityBuilder<PutMeRequestEntity> {
        private static final long serialVersionUID = -1961379013031895166L;

        @Override
        public PutMeRequestEntity initRequestEntityBuilder() {
            // Every setter below writes onto this instance, so this must run first; calling it
            // again discards values set earlier.
            pEntity = new PutMeRequestEntity();
            return pEntity;
        }

        public PutMeRequestEntityBuilder setRealName(String realName) {
            pEntity.setRealName(realName);
            return this;
        }

        public PutMeRequestEntityBuilder setUserName(String userName) {
            pEntity.setUsername(userName);
            return this;
        }

        public PutMeRequestEntityBuilder setDisplayName(String displayName) {
            pEntity.setDisplayName(displayName);
            return this;
        }

        public PutMeRequestEntityBuilder setBirthdate(Date birthdate) {
            pEntity.setBirthdate(birthdate);
            return this;
        }

        public PutMeRequestEntityBuilder setEmail(String email) {
            pEntity.setEmail(email);
            return this;
        }

        public PutMeRequestEntityBuilder setGender(String gender) {
            pEntity.setGender(gender);
            return this;
        }

    }

}
