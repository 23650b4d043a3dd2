package com.ixberia.rgc.android.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.content.ActivityAction;
import com.ixberia.rgc.android.content.ContactAction;
import com.ixberia.rgc.android.model.ActionScreen;
import com.ixberia.rgc.android.model.Content;

import java.net.Authenticator;

/**
 * The launcher: the splash, then the startup flow.
 */
public class StartupActivity extends AbstractStartupActivity {

    /** The id of the content built in code; the web service's ids are positive. */
    public static final int STATIC_CONTENT_ID = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        // Every request to the web service is answered with the app's credentials from here on.
        Authenticator.setDefault(new MyAuthenticator(RGCApplication.WEBSERVICE_USERNAME, RGCApplication.WEBSERVICE_PASSWORD));
        // A failure is logged and not rethrown, so the activity stays on the splash.
        try {
            startupMethod((RGCApplication) getApplication(), getSharedPreferences(RGCApplication.PREFERENCES, MODE_PRIVATE),
                    (TextView) findViewById(R.id.greeting), null);
        } catch (Exception e) {
            Log.e("RGC STARTUP", "Startup failed", e);
        }
    }

    /** The content XML can't carry: an action opening the settings and one creating a contact. */
    @Override
    protected void loadStaticContents() throws Exception {
        // Becomes a root action screen, which ActivityStack shows in the menu screen as one row
        // per action.
        ActionScreen screen = new ActionScreen(getString(R.string.static_content_title));
        screen.getActions().add(new ActivityAction(getString(R.string.profile), RGCApplication.SETTINGS_CLASS));
        screen.getActions().add(new ContactAction(getString(R.string.add_contact), getString(R.string.contact_name),
                R.drawable.icon, getString(R.string.contact_phone), getString(R.string.contact_email)));
        // Puts into the live map. Contents set afterwards by setAppContents would replace it. Id
        // -1 never clashes with the web service's positive ids, and the tab host adds it after the
        // configured contents.
        acc.getAppContents().put(STATIC_CONTENT_ID, new Content(STATIC_CONTENT_ID, getString(R.string.static_content_title), screen));
    }
}
