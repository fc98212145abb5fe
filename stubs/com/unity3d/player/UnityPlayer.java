// Stand-in for Unity's engine view, which is not rebuilt here: an empty FrameLayout where the game
// would render. Like the engine's, it makes the activity that creates it the current one.
package com.unity3d.player;

import android.app.Activity;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }
}
