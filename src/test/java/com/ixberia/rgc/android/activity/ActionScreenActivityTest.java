package com.ixberia.rgc.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.os.Looper;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.content.ActivityAction;
import com.ixberia.rgc.android.content.AddBTSAction;
import com.ixberia.rgc.android.content.ContactAction;
import com.ixberia.rgc.android.model.Action;
import com.ixberia.rgc.android.model.CallAction;
import com.ixberia.rgc.android.model.MailAction;
import com.ixberia.rgc.android.model.ShareAction;
import com.ixberia.rgc.android.model.SharePlatform;
import com.ixberia.rgc.android.model.TextShareItem;
import com.ixberia.rgc.android.model.URLShareItem;
import com.ixberia.rgc.android.model.WebAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActionScreenActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ActionScreenActivity page() {
        return Robolectric.buildActivity(ActionScreenActivity.class).setup().get();
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast().toString();
    }

    /** Call opens the dialer with "+" put before the number; a device without telephony is told so. */
    @Test
    public void callActionDialsOrTellsNoTelephony() {
        ActionScreenActivity page = page();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        page.doAction(new CallAction("Call", "41791234567"));
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+41791234567", dial.getDataString());

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        page.doAction(new CallAction("Call", "41791234567"));
        assertEquals(app.getString(R.string.no_telephony), toast());
    }

    /** Mail offers a chooser of a mail to the address; web views its URL, or says "invalid URL" when no app opens it. */
    @Test
    public void mailAndWebActions() {
        ActionScreenActivity page = page();
        page.doAction(new MailAction("Mail", "info@example.com", "Hello", "Text"));
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        page.doAction(new WebAction("Web", "http://localhost/page"));
        Intent view = next();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost/page", view.getDataString());

        shadowOf(app).checkActivities(true);
        page.doAction(new WebAction("Web", "nothing://opens/this"));
        assertEquals(app.getString(R.string.invalid_url), toast());
    }

    /** A contact action inserts the raw contact and its phone, name, e-mail and photo rows, then says so. */
    @Test
    public void contactActionCreatesContact() {
        ActionScreenActivity page = page();
        page.doAction(new ContactAction("Contact", "RGC Office", R.drawable.icon, "41791234567", "office@example.com"));

        assertEquals(6, shadowOf(app.getContentResolver()).getInsertStatements().size());
        assertEquals(ContactsContract.RawContacts.CONTENT_URI,
                shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
        assertEquals("+41791234567", shadowOf(app.getContentResolver()).getInsertStatements().get(1)
                .getContentValues().getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
        assertEquals(app.getString(R.string.createdContact) + "RGC Office", toast());
    }

    /** An activity action starts its class, add-BTS opens its screen with the action handed over, others are unknown. */
    @Test
    public void activityAddBtsAndUnknownActions() {
        ActionScreenActivity page = page();
        page.doAction(new ActivityAction("Quiz", ReservationActivity.class));
        assertEquals(ReservationActivity.class.getName(), next().getComponent().getClassName());

        AddBTSAction bts = new AddBTSAction("BTS");
        page.doAction(bts);
        assertEquals(AddBTSActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(bts, ((RGCApplication) app).getNextActivityData());

        page.doAction(new Action("Odd") {});
        assertEquals("Unknown Action!", toast());
    }

    /** E-mail shares a URL or a text as a plain-text mail; Facebook with its app offers the system chooser. */
    @Test
    public void shareByMailAndFacebookApp() {
        ActionScreenActivity page = page();
        page.doAction(new ShareAction("Mail", SharePlatform.EMAIL, new URLShareItem("Page", "http://localhost/p")));
        Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://localhost/p", mail.getStringExtra(Intent.EXTRA_TEXT));
        page.doAction(new ShareAction("Mail", SharePlatform.EMAIL, new TextShareItem("Tip", "Read this")));
        mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Read this", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Tip", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        ((RGCApplication) app).setFacebook(true);
        page.doAction(new ShareAction("FB", SharePlatform.FACEBOOK, new URLShareItem("Page", "http://localhost/p")));
        Intent chooser = next();
        assertEquals(app.getString(R.string.shareFB), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        assertEquals("http://localhost/p", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Without the Facebook app the SDK's login starts; Twitter's token request fails here and its message shows. */
    @Test
    public void facebookLoginAndTwitterTokenFailure() throws Exception {
        ActionScreenActivity page = page();
        shadowOf(page).setParent(Robolectric.buildActivity(RootScreenActivity.class).setup().get());
        page.doAction(new ShareAction("FB", SharePlatform.FACEBOOK, new TextShareItem("Tip", "Read this")));
        assertEquals("com.facebook.LoginActivity", next().getComponent().getClassName());

        // the token request goes to a closed local port instead of Twitter
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", closed.getLocalPort() + "");
        try {
            page.doAction(new ShareAction("Tweet", SharePlatform.TWITTER, new URLShareItem("Page", "http://localhost/p")));
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        assertTrue(toast(), toast().startsWith("Communication with the service provider failed"));
        // the OAuth callback comes back to the page that shares
        Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse("rgc://tweetactivity?oauth_verifier=v"));
        assertEquals(ExtendedBannerTextScreenActivity.class.getName(), app.getPackageManager()
                .resolveActivity(callback.addCategory(Intent.CATEGORY_BROWSABLE), 0).activityInfo.name);
    }
}
