/*
 * Builds a POST request to the contacts path, where the final path depends on a ContactsSource
 * chosen with setSource. It also holds three builders for request bodies: lists of usernames,
 * emails or UUIDs; a Facebook token; and a Gplus token with an app UUID. getPath sends the base
 * path through the source, so setSource has to be called before the path is read. The source is
 * serialized after the superclass state and read back in the same order. Each builder creates its
 * entity in initRequestEntityBuilder, and that method must run before any setter.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsSource;
import co.midalor.sdk.internal.net.action.v2.me.pojo.FacebookEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GplusEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostContactsRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostFacebookContactsRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostGplusContactsRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.App;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

public class PostContacts<E> extends AbsNetworkAction<E> {

    private static final String PATH = "contacts";

    /**
     * Starts out null after every constructor and is set only by setSource or readExternal;
     * getPath throws a NullPointerException while it is null.
     */
    private ContactsSource mContactsSource;

    public PostContacts() {
        this(PATH);
    }

    public PostContacts(String actionPath) {
        super(actionPath, ActionMethod.POST, BaseResponseEntity.class);
    }

    /**
     * Keeps the fixed PATH; there is no constructor that takes both a custom path and an error
     * entity class.
     */
    public PostContacts(Class<?> errorEntityClass) {
        super(PATH, ActionMethod.POST, BaseResponseEntity.class, errorEntityClass);
    }

    public void setSource(ContactsSource contactsSource) {
        mContactsSource = contactsSource;
    }

    public ContactsSource getSource() {
        return mContactsSource;
    }

    @Override
    public String getPath() {
        // The source combines itself with the path given to the constructor, so the same action
        // instance can target different sources.
        return mContactsSource.getPathWithSource(super.getPath());
    }

    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        // Superclass state is read first and the source after it, which mirrors writeExternal;
        // reading in any other order would misread the stream.
        super.readExternal(input);
        mContactsSource = (ContactsSource) input.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        super.writeExternal(output);
        // Enum constants serialize by name, so readExternal gets back the same constant, or null
        // if none was set.
        output.writeObject(mContactsSource);
    }

    /**
     * Builds the body for posting usernames, emails or UUIDs; each setter uses pEntity, so
     * initRequestEntityBuilder must have run first.
     */
    public static class PostContactsRequestEntityBuilder extends IAction.RequestEntityBuilder<PostContactsRequestEntity> {
        private static final long serialVersionUID = -1961379013031895166L;

        public PostContactsRequestEntityBuilder setUsers(List<String> users) {
            pEntity.setUsernames(users);
            return this;
        }

        public PostContactsRequestEntityBuilder setEmails(List<String> emails) {
            pEntity.setEmails(emails);
            return this;
        }

        public PostContactsRequestEntityBuilder setUUIDs(List<String> uuids) {
            pEntity.setUUIDS(uuids);
            return this;
        }

        public PostContactsRequestEntityBuilder setSources(ContactsSource contactsSource) {
            // Sends the constant's name in lower case, so a constant named ABC becomes "abc"; a
            // null source throws before the entity changes.
            pEntity.setSource(contactsSource.name().toLowerCase());
            return this;
        }

        @Override
        public PostContactsRequestEntity initRequestEntityBuilder() {
            pEntity = new PostContactsRequestEntity();
            return pEntity;
        }

    }

    /**
     * The token lives in a nested FacebookEntity, which initRequestEntityBuilder creates so that
     * setFacebookToken has an object to write into.
     */
    public static class PostFacebookContactsRequestEntityBuilder extends IAction.RequestEntityBuilder<PostFacebookContactsRequestEntity> {
        private static final long serialVersionUID = -1961379013031895166L;

        public PostFacebookContactsRequestEntityBuilder setFacebookToken(String facebookToken) {
            pEntity.getFacebookEntity().setToken(facebookToken);
            return this;
        }

        @Override
        public PostFacebookContactsRequestEntity initRequestEntityBuilder() {
            pEntity = new PostFacebookContactsRequestEntity();
            pEntity.setFacebookEntity(new FacebookEntity());
            return pEntity;
        }

    }

    /**
     * Two nested objects are used here, the Gplus token holder and the App holding the UUID; both
     * are created in initRequestEntityBuilder.
     */
    public static class PostGplusContactsRequestEntityBuilder extends IAction.RequestEntityBuilder<PostGplusContactsRequestEntity> {
        private static final long serialVersionUID = -1961379013031895166L;

        public PostGplusContactsRequestEntityBuilder setGplusToken(String mGplusToken) {
            pEntity.getGplusEntity().setToken(mGplusToken);
            return this;
        }

        public PostGplusContactsRequestEntityBuilder setAppUUID(String appUUID) {
            pEntity.getApp().setUUID(appUUID);
            return this;
        }

        @Override
        public PostGplusContactsRequestEntity initRequestEntityBuilder() {
            pEntity = new PostGplusContactsRequestEntity();
            // Both nested objects are created here because setGplusToken and setAppUUID write
            // through the getters; without them either setter would throw a NullPointerException.
            pEntity.setGplusEntity(new GplusEntity());
            pEntity.setApp(new App());
            return pEntity;
        }

    }

}
