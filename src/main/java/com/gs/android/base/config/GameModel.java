/*
 * Holds the current role's id and name in static fields shared by the whole process; both are null
 * until set, and each setter replaces the value.
 */
package com.gs.android.base.config;

/**
 * The game's current role, as the game sets it.
 */
public class GameModel {
    private static String sRoleId;
    private static String sRoleName;

    public static String getRoleId() {
        return sRoleId;
    }

    public static void setRoleId(String roleId) {
        sRoleId = roleId;
    }

    public static String getRoleName() {
        return sRoleName;
    }

    public static void setRoleName(String roleName) {
        sRoleName = roleName;
    }
}
