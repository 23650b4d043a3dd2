/*
 * Robolectric tests that start StartupActivity against a local WebService and check the
 * preferences, contents and requests it leaves behind. setUp starts a new server for each test,
 * points the static RGCApplication settings at it, mounts external storage and grants write
 * permission, while tearDown stops that server. Most tests first call firstStart to reach a synced
 * and registered state, then build a new activity through startAndWaitForDialog. The activity
 * field always holds the most recently built one. poll is the only wait: it idles the main looper
 * until a condition holds, so work from background threads can post its results.
 */
package com.ixberia.rgc.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.synch.ExternalResources;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import webservice.WebService;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    private WebService ws;
    private RGCApplication app;
    private SharedPreferences prefs;
    private StartupActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take a free port, so the URL on the next line must be built from
        // ws.port().
        ws = WebService.start(new File("stubs/webservice/data"), 0);
        // These static fields are read by code the activity runs, so they are set before any
        // activity is built.
        RGCApplication.WEBSERVICE_URL = "http://localhost:" + ws.port() + "/rgc/ws";
        RGCApplication.SPLASH_OFFSET = 0;
        app = (RGCApplication) RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With storage mounted and permission granted, the activity starts syncing at once;
        // interruptedPermissionRequestAsksAgain denies the permission again to reach the request
        // path.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Mode 0 is Context.MODE_PRIVATE; this is the preference file whose keys the tests read
        // and write.
        prefs = app.getSharedPreferences(RGCApplication.PREFERENCES, 0);
    }

    @After
    public void tearDown() {
        ws.stop();
    }

    /**
     * A first start online syncs, registers anonymously (the push id goes with the new client id),
     * asks to register while regstatus is empty, and "Later" opens the tab host with the synced
     * contents and the static one.
     */
    @Test
    public void firstStartSyncsRegistersAndOpensTabHost() throws Exception {
        firstStart();
        // The default of -1 stands for a missing id, so a positive value shows that registration
        // stored one.
        int userId = prefs.getInt("userid", -1);
        assertTrue(userId > 0);
        // The push id kept on the device must equal the one the server received for that same
        // client id.
        assertEquals(prefs.getString("pushregid", null), ws.pushId(userId));
        // The key order is compared as well, so the synced ids 1 and 2 must come before the static
        // content id.
        assertEquals(Arrays.asList(1, 2, StartupActivity.STATIC_CONTENT_ID), Arrays.asList(app.getAppContents().keySet().toArray()));
        // The first sync goes out before registration, with client -1.
        assertTrue(ws.log().contains("GET /rgc/ws?client=-1&lang=en&contents=1,2 -> 200"));
        URL pdf = new URL(new URL(RGCApplication.WEBSERVICE_URL), "files/brochure.pdf");
        assertTrue(ExternalResources.getInstance().getFileForURL(pdf).isFile());
    }

    /** Inside SYNC_OFFSET the contents come from srMerged.xml; a set regstatus asks nothing. */
    @Test
    public void laterStartUsesLocalContents() throws Exception {
        firstStart();
        int requests = ws.log().size();
        // commit() writes synchronously, so the activity built next reads "done".
        prefs.edit().putString("regstatus", "done").commit();
        activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // No dialog is expected here, so the wait is for the next activity to be started.
        poll(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        assertEquals(RGCApplication.TABHOST_CLASS.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(requests, ws.log().size());
        assertEquals(Arrays.asList(1, 2, StartupActivity.STATIC_CONTENT_ID), Arrays.asList(app.getAppContents().keySet().toArray()));
    }

    /** A failed sync offers a restart when local contents exist, else a retry. */
    @Test
    public void failedSyncShowsRestartOrRetry() throws Exception {
        firstStart();
        // With the server down, any sync this start attempts fails.
        ws.stop();
        prefs.edit().putBoolean("syncnow", true).commit();
        // The srMerged.xml written by firstStart is still present, so the failure dialog offers a
        // restart.
        assertEquals(app.getString(R.string.restart), startAndWaitForDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText());
        // assertTrue also shows the file existed; without it there are no local contents, and the
        // dialog offers a retry.
        assertTrue(mergedFile().delete());
        assertEquals(app.getString(R.string.tryAgain), startAndWaitForDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText());
    }

    /** An unreadable srMerged.xml counts as a first start: the retry dialog. */
    @Test
    public void unreadableMergedFileShowsRetry() throws Exception {
        firstStart();
        // FileWriter truncates the file, leaving only an unclosed XML fragment.
        FileWriter w = new FileWriter(mergedFile());
        w.write("<synchresp><content");
        w.close();
        assertEquals(app.getString(R.string.tryAgain), startAndWaitForDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText());
    }

    /** A permission request that was interrupted answers with empty arrays: not granted, so the rationale asks again. */
    @Test
    public void interruptedPermissionRequestAsksAgain() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // The request code of the activity's own last permission request is passed with empty
        // arrays, as for an interrupted request.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        assertEquals(app.getString(R.string.permission_needed_to_download_contents),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private void firstStart() throws Exception {
        // A first start syncs and then shows the registration prompt, whose positive button
        // registers.
        AlertDialog prompt = startAndWaitForDialog();
        assertEquals(app.getString(R.string.register), prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        // The negative button is the "Later" choice.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling runs the click handling, so the started activity can be read on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RGCApplication.TABHOST_CLASS.getName(), next.getComponent().getClassName());
        // The push id is stored later than the tab host starts; the default "" makes a missing key
        // count as empty.
        poll(new Callable<Boolean>() {
            public Boolean call() {
                return !prefs.getString("pushregid", "").isEmpty();
            }
        });
        // The default true would pass only if the key were absent, so false shows the first-start
        // flag was written.
        assertFalse(prefs.getBoolean("firststart", true));
    }

    private AlertDialog startAndWaitForDialog() throws Exception {
        // Clearing the dialogs of earlier starts keeps the poll from matching an old dialog.
        ShadowAlertDialog.reset();
        activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        poll(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                // ProgressDialog extends AlertDialog, so it is excluded to keep a progress dialog
                // from ending the wait.
                return d != null && d.isShowing() && !(d instanceof ProgressDialog);
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private File mergedFile() {
        return new File(ExternalResources.getInstance().getRootDir(), "srMerged.xml");
    }

    /** Idles the main looper until done, for up to ten seconds; ActionScreenActivityTest waits with it too. */
    static void poll(Callable<Boolean> done) throws Exception {
        // 200 rounds with a 50 ms sleep each give about ten seconds, plus the time spent idling.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call())
                return;
            Thread.sleep(50);
        }
        fail("timed out");
    }
}
