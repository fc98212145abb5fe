/*
 * Robolectric checks of AssetPackManagerWrapper with asset packs offered as local folders: tests
 * write zero-filled files under asset_packs/ in the external files dir, idle the main looper so
 * posted work runs, and compare recorded callback lines or pack locations. JUnit makes a new
 * instance for each test, so updates starts empty every time.
 */
package com.unity3d.player;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;

import com.android.boot.MainActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AssetPackManagerWrapperTest {
    private Application app;
    private d packs;
    private final List<String> updates = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The wrapper is a singleton that outlives a test in the sandbox, with that test's context.
        Field instance = AssetPackManagerWrapper.class.getDeclaredField("instance");
        // The field is found by name, so renaming it breaks every test here with
        // NoSuchFieldException.
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        packs = AssetPackManagerWrapper.getInstance(app);
    }

    private static IAssetPackManagerDownloadStatusCallback recordInto(final List<String> into) {
        // Each update becomes one line of name, status, total, transferred and error code, leaving
        // out the percent: for example level1 4 10 10 0.
        return (name, status, total, transferred, percent, error) -> into.add(name + " " + status + " " + total + " " + transferred + " " + error);
    }

    private void offer(String name, int bytes) throws IOException {
        File pack = new File(app.getExternalFilesDir(null), "asset_packs/" + name);
        // The folders are made first, since Files.write does not create missing parent folders.
        pack.mkdirs();
        Files.write(new File(pack, "data.bin").toPath(), new byte[bytes]);
    }

    private void download(String... names) {
        packs.a(names, recordInto(updates));
        // Idling lets work posted to the main looper, such as the stub's copy step, run before
        // anything is checked.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void statesOfOfferedInstalledAndUnknownPacks() throws IOException {
        offer("level1", 10);
        offer("level2", 20);
        download("level2");
        List<String> results = new ArrayList<>();
        IAssetPackManagerStatusQueryCallback query = (total, names, statuses, errors) ->
                results.add(total + " " + Arrays.toString(names) + Arrays.toString(statuses) + Arrays.toString(errors));
        packs.a(new String[] {"level1"}, query);
        packs.a(new String[] {"level2"}, query);
        packs.a(new String[] {"unknown"}, query);
        shadowOf(getMainLooper()).idle();
        // 8 and 4 are the stub's NOT_INSTALLED and COMPLETED, with 10 and 20 bytes from the
        // offered files; the unknown name is expected with total 0 and error -2, the stub's
        // PACK_UNAVAILABLE.
        assertEquals(List.of("10 [level1][8][0]", "20 [level2][4][0]", "0 [unknown][0][-2]"), results);
    }

    @Test
    public void downloadFetchesMissingPackAndReportsInstalledAndUnknownOnes() throws IOException {
        offer("level1", 10);
        assertEquals("", packs.a("level1"));
        download("level1");
        // PENDING (1) and DOWNLOADING (2) come with nothing transferred, then COMPLETED (4) with
        // all 10 bytes.
        assertEquals(List.of("level1 1 10 0 0", "level1 2 10 0 0", "level1 4 10 10 0"), updates);
        assertEquals(10, new File(packs.a("level1"), "data.bin").length());

        updates.clear();
        download("level1", "unknown");
        // The installed pack is now expected to report COMPLETED once, and the unknown name status
        // 0 with error -2.
        assertEquals(List.of("level1 4 10 10 0", "unknown 0 0 0 -2"), updates);
    }

    @Test
    public void registeredListenerGetsUpdatesUntilUnregistered() throws IOException {
        offer("level1", 10);
        offer("level2", 20);
        List<String> heard = new ArrayList<>();
        Object handle = packs.a(recordInto(heard));
        download("level1");
        packs.a(handle);
        download("level2");
        // After unregistering, heard keeps only level1's three updates, while the callback passed
        // with level2's download still gets its completion.
        assertEquals(List.of("level1 1 10 0 0", "level1 2 10 0 0", "level1 4 10 10 0"), heard);
        assertTrue(updates.contains("level2 4 20 20 0"));
    }

    @Test
    public void cancelledPackIsNotInstalled() throws IOException {
        offer("level1", 10);
        packs.a(new String[] {"level1"}, recordInto(updates));
        packs.a(new String[] {"level1"});
        // The looper is not idled between the two calls, so the stub's posted copy step finds
        // level1 no longer pending and returns; 6 is CANCELED and nothing is installed.
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("level1 1 10 0 0", "level1 6 10 0 0"), updates);
        assertEquals("", packs.a("level1"));
    }

    @Test
    public void removedPackHasNoLocation() throws IOException {
        offer("level1", 10);
        download("level1");
        File location = new File(packs.a("level1"));
        packs.b("level1");
        assertEquals("", packs.a("level1"));
        assertFalse(location.exists());
    }

    @Test
    public void mobileDataDialogYesGivesTrueAndNoFalse() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Boolean> answers = new ArrayList<>();
        packs.a(activity, answers::add);
        // Each call shows a new dialog, and the latest one is answered, yes first and then no.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        packs.a(activity, answers::add);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of(true, false), answers);
    }
}
