package co.midalor.sdk.internal.net.action.v2.me.pojo;

import android.text.format.Time;

import co.midalor.sdk.internal.dao.Activity;
import co.midalor.util.logger.RaveLog;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Unlike the query container, current_time arrives as a String and is parsed into a Date.
 */
public class ContainerForPostBrugActivitiesResponseEntity implements Externalizable {

    private static final String TAG = ContainerForPostBrugActivitiesResponseEntity.class.getSimpleName();

    private Date mCurrentTime;

    /**
     * This Time instance is reused on every call to setCurrentTime and is not serialized.
     */
    private Time time = new Time();

    private List<Activity> mActivities;

    /**
     * Getter for the current time
     *
     * @return current time
     */
    @JsonProperty("current_time")
    public Date getCurrentTime() {
        return mCurrentTime;
    }

    /**
     * Sets the current time
     *
     * @param currentTime time
     */
    @JsonProperty("current_time")
    public void setCurrentTime(String currentTime) {
        // The raw value is logged before it is parsed.
        RaveLog.i(TAG, currentTime);
        time.parse(currentTime);
        // toMillis(false) lets Time work out daylight saving time instead of ignoring it.
        mCurrentTime = new Date(time.toMillis(false));
    }

    /**
     * Getter to hold the list of Activities
     *
     * @return The list of Activities
     */
    public List<Activity> getActivities() {
        return mActivities;
    }

    /**
     * Sets the list of Activities
     *
     * @param activities The list of Activities to set
     */
    public void setActivities(List<Activity> activities) {
        mActivities = activities;
    }

    /**
     * Deserialize the raven network data
     *
     * @param in Object to read data from.
     * @throws IOException            If IO throws an Exception
     * @throws ClassNotFoundException If Class can not be found
     */
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // The order is activities first, then current time; writeExternal writes in the same
        // order.
        mActivities = (List<Activity>) in.readObject();
        mCurrentTime = (Date) in.readObject();
    }

    /**
     * Serialize the raven network data
     *
     * @param out Object to pass data to be read to
     * @throws IOException If IO throws an Exception
     */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(mActivities);
        out.writeObject(mCurrentTime);
    }

    /**
     * Holds a single list, written and read as one object.
     */
    public static class Recipients implements Externalizable {

        private List<String> mNotFoundList;

        /**
         * The JSON property name is empty here.
         */
        @JsonProperty("")
        public List<String> getNotFoundList() {
            return mNotFoundList;
        }

        public void setNotFoundList(List<String> notFoundList) {
            mNotFoundList = notFoundList;
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            mNotFoundList = (List<String>) in.readObject();
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(mNotFoundList);
        }
    }
}
