package com.rentato.util;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class Ids {
    /** The id of a resource of the app's own package, looked up through the current activity. */
    public static int getResourceId(String name, String type) {
        // Throws a NullPointerException while UnityPlayer.currentActivity is null; a name with no
        // such resource gives 0.
        Activity activity = UnityPlayer.currentActivity;
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }
}
