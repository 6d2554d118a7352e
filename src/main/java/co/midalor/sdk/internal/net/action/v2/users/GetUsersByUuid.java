/*
 * Defines a GET action that fetches one user by appending a stored uuid to the inherited path. The
 * uuid is also written and read during externalization, after the parent's state. Call setUserUuid
 * before getPath is used. If the uuid was never set, String.format renders the null as the text
 * "null".
 */
package co.midalor.sdk.internal.net.action.v2.users;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.users.pojo.GetUserByUuidResponseEntity;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Class representing the action for retrieving a user by uuid.
 */
public class GetUsersByUuid extends AbsNetworkAction<Object> {
    /**
     * The parent path and the uuid are joined with no separator, so any slash must already end the
     * parent path.
     */
    private static final String PATH_FORMAT = "%s%s";
    private String mUsersUuid;

    /**
     * Constructor.
     */
    public GetUsersByUuid() {
        this("");
    }

    /**
     * Constructor.
     * @param pathSegment the path suffix.
     */
    public GetUsersByUuid(String pathSegment) {
        super(pathSegment, AbsNetworkAction.ActionMethod.GET, GetUserByUuidResponseEntity.class);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        // The read order must mirror writeExternal: the parent's fields first, then the uuid.
        mUsersUuid = (String) in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        out.writeObject(mUsersUuid);
    }

    public void setUserUuid(String uuid) {
        mUsersUuid = uuid;
    }

    @Override
    public String getPath() {
        // For example, a parent path "p/" and uuid "42" give "p/42".
        return String.format(PATH_FORMAT, super.getPath(), mUsersUuid);
    }
}
