/*
 * Search fields. toString lowercases with Locale.US, so UUID yields "uuid" under any default
 * locale.
 */
package co.midalor.sdk.internal.net.action.v2.enums;

import java.util.Locale;

public enum SearchBy {
    USERNAME, UUID, EMAIL;

    @Override
    public String toString() {
        return name().toLowerCase(Locale.US);
    }
}
