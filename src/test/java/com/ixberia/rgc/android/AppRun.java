/*
 * Drives three launches of the app within one Robolectric test and one application instance, so
 * preferences and the app dir carry from one launch to the next. run starts the local web service,
 * calls start twice, stops the service, sets the syncnow preference and starts once more. start
 * builds StartupActivity, answers the storage permission request, and pumps the main looper until
 * the launcher starts its next activity, answering each dialog on the way. tour then builds
 * TabHostActivity from that intent and prints each tab, clicking its items when asked.
 */
package com.ixberia.rgc.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixberia.rgc.android.activity.ActivityStack;
import com.ixberia.rgc.android.activity.StartupActivity;
import com.ixberia.rgc.android.activity.TabHostActivity;
import com.ixberia.rgc.android.content.ListItem;

import java.io.File;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import webservice.WebService;

/**
 * Runs the app as a device would, in Robolectric, its host: the stand-in web service on the port
 * of webservice_url, the launcher with storage mounted and the storage permission granted when it
 * asks, and prints what the screens show. A first start syncs, a second one uses the local
 * contents, a third with the web service gone fails its sync. Not a test (surefire's default run
 * leaves it out); the README tells how to start it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    /**
     * Set in run and shared by start and tour for preferences, strings and shadows.
     */
    private RGCApplication app;

    @Test
    public void run() throws Exception {
        app = (RGCApplication) RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The port comes from WEBSERVICE_URL, so the app's own URL reaches the service unchanged.
        WebService ws = WebService.start(new File("stubs/webservice/data"), new URL(RGCApplication.WEBSERVICE_URL).getPort());
        try {
            System.out.println("== First start");
            start(true);
            System.out.println("== Second start");
            start(false);
        } finally {
            // Stopped in finally so the port is released even if a start throws; the third start
            // runs after this, with nothing listening.
            ws.stop();
        }
        System.out.println("== Third start, web service stopped, sync asked for");
        // commit writes synchronously, so the flag is stored before the launcher is built.
        app.getSharedPreferences(RGCApplication.PREFERENCES, 0).edit().putBoolean("syncnow", true).commit();
        start(false);
    }

    /** Starts the launcher, answers its dialogs with "Later", and shows the main screen's tabs. */
    private void start(boolean openItems) throws Exception {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(startup).getLastRequestedPermission();
        // Grants only when the launcher asked and the permission is still missing; from the second
        // start on the first grant persists.
        if (request != null && app.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            System.out.println("asks for: " + request.requestedPermissions[0] + ", granted");
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // The result is handed to onRequestPermissionsResult directly, with the request's own
            // code and permissions.
            startup.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        // the permission request was started as an activity too
        shadowOf(startup).getNextStartedActivity();
        System.out.println("splash: " + ((TextView) startup.findViewById(R.id.greeting)).getText());
        Intent next = null;
        // Up to 300 rounds of 20 ms, about 6 s; each round runs what is queued on the main looper,
        // then looks for a dialog and for a started activity.
        for (int i = 0; i < 300 && next == null; i++) {
            idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Progress dialogs are AlertDialogs too and are skipped; any other showing dialog is
            // printed with its two button labels.
            if (dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
                System.out.println("dialog: " + shadowOf(dialog).getMessage() + " [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText()
                        + " / " + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
                // A dialog whose negative button isn't "Later" ends this start without a tour; its
                // text has already been printed.
                if (!dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().equals(app.getString(R.string.later)))
                    return;
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            }
            next = shadowOf(startup).getNextStartedActivity();
            Thread.sleep(20);
        }
        // next is the intent the launcher started, so the tab host gets the launcher's extras.
        tour(Robolectric.buildActivity(TabHostActivity.class, next).setup().get(), openItems);
        // a user takes longer than this tour: the anonymous registration ends before the next start
        for (int i = 0; i < 300 && app.getSharedPreferences(RGCApplication.PREFERENCES, 0).getString("pushregid", "").isEmpty(); i++) {
            // The getString default "" makes a missing pushregid count as not yet registered, so
            // the loop waits up to about 6 s for it.
            idle();
            Thread.sleep(20);
        }
    }

    /** Each tab and its screen, and with openItems what each of its items opens. */
    private void tour(TabHostActivity tabs, boolean openItems) throws Exception {
        TabHost tabHost = tabs.getTabHost();
        for (int t = 0; t < tabHost.getTabWidget().getTabCount(); t++) {
            tabHost.setCurrentTab(t);
            // Each tab's content is an ActivityStack whose own LocalActivityManager holds the
            // screens opened in that tab; its current activity is the tab's root screen.
            ActivityStack stack = (ActivityStack) tabs.getLocalActivityManager().getCurrentActivity();
            LocalActivityManager children = stack.getLocalActivityManager();
            Activity root = children.getCurrentActivity();
            // The tab tag is a content id as text, parsed to look up the content's title.
            System.out.println("tab \"" + app.getAppContents().get(Integer.valueOf(tabHost.getCurrentTabTag())).getTitle() + "\": "
                    + describe(root));
            ListView list = (ListView) root.findViewById(R.id.list);
            // Screens without R.id.list print only their header line; without openItems nothing is
            // clicked.
            for (int i = 0; openItems && list != null && i < list.getCount(); i++) {
                // Resets dialogs, toasts and started activities before each click, so what is read
                // afterwards comes from that click alone.
                ShadowAlertDialog.reset();
                ShadowToast.reset();
                shadowOf(app).clearNextStartedActivities();
                // The clicked view comes from the adapter, with position and id both i.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                Activity top = children.getCurrentActivity();
                Intent started = shadowOf(app).getNextStartedActivity();
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                String opened;
                // Checked in order, reporting the first that applies: a new screen in the tab, an
                // activity started outside it, a dialog, else a toast; back and dismiss return to
                // the root before the next item.
                if (top != root) {
                    opened = "in the tab: " + describe(top);
                    stack.onBackPressed();
                } else if (started != null) {
                    // A chooser carries the offered intent in EXTRA_INTENT, whose action and type
                    // are printed; otherwise the component's short class name, otherwise action
                    // and data.
                    Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
                    opened = "starts " + (inner != null ? "a chooser of " + inner.getAction() + " " + inner.getType()
                            : started.getComponent() != null ? started.getComponent().getShortClassName()
                            : started.getAction() + " " + started.getDataString());
                } else if (dialog != null) {
                    opened = "dialog \"" + shadowOf(dialog).getTitle() + "\"";
                    dialog.dismiss();
                } else {
                    // When no toast was shown either, the concatenation prints "null".
                    opened = "toast \"" + ShadowToast.getTextOfLatestToast() + "\"";
                }
                System.out.println("  " + ((ListItem) list.getItemAtPosition(i)).getTitle() + " -> " + opened);
            }
        }
    }

    private static String describe(Activity activity) {
        TextView title = (TextView) activity.findViewById(R.id.navbarTitle);
        // Gives e.g. MenuScreenActivity "Discover", or just the class name when the screen has no
        // navbar title.
        return activity.getClass().getSimpleName() + (title != null ? " \"" + title.getText() + "\"" : "");
    }

    private static void idle() {
        // Runs the tasks queued on the main looper that are due now.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
