package com.gs.android.base.model;

/**
 * Holds the logged-in user; the login sets it, and it is null until then.
 */
public class UserModel {
    private static final UserModel sInstance = new UserModel();
    private User mUser;

    public static UserModel getInstance() {
        return sInstance;
    }

    public User getUser() {
        return mUser;
    }

    public void setUser(User user) {
        mUser = user;
    }
}
