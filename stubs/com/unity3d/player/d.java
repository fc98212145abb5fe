// Stand-in for Unity's asset pack interface, through which the engine calls AssetPackManagerWrapper:
// the methods the wrapper overrides, as it writes them.
package com.unity3d.player;

import android.app.Activity;

public interface d {
    void a(String[] packNames);

    String a(String packName);

    void a(String[] packNames, IAssetPackManagerStatusQueryCallback callback);

    Object a(IAssetPackManagerDownloadStatusCallback callback);

    void b(String packName);

    void a(Activity activity, IAssetPackManagerMobileDataConfirmationCallback callback);

    void a(String[] packNames, IAssetPackManagerDownloadStatusCallback callback);

    void a(Object listener);
}
