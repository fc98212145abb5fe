// Stand-in for Unity's callback for asset pack download updates.
package com.unity3d.player;

public interface IAssetPackManagerDownloadStatusCallback {
    void onStatusUpdate(String name, int status, long totalBytes, long transferredBytes, int percent, int errorCode);
}
