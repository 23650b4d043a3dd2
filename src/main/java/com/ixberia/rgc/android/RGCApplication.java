package com.ixberia.rgc.android;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;

import com.ixberia.rgc.android.activity.RegisterScreenActivity;
import com.ixberia.rgc.android.activity.ReservationActivity;
import com.ixberia.rgc.android.activity.StartupActivity;
import com.ixberia.rgc.android.activity.TabHostActivity;
import com.ixberia.rgc.android.model.Content;
import com.ixberia.rgc.android.model.Screen;
import com.ixberia.rgc.android.synch.PersistentStorageSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The application object: the app-wide configuration as static fields (read from the settings
 * resources in onCreate; tests may set them), the synced contents and the data handed from one
 * screen to the next.
 */
public class RGCApplication extends Application {

    /** Shows the sync progress instead of the built-in dialog when a client app hands one in. */
    public interface ProgressHandler {
        void show(Activity activity);
        void setProgress(int progress);
        void dismiss();
    }

    /** Opens screen types that the app itself does not know; answers true when it did. */
    public interface ScreenHandler {
        boolean handleScreen(Activity activity, Screen screen);
    }

    // web service
    public static String WEBSERVICE_URL;
    public static String WEBSERVICE_SIGNUP_URL;
    public static String WEBSERVICE_USERNAME;
    public static String WEBSERVICE_PASSWORD;

    // contents and languages
    public static int[] appContentIDs;
    public static String DEFAULT_LANGUAGE;
    public static Collection<String> SUPPORTED_LANGUAGES;
    /** Interest key sent to the web service, mapped to its label. */
    public static Map<String, String> MAP_INTERESTS;

    // partners
    public static String CLIENT_FACEBOOK_ID;
    public static String CLIENT_TWITTER_KEY;
    public static String CLIENT_TWITTER_SECRET;
    public static String CLIENT_WEBSITE;

    /** Minutes between syncs at startup. */
    public static int SYNC_OFFSET;
    /** Milliseconds the splash stays before the main screen opens. */
    public static int SPLASH_OFFSET;
    public static String PREFERENCES;
    public static boolean USE_EVENTS_MODULE;

    // screens
    public static Class<?> STARTUP_CLASS = StartupActivity.class;
    public static Class<?> TABHOST_CLASS = TabHostActivity.class;
    /**
     * Has no default and stays null until a client app sets it.
     */
    public static Class<?> SELECTION_CLASS;
    public static Class<?> SETTINGS_CLASS = RegisterScreenActivity.class;
    public static Class<?> REGISTRATION_CLASS = RegisterScreenActivity.class;
    public static Class<?> RESERVATION_CLASS = ReservationActivity.class;
    /**
     * Null until a client app sets it; onCreate never does.
     */
    public static ProgressHandler PROGRESS_CLASS;
    public static ScreenHandler SCREEN_HANDLER;

    // look
    public static String FONT_NAVBAR;
    public static String FONT_NAVBAR_ROOT_SCREEN;
    public static int NAVBAR_BACKGROUND_RES;
    public static int ROOT_NAVBAR_BACKGROUND_RES;
    public static int ROOT_MENU_SCREEN_BACKGROUND_RES;
    public static int SETTINGS_SCREEN_BACKGROUND_RES;
    public static Integer LIST_DIVIDER_COLOR_RES = R.color.BOX_BORDERS_COLOR;
    public static int RES_BUTTON = R.drawable.button;
    public static int RES_BUTTON_3;
    public static int RES_BUTTON_TEXT_COLOR = R.color.BUTTON_TEXT_COLOR;

    /**
     * Only read and written through isFacebook and setFacebook.
     */
    private boolean facebook;
    /** Synced contents by content id, then the static ones, in the order they were added. */
    private Map<Integer, Content> appContents = new LinkedHashMap<Integer, Content>();
    private Object nextActivityData;

    @Override
    public void onCreate() {
        super.onCreate();
        Resources res = getResources();
        // Runs before any activity is created, so every screen finds these fields filled. A value
        // a test set before this point is overwritten.
        WEBSERVICE_URL = res.getString(R.string.webservice_url);
        WEBSERVICE_USERNAME = res.getString(R.string.webservice_username);
        WEBSERVICE_PASSWORD = res.getString(R.string.webservice_password);
        appContentIDs = res.getIntArray(R.array.app_content_ids);
        DEFAULT_LANGUAGE = res.getString(R.string.default_language);
        // Rebuilt on each onCreate, in the order of the resource array.
        SUPPORTED_LANGUAGES = new ArrayList<String>();
        for (String language : res.getStringArray(R.array.supported_languages))
            SUPPORTED_LANGUAGES.add(language);
        // A LinkedHashMap keeps the interests in resource order.
        MAP_INTERESTS = new LinkedHashMap<String, String>();
        String[] interestKeys = res.getStringArray(R.array.interest_keys);
        String[] interestLabels = res.getStringArray(R.array.interest_labels);
        // Keys and labels pair up by index, so interest_labels needs at least as many entries as
        // interest_keys or this throws ArrayIndexOutOfBoundsException. A repeated key keeps its
        // first position but takes the last label.
        for (int i = 0; i < interestKeys.length; i++)
            MAP_INTERESTS.put(interestKeys[i], interestLabels[i]);
        CLIENT_FACEBOOK_ID = res.getString(R.string.client_facebook_id);
        CLIENT_TWITTER_KEY = res.getString(R.string.client_twitter_key);
        CLIENT_TWITTER_SECRET = res.getString(R.string.client_twitter_secret);
        CLIENT_WEBSITE = res.getString(R.string.client_website);
        SYNC_OFFSET = res.getInteger(R.integer.sync_offset);
        SPLASH_OFFSET = res.getInteger(R.integer.splash_offset);
        PREFERENCES = res.getString(R.string.preferences);
        // Set here, before any activity can start a sync that stores files.
        PersistentStorageSettings.getInstance().setAppDirName(res.getString(R.string.app_dir_name));
    }

    public boolean isFacebook() {
        return facebook;
    }

    public void setFacebook(boolean facebook) {
        this.facebook = facebook;
    }

    /**
     * Returns the live map. StartupActivity puts the static content straight into it.
     */
    public Map<Integer, Content> getAppContents() {
        return appContents;
    }

    /** Replaces the synced contents; static contents are added afterwards by the startup. */
    public void setAppContents(Map<Integer, Content> appContents) {
        // Copies the given map, keeping its iteration order. Later puts, such as the static
        // content, land in the copy and not in the caller's map.
        this.appContents = new LinkedHashMap<Integer, Content>(appContents);
    }

    public Object getNextActivityData() {
        return nextActivityData;
    }

    /**
     * A single slot: the next activity reads it in its onCreate. Set it right before starting that
     * activity, because a second set in between overwrites the first.
     */
    public void setNextActivityData(Object nextActivityData) {
        this.nextActivityData = nextActivityData;
    }

    /**
     * Opens a screen type that this app does not know. The app knows no others, so it answers
     * false and the caller tells the user.
     */
    public boolean handleCustomScreen(Screen screen, Activity activity) {
        return false;
    }
}
