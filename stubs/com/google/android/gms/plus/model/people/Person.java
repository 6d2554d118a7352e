/*
 * Stand-in for com.google.android.gms.plus.model.people.Person of Google Play services' Google+
 * library (play-services-plus), which no package registry serves. A Google+ profile: only the
 * members the project calls.
 */
package com.google.android.gms.plus.model.people;

public interface Person {

    public interface Image {
        public String getUrl();
    }

    public String getId();

    public String getDisplayName();

    /**
     * The profile image, or null when there is none.
     */
    public Image getImage();
}
