/*
 * Read-only view of one achievement: key, name, description, image URL and unlock flag.
 */
package co.midalor.sdk.core;

public interface RaveAchievement {
    public String getKey();
    public String getName();
    public String getAchievementDescription();
    public String getImageUrl();
    public Boolean isUnlocked();
}
