package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.RuntimeExecutionException;
import com.google.android.play.core.tasks.Task;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Singleton around the Play asset pack manager. Results from its tasks and listeners are posted
 * back to the looper of the thread that made the request.
 */
final class AssetPackManagerWrapper implements d
{
  private static AssetPackManagerWrapper instance;
  private Object listener;
  private AssetPackManager packManager;
  private HashSet pendingPacks;

  /**
   * The constructor throws if an instance already exists, so getInstance is the only way to create
   * one.
   */
  private AssetPackManagerWrapper(Context paramContext)
  {
    if (instance == null)
    {
      this.packManager = AssetPackManagerFactory.getInstance(paramContext);
      this.pendingPacks = new HashSet();
      return;
    }
    throw new RuntimeException("AssetPackManagerWrapper should be created only once. Use getInstance() instead.");
  }

  /**
   * Creation is not synchronized, so the first call must not race with another thread.
   */
  public static d getInstance(Context paramContext)
  {
    if (instance == null)
      instance = new AssetPackManagerWrapper(paramContext);
    return instance;
  }

  // One shared listener serves all pending fetches; it is created on the first fetch.
  private void fetchPack(String paramString, IAssetPackManagerDownloadStatusCallback paramIAssetPackManagerDownloadStatusCallback, Looper paramLooper)
  {
    // This locks on the singleton, which is the same lock handleStateUpdate takes. Keeping one
    // lock keeps pendingPacks and the listener consistent with each other.
    synchronized (instance)
    {
      if (this.listener == null)
      {
        // The first fetch's looper is kept for all later callbacks on this listener. A looper
        // passed by a later fetch is ignored.
        DownloadStateListener localListener = new DownloadStateListener(paramIAssetPackManagerDownloadStatusCallback, paramLooper);
        this.packManager.registerListener(localListener);
        this.listener = localListener;
      }
      else
        ((DownloadStateListener)this.listener).addCallback(paramIAssetPackManagerDownloadStatusCallback);
      // The pack is recorded as pending before the fetch starts, so an immediate state update can
      // still find and remove it.
      this.pendingPacks.add(paramString);
      this.packManager.fetch(Collections.singletonList(paramString));
    }
  }

  @Override
  public final void a(String[] paramArrayOfString)
  {
    this.packManager.cancel(Arrays.asList(paramArrayOfString));
  }

  @Override
  public final String a(String paramString)
  {
    AssetPackLocation localLocation = this.packManager.getPackLocation(paramString);
    // Returns an empty string when the pack has no location, never null.
    if (localLocation == null)
      return "";
    return localLocation.assetsPath();
  }

  @Override
  public final void a(String[] paramArrayOfString, IAssetPackManagerStatusQueryCallback paramIAssetPackManagerStatusQueryCallback)
  {
    this.packManager.getPackStates(Arrays.asList(paramArrayOfString)).addOnCompleteListener(new StatusQueryListener(paramIAssetPackManagerStatusQueryCallback, paramArrayOfString));
  }

  @Override
  public final Object a(IAssetPackManagerDownloadStatusCallback paramIAssetPackManagerDownloadStatusCallback)
  {
    DownloadStateListener localListener = new DownloadStateListener(paramIAssetPackManagerDownloadStatusCallback);
    this.packManager.registerListener(localListener);
    return localListener;
  }

  @Override
  public final void b(String paramString)
  {
    this.packManager.removePack(paramString);
  }

  @Override
  public final void a(Activity paramActivity, IAssetPackManagerMobileDataConfirmationCallback paramIAssetPackManagerMobileDataConfirmationCallback)
  {
    this.packManager.showCellularDataConfirmation(paramActivity).addOnSuccessListener(new MobileDataConfirmationListener(paramIAssetPackManagerMobileDataConfirmationCallback));
  }

  @Override
  public final void a(String[] paramArrayOfString, IAssetPackManagerDownloadStatusCallback paramIAssetPackManagerDownloadStatusCallback)
  {
    int i = 0;
    while (i < paramArrayOfString.length)
    {
      // Each pack is queried on its own, so one failure cannot hide the state of the others.
      this.packManager.getPackStates(Collections.singletonList(paramArrayOfString[i])).addOnCompleteListener(new SinglePackStatusListener(paramIAssetPackManagerDownloadStatusCallback, paramArrayOfString[i]));
      i++;
    }
  }

  @Override
  public final void a(Object paramObject)
  {
    // Any object that is not a DownloadStateListener, including null, is silently ignored.
    if (!(paramObject instanceof DownloadStateListener))
      return;
    this.packManager.unregisterListener((DownloadStateListener)paramObject);
  }

  private final class DownloadStateListener
    implements AssetPackStateUpdateListener
  {
    private HashSet callbacks;
    private Looper looper;

    public DownloadStateListener(IAssetPackManagerDownloadStatusCallback paramIAssetPackManagerDownloadStatusCallback)
    {
      // Uses the caller's looper. That is null on a thread without one, and posting would then
      // fail.
      this(paramIAssetPackManagerDownloadStatusCallback, Looper.myLooper());
    }

    public DownloadStateListener(IAssetPackManagerDownloadStatusCallback paramIAssetPackManagerDownloadStatusCallback, Looper paramLooper)
    {
      this.callbacks = new HashSet();
      this.callbacks.add(paramIAssetPackManagerDownloadStatusCallback);
      this.looper = paramLooper;
    }

    private static Set copyCallbacks(HashSet paramHashSet)
    {
      // The callbacks are copied so a later addCallback cannot change the set while the posted
      // runnable walks it.
      return (Set)paramHashSet.clone();
    }

    private synchronized void handleStateUpdate(AssetPackState paramAssetPackState)
    {
      // A pack in status 4, 5 or 0 is no longer pending; the shared listener goes once none are left.
      if ((paramAssetPackState.status() == 4) || (paramAssetPackState.status() == 5) || (paramAssetPackState.status() == 0))
      {
        synchronized (AssetPackManagerWrapper.instance)
        {
          AssetPackManagerWrapper.this.pendingPacks.remove(paramAssetPackState.name());
          if (AssetPackManagerWrapper.this.pendingPacks.isEmpty())
          {
            // Unregisters the shared listener and clears it, so the next fetch registers a fresh
            // listener.
            AssetPackManagerWrapper.this.a(AssetPackManagerWrapper.this.listener);
            AssetPackManagerWrapper.this.listener = null;
          }
        }
      }
      // If the set is empty, nothing is posted; the pending bookkeeping above still runs.
      if (this.callbacks.size() == 0)
        return;
      new Handler(this.looper).post(new AssetPackManagerWrapper.StatusUpdateRunnable(copyCallbacks(this.callbacks), paramAssetPackState.name(), paramAssetPackState.status(), paramAssetPackState.totalBytesToDownload(), paramAssetPackState.bytesDownloaded(), paramAssetPackState.transferProgressPercentage(), paramAssetPackState.errorCode()));
    }

    public final synchronized void addCallback(IAssetPackManagerDownloadStatusCallback paramIAssetPackManagerDownloadStatusCallback)
    {
      this.callbacks.add(paramIAssetPackManagerDownloadStatusCallback);
    }

    public final void onStateUpdate(Object paramObject)
    {
      handleStateUpdate((AssetPackState)paramObject);
    }
  }

  private static final class MobileDataConfirmationListener
    implements OnSuccessListener
  {
    private IAssetPackManagerMobileDataConfirmationCallback callback;
    private Looper looper;

    public MobileDataConfirmationListener(IAssetPackManagerMobileDataConfirmationCallback paramIAssetPackManagerMobileDataConfirmationCallback)
    {
      this.callback = paramIAssetPackManagerMobileDataConfirmationCallback;
      this.looper = Looper.myLooper();
    }

    private void dispatchConfirmation(Integer paramInteger)
    {
      if (this.callback != null)
        new Handler(this.looper).post(new MobileDataConfirmationListener.MobileDataResultRunnable(this.callback, paramInteger.intValue() == -1));
    }

    public final void onSuccess(Object paramObject)
    {
      dispatchConfirmation((Integer)paramObject);
    }

    private static final class MobileDataResultRunnable
      implements Runnable
    {
      private IAssetPackManagerMobileDataConfirmationCallback callback;
      private boolean confirmed;

      MobileDataResultRunnable(IAssetPackManagerMobileDataConfirmationCallback paramIAssetPackManagerMobileDataConfirmationCallback, boolean paramBoolean)
      {
        this.callback = paramIAssetPackManagerMobileDataConfirmationCallback;
        this.confirmed = paramBoolean;
      }

      public final void run()
      {
        this.callback.onMobileDataConfirmationResult(this.confirmed);
      }
    }
  }

  private static final class SinglePackStatusListener
    implements OnCompleteListener
  {
    private IAssetPackManagerDownloadStatusCallback callback;
    private Looper looper;
    private String packName;

    public SinglePackStatusListener(IAssetPackManagerDownloadStatusCallback paramIAssetPackManagerDownloadStatusCallback, String paramString)
    {
      this.callback = paramIAssetPackManagerDownloadStatusCallback;
      this.looper = Looper.myLooper();
      this.packName = paramString;
    }

    private void postStatus(String paramString, int paramInt1, int paramInt2, long paramLong)
    {
      // Transferred bytes equal the total only when the status is 4; otherwise zero is reported.
      // The percentage is always 0.
      long l = paramInt1 == 4 ? paramLong : 0L;
      new Handler(this.looper).post(new AssetPackManagerWrapper.StatusUpdateRunnable(Collections.singleton(this.callback), paramString, paramInt1, paramLong, l, 0, paramInt2));
    }

    public final void onComplete(Task paramTask)
    {
      AssetPackStates localStates;
      try
      {
        localStates = (AssetPackStates)paramTask.getResult();
      }
      catch (RuntimeExecutionException localException)
      {
        // A failed task reports status 0 with the task's error code and zero bytes.
        postStatus(this.packName, 0, localException.getErrorCode(), 0L);
        return;
      }
      Map<String, AssetPackState> localMap = localStates.packStates();
      if (localMap.size() == 0)
        return;
      for (AssetPackState localAssetPackState : localMap.values())
      {
        // Packs with no error that are not in status 4, 5 or 0 are fetched rather than reported.
        // Their progress then arrives through the shared listener.
        if ((localAssetPackState.errorCode() == 0) && (localAssetPackState.status() != 4) && (localAssetPackState.status() != 5) && (localAssetPackState.status() != 0))
        {
          AssetPackManagerWrapper.instance.fetchPack(localAssetPackState.name(), this.callback, this.looper);
          continue;
        }
        // The total given for each pack is the total across all packs, not that pack's own size.
        postStatus(localAssetPackState.name(), localAssetPackState.status(), localAssetPackState.errorCode(), localStates.totalBytes());
      }
    }
  }

  private static final class StatusUpdateRunnable
    implements Runnable
  {
    private Set callbacks;
    private int errorCode;
    private String packName;
    private int percentDone;
    private int status;
    private long totalBytes;
    private long transferredBytes;

    StatusUpdateRunnable(Set paramSet, String paramString, int paramInt1, long paramLong1, long paramLong2, int paramInt2, int paramInt3)
    {
      this.callbacks = paramSet;
      this.packName = paramString;
      this.status = paramInt1;
      this.totalBytes = paramLong1;
      this.transferredBytes = paramLong2;
      this.percentDone = paramInt2;
      this.errorCode = paramInt3;
    }

    public final void run()
    {
      for (Object localCallback : this.callbacks)
        ((IAssetPackManagerDownloadStatusCallback)localCallback).onStatusUpdate(this.packName, this.status, this.totalBytes, this.transferredBytes, this.percentDone, this.errorCode);
    }
  }

  private static final class StatusQueryListener
    implements OnCompleteListener
  {
    private IAssetPackManagerStatusQueryCallback callback;
    private Looper looper;
    private String[] packNames;

    public StatusQueryListener(IAssetPackManagerStatusQueryCallback paramIAssetPackManagerStatusQueryCallback, String[] paramArrayOfString)
    {
      this.callback = paramIAssetPackManagerStatusQueryCallback;
      this.looper = Looper.myLooper();
      this.packNames = paramArrayOfString;
    }

    public final void onComplete(Task paramTask)
    {
      if (this.callback == null)
        return;
      int i = 0;
      AssetPackStates localStates;
      try
      {
        localStates = (AssetPackStates)paramTask.getResult();
      }
      catch (RuntimeExecutionException localRuntimeExecutionException)
      {
        String localMessage = localRuntimeExecutionException.getMessage();
        // Report only the pack named in the error, if there is one.
        for (String localPackName : this.packNames)
        {
          // Matching is by substring, so a name contained in another name can match the wrong
          // pack. The first match wins.
          if (localMessage.contains(localPackName))
          {
            new Handler(this.looper).post(new StatusQueryResultRunnable(this.callback, 0L, new String[] { localPackName }, new int[] { 0 }, new int[] { localRuntimeExecutionException.getErrorCode() }));
            return;
          }
        }
        // If no name appears in the message, every requested pack is reported with status 0 and
        // the same error code.
        int[] arrayOfInt1 = new int[this.packNames.length];
        int[] arrayOfInt2 = new int[this.packNames.length];
        for (int j = 0; j < this.packNames.length; j++)
        {
          arrayOfInt1[j] = 0;
          arrayOfInt2[j] = localRuntimeExecutionException.getErrorCode();
        }
        new Handler(this.looper).post(new StatusQueryResultRunnable(this.callback, 0L, this.packNames, arrayOfInt1, arrayOfInt2));
        return;
      }
      Map<String, AssetPackState> localMap = localStates.packStates();
      int size = localMap.size();
      // Arrays are sized from the returned map, which may differ from the requested names. Their
      // order follows the map's iteration order.
      String[] localNames = new String[size];
      int[] arrayOfInt1 = new int[size];
      int[] arrayOfInt2 = new int[size];
      for (AssetPackState localAssetPackState : localMap.values())
      {
        localNames[i] = localAssetPackState.name();
        arrayOfInt1[i] = localAssetPackState.status();
        arrayOfInt2[i] = localAssetPackState.errorCode();
        i++;
      }
      new Handler(this.looper).post(new StatusQueryResultRunnable(this.callback, localStates.totalBytes(), localNames, arrayOfInt1, arrayOfInt2));
    }

    private static final class StatusQueryResultRunnable
      implements Runnable
    {
      private IAssetPackManagerStatusQueryCallback callback;
      private int[] errorCodes;
      private String[] packNames;
      private int[] packStates;
      private long totalSpace;

      StatusQueryResultRunnable(IAssetPackManagerStatusQueryCallback paramIAssetPackManagerStatusQueryCallback, long paramLong, String[] paramArrayOfString, int[] paramArrayOfInt1, int[] paramArrayOfInt2)
      {
        this.callback = paramIAssetPackManagerStatusQueryCallback;
        this.totalSpace = paramLong;
        this.packNames = paramArrayOfString;
        this.packStates = paramArrayOfInt1;
        this.errorCodes = paramArrayOfInt2;
      }

      public final void run()
      {
        this.callback.onStatusResult(this.totalSpace, this.packNames, this.packStates, this.errorCodes);
      }
    }
  }
}
