/*
 * An immutable record of a logged-in user's uid, name and access key, fixed in the constructor and
 * read through getters; UserModel holds the current one.
 */
package com.gs.android.base.model;

/**
 * The logged-in user.
 */
public class User {
    private final String uid;
    private final String uName;
    private final String accessKey;

    public User(String uid, String uName, String accessKey) {
        this.uid = uid;
        this.uName = uName;
        this.accessKey = accessKey;
    }

    public String getUid() {
        return uid;
    }

    public String getuName() {
        return uName;
    }

    public String getAccessKey() {
        return accessKey;
    }
}
