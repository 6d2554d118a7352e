package co.midalor.sdk.internal.net.action.v2.me.pojo;

import android.text.format.Time;

import co.midalor.sdk.internal.dao.Activity;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Holds the activities and the server's current_time, which Jackson maps straight to a Date here.
 */
public class ContainerForGetActivitiesByQueryResponseEntity implements Externalizable {

    private static final String TAG = ContainerForGetActivitiesByQueryResponseEntity.class.getSimpleName();

    private Date mCurrentTime;

    /**
     * time is not written by writeExternal, so a restored instance only has the Time made by this
     * initializer.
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
    public void setCurrentTime(Date currentTime) {
        mCurrentTime = currentTime;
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
        // The order is activities first, then current time; writeExternal must keep the same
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
        // Written in the same order that readExternal reads: activities, then current time.
        out.writeObject(mActivities);
        out.writeObject(mCurrentTime);
    }

}
