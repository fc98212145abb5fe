/*
 * Wraps Play Core's AssetPackManager as an implementation of d, forwarding fetch, cancel, remove,
 * location and state queries, and handing each result to the Looper of the requesting thread
 * through a Handler post. Downloads begin with a per-pack state query. SinglePackStatusListener
 * reports packs that have an error or are in status 4, 5 or 0, and passes the rest to fetchPack.
 * fetchPack shares one DownloadStateListener and a pendingPacks set, both guarded by locking the
 * singleton, and that listener is unregistered once no pending pack is left.
 */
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

final class AssetPackManagerWrapper implements d
{
  /**
   * Set by getInstance; its monitor guards listener and pendingPacks.
   */
  private static AssetPackManagerWrapper instance;
  /**
   * Shared DownloadStateListener for fetchPack, null while no fetch is pending; stored as Object
   * so it can be handed to a(Object) for unregistering.
   */
  private Object listener;
  private AssetPackManager packManager;
  /**
   * Names of packs passed to fetchPack that have not yet reported status 4, 5 or 0.
   */
  private HashSet pendingPacks;

  /**
   * Throws if an instance already exists, so getInstance is the way to obtain one.
   */
  private AssetPackManagerWrapper(Context context)
  {
    if (instance == null)
    {
      this.packManager = AssetPackManagerFactory.getInstance(context);
      this.pendingPacks = new HashSet();
      return;
    }
    throw new RuntimeException("AssetPackManagerWrapper should be created only once. Use getInstance() instead.");
  }

  public static d getInstance(Context context)
  {
    if (instance == null)
      instance = new AssetPackManagerWrapper(context);
    return instance;
  }

  // One shared listener serves all pending fetches; it is created on the first fetch.
  private void fetchPack(String packName, IAssetPackManagerDownloadStatusCallback callback, Looper looper)
  {
    // Same monitor that handleStateUpdate holds while it removes packs and drops the listener, so
    // a fetch cannot slip in during that teardown.
    synchronized (instance)
    {
      // A later fetch only adds its callback to the existing listener, so its updates still go to
      // the looper given by the first fetch.
      if (this.listener == null)
      {
        DownloadStateListener stateListener = new DownloadStateListener(callback, looper);
        this.packManager.registerListener(stateListener);
        this.listener = stateListener;
      }
      else
        ((DownloadStateListener)this.listener).addCallback(callback);
      // A name added twice stays one entry, so a single terminal update clears it.
      this.pendingPacks.add(packName);
      this.packManager.fetch(Collections.singletonList(packName));
    }
  }

  @Override
  public final void a(String[] packNames)
  {
    this.packManager.cancel(Arrays.asList(packNames));
  }

  @Override
  public final String a(String packName)
  {
    AssetPackLocation location = this.packManager.getPackLocation(packName);
    // Returns an empty string rather than null when Play Core has no location for the pack.
    if (location == null)
      return "";
    return location.assetsPath();
  }

  /**
   * One task covers all named packs; StatusQueryListener reports its outcome on the caller's
   * looper.
   */
  @Override
  public final void a(String[] packNames, IAssetPackManagerStatusQueryCallback callback)
  {
    this.packManager.getPackStates(Arrays.asList(packNames)).addOnCompleteListener(new StatusQueryListener(callback, packNames));
  }

  /**
   * Registers a standalone listener bound to the calling thread's looper and returns it as an
   * opaque handle for a(Object).
   */
  @Override
  public final Object a(IAssetPackManagerDownloadStatusCallback callback)
  {
    DownloadStateListener stateListener = new DownloadStateListener(callback);
    this.packManager.registerListener(stateListener);
    return stateListener;
  }

  @Override
  public final void b(String packName)
  {
    this.packManager.removePack(packName);
  }

  /**
   * Only a successful dialog task is reported, as true exactly when its result is RESULT_OK.
   */
  @Override
  public final void a(Activity activity, IAssetPackManagerMobileDataConfirmationCallback callback)
  {
    this.packManager.showCellularDataConfirmation(activity).addOnSuccessListener(new MobileDataConfirmationListener(callback));
  }

  /**
   * One state query per pack, so each pack is checked and possibly fetched on its own.
   */
  @Override
  public final void a(String[] packNames, IAssetPackManagerDownloadStatusCallback callback)
  {
    int i = 0;
    while (i < packNames.length)
    {
      this.packManager.getPackStates(Collections.singletonList(packNames[i])).addOnCompleteListener(new SinglePackStatusListener(callback, packNames[i]));
      i++;
    }
  }

  /**
   * Ignores handles of any other type.
   */
  @Override
  public final void a(Object stateListener)
  {
    if (!(stateListener instanceof DownloadStateListener))
      return;
    this.packManager.unregisterListener((DownloadStateListener)stateListener);
  }

  private final class DownloadStateListener
    implements AssetPackStateUpdateListener
  {
    /**
     * Guarded by this listener's monitor, because addCallback can run while updates arrive.
     */
    private HashSet callbacks;
    private Looper looper;

    /**
     * The calling thread needs a Looper, since a Handler is built from it for every update.
     */
    public DownloadStateListener(IAssetPackManagerDownloadStatusCallback callback)
    {
      this(callback, Looper.myLooper());
    }

    public DownloadStateListener(IAssetPackManagerDownloadStatusCallback callback, Looper looper)
    {
      this.callbacks = new HashSet();
      this.callbacks.add(callback);
      this.looper = looper;
    }

    /**
     * Taken while this listener's lock is held, so the posted runnable iterates a copy that
     * addCallback cannot change.
     */
    private static Set copyCallbacks(HashSet callbacks)
    {
      return (Set)callbacks.clone();
    }

    private synchronized void handleStateUpdate(AssetPackState state)
    {
      // A pack in status 4, 5 or 0 is no longer pending; the shared listener goes once none are left.
      if ((state.status() == 4) || (state.status() == 5) || (state.status() == 0))
      {
        synchronized (AssetPackManagerWrapper.instance)
        {
          AssetPackManagerWrapper.this.pendingPacks.remove(state.name());
          if (AssetPackManagerWrapper.this.pendingPacks.isEmpty())
          {
            // Unregisters and forgets the shared listener, so the next fetchPack creates a new one
            // with its own callback and looper.
            AssetPackManagerWrapper.this.a(AssetPackManagerWrapper.this.listener);
            AssetPackManagerWrapper.this.listener = null;
          }
        }
      }
      if (this.callbacks.size() == 0)
        return;
      // Posts to the stored looper instead of calling back on the thread that delivered the
      // update.
      new Handler(this.looper).post(new AssetPackManagerWrapper.StatusUpdateRunnable(copyCallbacks(this.callbacks), state.name(), state.status(), state.totalBytesToDownload(), state.bytesDownloaded(), state.transferProgressPercentage(), state.errorCode()));
    }

    public final synchronized void addCallback(IAssetPackManagerDownloadStatusCallback callback)
    {
      this.callbacks.add(callback);
    }

    public final void onStateUpdate(Object state)
    {
      handleStateUpdate((AssetPackState)state);
    }
  }

  /**
   * Carries the dialog result to the looper of the thread that created this listener.
   */
  private static final class MobileDataConfirmationListener
    implements OnSuccessListener
  {
    private IAssetPackManagerMobileDataConfirmationCallback callback;
    private Looper looper;

    public MobileDataConfirmationListener(IAssetPackManagerMobileDataConfirmationCallback callback)
    {
      this.callback = callback;
      this.looper = Looper.myLooper();
    }

    /**
     * Posts nothing when callback is null.
     */
    private void dispatchConfirmation(Integer resultCode)
    {
      if (this.callback != null)
        new Handler(this.looper).post(new MobileDataConfirmationListener.MobileDataResultRunnable(this.callback, resultCode.intValue() == Activity.RESULT_OK));
    }

    public final void onSuccess(Object result)
    {
      dispatchConfirmation((Integer)result);
    }

    private static final class MobileDataResultRunnable
      implements Runnable
    {
      private IAssetPackManagerMobileDataConfirmationCallback callback;
      private boolean confirmed;

      MobileDataResultRunnable(IAssetPackManagerMobileDataConfirmationCallback callback, boolean confirmed)
      {
        this.callback = callback;
        this.confirmed = confirmed;
      }

      public final void run()
      {
        this.callback.onMobileDataConfirmationResult(this.confirmed);
      }
    }
  }

  /**
   * Handles a one-pack state query: a pack that can still download goes to fetchPack, any other is
   * reported once.
   */
  private static final class SinglePackStatusListener
    implements OnCompleteListener
  {
    private IAssetPackManagerDownloadStatusCallback callback;
    private Looper looper;
    private String packName;

    public SinglePackStatusListener(IAssetPackManagerDownloadStatusCallback callback, String packName)
    {
      this.callback = callback;
      this.looper = Looper.myLooper();
      this.packName = packName;
    }

    /**
     * percentDone is always 0, and transferred bytes equal the total only for status 4: with 5000
     * total bytes, status 4 reports 5000 transferred and status 2 reports 0.
     */
    private void postStatus(String packName, int status, int errorCode, long totalBytes)
    {
      long transferredBytes = status == 4 ? totalBytes : 0L;
      new Handler(this.looper).post(new AssetPackManagerWrapper.StatusUpdateRunnable(Collections.singleton(this.callback), packName, status, totalBytes, transferredBytes, 0, errorCode));
    }

    public final void onComplete(Task task)
    {
      AssetPackStates states;
      try
      {
        states = (AssetPackStates)task.getResult();
      }
      catch (RuntimeExecutionException exception)
      {
        // A failed query is reported as status 0 with the exception's error code and no byte
        // counts.
        postStatus(this.packName, 0, exception.getErrorCode(), 0L);
        return;
      }
      Map<String, AssetPackState> packStates = states.packStates();
      // An empty result reports nothing.
      if (packStates.size() == 0)
        return;
      for (AssetPackState state : packStates.values())
      {
        // An error-free pack outside status 4, 5 and 0 is fetched, and its progress then arrives
        // through the shared listener instead of here.
        if ((state.errorCode() == 0) && (state.status() != 4) && (state.status() != 5) && (state.status() != 0))
        {
          AssetPackManagerWrapper.instance.fetchPack(state.name(), this.callback, this.looper);
          continue;
        }
        // Every other pack gets one update carrying the result's total byte count.
        postStatus(state.name(), state.status(), state.errorCode(), states.totalBytes());
      }
    }
  }

  /**
   * Delivers one status update to each callback, in the set's iteration order.
   */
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

    StatusUpdateRunnable(Set callbacks, String packName, int status, long totalBytes, long transferredBytes, int percentDone, int errorCode)
    {
      this.callbacks = callbacks;
      this.packName = packName;
      this.status = status;
      this.totalBytes = totalBytes;
      this.transferredBytes = transferredBytes;
      this.percentDone = percentDone;
      this.errorCode = errorCode;
    }

    public final void run()
    {
      for (Object callback : this.callbacks)
        ((IAssetPackManagerDownloadStatusCallback)callback).onStatusUpdate(this.packName, this.status, this.totalBytes, this.transferredBytes, this.percentDone, this.errorCode);
    }
  }

  /**
   * Turns a multi-pack state query into a single onStatusResult call with parallel arrays.
   */
  private static final class StatusQueryListener
    implements OnCompleteListener
  {
    private IAssetPackManagerStatusQueryCallback callback;
    private Looper looper;
    private String[] packNames;

    public StatusQueryListener(IAssetPackManagerStatusQueryCallback callback, String[] packNames)
    {
      this.callback = callback;
      this.looper = Looper.myLooper();
      this.packNames = packNames;
    }

    public final void onComplete(Task task)
    {
      if (this.callback == null)
        return;
      int i = 0;
      AssetPackStates states;
      try
      {
        states = (AssetPackStates)task.getResult();
      }
      catch (RuntimeExecutionException exception)
      {
        String message = exception.getMessage();
        // Report only the pack named in the error, if there is one.
        for (String packName : this.packNames)
        {
          // With names level1 and level2 and a message that mentions only level2, one entry for
          // level2 is posted; when several names match, array order decides.
          if (message.contains(packName))
          {
            new Handler(this.looper).post(new StatusQueryResultRunnable(this.callback, 0L, new String[] { packName }, new int[] { 0 }, new int[] { exception.getErrorCode() }));
            return;
          }
        }
        // With no name in the message, every requested pack is reported with status 0, the same
        // error code and total space 0.
        int[] statuses = new int[this.packNames.length];
        int[] errorCodes = new int[this.packNames.length];
        for (int j = 0; j < this.packNames.length; j++)
        {
          statuses[j] = 0;
          errorCodes[j] = exception.getErrorCode();
        }
        new Handler(this.looper).post(new StatusQueryResultRunnable(this.callback, 0L, this.packNames, statuses, errorCodes));
        return;
      }
      // The arrays are filled in the map's iteration order, so index i of names, statuses and
      // errorCodes describes one pack, not necessarily in the requested order.
      Map<String, AssetPackState> packStates = states.packStates();
      int size = packStates.size();
      String[] names = new String[size];
      int[] statuses = new int[size];
      int[] errorCodes = new int[size];
      for (AssetPackState state : packStates.values())
      {
        names[i] = state.name();
        statuses[i] = state.status();
        errorCodes[i] = state.errorCode();
        i++;
      }
      // totalSpace is the result's total byte count; the error paths send 0.
      new Handler(this.looper).post(new StatusQueryResultRunnable(this.callback, states.totalBytes(), names, statuses, errorCodes));
    }

    private static final class StatusQueryResultRunnable
      implements Runnable
    {
      private IAssetPackManagerStatusQueryCallback callback;
      private int[] errorCodes;
      private String[] packNames;
      private int[] packStates;
      private long totalSpace;

      StatusQueryResultRunnable(IAssetPackManagerStatusQueryCallback callback, long totalSpace, String[] packNames, int[] packStates, int[] errorCodes)
      {
        this.callback = callback;
        this.totalSpace = totalSpace;
        this.packNames = packNames;
        this.packStates = packStates;
        this.errorCodes = errorCodes;
      }

      public final void run()
      {
        this.callback.onStatusResult(this.totalSpace, this.packNames, this.packStates, this.errorCodes);
      }
    }
  }
}
