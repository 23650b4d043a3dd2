/*
 * Each test gets a fresh web service on a free port, with WEBSERVICE_URL and a files base URL
 * pointed at it, a process-wide Authenticator answering with the app's credentials, mounted
 * storage and the write permission granted; @After stops the service. Pages are built either
 * alone, with a root screen as parent, or inside a one-tab host. Tests call doAction or click
 * views, then read what followed: started intents, toasts after idling the main looper, content
 * resolver inserts, preferences, or what the web service recorded. Asynchronous work such as
 * downloads, uploads and registration is awaited with StartupActivityTest.poll.
 */
package com.ixberia.rgc.android.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.*;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.content.*;
import com.ixberia.rgc.android.model.*;
import com.ixberia.rgc.android.service.UploadService;
import com.ixberia.rgc.android.synch.ExternalResources;

import java.io.File;
import java.net.*;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import webservice.WebService;

/** The actions, sharing, comments, PDFs and the profile, against the stand-in web service. */
@RunWith(RobolectricTestRunner.class)
public class ActionScreenActivityTest {

    /**
     * Tests set contents and preferences and read strings through this application.
     */
    private final RGCApplication acc = (RGCApplication) RuntimeEnvironment.getApplication();
    private WebService ws;
    private String files;

    @Before
    public void startWebService() throws Exception {
        // Port 0 lets the system pick a free port, read back with ws.port().
        ws = WebService.start(new File("stubs/webservice/data"), 0);
        // WEBSERVICE_URL is static, so each test assigns it anew for its own port.
        RGCApplication.WEBSERVICE_URL = "http://localhost:" + ws.port() + "/rgc/ws";
        // Base URL of the served files; tests append names such as card.png and brochure.pdf.
        files = "http://localhost:" + ws.port() + "/rgc/files/";
        // The default Authenticator is process-wide, so every connection of the app asked for
        // credentials answers with the app's user and password.
        Authenticator.setDefault(new Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(RGCApplication.WEBSERVICE_USERNAME, RGCApplication.WEBSERVICE_PASSWORD.toCharArray());
            }
        });
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(acc).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopWebService() {
        ws.stop();
    }

    /** A page shown as a child, as in a tab. */
    private ActionScreenActivity page() {
        ActionScreenActivity page = Robolectric.buildActivity(ActionScreenActivity.class).setup().get();
        // With a RootScreenActivity set as parent, getParent is non-null, as for a page in a tab.
        shadowOf(page).setParent(Robolectric.buildActivity(RootScreenActivity.class).setup().get());
        return page;
    }

    /** The stack of the tab host's one tab, whose root shows the screen. */
    private ActivityStack tab(Screen screen) {
        // A single content with id 1, so the tab host shows one tab.
        acc.setAppContents(java.util.Collections.singletonMap(1, new Content(1, "Discover", screen)));
        TabHostActivity host = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        // The host's current activity is the ActivityStack of that tab.
        return (ActivityStack) host.getLocalActivityManager().getCurrentActivity();
    }

    private Intent next() {
        return shadowOf(acc).getNextStartedActivity();
    }

    private Intent chosen() {
        // The started intent is a chooser; its EXTRA_INTENT is the offered intent, and nothing
        // started throws a NullPointerException here.
        return next().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private String toast() {
        // Idles the main looper first so posted toasts are shown; toString throws if no toast was
        // shown.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast().toString();
    }

    private void ok(AlertDialog dialog) {
        // Clicks the positive button, then idles so the click's posted work runs.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences prefs() {
        return acc.getSharedPreferences(RGCApplication.PREFERENCES, 0);
    }

    /** Call dials "+number" (else "no telephony"), mail offers a chooser, web views its URL (else "invalid URL"). */
    @Test
    public void callMailAndWebActions() {
        ActionScreenActivity page = page();
        ShadowPackageManager pm = shadowOf(acc.getPackageManager());
        // With telephony the number "41791234567" dials "tel:+41791234567", a plus prefixed;
        // without it only the no_telephony toast appears.
        pm.setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        page.doAction(new CallAction("Call", "41791234567"));
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+41791234567", dial.getDataString());
        pm.setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        page.doAction(new CallAction("Call", "41791234567"));
        assertEquals(acc.getString(R.string.no_telephony), toast());

        page.doAction(new MailAction("Mail", "info@example.org", "Hello", "Text"));
        // Mail goes through a chooser; the first recipient and the subject are checked on the
        // offered intent.
        Intent mail = chosen();
        assertEquals("info@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        page.doAction(new WebAction("Web", "http://localhost/page"));
        Intent view = next();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost/page", view.getDataString());
        shadowOf(acc).checkActivities(true);
        page.doAction(new WebAction("Web", "nothing://opens/this"));
        assertEquals(acc.getString(R.string.invalid_url), toast());
    }

    /** A contact gets its raw contact and phone, name, e-mail and photo rows; an unknown action says so. */
    @Test
    public void contactAndUnknownActions() {
        ActionScreenActivity page = page();
        page.doAction(new ContactAction("Contact", "RGC Office", R.drawable.icon, "41791234567", "office@example.org"));
        ShadowContentResolver resolver = shadowOf(acc.getContentResolver());
        // Index 0 is the raw contact and index 1 the phone row, which carries the plus-prefixed
        // number.
        assertEquals(6, resolver.getInsertStatements().size());
        assertEquals(ContactsContract.RawContacts.CONTENT_URI, resolver.getInsertStatements().get(0).getUri());
        assertEquals("+41791234567", resolver.getInsertStatements().get(1).getContentValues()
                .getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
        assertEquals(acc.getString(R.string.createdContact) + "RGC Office", toast());

        // An anonymous Action subclass is a kind doAction doesn't handle.
        page.doAction(new Action("Odd") {});
        assertEquals("Unknown Action!", toast());
    }

    /** E-mail: URL and text as plain text, a card as the attachment of its cached file, once cached; Facebook's app gets the chooser. */
    @Test
    public void shareByMailAndFacebookApp() throws Exception {
        ActionScreenActivity page = page();
        page.doAction(new ShareAction("Mail", SharePlatform.EMAIL, new URLShareItem("Page", "http://localhost/p")));
        assertEquals("http://localhost/p", chosen().getStringExtra(Intent.EXTRA_TEXT));
        page.doAction(new ShareAction("Mail", SharePlatform.EMAIL, new TextShareItem("Tip", "Read this")));
        assertEquals("Read this", chosen().getStringExtra(Intent.EXTRA_TEXT));
        page.doAction(new ShareAction("Card", SharePlatform.EMAIL, new ImageShareItem("Card", files + "card.png")));
        // The card is not cached yet, so nothing is started at once; the mail intent only follows
        // the download, which poll awaits.
        assertNull(shadowOf(acc).peekNextStartedActivity());
        StartupActivityTest.poll(() -> shadowOf(acc).peekNextStartedActivity() != null);
        // The same cache file ExternalResources computes for the URL, so the attachment must point
        // here.
        File card = ExternalResources.getInstance().getFileForURL(new URL(files + "card.png"));
        assertTrue(card.exists());
        Intent mail = chosen();
        assertEquals("image/jpeg", mail.getType());
        assertEquals(Uri.parse("file://" + card.getAbsolutePath()), mail.getParcelableExtra(Intent.EXTRA_STREAM));

        // With the app marked present, the share goes to a chooser titled shareFB instead of the
        // SDK's login.
        acc.setFacebook(true);
        page.doAction(new ShareAction("FB", SharePlatform.FACEBOOK, new URLShareItem("Page", "http://localhost/p")));
        Intent chooser = next();
        assertEquals(acc.getString(R.string.shareFB), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        assertEquals("http://localhost/p", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Without Facebook's app its SDK's login starts, and its cancel reaches the page; Twitter's token request fails here and says so; its callback finds the tab host. */
    @Test
    public void facebookLoginAndTwitterTokenFailure() throws Exception {
        ActivityStack stack = tab(new BannerTextScreen("Tip", "Read this"));
        ActionScreenActivity page = (ActionScreenActivity) stack.getLocalActivityManager().getCurrentActivity();
        page.doAction(new ShareAction("FB", SharePlatform.FACEBOOK, new TextShareItem("Tip", "Read this")));
        Intent login = next();
        assertEquals("com.facebook.LoginActivity", login.getComponent().getClassName());
        // the page authorized with its tab's stack, so the login answers the stack
        shadowOf((Activity) stack).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertEquals("Cancel", toast());

        // the token request goes to a closed local port instead of Twitter
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("https.proxyHost", "localhost");
        // The proxy port goes in as a string, since system properties hold strings.
        System.setProperty("https.proxyPort", closed.getLocalPort() + "");
        try {
            page.doAction(new ShareAction("Tweet", SharePlatform.TWITTER, new URLShareItem("Page", "http://localhost/p")));
        } finally {
            // Cleared in finally so later tests connect without the proxy.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        // The toast text is also the assertion message, so a failure prints it.
        assertTrue(toast(), toast().startsWith("Communication with the service provider failed"));
        Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse("rgc://tweetactivity?oauth_verifier=v"));
        assertEquals(TabHostActivity.class.getName(), acc.getPackageManager()
                .resolveActivity(callback.addCategory(Intent.CATEGORY_BROWSABLE), 0).activityInfo.name);
    }

    /** A comment goes through UploadService to the ideas, an empty one nowhere; a failed upload after it is no comment. */
    @Test
    public void commentReachesTheWebService() throws Exception {
        ActionScreenActivity page = page();
        page.doAction(new CommentScreen("Your opinion", "townhall"));
        // An empty comment confirmed with ok starts no service.
        ok((AlertDialog) ShadowDialog.getLatestDialog());
        assertNull(shadowOf(acc).getNextStartedService());

        page.doAction(new CommentScreen("Your opinion", "townhall"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Nice hall");
        ok(dialog);
        // The started intent is run by building UploadService and calling onStart with it
        // directly.
        Intent upload = shadowOf(acc).getNextStartedService();
        UploadService service = Robolectric.buildService(UploadService.class, upload).create().get();
        service.onStart(upload, 1);
        // The toast comes later, so poll waits until exactly one has been shown.
        StartupActivityTest.poll(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(acc.getString(R.string.commentSent), toast());
        // The web service records each idea as a map of its form fields; client is "0" as no user
        // id is stored.
        Map<String, String> idea = ws.ideas().get(0);
        assertEquals("0", idea.get("client"));
        assertEquals("Nice hall", idea.get("txt"));
        assertEquals("townhall", idea.get("cs"));

        // putExtra changes the same intent, pointing upload_url at a path that isn't served, so
        // the second toast is uploadFailed.
        service.onStart(upload.putExtra("upload_url", files + "gone"), 2);
        StartupActivityTest.poll(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(acc.getString(R.string.uploadFailed), toast());
    }

    /** A page opened outside a tab has no parent: settings, a menu, the comment dialog and the share chooser open from it. */
    @Test
    public void aPageWithoutAParentOpensItsTargets() {
        // Built without a parent, so getParent is null and the targets start as activities of
        // their own.
        ActionScreenActivity page = Robolectric.buildActivity(ActionScreenActivity.class).setup().get();
        page.doAction(new ScreenAction("Settings", new SettingsScreen("Settings")));
        assertEquals(RGCApplication.SETTINGS_CLASS.getName(), next().getComponent().getClassName());
        page.doAction(new ScreenAction("Menu", new MenuScreen("Menu", false)));
        assertEquals(MenuScreenActivity.class.getName(), next().getComponent().getClassName());

        page.doAction(new CommentScreen("Your opinion", "townhall"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Nice hall");
        ok(dialog);
        // param_values holds the form values in order, with the comment text at index 1.
        assertEquals("Nice hall", shadowOf(acc).getNextStartedService().getStringArrayExtra("param_values")[1]);

        ActionList shares = new ActionList();
        shares.getActions().add(new ShareAction("Mail", SharePlatform.EMAIL, new TextShareItem("Tip", "Read this")));
        shares.getActions().add(new ShareAction("FB", SharePlatform.FACEBOOK, new TextShareItem("Tip", "Read this")));
        page.doAction(shares);
        // An ActionList opens a dialog listing one row per action, here two.
        assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
    }

    /** A PDF the sync cached opens in a PDF viewer; one not cached is "not found". */
    @Test
    public void cachedPdfOpensAndMissingOneIsNotFound() throws Exception {
        ActionScreenActivity page = page();
        URL pdf = new URL(files + "brochure.pdf");
        // Cached directly, as a sync would, before the page looks for it.
        ExternalResources.getInstance().cache(pdf);
        page.doAction(new ScreenAction("Brochure", new PDFScreen("Brochure", pdf.toString())));
        Intent view = next();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The view intent points at the cached file, not at the web URL.
        assertEquals(Uri.fromFile(ExternalResources.getInstance().getFileForURL(pdf)), view.getData());
        // gone.pdf is never cached, so no viewer starts and PDFNotFound is toasted.
        page.doAction(new ScreenAction("Gone", new PDFScreen("Gone", files + "gone.pdf")));
        assertEquals(acc.getString(R.string.PDFNotFound), toast());
    }

    /** Refresh from a page's navbar syncs its content again and puts the new page in its place in the tab; add-BTS opens in the tab. */
    @Test
    public void refreshAndAddBtsInTheTab() {
        ActionScreen more = new ActionScreen("More");
        more.getActions().add(new RefreshAction("Latest news", 3));
        BannerTextScreen news = new BannerTextScreen("News", "Old news");
        news.setBannerActions(new ActionList());
        // News carries a banner action opening More, whose refresh action the navbar button
        // triggers below.
        news.getBannerActions().getActions().add(new ScreenAction("More", more));
        MenuScreen menu = new MenuScreen("Discover", false);
        menu.getMenuItems().add(new MenuItem("News", news, null));
        menu.getMenuItems().add(new MenuItem("Other", new BannerTextScreen("Other", "Text"), null));
        ActivityStack stack = tab(menu);
        LocalActivityManager tab = stack.getLocalActivityManager();
        Activity root = tab.getCurrentActivity();
        ((MenuScreenActivity) root).getAlmightyOnItemClickListener().onItemClick(null, null, 0, 0);
        Activity page = tab.getCurrentActivity();

        page.findViewById(R.id.navbarActionButton).performClick();
        // The refresh fetches from the web service, whose data supplies the new text asserted
        // below.
        assertEquals(acc.getString(R.string.updateSuccessful), toast());
        Activity fresh = tab.getCurrentActivity();
        // The refreshed page replaces the old one in the stack: a single back returns to the root.
        assertNotSame(page, fresh);
        assertEquals("The town hall opens on Sunday at 10 am.", ((TextView) fresh.findViewById(R.id.text)).getText().toString());
        stack.onBackPressed();
        assertSame(root, tab.getCurrentActivity());

        AddBTSAction bts = new AddBTSAction("BTS");
        ((ActionScreenActivity) root).doAction(bts);
        // The action reaches the new activity through the application's next activity data, not
        // through the intent.
        assertSame(bts, acc.getNextActivityData());
        assertEquals(AddBTSActivity.class, tab.getCurrentActivity().getClass());
    }

    /** Saving stores the profile with its status (part, empty, done) and registers it; the new client id is stored. */
    @Test
    public void profileSavedAndRegistered() throws Exception {
        RegisterScreenActivity profile = Robolectric.buildActivity(RegisterScreenActivity.class).setup().get();
        EditText last = (EditText) profile.findViewById(R.id.editLastname);
        last.setText("Muster");
        // Only a last name gives regstatus "part"; all fields empty give ""; all fields filled
        // give "done".
        profile.findViewById(R.id.regFertig).performClick();
        assertEquals("part", prefs().getString("regstatus", null));
        last.setText("");
        profile.findViewById(R.id.regFertig).performClick();
        assertEquals("", prefs().getString("regstatus", null));

        ((EditText) profile.findViewById(R.id.editFirstname)).setText("Anna");
        last.setText("Meier");
        ((EditText) profile.findViewById(R.id.editEmail)).setText("anna@example.org");
        ((EditText) profile.findViewById(R.id.editPhone)).setText("41791234567");
        profile.findViewById(R.id.editBirthdate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from zero, so 2 is March: the field shows "5.3.1990" and the preferences
        // store "1990-03-05".
        picker.updateDate(1990, 2, 5);
        ok(picker);
        assertEquals("5.3.1990", ((TextView) profile.findViewById(R.id.editBirthdate)).getText().toString());
        profile.findViewById(R.id.regFertig).performClick();
        assertEquals("done", prefs().getString("regstatus", null));
        assertEquals("1990-03-05", prefs().getString("birthdate", null));

        // Reads the client record the web service keeps under the stored user id, which
        // registration sets.
        Callable<Map<String, String>> client = () -> ws.client(prefs().getInt("userid", 0));
        // Registration runs in the background, so poll waits for the new last name to arrive.
        StartupActivityTest.poll(() -> client.call() != null && "Meier".equals(client.call().get("lastname")));
        assertEquals("1990-03-05", client.call().get("birthdate"));
    }

    /** The interests of the settings show, and pausing sends them for the stored client; Facebook connect reaches the SDK's login and its cancel. */
    @Test
    public void interestsOnPauseAndFacebookConnect() throws Exception {
        // Client 7 is stored first, so the interests sent on pause belong to 7.
        prefs().edit().putInt("userid", 7).commit();
        ActivityController<RegisterScreenActivity> controller = Robolectric.buildActivity(RegisterScreenActivity.class).setup();
        // The first row of the interests table is Sport, with its label at child 0 and its
        // checkbox at child 1.
        TableRow sport = (TableRow) ((TableLayout) controller.get().findViewById(R.id.interestsTable)).getChildAt(0);
        assertEquals("Sport", ((TextView) sport.getChildAt(0)).getText().toString());
        ((CheckBox) sport.getChildAt(1)).setChecked(true);
        controller.get().findViewById(R.id.facebookConnect).performClick();
        Intent login = next();
        assertEquals("com.facebook.LoginActivity", login.getComponent().getClassName());
        shadowOf(controller.get()).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertEquals("Cancel", toast());

        // Pausing sends the interests; the web service records "1" for a checked interest and "0"
        // for an unchecked one.
        controller.pause();
        StartupActivityTest.poll(() -> ws.interests(7) != null);
        assertEquals("1", ws.interests(7).get("sport"));
        assertEquals("0", ws.interests(7).get("culture"));
    }
}
