package com.valmetia.unityinteraction;

/**
 * An action Unity calls by name through Unity2Android.
 */
public interface SdkAction {

    String name();

    /**
     * @param message the action's message from Unity
     * @return what the action answers Unity; -1 for what it can't do
     */
    int action(String message);
}
