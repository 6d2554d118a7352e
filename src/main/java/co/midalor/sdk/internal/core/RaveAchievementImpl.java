package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveAchievement;
import co.midalor.sdk.internal.dao.Achievement;

/**
 * The Class RaveAchievementImpl.
 */
public class RaveAchievementImpl implements RaveAchievement {

    /** The dao achievement. */
    private Achievement daoAchievement;

    /**
     * Instantiates a new rave achievement impl.
     * 
     * @param daoAchievement
     *            the dao achievement
     */
    public RaveAchievementImpl(Achievement daoAchievement) {
        this.daoAchievement = daoAchievement;
    }

    /*
     * (non-Javadoc)
     * @see
     * co.midalor.sdk.core.RaveAchievement#getAchievementDescription()
     */
    @Override
    public String getAchievementDescription() {
        return daoAchievement.getDescription();
    }

    /*
     * (non-Javadoc)
     * @see co.midalor.sdk.core.RaveAchievement#getImageUrl()
     */
    @Override
    public String getImageUrl() {
        return daoAchievement.getImageUrl();
    }

    /*
     * (non-Javadoc)
     * @see co.midalor.sdk.core.RaveAchievement#getKey()
     */
    @Override
    public String getKey() {
        return daoAchievement.getKey();
    }

    /*
     * (non-Javadoc)
     * @see co.midalor.sdk.core.RaveAchievement#getName()
     */
    @Override
    public String getName() {
        return daoAchievement.getName();
    }

    /*
     * (non-Javadoc)
     * @see co.midalor.sdk.core.RaveAchievement#isUnlocked()
     */
    @Override
    public Boolean isUnlocked() {
        return daoAchievement.getUnlocked();
    }

}
