/*
 * Read-only view of an application's id, name, description, Facebook object id, image URL and
 * default leaderboard key.
 */
package co.midalor.sdk.core;

public interface RaveApplication {
    public String getApplicationId();
    public String getName();
    public String getApplicationDescription();
    public String getFacebookObjectId();
    public String getImageUrl();
    public String getDefaultLeaderboardKey();
}
