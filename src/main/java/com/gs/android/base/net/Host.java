package com.gs.android.base.net;

/**
 * The servers the SDK calls; the game sets them before use.
 */
public class Host {
    /**
     * The pay server's base URL, such as "https://pay.example.com".
     */
    public static String payHost;
}
