package com.gs.android.base.utils;

import android.content.Context;

public class ResourceUtil {

    /**
     * @return the id of the string of that name in the app's package, or 0 when there is none
     */
    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
