/*
 * Response whose payload is a ContainerForLeaderboardScores holding a list of Score objects. The
 * container maps to JSON through its scores accessors. It can also be stored through
 * Externalizable, which writes the whole list as one object.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.Score;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Response model class for getting Leaderboard Score list that will be retrieved from server.
 * 
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class GetLeaderboardScoresResponseEntity extends BaseResponseEntity<GetLeaderboardScoresResponseEntity.ContainerForLeaderboardScores> {

    public GetLeaderboardScoresResponseEntity() {
        // default constructor
    }

    /**
     * Externalizable needs a public no-argument constructor. This class gets one by default
     * because it declares none.
     */
    public static class ContainerForLeaderboardScores implements Externalizable {

        public List<Score> getScores() {
            return mScores;
        }

        public void setScores(List<Score> scores) {
            mScores = scores;
        }

        /**
         * The list is held by reference; setScores stores the caller's list without copying it.
         */
        private List<Score> mScores;

        @Override
        public void readExternal(ObjectInput objectInput) throws IOException, ClassNotFoundException {
            // The list is read back as the single object writeExternal wrote, so a null list reads
            // back as null.
            mScores = (List<Score>) objectInput.readObject();
        }

        @Override
        public void writeExternal(ObjectOutput objectOutput) throws IOException {
            objectOutput.writeObject(this.mScores);
        }
    }
}
