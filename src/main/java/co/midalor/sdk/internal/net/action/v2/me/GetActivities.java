/*
 * Describes a GET request for an activity feed, parsed as GetActivitiesByQueryResponseEntity. The
 * default path "activities/%s" is itself a format pattern. getPath fills the placeholder with the
 * lowercased name of the FeedType given to setFeedType. The feed type is externalized after the
 * superclass state.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.enums.FeedType;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetActivitiesByQueryResponseEntity;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Locale;

public class GetActivities extends AbsNetworkAction<Object> {

    private static final String PATH = "activities/%s";
    
    private FeedType mFeedType;
    
    public GetActivities() {
        this(PATH);
    }

    public GetActivities(String pPath) {
        super(pPath, ActionMethod.GET, GetActivitiesByQueryResponseEntity.class);
    }
    
    @Override
    public void readExternal(ObjectInput pIn) throws IOException, ClassNotFoundException {
        super.readExternal(pIn);
        mFeedType = (FeedType)pIn.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput pOut) throws IOException {
        super.writeExternal(pOut);
        pOut.writeObject(mFeedType);
    }
    
    /**
     * Sets feed type
     * @param pType type of the feed
     */
    public void setFeedType(FeedType pType) {
        mFeedType = pType;
    }
    
    @Override
    public String getPath() {
        // setFeedType must be called first, since a null feed type throws NullPointerException
        // here. Example: FRIENDS with the default pattern gives "activities/friends"; a path with
        // no %s ignores the feed type.
        return String.format(super.getPath(), mFeedType.name().toLowerCase(Locale.US));
    }

}
