// Stand-in for Unity's callback for asset pack state queries.
package com.unity3d.player;

public interface IAssetPackManagerStatusQueryCallback {
    void onStatusResult(long totalBytes, String[] names, int[] statuses, int[] errorCodes);
}
