/*
 * Holds the popular and recent contact lists, with value equality so two instances holding equal
 * lists compare equal and hash alike.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;
import java.util.List;

public class ContactLists implements Serializable {

    private List<Contact> popular;

    private List<Contact> recent;

    public List<Contact> getPopular() {
        return popular;
    }

    @SuppressWarnings("unused")
    public void setPopular(List<Contact> popular) {
        this.popular = popular;
    }

    public List<Contact> getRecent() {
        return recent;
    }

    @SuppressWarnings("unused")
    public void setRecent(List<Contact> recent) {
        this.recent = recent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // ContactLists.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ContactLists lists = (ContactLists) o;

        // Null-safe check: two null fields count as equal, and a null against a non-null counts as
        // different.
        if (popular != null ? !popular.equals(lists.popular) : lists.popular != null) {
            return false;
        }
        if (recent != null ? !recent.equals(lists.recent) : lists.recent != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Null fields hash as 0 and the 31 multiplier mixes the two, e.g. popular hash 2 and
        // recent null give 31*2+0 = 62, which agrees with equals.
        int result = popular != null ? popular.hashCode() : 0;
        result = 31 * result + (recent != null ? recent.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints with the label Lists, not the class name.
        return "Lists{" +
                "popular=" + popular +
                ", recent=" + recent +
                '}';
    }
}
