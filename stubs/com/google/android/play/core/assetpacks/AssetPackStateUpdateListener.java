// Stand-in for Play Core's AssetPackStateUpdateListener, which no registry here serves: it gets each
// AssetPackState update.
package com.google.android.play.core.assetpacks;

public interface AssetPackStateUpdateListener {
    /**
     * Takes Object here; Play Core's takes an AssetPackState.
     */
    void onStateUpdate(Object state);
}
