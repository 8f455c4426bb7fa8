// Stand-in for the Facebook SDK (a sign-in service), written for this project: the signed-in
// user's cached profile. The stand-in caches none, so there is no current profile and callers take
// the names from the Graph's /me.
package com.facebook;

public class Profile {
    private final String id;
    private final String firstName;
    private final String lastName;

    private Profile(String id, String firstName, String lastName) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public static Profile getCurrentProfile() {
        return null;
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
