// Stand-in for Play Core's AssetPackManager, which no registry here serves. It does the work on this
// machine: each folder under asset_packs/ in the app's external files dir is a pack on offer (what
// Google Play's servers would hold), and installing one copies it to assetpacks/<name> under the
// app's files dir. Status and error numbers are Play's.
package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.tasks.RuntimeExecutionException;
import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Play Core's AssetPackManager is an interface obtained from AssetPackManagerFactory; in this stub
 * it is a concrete class that works on local folders.
 */
public class AssetPackManager {
    private static final int PENDING = 1;
    private static final int DOWNLOADING = 2;
    private static final int COMPLETED = 4;
    private static final int FAILED = 5;
    private static final int CANCELED = 6;
    private static final int NOT_INSTALLED = 8;
    private static final int PACK_UNAVAILABLE = -2;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AssetPackStateUpdateListener> listeners = new ArrayList<>();
    private final Set<String> pending = new HashSet<>();

    AssetPackManager(Context context) {
        this.context = context;
    }

    private File offered(String name) {
        return new File(context.getExternalFilesDir(null), "asset_packs/" + name);
    }

    private File installed(String name) {
        return new File(context.getFilesDir(), "assetpacks/" + name);
    }

    public synchronized void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    public synchronized void unregisterListener(AssetPackStateUpdateListener listener) {
        listeners.remove(listener);
    }

    // Listeners get the update from a copy of their list, since one may unregister while it runs.
    private void update(String name, int status, int errorCode, long downloaded, long total, int percent) {
        List<AssetPackStateUpdateListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        AssetPackState state = new AssetPackState(name, status, errorCode, downloaded, total, percent);
        for (AssetPackStateUpdateListener listener : copy)
            listener.onStateUpdate(state);
    }

    public Task<AssetPackStates> getPackStates(List<String> names) {
        Task<AssetPackStates> task = new Task<>();
        Map<String, AssetPackState> states = new HashMap<>();
        long totalBytes = 0;
        for (String name : names) {
            boolean isInstalled = installed(name).isDirectory();
            File pack = isInstalled ? installed(name) : offered(name);
            if (!pack.isDirectory()) {
                task.setFailure(new RuntimeExecutionException("Asset pack " + name + " is not available", PACK_UNAVAILABLE));
                return task;
            }
            long size = size(pack);
            states.put(name, new AssetPackState(name, isInstalled ? COMPLETED : NOT_INSTALLED, 0, isInstalled ? size : 0, size, isInstalled ? 100 : 0));
            totalBytes += size;
        }
        task.setResult(new AssetPackStates(totalBytes, states));
        return task;
    }

    /** Each pack on offer is pending at once; its copy runs later on the main looper. */
    public void fetch(List<String> names) {
        // fetch returns nothing in this stub, unlike Play Core's, which returns a Task of
        // AssetPackStates.
        for (final String name : names) {
            if (!offered(name).isDirectory()) {
                update(name, FAILED, PACK_UNAVAILABLE, 0, 0, 0);
                continue;
            }
            final long size = size(offered(name));
            synchronized (this) {
                pending.add(name);
            }
            update(name, PENDING, 0, 0, size, 0);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (AssetPackManager.this) {
                        if (!pending.remove(name))
                            return;
                    }
                    // Only DOWNLOADING and then COMPLETED follow here, with no progress updates
                    // between them and no TRANSFERRING state, both of which Play Core reports.
                    update(name, DOWNLOADING, 0, 0, size, 0);
                    copy(offered(name), installed(name));
                    update(name, COMPLETED, 0, size, size, 100);
                }
            });
        }
    }

    public void cancel(List<String> names) {
        // cancel returns nothing in this stub, while Play Core's returns the AssetPackStates.
        for (String name : names) {
            boolean wasPending;
            synchronized (this) {
                wasPending = pending.remove(name);
            }
            if (wasPending)
                update(name, CANCELED, 0, 0, size(offered(name)), 0);
        }
    }

    public void removePack(String name) {
        // removePack deletes at once and returns nothing here, while Play Core's returns a Task.
        delete(installed(name));
    }

    public AssetPackLocation getPackLocation(String name) {
        File pack = installed(name);
        return pack.isDirectory() ? new AssetPackLocation(pack.getPath()) : null;
    }

    /** The task ends with Activity.RESULT_OK on the dialog's yes and RESULT_CANCELED on its no. */
    public Task<Integer> showCellularDataConfirmation(Activity activity) {
        final Task<Integer> task = new Task<>();
        new AlertDialog.Builder(activity)
                .setMessage("Download asset packs over mobile data?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        task.setResult(Activity.RESULT_OK);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        task.setResult(Activity.RESULT_CANCELED);
                    }
                })
                .show();
        return task;
    }

    private static long size(File file) {
        File[] children = file.listFiles();
        if (children == null)
            return file.length();
        long size = 0;
        for (File child : children)
            size += size(child);
        return size;
    }

    private static void copy(File from, File to) {
        File[] children = from.listFiles();
        try {
            if (children == null) {
                Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
                return;
            }
            Files.createDirectories(to.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (File child : children)
            copy(child, new File(to, child.getName()));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        file.delete();
    }
}
