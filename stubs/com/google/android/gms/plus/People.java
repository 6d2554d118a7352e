/*
 * Stand-in for com.google.android.gms.plus.People of Google Play services' Google+ library
 * (play-services-plus), which no package registry serves. Only the result type of the people
 * loads, which Plus.PeopleApi answers.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.plus.model.people.PersonBuffer;

public interface People {

    public interface LoadPeopleResult extends Result {
        public PersonBuffer getPersonBuffer();
    }
}
