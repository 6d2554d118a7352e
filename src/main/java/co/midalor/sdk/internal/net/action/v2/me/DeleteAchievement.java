/*
 * Describes a DELETE request for one achievement, answered with a plain BaseResponseEntity.
 * getPath appends the uuid from setAchievementUuid to the superclass path. The default path
 * "application/achievements/" ends in a slash, so no separator is added. The uuid is externalized
 * after the superclass state.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class DeleteAchievement extends AbsNetworkAction<Object> {

    private static final String PATH = "application/achievements/";
    
    private static final String PATH_FORMAT = "%s%s";
    
    private String mAchievementUuid;    
    
    public DeleteAchievement() {
        this(PATH);
    }

    public DeleteAchievement(String pPath) {
        super(pPath, ActionMethod.DELETE, BaseResponseEntity.class);
    }
    
    @Override
    public void readExternal(ObjectInput pIn) throws IOException, ClassNotFoundException {
        super.readExternal(pIn);
        // Reads the uuid after the superclass fields, the same order writeExternal writes them.
        mAchievementUuid = (String)pIn.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput pOut) throws IOException {
        super.writeExternal(pOut);
        pOut.writeObject(mAchievementUuid);
    }
    
    /**
     * Sets achievement UUID
     * @param pAchievementId UUID of the achievement
     */
    public void setAchievementUuid(String pAchievementId) {
        mAchievementUuid = pAchievementId;
    }

    @Override
    public String getPath() {
        // Example: a superclass path of "application/achievements/" and uuid "a1" give
        // "application/achievements/a1"; an unset uuid gives a trailing "null".
        return String.format(PATH_FORMAT, super.getPath(), mAchievementUuid);
    }
}
