/*
 * Robolectric tests that drive the tab host and its per-tab activity stacks through menus,
 * checking which activity, intent or toast each kind of screen produces. Each test builds screens
 * in memory and passes them to open(), which installs them as the application's contents and
 * starts TabHostActivity. The visible activity is then reached through stack(), the current tab's
 * ActivityStack, and top(), that stack's current child. The click and fire helpers idle the main
 * looper after acting, so posted work has run before the asserts. started() consumes the
 * application's recorded intents one at a time, in order.
 */
package com.ixberia.rgc.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.content.ActivityAction;
import com.ixberia.rgc.android.content.IconMenuScreen;
import com.ixberia.rgc.android.content.QRScreen;
import com.ixberia.rgc.android.content.ReservationScreen;
import com.ixberia.rgc.android.content.SettingsScreen;
import com.ixberia.rgc.android.content.StartAppScreen;
import com.ixberia.rgc.android.immo.ImmoSearchActivity;
import com.ixberia.rgc.android.immo.ImmoSearchScreen;
import com.ixberia.rgc.android.lawine.LawineActivity;
import com.ixberia.rgc.android.lawine.LawineScreen;
import com.ixberia.rgc.android.model.*;
import com.ixberia.rgc.android.quiz.QuizRankingActivity;
import com.ixberia.rgc.android.quiz.QuizSplashActivity;
import com.ixberia.rgc.android.quiz.QuizStartScreen;
import com.ixberia.rgc.android.screen.SyncScreen;
import com.ixberia.rgc.android.synch.ExternalResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * The shared Robolectric application: open() writes the contents to it, and started() reads
     * the intents recorded on it.
     */
    private final RGCApplication acc = (RGCApplication) RuntimeEnvironment.getApplication();
    /**
     * Set by open(); a second open() replaces it with a freshly built host.
     */
    private TabHostActivity host;

    /** Starts the tab host with contents 9 (static), 2, 1; the configured order is 1, 2. */
    private void open(Screen one, Screen two, Screen nine) {
        // Insertion order 9, 2, 1 deliberately differs from the tab order the tests expect (One,
        // Two, then Nine), so the tab order does not come from iterating this map.
        LinkedHashMap<Integer, Content> contents = new LinkedHashMap<Integer, Content>();
        contents.put(9, new Content(9, "Nine", nine));
        contents.put(2, new Content(2, "Two", two));
        contents.put(1, new Content(1, "One", one));
        acc.setAppContents(contents);
        // setup() takes the activity through create, start and resume; idle() then runs whatever
        // those steps posted.
        host = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        idle();
    }

    private void open(Screen one) {
        open(one, new MenuScreen("Second", false), new MenuScreen("Static", false));
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, such as a child activity being pushed after a
        // click, so the asserts see their effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityStack stack() {
        // The tab's content is expected to be an ActivityStack; any other activity here fails with
        // a ClassCastException.
        return (ActivityStack) host.getLocalActivityManager().getCurrentActivity();
    }

    private Activity top() {
        // The activity a user currently sees in the selected tab.
        return stack().getLocalActivityManager().getCurrentActivity();
    }

    private String text(int id) {
        return ((TextView) top().findViewById(id)).getText().toString();
    }

    private ListView list() {
        return (ListView) top().findViewById(R.id.list);
    }

    private View row(int position) {
        // Builds a fresh row from the adapter with no view to reuse, so it reflects the adapter's
        // data rather than the row on screen; lockIcon uses the laid-out child instead.
        return list().getAdapter().getView(position, null, list());
    }

    private void click(int position) {
        // The row's position doubles as its id.
        list().performItemClick(row(position), position, position);
        idle();
    }

    private Intent started() {
        // Removes the intent it returns, so each call sees the next one; with none queued it
        // yields null and the caller's getComponent() throws.
        return shadowOf(acc).getNextStartedActivity();
    }

    /**
     * Each item takes its target's title and has no code, so it is never locked.
     */
    private static MenuScreen menu(String title, Screen... targets) {
        MenuScreen menu = new MenuScreen(title, false);
        for (Screen target : targets)
            menu.getMenuItems().add(new MenuItem(target.getTitle(), target, null));
        return menu;
    }

    @Test
    public void tabsFollowTheContentIdsAndTheirStacksKeepTheirScreens() {
        ActionScreen actions = new ActionScreen("Actions");
        actions.getActions().add(new ActivityAction("Profile", RegisterScreenActivity.class));
        actions.getActions().add(new WebAction("Site", "http://localhost/site"));
        open(menu("Menu", new BannerTextScreen("Page", "Text"), new BannerTextScreen("Other", "More")),
                new BannerTextScreen("Article", "Body"), actions);

        TabHost tabHost = host.getTabHost();
        // The static instance must point at the host that was just built.
        assertSame(host, AbstractTabHostActivity.instance);
        assertEquals(3, tabHost.getTabWidget().getTabCount());
        assertEquals("One", ((TextView) tabHost.getTabWidget().getChildTabViewAt(0).findViewById(android.R.id.title)).getText());
        assertEquals("Menu", text(R.id.navbarTitle));
        assertEquals(2, list().getAdapter().getCount());
        assertEquals("Other", ((TextView) row(1).findViewById(R.id.title)).getText());

        // Kept so that back can be shown to return this same instance rather than a new one.
        Activity root = top();
        click(0);
        assertEquals(ExtendedBannerTextScreenActivity.class, top().getClass());
        assertEquals("Text", text(R.id.text));
        // The pushed screen is a child of the tab's stack, not of the tab host.
        assertSame(stack(), top().getParent());
        tabHost.setCurrentTab(1);
        assertEquals("Body", text(R.id.text));
        // the static action screen lists its actions; a click fires one
        tabHost.setCurrentTab(2);
        assertEquals("Site", ((TextView) row(1).findViewById(R.id.title)).getText());
        click(0);
        // An ActivityAction starts its activity with an intent instead of pushing it onto the
        // tab's stack.
        assertEquals(RegisterScreenActivity.class.getName(), started().getComponent().getClassName());
        tabHost.setCurrentTab(0);
        // Returning to tab 0 shows the page pushed earlier, so each tab keeps its own stack.
        assertEquals("Page", text(R.id.navbarTitle));
        top().onBackPressed();
        assertSame(root, top());
        // After back, the stack's content view shows the root's window again.
        assertSame(root.getWindow().getDecorView(), ((ViewGroup) stack().findViewById(android.R.id.content)).getChildAt(0));
        // back on a tab's root closes the main screen
        top().onBackPressed();
        // Back on the root has nothing left to pop, so it finishes the tab host.
        assertTrue(host.isFinishing());
    }

    @Test
    public void eachItemOpensItsScreenInTheTabOrItsIntent() throws Exception {
        MapPinScreen pins = new MapPinScreen("Pins");
        pins.getPois().add(new POIScreen.Poi("Pin", "", 0, 0));
        POIScreen places = new POIScreen("Places");
        places.getPois().add(new POIScreen.Poi("Bridge", "Old", 1, 2));
        places.getPois().add(new POIScreen.Poi("Tower", "High", 46.5, 7.25));
        POIScreen onePlace = new POIScreen("One place");
        onePlace.getPois().add(places.getPois().get(1));
        GoogleMapsPinScreen map = new GoogleMapsPinScreen("Map");
        map.getPois().add(places.getPois().get(1));
        IconMenuScreen icons = new IconMenuScreen("Icons");
        icons.getMenuItems().add(new MenuItem("Icon", new BannerTextScreen("Icon", ""), null));
        MenuScreen cells = menu("Cells", new ImageScreen("Photo", "http://localhost/card.png"), new QRScreen("B"));
        // the sync cached the cell's image
        Files.copy(new File("stubs/webservice/data/files/card.png").toPath(),
                ExternalResources.getInstance().getFileForURL(new URL("http://localhost/card.png")).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // This layout key makes the menu open as ImageCellActivity, and the test also checks its
        // icons.
        cells.setLayoutKey("IMAGE_CELLS");
        // Each row holds the screen, the expected activity class or intent text, and the expected
        // navbar title. A non-null title means the screen is pushed in the tab.
        Object[][] rows = {
                // opened in the tab: the activity and its navbar title
                {new CouponScreen("Coupon", "10%"), CouponScreenActivity.class, "Coupon"},
                {menu("Sub", new QRScreen("A"), new QRScreen("B")), MenuScreenActivity.class, "Sub"},
                {icons, MenuScreenActivity.class, "Icons"},
                {cells, ImageCellActivity.class, "Cells"},
                {pins, MapPinScreenActivity.class, "Pins"},
                {places, POIScreenListActivity.class, "Places"},
                {onePlace, POIDetailsScreenActivity.class, "Tower"},
                {new ImageScreen("Image", "http://localhost/x.png"), ImageScreenActivity.class, "Image"},
                {new ReservationScreen("Table"), ReservationActivity.class, "Table"},
                {new ImmoSearchScreen("Flats"), ImmoSearchActivity.class, "Flats"},
                {new QRScreen("Code"), QRCodeActivity.class, "Code"},
                {new LawineScreen("Snow"), LawineActivity.class, "Snow"},
                {new QuizStartScreen("Quiz", false), QuizStartActivity.class, "Quiz"},
                // started as activities of their own
                {new QuizStartScreen("Auto", true), QuizSplashActivity.class, null},
                {new QuizRankingActivity.QuizRankingScreen("Rank"), QuizRankingActivity.class, null},
                {new SettingsScreen("Settings"), RegisterScreenActivity.class, null},
                {menu("Single", new BannerTextScreen("Only", "")), ExtendedBannerTextScreenActivity.class, null},
                // intents, and the toast of an unknown type
                {new WebScreen("Web", "http://localhost/w"), "http://localhost/w", null},
                {new YoutubeScreen("Video", "http://localhost/v"), "http://localhost/v", null},
                {map, "https://maps.google.com/maps?q=46.5,7.25", null},
                {new StartAppScreen("App", "org.example.app"), "market://details?id=org.example.app", null},
                {new Screen("Plain"), "Not implemented yet: " + Screen.class.getName(), null},
        };
        // One item per row, in row order, so the item at position i belongs to rows[i].
        MenuScreen menu = new MenuScreen("Menu", false);
        for (Object[] row : rows)
            menu.getMenuItems().add(new MenuItem("Item", (Screen) row[0], null));
        open(menu);
        Activity root = top();

        // Every branch leaves the root on top: pushed screens are popped with back, and the other
        // cases never leave it. That lets click(i) keep working on the root's list.
        for (int i = 0; i < rows.length; i++) {
            click(i);
            Object expected = rows[i][1];
            if (rows[i][2] != null) {
                assertEquals(expected, top().getClass());
                assertEquals(rows[i][2], text(R.id.navbarTitle));
                top().onBackPressed();
                assertSame(root, top());
            } else if (expected instanceof Class) {
                assertEquals(((Class<?>) expected).getName(), started().getComponent().getClassName());
            } else if (i == rows.length - 1) {
                assertEquals(expected, ShadowToast.getTextOfLatestToast());
            } else {
                // For example, the map row turns its one pin (46.5, 7.25) into the maps query URL
                // checked above.
                assertEquals(expected, started().getDataString());
            }
        }

        // an image cell shows its item's image, the others the icon
        click(3);
        // The bitmap decoded from the cached card.png is 8 pixels wide, which shows that the cell
        // read the cached file.
        assertEquals(8, ((BitmapDrawable) icon(0)).getBitmap().getWidth());
        // The QR row has no image, so it falls back to the app icon resource.
        assertEquals(R.drawable.icon, shadowOf(icon(1)).getCreatedFromResId());
        top().onBackPressed();

        // a point of the list opens its details in the tab
        click(5);
        // Position 1 of the Places list is Tower.
        click(1);
        assertEquals(POIDetailsScreenActivity.class, top().getClass());
        // The details text is the description, a blank line, then the latitude and longitude
        // joined by a comma and a space.
        assertEquals("High\n\n46.5, 7.25", text(R.id.text));
        top().onBackPressed();
        // Back pops only the details page and leaves the list on top.
        assertEquals("Places", text(R.id.navbarTitle));
    }

    @Test
    public void aLockedItemOpensOnlyAfterItsCodeForGood() {
        MenuScreen menu = new MenuScreen("Menu", false);
        menu.getMenuItems().add(new MenuItem("Secret", new BannerTextScreen("Secret", "Hidden"), "1234"));
        menu.getMenuItems().add(new MenuItem("Open", new BannerTextScreen("Open", ""), null));
        menu.getMenuItems().add(new MenuItem("Secret", new BannerTextScreen("Secret", "Other"), "9999"));
        open(menu);
        Activity root = top();
        // The locked drawable marks item 0 before it is unlocked.
        assertEquals(R.drawable.locked, lockIcon(0));

        // First a wrong code, then the right one. Neither opens the screen: the right code only
        // unlocks the item.
        for (String code : new String[] {"0000", "1234"}) {
            click(0);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(dialog).getView()).setText(code);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertSame(root, top());
        }
        // Exactly one toast, which comes from the wrong code; the right code shows none.
        assertEquals(acc.getString(R.string.wrong_code), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        // Once unlocked, the item shows the normal icon.
        assertEquals(R.drawable.icon, lockIcon(0));
        // the item of the same title with another code stays locked
        assertEquals(R.drawable.locked, lockIcon(2));

        // A new host, and a click now opens the screen without asking, so the unlock outlives the
        // host it happened in.
        open(menu);
        click(0);
        assertEquals("Hidden", text(R.id.text));
    }

    /** Without a tab host a menu is a page of its own: a locked item asks on its window, and opens once its code is in. */
    @Test
    public void withoutATabHostALockedItemAsksOnThePage() {
        // A static field shared by all tests, saved here and restored in finally so the other
        // tests still get the tab host.
        Class<?> tabs = RGCApplication.TABHOST_CLASS;
        RGCApplication.TABHOST_CLASS = null;
        try {
            MenuScreen menu = new MenuScreen("Menu", false);
            menu.getMenuItems().add(new MenuItem("Secret", new BannerTextScreen("Secret", "Hidden"), "1234"));
            // The screen the next MenuScreenActivity will show, since no tab host passes it on.
            acc.setNextActivityData(menu);
            ListView list = (ListView) Robolectric.buildActivity(MenuScreenActivity.class).setup().get().findViewById(R.id.list);
            // A null view is enough because the click is handled by position.
            list.performItemClick(null, 0, 0);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // a device shows a dialog only on an activity's window, which has a token
            assertNotNull(dialog.getWindow().getAttributes().token);
            ((EditText) shadowOf(dialog).getView()).setText("1234");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            // After the unlock, the same click starts the screen as a separate activity, since no
            // stack exists to push onto.
            list.performItemClick(null, 0, 0);
            assertEquals(ExtendedBannerTextScreenActivity.class.getName(), started().getComponent().getClassName());
        } finally {
            RGCApplication.TABHOST_CLASS = tabs;
        }
    }

    private int lockIcon(int position) {
        // Reads the laid-out row rather than a fresh one, so it shows the icon as the list
        // currently draws it; it returns the resource id the drawable came from.
        return shadowOf(((ImageView) list().getChildAt(position).findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
    }

    private Drawable icon(int position) {
        return ((ImageView) row(position).findViewById(R.id.icon)).getDrawable();
    }

    @Test
    public void aPageShowsItsActionButtonOnlyWithActions() {
        POIScreen places = new POIScreen("Places");
        places.getPois().add(new POIScreen.Poi("Bridge", "Old", 1, 2));
        places.getPois().add(new POIScreen.Poi("Tower", "High", 46.5, 7.25));
        ActionScreen ranking = new ActionScreen("Ranking");
        ranking.getActions().add(new ScreenAction("Rank", new QuizRankingActivity.QuizRankingScreen("Rank")));
        open(menu("Menu", new BannerTextScreen("Plain", ""), navbar("Sync", new SyncScreen("Now")),
                navbar("Tour", places), navbar("Quiz page", new QuizScreen("Quiz")), navbar("Rank page", ranking)));

        click(0);
        // A page without banner actions hides its navbar button.
        assertEquals(View.GONE, top().findViewById(R.id.navbarActionButton).getVisibility());
        top().onBackPressed();
        fire(1);
        Intent sync = started();
        // The sync page's button starts SyncActivity instead of pushing a screen.
        assertEquals(SyncActivity.class.getName(), sync.getComponent().getClassName());

        // the sync screen asks the startup for a sync
        Activity activity = Robolectric.buildActivity(SyncActivity.class, sync).setup().get();
        // SyncActivity only sets the syncnow flag, starts the startup class and finishes itself.
        assertTrue(acc.getSharedPreferences(RGCApplication.PREFERENCES, 0).getBoolean("syncnow", false));
        assertEquals(RGCApplication.STARTUP_CLASS.getName(), started().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // the screens that a page's navbar opens get their own data
        top().onBackPressed();
        // The Tour page's button pushes the places list onto the tab, so two backs are needed
        // afterwards: one for the list and one for the Tour page.
        fire(2);
        assertEquals("Places", text(R.id.navbarTitle));
        assertEquals("Tower", ((TextView) row(1)).getText().toString());
        top().onBackPressed();
        top().onBackPressed();
        fire(3);
        // The quiz and ranking screens leave the tab, so their titles are read from the activity
        // built from the recorded intent.
        assertEquals("Quiz", startedTitle(QuizSplashActivity.class));
        top().onBackPressed();
        fire(4);
        assertEquals("Rank", startedTitle(QuizRankingActivity.class));
    }

    private static BannerTextScreen navbar(String title, Screen target) {
        // A page whose banner actions hold one ScreenAction to target, so its navbar button is
        // shown and opens target.
        BannerTextScreen page = new BannerTextScreen(title, "");
        page.setBannerActions(new ActionList());
        page.getBannerActions().getActions().add(new ScreenAction(title, target));
        return page;
    }

    /** Opens the page at the position and fires its navbar. */
    private void fire(int position) {
        click(position);
        top().findViewById(R.id.navbarActionButton).performClick();
        idle();
    }

    private String startedTitle(Class<? extends Activity> type) {
        // The activity is built from the consumed intent, so the title it shows must have
        // travelled with that intent.
        Activity started = Robolectric.buildActivity(type, started()).setup().get();
        return ((TextView) started.findViewById(R.id.navbarTitle)).getText().toString();
    }

    @Test
    public void theSettingsButtonOpensTheSettingsScreen() {
        open(menu("Menu", new QRScreen("A"), new QRScreen("B")));
        // On a menu without banner actions, the navbar button is the settings button.
        top().findViewById(R.id.navbarActionButton).performClick();
        assertEquals(RGCApplication.SETTINGS_CLASS.getName(), started().getComponent().getClassName());
    }
}
