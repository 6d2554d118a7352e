/*
 * Stand-in for com.google.android.gms.plus.model.people.PersonBuffer of Google Play services'
 * Google+ library (play-services-plus), which no package registry serves. The people of a
 * People.LoadPeopleResult, held in a list; only the members the project calls.
 */
package com.google.android.gms.plus.model.people;

import java.util.ArrayList;
import java.util.List;

public final class PersonBuffer {

    private final List<Person> people;

    public PersonBuffer(List<Person> people) {
        this.people = new ArrayList<Person>(people);
    }

    public int getCount() {
        return people.size();
    }

    public Person get(int position) {
        return people.get(position);
    }

    /**
     * Releases the people; the buffer is empty afterwards.
     */
    public void close() {
        people.clear();
    }
}
